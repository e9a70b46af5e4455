/*
 * Covers the order screens end to end: the orders list and its status filter, order details with
 * cancel and return, the returns list, and my reviews. Each test starts TestStore and logs in a
 * fresh user; helpers place orders, cancel, return and review through TestStore.post, so the
 * screens then load data the server already holds. Screens are reached from MainActivity drawer
 * entries or built from the Intent the previous screen started. Row text is read through texts,
 * which yields null for rows not laid out yet, so waitFor conditions keep polling until every row
 * is drawn. pageThenRefresh runs one paging and refresh scenario on three lists.
 */
package comet.buster.com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.Spinner;
import android.widget.TextView;

import comet.buster.com.activity.MainActivity;
import comet.buster.com.activity.MyReviews;
import comet.buster.com.activity.OrderDetails;
import comet.buster.com.activity.Orders;
import comet.buster.com.activity.ProductDetails;
import comet.buster.com.activity.ReOrderDetails;
import comet.buster.com.activity.RetrunOrders;
import comet.buster.com.other.Const;
import comet.buster.com.other.MySharedPref;

import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Order jobs end to end: orders and their filter, details, cancel, return, returns, my reviews. */
@RunWith(RobolectricTestRunner.class)
public class OrderTest {
    /**
     * Id of the user logged in for this test; every helper posts as this user.
     */
    private String user;

    @Before
    public void setUp() throws Exception {
        TestStore.start();
        user = TestStore.loginNewUser().getString("user_id");
    }

    @Test
    public void ordersListTheUsersOrdersAndFilterByStatus() throws Exception {
        // Records come oldest first, so record 0 is product 1, which is then cancelled; the list
        // shows newest first, shirt (product 7) above phone (product 1).
        JSONArray placed = order("1", "7");
        cancel(placed.getJSONObject(0));
        Orders screen = fromDrawer(3, Orders.class);
        RecyclerView list = screen.findViewById(R.id.lv1);
        TestStore.waitFor(() -> texts(list, R.id.txt3).equals(List.of("Acme Cotton Shirt", "Acme Phone X")));
        View row = list.findViewHolderForAdapterPosition(1).itemView;
        // Row 1 is the cancelled phone order; order numbers arrive base64 and are compared
        // decoded.
        assertEquals(no(placed.getJSONObject(0)), text(row, R.id.txt1));
        // Dates are shown as year-month-day hours:minutes, for example a form like 2000-01-31
        // 09:05.
        assertTrue(text(row, R.id.txt2).matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d"));
        assertEquals("Cancelled", text(row, R.id.txt0));
        assertEquals("1", text(row, R.id.qty));
        assertEquals("12999", text(row, R.id.price));

        // Spinner positions as this data shows them: 1 keeps only the order not cancelled, 3 only
        // the cancelled one, 2 neither, 0 both.
        Spinner status = screen.findViewById(R.id.sp1);
        status.setSelection(1);
        TestStore.waitFor(() -> texts(list, R.id.txt3).equals(List.of("Acme Cotton Shirt")));
        status.setSelection(3);
        TestStore.waitFor(() -> texts(list, R.id.txt3).equals(List.of("Acme Phone X")));
        // A pull-to-refresh must keep the chosen filter: the reloaded list still holds only the
        // cancelled phone.
        refresh(screen);
        assertEquals(List.of("Acme Phone X"), texts(list, R.id.txt3));
        status.setSelection(2);
        TestStore.waitFor(() -> texts(list, R.id.txt3).isEmpty());
        status.setSelection(0);
        TestStore.waitFor(() -> texts(list, R.id.txt3).size() == 2);
    }

    @Test
    public void orderRowOpensDetailsAndItsProduct() throws Exception {
        JSONObject placed = order("9").getJSONObject(0);
        Orders orders = Robolectric.buildActivity(Orders.class).setup().get();
        RecyclerView list = orders.findViewById(R.id.lv1);
        TestStore.waitFor(() -> shown(list, 1));
        // view_more on the only row opens OrderDetails for that order.
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.view_more).performClick();
        OrderDetails details = next(orders, OrderDetails.class);
        loaded(details);
        // The details are rendered as HTML through loadData and must name the order and its
        // product.
        String page = shadowOf((WebView) details.findViewById(R.id.wv1)).getLastLoadData().data;
        assertTrue(page, page.contains("Order " + no(placed)) && page.contains("Acme Steel Pan"));
        TestStore.waitFor(() -> ((ImageView) details.findViewById(R.id.banner_img)).getDrawable() != null);

        // Tapping the banner opens ProductDetails for product "9", the one ordered.
        details.findViewById(R.id.banner_rl).performClick();
        Intent product = shadowOf(details).getNextStartedActivity();
        assertEquals(ProductDetails.class.getName(), product.getComponent().getClassName());
        assertEquals("9", product.getStringExtra(Const.product_id));
    }

