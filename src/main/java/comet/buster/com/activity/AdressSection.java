/*
 * Shows the saved addresses of one kind for the user whose id is stored in login data, and lets
 * the user open a screen to add a new one. The kind comes from the launching intent's rtype extra
 * (0 plain, 1 billing, 2 shipping, judging by the title strings). It sets both the title and a
 * group id string ("0", "2" or "3"), which is sent to the server and passed to the add-address
 * screen. Every resume posts the user id and group id from a background task, and an ok status
 * replaces the address array and rebuilds the list adapter. Receivers registered in onCreate and
 * removed in onDestroy close the screen on an end-screen broadcast and scroll to the top on the
 * first refresh broadcast.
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
import comet.buster.com.adapters.AddAdp;
import comet.buster.com.dto.NameKeyDto;
import comet.buster.com.other.Const;
import comet.buster.com.other.FontConfig;
import comet.buster.com.other.MySharedPref;
import comet.buster.com.other.WebOperations;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class AdressSection extends AppCompatActivity {
    private RecyclerView lv1;
    private SwipeRefreshLayout swipe1;
    /**
     * Starts as an empty array so the adapter is never built over null; each successful fetch
     * replaces it whole rather than appending to it.
     */
    private JSONArray addresses=new JSONArray();
    private NestedScrollView scroll1;
    private ProgressDialog progressDialog;
    private TextView title_txt;
    /**
     * Makes refreshMain act on only the first refresh broadcast; nothing resets it afterwards.
     */
    private boolean init=false;
    /**
     * Parsed in onCreate; stays null when no login data is stored or parsing fails. The fetch then
     * throws on the user id lookup, catches it, and posts with no parameters.
     */
    private JSONObject ldata=null;
    private FloatingActionButton fab1;
    /**
     * Address kind from the intent extra, 0 when it is missing. Values outside 0 to 2 get the
     * plain title and group id "0" in AddNow but add no group id to the fetch.
     */
    private int rtype=0;
    private BroadcastReceiver end_screen=new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            finish();
        }
    };
    @Override
    protected void onResume() {
        super.onResume();
        try {
            TextView tv = (TextView) findViewById(R.id.count_txt);
            // Reads the stored cart count; a value that is not numeric throws, is logged, and
            // leaves the badge as the layout set it.
            int count=Integer.parseInt(new MySharedPref().getData(getApplicationContext(), Const.cart_count, "0"));
            if (count > 0) {
                tv.setVisibility(View.VISIBLE);
                tv.setText("" + count);
            } else {
                tv.setVisibility(View.GONE);
            }
        }catch (Exception ex){
            ex.printStackTrace();
        }
        // Runs after onCreate and again on every return to this screen, so the list is refetched
        // each time.
        new MyBgTsk(0).execute();
    }
    public void HomeNow(View v){
         // Every screen registered for end_screen finishes, this one included through its own
         // receiver; the explicit finish follows as well.
         sendBroadcast(new Intent(Const.end_screen));
        finish();
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.address_section);
        // Each registration here has a matching unregister in onDestroy; unregistering a receiver
        // that was never registered throws, so the two lists must stay paired.
        registerReceiver(refreshMain, new IntentFilter(Const.refreshMain));
        registerReceiver(end_screen, new IntentFilter(Const.end_screen));
        try{
            String str=new MySharedPref().getData(getApplicationContext(), Const.ldata,"");
            ldata=new JSONObject(str);
        }catch (Exception ex){
            ex.printStackTrace();
        }
        try {
            // getExtras() is null when the intent carries no extras; the resulting exception falls
            // back to kind 0.
            rtype=getIntent().getExtras().getInt(Const.rtype);
        }catch (Exception ex){
            ex.printStackTrace();
            rtype=0;
        }
        // Must run before onResume starts the first task, because onPreExecute shows this dialog.
        initPD();
        initUI();
    }

    BroadcastReceiver refreshMain=new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if(init==false){
                init=true;
                scrollTo();
            }
        }
    };
    public void BegNow(View v){
        // Any non-empty stored login data counts as signed in and opens the cart; otherwise the
        // login screen opens.
        if(new MySharedPref().getData(getApplicationContext(), Const.ldata,"").length()>0){
            startActivity(new Intent(getApplicationContext(),Cart.class));
        }else{
            startActivity(new Intent(getApplicationContext(),LoginActivity.class));
        }
    }

    public void SearchNow(View view) {
        Intent intent=new Intent(getApplicationContext(),Search.class);
        startActivity(intent);
    }
    public void AddNow(View v){
        // Uses the same kind-to-group mapping as the fetch: 0 gives "0", 1 gives "2", 2 gives "3",
        // and any other kind keeps "0".
        String groupId="0";
        switch (rtype){
            case 0:groupId="0";break;
            case 1:groupId="2";break;
            case 2:groupId="3";break;
        }
        Intent intent=new Intent(getApplicationContext(),AddNewAdress.class);
        intent.putExtra(Const.group_id, groupId);
        startActivity(intent);
    }
    private void initPD() {
        progressDialog = new ProgressDialog(AdressSection.this);
        progressDialog.setCancelable(true);
        progressDialog.setMessage(getString(R.string.loading));
    }
    private void addAdp(){
        // A fresh adapter is built over the whole array after each successful fetch, and it also
        // receives the address kind.
        AddAdp adp=new AddAdp(AdressSection.this,addresses,rtype);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getApplicationContext());
        lv1.setLayoutManager(mLayoutManager);
        lv1.setItemAnimator(new DefaultItemAnimator());
        // Turns off the list's own nested scrolling so it moves with the outer NestedScrollView.
        lv1.setNestedScrollingEnabled(false);
        lv1.setAdapter(adp);
        lv1.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            @SuppressLint("RestrictedApi")
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Enables pull-to-refresh only while the first attached row's top is at or below
                // the list's top. For example, a top of -40 after scrolling down disables it, and
                // an empty list counts as top 0.
                int top=0;
                if(recyclerView==null || recyclerView.getChildCount() == 0)
                    top=0;
                else
                    top = recyclerView.getChildAt(0).getTop();
                swipe1.setEnabled(top >= 0);
                System.out.println("cv---------------" + top);
            }
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }
        });
    }
    private void initUI(){
        fab1=(FloatingActionButton)findViewById(R.id.fab1);
        title_txt=(TextView)findViewById(R.id.title_txt);
        scroll1=(NestedScrollView)findViewById(R.id.scroll1);
        lv1=(RecyclerView) findViewById(R.id.lv1);
        swipe1=(SwipeRefreshLayout)findViewById(R.id.swipe1);
        FontConfig.setFontBold(AdressSection.this, title_txt);
        switch (rtype){
            case 0:
                title_txt.setText(getString(R.string.address));
                break;
            case 1:
                title_txt.setText(getString(R.string.billing_address));
                break;
            case 2:
                title_txt.setText(getString(R.string.shipping_address));
                break;
            default:
                title_txt.setText(getString(R.string.address));
        }
        swipe1.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Hides the swipe spinner at once; the progress dialog shown by the task covers
                // the load.
                swipe1.setRefreshing(false);
                new MyBgTsk(0).execute();
            }
        });
        scrollTo();
    }
    /**
     * Its own rtype picks the request, and only 0 builds the address request and uses the result.
     * The activity's address kind is read separately through AdressSection.this.rtype; every call
     * here passes 0.
     */
    public class MyBgTsk extends AsyncTask<String,String,String> {
        private int rtype=0;
        public MyBgTsk(int rtype){
            this.rtype=rtype;
        }
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog.show();
        }
        @Override
        protected String doInBackground(String... strings) {
            WebOperations webOperations=new WebOperations(getApplicationContext());
            List<NameKeyDto> l1=new ArrayList<>();
            if(rtype==0){
                webOperations.setUrl(Const.getAddress);
                try {
                    l1.add(new NameKeyDto(Const.user_id, ldata.getString(Const.user_id)));
                    switch (AdressSection.this.rtype){
                        case 0:
                            l1.add(new NameKeyDto(Const.group_id, "0"));
                            break;
                        case 1:
                            l1.add(new NameKeyDto(Const.group_id, "2"));
                            break;
                        case 2:
                            l1.add(new NameKeyDto(Const.group_id, "3"));
                            break;
                    }
                }catch (Exception ex){
                    ex.printStackTrace();
                }
                webOperations.setL1(l1);
            }
            return webOperations.doPost();
        }
        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            progressDialog.dismiss();
            try{
                // A null or non-JSON response throws here and is logged, and the list keeps its
                // previous contents.
                JSONObject jsonObject=new JSONObject(s);
                if(jsonObject.getString(Const.status).equals(Const.ok)){
                    if(rtype==0) {
                        addresses = jsonObject.getJSONArray(Const.record);
                        addAdp();
                    }
                }
            }catch (Exception ex){
                ex.printStackTrace();
            }
        }
    }
    /**
     * Scrolls the outer scroll view to its top; any exception is logged and ignored.
     */
    private void scrollTo(){
        try {
            scroll1.fullScroll(View.FOCUS_UP);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    public void NavNow(View v){
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(refreshMain);
        unregisterReceiver(end_screen);
        // Dismisses the loading dialog in case a task is still showing it when the screen closes.
        progressDialog.dismiss();
    }

    @Override
    public void onBackPressed() {
        finish();
    }

}
