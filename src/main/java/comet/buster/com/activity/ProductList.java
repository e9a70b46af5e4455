/*
 * Shows a paged two-column grid of products for a chosen category or brand, with a right-hand
 * drawer for browsing filters. onCreate reads the starting category ids from the intent extras,
 * builds the views, puts the drawer at its filter root and starts the first product request. Every
 * server call goes through the inner MyBgTsk task. Its type number picks the endpoint and
 * parameters, and its result either appends products and rebuilds the grid or swaps the drawer
 * list and sets cat_level. The drawer click handler, the back button, fab2 and the change_cat
 * broadcast all change the shared id fields, cat_level, start_limit and items, so each product
 * request uses whatever filter they last left.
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
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v4.widget.NestedScrollView;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import comet.buster.com.R;
import comet.buster.com.adapters.FillAdp;
import comet.buster.com.adapters.MainAdp;
import comet.buster.com.adapters.MainMenuAdp2;
import comet.buster.com.dto.CatDto;
import comet.buster.com.dto.NameKeyDto;
import comet.buster.com.other.Const;
import comet.buster.com.other.FontConfig;
import comet.buster.com.other.MySharedPref;
import comet.buster.com.other.WebOperations;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ProductList extends AppCompatActivity {
    private DrawerLayout drawer;
    private RecyclerView lv1;
    private TextView title_txt;
    private ProgressDialog pd;
    /**
     * items holds every product loaded so far across pages. categories holds the rows the drawer
     * currently shows, so a clicked position i is looked up in it; at the filter root it is empty
     * and the drawer shows filters instead.
     */
    private JSONArray items = new JSONArray(),categories = new JSONArray(),filters = new JSONArray();
    /**
     * init makes refreshMain scroll to the top only on its first broadcast.
     */
    private boolean init = false;
    private SwipeRefreshLayout swipe1;
    /**
     * The ids are sent to the server as strings and default to "0". brand_id and brand_name are
     * never read from the intent, so they start at "0" and empty until a brand row is clicked.
     */
    private String cat_name="",category1_id="0",category2_id="0",category3_id="0",brand_id="0",brand_name="";
    /**
     * start_limit is the page index sent with each product request; it is reset to 0 whenever
     * items is emptied.
     */
    private int start_limit=0;
    /**
     * loadmore blocks a second page request until addAdp has applied the current one.
     */
    private boolean loadmore=true;
    private ImageView nav_tint1;
    private NestedScrollView scroll1;
    private FloatingActionButton fab1,fab2;
    private ListView menu_lv1;
    private NavigationView navigationView;
    private MainMenuAdp2 mainMenuAdp=null;
    /**
     * cat_level records what the drawer shows: -1 the two filter labels, 0 to 2 the category lists
     * from MyBgTsk types 0 to 2, and 3 the brand list. Back and fab2 step through these values.
     */
    private int cat_level=0;


    /**
     * Every MyBgTsk shows and dismisses this dialog, so it must exist before the first task starts
     * in onCreate.
     */
    private void initPD(){
        pd=new ProgressDialog(this);
        pd.setCancelable(true);
        pd.setMessage(getString(R.string.loading));
    }
    /**
     * Sends end_screen, which finishes every activity that registered a receiver for it, then
     * finishes this one directly as well.
     */
    public void HomeNow(View v){
        Intent i=new Intent(Const.end_screen);
        sendBroadcast(i);
        finish();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pro_list_screen1);


        // Each registration here is undone in onDestroy. Without that pairing the receivers would
        // outlive the activity.
        registerReceiver(refreshMain,new IntentFilter(Const.refreshMain));
        registerReceiver(change_cat,new IntentFilter(Const.change_cat));
        registerReceiver(end_screen,new IntentFilter(Const.end_screen));

        // getExtras() must not be null, so this screen has to be started with these extras.
        // cat_name is expected in Base64, because initUI decodes it for the title.
        cat_name=getIntent().getExtras().getString(Const.cat_name);
        category1_id=getIntent().getExtras().getString(Const.category1_id);
        category2_id=getIntent().getExtras().getString(Const.category2_id);
        category3_id=getIntent().getExtras().getString(Const.category3_id);

        // initUI must run before setFilters, which uses menu_lv1 and fab2 as found there.
        initPD();
        initUI();
        start_limit=0;
        items=new JSONArray();
        setFilters();
        // Type 3 loads page 0 of products for the ids just read.
        new MyBgTsk(3).execute();




    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(refreshMain);
        unregisterReceiver(change_cat);
        unregisterReceiver(end_screen);
    }

    /**
     * Returns the drawer to its root: cat_level becomes -1, there are no category rows, and
     * FillAdp shows the two labels. A click at this level fails every JSON lookup in the item
     * handler and ends in its switch on position.
     */
    private  void setFilters(){
        cat_level=-1;
        categories=new JSONArray();
        filters=new JSONArray();

        filters.put("Categories");
        filters.put("Brand");

        FillAdp adp=new FillAdp(this,filters);
        menu_lv1.setAdapter(adp);
        // fab2 is the drawer's step-back button. It is hidden at the root and shown again when a
        // category or brand list loads.
        fab2.setVisibility(View.GONE);
    }

    @Override
    protected void onResume() {
        super.onResume();
        try{
            TextView count_txt=(TextView)findViewById(R.id.count_txt);
            // The cart count is stored as a string. A value that does not parse throws, the
            // exception is only logged, and the badge is left as it was.
            int count=Integer.parseInt(new MySharedPref().getData(getApplicationContext(),Const.cart_count,"0"));
            if(count>0){
                count_txt.setVisibility(View.VISIBLE);
                count_txt.setText(""+count);
            }else{
                count_txt.setVisibility(View.GONE);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Needs API 23 for View.setOnScrollChangeListener. It runs after each page arrives and builds
     * a new adapter over the whole items array, so the grid always shows every page loaded so far.
     */
    @RequiresApi(api = Build.VERSION_CODES.M)
    private void addAdp(){
        MainAdp adp=new MainAdp(this,items,1);
        lv1.setLayoutManager(new GridLayoutManager(this,2,GridLayoutManager.VERTICAL,false));
        lv1.setItemAnimator(new DefaultItemAnimator());
        lv1.setNestedScrollingEnabled(false);
        lv1.setAdapter(adp);
        // Setting this again here lets the scroll listener request the next page only after the
        // previous one has been applied.
        loadmore=true;
        // When a filter is chosen in the drawer, the drawer closes once the products arrive.
        if (drawer.isDrawerOpen(GravityCompat.END)) {
            drawer.closeDrawer(GravityCompat.END);
        }
        scroll1.setOnScrollChangeListener(new View.OnScrollChangeListener() {
            @Override
            public void onScrollChange(View v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                // diff is 0 only when the last child's bottom is exactly at the viewport bottom.
                // Example: bottom 2400, height 800, scrollY 1600 gives 0, so start_limit goes up
                // by one and the next page is requested, once until addAdp sets loadmore again.
                View view = scroll1.getChildAt(scroll1.getChildCount() - 1);

                int diff = (view.getBottom() - (scroll1.getHeight() + scroll1
                        .getScrollY()));

                if (diff == 0 && loadmore) {
                    // your pagination code
                    loadmore=false;
                    start_limit++;
                    new MyBgTsk(3).execute();
                }

                // Past 100 pixels of scroll, the scroll-to-top button appears and pull-to-refresh
                // is turned off, so a downward swipe inside the list scrolls instead of reloading.
                if(scrollY>100){
                    fab1.setVisibility(View.VISIBLE);
                    swipe1.setEnabled(false);
                }else{
                    fab1.setVisibility(View.GONE);
                    swipe1.setEnabled(true);
                }
            }
        });
    }
    private void initUI(){
        swipe1=(SwipeRefreshLayout)findViewById(R.id.swipe1);
        title_txt=(TextView) findViewById(R.id.title_txt);
        scroll1=(NestedScrollView)findViewById(R.id.scroll1);
        lv1=(RecyclerView)findViewById(R.id.lv1);
        nav_tint1=(ImageView)findViewById(R.id.nav_tint1);
        menu_lv1=(ListView)findViewById(R.id.menu_lv1);
        navigationView = (NavigationView) findViewById(R.id.nav_view);
        drawer=(DrawerLayout)findViewById(R.id.drawer_layout);
        fab2=(FloatingActionButton)findViewById(R.id.fab2);
        fab1=(FloatingActionButton)findViewById(R.id.fab1);

        fab1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                scrollTo();
            }
        });

        swipe1.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The swipe spinner stops at once because the progress dialog covers the load.
                // The list is reloaded from page 0.
                swipe1.setRefreshing(false);
                reloadProducts();
            }
        });

        // The row's JSON keys decide what a click means, tried in order: category1_id picks a top
        // category, category2_id a second level, category3_id a third, and brand_id a brand. Each
        // missing key throws and falls through to the next try. Example: a brand row has none of
        // the category keys, so the first three lookups throw and brand_id is used.
        menu_lv1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                try{
                    System.out.println("gh--------"+categories+"------"+categories.length());
                    category1_id=categories.getJSONObject(i).getString("category1_id");
                    // Choosing a higher level clears the lower ids, so the product query is not
                    // narrowed by an old sub-category.
                    category2_id=category3_id="0";
                    cat_name=Const.getStrFrmBase64(categories.getJSONObject(i).getString("category1"));
                    title_txt.setText(cat_name);
                    reloadProducts();
                }catch (Exception e){
                    e.printStackTrace();
                    try{
                        category2_id=categories.getJSONObject(i).getString("category2_id");
                        category3_id="0";
                        reloadProducts();
                    }catch (Exception e1){
                        e1.printStackTrace();
                        try{
                            category3_id=categories.getJSONObject(i).getString("category3_id");
                            reloadProducts();
                        }catch (Exception e2){
                            e2.printStackTrace();
                            try{
                                brand_id=categories.getJSONObject(i).getString(CatDto.brand_id);
                                brand_name=Const.getStrFrmBase64(categories.getJSONObject(i).getString(CatDto.brand));
                                title_txt.setText(""+brand_name);
                                reloadProducts();
                            }catch (Exception e3){
                                e3.printStackTrace();
                                // Reached at the filter root, where categories is empty. Position
                                // 0 loads top categories (type 0) and position 1 loads brands
                                // (type 4).
                                switch (i){
                                    case 0:
                                        new MyBgTsk(0).execute();
                                        break;
                                    case 1:
                                        new MyBgTsk(4).execute();
                                        break;

                                }
                                System.out.println("sdfgbn--------------"+i);
                            }

                        }
                    }

                }
            }
        });

        // Steps the drawer back one level. From brands (3) or top categories (0) it returns to the
        // root. From level 2 or 1 it reloads the list above. At the root it only hides fab1.
        fab2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(cat_level>0){
                    if(cat_level==3){
                        setFilters();
                    }else{
                        // Decrementing before the request makes the task reload the parent list;
                        // its success branch then sets cat_level to this same value.
                        cat_level--;
                        new MyBgTsk(cat_level).execute();
                    }

                }else if(cat_level==0){
                    setFilters();
                }else{
                    fab1.setVisibility(View.GONE);
                }
            }
        });


        nav_tint1.setVisibility(View.VISIBLE);



        FontConfig.setFontBold(this,title_txt);


        // A non-empty extra is decoded from Base64 for the title. An empty one shows the generic
        // products label.
        if(cat_name.length()>0){
            title_txt.setText(Const.getStrFrmBase64(cat_name));
        }else{
            title_txt.setText(getString(R.string.products));
        }
    }
    /**
     * A new filter or a refresh starts the grid again from page 0.
     */
    private void reloadProducts(){
        start_limit=0;
        items=new JSONArray();
        new MyBgTsk(3).execute();
    }
    /**
     * Scrolls the outer NestedScrollView to its top. fab1 and the first refreshMain broadcast use
     * this, and any exception is only logged.
     */
    private void scrollTo(){
        try{
            scroll1.fullScroll(View.FOCUS_UP);
        }catch (Exception e){
            e.printStackTrace();
        }
    }
    public void NavNow(View v){
        finish();
    }
    @Override
    public void onBackPressed() {
        // With the drawer open, back walks up the same levels as fab2 and closes the drawer only
        // at the root. With the drawer closed, back leaves the screen.
        if (drawer.isDrawerOpen(Gravity.END)) {
            System.out.println("cat_lavel----------------"+cat_level);
            if(cat_level>0 ){
                if(cat_level==3){
                    setFilters();
                }else{
                    cat_level--;

                    new MyBgTsk(cat_level).execute();
                }
            }else if(cat_level==0){
                setFilters();
            } else{
                drawer.closeDrawer(Gravity.END);
            }

        }else{
            finish();
        }
    }
    /**
     * Toggles the right-hand drawer that holds the filter list.
     */
    public void NavNow1(View v){
        if (drawer.isDrawerOpen(GravityCompat.END)) {
            drawer.closeDrawer(GravityCompat.END);
        }else{
            drawer.openDrawer(GravityCompat.END);
        }
    }
    public void SearchNow(View v){
        Intent i=new Intent(getApplicationContext(),Search.class);
        startActivity(i);
    }

    public void BegNow(View v){

        // A non-empty saved ldata string counts as signed in, so the cart opens; otherwise the
        // login screen opens.
        if(new MySharedPref().getData(getApplicationContext(),Const.ldata,"").length()>0) {
            Intent i = new Intent(getApplicationContext(), Cart.class);
            startActivity(i);
        }else{
            Intent i = new Intent(getApplicationContext(), LoginActivity.class);
            startActivity(i);
        }

    }
    public void NotiNow(View V){

    }



    /**
     * Each instance makes one request, and rtype selects it: 0 top categories, 1 second level for
     * category1_id, 2 third level for category1_id and category2_id, 3 a product page with every
     * filter and start_limit, 4 brands.
     */
    public class MyBgTsk extends AsyncTask<String,String,String> {
        private int rtype;

        public MyBgTsk(int rtype){
            this.rtype=rtype;
        }
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pd.show();
        }

        @Override
        protected String doInBackground(String... strings) {
            WebOperations web=new WebOperations(getApplicationContext());


            List<NameKeyDto> l1=new ArrayList<NameKeyDto>();
            switch (rtype){
                case 0:
                    web.setUrl(Const.getCat1Url);
                    web.setL1(l1);
                    break;
                case 1:
                    web.setUrl(Const.getCat2Url);
                    l1.add(new NameKeyDto(Const.category1_id,category1_id));
                    web.setL1(l1);
                    break;
                case 2:
                    web.setUrl(Const.getCat3Url);
                    l1.add(new NameKeyDto(Const.category1_id,category1_id));
                    l1.add(new NameKeyDto(Const.category2_id,category2_id));
                    web.setL1(l1);
                    break;
                case 3:
                    web.setUrl(Const.getProductsUrl);
                    l1.add(new NameKeyDto(Const.brand_id,brand_id));
                    l1.add(new NameKeyDto(Const.search,""));
                    l1.add(new NameKeyDto(Const.category1_id,category1_id));
                    l1.add(new NameKeyDto(Const.category2_id,category2_id));
                    l1.add(new NameKeyDto(Const.category3_id,category3_id));
                    l1.add(new NameKeyDto(Const.shipping_id,"0"));
                    l1.add(new NameKeyDto(Const.start_limit,""+start_limit));
                    l1.add(new NameKeyDto(Const.discount_id,"0"));
                    web.setL1(l1);
                    break;
                case 4:
                    web.setUrl(Const.getBrandsUrl);
                    web.setL1(l1);
                    break;
            }

            // doPost runs on the worker thread, and its reply string is handed to onPostExecute on
            // the UI thread.
            String o=web.doPost();
            return o;
        }

        @Override
        protected void onPostExecute(String o) {
            super.onPostExecute(o);
            // The dialog closes before parsing, so it also closes when the reply is not valid JSON
            // or its status is not ok. In those cases the lists and cat_level stay unchanged.
            pd.dismiss();
            try {
                JSONObject j=new JSONObject(o);
                if(j.getString(Const.status).equals(Const.ok)){
                    switch (rtype){
                        case 0:
                            // Each list reply replaces categories, so drawer click positions map
                            // to the new rows.
                            categories=j.getJSONArray(Const.record);
                            mainMenuAdp=new MainMenuAdp2(ProductList.this,categories);
                            menu_lv1.setAdapter(mainMenuAdp);
                            cat_level=0;
                            fab2.setVisibility(View.VISIBLE);
                            break;
                        case 1:
                            categories=j.getJSONArray(Const.record);
                            mainMenuAdp=new MainMenuAdp2(ProductList.this,categories);
                            menu_lv1.setAdapter(mainMenuAdp);
                            cat_level=1;
                            fab2.setVisibility(View.VISIBLE);
                            break;
                        case 2:
                            categories=j.getJSONArray(Const.record);
                            mainMenuAdp=new MainMenuAdp2(ProductList.this,categories);
                            menu_lv1.setAdapter(mainMenuAdp);
                            cat_level=2;
                            fab2.setVisibility(View.VISIBLE);
                            break;
                        case 3:
                            // Product pages are appended to items, not swapped in; this is how
                            // pages build up. Callers that start over empty items first.
                            JSONArray ar=j.getJSONArray(Const.record);
                            for(int i=0;i<ar.length();i++){
                                items.put(ar.getJSONObject(i));
                            }
                            addAdp();
                            break;
                        case 4:
                            categories=j.getJSONArray(Const.record);
                            System.out.println("sdcv----------1------------"+j);
                            mainMenuAdp=new MainMenuAdp2(ProductList.this,categories);
                            menu_lv1.setAdapter(mainMenuAdp);
                            cat_level=3;
                            fab2.setVisibility(View.VISIBLE);
                            break;

                    }
                }

            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }
    /**
     * Lets HomeNow on any screen close this one.
     */
    private BroadcastReceiver end_screen = new BroadcastReceiver() {
        @Override
        public void onReceive(Context arg0, Intent intent) {
            finish();
        }
    };
    /**
     * Handles a category change sent from elsewhere. rtype 1 sets a top category, 2 a second level
     * and 3 a third, each read from the category1_id extra, and products restart from page 0.
     */
    BroadcastReceiver change_cat=new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // getExtras() must carry rtype. A value outside 1 to 3 skips the switch but still
            // starts a task of that type.
            int rtype=intent.getExtras().getInt(Const.rtype);

            switch (rtype){
                case 1:
                    category1_id=intent.getExtras().getString(Const.category1_id);
                    category2_id=category3_id="0";
                    cat_name=intent.getExtras().getString(Const.category1);
                    title_txt.setText(""+cat_name);
                    reloadProducts();
                    break;
                case 2:
                    category2_id=intent.getExtras().getString(Const.category1_id);
                    category3_id="0";
                    reloadProducts();
                    break;
                case 3:
                    category3_id=intent.getExtras().getString(Const.category1_id);
                    start_limit=0;
                    items=new JSONArray();
                    break;
            }
            // The same rtype also runs as a task: 1 and 2 load the next drawer list after the
            // product reload already started, and 3 loads products from the page 0 just set.
            new MyBgTsk(rtype).execute();
        }
    };
    /**
     * Only the first refreshMain broadcast scrolls to the top; later ones are ignored because init
     * stays true.
     */
    BroadcastReceiver refreshMain=new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if(!init){
                init=true;
                scrollTo();
            }
        }
    };
}
