/*
 * Key names for reasons: reason_id and reason, the same names ReturnDto uses.
 */
package comet.buster.com.dto;

public class RRDto {

    public static final String reason_id="reason_id";
    public static final String reason="reason";

}