    @Test
    public void cancelAsksFirstThenTheOrderShowsCancelled() throws Exception {
        JSONObject placed = order("2").getJSONObject(0);
        OrderDetails details = details(placed);
        // On this screen add_to_fav is the cancel control; it first asks for confirmation with
        // R.string.return_msg.
        details.findViewById(R.id.add_to_fav).performClick();
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(details.getString(R.string.return_msg), shadowOf(ask).getMessage().toString());
        // Confirming cancels the order, closes the screen and toasts the decoded order number.
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestStore.waitFor(details::isFinishing);
        assertEquals("Order " + no(placed) + " cancelled", ShadowToast.getTextOfLatestToast());

        Orders orders = Robolectric.buildActivity(Orders.class).setup().get();
        RecyclerView list = orders.findViewById(R.id.lv1);
        // A freshly built orders list shows the one order with status "Cancelled".
        TestStore.waitFor(() -> texts(list, R.id.txt0).equals(List.of("Cancelled")));
    }

    @Test
    public void returnSendsAStandInReasonAndRefusesEmptyDetails() throws Exception {
        JSONObject placed = order("3").getJSONObject(0);
        OrderDetails details = details(placed);
        // add_to_cart opens the return form with the first reason already filled in.
        details.findViewById(R.id.add_to_cart).performClick();
        Dialog form = ShadowDialog.getLatestDialog();
        TextView reason = form.findViewById(R.id.et1);
        assertEquals("Item arrived damaged", reason.getText().toString());
        // Submitting with empty details is refused by a toast and the form stays open.
        form.findViewById(R.id.op3).performClick();
        assertEquals("Please enter details", ShadowToast.getTextOfLatestToast());
        assertTrue(form.isShowing());

        // The arrow opens a reason picker; populateItems lays out its rows so getChildAt can read
        // all three.
        form.findViewById(R.id.down_icon).performClick();
        Dialog picker = ShadowDialog.getLatestDialog();
        ListView reasons = picker.findViewById(R.id.lv1);
        shadowOf(reasons).populateItems();
        List<String> shown = new ArrayList<>();
        for (int i = 0; i < reasons.getChildCount(); i++) {
            shown.add(((TextView) reasons.getChildAt(i)).getText().toString());
        }
        assertEquals(List.of("Item arrived damaged", "Wrong item received", "No longer needed"), shown);
        // Picking index 1 closes the picker and writes that reason into the form.
        shadowOf(reasons).performItemClick(1);
        assertFalse(picker.isShowing());
        assertEquals("Wrong item received", reason.getText().toString());
        ((EditText) form.findViewById(R.id.et2)).setText("The colour differs");
        form.findViewById(R.id.op3).performClick();
        String done = "Return requested for order " + no(placed);
        TestStore.waitFor(() -> done.equals(ShadowToast.getTextOfLatestToast()));
        // The server keeps the reason base64-encoded; decoded it must equal the picked reason.
        JSONObject sent = TestStore.post("getReOrdersUrl", "user_id", user).getJSONArray("record").getJSONObject(0);
        assertEquals("Wrong item received", decode(sent.getString("reason")));
    }

