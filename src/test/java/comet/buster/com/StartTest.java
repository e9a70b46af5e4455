package comet.buster.com;

import static org.junit.Assert.assertEquals;

import android.widget.ListView;

import comet.buster.com.activity.MainActivity;
import comet.buster.com.dto.MenuDto;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The app builds, starts, and its launcher opens with the logged-out drawer. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

  @Test
  public void launcherShowsLoggedOutDrawer() {
    TestStore.start();
    MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
    ListView menu = home.findViewById(R.id.menu_lv1);
    List<String> titles = new ArrayList<>();
    for (int i = 0; i < menu.getAdapter().getCount(); i++) {
      titles.add(((MenuDto) menu.getAdapter().getItem(i)).getTitle());
    }
    assertEquals(List.of("Home", "Categories", "Blogs", "Login", "Register"), titles);
  }
}
