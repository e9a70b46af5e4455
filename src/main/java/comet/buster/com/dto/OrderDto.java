/*
 * Key names for orders, their line details, and their courier and invoice data, each constant
 * holding the same text as its identifier. The block comments split them into the order header,
 * order details with line and total amounts, then courier and print fields. Because every value
 * equals its name, renaming a constant keeps the key, but editing a string changes the key for
 * every user of that constant.
 */
package comet.buster.com.dto;

public class OrderDto {
    /*
    ################################################################
     order
    ################################################################
    */
    public static final String order_id="order_id";
    /**
     * order_no sits beside order_id, so an order carries both an id and a separate number key.
     */
    public static final String order_no="order_no";
    public static final String date="date";
    public static final String time="time";
    public static final String status_id="status_id";  //  ID
    public static final String status="status";  //  Name
    public static final String payment_mode_id="payment_mode_id";  //  ID
    public static final String payment_mode="payment_mode";  //  Name
    public static final String remarks="remarks";


    /**
     * The billing block has twelve keys, and the shipping block below mirrors it one for one,
     * differing only in the billing_ or shipping_ prefix.
     */
    public static final String billing_address_id="billing_address_id";
    public static final String billing_name="billing_name";
    public static final String billing_mobile="billing_mobile";
    public static final String billing_email="billing_email";
    public static final String billing_address1="billing_address1";
    public static final String billing_address2="billing_address2";
    public static final String billing_address3="billing_address3";
    public static final String billing_state="billing_state";
    public static final String billing_state_id="billing_state_id";
    /**
     * City and country have no _id key in either block, unlike state.
     */
    public static final String billing_city="billing_city";
    public static final String billing_country="billing_country";
    public static final String billing_zip_code="billing_zip_code";

    public static final String shipping_address_id="shipping_address_id";
    public static final String shipping_name="shipping_name";
    public static final String shipping_mobile="shipping_mobile";
    public static final String shipping_email="shipping_email";
    public static final String shipping_address1="shipping_address1";
    public static final String shipping_address2="shipping_address2";
    public static final String shipping_address3="shipping_address3";
    public static final String shipping_state="shipping_state";
    public static final String shipping_state_id="shipping_state_id";
    public static final String shipping_city="shipping_city";
    public static final String shipping_country="shipping_country";
    public static final String shipping_zip_code="shipping_zip_code";
    /*
    ################################################################
     order details
    ################################################################
    */
    public static final String order_details="order_details";
    /**
     * ProductDto names these keys code and heading; here they are product_code and
     * product_heading.
     */
    public static final String product_id="product_id";
    public static final String brand_id="brand_id";
    public static final String brand="brand";
    public static final String product_code="product_code";

    public static final String product_heading="product_heading";
    public static final String slug="slug";
    public static final String priority="priority";
    public static final String images="images";
    public static final String ean_upc_gtin="ean_upc_gtin";

    /**
     * unit_id and unit follow the same id and name pairing as status_id and status.
     */
    public static final String unit_id="unit_id";
    public static final String unit="unit";
    public static final String quantity="quantity";
    public static final String discount_title="discount_title";

    /**
     * mrp_price, price, total_price and discount are plain keys here, while ProductDto uses
     * price_app and app_-prefixed tax amounts.
     */
    public static final String mrp_price="mrp_price";
    public static final String price="price";
    public static final String total_price="total_price";
    public static final String discount="discount";

    public static final String discount_price="discount_price";
    public static final String reward_points="reward_points";

    public static final String taxes="taxes";
    public static final String net_amount="net_amount";

    /**
     * shipping is a single key, separate from the shipping_-prefixed address keys above, and
     * total_shipping below is its total_ counterpart.
     */
    public static final String shipping="shipping";
    public static final String packing="packing";
    public static final String total_taxes="total_taxes";
    /**
     * Each tax has a bare key (sgst, cgst, igst, below) and an _amount key, and the amounts also
     * have total_ versions further down.
     */
    public static final String sgst_amount="sgst_amount";
    public static final String cgst_amount="cgst_amount";
    public static final String igst_amount="igst_amount";

    public static final String shipping_no="shipping_no";
    public static final String hsn_code="hsn_code";

    public static final String taxable="taxable";
    public static final String total_shipping="total_shipping";
    public static final String total_discount="total_discount";
    public static final String sgst="sgst";
    public static final String cgst="cgst";
    public static final String igst="igst";

    public static final String total_taxable="total_taxable";
    public static final String total_sgst_amount="total_sgst_amount";
    public static final String total_cgst_amount="total_cgst_amount";
    public static final String total_igst_amount="total_igst_amount";
    /**
     * is_igst is the only flag key in the totals group.
     */
    public static final String is_igst="is_igst";

    /**
     * total_mrp has no _price suffix, unlike mrp_price above.
     */
    public static final String total_mrp="total_mrp";

/*
    ################################################################
     courier and print invoice
    ################################################################
    */
    public static final String courier_id="courier_id";
    public static final String courier="courier";

    public static final String total_weight="total_weight";
    public static final String weight="weight";
    public static final String customer_id="customer_id";

    /**
     * weight_unit and lwh_unit each pair with an _id key, the same id and name pattern as status.
     */
    public static final String weight_unit_id="weight_unit_id";
    public static final String weight_unit="weight_unit";
    public static final String color="color";
    public static final String product_sub_heading="product_sub_heading";
    public static final String awb_no="awb_no";

    public static final String lwh_unit_id="lwh_unit_id";
    public static final String lwh_unit="lwh_unit";
    /**
     * is_print_label and is_print_invoice are the two flag keys in the courier and print group.
     */
    public static final String is_print_label="is_print_label";

    public static final String length="length";
    public static final String width="width";
    public static final String is_print_invoice="is_print_invoice";

    public static final String height="height";
    public static final String taxes_id="taxes_id";
    public static final String packing_id="packing_id";

    public static final String display="display";
    public static final String mpn="mpn";
    /**
     * product_option_id and product_option_value are the only option keys, and no option name key
     * is defined.
     */
    public static final String product_option_id="product_option_id";
    public static final String product_option_value="product_option_value";
    public static final String amount_words="amount_words";
}