    @Test
    public void returnsListWithReasonsFilterAndOpenDetailsAndProduct() throws Exception {
        // Products 5 and 8 are ordered, 8 is cancelled, then 5 is returned with reason_id "1" and
        // 8 with "3". Newest first, the list shows 8 ("No longer needed", Cancelled) above 5
        // ("Item arrived damaged", Pending), matching the picker's order of reasons counted from
        // 1.
        JSONArray placed = order("5", "8");
        cancel(placed.getJSONObject(1));
        giveBack(placed.getJSONObject(0), "1");
        giveBack(placed.getJSONObject(1), "3");
        RetrunOrders screen = fromDrawer(4, RetrunOrders.class);
        RecyclerView list = screen.findViewById(R.id.lv1);
        TestStore.waitFor(() -> texts(list, R.id.txt3).equals(List.of("No longer needed", "Item arrived damaged")));
        assertEquals(List.of(no(placed.getJSONObject(1)), no(placed.getJSONObject(0))), texts(list, R.id.txt1));
        assertEquals(List.of("Cancelled", "Pending"), texts(list, R.id.txt0));

        Spinner status = screen.findViewById(R.id.sp1);
        // Position 1 keeps the pending return, 3 the cancelled one, and the filter must survive a
        // refresh.
        status.setSelection(1);
        TestStore.waitFor(() -> texts(list, R.id.txt3).equals(List.of("Item arrived damaged")));
        status.setSelection(3);
        TestStore.waitFor(() -> texts(list, R.id.txt3).equals(List.of("No longer needed")));
        refresh(screen);
        assertEquals(List.of("No longer needed"), texts(list, R.id.txt3));

        // Tapping the reason text of the remaining row opens ReOrderDetails for order 8.
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.txt3).performClick();
        ReOrderDetails details = next(screen, ReOrderDetails.class);
        WebView web = details.findViewById(R.id.wv1);
        // The page HTML arrives asynchronously, so the wait comes before reading it.
        TestStore.waitFor(() -> shadowOf(web).getLastLoadData() != null);
        String page = shadowOf(web).getLastLoadData().data;
        assertTrue(page, page.contains("Globex Summer Dress") && page.contains("Return requested: No longer needed"));
        TestStore.waitFor(() -> ((ImageView) details.findViewById(R.id.banner_img)).getDrawable() != null);
        details.findViewById(R.id.banner_rl).performClick();
        Intent product = shadowOf(details).getNextStartedActivity();
        assertEquals(ProductDetails.class.getName(), product.getComponent().getClassName());
        // The banner leads to product "8", the product of that return.
        assertEquals("8", product.getStringExtra(Const.product_id));
    }

    /**
     * Faults it catches: returns doubled under the All filter; pull-to-refresh reloading only the last page; each scroll
     * event at the end asking for another page.
     */
    @Test
    public void pagingAndPullToRefreshShowEachOrderAndReturnOnce() throws Exception {
        // Nine orders, each returned with reason "2"; inserting each number at the front builds
        // the newest-first order both lists must show.
        JSONArray placed = order("1", "2", "3", "5", "6", "7", "8", "9", "10");
        List<String> newestFirst = new ArrayList<>();
        for (int i = 0; i < placed.length(); i++) {
            giveBack(placed.getJSONObject(i), "2");
            newestFirst.add(0, no(placed.getJSONObject(i)));
        }
        // The orders and returns lists hold the same nine order numbers, so one expected list
        // serves both.
        pageThenRefresh(Robolectric.buildActivity(Orders.class).setup().get(), newestFirst);
        pageThenRefresh(Robolectric.buildActivity(RetrunOrders.class).setup().get(), newestFirst);
    }

    /** Faults it catches: a next page of reviews replacing the list; pull-to-refresh reloading the last page. */
    @Test
    public void myReviewsPageOnAndPullToRefreshFromTheFirst() throws Exception {
        // Nine reviews of product 9, newest first by message, give the same 4, 8, 9 paging as the
        // orders.
        List<String> newestFirst = new ArrayList<>();
        for (int i = 1; i <= 9; i++) {
            review("9", "3.0", "Review " + i);
            newestFirst.add(0, "Review " + i);
        }
        pageThenRefresh(Robolectric.buildActivity(MyReviews.class).setup().get(), newestFirst);
    }

    /** Fault it catches: with no login stored the orders and returns screens kept loading for ever. */
    @Test
    public void ordersAndReturnsWithNoLoginStopLoadingEmpty() {
        // With the stored login data cleared, each screen must dismiss its loading dialog and show
        // no rows; texts returns an empty list while the adapter is null.
        new MySharedPref().saveData(RuntimeEnvironment.getApplication(), Const.ldata, "");
        for (Class<? extends Activity> kind : List.of(Orders.class, RetrunOrders.class)) {
            RecyclerView list = Robolectric.buildActivity(kind).setup().get().findViewById(R.id.lv1);
            TestStore.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
            assertEquals(List.of(), texts(list, R.id.txt1));
        }
    }

    @Test
    public void myReviewsListTheReviewsTheUserPosted() throws Exception {
        // Newest first: product 2 (Globex Phone Lite) above product 9 (Acme Steel Pan), with
        // messages in the same order.
        review("9", "4.0", "Heats evenly");
        review("2", "2.0", "Battery is weak");
        MyReviews screen = fromDrawer(6, MyReviews.class);
        RecyclerView list = screen.findViewById(R.id.lv1);
        TestStore.waitFor(() -> texts(list, R.id.txt0).equals(List.of("Globex Phone Lite", "Acme Steel Pan")));
        assertEquals(List.of("Battery is weak", "Heats evenly"), texts(list, R.id.txt1));
        View row = list.findViewHolderForAdapterPosition(1).itemView;
        // Row 1 is the four-star pan review; the tolerance absorbs float rounding.
        assertEquals(4.0f, ((RatingBar) row.findViewById(R.id.rt1)).getRating(), 0.01f);
        TestStore.waitFor(() -> ((ImageView) row.findViewById(R.id.pro_img)).getDrawable() != null);
    }

    /**
     * Loads the first page; at the bottom scrolls off and back before the next page arrives, which asks for it
     * once; scrolls to the bottom for the last page, scrolls up and pulls to refresh.
     */
    private void pageThenRefresh(Activity screen, List<String> newestFirst) throws Exception {
        RecyclerView list = screen.findViewById(R.id.lv1);
        // The expectations assume pages of four rows: 4 after the first load, 8 after one more
        // page, then all 9.
        TestStore.waitFor(() -> shown(list, 4));
        NestedScrollView scroll = screen.findViewById(R.id.scroll1);
        // end is the largest scroll offset: content height minus viewport height.
        int end = scroll.getChildAt(0).getHeight() - scroll.getHeight();
        // Replies are held while the list reaches the bottom, moves one pixel up and reaches it
        // again; comparing with subList(0, 8) below then catches a page added twice.
        TestStore.whileRequestsWait(() -> {
            scroll.scrollTo(0, end);
            scroll.scrollTo(0, end - 1);
            scroll.scrollTo(0, end);
        });
        TestStore.waitFor(() -> shown(list, 8));
        assertEquals(newestFirst.subList(0, 8), texts(list, R.id.txt1));
        // Reaching the bottom again loads the last page, a single row.
        scroll.scrollTo(0, scroll.getChildAt(0).getHeight() - scroll.getHeight());
        TestStore.waitFor(() -> shown(list, 9));
        assertEquals(newestFirst, texts(list, R.id.txt1));
        // After returning to the top, a refresh must start again from the first page: exactly the
        // four newest rows.
        scroll.scrollTo(0, 0);
        refresh(screen);
        assertEquals(newestFirst.subList(0, 4), texts(list, R.id.txt1));
    }

    /** Pulls to refresh and waits for the list the reloaded first page gives. */
    private static void refresh(Activity screen) throws Exception {
        RecyclerView list = screen.findViewById(R.id.lv1);
        // The old adapter is kept so the wait needs a new one; otherwise the old rows would
        // satisfy it at once.
        RecyclerView.Adapter<?> before = list.getAdapter();
        TestStore.pullToRefresh(screen.findViewById(R.id.swipe1));
        TestStore.waitFor(() -> list.getAdapter() != before && shown(list, 1));
    }

    /** Places one order per product at the stand-in, cash on delivery; the records come oldest first. */
    private JSONArray order(String... products) throws Exception {
        // Each call adds a new address and uses its contact_id for both billing and shipping.
        String address = TestStore.post("addNewAddressUrl", "user_id", user, "group_id", "3", "name", "Test User",
                "address1", "1 Main Road", "city", "Indore", "zip_code", "452001", "country_id", "1", "state_id", "17")
                .getJSONArray("record").getJSONObject(0).getString("contact_id");
        for (String product : products) {
            TestStore.post("addToCartUrl", "user_id", user, "product_id", product, "qty", "1");
        }
        // Cash checkout (payment mode "1") of everything in the cart; the records are the orders
        // placed.
        return TestStore.post("checkOutUrl", "user_id", user, "payment_mode_id", "1", "billing_address_id", address,
                "shipping_address_id", address).getJSONArray("record");
    }

    private void cancel(JSONObject order) throws Exception {
        // Cancels one order by its order_id.
        TestStore.post("cancelOrderUrl", "user_id", user, "order_id", order.getString("order_id"));
    }

    private void giveBack(JSONObject order, String reason) throws Exception {
        // reason_id picks a return reason counted from 1; the opened flag and details text are
        // fixed.
        TestStore.post("returnOrderUrl", "user_id", user, "order_id", order.getString("order_id"), "reason_id", reason,
                "opened", "1", "other_details", "Not as described");
    }

    private void review(String product, String stars, String message) throws Exception {
        // Posts a review with is_reviews "3" and a fixed subject; stars is passed as a string such
        // as "4.0".
        TestStore.post("addProReviewUrl", "user_id", user, "product_id", product, "is_reviews", "3", "ratings", stars,
                "subject", "Review", "message", message);
    }

    /** Opens OrderDetails as an order row does and waits for the order and the return reasons. */
    private OrderDetails details(JSONObject order) throws Exception {
        // The order id travels in the Const.product_id extra.
        Intent intent = new Intent().putExtra(Const.product_id, order.getString("order_id"));
        OrderDetails details = Robolectric.buildActivity(OrderDetails.class, intent).setup().get();
        loaded(details);
        return details;
    }

    private static void loaded(OrderDetails details) {
        WebView web = details.findViewById(R.id.wv1);
        // Done when the HTML has loaded and the latest dialog, the loading one, is closed.
        TestStore.waitFor(() -> shadowOf(web).getLastLoadData() != null && !ShadowDialog.getLatestDialog().isShowing());
    }

    private static <T extends Activity> T fromDrawer(int item, Class<T> screen) {
        // A new MainActivity is built and the drawer item clicked; next then builds the screen it
        // started.
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf((ListView) home.findViewById(R.id.menu_lv1)).performItemClick(item);
        return next(home, screen);
    }

    private static <T extends Activity> T next(Activity from, Class<T> screen) {
        // Fails if no activity was started or if it is not the expected screen.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull(intent);
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** The given text of every row the list shows; a row not laid out yet shows as null. */
    private static List<String> texts(RecyclerView list, int id) {
        List<String> out = new ArrayList<>();
        // The adapter is rechecked on each pass; with none the result is empty.
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getItemCount(); i++) {
            RecyclerView.ViewHolder row = list.findViewHolderForAdapterPosition(i);
            out.add(row == null ? null : text(row.itemView, id));
        }
        return out;
    }

    /** At least n rows, all laid out. */
    private static boolean shown(RecyclerView list, int n) {
        List<String> rows = texts(list, R.id.txt1);
        // Needs at least n rows and no null, so every counted row has been laid out.
        return rows.size() >= n && !rows.contains(null);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static String no(JSONObject order) throws Exception {
        // order_no is stored base64; decoded it is the number the screens show.
        return decode(order.getString("order_no"));
    }

    private static String decode(String b64) {
        // Decoded bytes are read with the platform default charset.
        return new String(Base64.getDecoder().decode(b64));
    }
}
