/*
 * Holds only static members: URLs built once at class load from BASE_URL, and intent actions under
 * the app's package prefix. It also keeps plain key strings shared by request bodies, JSON
 * replies, Intent extras and MySharedPref, plus helpers for connectivity, Base64 text and removing
 * one object from a JSONArray. Every field is final and computed at class initialisation, so none
 * changes while the app runs.
 */
package comet.buster.com.other;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Base64;

import java.nio.charset.StandardCharsets;

import org.json.JSONArray;

/**
 * Server URLs, request/reply/extra/preference key names, broadcast actions and small helpers.
 * Every key equals its own name; every URL is BASE_URL plus its own name.
 */
public class Const {

    /**
     * Read once when Const is first loaded, so the comet.server system property must be set before
     * any code touches Const; setting it later changes no URL. Each name below is appended with no
     * separator, so the value needs a trailing slash.
     */
    public static final String BASE_URL = System.getProperty("comet.server", "http://localhost:8080/");

    // Server URLs
    public static final String addBlogCommentUrl = BASE_URL + "addBlogCommentUrl";
    public static final String addNewAddressUrl = BASE_URL + "addNewAddressUrl";
    public static final String addProReviewUrl = BASE_URL + "addProReviewUrl";
    public static final String addToCartUrl = BASE_URL + "addToCartUrl";
    public static final String addToFavUrl = BASE_URL + "addToFavUrl";
    public static final String cancelOrderUrl = BASE_URL + "cancelOrderUrl";
    public static final String change_pass_url = BASE_URL + "change_pass_url";
    public static final String checkOutUrl = BASE_URL + "checkOutUrl";
    public static final String checkZipUrl = BASE_URL + "checkZipUrl";
    public static final String clearCartUrl = BASE_URL + "clearCartUrl";
    public static final String clearFavUrl = BASE_URL + "clearFavUrl";
    public static final String clearNotiesUrl = BASE_URL + "clearNotiesUrl";
    public static final String delAddressUrl = BASE_URL + "delAddressUrl";
    public static final String deleteAllNoti = BASE_URL + "deleteAllNoti";
    public static final String deleteNoti = BASE_URL + "deleteNoti";
    public static final String forgot_url = BASE_URL + "forgot_url";
    public static final String getAddress = BASE_URL + "getAddress";
    public static final String getBlogDtUrl = BASE_URL + "getBlogDtUrl";
    public static final String getBlogListUrl = BASE_URL + "getBlogListUrl";
    public static final String getBrandsUrl = BASE_URL + "getBrandsUrl";
    public static final String getCartUrl = BASE_URL + "getCartUrl";
    public static final String getCat1Url = BASE_URL + "getCat1Url";
    public static final String getCat2Url = BASE_URL + "getCat2Url";
    public static final String getCat3Url = BASE_URL + "getCat3Url";
    public static final String getCategoryurl = BASE_URL + "getCategoryurl";
    public static final String getContentUrl = BASE_URL + "getContentUrl";
    public static final String getCountryUrl = BASE_URL + "getCountryUrl";
    public static final String getCusReviewUrl = BASE_URL + "getCusReviewUrl";
    public static final String getFavUrl = BASE_URL + "getFavUrl";
    public static final String getFrontCatUrl = BASE_URL + "getFrontCatUrl";
    public static final String getNotiesUrl = BASE_URL + "getNotiesUrl";
    public static final String getOrderDtUrl = BASE_URL + "getOrderDtUrl";
    public static final String getOrdersUrl = BASE_URL + "getOrdersUrl";
    public static final String getPaymentMethodUrl = BASE_URL + "getPaymentMethodUrl";
    public static final String getProReviewUrl = BASE_URL + "getProReviewUrl";
    public static final String getProductDtUrl = BASE_URL + "getProductDtUrl";
    public static final String getProductSearchUrl = BASE_URL + "getProductSearchUrl";
    public static final String getProductsUrl = BASE_URL + "getProductsUrl";
    public static final String getReOrderDtUrl = BASE_URL + "getReOrderDtUrl";
    public static final String getReOrdersUrl = BASE_URL + "getReOrdersUrl";
    public static final String getSliderUrl = BASE_URL + "getSliderUrl";
    public static final String getStateUrl = BASE_URL + "getStateUrl";
    public static final String getSubCategoryUrl = BASE_URL + "getSubCategoryUrl";
    /**
     * LoginActivity posts email and password here and reads status, record and msg from the JSON
     * reply.
     */
    public static final String login_url = BASE_URL + "login_url";
    public static final String profileUpUrl = BASE_URL + "profileUpUrl";
    public static final String recNoti = BASE_URL + "recNoti";
    /**
     * The tests register users here with name, is_register, mobile, email and password fields; a
     * second registration with the same email is refused with a msg.
     */
    public static final String reg_url = BASE_URL + "reg_url";
    public static final String removeFromCartUrl = BASE_URL + "removeFromCartUrl";
    public static final String removeFromFavUrl = BASE_URL + "removeFromFavUrl";
    public static final String removeNotiUrl = BASE_URL + "removeNotiUrl";
    public static final String returnOrderUrl = BASE_URL + "returnOrderUrl";
    public static final String returnResonUrl = BASE_URL + "returnResonUrl";
    public static final String upToCartUrl = BASE_URL + "upToCartUrl";
    public static final String updateNewAddressUrl = BASE_URL + "updateNewAddressUrl";
    /**
     * GCMRegistrationIntentService posts name, user_id and android_token here.
     */
    public static final String updateTokeUrl = BASE_URL + "updateTokeUrl";
    public static final String viewNoti = BASE_URL + "viewNoti";

