/*
 * Searches products by a typed phrase and shows the results in a two-column grid, loading further
 * pages as the user scrolls. The search button stores the phrase in searchContent, resets
 * start_limit and itemList, and starts MyBgTsk. MyBgTsk posts the trimmed, lower-cased phrase with
 * start_limit and appends the returned records to itemList. Each append rebuilds the adapter
 * through addAdp, which re-arms loadmore for the scroll trigger. That trigger raises start_limit
 * and fetches the next page of the same phrase. Pull-to-refresh reloads page 0 of the current
 * phrase.
 */
package comet.buster.com.activity;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.RequiresApi;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.widget.NestedScrollView;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import comet.buster.com.R;
import comet.buster.com.adapters.MainAdp;
import comet.buster.com.adapters.MainMenuAdp2;
import comet.buster.com.dto.NameKeyDto;
import comet.buster.com.other.Const;
import comet.buster.com.other.FontConfig;
import comet.buster.com.other.MySharedPref;
import comet.buster.com.other.Validations;
import comet.buster.com.other.WebOperations;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class Search extends AppCompatActivity {
  private TextView title_txt;
  private ProgressDialog pd;
  private NestedScrollView scroll1;
  private FloatingActionButton fab1;
  private SwipeRefreshLayout swipe1;
  private RecyclerView lv1;
  /**
   * Holds all result pages for the current phrase; a new search or a refresh replaces it with an
   * empty array before loading.
   */
  private JSONArray itemList = new JSONArray();
  private boolean init = false;
  /**
   * Page index sent with each search: 0 for a new search or refresh, then raised by one at each
   * bottom-of-scroll trigger.
   */
  private int start_limit = 0;
  private boolean loadmore = true;

  private void initPD() {
    pd = new ProgressDialog(this);
    pd.setCancelable(true);
    pd.setMessage(getString(R.string.loading));
  }

  private MainMenuAdp2 mainMenuAdp = null;
  /**
   * Empty until the first accepted search, so a refresh before any search posts an empty phrase.
   */
  private String searchContent = "";

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.search_screen);
    registerReceiver(end_screen, new IntentFilter(Const.end_screen));
    registerReceiver(refreshMain, new IntentFilter(Const.refreshMain));
    initPD();
    initUI();
  }

  @Override protected void onDestroy() {
    super.onDestroy();
    unregisterReceiver(end_screen);
    unregisterReceiver(refreshMain);
  }

  public void HomeNow(View view) {
    sendBroadcast(new Intent(Const.end_screen));
    finish();
  }

  private BroadcastReceiver end_screen = new BroadcastReceiver() {
    @Override
    public void onReceive(Context context, Intent intent) {
      finish();
    }
  };

  BroadcastReceiver refreshMain = new BroadcastReceiver() {
    @Override
    public void onReceive(Context context, Intent intent) {
      if (!init) {
        init = true;
        scrollTo();
      }
    }
  };

  /**
   * Same cart badge logic as the other screens: a positive stored count is shown, zero hides the
   * badge, and text that is not a number is caught and ignored.
   */
  @Override protected void onResume() {
    super.onResume();
    try {
      TextView count_txt = (TextView) findViewById(R.id.count_txt);
      int c = Integer.parseInt(
          new MySharedPref().getData(getApplicationContext(), Const.cart_count, "0"));
      if (c > 0) {
        count_txt.setVisibility(View.VISIBLE);
        count_txt.setText("" + c);
      } else {
        count_txt.setVisibility(View.GONE);
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Needs API 23 for View.setOnScrollChangeListener. A new MainAdp gets the whole itemList on each
   * call, so every page load redraws the grid.
   */
  @RequiresApi(api = Build.VERSION_CODES.M) private void addAdp() {
    MainAdp mainAdp = new MainAdp(Search.this, itemList, 1);
    // Two columns, vertical, not reversed; for example 5 results fill rows of 2, 2 and 1.
    GridLayoutManager glm = new GridLayoutManager(this, 2, GridLayoutManager.VERTICAL, false);
    lv1.setLayoutManager(glm);
    lv1.setItemAnimator(new DefaultItemAnimator());
    lv1.setNestedScrollingEnabled(false);
    lv1.setAdapter(mainAdp);

    // Re-arms the trigger below, so it fires one page request per adapter rebuild.
    loadmore = true;
    scroll1.setOnScrollChangeListener(new View.OnScrollChangeListener() {

      @Override public void onScrollChange(View v, int scrollX, int scrollY, int oldScrollX,
          int oldScrollY) {

        // Zero means the bottom of the content is exactly at the viewport's bottom; loadmore lets
        // only the first such scroll event send a request until the page arrives.
        if (scroll1.getChildAt(scroll1.getChildCount() - 1).getBottom()
            - (scroll1.getHeight() + scroll1.getScrollY()) == 0 && loadmore) {
          loadmore = false;
          start_limit++;
          new MyBgTsk().execute();
        }

        // Past 100 px the jump-to-top button shows and swipe refresh is disabled, so dragging down
        // scrolls the grid.
        if (scrollY > 100) {
          fab1.setVisibility(View.VISIBLE);
          swipe1.setEnabled(false);
        } else {
          fab1.setVisibility(View.GONE);
          swipe1.setEnabled(true);
        }
      }
    });
  }

  private EditText et1;
  private Button bt1;
  private ImageView search_icon;

  private void initUI() {
    bt1 = (Button) findViewById(R.id.bt1);
    swipe1 = (SwipeRefreshLayout) findViewById(R.id.swipe1);
    title_txt = (TextView) findViewById(R.id.title_txt);
    scroll1 = (NestedScrollView) findViewById(R.id.scroll1);
    lv1 = (RecyclerView) findViewById(R.id.lv1);
    search_icon = (ImageView) findViewById(R.id.search_icon);
    fab1 = (FloatingActionButton) findViewById(R.id.fab1);
    et1 = (EditText) findViewById(R.id.et1);

    fab1.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View view) {
        scrollTo();
      }
    });

    // The search icon in the header is hidden on this screen.
    search_icon.setVisibility(View.GONE);
    swipe1.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
      @Override public void onRefresh() {

        // The progress dialog replaces the spinner; the results are reloaded from the first page.
        swipe1.setRefreshing(false);
        start_limit = 0;
        itemList = new JSONArray();
        new MyBgTsk().execute();
      }
    });

    // An empty field fails Validations.valEdit and nothing is sent; an accepted phrase restarts
    // paging from page 0.
    bt1.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View view) {
        if (Validations.valEdit(Search.this, et1, getString(R.string.text))) {
          searchContent = et1.getText().toString();
          start_limit = 0;
          itemList = new JSONArray();
          new MyBgTsk().execute();
        }
      }
    });
    FontConfig.setFontBold(Search.this, title_txt);
    title_txt.setText(getString(R.string.search));
  }

  private void scrollTo() {
    try {
      scroll1.fullScroll(NestedScrollView.FOCUS_UP);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  public void NavNow(View view) {
    finish();
  }

  @Override
  public void onBackPressed() {
    finish();
  }

  public void NotiNow(View view) {
  }

  /**
   * Here the header button opens Cart, the same screen BegNow opens for a stored session.
   */
  public void SearchNow(View view) {
    startActivity(new Intent(getApplicationContext(), Cart.class));
  }

  /**
   * Non-empty stored ldata opens Cart, and an empty one opens LoginActivity.
   */
  public void BegNow(View view) {
    if (new MySharedPref().getData(getApplicationContext(), Const.ldata, "").length() > 0) {
      startActivity(new Intent(getApplicationContext(), Cart.class));
    } else {
      startActivity(new Intent(getApplicationContext(), LoginActivity.class));
    }
  }

  /**
   * Each run shows the shared progress dialog, posts one search page, and on an ok status appends
   * the records and rebuilds the grid; any failure is printed and leaves itemList unchanged.
   */
  public class MyBgTsk extends AsyncTask<String, String, String> {
    @Override protected void onPreExecute() {
      super.onPreExecute();
      pd.show();
    }

    @Override protected String doInBackground(String[] strings) {
      WebOperations webOperations = new WebOperations(getApplicationContext());
      List<NameKeyDto> l1 = new ArrayList<NameKeyDto>();
      webOperations.setUrl(Const.getProductSearchUrl);
      // The phrase is trimmed and lower-cased when sent, e.g. "  Red Shoes " becomes "red shoes";
      // searchContent itself keeps the text as typed.
      l1.add(new NameKeyDto(Const.search, searchContent.trim().toLowerCase() + ""));
      l1.add(new NameKeyDto(Const.start_limit, start_limit + ""));
      webOperations.setL1(l1);
      return webOperations.doPost();
    }

    @Override protected void onPostExecute(String json) {
      super.onPostExecute(json);
      pd.dismiss();
      try {
        JSONObject jo = new JSONObject(json);
        // Records are only appended, never deduplicated, so a page fetched twice would show its
        // rows twice.
        if (jo.getString(Const.status).equals(Const.ok)) {

          JSONArray ja = jo.getJSONArray(Const.record);

          for (int i = 0; i < ja.length(); i++) {
            itemList.put(ja.getJSONObject(i));
          }
          addAdp();
        }
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
  }
}
