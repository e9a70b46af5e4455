/*
 * Robolectric tests that drive the catalogue screens from end to end. Each test builds an activity
 * from an intent, waits for background loads through TestStore.waitFor or the helpers, and then
 * checks what the views show or which intents the screen starts. Robolectric records started
 * activities rather than launching them, so next reads the last started intent and builds the
 * following screen from it. The helpers grid and rows turn lists into view texts, so await can
 * compare them with an expected list. settle and scrollToEndTwice let tests check that paging asks
 * for each page only once.
 */
package comet.buster.com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.RatingBar;
import android.widget.TextView;

import comet.buster.com.activity.Categories;
import comet.buster.com.activity.FullViewImag;
import comet.buster.com.activity.LoginActivity;
import comet.buster.com.activity.MainActivity;
import comet.buster.com.activity.ProductDetails;
import comet.buster.com.activity.ProductList;
import comet.buster.com.activity.Reviews;
import comet.buster.com.activity.Search;
import comet.buster.com.other.Const;
import comet.buster.com.other.MySharedPref;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.Supplier;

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

import uk.co.senab.photoview.PhotoViewAttacher;

/** Catalogue jobs: home rows, categories, product lists, search, product details, images, reviews. */
@RunWith(RobolectricTestRunner.class)
public class CatalogueTest {

    /**
     * Passed unchanged as the Const.cat_name extra when productListPagesFiltersAndStepsUp opens
     * the list directly; no title taken from it is asserted.
     */
    private static final String ELECTRONICS = "RWxlY3Ryb25pY3M=";

    @Before
    public void setUp() {
        // Runs before each test, so each test reads store replies only after TestStore.start has
        // run.
        TestStore.start();
    }

    @Test
    public void homeRowOpensItsListAndCardOpensProduct() {
        // setup() runs the lifecycle through resume, so the home screen has already started its
        // row loads when it is returned.
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        ViewGroup rows = home.findViewById(R.id.lv1);
        // The store gives three home rows; waiting on the child count keeps the clicks below from
        // reaching an empty list.
        TestStore.waitFor(() -> rows.getChildCount() == 3);
        // txt2 in the first row opens that row's full list; next then reads the intent instead of
        // a real start.
        rows.getChildAt(0).findViewById(R.id.txt2).performClick();
        ProductList list = next(home, ProductList.class);
        // The four products of page 0 of the first row's category, read from txt2 of each card in
        // the list's lv1.
        await(() -> grid(list), List.of("Acme Phone X", "Globex Phone Lite", "Acme Classic Keypad Phone",
                "Globex Wireless Headphones"));
        assertEquals("Electronics", text(list, R.id.title_txt));

        // Each home row holds its own horizontal RecyclerView, also with the id lv1, so it is
        // looked up inside the row rather than on the activity.
        RecyclerView strip = rows.getChildAt(0).findViewById(R.id.lv1);
        // A holder at position 1 exists only once the strip has been laid out that far.
        TestStore.waitFor(() -> strip.findViewHolderForAdapterPosition(1) != null);
        strip.findViewHolderForAdapterPosition(1).itemView.performClick();
        Intent details = shadowOf(home).getNextStartedActivity();
        assertEquals(ProductDetails.class.getName(), details.getComponent().getClassName());
        // The second card of the strip carries product id 2, and the id travels as a string extra.
        assertEquals("2", details.getStringExtra(Const.product_id));
    }

