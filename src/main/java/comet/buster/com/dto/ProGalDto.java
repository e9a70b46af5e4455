/*
 * Key names for product gallery entries, each value equal to its identifier, using the same
 * heading, description and image keys as ContentDto and SliderDto.
 */
package comet.buster.com.dto;

public class ProGalDto {
    public static final String product_gallery_id="product_gallery_id";
    public static final String heading="heading";
    public static final String description="description";
    public static final String thumbnail1="thumbnail1";
    public static final String thumbnail2="thumbnail2";
    public static final String images="images";
}
