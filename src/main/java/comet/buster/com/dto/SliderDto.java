/*
 * Key names for slider entries, each equal to its identifier. url is the one key here beyond the
 * heading, description and image keys shared with ContentDto.
 */
package comet.buster.com.dto;

public class SliderDto {
    public static final String slider_id="slider_id";
    public static final String heading="heading";
    public static final String description="description";
    public static final String thumbnail1="thumbnail1";
    public static final String thumbnail2="thumbnail2";
    public static final String images="images";
    public static final String url="url";

}