    // Broadcast and service actions
    public static final String change_cat = "comet.buster.com.change_cat";
    public static final String del_all_noti = "comet.buster.com.del_all_noti";
    public static final String del_noti = "comet.buster.com.del_noti";
    /**
     * LoginActivity finishes when it receives this action and sends it from HomeNow, so every
     * screen registered for it closes together.
     */
    public static final String end_screen = "comet.buster.com.end_screen";
    public static final String rec_noti = "comet.buster.com.rec_noti";
    public static final String refreshMain = "comet.buster.com.refreshMain";
    public static final String refreshMain1 = "comet.buster.com.refreshMain1";
    public static final String refreshMain2 = "comet.buster.com.refreshMain2";
    public static final String refreshMain3 = "comet.buster.com.refreshMain3";
    public static final String view_noti = "comet.buster.com.view_noti";

    // Request, reply, Intent extra and preference keys
    public static final String address1 = "address1";
    public static final String address2 = "address2";
    public static final String address3 = "address3";
    public static final String address_details = "address_details";
    /**
     * Form field carrying the FirebaseInstanceId token; the tests also read it back under this
     * name from a login reply's record.
     */
    public static final String android_token = "android_token";
    public static final String billing_address = "billing_address";
    public static final String billing_address_id = "billing_address_id";
    public static final String blog_id = "blog_id";
    public static final String brand_id = "brand_id";
    public static final String cart_count = "cart_count";
    public static final String cart_id = "cart_id";
    public static final String cat_name = "cat_name";
    public static final String category1 = "category1";
    public static final String category1_id = "category1_id";
    public static final String category2_id = "category2_id";
    public static final String category3_id = "category3_id";
    public static final String city = "city";
    public static final String contact_id = "contact_id";
    public static final String content_id = "content_id";
    public static final String country_id = "country_id";
    public static final String custom_search = "custom_search";
    public static final String discount_id = "discount_id";
    public static final String email = "email";
    public static final String email1 = "email1";
    public static final String email2 = "email2";
    public static final String fav_count = "fav_count";
    public static final String group_id = "group_id";
    public static final String gstin = "gstin";
    public static final String is_order = "is_order";
    public static final String is_register = "is_register";
    public static final String is_reviews = "is_reviews";
    public static final String is_type = "is_type";
    public static final String is_wishlists = "is_wishlists";
    /**
     * Preference key for the logged-in user's JSON record; an empty value, the default readers
     * pass, means no one is logged in.
     */
    public static final String ldata = "ldata";
    public static final String message = "message";
    public static final String mobile = "mobile";
    public static final String mobile1 = "mobile1";
    public static final String mobile2 = "mobile2";
    /**
     * Reply field with the server's text, shown in a Toast when status is not ok.
     */
    public static final String msg = "msg";
    public static final String my_data = "my_data";
    public static final String name = "name";
    public static final String notiId = "notiId";
    public static final String noti_count = "noti_count";
    public static final String notification_id = "notification_id";
    /**
     * LoginActivity compares the status with equals, so case and spacing must match exactly.
     */
    public static final String ok = "ok";
    public static final String old_password = "old_password";
    public static final String opened = "opened";
    public static final String order_id = "order_id";
    public static final String order_no = "order_no";
    public static final String other_details = "other_details";
    public static final String password = "password";
    public static final String payment_mode_id = "payment_mode_id";
    public static final String phone1 = "phone1";
    public static final String phone2 = "phone2";
    public static final String product_id = "product_id";
    public static final String qty = "qty";
    public static final String ratings = "ratings";
    public static final String reason_id = "reason_id";
    /**
     * Reply array whose first element is the record the caller wants, such as the logged-in user.
     */
    public static final String record = "record";
    public static final String return_id = "return_id";
    public static final String rtype = "rtype";
    public static final String salutation_id = "salutation_id";
    public static final String search = "search";
    public static final String shipping_address = "shipping_address";
    public static final String shipping_address_id = "shipping_address_id";
    public static final String shipping_id = "shipping_id";
    public static final String start_limit = "start_limit";
    public static final String state_id = "state_id";
    /**
     * Reply field compared with ok; a reply without it makes LoginActivity's getString throw,
     * which shows req_failed.
     */
    public static final String status = "status";
    public static final String status_id = "status_id";
    public static final String std_code = "std_code";
    public static final String subject = "subject";
    public static final String title = "title";
    public static final String url = "url";
    public static final String user_id = "user_id";
    public static final String website = "website";
    public static final String wishlists_id = "wishlists_id";
    public static final String zip_code = "zip_code";

