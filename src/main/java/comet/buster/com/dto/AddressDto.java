/*
 * Key names for address and contact records, each constant holding the same text as its
 * identifier. Country and state come as name and _id pairs, city has no id, mobile, phone and
 * email are numbered up to two, and address lines go up to three.
 */
package comet.buster.com.dto;

public class AddressDto {
    public static final String contact_id="contact_id";
    public static final String group_id="group_id";
    public static final String name="name";
    public static final String address1="address1";
    public static final String address2="address2";
    public static final String address3="address3";
    public static final String zip_code="zip_code";
    public static final String country="country";
    public static final String country_id="country_id";
    public static final String state="state";
    public static final String state_id="state_id";
    public static final String city="city";
    public static final String std_code="std_code";
    public static final String mobile1="mobile1";
    public static final String phone1="phone1";
    public static final String mobile2="mobile2";
    public static final String phone2="phone2";
    public static final String email1="email1";
    public static final String email2="email2";
    public static final String website="website";
    public static final String gstin="gstin";
}
