/*
 * Shows the signed-in user's cart as a priced list before payment, and lets the user clear the
 * cart or go on to checkout. onCreate parses the stored login JSON into ldata, then MyBgTsk(0)
 * posts the user id to the cart endpoint; on success onPostExecute replaces l1 with the returned
 * records, and addAdp rebuilds the CartAdp1 adapter and calls calaculate for the total. MyBgTsk(1)
 * posts to the clear-cart endpoint and, on success, empties l1 and saves a stored cart count of
 * "0". Broadcasts let other screens recompute the total, reload the cart, scroll to the top once,
 * or close this screen. l1 is shared by the task, the adapter and the total, and calaculate reads
 * it back from cartAdp, so before the first addAdp the null adapter throws inside its try and no
 * total is shown.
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
import android.widget.Toast;

import comet.buster.com.R;
import comet.buster.com.adapters.CartAdp1;
import comet.buster.com.dto.NameKeyDto;
import comet.buster.com.other.Const;
import comet.buster.com.other.FontConfig;
import comet.buster.com.other.MySharedPref;
import comet.buster.com.other.WebOperations;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class OrderSummery extends AppCompatActivity {

    private ImageView nav_tint1, beg_icon;
    private TextView title_txt, cart_total1, cart_total;
    private TextView checkout_txt;
    private RecyclerView lv1;
    private SwipeRefreshLayout swipe1;
    private NestedScrollView scroll1;
    private FloatingActionButton fab2;
    private ProgressDialog pd;
    private CartAdp1 cartAdp = null;
    /**
     * Cart items as JSON objects, each later read for "price_web" and "qty"; every load replaces
     * the whole array rather than appending to it.
     */
    private JSONArray l1 = new JSONArray();
    /**
     * Makes the refreshMain broadcast scroll to the top only the first time it arrives.
     */
    private boolean init = false;
    /**
     * Reset to 0 before each load, but the cart request never sends it.
     */
    private int start_limit = 0;
    private boolean loadmore = true;
    /**
     * Parsed from the login JSON saved in preferences; it stays null if nothing is stored or
     * parsing fails, and then the request goes out without a user id because the getString failure
     * is caught.
     */
    private JSONObject ldata = null;

    /**
     * Broadcasts end_screen so screens listening for it can close, then finishes this one; its own
     * end_screen receiver would finish it as well.
     */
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
     * Recomputes the total from the adapter's current list without contacting the server.
     */
    BroadcastReceiver refreshMain1 = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            calaculate();
        }

    };

    /**
     * Listens for Const.refreshMain3, discards the current list and reloads the cart from the
     * server.
     */
    BroadcastReceiver refreshMain2 = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            start_limit = 0;
            l1 = new JSONArray();
            new MyBgTsk(0).execute();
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

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cart_screen);
        // Every receiver registered here is unregistered in onDestroy; the two lists must stay
        // matched, since unregisterReceiver throws for a receiver that was never registered.
        registerReceiver(refreshMain, new IntentFilter(
                Const.refreshMain));
        registerReceiver(refreshMain1, new IntentFilter(
                Const.refreshMain1));
        registerReceiver(refreshMain2, new IntentFilter(
                Const.refreshMain3));
        registerReceiver(end_screen, new IntentFilter(
                Const.end_screen));
        try {
            ldata = new JSONObject(new MySharedPref().getData(getApplicationContext(), Const.ldata, ""));
        } catch (Exception e) {
            e.printStackTrace();
        }
        // initPD must run before any MyBgTsk because onPreExecute shows pd, and initUI must run
        // before it because onPostExecute and addAdp use the views.
        initPD();
        initUI();
        start_limit = 0;
        l1 = new JSONArray();
        new MyBgTsk(0).execute();
    }

    private void initPD() {
        pd = new ProgressDialog(OrderSummery.this);
        pd.setCancelable(true);
        pd.setMessage(getString(R.string.loading));
    }

    public void NavNow1(View v) {
        new MyBgTsk(1).execute();
    }

    /**
     * Builds a new adapter over l1 on every call instead of updating the old one. The delete icon
     * and checkout text show only when the cart has items: three items make both visible, and
     * after a clear both are gone.
     */
    @RequiresApi(api = Build.VERSION_CODES.M)
    private void addAdp() {
        if (l1.length() > 0) {
            nav_tint1.setVisibility(View.VISIBLE);
            nav_tint1.setImageResource(R.drawable.delete_icon);
            checkout_txt.setVisibility(View.VISIBLE);
        } else {
            nav_tint1.setVisibility(View.GONE);
            checkout_txt.setVisibility(View.GONE);
        }
        cartAdp = new CartAdp1(OrderSummery.this, l1, 0, cart_total1);
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getApplicationContext());
        lv1.setLayoutManager(mLayoutManager);
        lv1.setItemAnimator(new DefaultItemAnimator());
        lv1.setNestedScrollingEnabled(false);
        lv1.setAdapter(cartAdp);
        calaculate();
        loadmore = true;
        // Past 100 px of scroll the FAB appears and swipe refresh is disabled, so pulling to
        // refresh works only near the top.
        scroll1.setOnScrollChangeListener(new View.OnScrollChangeListener() {
            @Override
            public void onScrollChange(View v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                View view = scroll1.getChildAt(scroll1.getChildCount() - 1);
                int diff = (view.getBottom() - (scroll1.getHeight() + scroll1.getScrollY()));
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
     * Sums price_web times qty over the adapter's list. Items with ("12.5", "2") and ("3", "1")
     * give 25.0 + 3.0 = 28.0, shown as "28.0". A missing key or non-numeric value throws, and the
     * text keeps its previous value.
     */
    private void calaculate() {
        try {
            l1 = cartAdp.getL1();
            double total = 0.0;
            for (int i = 0; i < l1.length(); i++) {
                JSONObject item = l1.getJSONObject(i);
                total = total + (Double.parseDouble(item.getString("price_web")) * Double.parseDouble(item.getString("qty")));
            }
            cart_total1.setText(total + "");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void SearchNow(View v) {
        startActivity(new Intent(getApplicationContext(), Search.class));
    }



    private void initUI() {
        beg_icon = (ImageView) findViewById(R.id.beg_icon);
        checkout_txt = (TextView) findViewById(R.id.checkout_txt);
        swipe1 = (SwipeRefreshLayout) findViewById(R.id.swipe1);
        nav_tint1 = (ImageView) findViewById(R.id.nav_tint1);
        title_txt = (TextView) findViewById(R.id.title_txt);
        cart_total = (TextView) findViewById(R.id.cart_total);
        cart_total1 = (TextView) findViewById(R.id.cart_total1);
        scroll1 = (NestedScrollView) findViewById(R.id.scroll1);
        lv1 = (RecyclerView) findViewById(R.id.lv1);
        fab2 = (FloatingActionButton) findViewById(R.id.fab2);
        fab2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                scrollTo();
            }
        });
        FontConfig.setFontBold(OrderSummery.this, title_txt);
        FontConfig.setFontBold(OrderSummery.this, cart_total);
        FontConfig.setFontBold(OrderSummery.this, cart_total1);
        FontConfig.setFontBold(OrderSummery.this, checkout_txt);
        // Checks the adapter's list so the decision matches what is shown; only a non-empty cart
        // opens PaymentMethod and closes this screen. Until a load has built the adapter, a tap
        // does nothing.
        checkout_txt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (cartAdp != null) {
                    l1 = cartAdp.getL1();
                    if (l1.length() > 0) {
                        Intent i = new Intent(getApplicationContext(), PaymentMethod.class);
                        startActivity(i);
                        finish();
                    } else {
                        Toast.makeText(getApplicationContext(), getString(R.string.add_item_in_cart), Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
        beg_icon.setVisibility(View.GONE);
        title_txt.setText(getString(R.string.order_summery));
        // The swipe spinner is stopped at once because pd shows progress while the cart reloads.
        swipe1.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                swipe1.setRefreshing(false);
                l1 = new JSONArray();
                new MyBgTsk(0).execute();
            }
        });
        final LinearLayoutManager layoutManager = (LinearLayoutManager) lv1.getLayoutManager();
        lv1.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                try {
                    if ((layoutManager.findLastVisibleItemPosition() == recyclerView.getChildCount())) {
                        if (loadmore) {
                            loadmore = false;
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

    /**
     * Back closes the screen directly.
     */
    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(refreshMain);
        unregisterReceiver(refreshMain1);
        unregisterReceiver(refreshMain2);
        unregisterReceiver(end_screen);
        // Dismissing pd keeps the dialog from outliving the activity window.
        pd.dismiss();
    }

    /**
     * rtype 0 loads the cart and 1 clears it. onPreExecute shows pd, doInBackground does the POST
     * off the UI thread, and onPostExecute dismisses pd and updates l1 and the views on the UI
     * thread.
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
                    wo.setUrl(Const.getCartUrl);
                    try {
                        ld.add(new NameKeyDto(Const.user_id, ldata.getString("user_id")));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    wo.setL1(ld);
                    break;
                case 1:
                    wo.setUrl(Const.clearCartUrl);
                    try {
                        ld.add(new NameKeyDto(Const.user_id, ldata.getString("user_id")));
                        // The name stored in the login data is Base64 and is decoded by
                        // Const.getStrFrmBase64 before sending.
                        ld.add(new NameKeyDto(Const.name, Const.getStrFrmBase64(ldata.getString("name"))));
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
                // A reply that is not JSON or lacks the status key throws and is only logged,
                // leaving the list and views unchanged.
                JSONObject lr = new JSONObject(r);
                if (lr.getString(Const.status).equals(Const.ok)) {
                    switch (rtype) {
                        case 0:
                            l1 = lr.getJSONArray(Const.record);
                            addAdp();
                            break;
                        case 1:
                            l1 = new JSONArray();
                            // Saving "0" lets screens that read Const.cart_count, such as a badge
                            // in onResume, show an empty cart.
                            new MySharedPref().saveData(getApplicationContext(), Const.cart_count, "0");
                            addAdp();
                            break;
                    }
                } else {
                    // On a non-ok status the checkout text is hidden for either request type, and
                    // l1 is left as it was.
                    switch (rtype) {
                        case 0:
                            checkout_txt.setVisibility(View.GONE);
                            break;
                        case 1:
                            checkout_txt.setVisibility(View.GONE);
                            break;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

}
