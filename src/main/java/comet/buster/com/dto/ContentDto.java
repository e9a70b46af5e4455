/*
 * Key names for content records: an id, heading, description and the shared thumbnail1, thumbnail2
 * and images keys, each equal to its identifier.
 */
package comet.buster.com.dto;

public class ContentDto {
    public static final String content_id="content_id";
    public static final String heading="heading";
    public static final String description="description";
    public static final String thumbnail1="thumbnail1";
    public static final String thumbnail2="thumbnail2";
    public static final String images="images";
}
