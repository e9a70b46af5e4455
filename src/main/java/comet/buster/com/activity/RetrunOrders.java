/*
 * Lists the user's return orders page by page, with a status filter. MyBgTsk posts user_id and
 * start_limit to Const.getReOrdersUrl and appends each page's records to mainL1. filterNow copies
 * into l1 the records whose first order_data status matches the spinner choice, then addAdp
 * rebuilds the ReOrderAdp over l1. Reaching the bottom of the scroll view, or the RecyclerView
 * scroll check, requests the next page; loadmore blocks further page requests until addAdp runs
 * again. Swipe-to-refresh restarts from page 0. The end_screen broadcast closes the screen, and
 * refreshMain scrolls it to the top.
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
import comet.buster.com.adapters.ReOrderAdp;
import comet.buster.com.dto.NameKeyDto;
import comet.buster.com.other.Const;
import comet.buster.com.other.FontConfig;
import comet.buster.com.other.MySharedPref;
import comet.buster.com.other.WebOperations;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class RetrunOrders extends AppCompatActivity {
    private RecyclerView lv1;
    private ReOrderAdp reOrderAdp=null;
    /**
     * mainL1 accumulates every fetched record across pages, and l1 is what the adapter shows. With
     * "All" selected, l1 is the same array object as mainL1.
     */
    private JSONArray l1=new JSONArray(),mainL1=new JSONArray();
    private TextView title_txt;
    private NestedScrollView scroll1;
    private FloatingActionButton fab2;
    private ProgressDialog pd;
    /**
     * init makes refreshMain scroll to the top only on the first broadcast it receives; later
     * broadcasts do nothing.
     */
    private boolean init=false;
    /**
     * start_limit is the page index sent to the server: 0 for the first page, then raised by one
     * for each load-more request.
     */
    private int start_limit=0;
    private Spinner sp1;
    /**
     * loadmore is set to false when a page request starts and back to true only in addAdp, so a
     * second scroll hit cannot start another request while one is pending.
     */
    private boolean loadmore=true;
    private SwipeRefreshLayout swipe1;
    private JSONArray statusList=new JSONArray();
    private JSONObject ldata=null;
    private BroadcastReceiver end_screen = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            finish();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.re_order_screen);
        registerReceiver(end_screen, new IntentFilter(Const.end_screen));
        registerReceiver(refreshMain,new IntentFilter(Const.refreshMain));
        try{
            String ldata_str=new MySharedPref().getData(getApplicationContext(),Const.ldata,"");
            ldata=new JSONObject(ldata_str);
        }catch (Exception e){
            e.printStackTrace();}
        initPD();
        initUI();
        start_limit=0;
        mainL1=new JSONArray();
        l1=new JSONArray();
        MyBgTsk myTsk=new MyBgTsk(0);
        myTsk.execute();
        // Setting the adapter makes the spinner report its initial position 0 selection, which
        // runs filterNow and addAdp, possibly before any page has arrived.
        initSpinner();
    }
    BroadcastReceiver refreshMain=new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (init == false) {
                init = true;
                scrollTo();
            }
        }
    };
    /**
     * The entry order fixes the positions that filterNow switches on: 0 All, 1 Pending, 2
     * Completed, 3 Cancelled.
     */
    private void initSpinner() {
        statusList = new JSONArray();
        statusList.put("All");
        statusList.put("Pending");
        statusList.put("Completed");
        statusList.put("Cancelled");
        FillAdp adp = new FillAdp(this, statusList);
        sp1.setAdapter(adp);
        sp1.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                filterNow();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }
    /**
     * The status is taken from each record's first order_data entry and passed through
     * Const.getStrFrmBase64. Cases 1 and 3 compare the result untrimmed. Case 2 keeps everything,
     * after trimming, that is neither Pending nor Cancelled. For example, statuses Pending,
     * Shipped and Cancelled under position 2 keep only Shipped. An exception ends the loop, and l1
     * keeps the matches found so far.
     */
    private void filterNow(){
        if(sp1.getSelectedItemPosition()>0){
            try{
                l1=new JSONArray();
                lv1.removeAllViews();
                for(int i=0;i<mainL1.length();i++){
                    JSONObject myObj= mainL1.getJSONObject(i).getJSONArray("order_data").getJSONObject(0);
                    switch (sp1.getSelectedItemPosition()){
                        case 1:
                            if(Const.getStrFrmBase64(myObj.getString("status")).equals("Pending")){
                                l1.put(mainL1.getJSONObject(i));
                            }
                            break;
                        case 2:
                            System.out.println("sdfv------------"+Const.getStrFrmBase64(myObj.getString("status")));
                            if(!Const.getStrFrmBase64(myObj.getString("status")).trim().equals("Pending")
                                    && !Const.getStrFrmBase64(myObj.getString("status")).trim().equals("Cancelled")
                                    ){
                                l1.put(mainL1.getJSONObject(i));
                            }
                            break;
                        case 3:
                            if(Const.getStrFrmBase64(myObj.getString("status")).equals("Cancelled")){
                                l1.put(mainL1.getJSONObject(i));
                            }
                            break;
                    }
                }
            }catch (Exception e){e.printStackTrace();}
        }else{
            // Sharing the array means pages later appended to mainL1 are also in l1 without
            // copying.
            l1=mainL1;
        }
        addAdp();
    }
    private void initPD(){
        pd=new ProgressDialog(this);
        pd.setCancelable(true);
        pd.setMessage(getString(R.string.loading));
    }


    public void HomeNow(View v){
        sendBroadcast(new Intent(Const.end_screen));
        finish();
    }
    /**
     * Runs the rtype 1 request. doInBackground sets no URL or parameters for it, and an ok
     * response clears both lists, stores "0" under Const.fav_count and shows an empty list.
     */
    public void NavNow1(View v){
        MyBgTsk myTsk=new MyBgTsk(1);
        myTsk.execute();
    }

    @RequiresApi(api = Build.VERSION_CODES.M)
    private void addAdp() {
        // A new adapter and layout manager are installed on every call. Setting loadmore to true
        // here re-arms scroll paging after each page or filter change.
        reOrderAdp=new ReOrderAdp(this,l1,0);
        LinearLayoutManager layoutManager=new LinearLayoutManager(getApplicationContext());
        lv1.setLayoutManager(layoutManager);
        lv1.setItemAnimator(new DefaultItemAnimator());
        // Nested scrolling is turned off so that the outer NestedScrollView does the scrolling;
        // the bottom check below depends on that view's scroll position.
        lv1.setNestedScrollingEnabled(false);
        lv1.setAdapter(reOrderAdp);
        loadmore=true;
        scroll1.setOnScrollChangeListener(new View.OnScrollChangeListener() {
            @Override
            public void onScrollChange(View v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                // The bottom is reached when the last child's bottom equals view height plus
                // scroll offset. For example, bottom 2000, height 1500 and scrollY 500 gives 0.
                // A hit increments start_limit and requests the next page, once until addAdp
                // shows it and sets loadmore back to true.
                if((scroll1.getChildAt(scroll1.getChildCount( ) - 1).getBottom())-(scroll1.getHeight( )+scroll1.getScrollY())==0 && loadmore) {
                    loadmore=false;
                    start_limit++;
                    MyBgTsk myTsk=new MyBgTsk(0);
                    myTsk.execute();
                }
                // Past 100 px of scroll, the top button shows and pull-to-refresh is turned off,
                // so a pull refreshes only near the top.
                if(scrollY>100){fab2.setVisibility(View.VISIBLE);swipe1.setEnabled(false);}
                else{fab2.setVisibility(View.GONE); swipe1.setEnabled(true);}
            }
        });
    }
    public void SearchNow(View v){
        startActivity(new Intent(getApplicationContext(),Search.class));
    }
    public void BegNow(View v){
        String ldata= new MySharedPref().getData(getApplicationContext(),Const.ldata,"");
        if(ldata.length()>0){
            startActivity(new Intent(getApplicationContext(),Cart.class));
        }else{
            startActivity(new Intent(getApplicationContext(),LoginActivity.class));
        }
    }
    @Override
    protected void onResume() {
        super.onResume();
        try{
            TextView count_txt= (TextView) findViewById(R.id.count_txt);
            String cart_count_str= new MySharedPref().getData(getApplicationContext(),Const.cart_count,"0");
            int cart_count=Integer.parseInt(cart_count_str);
            if(cart_count>0){
                count_txt.setVisibility(View.VISIBLE);
                count_txt.setText(cart_count+"");
            }else{
                count_txt.setVisibility(View.GONE);
            }
        }catch (Exception e){e.printStackTrace();}
    }
    private void initUI() {
        sp1=(Spinner)findViewById(R.id.sp1);
        swipe1=(SwipeRefreshLayout)findViewById(R.id.swipe1);
        title_txt= (TextView) findViewById(R.id.title_txt);
        scroll1= (NestedScrollView) findViewById(R.id.scroll1);
        lv1= (RecyclerView) findViewById(R.id.lv1);
        fab2=(FloatingActionButton)findViewById(R.id.fab2);
        fab2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                scrollTo();
            }
        });
        FontConfig.setFontBold(this,title_txt);
        title_txt.setText(getString(R.string.order_returns));
        swipe1.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Both lists are cleared and the first page is requested again.
                swipe1.setRefreshing(false);
                start_limit=0;
                mainL1=new JSONArray();
                l1=new JSONArray();
                MyBgTsk myTsk=new MyBgTsk(0);
                myTsk.execute();
            }
        });
        // This reference is captured once, in initUI; the layout managers that addAdp installs
        // later are different objects.
        final LinearLayoutManager layoutManager=(LinearLayoutManager)lv1.getLayoutManager();
        lv1.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                try {
                    // A page is requested when the last visible item position equals the number of
                    // attached child views and loadmore allows it. An exception is caught and
                    // skips the check.
                    if ((layoutManager.findLastVisibleItemPosition()) == (recyclerView.getChildCount())) {
                        if (loadmore == true) {
                            loadmore = false;
                            start_limit++;
                            MyBgTsk myTsk = new MyBgTsk(0);
                            myTsk.execute();
                        }
                    }
                }catch (Exception e){e.printStackTrace();}
            }
        });
        // Starts the screen at the top of the scroll view.
        scrollTo();
    }
    private void scrollTo() {
        try {
            scroll1.fullScroll(View.FOCUS_UP);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * rtype 0 fetches one page of returns; rtype 1 is the request started by NavNow1. The dialog
     * is shown before either request and dismissed when its response is handled.
     */
    public class MyBgTsk extends AsyncTask<String,String,String> {
        private int rtype=0;
        public MyBgTsk(int rtype){
            this.rtype=rtype;
        }
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pd.show();
        }
        @Override
        protected String doInBackground(String... params) {
            WebOperations myOp=new WebOperations(getApplicationContext());
            List<NameKeyDto> l1=new ArrayList<NameKeyDto>();
            switch (rtype){
                case 0:
                    myOp.setUrl(Const.getReOrdersUrl);
                    try {
                        l1.add(new NameKeyDto(Const.user_id,ldata.getString("user_id")));
                        // start_limit is read on the background thread, so the value sent is
                        // whatever it holds when doInBackground runs.
                        l1.add(new NameKeyDto(Const.start_limit,""+ start_limit));
                    } catch (Exception e) {e.printStackTrace();}
                    myOp.setL1(l1);
                    break;
            }
            // If ldata is null, the parameter list is still passed to setL1, holding no entries
            // because the first add throws.
            return myOp.doPost();
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            // The dialog is dismissed before parsing, so it closes even when the response is
            // rejected.
            pd.dismiss();
            try{
                JSONObject myObj=new JSONObject(s);
                if(myObj.getString(Const.status).equals(Const.ok)){
                    switch (rtype){
                        case 0:
                            // Each page is appended to mainL1, and filterNow rebuilds l1 from it
                            // for the selected status.
                            JSONArray record= myObj.getJSONArray(Const.record);
                            for(int i=0;i<record.length();i++){
                                mainL1.put(record.getJSONObject(i));
                            }
                            // filterNow reapplies the current filter over all pages fetched so far
                            // and calls addAdp, which sets loadmore back to true. When the status
                            // is not ok or parsing fails, addAdp is not reached and scroll paging
                            // stays off until addAdp runs again.
                            filterNow();
                            break;
                        case 1:
                            mainL1=new JSONArray();
                            l1=new JSONArray();
                            new MySharedPref().saveData(RetrunOrders.this.getApplicationContext(),Const.fav_count,"0");
                            addAdp();
                            break;
                    }
                }
            }catch (Exception e){e.printStackTrace();}
        }
    }
    public void NavNow(View v){
        finish();
    }
    @Override
    public void onBackPressed() {
        finish();
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Both receivers registered in onCreate are unregistered here, keeping registration paired
        // with this activity's lifetime.
        unregisterReceiver(end_screen);
        unregisterReceiver(refreshMain);
    }
}