    @Test
    public void drawerCategoriesOpensTilesAndTileOpensItsList() throws Exception {
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView menu = home.findViewById(R.id.menu_lv1);
        // Row 1 of the drawer is the categories entry; more than one child means the menu adapter
        // has been filled.
        TestStore.waitFor(() -> menu.getChildCount() > 1);
        // performItemClick needs the row view, its position and an id; the position is passed for
        // the id too.
        menu.performItemClick(menu.getChildAt(1), 1, 1);
        Intent open = shadowOf(home).getNextStartedActivity();
        assertEquals(Categories.class.getName(), open.getComponent().getClassName());
        // The controller is kept so the categories screen can later be paused and stopped, as a
        // screen leaving the foreground would be.
        ActivityController<Categories> ctl = Robolectric.buildActivity(Categories.class, open).setup();
        Categories cats = ctl.get();
        RecyclerView tiles = cats.findViewById(R.id.lv1);
        List<String> top = List.of("Electronics", "Fashion", "Home & Kitchen");
        // Category tiles show their name in txt1, unlike product cards, which use txt2.
        await(() -> grid(tiles, R.id.txt1), top);

        // Pull-to-refresh reloads the top level (it once ran a task with no request).
        RecyclerView.Adapter<?> before = tiles.getAdapter();
        // The adapter taken before the refresh lets the wait tell a fresh load apart from the old
        // tiles that are still on screen.
        TestStore.pullToRefresh(cats.findViewById(R.id.swipe1));
        TestStore.waitFor(() -> tiles.getAdapter() != before);
        await(() -> grid(tiles, R.id.txt1), top);

        // Tile 1 is the second top-level category; the start may follow a background reply, so the
        // test waits for it before reading it.
        tiles.findViewHolderForAdapterPosition(1).itemView.performClick();
        TestStore.waitFor(() -> shadowOf(cats).peekNextStartedActivity() != null);
        ProductList list = next(cats, ProductList.class);
        // The categories screen is paused and stopped, so the drawer events the list handles next
        // must not make it start anything; the last assertNull checks this.
        ctl.pause().stop();
        await(() -> grid(list), List.of("Acme Cotton Shirt", "Globex Summer Dress"));
        assertEquals("Fashion", text(list, R.id.title_txt));

        // The list's own drawer icons send change_cat too; only the list may act on them.
        ListView filters = list.findViewById(R.id.menu_lv1);
        // Row 0 of the list's drawer opens the category tree at its top level.
        click(filters, 0);
        await(() -> rows(filters), top);
        // Tapping a row's icon steps into that category's children: the second top entry gives two
        // subcategories, and the icon of the second of those gives one.
        filters.getChildAt(1).findViewById(R.id.icon).performClick();
        await(() -> rows(filters), List.of("Men", "Women"));
        // An icon's pick replaces the grid too (it once kept the old category's products and page).
        filters.getChildAt(1).findViewById(R.id.icon).performClick();
        await(() -> rows(filters), List.of("Dresses"));
        await(() -> grid(list), List.of("Globex Summer Dress"));
        // Each tap on fab2 moves the tree up one level, so two taps lead from the deepest level
        // back to the top.
        list.findViewById(R.id.fab2).performClick();
        await(() -> rows(filters), List.of("Men", "Women"));
        list.findViewById(R.id.fab2).performClick();
        await(() -> rows(filters), top);
        // The icon on the first top category both lists its children and reloads the grid with
        // that category's products.
        filters.getChildAt(0).findViewById(R.id.icon).performClick();
        await(() -> rows(filters), List.of("Phones", "Audio"));
        await(() -> grid(list), List.of("Acme Phone X", "Globex Phone Lite", "Acme Classic Keypad Phone",
                "Globex Wireless Headphones"));
        // The paused categories screen started nothing while the list acted on the drawer events.
        assertNull(shadowOf(cats).getNextStartedActivity());
    }

