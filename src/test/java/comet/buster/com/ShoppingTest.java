/*
 * Robolectric tests that drive the shopping screens through taps and check both the widgets and
 * the records held by TestStore. Each test starts a fresh store in setUp. Most tests first log in
 * a new user, whose JSON is kept in the user field, and seed data by posting directly to the
 * store's endpoints. They then open activities from the intents that earlier screens queued, and
 * wait on TestStore.waitFor until asynchronous replies show up. Badge counts live in MySharedPref,
 * which the helpers read and write through the application context, and the results are checked by
 * querying the store again with the same user id.
 */
package comet.buster.com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import comet.buster.com.activity.AddNewAdress;
import comet.buster.com.activity.AdressSection;
import comet.buster.com.activity.Cart;
import comet.buster.com.activity.Fav;
import comet.buster.com.activity.LoginActivity;
import comet.buster.com.activity.MainActivity;
import comet.buster.com.activity.OrderSummery;
import comet.buster.com.activity.Orders;
import comet.buster.com.activity.PaymentMethod;
import comet.buster.com.activity.ProductDetails;
import comet.buster.com.activity.WebPageT;
import comet.buster.com.other.Const;
import comet.buster.com.other.MySharedPref;

import java.util.Base64;

import org.json.JSONArray;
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

/** Shopping jobs end to end: cart, wishlist, buy now, address book, checkout and payment. */
@RunWith(RobolectricTestRunner.class)
public class ShoppingTest {
    /**
     * JSON of the user made by login(); uid() reads user_id from it, so every store helper needs
     * login() to have run first in the same test.
     */
    private JSONObject user;

    /**
     * Resets the store before each test so carts, favourites, addresses and orders never carry
     * over between tests.
     */
    @Before
    public void setUp() {
        TestStore.start();
    }

    @Test
    public void addToCartNeedsLoginThenAddsAndRaisesBadge() throws Exception {
        // Opened before login, so the first tap must be refused and send the user to
        // LoginActivity.
        ActivityController<ProductDetails> c = details("1");
        c.get().findViewById(R.id.add_to_cart).performClick();
        assertEquals(LoginActivity.class.getName(), nextIntent(c.get()).getComponent().getClassName());

        login();
        // Pausing and resuming makes the open screen notice the login, so the second tap adds the
        // product instead of asking for login again.
        c.pause().resume();
        c.get().findViewById(R.id.add_to_cart).performClick();
        // Waits for the success toast, which shows the add request has returned.
        TestStore.waitFor(() -> c.get().getString(R.string.item_added_cart).equals(ShadowToast.getTextOfLatestToast()));
        TextView badge = c.get().findViewById(R.id.count_txt);
        assertEquals(View.VISIBLE, badge.getVisibility());
        assertEquals("1", badge.getText().toString());
        JSONArray lines = cart();
        assertEquals(1, lines.length());
        assertEquals("1", lines.getJSONObject(0).getString("product_id"));
    }

    @Test
    public void cartChangesQuantitiesRemovesAndClears() throws Exception {
        login();
        addToCart("1");
        addToCart("2");
        // addToCart posts to the store directly and skips the app, so the badge count is set by
        // hand to match the two cart lines.
        pref(Const.cart_count, "2");
        ProductDetails product = details("1").get();
        TextView badge = product.findViewById(R.id.count_txt);
        ((ViewGroup) badge.getParent()).getChildAt(0).performClick(); // BegNow
        // Tapping the sibling placed before the badge queues the Cart intent that is opened here.
        Cart screen = open(Cart.class, nextIntent(product));
        RecyclerView list = screen.findViewById(R.id.lv1);
        TextView total = screen.findViewById(R.id.cart_total1);
        TestStore.waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 2);
        // Worked total: product 1 alone totals 12999 (checked later), so product 2 costs 7499, and
        // 12999 + 7499 = 20498.
        assertEquals("20498.0", total.getText().toString());

