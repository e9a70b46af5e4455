/*
 * Drives MainActivity under Robolectric with native graphics on a 411 by 891 dp screen and checks
 * it against what TestStore returns for the same requests. Each test first asks TestStore for the
 * slider and front-category records, then builds the activity and polls with TestStore.waitFor
 * until the radio dots, the category rows and every row's product strip match those counts. The
 * first test then checks that pager and dots stay in step, compares each row with the server data,
 * prints a text summary and draws the window to a PNG. The second pulls to refresh and waits for
 * freshly built views.
 */
package comet.buster.com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import comet.buster.com.activity.MainActivity;
import comet.buster.com.other.Const;

import java.io.File;
import java.io.FileOutputStream;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The home job: MainActivity against the store stand-in shows the banner pages with their radio dots
 * and one row per front category with that category's products. It also prints what the home screen
 * shows and saves it as target/home.png (the README's start).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp")
public class HomeTest {

    @Test
    public void homeShowsBannersAndCategoryRows() throws Exception {
        // The store is started before any request and before the activity is built, so the
        // activity's own loads reach a running store.
        TestStore.start();
        // Expected counts come from the same requests the screen makes, so the test follows
        // whatever records the store serves rather than fixed numbers.
        JSONArray sliders = TestStore.post("getSliderUrl", "is_type", "3").getJSONArray("record");
        JSONArray fronts = TestStore.post("getFrontCatUrl").getJSONArray("record");
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        RadioGroup dots = home.findViewById(R.id.rg1);
        ViewPager banners = home.findViewById(R.id.banner_img);
        LinearLayout rows = home.findViewById(R.id.lv1);
        // Loading is asynchronous: the wait needs one dot per slider, one row per front category
        // and a filled strip in every row, because counting rows alone would let the loop below
        // read a strip whose adapter is still null.
        TestStore.waitFor(() -> dots.getChildCount() == sliders.length()
                && rows.getChildCount() == fronts.length() && allRowsFilled(rows));

        // One pager page per slider record.
        assertEquals(sliders.length(), banners.getAdapter().getCount());
        assertTrue(((RadioButton) dots.getChildAt(0)).isChecked());
        // Both directions of the dot and page link are checked: moving the pager to page 1 must
        // check dot 1, and checking dot 0 must move the pager back to page 0.
        banners.setCurrentItem(1);
        assertTrue("the dots follow the pages", ((RadioButton) dots.getChildAt(1)).isChecked());
        ((RadioButton) dots.getChildAt(0)).setChecked(true);
        assertEquals("the pages follow the dots", 0, banners.getCurrentItem());

        System.out.println("Home screen: " + banners.getAdapter().getCount() + " banner pages");
        for (int i = 0; i < fronts.length(); i++) {
            View row = rows.getChildAt(i);
            String name = ((TextView) row.findViewById(R.id.txt1)).getText().toString();
            // Category names arrive base64-encoded; the row title must equal the decoded text.
            assertEquals(Const.getStrFrmBase64(fronts.getJSONObject(i).getString("category1")), name);
            // Repeats the product query for this category with every other filter at "0", an empty
            // search and start_limit 0, so the strip's item count must equal the first page of
            // records.
            JSONArray products = TestStore.post("getProductsUrl", "brand_id", "0", "category1_id",
                    fronts.getJSONObject(i).getString("category1_id"), "category2_id", "0", "category3_id",
                    "0", "shipping_id", "0", "search", "", "start_limit", "0", "discount_id", "0")
                    .getJSONArray("record");
            RecyclerView strip = row.findViewById(R.id.lv1);
            assertEquals(products.length(), strip.getAdapter().getItemCount());
            StringBuilder line = new StringBuilder(name + ":");
            // getChildCount counts only laid-out children, so the printed line can list fewer
            // products than the adapter holds.
            for (int p = 0; p < strip.getChildCount(); p++) {
                line.append(" [").append(((TextView) strip.getChildAt(p).findViewById(R.id.txt2)).getText())
                        .append("]");
            }
            System.out.println(line);
        }
        // The decor view is the whole window, so the image includes the toolbar and not only the
        // content.
        saveScreen(home.getWindow().getDecorView(), new File("target/home.png"));
    }

    @Test
    public void pullToRefreshReloadsBannersAndRows() throws Exception {
        TestStore.start();
        int sliders = TestStore.post("getSliderUrl", "is_type", "3").getJSONArray("record").length();
        int fronts = TestStore.post("getFrontCatUrl").getJSONArray("record").length();
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        RadioGroup dots = home.findViewById(R.id.rg1);
        ViewPager banners = home.findViewById(R.id.banner_img);
        LinearLayout rows = home.findViewById(R.id.lv1);
        TestStore.waitFor(() -> dots.getChildCount() == sliders && rows.getChildCount() == fronts
                && allRowsFilled(rows));
        // The first row view and the pager adapter are kept so that a refresh can be told apart
        // from no change: after the reload the counts are the same as before.
        View firstRow = rows.getChildAt(0);
        PagerAdapter pages = banners.getAdapter();

        TestStore.pullToRefresh(home.findViewById(R.id.swipe1));
        // Only the identity checks prove a reload happened: the refresh must install a new pager
        // adapter and new row views, while the counts and filled strips must come back as before.
        TestStore.waitFor(() -> banners.getAdapter() != pages && dots.getChildCount() == sliders
                && rows.getChildAt(0) != firstRow && rows.getChildCount() == fronts && allRowsFilled(rows));
    }

    /**
     * Returns true for a container with no rows; otherwise false while any row's strip has no
     * adapter or no laid-out child. Each row must hold a RecyclerView with id lv1, or findViewById
     * returns null and the check throws.
     */
    private static boolean allRowsFilled(ViewGroup rows) {
        for (int i = 0; i < rows.getChildCount(); i++) {
            RecyclerView strip = rows.getChildAt(i).findViewById(R.id.lv1);
            if (strip.getAdapter() == null || strip.getChildCount() == 0) {
                return false;
            }
        }
        return true;
    }

    private static void saveScreen(View screen, File file) throws Exception {
        // The view must already be laid out: a zero width or height makes createBitmap throw
        // IllegalArgumentException.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(),
                Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality value 100 has no effect; try-with-resources closes
            // the file even if compress throws.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Saved the home screen to " + file);
    }
}
