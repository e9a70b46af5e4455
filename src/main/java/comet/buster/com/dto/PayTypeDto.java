/*
 * Key names for payment modes, each equal to its identifier. payment_mode_id and payment_mode
 * match the keys of the same name in OrderDto.
 */
package comet.buster.com.dto;

public class PayTypeDto {
    public static final String payment_mode_id="payment_mode_id";
    public static final String payment_mode="payment_mode";
    public static final String heading="heading";
    public static final String description="description";
    public static final String thumbnail1="thumbnail1";
    public static final String thumbnail2="thumbnail2";
    public static final String images="images";
    /**
     * is_default is the only flag key.
     */
    public static final String is_default="is_default";
}
