/*
 * Key names for blog entries, each value equal to its identifier. Category keys come as name and
 * _id pairs for two levels, and media is spread over thumbnail1, thumbnail2, video, images and
 * gallery_data.
 */
package comet.buster.com.dto;

public class BlogDto {
    public static final String blog_id="blog_id";
    public static final String heading="heading";
    public static final String slug="slug";
    public static final String short_description="short_description";
    public static final String description="description";

    public static final String category1="category1";
    public static final String category1_id="category1_id";
    public static final String category2="category2";
    public static final String category2_id="category2_id";
    public static final String tags="tags";
    public static final String thumbnail1="thumbnail1";
    public static final String thumbnail2="thumbnail2";
    public static final String video="video";
    public static final String images="images";
    public static final String gallery_data="gallery_data";
    /**
     * is_show follows the is_ prefix that flag keys use across these classes.
     */
    public static final String is_show="is_show";
}
