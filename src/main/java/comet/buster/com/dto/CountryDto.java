/*
 * Key names for country records.
 */
package comet.buster.com.dto;

public class CountryDto {
    public static final String country_id="country_id";
    public static final String country="country";
    /**
     * The key text is "short", which is a Java keyword and cannot be an identifier, so the
     * constant is named short1.
     */
    public static final String short1="short";
    public static final String isd_code="isd_code";
    public static final String images="images";
}
