/*
 * Key names for notification records, each equal to its identifier.
 */
package comet.buster.com.dto;

public class NotiDto {

    public static final String notification_id="notification_id";
    public static final String date="date";
    public static final String time="time";
    public static final String heading="heading";
    public static final String description="description";
    public static final String images="images";
    /**
     * is_open and is_send are the two flag keys, and data_id sits beside them with no matching
     * name key.
     */
    public static final String is_open="is_open";
    public static final String is_send="is_send";
    public static final String data_id="data_id";
}
