/*
 * Key names for the three category levels and their media, plus brand keys, each value equal to
 * its identifier.
 */
package comet.buster.com.dto;

public class CatDto {
    /*##################
    #   Categories
    ##################*/
    public static final String category1="category1";
    public static final String category1_id="category1_id";
    public static final String category2="category2";
    public static final String category2_id="category2_id";
    public static final String category3="category3";
    public static final String category3_id="category3_id";

    public static final String description="description";
    public static final String thumbnail1="thumbnail1";
    public static final String thumbnail2="thumbnail2";
    public static final String images="images";

    /**
     * brand and brand_id are not final, unlike the rest, so any assignment to them changes the key
     * for every reader.
     */
    public static String brand= "brand";
    public static String brand_id= "brand_id";
}
