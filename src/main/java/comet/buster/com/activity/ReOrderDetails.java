/*
 * Shows the details of one return order. onCreate reads the id from the intent extra under
 * Const.product_id and the stored login JSON from shared preferences, then MyBgTsk posts both to
 * Const.getReOrderDtUrl. When the response status equals Const.ok, the task keeps the first record
 * in fullDt and that record's first order_data entry in proDt. setUpData then loads proDt's image
 * into the banner and its order_details HTML into the WebView. A broadcast with action
 * Const.end_screen closes this screen, and HomeNow sends that broadcast to every listening screen.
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
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import comet.buster.com.R;
import comet.buster.com.dto.NameKeyDto;
import comet.buster.com.other.Const;
import comet.buster.com.other.FontConfig;
import comet.buster.com.other.ImageCaching;
import comet.buster.com.other.MySharedPref;
import comet.buster.com.other.WebOperations;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class ReOrderDetails extends AppCompatActivity {
    private String product_id;
    /**
     * fullDt and proDt stay null until a response with an ok status arrives; setUpData and
     * ProductNow both read proDt. ldata is null when the stored login string cannot be parsed.
     */
    private JSONObject fullDt = null, proDt = null, ldata = null;
    private WebView wv1;

    private TextView title_txt;
    private NestedScrollView scroll1;
    private CardView banner_rl;
    private ImageView banner_img;
    private FloatingActionButton fab2;
    private ProgressDialog pd;

    /**
     * Finishes this activity on any Const.end_screen broadcast. It is registered in onCreate and
     * unregistered in onDestroy, so the two calls stay paired.
     */
    private BroadcastReceiver end_screen = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            finish();
        }
    };

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.re_order_dt_screen);
        // This id is sent as the return_id parameter of the request, although it is stored under
        // the Const.product_id key.
        product_id=getIntent().getExtras().getString(Const.product_id);
        registerReceiver(end_screen, new IntentFilter(Const.end_screen));
        try{
            // An empty stored string makes the JSONObject constructor throw, so ldata is null when
            // no login is saved. In that case ldata.getString in doInBackground throws after the
            // URL is set, skipping setL1.
            String ldata_str=new MySharedPref().getData(getApplicationContext(),Const.ldata,"");
            ldata=new JSONObject(ldata_str);
        }catch (Exception e){e.printStackTrace();ldata=null;}
        // The dialog must exist before the task runs, because onPreExecute calls pd.show().
        initPD();
        // initUI must run before the request, because setUpData writes into wv1 and banner_img.
        initUI();
        MyBgTsk myTsk=new MyBgTsk(0);
        myTsk.execute();
    }
    /**
     * Other screens registered for Const.end_screen finish on this broadcast; finish() closes this
     * one directly as well.
     */
    public void HomeNow(View v){
        sendBroadcast(new Intent(Const.end_screen));
        finish();
    }
    private void scrollTo() {
        try {
            scroll1.fullScroll(View.FOCUS_UP);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    private void initPD(){
        pd=new ProgressDialog(this);
        pd.setCancelable(true);
        pd.setMessage(getString(R.string.loading));
    }



    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        unregisterReceiver(end_screen);
    }
    /**
     * If proDt is still null, getString throws and the exception is caught, so ProductDetails
     * starts without a product_id extra.
     */
    public void ProductNow(View v){
        Intent myInt=new Intent(getApplicationContext(),ProductDetails.class);
        try{
            myInt.putExtra(Const.product_id,proDt.getString("product_id"));
        }catch (Exception e){e.printStackTrace();}
        startActivity(myInt);
    }
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    private void setUpData(){
        try{
            ImageCaching.loadImageNorm(banner_img,this,proDt.getString("images"));
            // The order HTML, passed through Const.getStrFrmBase641 after trimming, is wrapped in
            // a white page with grey text before being handed to the WebView.
            String data = "<html><body bgcolor=\"#ffffff\" text=\"#4a4949\">"
                    + Const.getStrFrmBase641(proDt.getString("order_details").trim())
                    + "</body></html>";
            wv1.loadData(data, "text/html", "UTF-8");
        }catch (Exception e){e.printStackTrace();}
    }
    public void SearchNow(View v){
        startActivity(new Intent(getApplicationContext(),Search.class));
    }
    /**
     * Any non-empty stored login string counts as logged in and opens Cart; an empty one opens
     * LoginActivity.
     */
    public void BegNow(View v){
        String ldata= new MySharedPref().getData(getApplicationContext(),Const.ldata,"");
        if(ldata.length()>0){
            startActivity(new Intent(getApplicationContext(),Cart.class));
        }else{
            startActivity(new Intent(getApplicationContext(),LoginActivity.class));
        }
    }
    /**
     * The cart badge is refreshed on every resume from the stored count. For example, "3" shows 3
     * and "0" hides the badge. A non-numeric value throws in parseInt and leaves the badge
     * unchanged.
     */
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
    /**
     * View.setOnScrollChangeListener needs API 23, hence the annotation.
     */
    @RequiresApi(api = Build.VERSION_CODES.M)
    private void initUI() {
        wv1= (WebView) findViewById(R.id.wv1);
        banner_rl= (CardView) findViewById(R.id.banner_rl);
        title_txt= (TextView) findViewById(R.id.title_txt);
        scroll1= (NestedScrollView) findViewById(R.id.scroll1);
        banner_img= (ImageView) findViewById(R.id.banner_img);
        fab2=(FloatingActionButton)findViewById(R.id.fab2);
        fab2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                scrollTo();
            }
        });
        scroll1.setOnScrollChangeListener(new View.OnScrollChangeListener() {
            @Override
            public void onScrollChange(View v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                // The scroll-to-top button appears only past 100 px: scrollY 101 shows it, and 100
                // hides it.
                if(scrollY>100){fab2.setVisibility(View.VISIBLE);}else{fab2.setVisibility(View.GONE);}
            }
        });
        FontConfig.setFontBold(this,title_txt);
        title_txt.setText(getString(R.string.order_details));
    }
    public void NavNow(View v){
        finish();
    }


    /**
     * rtype chooses the request; only 0 is handled here. The progress dialog is shown before the
     * request and dismissed when the response is handled.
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
            try{
                switch (rtype){
                    case 0:
                        myOp.setUrl(Const.getReOrderDtUrl);
                        l1.add(new NameKeyDto(Const.return_id,product_id));
                        l1.add(new NameKeyDto(Const.user_id,ldata.getString("user_id")));
                        myOp.setL1(l1);
                        break;
                }

            }catch (Exception e){e.printStackTrace();}
            // doPost runs on the background thread, and its returned string is passed to
            // onPostExecute on the main thread.
            return myOp.doPost();
        }

        @Override
        @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            pd.dismiss();
            try{
                // Any response that is not JSON, has no status or has a status other than Const.ok
                // leaves the screen empty, because the exception is caught.
                JSONObject myObj=new JSONObject(s);
                if(myObj.getString(Const.status).equals(Const.ok)){
                    switch (rtype){
                        case 0:
                            fullDt=myObj.getJSONArray(Const.record).getJSONObject(0);
                            proDt=fullDt.getJSONArray("order_data").getJSONObject(0);
                            setUpData();
                            break;
                    }
                }
            }catch (Exception e){e.printStackTrace();}
        }
    }
    @Override
    public void onBackPressed() {
        finish();
    }
}
