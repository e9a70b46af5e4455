/*
 * Key names for brand records, each string equal to its identifier, with the same thumbnail and
 * images keys as the other catalogue classes.
 */
package comet.buster.com.dto;

public class BrandDto {
    public static final String brand_id="brand_id";
    public static final String brand="brand";
    public static final String description="description";
    public static final String thumbnail1="thumbnail1";
    public static final String thumbnail2="thumbnail2";
    public static final String images="images";
}
