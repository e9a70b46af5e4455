/*
 * Robolectric tests that start the local store server and then check two things. The first checks
 * the launcher's drawer entries for a logged-out user. The second opens every activity the app's
 * package declares, once a user is logged in. Each screen must still be alive after setup, and
 * after it is destroyed the application must hold as many registered receivers as before it
 * opened.
 */
package comet.buster.com;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.widget.ListView;

import comet.buster.com.activity.MainActivity;
import comet.buster.com.dto.MenuDto;
import comet.buster.com.other.Const;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * The app builds, starts, its launcher opens with the logged-out drawer, and every screen opens and
 * lets go of its broadcast receivers when it closes.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void launcherShowsLoggedOutDrawer() {
        // Touching TestStore runs its static block, which starts the server on a free port and
        // sets the comet.server property.
        TestStore.start();
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView menu = home.findViewById(R.id.menu_lv1);
        List<String> titles = new ArrayList<>();
        // Titles come from the adapter's MenuDto items in adapter order, so the assertion checks
        // both which entries appear and their order.
        for (int i = 0; i < menu.getAdapter().getCount(); i++) {
            titles.add(((MenuDto) menu.getAdapter().getItem(i)).getTitle());
        }
        assertEquals(List.of("Home", "Categories", "Blogs", "Login", "Register"), titles);
    }

    @Test
    public void everyScreenInTheManifestOpensAndClosesCleanly() throws Exception {
        TestStore.start();
        // Registers a fresh user through the server and saves it as the app's login, so screens
        // that need a user find one.
        TestStore.loginNewUser();
        PackageManager packages = RuntimeEnvironment.getApplication().getPackageManager();
        for (ActivityInfo info : packages.getPackageInfo("comet.buster.com",
                PackageManager.GET_ACTIVITIES).activities) {
            // The same extras go to every screen; rtype is an int extra and all the others are
            // strings.
            Intent intent = new Intent().putExtra("cat_name", "QWxs").putExtra("category1_id", "1")
                    .putExtra("category2_id", "0").putExtra("category3_id", "0").putExtra("product_id", "1")
                    .putExtra("title", "Page").putExtra("content_id", "25").putExtra("category1", "Blogs")
                    .putExtra("blog_id", "1").putExtra("group_id", "0").putExtra("rtype", 0)
                    .putExtra("url", Const.BASE_URL + "img/blue.png");
            // The count is taken before this screen is set up, so the later comparison covers only
            // what this screen registered and did not release.
            int receivers = shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers().size();
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(
                    Class.forName(info.name).asSubclass(Activity.class), intent).setup();
            // With a condition that is always true, this idles the main looper once and returns.
            TestStore.waitFor(() -> true);
            // The activity class name is the assertion message, so a failure names the screen.
            assertEquals(info.name, false, controller.get().isDestroyed());
            controller.pause().stop().destroy();
            assertEquals(info.name, receivers,
                    shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers().size());
        }
    }
}