    @Test
    public void productListPagesFiltersAndStepsUp() throws Exception {
        // Extras go as name/value pairs: level 1 is set to 1, and levels 2 and 3 are given as 0.
        ProductList list = open(ProductList.class, Const.cat_name, ELECTRONICS, Const.category1_id, "1",
                Const.category2_id, "0", Const.category3_id, "0");
        // Paging is driven by scrolling this NestedScrollView, so loads are set off through
        // scroll1 and not through the RecyclerView.
        NestedScrollView scroll = list.findViewById(R.id.scroll1);
        List<String> page0 = List.of("Acme Phone X", "Globex Phone Lite", "Acme Classic Keypad Phone",
                "Globex Wireless Headphones");
        // Page 1 adds two items after the four of page 0, so six items in all.
        List<String> both = new ArrayList<>(page0);
        both.addAll(List.of("Acme Earbuds", "Globex Refurbished Phone"));
        await(() -> grid(list), page0);
        scrollToEnd(scroll);
        await(() -> grid(list), both);
        // Pull-to-refresh starts again at page 0 (it once brought back only the last page).
        scroll.scrollTo(0, 0);
        // After the refresh only page 0 is expected; scrolling again must bring page 1 back below
        // it.
        TestStore.pullToRefresh(list.findViewById(R.id.swipe1));
        await(() -> grid(list), page0);
        scrollToEnd(scroll);
        await(() -> grid(list), both);

        // nav_tint1 opens the filter drawer, whose root level lists two kinds of filter.
        list.findViewById(R.id.nav_tint1).performClick();
        ListView drawer = list.findViewById(R.id.menu_lv1);
        await(() -> rows(drawer), List.of("Categories", "Brand"));
        // Row 0 opens the category tree; each icon tap then steps one level down, to level 2 and
        // then level 3.
        click(drawer, 0);
        await(() -> rows(drawer), List.of("Electronics", "Fashion", "Home & Kitchen"));
        drawer.getChildAt(0).findViewById(R.id.icon).performClick();
        await(() -> rows(drawer), List.of("Phones", "Audio"));
        drawer.getChildAt(0).findViewById(R.id.icon).performClick();
        await(() -> rows(drawer), List.of("Smartphones", "Feature Phones"));
        // A pick replaces the grid from page 0 (it once appended to the old pages).
        click(drawer, 0);
        // Picking the first level-3 entry shows its three products alone, one of which came from
        // the second page before.
        await(() -> grid(list), List.of("Acme Phone X", "Globex Phone Lite", "Globex Refurbished Phone"));

        // fab2 moves the drawer back up to the level-2 entries.
        list.findViewById(R.id.fab2).performClick();
        await(() -> rows(drawer), List.of("Phones", "Audio"));
        // A level-2 pick drops the level-3 choice made before.
        click(drawer, 1);
        // The second level-2 entry shows its two products, with no level-3 filter left.
        await(() -> grid(list), List.of("Globex Wireless Headphones", "Acme Earbuds"));

        // openDrawer is used because back presses act on the open drawer; each press steps the
        // drawer up one level, as the checks after it show.
        openDrawer(list);
        list.onBackPressed();
        await(() -> rows(drawer), List.of("Electronics", "Fashion", "Home & Kitchen"));
        list.onBackPressed();
        await(() -> rows(drawer), List.of("Categories", "Brand"));
        // Row 1 lists brands; the grid keeps the earlier level-2 choice, so picking the first
        // brand leaves one product, and the brand becomes the title.
        click(drawer, 1);
        await(() -> rows(drawer), List.of("Acme", "Globex"));
        click(drawer, 0);
        await(() -> grid(list), List.of("Acme Earbuds"));
        assertEquals("Acme", text(list, R.id.title_txt));
    }

    @Test
    public void searchShowsMatchesAndRefusesEmptyText() throws Exception {
        Search search = open(Search.class);
        // No text has been typed: the screen shows a toast and creates no dialog.
        search.findViewById(R.id.bt1).performClick();
        assertEquals("Please enter search text", ShadowToast.getTextOfLatestToast());
        assertNull(ShadowDialog.getLatestDialog());

        ((EditText) search.findViewById(R.id.et1)).setText("  PHONE ");
        // The query has padding and capitals; the expected matches show that the results are found
        // after trimming and without regard to case.
        search.findViewById(R.id.bt1).performClick();
        List<String> page0 = List.of("Acme Phone X", "Globex Phone Lite", "Acme Classic Keypad Phone",
                "Globex Wireless Headphones");
        await(() -> grid(search), page0);
        NestedScrollView scroll = search.findViewById(R.id.scroll1);
        scrollToEnd(scroll);
        List<String> both = new ArrayList<>(page0);
        // Page 1 of this search holds a single item.
        both.add("Globex Refurbished Phone");
        await(() -> grid(search), both);
        // Pull-to-refresh reloads from the first page (it once appended the current page again).
        scroll.scrollTo(0, 0);
        TestStore.pullToRefresh(search.findViewById(R.id.swipe1));
        await(() -> grid(search), page0);

        // More scroll events at the end while a page loads ask for it once (they once skipped pages).
        ((EditText) search.findViewById(R.id.et1)).setText("e");
        // A one-letter query matches more than one page; settle lets the first page arrive before
        // the scrolling starts.
        search.findViewById(R.id.bt1).performClick();
        settle();
        // Two end-of-scroll events arrive while the next page loads; the final list must hold each
        // page once and in order, eight items in all.
        scrollToEndTwice(scroll);
        settle();
        await(() -> grid(search), List.of("Acme Phone X", "Globex Phone Lite", "Acme Classic Keypad Phone",
                "Globex Wireless Headphones", "Acme Earbuds", "Globex Refurbished Phone", "Acme Cotton Shirt",
                "Globex Summer Dress"));
    }

