/*
 * Key names for product records, each constant holding the same text as its identifier. They cover
 * brand and three category levels, codes, stock, tax, pricing, media, wishlist and rating counts,
 * and the discount, reward and shipping settings, where each of the last groups starts with an is_
 * flag key.
 */
package comet.buster.com.dto;

public class ProductDto {  /*####################   Products    ##################*/
    public static final String product_id="product_id";

    public static final String brand_id="brand_id";
    public static final String brand="brand";

    public static final String category1_id="category1_id";
    public static final String category1="category1";
    public static final String category2_id="category2_id";
    public static final String category2="category2";
    public static final String category3_id="category3_id";
    public static final String category3="category3";

    /**
     * is_condition and is_cod also appear in CartDto under the same names.
     */
    public static final String is_condition="is_condition";
    public static final String is_cod="is_cod";

    public static final String google_category="google_category";
    public static final String gallery_data="gallery_data";
    public static final String tags="tags";

    public static final String heading="heading";
    public static final String slug="slug";
    public static final String sub_heading="sub_heading";
    public static final String code="code";
    public static final String ean_upc_gtin="ean_upc_gtin";
    public static final String model="model";
    public static final String mpn="mpn";

    public static final String color="color";
    public static final String quantity="quantity";

    public static final String taxes_id="taxes_id";
    public static final String taxes="taxes";

    /**
     * Tax keys are taxes_id, taxes, is_taxes_percent and taxes_title. Discount and shipping below
     * follow the same pattern of id key, percent flag and title.
     */
    public static final String is_taxes_percent="is_taxes_percent";
    public static final String taxes_title="taxes_title";

    public static final String compare="compare";
    public static final String compare_data="compare_data";

    public static final String description="description";
    public static final String hsn_code="hsn_code";

    public static final String mrp_price="mrp_price";
    /**
     * price_app is the price key shared with FavDto and ReviewDto; CartDto uses price_web instead.
     */
    public static final String price_app="price_app";
    public static final String images="images";
    public static final String thumbnail1="thumbnail1";
    public static final String thumbnail2="thumbnail2";

    public static final String wishlists_status="wishlists_status";
    public static final String avg_ratings="avg_ratings";
    public static final String count_ratings="count_ratings";
    public static final String count_reviews="count_reviews";

    /**
     * is_rewards heads the reward group, and app_reward_points is its only value key.
     */
    public static final String is_rewards="is_rewards";
    public static final String app_reward_points="app_reward_points";

    public static final String is_discount="is_discount";
    public static final String app_discount_id="app_discount_id";
    public static final String is_discount_percent="is_discount_percent";
    public static final String discount="discount";
    public static final String discount_title="discount_title";

    /**
     * app_taxable and the three app_ tax amounts share the app_ prefix of the discount and
     * shipping id keys, unlike taxes_id above.
     */
    public static final String app_taxable="app_taxable";
    public static final String app_sgst_amount="app_sgst_amount";
    public static final String app_cgst_amount="app_cgst_amount";
    public static final String app_igst_amount="app_igst_amount";

    public static final String is_shipping="is_shipping";
    public static final String app_shipping_id="app_shipping_id";
    public static final String is_shipping_percent="is_shipping_percent";
    public static final String shipping_title="shipping_title";
    public static final String shipping_charge="shipping_charge";
}
