/*
 * Shows the signed-in user's reviews in a RecyclerView inside a NestedScrollView. MyBgTsk posts
 * the user id from the stored login JSON and the current start_limit, and on an ok response
 * appends the records to l1. It then calls addAdp, which rebuilds the adapter over all pages so
 * far, re-arms loadmore and installs the end-of-scroll listener that fetches the next page.
 * Swipe-to-refresh resets start_limit and l1 and fetches again. Two broadcast receivers,
 * registered in onCreate and removed in onDestroy, either close the screen or scroll it to the
 * top.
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
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import comet.buster.com.R;
import comet.buster.com.adapters.ReviewAdp1;
import comet.buster.com.dto.NameKeyDto;
import comet.buster.com.other.Const;
import comet.buster.com.other.FontConfig;
import comet.buster.com.other.MySharedPref;
import comet.buster.com.other.WebOperations;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Screen listing the signed-in user's reviews. Pages are requested by the start_limit index, and
 * each successful response is appended to the list.
 */
public class MyReviews extends AppCompatActivity {
    private ProgressDialog pd;
    private SwipeRefreshLayout swipe1;
    private TextView title_txt;
    private NestedScrollView scroll1;
    private RecyclerView lv1;
    private FloatingActionButton fab2;

    private ReviewAdp1 reviewAdp = null;
    /**
     * All review records fetched so far, pages appended in order; onCreate and onRefresh replace
     * it with an empty array before asking for page 0.
     */
    private JSONArray l1 = new JSONArray();
    /**
     * Set by the first refreshMain broadcast, so only that first broadcast scrolls to the top.
     */
    private boolean init = false;
    /**
     * Page index sent to the server: 0 on open or refresh, then 1, 2 and so on as each end-of-list
     * trigger increments it just before requesting.
     */
    private int start_limit = 0;
    /**
     * Duplicate-request guard: cleared when a scroll trigger fires and set again only in addAdp,
     * which runs only after an ok response, so a failed page stops further paging until a refresh
     * succeeds.
     */
    private boolean loadmore = true;
    /**
     * Stays null when the stored login string is empty or not JSON; getString then throws inside
     * doInBackground, the catch swallows it, and the request carries neither user_id nor
     * start_limit.
     */
    private JSONObject ldata = null;

