/*
 * Shows product categories from the server as a two-column grid and sends the user on to
 * ProductList once a category is chosen. MyBgTsk posts to the endpoint for a level (rtype 0 is the
 * top, 1 and 2 are deeper levels) and, on an ok status, replaces items, rebuilds the adapter and
 * records cat_level. A non-ok status at levels 1 or 2 opens ProductList instead. Tile choices
 * arrive as change_cat broadcasts that fill the category ids. The end_screen broadcast lets the
 * Home button close this and every other registered screen in one step.
 */
package comet.buster.com.activity;

import android.app.ProgressDialog;
import android.arch.lifecycle.Lifecycle;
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
import android.widget.TextView;

import comet.buster.com.R;
import comet.buster.com.adapters.CatAdp;
import comet.buster.com.dto.NameKeyDto;
import comet.buster.com.other.Const;
import comet.buster.com.other.FontConfig;
import comet.buster.com.other.MySharedPref;
import comet.buster.com.other.WebOperations;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class Categories extends AppCompatActivity {
    /**
     * Category records shown by the grid; each ok response replaces the whole array before addAdp
     * hands it to a new CatAdp.
     */
    private JSONArray items = new JSONArray();
    private RecyclerView lv1;
    private NestedScrollView scroll1;
    private FloatingActionButton fab1;
    /**
     * Lets refreshMain scroll to the top only for the first broadcast after creation; later ones
     * are ignored.
     */
    private boolean init = false;
    /**
     * Held in Base64 and decoded with Const.getStrFrmBase64 before display; it is forwarded still
     * encoded to ProductList.
     */
    private String cat_name = "";

    private ProgressDialog pd;
    private TextView title_txt;
    private SwipeRefreshLayout swipe1;
    /**
     * Ids are kept as strings, with "0" for a level not chosen; they are posted to the server and
     * passed on to ProductList unchanged.
     */
    private String category1_id = "0", category2_id = "0", category3_id = "0", brand_id = "0";
    /**
     * cat_level is set to 1 or 2 only by an ok response for that rtype and is lowered by the back
     * key; the swipe refresh reloads whatever level it holds.
     */
    private int start_limit = 0, cat_level = 0;
    private boolean loadmore = true;

    /**
     * Any screen that registers this receiver closes when HomeNow sends end_screen, so the back
     * stack unwinds down to the home screen.
     */
    private BroadcastReceiver end_screen = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            finish();
        }
    };

    BroadcastReceiver change_cat = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only this screen's own tiles count: the product list opened above it sends
            // change_cat too.
            if (!getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.RESUMED)) return;
            // Case 1 sets the top-level id, clears the lower ids, retitles and opens the product
            // list; case 2 only stores the second id; case 3 stores the third id and opens the
            // list with all three.
            switch (intent.getExtras().getInt(Const.rtype)) {
                case 1:
                    category1_id = intent.getExtras().getString(Const.category1_id);
                    // Clears lower levels so ids from an earlier choice are not sent with the new
                    // top-level one.
                    category2_id = category3_id = "0";
                    cat_name = intent.getExtras().getString(Const.category1);
                    title_txt.setText(Const.getStrFrmBase64(cat_name));
                    viewProList();
                    break;
                case 2:
                    category2_id = intent.getExtras().getString(Const.category1_id);
                    break;
                case 3:
                    category3_id = intent.getExtras().getString(Const.category1_id);
                    viewProList();
                    break;

            }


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

    private void initPD() {
        pd = new ProgressDialog(this);
        // Cancelable, so the user can dismiss the dialog; the task keeps running and onPostExecute
        // still handles its result.
        pd.setCancelable(true);
        pd.setMessage(getString(R.string.loading));
    }

    /**
     * This activity also receives its own end_screen broadcast, but finish() is called directly as
     * well.
     */
    public void HomeNow(View v) {
        sendBroadcast(new Intent(Const.end_screen));
        finish();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.category_screen);

        // Registered here and released in onDestroy, so they stay active while the screen sits
        // stopped under ProductList, which is why change_cat checks the lifecycle state.
        registerReceiver(refreshMain, new IntentFilter(Const.refreshMain));
        registerReceiver(change_cat, new IntentFilter(Const.change_cat));
        registerReceiver(end_screen, new IntentFilter(Const.end_screen));

        initPD();
        initUI();
        start_limit = 0;
        items = new JSONArray();
        // The first load is always the top level (rtype 0), with an empty array and the paging
        // counter reset.
        new MyBgTsk(0).execute();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(refreshMain);
        unregisterReceiver(change_cat);
        unregisterReceiver(end_screen);
    }


    @Override
    protected void onResume() {
        super.onResume();
        try {

            TextView count_txt = (TextView) findViewById(R.id.count_txt);
            // The cart count is stored as text; a non-numeric value throws, and the catch leaves
            // the badge as the layout defines it.
            int m_count = Integer.parseInt(new MySharedPref().getData(getApplicationContext(), Const.cart_count, "0"));

            if (m_count > 0) {
                count_txt.setVisibility(View.VISIBLE);
                count_txt.setText(m_count + "");
            } else
                count_txt.setVisibility(View.GONE);
        } catch (Exception e) {

            e.printStackTrace();
        }
    }


    /**
     * Sends whatever ids are set at this moment, so levels not chosen go out as "0".
     */
    private  void viewProList() {
        Intent i = new Intent(getApplicationContext(), ProductList.class);
        i.putExtra(Const.cat_name, cat_name);
        i.putExtra(Const.category1_id, category1_id);
        i.putExtra(Const.category2_id, category2_id);
        i.putExtra(Const.category3_id, category3_id);
        startActivity(i);
    }

    /**
     * View.setOnScrollChangeListener exists only from API 23, hence the annotation.
     */
    @RequiresApi(api = Build.VERSION_CODES.M)
    private void addAdp() {
        CatAdp adp = new CatAdp(this, items, 1);

        GridLayoutManager mLayoutManager = new GridLayoutManager(this, 2, GridLayoutManager.VERTICAL, false);

        lv1.setLayoutManager(mLayoutManager);
        lv1.setItemAnimator(new DefaultItemAnimator());
        // With nested scrolling off, the outer NestedScrollView does the scrolling, so paging is
        // detected on scroll1 rather than on the RecyclerView.
        lv1.setNestedScrollingEnabled(false);
        lv1.setAdapter(adp);
        loadmore = true;


        scroll1.setOnScrollChangeListener(new View.OnScrollChangeListener() {
            @Override
            public void onScrollChange(View v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {

                // Distance from the bottom of the last child to the bottom of the viewport. For
                // example, bottom 2400, height 1600 and scrollY 800 gives 0, which means the end
                // has been reached. loadmore lets one request through until addAdp sets it again.
                View view = scroll1.getChildAt(scroll1.getChildCount() - 1);
                int diff = (view.getBottom() - (scroll1.getHeight() + scroll1.getScrollY()));

                if (diff == 0 && loadmore) {
                    loadmore = false;
                    start_limit++;
                    new MyBgTsk(3).execute();
                }

                // Beyond 100 px from the top, the scroll-up button appears and pull-to-refresh is
                // disabled, so a downward drag mid-list cannot trigger a reload.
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

    private void initUI() {
        swipe1 = (SwipeRefreshLayout) findViewById(R.id.swipe1);
        title_txt = (TextView) findViewById(R.id.title_txt);
        scroll1 = (NestedScrollView) findViewById(R.id.scroll1);
        lv1 = (RecyclerView) findViewById(R.id.lv1);
        fab1 = (FloatingActionButton) findViewById(R.id.fab1);


        fab1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                scrollTo();

            }
        });


        swipe1.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The swipe spinner is stopped at once, because the ProgressDialog shown by
                // MyBgTsk reports the reload instead.
                swipe1.setRefreshing(false);
                items = new JSONArray();
                new MyBgTsk(cat_level).execute();
            }
        });


        FontConfig.setFontBold(this, title_txt);

        // When onCreate calls this, cat_name still holds its empty initial value, so the generic
        // categories title is used.
        if (cat_name.length() > 0) {
            title_txt.setText(Const.getStrFrmBase64(cat_name));
        } else
            title_txt.setText(getString(R.string.categories));

    }

    private void scrollTo() {
        try {
            scroll1.fullScroll(View.FOCUS_UP);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void NavNow(View v) {
        finish();
    }

    @Override
    public void onBackPressed() {
        // Goes up one level and refetches it. For example, cat_level 2 becomes 1 and reposts the
        // second-level request with the stored category1_id. At level 0 the screen closes.
        if (cat_level > 0) {
            cat_level--;
            new MyBgTsk(cat_level).execute();
            if (cat_level <= 0)
                title_txt.setText(getString(R.string.categories));
            else
                title_txt.setText(Const.getStrFrmBase64(cat_name));
        } else {
            finish();
        }

    }

    public void SearchNow(View v) {
        startActivity(new Intent(getApplicationContext(), Search.class));
    }

    public void BegNow(View v) {
        // Non-empty stored login data counts as signed in and opens the cart; otherwise the user
        // is sent to login first.
        if (new MySharedPref().getData(getApplicationContext(), Const.ldata, "").length() > 0)
            startActivity(new Intent(getApplicationContext(), Cart.class));
        else
            startActivity(new Intent(getApplicationContext(), LoginActivity.class));
    }

    public void NotiNow(View v) {

    }

    /**
     * rtype chooses both the endpoint and the parameters: 0 sends none, 1 sends category1_id, and
     * 2 sends category1_id and category2_id.
     */
    public class MyBgTsk extends AsyncTask<String, String, String> {
        private int rtype;

        public MyBgTsk(int rtype) {
            this.rtype = rtype;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pd.show();
        }

        @Override
        protected String doInBackground(String... args) {
            WebOperations webOperations = new WebOperations(getApplicationContext());
            List<NameKeyDto> params = new ArrayList<>();
            switch (rtype) {
                case 0:
                    webOperations.setUrl(Const.getCat1Url);
                    webOperations.setL1(params);
                    break;
                case 1:
                    webOperations.setUrl(Const.getCat2Url);
                    params.add(new NameKeyDto(Const.category1_id, category1_id));
                    webOperations.setL1(params);
                    break;
                case 2:
                    webOperations.setUrl(Const.getCat3Url);
                    params.add(new NameKeyDto(Const.category1_id, category1_id));
                    params.add(new NameKeyDto(Const.category2_id, category2_id));
                    webOperations.setL1(params);
                    break;
              }



            return webOperations.doPost();
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            pd.dismiss();
            JSONObject jo;
            try {
                // A null or unparseable response, or a missing key, ends in the catch, which only
                // logs, leaving the grid and cat_level unchanged.
                jo = new JSONObject(result);
                String status = jo.getString(Const.status);
                if (status.equals(Const.ok)) {
                    switch (rtype) {
                        case 0:
                            // rtype 0 does not touch cat_level; the back key has already lowered
                            // it to 0 before the top level is requested.
                            items = jo.getJSONArray(Const.record);
                            addAdp();
                            break;
                        case 1:
                            items = jo.getJSONArray(Const.record);
                            addAdp();
                            cat_level = 1;
                            break;
                        case 2:
                            items = jo.getJSONArray(Const.record);
                            addAdp();
                            cat_level = 2;
                            break;
                    }
                } else {
                    // A non-ok reply at level 1 or 2 is treated as the end of the category tree,
                    // and the products for the ids chosen so far are shown; at level 0 nothing
                    // happens.
                    switch (rtype) {
                        case 1:
                            viewProList();
                            break;
                        case 2:
                            viewProList();
                            break;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
