/*
 * Key names for wishlist entries, each value equal to its identifier. They combine the owning
 * user's details with a product snapshot of brand, three category levels, code, prices, date and
 * images.
 */
package comet.buster.com.dto;

public class FavDto {

    public static final String wishlists_id="wishlists_id";
    public static final String user_id="user_id";
    public static final String name="name";
    public static final String email="email";
    public static final String mobile="mobile";

    /**
     * The product keys from here on reuse the names in ProductDto, so the same string serves in
     * both classes.
     */
    public static final String product_id="product_id";
    public static final String brand_id="brand_id";
    public static final String brand="brand";
    public static final String category1_id="category1_id";
    public static final String category1="category1";
    public static final String category2_id="category2_id";
    public static final String category2="category2";
    public static final String category3_id="category3_id";
    public static final String category3="category3";
    public static final String code="code";

    public static final String mrp_price="mrp_price";
    /**
     * Prices are mrp_price and price_app, the same pair as ProductDto and ReviewDto.
     */
    public static final String price_app="price_app";
    public static final String heading="heading";
    public static final String sub_heading="sub_heading";
    public static final String date="date";
    public static final String images="images";
    public static final String thumbnail1="thumbnail1";
    public static final String thumbnail2="thumbnail2";
}