    /**
     * True when the active network is connected.
     */
    public static boolean isOnline(Context context) {
        // getActiveNetworkInfo gives null when no network is active, which makes the result false
        // rather than throwing.
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo ni = cm.getActiveNetworkInfo();
        return ni != null && ni.isConnected();
    }

    /**
     * Base64 (DEFAULT) to UTF-8 text. Null or undecodable input is returned unchanged.
     */
    public static String getStrFrmBase64(String s) {
        if (s == null) {
            return s;
        }
        try {
            // Base64.decode throws IllegalArgumentException for text that is not valid Base64, and
            // the catch then returns the input as is. Any text that does parse is decoded, and
            // bytes that are not valid UTF-8 become replacement characters. Example: "SGk=" gives
            // "Hi".
            return new String(Base64.decode(s, Base64.DEFAULT), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return s;
        }
    }

    /**
     * The same decoding, used for the HTML fields shown in WebViews.
     */
    public static String getStrFrmBase641(String s) {
        // Gives the same result as getStrFrmBase64 for every input.
        return getStrFrmBase64(s);
    }

    /**
     * UTF-8 text to Base64 (NO_WRAP).
     */
    public static String getBase64(String s) {
        // A null s throws NullPointerException. NO_WRAP leaves out line breaks, and the DEFAULT
        // decoding above reads that output back: getBase64("Hi") is "SGk=", which getStrFrmBase64
        // turns back into "Hi".
        return Base64.encodeToString(s.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
    }

    /**
     * Removes the entry that is this very object, wherever earlier removals have moved it.
     */
    public static void removeEntry(JSONArray list, Object entry) {
        // Compares with ==, not equals, so an equal but separate JSONObject is not matched. Only
        // the first identical entry is removed, and an absent entry leaves the list unchanged.
        for (int i = 0; i < list.length(); i++) {
            if (list.opt(i) == entry) {
                // JSONArray.remove shifts later entries down by one, so stored indexes go stale.
                // In [a, b, c], after a is removed c sits at index 1, and searching again still
                // finds it.
                list.remove(i);
                return;
            }
        }
    }
}
