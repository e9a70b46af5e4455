/*
 * Key names for states and cities, each given as an id and name pair.
 */
package comet.buster.com.dto;

public class StateDto {
    public static final String state_id="state_id";
    public static final String state="state";
    public static final String city_id="city_id";
    public static final String city="city";
}
