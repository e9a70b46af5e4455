/*
 * Shows the signed-in user's wishlist as a list that grows one server page at a time, and can
 * clear the whole list on the server. onCreate reads the stored login record, builds the views and
 * starts the page-0 request. Each MyBgTsk(0) response is appended to items, and addAdp then
 * rebuilds the adapter and re-arms loadmore. Reaching the end of the NestedScrollView or
 * RecyclerView disarms loadmore and requests page start_limit+1. Swipe refresh and the clear
 * action replace items with a new array.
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
import android.widget.ImageView;
import android.widget.TextView;

import comet.buster.com.R;
import comet.buster.com.adapters.FavAdp;
import comet.buster.com.dto.NameKeyDto;
import comet.buster.com.other.Const;
import comet.buster.com.other.FontConfig;
import comet.buster.com.other.MySharedPref;
import comet.buster.com.other.WebOperations;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class Fav extends AppCompatActivity {

    private ImageView nav_tint1;
    private RecyclerView lv1;
    private FavAdp favAdp = null;
    /**
     * Holds every record received so far, across pages; the adapter is built over this whole
     * array.
     */
    private JSONArray items = new JSONArray();
    private ProgressDialog progressDialog;
    private TextView title_txt;
    private NestedScrollView scroll1;
    private FloatingActionButton fab2;
    private SwipeRefreshLayout swipe1;
    /**
     * Set on the first refreshMain broadcast so later broadcasts no longer scroll the list.
     */
    private boolean init = false;
    /**
     * Stays null if the stored login string is empty or not JSON; the request try blocks then
     * catch the failure and post without a user_id.
     */
    private JSONObject ldata = null;

    /**
     * Closes this screen whenever any screen sends Const.end_screen, as HomeNow does.
     */
    private BroadcastReceiver end_screen = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            finish();
        }
    };

    public void SearchNow(View v) {
        startActivity(new Intent(getApplicationContext(), Search.class));
    }

    /**
     * Treats any non-empty stored login string as signed in and opens the cart; otherwise it opens
     * the login screen.
     */
    public void BegNow(View v) {
        String ldata = new MySharedPref().getData(getApplicationContext(), Const.ldata, "");
        if (ldata.length() > 0) {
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
            // A missing value reads as "0" and hides the badge; a non-numeric value throws and is
            // caught, so the badge is left unchanged.
            int cart_count = Integer.parseInt(new MySharedPref().getData(getApplicationContext(), Const.cart_count, "0"));
            if (cart_count > 0) {
                count_txt.setVisibility(View.VISIBLE);
                count_txt.setText("" + cart_count);
            } else {
                count_txt.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void HomeNow(View v) {
        // Every screen that registered for Const.end_screen finishes, which unwinds back to
        // whatever started them.
        sendBroadcast(new Intent(Const.end_screen));
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fav_screen);
        // Both receivers must be unregistered in onDestroy.
        registerReceiver(end_screen, new IntentFilter(Const.end_screen));
        registerReceiver(refreshMain, new IntentFilter(Const.refreshMain));
        try {
            ldata = new JSONObject(new MySharedPref().getData(getApplicationContext(), Const.ldata, ""));
        } catch (Exception e) {
            e.printStackTrace();
        }
        initPD();
        initUI();
        // Starts paging from page 0 with an empty list before the first fetch.
        start_limit = 0;
        items = new JSONArray();
        new MyBgTsk(0).execute();
    }

    BroadcastReceiver refreshMain = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (!init) {
                init= true;
                scrollTo();
            }
        }
    };

    private void initPD() {
        progressDialog = new ProgressDialog(this);
        progressDialog.setCancelable(true);
        progressDialog.setMessage(getString(R.string.loading));
    }

    public void NavNow1(View v) {
        // rtype 1 clears the whole wishlist on the server rather than fetching a page.
        new MyBgTsk(1).execute();
    }

    @RequiresApi(api = Build.VERSION_CODES.M)
    private void addAdp() {
        // The delete icon is shown only when there is something to clear.
        if (items.length() > 0) {
            nav_tint1.setVisibility(View.VISIBLE);
            nav_tint1.setImageResource(R.drawable.delete_icon);
        } else {
            nav_tint1.setVisibility(View.GONE);
        }
        // A new adapter is built over the full array on every page, not only over the records just
        // added.
        favAdp = new FavAdp(this, items, 0);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this.getApplicationContext());
        lv1.setLayoutManager(layoutManager);
        lv1.setItemAnimator(new DefaultItemAnimator());
        lv1.setNestedScrollingEnabled(false);
        lv1.setAdapter(favAdp);
        // Re-arms both load-more triggers once a page has arrived.
        loadmore = true;
        scroll1.setOnScrollChangeListener(new View.OnScrollChangeListener() {
            @Override
            public void onScrollChange(View v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                // diff is the bottom of the last child minus the bottom of the visible area. For
                // example, a child bottom of 2000, a height of 800 and scrollY 1200 give 0, so the
                // next page is requested.
                View view = scroll1.getChildAt(scroll1.getChildCount() - 1);
                int diff = (view.getBottom()-(scroll1.getHeight()+scroll1.getScrollY()));
                if(diff == 0 && loadmore){
                    loadmore = false;
                    start_limit++;
                    new MyBgTsk(0).execute();
                }
                // Past 100px the scroll-to-top button appears and pull-to-refresh is turned off,
                // so an upward drag mid-list does not reload.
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

    /**
     * Page index sent to the server. Each page request from the end of the list advances it by one.
     */
    private int start_limit = 0;
    /**
     * Gates the RecyclerView and scroll-view triggers so only one request fires until addAdp
     * re-arms it.
     */
    private boolean loadmore = true;

    private void initUI() {
        swipe1 = (SwipeRefreshLayout) findViewById(R.id.swipe1);
        nav_tint1 = (ImageView) findViewById(R.id.nav_tint1);
        title_txt = (TextView) findViewById(R.id.title_txt);
        scroll1 = (NestedScrollView) findViewById(R.id.scroll1);
        lv1 = (RecyclerView) findViewById(R.id.lv1);
        fab2 = (FloatingActionButton) findViewById(R.id.fab2);
        fab2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                scrollTo();
            }
        });
        FontConfig.setFontBold(this, title_txt);
        title_txt.setText(getString(R.string.wishlist));
        swipe1.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                swipe1.setRefreshing(false);
                // A fresh array from page 0, so the refreshed results replace the list instead of
                // extending it.
                start_limit = 0;
                items = new JSONArray();
                new MyBgTsk(0).execute();
            }
        });

        // The layout manager is taken from lv1 at this point, before addAdp installs its own.
        final LinearLayoutManager layoutManager = (LinearLayoutManager) lv1.getLayoutManager();
        lv1.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                try {
                    int pos = layoutManager.findLastVisibleItemPosition();
                    int cnt = recyclerView.getChildCount();
                    // Fires when the last visible position equals the number of attached child
                    // views; for example, 5 attached children with the last visible position at 5.
                    if (pos == cnt) {
                        if (loadmore) {
                            loadmore = false;
                            start_limit++;
                            new MyBgTsk(0).execute();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        // Opens at the top of the scroll view.
        scrollTo();

    }

    private void scrollTo() {
        try {
            scroll1.fullScroll(NestedScrollView.FOCUS_UP);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void NavNow(View v) {
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(end_screen);
        // Paired with the registrations in onCreate.
        unregisterReceiver(refreshMain);
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    public class MyBgTsk extends AsyncTask<String, String, String> {

        /**
         * 0 fetches a wishlist page; 1 clears the wishlist.
         */
        private int rtype;

        public MyBgTsk(int rtype) {
            this.rtype = rtype;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Each request shows the shared dialog; onPostExecute dismisses it whatever the
            // outcome.
            progressDialog.show();
        }

        @Override
        protected String doInBackground(String... strings) {
            WebOperations wb = new WebOperations(getApplicationContext());
            List<NameKeyDto> params = new ArrayList<>();

            switch (rtype) {
                case 0:
                    wb.setUrl(Const.getFavUrl);
                    try {
                        params.add(new NameKeyDto(Const.user_id, ldata.getString("user_id")));
                        // start_limit is read when the task runs, so it carries the increment made
                        // by the trigger that started it.
                        params.add(new NameKeyDto(Const.start_limit, "" + start_limit));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    wb.setL1(params);
                    break;
                case 1:
                    wb.setUrl(Const.clearFavUrl);
                    try {
                        params.add(new NameKeyDto(Const.user_id, ldata.getString("user_id")));
                        // The stored name goes through Const.getStrFrmBase64 before it is sent.
                        params.add(new NameKeyDto(Const.name, Const.getStrFrmBase64(ldata.getString("name"))));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    wb.setL1(params);
                    break;
                default:
                    break;
            }
            return wb.doPost();
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            progressDialog.dismiss();
            try {
                // A null or non-JSON response, or a non-ok status, changes nothing. loadmore then
                // stays false, so scroll triggers stop firing until a later addAdp call; swipe
                // refresh still fetches, because it does not check loadmore.
                JSONObject jo = new JSONObject(s);
                if (jo.getString(Const.status).equals(Const.ok)) {
                    switch (rtype) {
                        case 0:
                            JSONArray record = jo.getJSONArray(Const.record);
                            // An empty page still reaches addAdp, which re-arms loadmore, so
                            // reaching the end again asks for the next page.
                            for (int i = 0; i < record.length(); i++) {
                                items.put(record.getJSONObject(i));
                            }
                            addAdp();
                            break;
                        case 1:
                            // After a successful clear, the list and the stored favourite count
                            // both drop to zero.
                            items = new JSONArray();
                            new MySharedPref().saveData(getApplicationContext(), Const.fav_count, "0");
                            addAdp();
                            break;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
