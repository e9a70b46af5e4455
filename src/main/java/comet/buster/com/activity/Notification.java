/*
 * Shows the signed-in user's notifications and lets the user clear them. MyBgTsk with rtype 0
 * posts the user id and decoded name, replaces l1 with the returned records, passes them to
 * BgProcessService.viewNoti and rebuilds the adapter. With rtype 1, started from NavNow1, it posts
 * the same fields to the clear endpoint; on an ok reply it empties l1, stores a notification count
 * of 0 and rebuilds. addAdp shows the delete icon only while l1 holds items. Receivers registered
 * in onCreate and removed in onDestroy close the screen or scroll it to the top.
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
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import comet.buster.com.Fcm.BgProcessService;
import comet.buster.com.R;
import comet.buster.com.adapters.NotiAdp;
import comet.buster.com.dto.NameKeyDto;
import comet.buster.com.other.Const;
import comet.buster.com.other.FontConfig;
import comet.buster.com.other.MySharedPref;
import comet.buster.com.other.WebOperations;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Notification extends AppCompatActivity {
    private ProgressDialog pd;
    private TextView title_txt;
    private ImageView nav_tint1;
    private NestedScrollView scroll1;
    private RecyclerView lv1;
    private FloatingActionButton fab2;

    private NotiAdp notiAdp = null;
    /**
     * Holds only the latest response: each ok load replaces it whole, and a clear sets it to an
     * empty array.
     */
    private JSONArray l1 = new JSONArray();
    private boolean init = false;
    private int start_limit = 0;
    private boolean loadmore = true;
    /**
     * Null when the stored login string is empty or invalid; in that case getString throws and the
     * fetch request is sent without user_id or name.
     */
    private JSONObject ldata = null;

    public void HomeNow(View view){
        // Delivers end_screen to every receiver registered for it, this screen's own included, and
        // finishes directly as well.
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
        setContentView(R.layout.notifications);
        // These registrations are paired with the unregisterReceiver calls in onDestroy; removing
        // one side leaves a receiver registered or makes unregisterReceiver throw.
        registerReceiver(end_screen, new IntentFilter(Const.end_screen));
        registerReceiver(refreshMain, new IntentFilter(Const.refreshMain));
        try {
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

    public void BegNow(View view){
        // Only whether some login string is stored decides between the cart and the login screen.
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
            // A missing count defaults to "0"; a non-numeric one throws, is printed, and leaves
            // the badge unchanged.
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

    /**
     * Asks the server to clear every notification; the list, icon and stored count change only
     * after an ok reply.
     */
    public void NavNow1(View view){
        new MyBgTsk(1).execute();
    }

    /**
     * Runs after every ok load or clear. For example, after a clear l1 has length 0, so the delete
     * icon is hidden and the new adapter is empty.
     */
    @RequiresApi(api = Build.VERSION_CODES.M)
    private void addAdp(){
        if(l1.length() > 0){
            nav_tint1.setVisibility(View.VISIBLE);
            nav_tint1.setImageResource(R.drawable.delete_icon);
        } else {
            nav_tint1.setVisibility(View.GONE);
        }
        // A new adapter is built over the current l1 instead of notifying the old one, because l1
        // itself may be a different array.
        notiAdp = new NotiAdp(this, l1, 0);
        final LinearLayoutManager layoutManager = new LinearLayoutManager(getApplicationContext());
        lv1.setLayoutManager(layoutManager);
        lv1.setItemAnimator(new DefaultItemAnimator());
        lv1.setNestedScrollingEnabled(false);
        lv1.setAdapter(notiAdp);
        loadmore = true;

        scroll1.setOnScrollChangeListener(new View.OnScrollChangeListener() {
            @Override
            public void onScrollChange(View v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                int dy = (scroll1.getChildAt(scroll1.getChildCount() - 1).getBottom() - (scroll1.getHeight() + scroll1.getScrollY()));
                // Past 100 px of scrolling the back-to-top button appears; the computed dy is not
                // used for paging on this screen.
                if(scrollY > 100){
                    fab2.setVisibility(View.VISIBLE);
                } else {
                    fab2.setVisibility(View.GONE);
                }
            }
        });
    }

    private void initUI(){
        nav_tint1 = (ImageView) findViewById(R.id.nav_tint1);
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
        title_txt.setText(getString(R.string.notifications));

        // layoutManager is whatever lv1 has before addAdp sets its own.
        final LinearLayoutManager layoutManager = (LinearLayoutManager) lv1.getLayoutManager();
        lv1.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                try {
                    final int lastItem = layoutManager.findLastVisibleItemPosition();
                    // Reaching the last item only clears loadmore; no request follows, because the
                    // fetch sends no page index.
                    if (lastItem == recyclerView.getChildCount() && loadmore) {
                        loadmore = false;
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });

        scrollTo();
    }

    /**
     * Scrolls the outer NestedScrollView to the top; the FAB, the first refreshMain broadcast and
     * initUI all call it.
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
        unregisterReceiver(end_screen);
        unregisterReceiver(refreshMain);
    }

    /**
     * rtype 0 loads the list and rtype 1 clears it; the progress dialog covers both requests.
     */
    public class MyBgTsk extends AsyncTask<String, String, String>{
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
            WebOperations operations = new WebOperations(getApplicationContext());
            List<NameKeyDto> l1 = new ArrayList<>();
            switch (rtype) {
                case 0:
                    operations.setUrl(Const.getNotiesUrl);
                    try {
                        l1.add(new NameKeyDto(Const.user_id, ldata.getString("user_id")));
                        // The name in the login record is decoded with Const.getStrFrmBase64
                        // before it is sent.
                        l1.add(new NameKeyDto(Const.name, Const.getStrFrmBase64(ldata.getString("name"))));
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    operations.setL1(l1);
                    break;

                case 1:
                    operations.setUrl(Const.clearNotiesUrl);
                    try {
                        l1.add(new NameKeyDto(Const.user_id, ldata.getString("user_id")));
                        // The clear request sends exactly the same two fields as the fetch and
                        // differs only in its URL.
                        l1.add(new NameKeyDto(Const.name, Const.getStrFrmBase64(ldata.getString("name"))));
                    } catch (JSONException ex) {
                        ex.printStackTrace();
                    }
                    operations.setL1(l1);
                    break;
            }
            return operations.doPost();
        }

        @Override
        protected void onPostExecute(String response) {
            super.onPostExecute(response);
            pd.dismiss();
            try {
                JSONObject jobj = new JSONObject(response);
                // Any response that is not JSON or not ok is printed or ignored, leaving l1, the
                // icon and the stored count as they were.
                if(jobj.getString(Const.status).equals(Const.ok)) {
                    switch (rtype) {
                        case 0:
                            l1 = jobj.getJSONArray(Const.record);
                            // The new records are passed to BgProcessService as their JSON text.
                            BgProcessService.viewNoti(getApplicationContext(), "" + l1);
                            addAdp();
                            break;

                        case 1:
                            l1 = new JSONArray();
                            // The stored notification count is set to "0" only once the server
                            // confirms the clear.
                            new MySharedPref().saveData(getApplicationContext(), Const.noti_count, "0");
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