    /**
     * Checks only that some login string is stored, not that it parses: if one is stored it opens
     * the cart, otherwise the login screen.
     */
    public void BegNow(View view){
        String ldata = new MySharedPref().getData(getApplicationContext(), Const.ldata, "");
        if(ldata.length() > 0) {
            startActivity(new Intent(getApplicationContext(), Cart.class));
        } else {
            startActivity(new Intent(getApplicationContext(), LoginActivity.class));
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            TextView count_txt = (TextView) findViewById(R.id.count_txt);
            // The count defaults to "0" when nothing is stored; a non-numeric value throws, the
            // catch prints it, and the badge keeps its previous state.
            int cart_count = Integer.parseInt(new MySharedPref().getData(getApplicationContext(), Const.cart_count, "0"));
            if(cart_count > 0) {
                count_txt.setVisibility(View.VISIBLE);
                count_txt.setText("" + cart_count);
            } else {
                count_txt.setVisibility(View.GONE);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public void SearchNow(View view){
        startActivity(new Intent(getApplicationContext(), Search.class));
    }

    public void HomeNow(View view){
        // Delivers end_screen to every receiver registered for it, this screen's own included;
        // finish() also runs directly so the screen closes either way.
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
            if(!init) {
                init = true;
                scrollTo();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.reviews1);
        // Both registrations must stay paired with the unregisterReceiver calls in onDestroy,
        // since the receivers hold a reference to this activity.
        registerReceiver(refreshMain, new IntentFilter(Const.refreshMain));
        registerReceiver(end_screen, new IntentFilter(Const.end_screen));
        try {
            // The empty default makes JSONObject throw when no one is logged in, which leaves
            // ldata null.
            ldata = new JSONObject(new MySharedPref().getData(getApplicationContext(), Const.ldata, ""));
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        initPD();
        initUI();
        start_limit = 0;
        l1 = new JSONArray();
        new MyBgTsk(0).execute();
    }

    private void initPD(){
        pd = new ProgressDialog(this);
        pd.setCancelable(true);
        pd.setMessage(getString(R.string.loading));
    }

    /**
     * Creates a new adapter over the whole l1 each time instead of notifying the old one. The M
     * requirement comes from View.setOnScrollChangeListener.
     */
    @RequiresApi(api = Build.VERSION_CODES.M)
    private void addAdp(){
        reviewAdp = new ReviewAdp1(this, l1, 0);
        final LinearLayoutManager layoutManager = new LinearLayoutManager(getApplicationContext());
        lv1.setLayoutManager(layoutManager);
        lv1.setItemAnimator(new DefaultItemAnimator());
        lv1.setNestedScrollingEnabled(false);
        lv1.setAdapter(reviewAdp);
        loadmore = true;

        scroll1.setOnScrollChangeListener(new View.OnScrollChangeListener() {
            @Override
            public void onScrollChange(View v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                // Gap in pixels between the bottom of the last child and the bottom of the visible
                // area: with content 2000 px tall, a view 800 px high and scrollY 1200, dy is 2000
                // - (800 + 1200) = 0, the exact end.
                int dy = (scroll1.getChildAt(scroll1.getChildCount() - 1).getBottom() - (scroll1.getHeight() + scroll1.getScrollY()));
                if (dy == 0 && loadmore) {
                    // Reaching the end requests the next page index, once until addAdp shows it.
                    loadmore = false;
                    start_limit++;
                    new MyBgTsk(0).execute();
                }
                // Past 100 px the back-to-top button shows and pull-to-refresh is disabled, so a
                // downward drag mid-list scrolls instead of restarting from page 0.
                if(scrollY > 100){
                    fab2.setVisibility(View.VISIBLE);
                    swipe1.setEnabled(false);
                } else {
                    fab2.setVisibility(View.GONE);
                    swipe1.setEnabled(true);
                }
            }
        });
    }

    private void initUI(){
        swipe1 = (SwipeRefreshLayout) findViewById(R.id.swipe1);
        title_txt = (TextView) findViewById(R.id.title_txt);
        scroll1 = (NestedScrollView) findViewById(R.id.scroll1);
        lv1 = (RecyclerView) findViewById(R.id.lv1);
        fab2 = (FloatingActionButton) findViewById(R.id.fab2);
        fab2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                scrollTo();
            }
        });

        FontConfig.setFontBold(this, title_txt);
        title_txt.setText(getString(R.string.my_reviews));

        swipe1.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The swipe spinner is hidden at once because the progress dialog shows instead.
                // Paging restarts at the first page with an empty list.
                swipe1.setRefreshing(false);
                start_limit = 0;
                l1 = new JSONArray();
                new MyBgTsk(0).execute();
            }
        });

        // layoutManager is the manager lv1 has at this point, read once and kept by the listener.
        final LinearLayoutManager layoutManager = (LinearLayoutManager) lv1.getLayoutManager();
        // Second end-of-list trigger: when the last visible position equals the number of attached
        // child views, it requests the next page under the same loadmore guard; any exception is
        // printed and ignored.
        lv1.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                try {
                    final int lastItem = layoutManager.findLastVisibleItemPosition();
                    if (lastItem == recyclerView.getChildCount() && loadmore) {
                        loadmore = false;
                        start_limit++;
                        new MyBgTsk(0).execute();
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });

        // Starts the screen at the top of the scroll view.
        scrollTo();
    }

    /**
     * Scrolls the outer NestedScrollView, not the RecyclerView, to its top; the FAB, the first
     * refreshMain broadcast and initUI all use it.
     */
    private void scrollTo(){
        try {
            scroll1.fullScroll(View.FOCUS_UP);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public void NavNow(View view){
        finish();
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(refreshMain);
        unregisterReceiver(end_screen);
    }

    /**
     * rtype 0 fetches one page of reviews; pd is shown in onPreExecute and dismissed in
     * onPostExecute, both on the UI thread.
     */
    public class MyBgTsk extends AsyncTask<String, String, String>{
        private int rtype;
        private String title, description, rating;

        public MyBgTsk(int rtype) {
            this.rtype = rtype;
        }

        public MyBgTsk(int rtype, String title, String description, String rating) {
            this.rtype = rtype;
            this.title = title;
            this.description = description;
            this.rating = rating;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pd.show();
        }

        @Override
        protected String doInBackground(String... strings) {
            WebOperations operations = new WebOperations(getApplicationContext());
            // This local list of form fields shadows the activity's JSONArray l1 inside
            // doInBackground.
            List<NameKeyDto> l1 = new ArrayList<>();
            switch (rtype) {
                case 0:
                    operations.setUrl(Const.getCusReviewUrl);
                    try {
                        l1.add(new NameKeyDto(Const.user_id, ldata.getString("user_id")));
                        // start_limit is read when the task runs, so it already includes the
                        // increment made by the scroll trigger.
                        l1.add(new NameKeyDto(Const.start_limit, "" + start_limit));
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    operations.setL1(l1);
                    break;

                case 1:
                    break;
            }
            return operations.doPost();
        }

        @Override
        protected void onPostExecute(String response) {
            super.onPostExecute(response);
            pd.dismiss();
            try {
                // A null or non-JSON response, or a status other than Const.ok, ends here with l1
                // and loadmore unchanged.
                JSONObject jobj = new JSONObject(response);
                if(jobj.getString(Const.status).equals(Const.ok)) {
                    switch (rtype) {
                        case 0:
                            JSONArray record = jobj.getJSONArray(Const.record);
                            for (int i = 0; i < record.length(); i++) {
                                // Appends rather than replaces, so page 1's records follow page
                                // 0's in the same array.
                                l1.put(record.getJSONObject(i));
                            }
                            addAdp();
                            break;
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }
}
