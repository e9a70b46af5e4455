/*
 * Exercises the notification and blog screens the way a user reaches them: from MainActivity
 * drawer entries, from a push message, or from a hand-built Intent, with TestStore started before
 * each test. Server state is set up through TestStore.post (cart lines and checkout) and read back
 * the same way to confirm that screen actions reached the server. Helpers at the bottom open the
 * activity an Intent names after asserting its target class, run the background service the app
 * queued, and read text from list rows. Most checks poll with TestStore.waitFor because the
 * screens load their data asynchronously.
 */
package comet.buster.com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.firebase.messaging.RemoteMessage;

import comet.buster.com.Fcm.BgProcessService;
import comet.buster.com.Fcm.MyFirebaseMessagingService;
import comet.buster.com.activity.BlogDetails;
import comet.buster.com.activity.BlogDetails1;
import comet.buster.com.activity.FullViewImag;
import comet.buster.com.activity.MainActivity;
import comet.buster.com.activity.Notification;
import comet.buster.com.other.Const;
import comet.buster.com.other.MySharedPref;

import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Notification and blog jobs, run from their screens and services against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class NotificationBlogTest {
    /**
     * Application context used for shared preferences, system services and Robolectric's queues of
     * started activities and services.
     */
    private Application app;

    @Before
    public void setUp() {
        TestStore.start();
        app = RuntimeEnvironment.getApplication();
    }

    @Test
    public void notificationsListMarkViewedRemoveOneClearAll() throws Exception {
        // A fresh user orders two products; per the order helper each line makes one notification,
        // so the list is expected to show exactly two rows.
        String uid = TestStore.loginNewUser().getString("user_id");
        order(uid, "1", "2");
        // Drawer position 9 must start Notification; open asserts the target class before building
        // it.
        Notification screen = open(drawerEntry(9), Notification.class);
        RecyclerView list = screen.findViewById(R.id.lv1);
        TestStore.waitFor(() -> list.getAdapter() != null && list.getChildCount() == 2);
        assertEquals("Order placed", rowText(list, 0, R.id.txt1));
        // Opening the list queues BgProcessService; once it runs, no record may still carry
        // is_open "0". The check searches the raw JSON text, so it relies on is_open being written
        // as a quoted string.
        runBgService();
        TestStore.waitFor(() -> !serverNotis(uid).toString().contains("\"is_open\":\"0\""));

        // The cross icon on the first row removes that one notification, both from the adapter and
        // on the server.
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.cross_icon).performClick();
        TestStore.waitFor(() -> list.getAdapter().getItemCount() == 1);
        assertEquals(1, serverNotis(uid).length());

        // nav_tint1 acts as "clear all": afterwards the list and the server are empty and the
        // control hides itself.
        View clear = screen.findViewById(R.id.nav_tint1);
        clear.performClick();
        TestStore.waitFor(() -> list.getAdapter().getItemCount() == 0);
        assertEquals(0, serverNotis(uid).length());
        assertEquals(View.GONE, clear.getVisibility());
    }

    @Test
    public void notificationsOpenedLoggedOutStopLoadingWithAnEmptyList() {
        // Clearing the stored login data leaves the screen with no user to ask about.
        new MySharedPref().saveData(app, Const.ldata, "");
        Notification screen = Robolectric.buildActivity(Notification.class).setup().get();
        // The latest dialog right after setup is taken as the loading dialog; the test passes only
        // if it is dismissed even though no list is loaded.
        Dialog loading = ShadowDialog.getLatestDialog();
        TestStore.waitFor(() -> !loading.isShowing());
        assertNull(((RecyclerView) screen.findViewById(R.id.lv1)).getAdapter());
        assertEquals(View.GONE, screen.findViewById(R.id.nav_tint1).getVisibility());
    }

    @Test
    public void pushMessageReportedReceivedAndTapOpensNotificationScreen() throws Exception {
        String uid = TestStore.loginNewUser().getString("user_id");
        order(uid, "3");
        String id = serverNotis(uid).getJSONObject(0).getString("notification_id");
        MyFirebaseMessagingService fcm = Robolectric.buildService(MyFirebaseMessagingService.class).create().get();
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

        // A message without the Const.my_data key must neither start a service nor post a
        // notification.
        fcm.onMessageReceived(new RemoteMessage(Map.of("other", "x")));
        assertNull(shadowOf(app).getNextStartedService());
        assertEquals(0, shadowOf(nm).getAllNotifications().size());

        // The payload is a JSON array string: notification id, base64 title, "-", base64 body; the
        // shown notification must carry the decoded title and text.
        fcm.onMessageReceived(new RemoteMessage(Map.of(Const.my_data,
                new JSONArray(List.of(id, b64("Order news"), "-", b64("Your order ships today"))).toString())));
        // Running the queued service reports the notification as received, seen on the server as
        // is_received "1".
        runBgService();
        TestStore.waitFor(() -> serverNotis(uid).toString().contains("\"is_received\":\"1\""));
        android.app.Notification shown = shadowOf(nm).getAllNotifications().get(0);
        assertEquals("Order news", shown.extras.getCharSequence(android.app.Notification.EXTRA_TITLE).toString());
        assertEquals("Your order ships today",
                shown.extras.getCharSequence(android.app.Notification.EXTRA_TEXT).toString());

        // Sending contentIntent stands for a tap; Robolectric records the activity it starts, and
        // open checks that it is Notification.
        shown.contentIntent.send();
        Notification screen = open(shadowOf(app).getNextStartedActivity(), Notification.class);
        RecyclerView list = screen.findViewById(R.id.lv1);
        TestStore.waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 1);
    }

    @Test
    public void blogsByCategoryPagedRefreshedAndBySubcategory() throws Exception {
        // Drawer position 2 must start BlogDetails.
        BlogDetails screen = open(drawerEntry(2), BlogDetails.class);
        ListView menu = screen.findViewById(R.id.menu_lv1);
        RecyclerView list = screen.findViewById(R.id.lv1);
        NestedScrollView scroll = screen.findViewById(R.id.scroll1);
        // First load: two category entries in the side menu and four posts.
        TestStore.waitFor(() -> menu.getChildCount() == 2 && list.getChildCount() == 4);
        assertEquals("News", ((TextView) menu.getChildAt(0).findViewById(R.id.txt1)).getText().toString());

        // Scrolling to the full content height is clamped to the bottom, which loads the next
        // page; a fifth post is expected to appear last.
        scroll.scrollTo(0, scroll.getChildAt(0).getHeight());
        TestStore.waitFor(() -> list.getChildCount() == 5);
        assertEquals("We deliver to more cities", rowText(list, 4, R.id.txt1));

        // Pull-to-refresh starts again from the first page.
        scroll.scrollTo(0, 0);
        // A refresh from the top returns the list to the first four posts.
        TestStore.pullToRefresh(screen.findViewById(R.id.swipe1));
        TestStore.waitFor(() -> list.getChildCount() == 4);
        assertEquals("Acme Phone X is here", rowText(list, 0, R.id.txt1));

        // Next page again, then a subcategory through the icons: only its posts, from its first page.
        scroll.scrollTo(0, scroll.getChildAt(0).getHeight());
        TestStore.waitFor(() -> list.getChildCount() == 5);
        // The icon on menu row 0 ("News") replaces the menu with its two subcategories instead of
        // filtering the list.
        menu.getChildAt(0).findViewById(R.id.icon1).performClick();
        TestStore.waitFor(() -> menu.getChildCount() == 2 && "Launches".equals(rowTitle(menu, 0)));
        assertEquals("Offers", rowTitle(menu, 1));
        // Choosing "Offers" shows only its two posts, from its first page, even though the list
        // had been paged on before.
        menu.getChildAt(1).findViewById(R.id.icon1).performClick();
        TestStore.waitFor(() -> list.getChildCount() == 2 && "Summer sale".equals(rowText(list, 0, R.id.txt1)));
        assertEquals("Prepaid discount", rowText(list, 1, R.id.txt1));
    }

    @Test
    public void blogsBottomReachedTwiceBeforeTheReplyLoadsTheNextPageOnce() {
        BlogDetails screen = open(drawerEntry(2), BlogDetails.class);
        RecyclerView list = screen.findViewById(R.id.lv1);
        NestedScrollView scroll = screen.findViewById(R.id.scroll1);
        TestStore.waitFor(() -> list.getChildCount() == 4);
        // A slow reply: the request waits while the user flings at the bottom twice.
        int end = scroll.getChildAt(0).getHeight();
        TestStore.whileRequestsWait(() -> {
            scroll.scrollTo(0, end);
            scroll.scrollTo(0, end - scroll.getHeight() - 1);
            scroll.scrollTo(0, end);
        });
        // The list must reach five rows with the new post last, so the second bottom hit must not
        // add another copy of the page.
        TestStore.waitFor(() -> list.getChildCount() == 5);
        assertEquals("We deliver to more cities", rowText(list, 4, R.id.txt1));
    }

    @Test
    public void blogPostShowsImageZoomsAndShares() throws Exception {
        // BlogDetails is started directly with category "4" and the title "Blogs" as extras
        // instead of through the drawer.
        Intent blogs = new Intent(app, BlogDetails.class).putExtra(Const.category1_id, "4")
                .putExtra(Const.category1, "Blogs");
        BlogDetails list = Robolectric.buildActivity(BlogDetails.class, blogs).setup().get();
        RecyclerView cards = list.findViewById(R.id.lv1);
        TestStore.waitFor(() -> cards.getChildCount() == 4);
        // Tapping the first card starts BlogDetails1 for that post.
        cards.findViewHolderForAdapterPosition(0).itemView.performClick();
        BlogDetails1 post = open(shadowOf(list).getNextStartedActivity(), BlogDetails1.class);
        ImageView image = post.findViewById(R.id.pro_img);
        TestStore.waitFor(() -> image.getDrawable() != null);
        // The post screen's title shows "News", not the "Blogs" extra passed to the list.
        assertEquals("News", ((TextView) post.findViewById(R.id.title_txt)).getText().toString());
        // The post title and body reach the WebView as HTML through loadDataWithBaseURL.
        String page = shadowOf((android.webkit.WebView) post.findViewById(R.id.wv1)).getLastLoadDataWithBaseURL().data;
        assertTrue(page, page.contains("Acme Phone X is here") && page.contains("The Acme Phone X is now on sale."));

        // Tapping the image opens FullViewImag, whose title is the "Blogs" extra carried through
        // from the list.
        image.performClick();
        FullViewImag full = open(shadowOf(post).getNextStartedActivity(), FullViewImag.class);
        assertEquals("Blogs", ((TextView) full.findViewById(R.id.title_txt)).getText().toString());
        ImageView zoom = full.findViewById(R.id.imv);
        TestStore.waitFor(() -> zoom.getDrawable() != null);

        // Each share link must end with this slug, and the plain share text must equal it.
        String slug = "acme-phone-x-is-here";
        ArrayList<View> found = new ArrayList<>();
        post.getWindow().getDecorView().findViewsWithText(found, "Pinterest", View.FIND_VIEWS_WITH_TEXT);
        // The share bar is found as the parent of the view whose text is "Pinterest"; children 0
        // to 4 open site links in the order of sites below, and child 5 opens a chooser.
        ViewGroup bar = (ViewGroup) found.get(0).getParent();
        bar.getChildAt(5).performClick();
        Intent chooser = shadowOf(post).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the real share Intent, whose EXTRA_TEXT must be the slug.
        assertEquals(slug, chooser.<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getStringExtra(Intent.EXTRA_TEXT));
        String[] sites = {"facebook.com/sharer.php?u=", "twitter.com/intent/tweet?", "plus.google.com/share?url=",
                "linkedin.com/shareArticle/?url=", "pinterest.com/pin/create/button/?url="};
        for (int i = 0; i < 5; i++) {
            bar.getChildAt(i).performClick();
            String url = shadowOf(post).getNextStartedActivity().getDataString();
            assertTrue(url, url.contains(sites[i]) && url.endsWith(slug));
        }
    }

    @Test
    public void blogCommentPostedWhenLoggedInRefusedWhenEmptyHiddenLoggedOut() throws Exception {
        // A logged-in user is needed for the comment footer to show.
        TestStore.loginNewUser();
        BlogDetails1 post = Robolectric.buildActivity(BlogDetails1.class, postIntent()).setup().get();
        TextView title = post.findViewById(R.id.title_txt);
        // Waits until the post is loaded, seen as its category title "Guides".
        TestStore.waitFor(() -> "Guides".contentEquals(title.getText()));
        EditText comment = post.findViewById(R.id.et1);
        View send = post.findViewById(R.id.send_bt);

        // A whitespace-only comment is refused with a toast; the count is 1 because no earlier
        // toast appears in this test.
        comment.setText("  ");
        send.performClick();
        TestStore.waitFor(() -> ShadowToast.shownToastCount() == 1);
        assertEquals("Please enter comment", ShadowToast.getTextOfLatestToast());

        comment.setText("Steel it is");
        send.performClick();
        // A real comment is accepted, shown by the comment_subitted string as the latest toast.
        TestStore.waitFor(() -> post.getString(R.string.comment_subitted).equals(ShadowToast.getTextOfLatestToast()));

        // With the stored login data cleared, a fresh post screen hides the comment footer.
        new MySharedPref().saveData(app, Const.ldata, "");
        BlogDetails1 loggedOut = Robolectric.buildActivity(BlogDetails1.class, postIntent()).setup().get();
        assertEquals(View.GONE, loggedOut.findViewById(R.id.footer).getVisibility());
    }

    /** Clicks an entry of the home drawer and returns the Intent of the screen it starts. */
    private Intent drawerEntry(int position) {
        // A new MainActivity is built on each call; the Intent returned is null if the click
        // started nothing.
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf((ListView) home.findViewById(R.id.menu_lv1)).performItemClick(position);
        return shadowOf(home).getNextStartedActivity();
    }

    private static <T extends Activity> T open(Intent intent, Class<T> screen) {
        // Asserts that the Intent targets the expected screen before building it; a null Intent
        // fails with a NullPointerException here.
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** Runs the BgProcessService Intent the app started, as Android would deliver it. */
    private void runBgService() {
        // Takes the next service the app queued and asserts it is BgProcessService before running
        // it.
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(BgProcessService.class.getName(), started.getComponent().getClassName());
        // Delivers the Intent through onStartCommand with flags 0 and start id 1.
        Robolectric.buildIntentService(BgProcessService.class, started).create().startCommand(0, 1);
    }

    private Intent postIntent() {
        // Post "6" in category "5", with subcategory "0".
        return new Intent(app, BlogDetails1.class).putExtra(Const.blog_id, "6").putExtra(Const.category1_id, "5")
                .putExtra(Const.category2_id, "0");
    }

    /** Places one cash order of the given products at the stand-in; each line makes a notification. */
    private static void order(String uid, String... products) throws Exception {
        // One cart line per product, then a cash checkout (payment mode "1", is_order "3") that
        // must answer status "ok".
        for (String p : products) {
            TestStore.post("addToCartUrl", "product_id", p, "user_id", uid, "qty", "1");
        }
        assertEquals("ok", TestStore.post("checkOutUrl", "is_order", "3", "payment_mode_id", "1", "user_id", uid)
                .getString("status"));
    }

    /**
     * Checked exceptions are rethrown unchecked, so callers such as the waitFor conditions need
     * not handle them.
     */
    private static JSONArray serverNotis(String uid) {
        try {
            return TestStore.post("getNotiesUrl", "user_id", uid).getJSONArray("record");
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static String rowText(RecyclerView list, int row, int id) {
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(row);
        // A row not laid out yet gives null instead of throwing, so a waitFor condition that
        // compares text keeps polling.
        return holder == null ? null : ((TextView) holder.itemView.findViewById(id)).getText().toString();
    }

    private static String rowTitle(ListView menu, int row) {
        // getChildAt indexes visible menu children only, so the row must be on screen.
        return ((TextView) menu.getChildAt(row).findViewById(R.id.txt1)).getText().toString();
    }

    private static String b64(String text) {
        // UTF-8 then base64, the form the push payload's title and body take.
        return Base64.getEncoder().encodeToString(text.getBytes(java.nio.charset.StandardCharsets.UTF_8));
    }
}
