/*
 * Lists the reviews of one product, whose id arrives in the launching intent's extras, a page at a
 * time, and lets a user post a new review. Each load runs in MyBgTsk, where type 0 posts
 * product_id and start_limit and appends the returned records to reviewList, then rebuilds the
 * adapter. Two scroll triggers, one on the outer NestedScrollView and one on the RecyclerView,
 * raise start_limit and request the next page. The loadmore flag, shared by both triggers, holds
 * back further requests until addAdp runs again. Type 1 posts a review built from the dialog
 * fields and the stored ldata, then reloads from the first page. Broadcasts for end_screen finish
 * the screen, and the first refreshMain broadcast scrolls it to the top.
 */
package comet.buster.com.activity;

import android.app.Dialog;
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
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import comet.buster.com.R;
import comet.buster.com.adapters.ReviewAdp;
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

public class Reviews extends AppCompatActivity {
  private TextView title_txt;
  private ProgressDialog pd;
  private NestedScrollView scroll1;
  private FloatingActionButton fab1, fab2;
  private SwipeRefreshLayout swipe1;
  private RecyclerView lv1;
  private ReviewAdp reviewAdp = null;
  /**
   * Accumulates every page fetched since the last reset; it is replaced with an empty array before
   * any reload from page 0, so old rows are dropped.
   */
  private JSONArray reviewList = new JSONArray();
  /**
   * Read once in onCreate and sent with every request, both for listing and for posting.
   */
  private String product_id;
  /**
   * Stays true after the first refreshMain broadcast, so later broadcasts no longer scroll the
   * screen.
   */
  private boolean init = false;
  /**
   * Page counter sent to the server; it starts at 0 and each trigger raises it by one (0, 1, 2,
   * …). Refresh and a successful post set it back to 0.
   */
  private int start_limit = 0;
  /**
   * False while a next-page request is pending, which stops both scroll triggers from sending
   * duplicates; only addAdp sets it back to true.
   */
  private boolean loadmore = true;
  /**
   * Stored login record parsed in onCreate; it stays null if the stored text is empty or invalid,
   * and MyBgTsk type 1 reads user fields from it.
   */
  private JSONObject ldata = null;

  /**
   * A non-empty stored ldata string is treated as a session and opens Cart; an empty one opens
   * LoginActivity instead.
   */
  public void BegNow(View view) {
    if (new MySharedPref().getData(getApplicationContext(), Const.ldata, "").length() > 0) {
      startActivity(new Intent(getApplicationContext(), Cart.class));
    } else {
      startActivity(new Intent(getApplicationContext(), LoginActivity.class));
    }
  }

  /**
   * Registered in onCreate and removed in onDestroy, so any screen that sends end_screen closes
   * this one as well.
   */
  private BroadcastReceiver end_screen = new BroadcastReceiver() {
    @Override
    public void onReceive(Context context, Intent intent) {
      finish();
    }
  };

  /**
   * Refreshes the cart badge each time the screen returns. A stored count of "3" shows "3", while
   * "0" or less hides the badge. Text that is not a number throws, is caught, and leaves the badge
   * unchanged.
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

  public void SearchNow(View view) {
    startActivity(new Intent(getApplicationContext(), Search.class));
  }

  /**
   * The broadcast also reaches this activity's own end_screen receiver, and the finish call here
   * closes it directly either way.
   */
  public void HomeNow(View view) {
    sendBroadcast(new Intent(Const.end_screen));
    finish();
  }

