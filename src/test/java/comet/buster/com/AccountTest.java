/*
 * Robolectric tests that drive the app's screens by clicking the views bound through
 * android:onClick. They then check started intents, Toasts, the shared preferences and server
 * replies fetched through TestStore.post. Expected refusal messages come from sending the same
 * request through TestStore.post, so no message text is fixed in the tests. Background work is
 * awaited with TestStore.waitFor on a condition, and screens are chained with open, which builds
 * whichever activity the previous one started.
 */
package comet.buster.com;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.firebase.iid.FirebaseInstanceId;

import comet.buster.com.Fcm.GCMRegistrationIntentService;
import comet.buster.com.Fcm.MyFirebaseInstanceIDService;
import comet.buster.com.activity.About1;
import comet.buster.com.activity.AdressSection;
import comet.buster.com.activity.BlogDetails;
import comet.buster.com.activity.Cart;
import comet.buster.com.activity.Categories;
import comet.buster.com.activity.ChangePassword;
import comet.buster.com.activity.Fav;
import comet.buster.com.activity.ForgotActivity;
import comet.buster.com.activity.LoginActivity;
import comet.buster.com.activity.MainActivity;
import comet.buster.com.activity.MyReviews;
import comet.buster.com.activity.Notification;
import comet.buster.com.activity.Orders;
import comet.buster.com.activity.Profile;
import comet.buster.com.activity.RetrunOrders;
import comet.buster.com.activity.SettingsActivity;
import comet.buster.com.activity.SignUpActivity;
import comet.buster.com.dto.MenuDto;
import comet.buster.com.other.Const;
import comet.buster.com.other.MySharedPref;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Account and navigation jobs, run from their screens against the store stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    /**
     * Drawer titles in adapter order; the positions clicked below come from these lists, so in
     * LOGGED_IN 8 is Settings and 10 is Logout.
     */
    static final List<String> LOGGED_OUT = List.of("Home", "Categories", "Blogs", "Login", "Register");
    static final List<String> LOGGED_IN = List.of("Home", "Categories", "Blogs", "My Orders",
            "Order Returns", "My Addresses", "My Reviews", "Wishlist", "Settings", "Notifications", "Logout");

    @Before
    public void setUp() {
        TestStore.start();
    }

    @Test
    public void drawerEntriesToolbarAndHomeNowOpenAndCloseScreens() throws Exception {
        // Logged out, drawer entry 0 (Home) starts nothing, and entries 1 to 4 start Categories,
        // BlogDetails, LoginActivity and SignUpActivity; BegNow then opens LoginActivity.
        MainActivity out = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertOpens(out, null, Categories.class, BlogDetails.class, LoginActivity.class, SignUpActivity.class);
        tap(out, "BegNow");
        open(out, LoginActivity.class);

        TestStore.loginNewUser();
        // Saved before the home screen is built, so its badge must show "2".
        pref(Const.cart_count, "2");
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(LOGGED_IN, drawer(home));
        assertOpens(home, null, Categories.class, BlogDetails.class, Orders.class, RetrunOrders.class,
                AdressSection.class, MyReviews.class, Fav.class, SettingsActivity.class, Notification.class);
        TextView badge = home.findViewById(R.id.count_txt);
        assertEquals(View.VISIBLE, badge.getVisibility());
        assertEquals("2", badge.getText().toString());
        // Logged in, the same BegNow handler opens Cart instead of LoginActivity.
        tap(home, "BegNow");
        open(home, Cart.class);

        // Drawer position 8 is Settings; settings row 9 is About Us, as
        // settingsPagesShowTheirContent maps it.
        shadowOf((ListView) home.findViewById(R.id.menu_lv1)).performItemClick(8);
        SettingsActivity settings = open(home, SettingsActivity.class);
        shadowOf((ListView) settings.findViewById(R.id.lv1)).performItemClick(9);
        About1 about = open(settings, About1.class);
        tap(about, "HomeNow");
        // HomeNow's broadcast reaches receivers through the main looper, so the looper is idled
        // before checking; About1 and SettingsActivity close while MainActivity stays open.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(about.isFinishing());
        assertTrue(settings.isFinishing());
        assertFalse(home.isFinishing());
    }

    @Test
    public void logInFromHeaderShowsNameAndLoggedInDrawer() throws Exception {
        String email = TestStore.newEmail();
        // The user is registered by posting to reg_url directly; record 0 of the reply carries the
        // user_id compared after login.
        JSONObject user = TestStore.post("reg_url", "name", "Asha Rao", "is_register", "3", "mobile",
                "9876543210", "email", email, "password", "secret1").getJSONArray("record").getJSONObject(0);
        ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class).setup();
        TextView header = home.get().findViewById(R.id.nav_email);
        assertEquals("Login", header.getText().toString());
        header.performClick();
        // Paused here and resumed after login, which is when the header must show the user's name.
        home.pause();
        LoginActivity login = open(home.get(), LoginActivity.class);

        // Each click fills one more field: first the empty email, then the empty password is
        // refused locally before any request.
        tap(login, "LoginNow");
        assertRefused(login, "Please enter email");
        type(login, R.id.et1, email);
        tap(login, "LoginNow");
        assertRefused(login, "Please enter password");
        type(login, R.id.et2, "wrong1");
        tap(login, "LoginNow");
        // The expected refusal is the msg of the same wrong login sent directly.
        String refused = TestStore.post("login_url", "email", email, "password", "wrong1").getString("msg");
        // The request runs in a background task, so the Toast is awaited rather than read at once.
        TestStore.waitFor(() -> refused.equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(login.isFinishing());

        type(login, R.id.et2, "secret1");
        tap(login, "LoginNow");
        TestStore.waitFor(login::isFinishing);
        // The saved login JSON must belong to the user registered above.
        assertEquals(user.getString("user_id"), new JSONObject(pref(Const.ldata)).getString("user_id"));

        home.resume();
        assertEquals("Asha Rao", header.getText().toString());
        assertEquals(LOGGED_IN, drawer(home.get()));
        header.performClick();
        // Once logged in, a header tap starts nothing.
        assertNull("header still opens login", shadowOf(home.get()).getNextStartedActivity());
    }

    @Test
    public void registerCreatesUserAndLogsIn() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        tap(login, "SignUpNow");
        SignUpActivity signUp = open(login, SignUpActivity.class);
        // "not-an-email" fails the email check first; with a valid email, "12345" then fails the
        // ten-digit mobile check.
        type(signUp, R.id.et1, "not-an-email");
        type(signUp, R.id.et2, "Ravi Kumar");
        type(signUp, R.id.et4, "secret1");
        type(signUp, R.id.et5, "12345");
        tap(signUp, "SignUpNow");
        assertRefused(signUp, "Please enter a valid email");
        String email = TestStore.newEmail();
        type(signUp, R.id.et1, email);
        tap(signUp, "SignUpNow");
        assertRefused(signUp, "Please enter a valid mobile number");

        String taken = TestStore.newEmail();
        String[] form = {"name", "X", "is_register", "3", "mobile", "9876543210", "email", taken,
                "password", "secret1"};
        // The first post takes the email, so the second is refused; its msg is what the screen
        // must show for a taken email.
        TestStore.post("reg_url", form);
        String refused = TestStore.post("reg_url", form).getString("msg");
        type(signUp, R.id.et1, taken);
        type(signUp, R.id.et5, "9876543210");
        tap(signUp, "SignUpNow");
        TestStore.waitFor(() -> refused.equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(signUp.isFinishing());

        type(signUp, R.id.et1, email);
        tap(signUp, "SignUpNow");
        TestStore.waitFor(signUp::isFinishing);
        JSONObject stored = new JSONObject(pref(Const.ldata));
        // Name and email are saved Base64 encoded and decoded here; the server's login reply must
        // report the same user_id.
        assertEquals(email, decode(stored.getString("email")));
        assertEquals("Ravi Kumar", decode(stored.getString("name")));
        JSONObject atServer = login(email, "secret1");
        assertEquals("ok", atServer.getString("status"));
        assertEquals(stored.getString("user_id"),
                atServer.getJSONArray("record").getJSONObject(0).getString("user_id"));
    }

    @Test
    public void forgotPasswordShowsTheStandInsAnswer() throws Exception {
        String email = TestStore.newEmail();
        TestStore.post("reg_url", "name", "Neha", "is_register", "3", "mobile", "9876543210", "email",
                email, "password", "secret1");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        tap(login, "ForgotNow");
        ForgotActivity forgot = open(login, ForgotActivity.class);

        String unknown = TestStore.newEmail();
        // An unused email gives the refusal text; the registered one must instead close the screen
        // with R.string.link_sent_ml.
        String refused = TestStore.post("forgot_url", "email", unknown).getString("msg");
        type(forgot, R.id.et1, unknown);
        tap(forgot, "SubmitNow");
        TestStore.waitFor(() -> refused.equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(forgot.isFinishing());

        type(forgot, R.id.et1, email);
        tap(forgot, "SubmitNow");
        TestStore.waitFor(forgot::isFinishing);
        assertEquals(forgot.getString(R.string.link_sent_ml), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void profileShowsAndSavesUserDetails() throws Exception {
        JSONObject user = TestStore.loginNewUser();
        ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class).setup();
        // Drawer position 8 opens Settings, and settings row 1 opens Profile.
        shadowOf((ListView) home.get().findViewById(R.id.menu_lv1)).performItemClick(8);
        home.pause();
        SettingsActivity settings = open(home.get(), SettingsActivity.class);
        shadowOf((ListView) settings.findViewById(R.id.lv1)).performItemClick(1);
        Profile profile = open(settings, Profile.class);
        assertEquals(decode(user.getString("email")), text(profile, R.id.et1));
        // loginNewUser's user has the name "Test User", mobile 9876543210 and password secret1, as
        // these checks and the later login rely on.
        assertEquals("Test User", text(profile, R.id.et2));
        assertEquals("9876543210", text(profile, R.id.et5));

        String email = TestStore.newEmail();
        type(profile, R.id.et1, email);
        type(profile, R.id.et2, "Meera Shah");
        type(profile, R.id.et5, "9123456789");
        // Profile's save button uses the SignUpNow handler name.
        tap(profile, "SignUpNow");
        TestStore.waitFor(profile::isFinishing);
        JSONObject stored = new JSONObject(pref(Const.ldata));
        assertEquals(email, decode(stored.getString("email")));
        assertEquals("Meera Shah", decode(stored.getString("name")));
        assertEquals("9123456789", stored.getString("mobile"));
        // The password is unchanged, so the new email logs in with secret1 and the server holds
        // the new name and mobile.
        JSONObject atServer = login(email, "secret1").getJSONArray("record").getJSONObject(0);
        assertEquals("Meera Shah", decode(atServer.getString("name")));
        assertEquals("9123456789", atServer.getString("mobile"));

        home.resume();
        // After resume the header shows the new name.
        assertEquals("Meera Shah", text(home.get(), R.id.nav_email));
    }

    @Test
    public void changePasswordKeepsOnlyTheNewOne() throws Exception {
        JSONObject user = TestStore.loginNewUser();
        String email = decode(user.getString("email"));
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        // Settings row 2 opens ChangePassword, whose et1, et2 and et3 take the old password, the
        // new one and the new one again.
        shadowOf((ListView) settings.findViewById(R.id.lv1)).performItemClick(2);
        ChangePassword change = open(settings, ChangePassword.class);

        type(change, R.id.et1, "secret1");
        type(change, R.id.et2, "newpass1");
        type(change, R.id.et3, "newpass2");
        tap(change, "LoginNow");
        // newpass1 and newpass2 differ, so the screen refuses with R.string.new_pass_same before
        // any request.
        assertRefused(change, change.getString(R.string.new_pass_same));

        String refused = TestStore.post("change_pass_url", "user_id", user.getString("user_id"),
                "old_password", "wrong1", "password", "newpass1").getString("msg");
        type(change, R.id.et1, "wrong1");
        type(change, R.id.et3, "newpass1");
        tap(change, "LoginNow");
        TestStore.waitFor(() -> refused.equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(change.isFinishing());
        // A refused change leaves the old password working.
        assertEquals("ok", login(email, "secret1").getString("status"));

        type(change, R.id.et1, "secret1");
        tap(change, "LoginNow");
        TestStore.waitFor(change::isFinishing);
        // After the change the old password gets status "error" and only newpass1 logs in.
        assertEquals("error", login(email, "secret1").getString("status"));
        assertEquals("ok", login(email, "newpass1").getString("status"));
    }

    @Test
    public void logoutClearsLoginAndCounters() throws Exception {
        TestStore.loginNewUser();
        pref(Const.cart_count, "3");
        pref(Const.fav_count, "2");
        pref(Const.noti_count, "1");
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Position 10 is Logout. It empties ldata, resets the three counters to "0", shows a
        // Toast, finishes and starts a fresh MainActivity with the logged-out drawer.
        shadowOf((ListView) home.findViewById(R.id.menu_lv1)).performItemClick(10);
        assertEquals("", pref(Const.ldata));
        assertEquals("0", pref(Const.cart_count));
        assertEquals("0", pref(Const.fav_count));
        assertEquals("0", pref(Const.noti_count));
        assertEquals("Logged out successfully", ShadowToast.getTextOfLatestToast());
        assertTrue(home.isFinishing());
        MainActivity fresh = open(home, MainActivity.class);
        assertEquals(LOGGED_OUT, drawer(fresh));
        assertEquals("Login", text(fresh, R.id.nav_email));
    }

    @Test
    public void settingsPagesShowTheirContent() throws Exception {
        TestStore.loginNewUser();
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        String[] titles = {"Privacy Policy", "Terms & Conditions", "Shipping", "Cancellation Policy", "FAQ",
                "About Us"};
        // ids[i] is the content_id for titles[i], shown at settings row 4 + i, so rows 4 to 9 run
        // from Privacy Policy to About Us.
        String[] ids = {"31", "33", "57", "58", "28", "25"};
        for (int i = 0; i < ids.length; i++) {
            shadowOf((ListView) settings.findViewById(R.id.lv1)).performItemClick(4 + i);
            About1 page = open(settings, About1.class);
            // The expected HTML is the decoded description of record 0 from the same request; the
            // loaded page only has to contain it.
            String html = decode(TestStore.post("getContentUrl", "content_id", ids[i])
                    .getJSONArray("record").getJSONObject(0).getString("description"));
            WebView web = page.findViewById(R.id.lv1);
            // The content arrives asynchronously, so the test waits until the WebView has loaded
            // data.
            TestStore.waitFor(() -> shadowOf(web).getLastLoadDataWithBaseURL() != null);
            assertTrue(titles[i], shadowOf(web).getLastLoadDataWithBaseURL().data.contains(html));
            assertEquals(titles[i], text(page, R.id.title_txt));
        }
    }

    @Test
    public void pushTokenIsSentOnResumeAndOnRefresh() throws Exception {
        JSONObject user = TestStore.loginNewUser();
        String email = decode(user.getString("email"));
        String token = FirebaseInstanceId.getInstance().getToken();
        Robolectric.buildActivity(MainActivity.class).setup();
        // Building home while logged in sends the current token, which the login reply then
        // reports as android_token.
        TestStore.waitFor(() -> token.equals(storedToken(email)));

        // Overwriting the stored token with "old" makes the second wait prove that the refresh
        // path sent it again.
        TestStore.post("updateTokeUrl", "user_id", user.getString("user_id"), "android_token", "old");
        Robolectric.buildService(MyFirebaseInstanceIDService.class).create().get().onTokenRefresh();
        // onTokenRefresh must start GCMRegistrationIntentService. startService only records the
        // intent here, so the captured intent is delivered to a built service by hand.
        Intent sent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(GCMRegistrationIntentService.class.getName(), sent.getComponent().getClassName());
        Robolectric.buildService(GCMRegistrationIntentService.class, sent).create().startCommand(0, 1);
        TestStore.waitFor(() -> token.equals(storedToken(email)));
    }

    // ------------------------------------------------------------------ helpers

    /** Clicks the view whose android:onClick names the handler. */
    static void tap(Activity a, String handler) {
        // Searched from the decor view, so a view anywhere in the window is found; a missing
        // handler fails with its name.
        View v = find(a.getWindow().getDecorView(), handler);
        assertNotNull(handler, v);
        v.performClick();
    }

    static View find(View v, String handler) {
        // Views wired through android:onClick get a listener that keeps the handler name in a
        // private mMethodName field. Other listeners lack the field, so getDeclaredField throws
        // and the search moves on.
        View.OnClickListener l = shadowOf(v).getOnClickListener();
        if (l != null) {
            try {
                Field f = l.getClass().getDeclaredField("mMethodName");
                f.setAccessible(true);
                if (handler.equals(f.get(l))) {
                    return v;
                }
            } catch (ReflectiveOperationException e) {
                // an ordinary listener
            }
        }
        // Depth first, a parent before its children, and the first match wins; a view that is not
        // a ViewGroup runs the loop zero times.
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = find(((ViewGroup) v).getChildAt(i), handler);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Checks each drawer position opens its screen (null: none). */
    static void assertOpens(MainActivity home, Class<?>... screens) {
        ListView menu = home.findViewById(R.id.menu_lv1);
        for (int i = 0; i < screens.length; i++) {
            // Clicks positions 0 to screens.length - 1 only. getNextStartedActivity removes the
            // intent it returns, so each click is judged by its own start, and a click that starts
            // nothing yields null.
            shadowOf(menu).performItemClick(i);
            Intent next = shadowOf(home).getNextStartedActivity();
            assertEquals("entry " + i, screens[i] == null ? null : screens[i].getName(),
                    next == null ? null : next.getComponent().getClassName());
        }
    }

    /** Builds the screen the activity started last, checking its class. */
    static <T extends Activity> T open(Activity from, Class<T> type) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertNotNull(type.getSimpleName() + " not started", next);
        assertEquals(type.getName(), next.getComponent().getClassName());
        // The new screen is built from the started intent so its extras reach it; that intent is
        // consumed, so a second open needs a second start.
        return Robolectric.buildActivity(type, next).setup().get();
    }

    /** The click was refused with this message and no request went out. */
    static void assertRefused(Activity a, String message) {
        assertEquals(message, ShadowToast.getTextOfLatestToast());
        Dialog d = ShadowDialog.getLatestDialog();
        // LoginActivity shows its progress dialog before a request, so this check treats a showing
        // dialog owned by this activity as a request sent.
        assertFalse("request sent", d != null && d.isShowing() && d.getOwnerActivity() == a);
        assertFalse(a.isFinishing());
    }

    static List<String> drawer(MainActivity home) {
        ListView menu = home.findViewById(R.id.menu_lv1);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < menu.getAdapter().getCount(); i++) {
            // Each adapter item must be a MenuDto; its title is what LOGGED_IN and LOGGED_OUT are
            // compared with.
            titles.add(((MenuDto) menu.getAdapter().getItem(i)).getTitle());
        }
        return titles;
    }

    static void type(Activity a, int id, String s) {
        ((EditText) a.findViewById(id)).setText(s);
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static String pref(String key) {
        // An absent key reads as "", the value the logout check expects for ldata.
        return new MySharedPref().getData(app(), key, "");
    }

    static void pref(String key, String value) {
        new MySharedPref().saveData(app(), key, value);
    }

    static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    static String decode(String b64) {
        // java.util.Base64's basic decoder throws on line breaks or any character outside the
        // Base64 alphabet.
        return new String(Base64.getDecoder().decode(b64), UTF_8);
    }

    static JSONObject login(String email, String password) throws Exception {
        return TestStore.post("login_url", "email", email, "password", password);
    }

    static String storedToken(String email) {
        try {
            return login(email, "secret1").getJSONArray("record").getJSONObject(0).getString("android_token");
        } catch (Exception e) {
            // The checked exceptions of login are wrapped so the call fits inside waitFor lambdas;
            // it assumes the password secret1.
            throw new IllegalStateException(e);
        }
    }
}
