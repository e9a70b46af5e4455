/*
 * Key names for return requests, each value equal to its identifier, carrying order_id and
 * customer_id alongside the return's own id.
 */
package comet.buster.com.dto;

public class ReturnDto {

    public static final String return_id="return_id";
    public static final String order_id="order_id";
    public static final String customer_id="customer_id";
    public static final String date="date";
    public static final String time="time";
    public static final String status_id="status_id";
    public static final String status="status";
    public static final String opened="opened";
    public static final String action_id="action_id";  //  reply Action
    public static final String action="action";  //  reply Action

    public static final String other_details="other_details";
    /**
     * reason_id and reason use the same names as RRDto, and status_id and status the same as
     * OrderDto.
     */
    public static final String reason_id="reason_id";
    public static final String reason="reason";
    public static final String order_data="order_data";
}