  /**
   * Registered in onCreate and unregistered in onDestroy alongside end_screen.
   */
  BroadcastReceiver refreshMain = new BroadcastReceiver() {
    @Override
    public void onReceive(Context context, Intent intent) {
      if (!init) {
        init = true;
        scrollTo();
      }
    }
  };

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.reviews);
    registerReceiver(refreshMain, new IntentFilter(Const.refreshMain));

    // getExtras returns null if the intent has no extras, and the getString call then throws here
    // in onCreate.
    product_id = getIntent().getExtras().getString(Const.product_id);

    registerReceiver(end_screen, new IntentFilter(Const.end_screen));
    // Parsing empty text throws; the exception is caught and ldata stays null.
    try {
      ldata = new JSONObject(new MySharedPref().getData(getApplicationContext(), Const.ldata, ""));
    } catch (Exception e) {
      e.printStackTrace();
    }
    initPD();
    initUI();

    // Starts the first load with the progress dialog; no list is shown until the first response
    // with an ok status arrives.
    start_limit = 0;
    reviewList = new JSONArray();
    new MyBgTsk(0).execute();
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    unregisterReceiver(refreshMain);
    unregisterReceiver(end_screen);
  }

  private void initPD() {
    pd = new ProgressDialog(this);
    pd.setCancelable(true);
    pd.setMessage(getString(R.string.loading));
  }

  /**
   * The annotation matches View.setOnScrollChangeListener, which exists only from API 23. The
   * whole list is handed to a new adapter on every call, so each page load redraws all rows
   * instead of inserting only the new ones.
   */
  @RequiresApi(api = Build.VERSION_CODES.M) private void addAdp() {
    reviewAdp = new ReviewAdp(Reviews.this, reviewList, 0);
    LinearLayoutManager llm = new LinearLayoutManager(getApplicationContext());
    lv1.setLayoutManager(llm);
    lv1.setItemAnimator(new DefaultItemAnimator());
    lv1.setNestedScrollingEnabled(false);
    lv1.setAdapter(reviewAdp);

    // Re-arms the page triggers, so they fire at most one extra page request per adapter
    // rebuild.
    loadmore = true;
    scroll1.setOnScrollChangeListener(new View.OnScrollChangeListener() {

      @Override public void onScrollChange(View v, int scrollX, int scrollY, int oldScrollX,
          int oldScrollY) {

        // Zero means the last child's bottom is exactly at the viewport's bottom edge; the first
        // scroll event at that point requests the next page, loadmore holds back the rest.
        if (scroll1.getChildAt(scroll1.getChildCount() - 1).getBottom()
            - (scroll1.getHeight() + scroll1.getScrollY()) == 0 && loadmore) {
          loadmore = false;
          start_limit++;
          new MyBgTsk(0).execute();
        }

        // Above 100 px of scroll the jump-to-top button appears, and pull-to-refresh is turned off
        // so that dragging down scrolls the content instead.
        if (scrollY > 100) {
          fab2.setVisibility(View.VISIBLE);
          swipe1.setEnabled(false);
        } else {
          fab2.setVisibility(View.GONE);
          swipe1.setEnabled(true);
        }
      }
    });
  }

  private void initUI() {
    swipe1 = (SwipeRefreshLayout) findViewById(R.id.swipe1);
    title_txt = (TextView) findViewById(R.id.title_txt);
    scroll1 = (NestedScrollView) findViewById(R.id.scroll1);
    lv1 = (RecyclerView) findViewById(R.id.lv1);
    fab1 = (FloatingActionButton) findViewById(R.id.fab1);
    fab2 = (FloatingActionButton) findViewById(R.id.fab2);
    fab1.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View view) {
        addPopNow();
      }
    });
    fab2.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View view) {
        scrollTo();
      }
    });
    FontConfig.setFontBold(Reviews.this, title_txt);
    title_txt.setText(getString(R.string.reviews));

    swipe1.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
      @Override public void onRefresh() {

        // The spinner is hidden at once because the progress dialog shown by MyBgTsk covers the
        // wait; the reviews are reloaded from the first page.
        swipe1.setRefreshing(false);
        start_limit = 0;
        reviewList = new JSONArray();
        new MyBgTsk(0).execute();
      }
    });

    // Fires when the last visible adapter position equals the number of child views the
    // RecyclerView has attached, and loadmore is still true. It shares loadmore and start_limit
    // with the NestedScrollView trigger, so only one of the two sends a request.
    lv1.addOnScrollListener(new RecyclerView.OnScrollListener() {
      @Override public void onScrolled(RecyclerView recyclerView, int dx, int dy) {

        // Any exception, such as a null layout manager before the first addAdp, is printed and
        // ignored.
        try {
          // Read here, as addAdp sets the layout manager only after this listener is added.
          int lastVisiblePosition =
              ((LinearLayoutManager) recyclerView.getLayoutManager()).findLastVisibleItemPosition();
          if (lastVisiblePosition == recyclerView.getChildCount() && loadmore) {
            loadmore = false;
            start_limit++;
            new MyBgTsk(0).execute();
          }
        } catch (Exception e) {
          e.printStackTrace();
        }
      }
    });

    scrollTo();
  }

  /**
   * Builds a title-less dialog with title and details fields and a rating bar; op3 submits it, and
   * the back button or an outside tap cancels it.
   */
  private void addPopNow() {
    try {
      final Dialog d = new Dialog(Reviews.this);
      d.setCancelable(true);
      d.requestWindowFeature(Window.FEATURE_NO_TITLE);
      d.setContentView(R.layout.add_review_pop);
      d.getWindow().setLayout(ViewGroup.LayoutParams.WRAP_CONTENT,
          ViewGroup.LayoutParams.WRAP_CONTENT);
      final EditText et1 = (EditText) d.findViewById(R.id.et1);
      final EditText et2 = (EditText) d.findViewById(R.id.et2);
      final RatingBar rt1 = (RatingBar) d.findViewById(R.id.rt1);

      TextView op3 = (TextView) d.findViewById(R.id.op3);
      FontConfig.setFontNorm(Reviews.this, et1);
      FontConfig.setFontNorm(Reviews.this, et2);
      FontConfig.setFontBold(Reviews.this, op3);

      op3.setOnClickListener(new View.OnClickListener() {
        @Override public void onClick(View view) {
          // Both fields must pass Validations.valEdit and the device must be online; only then is
          // the review sent and the dialog closed, otherwise it stays open with the entered text.
          if (Validations.valEdit(Reviews.this, et1, getString(R.string.title))
              && Validations.valEdit(Reviews.this, et2, getString(R.string.details))
              && Const.isOnline(Reviews.this)) {
            // The rating is sent as its float text, e.g. 4 stars becomes "4.0".
            new MyBgTsk(1, et1.getText().toString(), et2.getText().toString(),
                "" + rt1.getRating()).execute();
            d.dismiss();
          }
        }
      });

      d.show();
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Shared by the fab2 button, the first refreshMain broadcast and the end of initUI.
   */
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

  /**
   * One class serves both request kinds, and requestType picks the URL, the form fields and what
   * happens with the reply. The single shared pd dialog is shown before each request and dismissed
   * after it.
   */
  public class MyBgTsk extends AsyncTask<String, String, String> {
    /**
     * Type 0 loads a page of reviews and type 1 posts a review; any other value posts with no URL
     * or fields set.
     */
    private int requestType = 0;
    private String title, description, rating;

    public MyBgTsk(int requestType) {
      this.requestType = requestType;
    }

    public MyBgTsk(int requestType, String title, String description, String rating) {
      this.requestType = requestType;
      this.title = title;
      this.description = description;
      this.rating = rating;
    }

    @Override protected void onPreExecute() {
      super.onPreExecute();
      pd.show();
    }

    /**
     * Runs off the UI thread; start_limit and product_id are read when the form is built, not when
     * the task was created.
     */
    @Override protected String doInBackground(String[] strings) {
      WebOperations webOperations = new WebOperations(getApplicationContext());
      List<NameKeyDto> l1 = new ArrayList<NameKeyDto>();
      switch (requestType) {
        case 0:
          webOperations.setUrl(Const.getProReviewUrl);
          try {
            l1.add(new NameKeyDto(Const.product_id, product_id));
            l1.add(new NameKeyDto(Const.start_limit, start_limit + ""));
          } catch (Exception e) {
            e.printStackTrace();
          }
          webOperations.setL1(l1);
          break;
        case 1:
          webOperations.setUrl(Const.addProReviewUrl);
          try {
            l1.add(new NameKeyDto(Const.product_id, product_id));
            l1.add(new NameKeyDto(Const.is_reviews, "3"));
            // If ldata is null or lacks a key, the exception is caught and only the fields added
            // before it are sent, and the post still goes out. The name and email go through
            // Const.getStrFrmBase64 before sending, while the other fields are sent as stored.
            l1.add(new NameKeyDto(Const.user_id, ldata.getString("user_id") + ""));
            l1.add(new NameKeyDto(Const.name,
                Const.getStrFrmBase64(ldata.getString("name") + "")));
            l1.add(new NameKeyDto(Const.mobile, ldata.getString("mobile") + ""));
            l1.add(new NameKeyDto(Const.email,
                Const.getStrFrmBase64(ldata.getString("email") + "")));
            l1.add(new NameKeyDto(Const.ratings, rating + ""));
            l1.add(new NameKeyDto(Const.subject, title + ""));
            l1.add(new NameKeyDto(Const.message, description + ""));
          } catch (Exception e) {
            e.printStackTrace();
          }
          webOperations.setL1(l1);
          break;
        default:
          break;
      }
      // The reply text is returned whatever the request type and is parsed on the UI thread in
      // onPostExecute.
      return webOperations.doPost();
    }

    /**
     * Replies that fail to parse, lack a status, or have a status other than Const.ok leave the
     * list and paging unchanged; the exception is only printed.
     */
    @Override protected void onPostExecute(String json) {
      super.onPostExecute(json);
      pd.dismiss();
      try {
        JSONObject jo = new JSONObject(json);
        if (jo.getString(Const.status).equals(Const.ok)) {
          switch (requestType) {
            case 0:
              // Appends this page's records to the reviews already shown.
              JSONArray ja = jo.getJSONArray(Const.record);
              for (int i = 0; i < ja.length(); i++) {
                reviewList.put(ja.getJSONObject(i));
              }
              // Rebuilding here also sets loadmore back to true, which lets the scroll triggers
              // ask for the following page.
              addAdp();
              break;
            case 1:
              Toast.makeText(getApplicationContext(), getString(R.string.thank_rv), 5).show();
              // Reloads reviews from the first page after a successful post so the new one can
              // appear.
              start_limit = 0;
              reviewList = new JSONArray();
              new MyBgTsk(0).execute();
              break;
            default:
              break;
          }
        }
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
  }

  @Override
  public void onBackPressed() {
    finish();
  }
}
