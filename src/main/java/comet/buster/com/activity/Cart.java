/*
 * Shows the signed-in user's cart, keeps its running total and lets the user clear the cart or
 * move on to checkout. onCreate registers four broadcast receivers, parses the saved ldata record,
 * builds the views and starts MyBgTsk in mode 0 to fetch the items into the JSONArray l1. addAdp
 * then rebuilds CartAdp around l1, toggles the delete icon and checkout button, and calls
 * calaculate, which sums price times quantity from the adapter's current list. Other screens drive
 * it through broadcasts: refreshMain1 recomputes the total, refreshMain3 refetches the cart,
 * refreshMain scrolls to the top once, and end_screen closes it.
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
import comet.buster.com.adapters.CartAdp;
import comet.buster.com.dto.NameKeyDto;
import comet.buster.com.other.Const;
import comet.buster.com.other.FontConfig;
import comet.buster.com.other.MySharedPref;
import comet.buster.com.other.WebOperations;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class Cart  extends AppCompatActivity {

    private RecyclerView lv1;
    private ImageView nav_tint1;
    private CartAdp cartAdp=null;
    /**
     * Current cart rows; replaced by server results and cleared on refresh, and re-read from
     * cartAdp before totals or checkout so that the adapter's edits are the ones used.
     */
    private JSONArray l1=new JSONArray();
    private TextView title_txt,cart_total,cart_total1,checkout_txt;
    private ProgressDialog pd;
    private NestedScrollView scroll1;
    private ImageView beg_icon;
    private FloatingActionButton fab2;
    private SwipeRefreshLayout swipe1;
    /**
     * Guards refreshMain so that its scroll to the top happens at most once for each instance of
     * this screen.
     */
    private boolean init=false;

    public void HomeNow(View v)
    {   sendBroadcast(new Intent(Const.end_screen));
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.cart_screen);
        registerReceiver(refreshMain, new IntentFilter(Const.refreshMain));
        registerReceiver(refreshMain1, new IntentFilter(Const.refreshMain1));
        registerReceiver(refreshMain2, new IntentFilter(Const.refreshMain3));
        registerReceiver(end_screen, new IntentFilter(Const.end_screen));
        try {
            // A missing or malformed record leaves ldata null; the requests then throw on ldata
            // inside their try blocks and are posted without the user fields.
            ldata=new JSONObject(new MySharedPref().getData(getApplicationContext(),Const.ldata,""));

        }catch (Exception e){e.printStackTrace();}
        // pd and the views must exist before the task starts, because onPreExecute shows pd and
        // onPostExecute updates the views.
        initPD();
        initUI();
        start_limit=0;
        l1=new JSONArray();
        new MyBgTsk(0).execute();
    }
    private BroadcastReceiver end_screen = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            finish();
        }
    };
    private void initPD() {
        //initialize dialog
        pd=new ProgressDialog(this);
        pd.setCancelable(true);
        pd.setMessage(getString(R.string.loading));
    }
    /**
     * Clears the whole cart on the server through mode 1 of the task.
     */
    public void NavNow1(View view) {
       new MyBgTsk(1).execute();
    }
    /**
     * rtype 0 fetches the cart items and rtype 1 clears the cart. Both post the user id, and
     * clearing also sends the name after passing it through Const.getStrFrmBase64.
     */
    public class MyBgTsk extends AsyncTask<String,String,String>{
        private int rtype=0;
        public MyBgTsk(int rtype) {
            this.rtype=rtype;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pd.show();
        }

        @Override
        protected String doInBackground(String... strings) {
            WebOperations webOperations=new WebOperations(getApplicationContext());
            List<NameKeyDto> l1=new ArrayList<>();
            switch (rtype){
                case 0:
                    webOperations.setUrl(Const.getCartUrl);
                    try {
                        l1.add(new NameKeyDto(Const.user_id,ldata.getString("user_id")));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    webOperations.setL1(l1);
                    break;
                case 1:
                    webOperations.setUrl(Const.clearCartUrl);
                    try {
                        l1.add(new NameKeyDto(Const.user_id,ldata.getString("user_id")));
                        l1.add(new NameKeyDto(Const.name,Const.getStrFrmBase64(ldata.getString("name"))));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    webOperations.setL1(l1);
                    break;
            }
            return webOperations.doPost();
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);

            pd.dismiss();

                try{
                    JSONObject job=new JSONObject(s);
                    // On ok, mode 0 takes the record array as the new list, while mode 1 empties
                    // the list and saves cart_count as "0" so that badges on other screens hide;
                    // both modes then rebuild the list.
                    if(job.getString(Const.status).equals(Const.ok)){
                        switch (rtype){
                            case 0:
                                l1=job.getJSONArray(Const.record);
                               addAdp();
                                break;
                            case 1:
                                l1=new JSONArray();
                                new MySharedPref().saveData(getApplicationContext(),Const.cart_count,"0");
                                addAdp();
                                break;

                        }
                    }else{
                        switch (rtype){
                            case 0:
                                checkout_txt.setVisibility(View.GONE);
                                break;
                                case 1:
                                checkout_txt.setVisibility(View.GONE);
                                break;
                        }

                    }
                }catch (Exception e){e.printStackTrace();}

        }
    }

    /**
     * API 23 is needed for View.setOnScrollChangeListener, which is used below.
     */
    @RequiresApi(api = Build.VERSION_CODES.M)
    private void addAdp() {

        // The delete icon and the checkout button appear only when there is at least one row.
        if(l1.length()>0) {
            nav_tint1.setVisibility(View.VISIBLE);
            nav_tint1.setImageResource(R.drawable.delete_icon);
            checkout_txt.setVisibility(View.VISIBLE);
        }else{
            nav_tint1.setVisibility(View.GONE);
            checkout_txt.setVisibility(View.GONE);
        }
        // A new adapter is built on each call; cart_total1 is handed to it as well as being set by
        // calaculate.
        cartAdp=new CartAdp(Cart.this,l1,0,cart_total1);
        LinearLayoutManager lln=new LinearLayoutManager(getApplicationContext());
        lv1.setLayoutManager(lln);
        lv1.setItemAnimator(new DefaultItemAnimator());
        // Nested scrolling is turned off so the list moves with scroll1 instead of scrolling on
        // its own.
        lv1.setNestedScrollingEnabled(false);
        lv1.setAdapter(cartAdp);
        calaculate();
        loadmore=true;
        scroll1.setOnScrollChangeListener(new View.OnScrollChangeListener() {
            @Override
            public void onScrollChange(View v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                //Bottom of scroll view
                int bottom = scroll1.getChildAt(scroll1.getChildCount() - 1).getBottom();
                //height of scroll view
                int height = scroll1.getHeight();
                //Vertical scroll position
                int scrollPos = scroll1.getScrollY();
                // Past 100 pixels of scroll the jump-to-top button shows and pull-to-refresh is
                // disabled, so a drag in mid-list is not taken as a refresh; back near the top
                // both revert.
                if (scrollY > 100) {
                    fab2.setVisibility(View.VISIBLE);
                    swipe1.setEnabled(false);
                } else{
                    fab2.setVisibility(View.GONE);
                    swipe1.setEnabled(true);
                }
            }
        });
    }
    BroadcastReceiver refreshMain = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if(!init){
                init=true;
                // Scrolls to the top only the first time this broadcast arrives; later ones are
                // ignored because init stays true.
                scrollTo();
            }
        }
    };
    BroadcastReceiver refreshMain1 = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            calaculate();
        }
    };
    /**
     * Takes the adapter's list, adds price_web times qty for each row and shows the sum. For
     * example, rows of 2.5 × 3 and 4 × 1 give 11.5, shown as "11.5". A missing adapter or a
     * non-numeric field throws and is caught, leaving the shown total unchanged.
     */
    private void calaculate() {
        try {
            l1=cartAdp.getL1();
            double cart_total = 0;
            for (int i = 0; i < l1.length(); i++) {
                JSONObject job = l1.getJSONObject(i);
                cart_total +=(Double.parseDouble(job.getString("price_web"))*Double.parseDouble(job.getString("qty")));
            }
            cart_total1.setText(cart_total + "");
        }catch (Exception e){e.printStackTrace();}

    }
    BroadcastReceiver refreshMain2 = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Registered for Const.refreshMain3; it resets the paging state and the list, then
            // fetches the cart again from the server.
            start_limit=0;
            l1=new JSONArray();
            new MyBgTsk(0).execute();
        }
    };
    public void SearchNow(View v){
        startActivity(new Intent(getApplicationContext(),Search.class));
    }
    private JSONObject ldata=null;
    private void initUI()
    {
        beg_icon=(ImageView)findViewById(R.id.beg_icon);
        checkout_txt=(TextView)findViewById(R.id.checkout_txt);
        swipe1=(SwipeRefreshLayout)findViewById(R.id.swipe1);
        nav_tint1=(ImageView)findViewById(R.id.nav_tint1);
        title_txt=(TextView)findViewById(R.id.title_txt);
        cart_total=(TextView)findViewById(R.id.cart_total);
        cart_total1=(TextView)findViewById(R.id.cart_total1);
        scroll1=(NestedScrollView) findViewById(R.id.scroll1);
        lv1=(RecyclerView)findViewById(R.id.lv1);
        fab2 = (FloatingActionButton)findViewById(R.id.fab2);
        fab2.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) {
               scrollTo();
            }
        });

        FontConfig.setFontBold(this,title_txt);
        FontConfig.setFontBold(this,cart_total);
        FontConfig.setFontBold(this,cart_total1);
        FontConfig.setFontBold(this,checkout_txt);
        checkout_txt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checkout does nothing until the first load has built an adapter. With at least
                // one row it opens AdressSection with rtype 1 and finishes the cart; with none it
                // shows a toast instead.
                if(cartAdp!=null){
                    l1=cartAdp.getL1();
                    if(l1.length()>0){
                        Intent intent=new Intent(getApplicationContext(),AdressSection.class);
                        intent.putExtra(Const.rtype,1);
                        startActivity(intent);
                        finish();
                    }else{
                        Toast.makeText(getApplicationContext(),getString(R.string.add_item_in_cart),6).show();
                    }
                }
            }
        });
        beg_icon.setVisibility(View.GONE);
        title_txt.setText(getString(R.string.basket));
        swipe1.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The swipe spinner stops at once, and the progress dialog shown by MyBgTsk covers
                // the reload instead.
                swipe1.setRefreshing(false);
                l1=new JSONArray();
                new MyBgTsk(0).execute();
            }
        });
        final LinearLayoutManager layoutManager=(LinearLayoutManager) lv1.getLayoutManager();
        lv1.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {

                try {
                    if (layoutManager.findLastVisibleItemPosition() == recyclerView.getChildCount()) {
                        if (loadmore) {
                            loadmore = false;


                        }
                    }
                }catch (Exception e){e.printStackTrace();}
            }
        });

        // Starts the screen at the top of scroll1.
        scrollTo();
    }
    private void scrollTo() {
        try {
                // fullScroll with FOCUS_UP moves scroll1 to its top; any failure is only logged.
                scroll1.fullScroll(View.FOCUS_UP);
        }catch (Exception e){e.printStackTrace();}
    }

    public void NavNow(View v){
        finish();
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Each receiver registered in onCreate is unregistered here, so a receiver added there
        // needs a matching line here.
        unregisterReceiver(refreshMain);
        unregisterReceiver(refreshMain1);
        unregisterReceiver(refreshMain2);
        unregisterReceiver(end_screen);
    }
    @Override
    public void onBackPressed() {
        finish();
    }


    private int start_limit=0;
    /**
     * Set back to true by each addAdp call and cleared by the list scroll listener when the last
     * visible position equals the child count.
     */
    private boolean loadmore=true;

}