    @Test
    public void productDetailsShowTheProduct() throws Exception {
        // A new user is logged in, and the same id is used to add a wishlist entry and a review
        // through the store, so the details screen must show both.
        JSONObject user = TestStore.loginNewUser();
        String id = user.getString("user_id");
        TestStore.post("addToFavUrl", "is_wishlists", "3", "product_id", "1", "user_id", id);
        TestStore.post("addProReviewUrl", "product_id", "1", "user_id", id, "ratings", "4",
                "subject", "Good", "message", "Fine phone");
        // The store's own reply gives the review count and average the screen must match, since
        // these depend on every review stored for the product.
        JSONObject p = TestStore.post("getProductDtUrl", "product_id", "1", "user_id", id)
                .getJSONArray("record").getJSONObject(0);

        ProductDetails d = open(ProductDetails.class, Const.product_id, "1");
        TestStore.waitFor(() -> text(d, R.id.pro_title).length() > 0);
        assertEquals("Electronics", text(d, R.id.title_txt));
        assertEquals("Acme Phone X", text(d, R.id.pro_title));
        // price is the list price and price1 the selling price: (15000 - 12999) / 15000 is 13.34
        // %, which is shown as 13 % Off.
        assertEquals("15000", text(d, R.id.price));
        assertEquals("12999", text(d, R.id.price1));
        assertEquals("13 % Off", text(d, R.id.off));
        assertEquals("In Stock", text(d, R.id.stock));
        assertEquals("Cash on Delivery available", text(d, R.id.data2));
        assertEquals("Flat 5% Discount on Prepaid Orders", text(d, R.id.data1));
        // The details HTML is loaded into the WebView, so the shadow's last loaded data is checked
        // for a fragment of it.
        assertTrue(shadowOf((WebView) d.findViewById(R.id.details)).getLastLoadData().data.contains(
                "A <b>6.1 inch</b> smartphone"));
        assertEquals(p.getString("count_reviews") + " Reviews", text(d, R.id.count_reviews));
        // The bar may not show the exact average, so a difference of up to half a star is
        // accepted.
        assertEquals(Float.parseFloat(p.getString("avg_ratings")),
                ((RatingBar) d.findViewById(R.id.rt1)).getRating(), 0.5f);
        // The product is on this user's wishlist, so the heart is tinted in the app colour.
        assertEquals(d.getColor(R.color.app_color),
                ((ImageView) d.findViewById(R.id.fav_icon)).getImageTintList().getDefaultColor());

        ViewPager pager = d.findViewById(R.id.banner_img);
        RadioGroup dots = d.findViewById(R.id.rg1);
        // Product 1 has three images; the pager and its dots stay in step in both directions, and
        // each radio button's id equals its position.
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals(3, dots.getChildCount());
        assertEquals(0, dots.getCheckedRadioButtonId());
        pager.setCurrentItem(1);
        assertEquals(1, dots.getCheckedRadioButtonId());
        dots.getChildAt(2).performClick();
        assertEquals(2, pager.getCurrentItem());

        // Product 4 is out of stock: the cart button is hidden and the heart stays grey.
        ProductDetails out = open(ProductDetails.class, Const.product_id, "4");
        TestStore.waitFor(() -> text(out, R.id.stock).equals("Out of Stock"));
        assertEquals("Cash on Delivery not available", text(out, R.id.data2));
        assertEquals(View.GONE, out.findViewById(R.id.add_to_cart).getVisibility());
        assertEquals(out.getColor(R.color.dgry),
                ((ImageView) out.findViewById(R.id.fav_icon)).getImageTintList().getDefaultColor());
    }

