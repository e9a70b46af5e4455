/*
 * Fetches the list of payment types from the server and shows it in a RecyclerView inside a
 * pull-to-refresh layout. onCreate registers two broadcast receivers, reads the stored login data
 * and builds the progress dialog and views. Every onResume and every pull-down starts a MyBgTsk
 * that posts to the payment-method URL. When the response status equals Const.ok, its
 * onPostExecute replaces payTypes and rebuilds the adapter. HomeNow sends the end_screen
 * broadcast, which this screen's own receiver also answers by finishing.
 */
package comet.buster.com.activity;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.widget.NestedScrollView;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import comet.buster.com.R;
import comet.buster.com.adapters.PayTypeAdp;
import comet.buster.com.dto.NameKeyDto;
import comet.buster.com.other.Const;
import comet.buster.com.other.FontConfig;
import comet.buster.com.other.MySharedPref;
import comet.buster.com.other.WebOperations;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class PaymentMethod extends AppCompatActivity {
    private SwipeRefreshLayout swipe1;
    private TextView title_txt;
    private ProgressDialog pd;
    private NestedScrollView scroll1;
    /**
     * Starts empty and is replaced as a whole by each successful fetch, never appended to.
     */
    private JSONArray payTypes = new JSONArray();
    private RecyclerView lv1;
    /**
     * Lets only the first refreshMain broadcast scroll to the top; nothing here sets it back to
     * false.
     */
    private boolean init = false;
    private JSONObject ldata = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.payment_method);
        // Both receivers stay registered until onDestroy, so broadcasts are answered even while
        // the screen is paused.
        registerReceiver(end_screen, new IntentFilter(Const.end_screen));
        registerReceiver(refreshMain, new IntentFilter(Const.refreshMain));
        try {
            // With nothing stored, the "" default makes the JSONObject constructor throw, so ldata
            // stays null.
            ldata = new JSONObject(new MySharedPref().getData(getApplicationContext(), Const.ldata, ""));
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The dialog must exist before onResume, because the task started there calls pd.show().
        initPD();
        initUI();
    }

    public void HomeNow(View view) {
        sendBroadcast(new Intent(Const.end_screen));
        finish();
    }

    public void BegNow(View view) {
        // Any non-empty stored login string counts as logged in and opens Cart; otherwise the
        // login screen opens.
        if (new MySharedPref().getData(getApplicationContext(), Const.ldata, "").length() > 0)
            startActivity(new Intent(getApplicationContext(), Cart.class));
        else
            startActivity(new Intent(getApplicationContext(), LoginActivity.class));
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            TextView count_txt = (TextView) findViewById(R.id.count_txt);
            // A non-numeric stored count makes parseInt throw; the catch then leaves the badge as
            // it was.
            int count = Integer.parseInt(new MySharedPref().getData(getApplicationContext(), Const.cart_count, "0"));
            if (count > 0) {
                count_txt.setVisibility(View.VISIBLE);
                count_txt.setText("" + count);
            } else
                count_txt.setVisibility(View.GONE);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Runs on every resume, so coming back to this screen reloads the list from the server.
        new MyBgTsk(0).execute();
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

    public void SearchNow(View view) {
        startActivity(new Intent(getApplicationContext(), Search.class));
    }

    public void AddNow(View view) {
        startActivity(new Intent(getApplicationContext(), AddNewAdress.class));
    }

    private void initPD() {
        pd = new ProgressDialog(this);
        pd.setCancelable(true);
        pd.setMessage(getString(R.string.loading));
    }

    public class MyBgTsk extends AsyncTask<String, String, String> {
        /**
         * Only 0 is passed here; it selects the payment-method request and the handling of its
         * result.
         */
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
        protected String doInBackground(String... strings) {
            WebOperations wo = new WebOperations(getApplicationContext());
            ArrayList<NameKeyDto> params = new ArrayList<NameKeyDto>();
            if (rtype == 0) {
                wo.setUrl(Const.getPaymentMethodUrl);
                wo.setL1(params);
            }
            return wo.doPost();
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // Dismissed before parsing, so the dialog closes even when the response cannot be
            // read.
            pd.dismiss();
            try {
                // A result that is not JSON or lacks the status key throws and is caught, which
                // leaves the shown list unchanged.
                JSONObject jo = new JSONObject(result);
                if (jo.getString(Const.status).equals(Const.ok)) {
                    if (rtype == 0) {
                        payTypes = jo.getJSONArray(Const.record);
                        addAdp();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void addAdp() {
        // A fresh adapter is built on each successful fetch rather than updating the old one.
        PayTypeAdp adp = new PayTypeAdp(this, payTypes, 0);
        RecyclerView.LayoutManager layoutManagers = new LinearLayoutManager(getApplicationContext());
        lv1.setLayoutManager(layoutManagers);
        lv1.setItemAnimator(new DefaultItemAnimator());
        // With nested scrolling off, the outer NestedScrollView takes the scroll gestures.
        lv1.setNestedScrollingEnabled(false);
        lv1.setAdapter(adp);
        lv1.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @SuppressLint("RestrictedApi")
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // The first visible child's top offset tells whether the list sits at its top. For
                // example, a top of -40 after scrolling down disables pull-to-refresh, and a top
                // of 0 or an empty list enables it.
                int topRowVerticalPosition = (recyclerView == null || recyclerView.getChildCount() == 0) ? 0 : recyclerView.getChildAt(0).getTop();
                swipe1.setEnabled(topRowVerticalPosition >= 0);
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }
        });
    }

    private void initUI() {
        title_txt = (TextView) findViewById(R.id.title_txt);
        scroll1 = (NestedScrollView) findViewById(R.id.scroll1);
        lv1 = (RecyclerView) findViewById(R.id.lv1);
        swipe1 = (SwipeRefreshLayout) findViewById(R.id.swipe1);
        FontConfig.setFontBold(PaymentMethod.this, title_txt);
        title_txt.setText(getString(R.string.payment_method));
        swipe1.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The swipe spinner is cleared at once because the progress dialog shows loading
                // instead.
                swipe1.setRefreshing(false);
                new MyBgTsk(0).execute();
            }
        });
        scrollTo();
    }

    private void scrollTo() {
        try {
            // FOCUS_UP moves the scroll view to its top; any failure is only logged.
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

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registrations in onCreate; without these calls the receivers would
        // outlive the activity.
        unregisterReceiver(end_screen);
        unregisterReceiver(refreshMain);
        // Closes the dialog in case a fetch is still running when the activity is destroyed.
        pd.dismiss();
    }
}