        row(list, 0).findViewById(R.id.plus_icon).performClick();
        // Plus on row 0 raises product 1 to quantity 2: 2 × 12999 + 7499 = 33497.
        TestStore.waitFor(() -> "33497.0".equals(total.getText().toString()));
        assertEquals("2", qty("1"));
        assertEquals("2", ((TextView) row(list, 0).findViewById(R.id.quantity)).getText().toString());
        row(list, 0).findViewById(R.id.minus_icon).performClick();
        TestStore.waitFor(() -> "20498.0".equals(total.getText().toString()));
        assertEquals("1", qty("1"));
        // Toast count taken before the tap, so the next check proves that minus at quantity 1
        // shows no toast.
        int toasts = ShadowToast.shownToastCount();
        row(list, 0).findViewById(R.id.minus_icon).performClick();
        // Only the loader closing marks the end of the request, because at quantity 1 neither the
        // total nor the quantity changes.
        TestStore.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertEquals(toasts, ShadowToast.shownToastCount());
        assertEquals("1", qty("1"));

        row(list, 1).findViewById(R.id.cross_icon).performClick();
        TestStore.waitFor(() -> list.getAdapter().getItemCount() == 1);
        assertEquals("1", pref(Const.cart_count));
        // With product 2 removed, only product 1 at quantity 1 is left, so the total drops to
        // 12999.
        assertEquals("12999.0", total.getText().toString());
        assertEquals(1, cart().length());

