/*
 * Key names for cart rows, each value equal to its identifier, combining brand keys, product keys
 * and pricing.
 */
package comet.buster.com.dto;

public class CartDto {
    public static final String cart_id="cart_id";
    public static final String brand="brand";
    public static final String brand_id="brand_id";
    public static final String brand_slug="brand_slug";
    public static final String thumbnail1="thumbnail1";
    public static final String thumbnail2="thumbnail2";
    public static final String images="images";

    public static final String mrp_price="mrp_price";
    /**
     * The price key here is price_web, while ProductDto, FavDto and ReviewDto use price_app.
     */
    public static final String price_web="price_web";
    public static final String product_id="product_id";
    public static final String code="code";
    public static final String heading="heading";
    public static final String sub_heading="sub_heading";
    public static final String slug="slug";
    /**
     * qty and quantity are two distinct keys with different text, so the one used must match the
     * data.
     */
    public static final String qty="qty";
    public static final String quantity="quantity";
    public static final String is_condition="is_condition";
    public static final String is_cod="is_cod";
}