    @Test
    public void checkDeliveryShowsTheStoreAnswer() {
        ProductDetails d = open(ProductDetails.class, Const.product_id, "1");
        TestStore.waitFor(() -> text(d, R.id.pro_title).length() > 0);
        EditText zip = d.findViewById(R.id.zip_code);
        // With the field empty, a toast is shown and the latest dialog, left from the page load,
        // is not showing.
        d.findViewById(R.id.chk_bt).performClick();
        assertEquals("Please enter zip code", ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        zip.setText("452001");
        d.findViewById(R.id.chk_bt).performClick();
        // The store's answer comes back in the background, so the toast text is awaited; each
        // message repeats the code that was entered.
        await(ShadowToast::getTextOfLatestToast, "Delivery is available to 452001");
        zip.setText("999999");
        d.findViewById(R.id.chk_bt).performClick();
        await(ShadowToast::getTextOfLatestToast, "Sorry, we do not deliver to 999999 yet");
    }

    @Test
    public void shareButtonsSendTheProductLink() {
        ProductDetails d = open(ProductDetails.class, Const.product_id, "1");
        TestStore.waitFor(() -> text(d, R.id.pro_title).length() > 0);
        // withText finds the button by its exact label.
        withText(d, "Share").performClick();
        Intent chooser = shadowOf(d).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the plain send intent, whose text is the product's slug.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("acme-phone-x", send.getStringExtra(Intent.EXTRA_TEXT));

        // Each label opens a web share page: the view intent's data is that page's prefix followed
        // by the same slug.
        String[][] pages = {{"Facebook", "https://www.facebook.com/sharer.php?u="},
                {"Twitter", "https://twitter.com/intent/tweet?source=shop.example&url="},
                {"Google+", "https://plus.google.com/share?url="},
                {"LinkedIn", "https://www.linkedin.com/shareArticle/?url="},
                {"Pinterest", "https://in.pinterest.com/pin/create/button/?url="}};
        for (String[] page : pages) {
            withText(d, page[0]).performClick();
            Intent view = shadowOf(d).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, view.getAction());
            assertEquals(page[1] + "acme-phone-x", view.getDataString());
        }
    }

    @Test
    public void galleryTapOpensZoomableFullImage() {
        ProductDetails d = open(ProductDetails.class, Const.product_id, "1");
        TestStore.waitFor(() -> text(d, R.id.pro_title).length() > 0);
        ViewPager pager = d.findViewById(R.id.banner_img);
        pager.setCurrentItem(1);
        // Pager pages are fragments from the FragmentPagerAdapter; item 1 holds the second image.
        View page = ((FragmentPagerAdapter) pager.getAdapter()).getItem(1).getView();
        page.findViewById(R.id.imv).performClick();
        FullViewImag full = next(d, FullViewImag.class);
        assertEquals("Acme Phone X", text(full, R.id.title_txt));
        ImageView imv = full.findViewById(R.id.imv);
        // The full-image screen keeps the image URL, built on BASE_URL, in the view's tag.
        assertEquals(Const.BASE_URL + "img/teal.png", imv.getTag());
        TestStore.waitFor(() -> imv.getDrawable() != null);

        // PhotoViewAttacher sets itself as the image's touch listener, so the shadow returns it;
        // scaling by 2 from the starting scale must give 2.
        PhotoViewAttacher zoom = (PhotoViewAttacher) shadowOf(imv).getOnTouchListener();
        zoom.onScale(2f, 0, 0);
        assertEquals(2f, zoom.getScale(), 0.01f);
    }