        // nav_tint1 clears the whole cart; the list, the store and the badge count must all reach
        // zero.
        screen.findViewById(R.id.nav_tint1).performClick();
        TestStore.waitFor(() -> list.getAdapter().getItemCount() == 0);
        assertEquals(0, cart().length());
        assertEquals("0", pref(Const.cart_count));
    }

    @Test
    public void wishlistAddsListsRemovesAndClears() throws Exception {
        login();
        ProductDetails product = details("1").get();
        ImageView heart = product.findViewById(R.id.fav_icon);
        heart.performClick();
        TestStore.waitFor(() -> product.getString(R.string.item_added_fav).equals(ShadowToast.getTextOfLatestToast()));
        // A filled heart is shown by the app colour tint on the icon.
        assertEquals(ContextCompat.getColor(product, R.color.app_color), heart.getImageTintList().getDefaultColor());
        assertEquals("1", pref(Const.fav_count));
        // Seeds a second favourite straight in the store, then sets the count by hand to match.
        TestStore.post("addToFavUrl", "user_id", uid(), "product_id", "2");
        pref(Const.fav_count, "2");

        // Drawer entry 7 queues the wishlist screen.
        Fav fav = open(Fav.class, drawer(7));
        RecyclerView list = fav.findViewById(R.id.lv1);
        TestStore.waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 2);
        assertEquals("Acme Phone X", ((TextView) row(list, 0).findViewById(R.id.txt1)).getText().toString());
        row(list, 0).findViewById(R.id.cross_icon).performClick();
        TestStore.waitFor(() -> list.getAdapter().getItemCount() == 1);
        assertEquals("1", pref(Const.fav_count));
        assertEquals(1, favs().length());

        fav.findViewById(R.id.nav_tint1).performClick();
        TestStore.waitFor(() -> list.getAdapter().getItemCount() == 0);
        assertEquals(0, favs().length());
        assertEquals("0", pref(Const.fav_count));
    }

    @Test
    public void wishlistRefreshAfterPagingStartsAtFirstPage() throws Exception {
        login();
        // Five favourites are posted so the list needs a second page.
        for (String id : new String[] {"1", "2", "3", "5", "6"}) {
            TestStore.post("addToFavUrl", "user_id", uid(), "product_id", id);
        }
        Fav fav = open(Fav.class, new Intent());
        RecyclerView list = fav.findViewById(R.id.lv1);
        // The first page shows four rows.
        TestStore.waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 4);
        NestedScrollView scroll = fav.findViewById(R.id.scroll1);
        // Scrolling far past the end triggers loading of the next page, which adds the fifth row.
        scroll.scrollTo(0, 100000);
        TestStore.waitFor(() -> list.getAdapter().getItemCount() == 5);

        // After refresh the list must start again at the first page of four, not keep five rows or
        // append to them.
        TestStore.pullToRefresh(fav.findViewById(R.id.swipe1));
        TestStore.waitFor(() -> list.getAdapter().getItemCount() == 4);
        assertEquals("Acme Phone X", ((TextView) row(list, 0).findViewById(R.id.txt1)).getText().toString());
    }

    @Test
    public void twoQuickRemovalsRemoveTheTappedRows() throws Exception {
        login();
        for (String id : new String[] {"1", "2", "3"}) {
            TestStore.post("addToFavUrl", "user_id", uid(), "product_id", id);
            addToCart(id);
        }
        RecyclerView favList = open(Fav.class, new Intent()).findViewById(R.id.lv1);
        // row() stays null until the holder is laid out, so the wait checks the third row itself
        // and not just the adapter.
        TestStore.waitFor(() -> favList.getAdapter() != null && row(favList, 2) != null);
        row(favList, 0).findViewById(R.id.cross_icon).performClick();
        // The second tap happens before the first removal has returned, so rows 0 and 1 must each
        // remove the product they showed.
        row(favList, 1).findViewById(R.id.cross_icon).performClick();
        TestStore.waitFor(() -> favList.getAdapter().getItemCount() == 1 && row(favList, 0) != null);
        // Products 1 and 2 are gone, so the keypad phone, product 3, is the only row left.
        assertEquals("Acme Classic Keypad Phone", ((TextView) row(favList, 0).findViewById(R.id.txt1)).getText().toString());
        assertEquals("3", favs().getJSONObject(0).getString("product_id"));

        Cart cart = open(Cart.class, new Intent());
        RecyclerView cartList = cart.findViewById(R.id.lv1);
        TestStore.waitFor(() -> cartList.getAdapter() != null && row(cartList, 2) != null);
        row(cartList, 0).findViewById(R.id.cross_icon).performClick();
        row(cartList, 1).findViewById(R.id.cross_icon).performClick();
        TestStore.waitFor(() -> cartList.getAdapter().getItemCount() == 1);
        // Cart total now covers only product 3 at quantity 1.
        assertEquals("1199.0", text(cart, R.id.cart_total1));
        assertEquals("3", cart().getJSONObject(0).getString("product_id"));
    }

    @Test
    public void cartAndWishlistWithoutLoginFinishLoading() {
        // Without login the screens must still close their loader, hide checkout and leave the
        // list without an adapter.
        Cart cart = open(Cart.class, new Intent());
        Dialog loader = ShadowDialog.getLatestDialog();
        TestStore.waitFor(() -> !loader.isShowing());
        assertEquals(View.GONE, cart.findViewById(R.id.checkout_txt).getVisibility());
        Fav fav = open(Fav.class, new Intent());
        Dialog favLoader = ShadowDialog.getLatestDialog();
        TestStore.waitFor(() -> !favLoader.isShowing());
        assertEquals(null, ((RecyclerView) fav.findViewById(R.id.lv1)).getAdapter());
    }

    @Test
    public void wishlistRemovalAfterLogoutEndsWithRowKept() throws Exception {
        login();
        TestStore.post("addToFavUrl", "user_id", uid(), "product_id", "1");
        Fav fav = open(Fav.class, new Intent());
        RecyclerView list = fav.findViewById(R.id.lv1);
        TestStore.waitFor(() -> list.getAdapter() != null && row(list, 0) != null);
        // The current adapter is kept so the wait below can spot the new one built by the refresh.
        RecyclerView.Adapter<?> before = list.getAdapter();
        drawer(10); // Logout
        TestStore.pullToRefresh(fav.findViewById(R.id.swipe1));
        TestStore.waitFor(() -> list.getAdapter() != before && row(list, 0) != null);
        // Removal is tried after logout; the loader must close, yet the row and the stored
        // favourite both stay.
        row(list, 0).findViewById(R.id.cross_icon).performClick();
        Dialog loader = ShadowDialog.getLatestDialog();
        TestStore.waitFor(() -> !loader.isShowing());
        assertEquals(1, list.getAdapter().getItemCount());
        // favs() still uses the id saved in the user field, so it reads the store even though the
        // app has logged out.
        assertEquals(1, favs().length());
    }

    @Test
    public void addressBookAddsEditsAndDeletes() throws Exception {
        login();
        // Drawer entry 5 queues the address book; the controller is kept so the screen can be
        // paused and resumed later.
        ActivityController<AdressSection> book = Robolectric.buildActivity(AdressSection.class, drawer(5)).setup();
        RecyclerView list = book.get().findViewById(R.id.lv1);
        TestStore.waitFor(() -> list.getAdapter() != null);
        // A new user starts with an empty address book.
        assertEquals(0, list.getAdapter().getItemCount());

        book.get().findViewById(R.id.fab1).performClick(); // AddNow
        AddNewAdress form = open(AddNewAdress.class, nextIntent(book.get()));
        // The form fills its state field once states load, so Madhya Pradesh shows that loading
        // has finished.
        TestStore.waitFor(() -> "Madhya Pradesh".equals(text(form, R.id.et5)));
        pick(form, R.id.et01, 1, "Shipping");
        // Choosing the second address type hides the GSTIN field.
        assertEquals(View.GONE, form.findViewById(R.id.gstin_layout).getVisibility());
        pick(form, R.id.et4, 0, "India");
        // Picking the country again reloads states, and the wait lets them arrive before a state
        // is chosen.
        TestStore.waitFor(() -> "Madhya Pradesh".equals(text(form, R.id.et5)));
        pick(form, R.id.et5, 2, "Karnataka");
        fillAndSave(form, "12 Park Road", "Indore");
        TestStore.waitFor(form::isFinishing);
        JSONObject saved = addresses().getJSONObject(0);
        // The test expects the type, country and state picked above to be stored as group 3,
        // country 1 and state 19.
        assertEquals("3", saved.getString("group_id"));
        assertEquals("1", saved.getString("country_id"));
        assertEquals("19", saved.getString("state_id"));

        // Pause and resume reload the list so the new address appears.
        book.pause().resume();
        TestStore.waitFor(() -> list.getAdapter().getItemCount() == 1 && row(list, 0) != null);
        assertTrue(((TextView) row(list, 0).findViewById(R.id.txt2)).getText().toString().contains("Indore"));
        row(list, 0).findViewById(R.id.edit_icon).performClick();
        AddNewAdress edit = open(AddNewAdress.class, nextIntent(book.get()));
        // The edit form opens with the saved state already selected.
        assertEquals("Karnataka", text(edit, R.id.et5));
        ((EditText) edit.findViewById(R.id.et6)).setText("Bhopal");
        save(edit);
        TestStore.waitFor(edit::isFinishing);
        // The store keeps text fields Base64 encoded, so the new city is compared in that form.
        assertEquals(b64("Bhopal"), addresses().getJSONObject(0).getString("city"));
        // Editing only the city must leave the stored state unchanged.
        assertEquals("19", addresses().getJSONObject(0).getString("state_id"));

        book.pause().resume();
        TestStore.waitFor(() -> row(list, 0) != null
                && ((TextView) row(list, 0).findViewById(R.id.txt2)).getText().toString().contains("Bhopal"));
        row(list, 0).findViewById(R.id.del_icon).performClick();
        TestStore.waitFor(() -> list.getAdapter().getItemCount() == 0);
        assertEquals(0, addresses().length());
    }

    @Test
    public void addressDeletesTheTappedRowsAndKeepsOneWhoseDeleteFails() throws Exception {
        login();
        addAddress("2", "First");
        addAddress("3", "Second");
        addAddress("3", "Third");
        AdressSection book = open(AdressSection.class, new Intent());
        RecyclerView list = book.findViewById(R.id.lv1);
        TestStore.waitFor(() -> list.getAdapter() != null && row(list, 2) != null);
        row(list, 0).findViewById(R.id.del_icon).performClick();
        // The loader is cancelled while the first delete is still running, so the second row can
        // be tapped before that reply arrives.
        ShadowDialog.getLatestDialog().cancel(); // Back closes the loader while the delete runs
        row(list, 1).findViewById(R.id.del_icon).performClick();
        TestStore.waitFor(() -> list.getAdapter().getItemCount() == 1 && row(list, 0) != null);
        // The first two rows, First and Second, are gone, and the row the user did not tap, Third,
        // is the one left.
        assertEquals("Third", ((TextView) row(list, 0).findViewById(R.id.txt1)).getText().toString());
        assertEquals(b64("Third"), addresses().getJSONObject(0).getString("name"));

        // Clearing the login data means the delete gets no reply, as when the network fails.
        pref(Const.ldata, ""); // logged out meanwhile: the delete gets no reply, as when the network fails
        row(list, 0).findViewById(R.id.del_icon).performClick();
        Dialog loader = ShadowDialog.getLatestDialog();
        TestStore.waitFor(() -> !loader.isShowing());
        // A failed delete must keep the row.
        assertEquals(1, list.getAdapter().getItemCount());
    }

    @Test
    public void addressBookAndOrderSummaryEndTheirLoadWithoutLogin() {
        // Each screen makes this one request, so its own loader hides when the reply is handled.
        AdressSection book = open(AdressSection.class, new Intent());
        // The latest dialog at this point is this screen's loader; it is read before the next
        // screen opens a loader of its own.
        Dialog bookLoader = ShadowDialog.getLatestDialog();
        TestStore.waitFor(() -> !bookLoader.isShowing());
        assertEquals(null, ((RecyclerView) book.findViewById(R.id.lv1)).getAdapter());
        OrderSummery summary = open(OrderSummery.class, new Intent());
        Dialog summaryLoader = ShadowDialog.getLatestDialog();
        TestStore.waitFor(() -> !summaryLoader.isShowing());
        assertEquals(View.GONE, summary.findViewById(R.id.checkout_txt).getVisibility());
    }

    @Test
    public void addressFormRefusesEmptyFieldAndStateOfOtherCountry() throws Exception {
        login();
        // Group 0 is passed in the intent as the address type.
        Intent add = new Intent().putExtra(Const.group_id, "0");
        AddNewAdress form = open(AddNewAdress.class, add);
        TestStore.waitFor(() -> "Madhya Pradesh".equals(text(form, R.id.et5)) && !ShadowDialog.getLatestDialog().isShowing());
        fillAndSave(form, "", "Kathmandu");
        // The error toast is built from the lowercased label of the empty field.
        assertEquals("Please enter " + form.getString(R.string.street1).toLowerCase(), ShadowToast.getTextOfLatestToast());
        assertFalse(form.isFinishing());

        pick(form, R.id.et4, 1, "Nepal");
        // Choosing another country clears the state at once, and it stays empty after that
        // country's states load.
        assertEquals("", text(form, R.id.et5));
        TestStore.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertEquals("", text(form, R.id.et5));
        fillAndSave(form, "Thamel 4", "Kathmandu");
        // Saving with no state is refused with the sel_state toast, and nothing is stored.
        assertEquals(form.getString(R.string.sel_state), ShadowToast.getTextOfLatestToast());
        assertEquals(0, addresses().length());

        pick(form, R.id.et5, 0, "Bagmati");
        save(form);
        TestStore.waitFor(form::isFinishing);
        assertEquals("2", addresses().getJSONObject(0).getString("country_id"));
        // The test expects the first state of the second country to be stored as id 101.
        assertEquals("101", addresses().getJSONObject(0).getString("state_id"));
    }

    @Test
    public void checkoutPlacesOrderFromCartThroughAddressesAndPaymentMode() throws Exception {
        login();
        addToCart("1");
        pref(Const.cart_count, "1");
        // Two addresses are seeded: group 2 for billing and group 3 for shipping.
        String bill = addAddress("2", "Bill Payer");
        String ship = addAddress("3", "Ship Taker");
        Cart cart = open(Cart.class, new Intent());
        RecyclerView lines = cart.findViewById(R.id.lv1);
        TestStore.waitFor(() -> lines.getAdapter() != null && lines.getAdapter().getItemCount() == 1);
        cart.findViewById(R.id.checkout_txt).performClick();

        // Checkout first opens the address book in billing mode.
        AdressSection billing = open(AdressSection.class, nextIntent(cart));
        assertEquals(billing.getString(R.string.billing_address), text(billing, R.id.title_txt));
        // pickAddress needs exactly one row, so the test relies on each mode listing only the
        // address of its own group.
        AdressSection shipping = open(AdressSection.class, pickAddress(billing, bill));
        assertEquals(bill, pref(Const.billing_address));
        assertEquals(shipping.getString(R.string.shipping_address), text(shipping, R.id.title_txt));
        OrderSummery summary = open(OrderSummery.class, pickAddress(shipping, ship));
        assertEquals(ship, pref(Const.shipping_address));

        RecyclerView items = summary.findViewById(R.id.lv1);
        TestStore.waitFor(() -> items.getAdapter() != null && items.getAdapter().getItemCount() == 1);
        // One line for product 1 at quantity 1 gives the same 12999 as in the cart.
        assertEquals("12999.0", text(summary, R.id.cart_total1));
        summary.findViewById(R.id.checkout_txt).performClick();
        PaymentMethod pay = open(PaymentMethod.class, nextIntent(summary));
        RecyclerView modes = pay.findViewById(R.id.lv1);
        // Two payment modes are expected, with Cash on Delivery first.
        TestStore.waitFor(() -> modes.getAdapter() != null && modes.getAdapter().getItemCount() == 2 && row(modes, 0) != null);
        assertEquals("Cash on Delivery", ((TextView) row(modes, 0).findViewById(R.id.txt1)).getText().toString());
        row(modes, 0).findViewById(R.id.rl1).performClick();
        TestStore.waitFor(pay::isFinishing);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Order placed"));
        // Placing the order empties the stored cart and sets the badge count to 0.
        assertEquals(0, cart().length());
        assertEquals("0", pref(Const.cart_count));

        // Drawer entry 3 queues the orders screen.
        Orders orders = open(Orders.class, drawer(3));
        RecyclerView placed = orders.findViewById(R.id.lv1);
        TestStore.waitFor(() -> placed.getAdapter() != null && placed.getAdapter().getItemCount() == 1 && row(placed, 0) != null);
        assertEquals("Acme Phone X", ((TextView) row(placed, 0).findViewById(R.id.txt3)).getText().toString());
        JSONObject order = TestStore.post("getOrdersUrl", "user_id", uid()).getJSONArray("record").getJSONObject(0);
        // Order details come back as Base64 HTML, which must name both addresses picked above.
        String html = new String(Base64.getDecoder().decode(TestStore.post("getOrderDtUrl", "user_id", uid(),
                "order_id", order.getString("order_id")).getJSONArray("record").getJSONObject(0).getString("order_details")));
        assertTrue(html.contains("Billing address: Bill Payer") && html.contains("Shipping address: Ship Taker"));
    }

    @Test
    public void buyNowPutsProductInCartAndOpensBillingPick() throws Exception {
        login();
        ProductDetails product = details("2").get();
        // On this screen the view with id add_to_fav puts the product in the cart, closes the
        // screen and opens the billing address pick.
        product.findViewById(R.id.add_to_fav).performClick();
        TestStore.waitFor(product::isFinishing);
        Intent next = nextIntent(product);
        assertEquals(AdressSection.class.getName(), next.getComponent().getClassName());
        // An rtype of 1 is what the checkout flow passes when it opens billing selection.
        assertEquals(1, next.getIntExtra(Const.rtype, 0));
        assertEquals("2", cart().getJSONObject(0).getString("product_id"));
    }

    @Test
    public void onlinePaymentOpensPaymentPageAndResetsBadge() throws Exception {
        login();
        addToCart("5");
        pref(Const.cart_count, "1");
        PaymentMethod pay = open(PaymentMethod.class, new Intent());
        RecyclerView modes = pay.findViewById(R.id.lv1);
        TestStore.waitFor(() -> modes.getAdapter() != null && row(modes, 1) != null);
        // Row 1 is the online mode; choosing it closes the screen, resets the badge and queues a
        // web page.
        row(modes, 1).findViewById(R.id.rl1).performClick();
        TestStore.waitFor(pay::isFinishing);
        assertEquals("0", pref(Const.cart_count));
        Intent next = nextIntent(pay);
        String url = next.getStringExtra(Const.url);
        assertTrue(url.startsWith(Const.BASE_URL + "pay/"));
        WebPageT page = open(WebPageT.class, next);
        assertEquals("Online Payment", text(page, R.id.title_txt));
        // The web view must load exactly the URL that was passed in the intent.
        assertEquals(url, shadowOf((WebView) page.findViewById(R.id.wv1)).getLastLoadedUrl());
    }

    // ------------------------------------------------------------------ helpers

    private void login() throws Exception {
        // Creates and logs in a new user in the store and keeps its JSON for uid().
        user = TestStore.loginNewUser();
    }

    private String uid() throws Exception {
        // Throws if login() has not run, because user is still null.
        return user.getString("user_id");
    }

    private void addToCart(String product) throws Exception {
        // Adds one unit straight in the store, without any screen or badge update.
        TestStore.post("addToCartUrl", "user_id", uid(), "product_id", product, "qty", "1");
    }

    private String addAddress(String group, String name) throws Exception {
        // Every seeded address uses the same country 1, state 17 and city; only the group and name
        // vary. Returns the contact_id from the first record of the reply, which the checkout test
        // then compares with the saved billing and shipping choices.
        return TestStore.post("addNewAddressUrl", "user_id", uid(), "group_id", group, "name", name,
                "address1", "1 Main St", "city", "Indore", "zip_code", "452001", "country_id", "1", "state_id", "17")
                .getJSONArray("record").getJSONObject(0).getString("contact_id");
    }

    private JSONArray cart() throws Exception {
        // Reads the cart lines stored for the current user.
        return TestStore.post("getCartUrl", "user_id", uid()).getJSONArray("record");
    }

    private String qty(String product) throws Exception {
        // Returns the stored quantity of the first line whose product matches, or an empty string
        // if the product is not in the cart.
        JSONArray lines = cart();
        for (int i = 0; i < lines.length(); i++) {
            if (lines.getJSONObject(i).getString("product_id").equals(product)) {
                return lines.getJSONObject(i).getString("qty");
            }
        }
        return "";
    }

    private JSONArray favs() throws Exception {
        // Reads only the page of favourites starting at offset 0.
        return TestStore.post("getFavUrl", "user_id", uid(), "start_limit", "0").getJSONArray("record");
    }

    private JSONArray addresses() throws Exception {
        // Queried with group 0; the tests read back addresses saved under groups 2 and 3 through
        // it.
        return TestStore.post("getAddress", "user_id", uid(), "group_id", "0").getJSONArray("record");
    }

    private static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    private static String pref(String key) {
        // Returns an empty string when the key was never saved.
        return new MySharedPref().getData(app(), key, "");
    }

    private static void pref(String key, String value) {
        // Writes through the application context, so it changes the same data the activities read.
        new MySharedPref().saveData(app(), key, value);
    }

    private static String b64(String text) {
        // Encodes with the platform's default charset, the same way the stored fields are
        // compared.
        return Base64.getEncoder().encodeToString(text.getBytes());
    }

    private static ActivityController<ProductDetails> details(String id) {
        Intent intent = new Intent().putExtra(Const.product_id, id);
        // setup runs the activity through create, start and resume.
        ActivityController<ProductDetails> c = Robolectric.buildActivity(ProductDetails.class, intent).setup();
        // Waits until the title is filled, meaning the product reply has been shown.
        TestStore.waitFor(() -> text(c.get(), R.id.pro_title).length() > 0);
        return c;
    }

    /** The intent a drawer entry of the logged-in home screen starts. */
    private static Intent drawer(int position) {
        // A fresh home screen is built for each call, and the current login state decides which
        // entries it lists.
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Positions count from the top of the drawer list.
        shadowOf((ListView) home.findViewById(R.id.menu_lv1)).performItemClick(position);
        return nextIntent(home);
    }

    private static <T extends Activity> T open(Class<T> type, Intent intent) {
        // Built fully through setup, so the screen has already sent its first requests when it is
        // returned.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static Intent nextIntent(Activity activity) {
        // Takes the next started intent off the activity's queue, so each call returns a different
        // intent.
        return shadowOf(activity).getNextStartedActivity();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static View row(RecyclerView list, int position) {
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        // Null until the row for that position has a laid-out holder, which is why many waits
        // check for it.
        return holder == null ? null : holder.itemView;
    }

    /** Taps a picker field, picks row i of its str_pop list and checks the field shows it. */
    private static void pick(Activity form, int field, int i, String label) {
        // The picker dialog is opened by tapping the field itself.
        form.findViewById(field).performClick();
        Dialog pop = ShadowDialog.getLatestDialog();
        // Row i of the dialog's list is chosen, and the field must then show the given label.
        shadowOf((ListView) pop.findViewById(R.id.lv1)).performItemClick(i);
        assertEquals(label, text(form, field));
    }

    /** Waits for the list of addresses, then taps the one with the given contact id. */
    private static Intent pickAddress(AdressSection screen, String contactId) {
        RecyclerView list = screen.findViewById(R.id.lv1);
        TestStore.waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 1 && row(list, 0) != null);
        // Selecting a row must finish this screen and queue the next step of checkout.
        row(list, 0).performClick();
        assertTrue(screen.isFinishing());
        return nextIntent(screen);
    }

    /**
     * Fills street, landmark, city and zip, then saves; the state and the other pickers are left
     * as they are.
     */
    private static void fillAndSave(Activity form, String street, String city) {
        ((EditText) form.findViewById(R.id.et1)).setText(street);
        ((EditText) form.findViewById(R.id.et2)).setText("Near the market");
        ((EditText) form.findViewById(R.id.et6)).setText(city);
        ((EditText) form.findViewById(R.id.et9)).setText("452001");
        save(form);
    }

    /** Taps the Save button under the zip field (SignUpNow). */
    private static void save(Activity form) {
        // The Save button has no id used here, so it is found as the view right after the zip
        // field in the same parent.
        View zip = form.findViewById(R.id.et9);
        ViewGroup parent = (ViewGroup) zip.getParent();
        // If the layout puts another view between the zip field and the button, a different view
        // is tapped.
        parent.getChildAt(parent.indexOfChild(zip) + 1).performClick();
    }
}
