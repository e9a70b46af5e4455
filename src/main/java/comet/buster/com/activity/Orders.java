/*
 * Lists the signed-in user's orders page by page and filters them by status with a spinner.
 * onCreate parses the login JSON, starts MyBgTsk(0) for page 0 and sets up the spinner; each
 * successful reply is appended to mainL1, and filterNow copies matching orders into l1 before
 * addAdp rebuilds the OrderAdp adapter. Reaching the bottom of the NestedScrollView, or the
 * RecyclerView scroll check, increases start_limit and requests the next page, with the shared
 * loadmore flag letting one request through at a time. Swipe refresh clears both arrays and starts
 * again from page 0, and onResume updates the cart badge from the stored count.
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
import android.widget.AdapterView;
import android.widget.Spinner;
import android.widget.TextView;

import comet.buster.com.R;
import comet.buster.com.adapters.FillAdp;
import comet.buster.com.adapters.OrderAdp;
import comet.buster.com.dto.NameKeyDto;
import comet.buster.com.other.Const;
import comet.buster.com.other.FontConfig;
import comet.buster.com.other.MySharedPref;
import comet.buster.com.other.WebOperations;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class Orders extends AppCompatActivity {

    private TextView title_txt;
    private RecyclerView lv1;
    private SwipeRefreshLayout swipe1;
    private NestedScrollView scroll1;
    private FloatingActionButton fab2;
    private ProgressDialog pd;
    private OrderAdp orderAdp = null;
    /**
     * Collects every loaded page without filtering; l1 is what the adapter shows, either a
     * filtered subset or mainL1 itself when "All" is selected.
     */
    private JSONArray mainL1 = new JSONArray();
    private JSONArray l1 = new JSONArray();
    private boolean init = false;
    /**
     * Sent as the start_limit parameter: 0 for the first request, and one higher for each further
     * page request.
     */
    private int start_limit = 0;
    private boolean loadmore = true;
    private JSONObject ldata = null;
    /**
     * The positions here match the switch in filterNow: 0 All, 1 Pending, 2 Completed, 3
     * Cancelled.
     */
    private JSONArray statusList = new JSONArray();
    private Spinner sp1;

    /**
     * A non-empty stored login string opens the cart; an empty one sends the user to log in first.
     */
    public void BegNow(View v) {
        if (new MySharedPref().getData(getApplicationContext(), Const.ldata, "").length() > 0) {
            startActivity(new Intent(getApplicationContext(), Cart.class));
        } else {
            startActivity(new Intent(getApplicationContext(), LoginActivity.class));
        }
    }

    /**
     * Runs each time the screen returns to the front, so a cart count changed on another screen
     * shows here. A stored value that is not a number throws, is logged, and the badge keeps its
     * previous state.
     */
    @Override
    protected void onResume() {
        super.onResume();
        try {
            TextView count_txt = (TextView) findViewById(R.id.count_txt);
            int count = Integer.parseInt(new MySharedPref().getData(getApplicationContext(), Const.cart_count, "0"));
            if (count > 0) {
                count_txt.setVisibility(View.VISIBLE);
                count_txt.setText(count + "");
            } else {
                count_txt.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void SearchNow(View v) {
        startActivity(new Intent(getApplicationContext(), Search.class));
    }

    public void HomeNow(View v) {
        sendBroadcast(new Intent(Const.end_screen));
        finish();
    }

    private BroadcastReceiver end_screen = new BroadcastReceiver() {
        @Override
        public void onReceive(Context arg0, Intent arg1) {
            finish();
        }

    };

    /**
     * Scrolls to the top on the first refreshMain broadcast only; init blocks later ones.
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
        setContentView(R.layout.order_screen);
        // Both receivers are unregistered in onDestroy; the lists must stay matched.
        registerReceiver(refreshMain, new IntentFilter(
                Const.refreshMain));
        registerReceiver(end_screen, new IntentFilter(
                Const.end_screen));
        try {
            ldata = new JSONObject(new MySharedPref().getData(getApplicationContext(), Const.ldata, ""));
        } catch (Exception e) {
            e.printStackTrace();
        }
        initPD();
        initUI();
        start_limit = 0;
        mainL1 = new JSONArray();
        l1 = new JSONArray();
        new MyBgTsk(0).execute();
        // filterNow runs on every spinner selection, including the first one the spinner reports,
        // and then filters whatever pages have loaded by then.
        initSpinner();
    }

    private void initSpinner() {
        statusList = new JSONArray();
        statusList.put("All");
        statusList.put("Pending");
        statusList.put("Completed");
        statusList.put("Cancelled");
        FillAdp adp = new FillAdp(Orders.this, statusList);
        sp1.setAdapter(adp);
        sp1.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                filterNow();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
    }

    /**
     * Rebuilds l1 from mainL1 for the selected status, decoding each Base64 status first. Pending
     * and Cancelled need an exact match, with no trim; Completed takes any trimmed status that is
     * neither. For example, orders with statuses "Pending", "Delivered" and "Shipped" give one row
     * under Pending and two under Completed.
     */
    private void filterNow() {
        if (sp1.getSelectedItemPosition() > 0) {
            try {
                l1 = new JSONArray();
                // Clears the old rows before the rebuilt list gets a new adapter.
                lv1.removeAllViews();
                for (int i = 0; i < mainL1.length(); i++) {
                    switch (sp1.getSelectedItemPosition()) {
                        case 1:
                            if (Const.getStrFrmBase64(mainL1.getJSONObject(i).getString("status")).equals("Pending")) {
                                l1.put(mainL1.getJSONObject(i));
                            }
                            break;
                        case 2:
                            if (!Const.getStrFrmBase64(mainL1.getJSONObject(i).getString("status")).trim().equals("Pending") &&
                                    !Const.getStrFrmBase64(mainL1.getJSONObject(i).getString("status")).trim().equals("Cancelled")) {
                                l1.put(mainL1.getJSONObject(i));
                            }
                            break;
                        case 3:
                            if (Const.getStrFrmBase64(mainL1.getJSONObject(i).getString("status")).equals("Cancelled")) {
                                l1.put(mainL1.getJSONObject(i));
                            }
                            break;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            // l1 becomes the same object as mainL1, not a copy.
            l1 = mainL1;
        }
        // Runs even when the filter matches nothing, so an empty list is shown.
        addAdp();
    }

    private void initPD() {
        pd = new ProgressDialog(Orders.this);
        pd.setCancelable(true);
        pd.setMessage(getString(R.string.loading));
    }

    public void NavNow1(View v) {
        new MyBgTsk(1).execute();
    }

    /**
     * Creates a fresh adapter over l1 each time and sets loadmore back to true, which lets the
     * next bottom-reach request another page. If a reply is not ok, this is never reached and
     * loadmore stays false, so no further page is requested until a later load succeeds.
     */
    @RequiresApi(api = Build.VERSION_CODES.M)
    private void addAdp() {
        orderAdp = new OrderAdp(Orders.this, l1, 0);
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getApplicationContext());
        lv1.setLayoutManager(mLayoutManager);
        lv1.setItemAnimator(new DefaultItemAnimator());
        lv1.setNestedScrollingEnabled(false);
        lv1.setAdapter(orderAdp);
        loadmore = true;
        scroll1.setOnScrollChangeListener(new View.OnScrollChangeListener() {
            @Override
            public void onScrollChange(View v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                View view = scroll1.getChildAt(scroll1.getChildCount() - 1);
                // A diff of 0 means the bottom of the content lines up with the bottom of the
                // viewport. loadmore lets one request through until addAdp shows its page.
                int diff = (view.getBottom() - (scroll1.getHeight() + scroll1.getScrollY()));
                if (diff == 0 && loadmore) {
                    loadmore = false;
                    start_limit++;
                    new MyBgTsk(0).execute();
                }
                // Past 100 px of scroll the FAB appears and swipe refresh is disabled, so refresh
                // works only near the top.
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
        sp1 = (Spinner) findViewById(R.id.sp1);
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
        FontConfig.setFontBold(Orders.this, title_txt);
        title_txt.setText(getString(R.string.orders));
        swipe1.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Both arrays are emptied and paging restarts before reloading, because
                // onPostExecute appends pages rather than replacing them.
                swipe1.setRefreshing(false);
                start_limit = 0;
                mainL1 = new JSONArray();
                l1 = new JSONArray();
                new MyBgTsk(0).execute();
            }
        });
        final LinearLayoutManager layoutManager = (LinearLayoutManager) lv1.getLayoutManager();
        // A second paging trigger that shares loadmore with the scroll-view listener, so the two
        // cannot both request the same page. With 5 rows attached it fires when the last visible
        // position is 5; any exception is only logged.
        lv1.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                try {
                    if ((layoutManager.findLastVisibleItemPosition() == recyclerView.getChildCount())) {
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
        scrollTo();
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
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Undoes the two registrations made in onCreate.
        unregisterReceiver(refreshMain);
        unregisterReceiver(end_screen);
    }

    /**
     * onPreExecute shows pd, doInBackground posts off the UI thread, and onPostExecute dismisses
     * pd and merges the reply on the UI thread. Only rtype 0 sets up a request.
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
        protected String doInBackground(String... arg0) {
            WebOperations wo = new WebOperations(getApplicationContext());
            List<NameKeyDto> ld = new ArrayList<NameKeyDto>();
            switch (rtype) {
                case 0:
                    wo.setUrl(Const.getOrdersUrl);
                    try {
                        ld.add(new NameKeyDto(Const.user_id, ldata.getString("user_id")));
                        // Order number and search text are sent blank and status_id as "0"; status
                        // filtering is done on the device in filterNow.
                        ld.add(new NameKeyDto(Const.order_no, ""));
                        ld.add(new NameKeyDto(Const.custom_search, ""));
                        ld.add(new NameKeyDto(Const.status_id, "0"));
                        ld.add(new NameKeyDto(Const.start_limit, start_limit + ""));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    wo.setL1(ld);
                    break;
            }
            return wo.doPost();
        }

        @Override
        protected void onPostExecute(String r) {
            super.onPostExecute(r);
            pd.dismiss();
            try {
                // A reply that is not JSON or lacks status is only logged: mainL1 is unchanged and
                // loadmore stays false.
                JSONObject lr = new JSONObject(r);
                if (lr.getString(Const.status).equals(Const.ok)) {
                    switch (rtype) {
                        case 0:
                            // Each page is appended to mainL1, and filterNow rebuilds l1 from it
                            // for the selected status.
                            JSONArray subAr = lr.getJSONArray(Const.record);
                            for (int i = 0; i < subAr.length(); i++) {
                                mainL1.put(subAr.getJSONObject(i));
                            }
                            filterNow();
                            break;
                        case 1:
                            l1 = new JSONArray();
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