    @Test
    public void reviewsListAndPostOnlyWhenLoggedIn() throws Exception {
        // Product 5 opened before any login in this test: Reviews sends the user to the login
        // screen instead.
        ProductDetails guest = open(ProductDetails.class, Const.product_id, "5");
        withText(guest, "Reviews").performClick();
        assertEquals(LoginActivity.class.getName(),
                shadowOf(guest).getNextStartedActivity().getComponent().getClassName());

        // Once a user has logged in, the same button opens the reviews list.
        TestStore.loginNewUser();
        ProductDetails d = open(ProductDetails.class, Const.product_id, "5");
        withText(d, "Reviews").performClick();
        Reviews reviews = next(d, Reviews.class);
        RecyclerView lv = reviews.findViewById(R.id.lv1);
        TestStore.waitFor(() -> lv.getAdapter() != null);

        // fab1 opens the write dialog; op3 sends it, checking the title first and then the
        // details, and the dialog stays open while either is empty.
        reviews.findViewById(R.id.fab1).performClick();
        Dialog pop = ShadowDialog.getLatestDialog();
        EditText title = pop.findViewById(R.id.et1);
        EditText details = pop.findViewById(R.id.et2);
        pop.findViewById(R.id.op3).performClick();
        assertEquals("Please enter title", ShadowToast.getTextOfLatestToast());
        title.setText("Loud");
        pop.findViewById(R.id.op3).performClick();
        assertEquals("Please enter details", ShadowToast.getTextOfLatestToast());
        assertTrue(pop.isShowing());
        assertEquals(pop, ShadowDialog.getLatestDialog());

        // nanoTime makes the message unique, so it can be found at the top among older reviews.
        String message = "Clear sound " + System.nanoTime();
        details.setText(message);
        ((RatingBar) pop.findViewById(R.id.rt1)).setRating(4);
        // A complete entry closes the dialog; the new review must appear first, with its four-star
        // rating.
        pop.findViewById(R.id.op3).performClick();
        assertFalse(pop.isShowing());
        // An empty list gives an empty string, so the comparison fails and the wait goes on until
        // a row exists.
        await(() -> grid(lv, R.id.txt1).isEmpty() ? "" : grid(lv, R.id.txt1).get(0), message);
        assertEquals("Thank you for your review", ShadowToast.getTextOfLatestToast());
        assertEquals(4f, ((RatingBar) lv.findViewHolderForAdapterPosition(0).itemView
                .findViewById(R.id.rt1)).getRating(), 0.01f);
    }

    @Test
    public void reviewsPageOnceAndGuestPostEnds() throws Exception {
        String id = TestStore.loginNewUser().getString("user_id");
        List<String> shown = new ArrayList<>();
        // Nine unique messages are built; shown.get(0) holds Review 9.
        for (int k = 9; k > 0; k--) {
            shown.add("Review " + k + " " + System.nanoTime());
        }
        // Messages are posted from index 8 down to 0, so shown.get(0) is posted last and is
        // expected first in the list.
        for (int k = 8; k >= 0; k--) {
            TestStore.post("addProReviewUrl", "product_id", "3", "user_id", id, "ratings", "3",
                    "subject", "Page", "message", shown.get(k));
        }
        // Overwrites the saved login entry under Const.ldata before the reviews screen reads it.
        new MySharedPref().saveData(RuntimeEnvironment.getApplication(), Const.ldata, "");
        Reviews reviews = open(Reviews.class, Const.product_id, "3");
        RecyclerView lv = reviews.findViewById(R.id.lv1);
        // A page holds four reviews, so the first page is shown.get(0) to shown.get(3).
        await(() -> grid(lv, R.id.txt1), shown.subList(0, 4));
        // The next page is added below the first (it once replaced it), and asked for once.
        scrollToEndTwice(reviews.findViewById(R.id.scroll1));
        settle();
        // After the second page eight reviews are shown; the ninth belongs to a third page that is
        // never asked for.
        await(() -> grid(lv, R.id.txt1), shown.subList(0, 8));

        // With no login stored the post still ends (the task once died on the missing login).
        reviews.findViewById(R.id.fab1).performClick();
        Dialog pop = ShadowDialog.getLatestDialog();
        ((EditText) pop.findViewById(R.id.et1)).setText("Guest");
        ((EditText) pop.findViewById(R.id.et2)).setText("No login");
        pop.findViewById(R.id.op3).performClick();
        // The latest dialog is now the loader shown while posting; the test needs only that it
        // closes.
        Dialog loader = ShadowDialog.getLatestDialog();
        assertTrue(loader.isShowing());
        TestStore.waitFor(() -> !loader.isShowing());
    }

    // ------------------------------------------------------------------ helpers

    private static <T extends Activity> T open(Class<T> c, String... extras) {
        // Extras come as name/value pairs; a trailing name with no value throws
        // ArrayIndexOutOfBoundsException.
        Intent i = new Intent();
        for (int k = 0; k < extras.length; k += 2) {
            i.putExtra(extras[k], extras[k + 1]);
        }
        // The activity is run through resume, so the screen's first loads have started by the time
        // it is returned.
        return Robolectric.buildActivity(c, i).setup().get();
    }

    /** Builds the screen the activity started last, checking its class. */
    private static <T extends Activity> T next(Activity from, Class<T> c) {
        // getNextStartedActivity removes the intent it returns, so each start can be read once.
        Intent i = shadowOf(from).getNextStartedActivity();
        assertEquals(c.getName(), i.getComponent().getClassName());
        return Robolectric.buildActivity(c, i).setup().get();
    }

    /** Waits until the value equals expected, else fails showing the last value. */
    private static void await(Supplier<Object> actual, Object expected) {
        try {
            TestStore.waitFor(() -> expected.equals(actual.get()));
        } catch (AssertionError e) {
            // Reached only when the wait gives up; the comparison is made once more so the failure
            // shows the expected and the last value.
            assertEquals(expected, actual.get());
        }
    }

    /** NavNow1, then the drawer's slide, which Robolectric runs only when asked as it draws no frames. */
    private static void openDrawer(ProductList list) {
        list.findViewById(R.id.nav_tint1).performClick();
        DrawerLayout drawer = list.findViewById(R.id.drawer_layout);
        // At most 100 steps of 20 ms, two seconds of looper time; each computeScroll call moves
        // the drawer's slide forward.
        for (int i = 0; i < 100 && !drawer.isDrawerOpen(GravityCompat.END); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            drawer.computeScroll();
        }
    }

    private static String text(Activity a, int id) {
        // Assumes the view is a TextView; any other type throws ClassCastException.
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static List<String> grid(Activity a) {
        // Product cards show their name in txt2 inside the activity's lv1.
        return grid(a.findViewById(R.id.lv1), R.id.txt2);
    }

    /** The texts of one view of every row in the recycler, or null while a row is not laid out. */
    private static List<String> grid(RecyclerView lv, int id) {
        List<String> out = new ArrayList<>();
        // With no adapter set, the result is an empty list, not null.
        for (int i = 0; lv.getAdapter() != null && i < lv.getAdapter().getItemCount(); i++) {
            RecyclerView.ViewHolder h = lv.findViewHolderForAdapterPosition(i);
            if (h == null) {
                return null;
            }
            out.add(((TextView) h.itemView.findViewById(id)).getText().toString());
        }
        return out;
    }

    private static List<String> rows(ListView lv) {
        List<String> out = new ArrayList<>();
        // Only child views are read, so a list longer than the screen gives just the rows that are
        // laid out.
        for (int i = 0; i < lv.getChildCount(); i++) {
            out.add(((TextView) lv.getChildAt(i).findViewById(R.id.txt1)).getText().toString());
        }
        return out;
    }

    private static void click(ListView lv, int i) {
        lv.performItemClick(lv.getChildAt(i), i, i);
    }

    private static void scrollToEnd(NestedScrollView s) {
        // The bottom of the only child is the full content height, so this reaches the end of the
        // content.
        s.scrollTo(0, s.getChildAt(0).getBottom());
    }

    /** To the end, a pixel back and to the end again, before the page asked for arrives. */
    private static void scrollToEndTwice(NestedScrollView s) {
        scrollToEnd(s);
        // Stepping back one pixel makes the second move a change of position, so it sends its own
        // scroll event.
        s.scrollTo(0, s.getScrollY() - 1);
        scrollToEnd(s);
    }

    /** Waits until the background tasks started so far have ended and their replies are shown. */
    private static void settle() {
        AtomicBoolean done = new AtomicBoolean();
        // SERIAL_EXECUTOR runs tasks in order, so this marker runs only after the tasks queued
        // before it.
        AsyncTask.SERIAL_EXECUTOR.execute(() -> done.set(true));
        TestStore.waitFor(done::get);
        // Runs the replies those tasks posted to the main looper, so their results reach the
        // views.
        shadowOf(Looper.getMainLooper()).idle();
    }


    private static View withText(Activity a, String text) {
        ArrayList<View> found = new ArrayList<>();
        // findViewsWithText matches contained text without regard to case, so exact equality is
        // checked afterwards.
        a.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        for (View v : found) {
            if (((TextView) v).getText().toString().equals(text)) {
                return v;
            }
        }
        // Fails the test when no view has exactly this label.
        throw new AssertionError("no view with text " + text);
    }
}
