/*
 * Lists blog posts for a chosen category, with a side drawer of categories or subcategories, and
 * loads further pages as the user scrolls. One background task class serves three request codes.
 * Code 0 loads top-level categories into the drawer, code 1 loads the subcategories of
 * category1_id, and code 2 loads one page of blogs for category1_id, category2_id and start_limit
 * and appends it to blogs. Drawer picks, change_cat broadcasts, pull-to-refresh and the initial
 * extras reset start_limit and blogs before a code-2 request, while reaching the bottom advances
 * start_limit for the next page. Two scroll listeners share the loadmore flag, which addAdp sets
 * again, so they request at most one page until that page is shown; cat_lavel makes back return
 * from subcategories to categories.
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
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import comet.buster.com.R;
import comet.buster.com.adapters.BlogAdp;
import comet.buster.com.adapters.MainMenuAdp1;
import comet.buster.com.dto.NameKeyDto;
import comet.buster.com.other.Const;
import comet.buster.com.other.FontConfig;
import comet.buster.com.other.MySharedPref;
import comet.buster.com.other.WebOperations;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class BlogDetails extends AppCompatActivity {
    private RecyclerView lv1;
    private SwipeRefreshLayout swipe1;
    /**
     * Selected top-level category id. "0" means none is chosen, and then the code-0 result picks
     * the first menu row.
     */
    private String category1_id="0";
    /**
     * Subcategory id sent with every blog request; a top-level drawer pick resets it to "0".
     */
    private String category2_id="0";
    private String category1="";
    private NestedScrollView scroll1;
    private ProgressDialog progressDialog;
    /**
     * Blog pages gathered so far. Code-2 results are appended to it, and each category change or
     * refresh swaps in an empty array first.
     */
    private JSONArray blogs=new JSONArray();
    /**
     * Rows currently in the drawer: top-level categories after code 0, subcategories after code 1.
     */
    private JSONArray menuItems=new JSONArray();
    private ListView menu_lv1;
    private boolean init=false;
    private TextView title_txt;
    private NavigationView navigationView;
    private DrawerLayout drawer;
    private MainMenuAdp1 mainMenuAdp=null;
    /**
     * Zero-based page index sent as start_limit. Scroll-triggered loads increment it, and category
     * changes reset it to 0.
     */
    private int start_limit=0;
    /**
     * Cleared when a scroll listener requests a page and set again in addAdp once that page is
     * shown.
     */
    private boolean loadmore=true;
    private FloatingActionButton fab1,fab2;
    /**
     * Becomes 1 after subcategories load and 0 after top-level categories load; onBackPressed
     * branches on it.
     */
    private int cat_lavel=0;
    private BroadcastReceiver end_screen=new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            finish();
        }
    };
    public void HomeNow(View v){
        sendBroadcast(new Intent(Const.end_screen));
        finish();
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.blog_dt_screen2);
        registerReceiver(refreshMain, new IntentFilter(Const.refreshMain));
        registerReceiver(change_cat, new IntentFilter(Const.change_cat));
        registerReceiver(end_screen, new IntentFilter(Const.end_screen));
        try {
            // A missing extras bundle throws here, and both values fall back to no category.
            category1_id=getIntent().getExtras().getString(Const.category1_id);
            category1=getIntent().getExtras().getString(Const.category1);
        }catch (Exception ex){
            ex.printStackTrace();
            category1_id="0";
            category1="";
        }
        initPD();
        initUI();
        start_limit=0;
        blogs=new JSONArray();
        // Both branches load the category menu. With no category given, the code-0 result chooses
        // the first category and requests its blogs.
        if(category1_id.equals("0")){
            new MyBgTsk(0).execute();
        }else{
            // With a category given, the menu and the first blog page are requested separately.
            // The code-0 result then keeps this category because category1_id is no longer "0".
            new MyBgTsk(0).execute();
            title_txt.setText(category1);
            start_limit=0;
            blogs=new JSONArray();
              new MyBgTsk(2).execute();
        }
    }
    @Override
    protected void onResume() {
        super.onResume();
        try {
            TextView tv = (TextView) findViewById(R.id.count_txt);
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
    }
    BroadcastReceiver change_cat=new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Kind 1 switches the top category and title, then loads its subcategories. Kind 2
            // switches the subcategory and reloads blogs from page 0. Any other kind runs the task
            // without changing the category.
            int rtype=intent.getExtras().getInt(Const.rtype);
            switch (rtype){
                case 1:
                    category1_id=intent.getExtras().getString(Const.category1_id);
                    // This local copy sets only the title; the category1 field keeps its earlier
                    // value.
                    String category1=intent.getExtras().getString(Const.category1);
                    title_txt.setText(category1);
                    break;
                case 2:
                    // The subcategory id arrives under the category1_id key.
                    category2_id=intent.getExtras().getString(Const.category1_id);
                    start_limit=0;
                    blogs=new JSONArray();
                    break;
            }
            new MyBgTsk(rtype).execute();
        }
    };
    public void SearchNow(View view) {
        Intent intent=new Intent(getApplicationContext(),Search.class);
        startActivity(intent);
    }
    BroadcastReceiver refreshMain=new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Acts on the first refresh broadcast only; init is never reset.
            if(init==false){
                init=true;
                scrollTo();
            }
        }
    };
    public void BegNow(View v){
        // Any non-empty stored login data opens the cart; otherwise the login screen opens.
        if(new MySharedPref().getData(getApplicationContext(), Const.ldata,"").length()>0){
            startActivity(new Intent(getApplicationContext(),Cart.class));
        }else{
            startActivity(new Intent(getApplicationContext(),LoginActivity.class));
        }
    }
    private void initPD() {
        progressDialog = new ProgressDialog(BlogDetails.this);
        progressDialog.setCancelable(true);
        progressDialog.setMessage(getString(R.string.loading));
    }
    /**
     * setOnScrollChangeListener on a View needs API 23, so this method is limited to that level.
     */
    @RequiresApi(api = Build.VERSION_CODES.M)
    private void addAdp(){
        // A new adapter over the whole gathered array replaces the old one after every page.
        BlogAdp adp=new BlogAdp(BlogDetails.this,blogs,0);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getApplicationContext());
        lv1.setLayoutManager(mLayoutManager);
        lv1.setItemAnimator(new DefaultItemAnimator());
        lv1.setNestedScrollingEnabled(false);
        lv1.setAdapter(adp);
        // Re-arms both paging listeners after each page is shown.
        loadmore=true;
        // Closes the drawer once blogs are shown, so a drawer pick closes it when its first page
        // arrives.
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        }
        // Loads the next page only when the gap to the content bottom is exactly 0 and no page is
        // pending. For example, child bottom 2400 - (height 800 + scrollY 1600) = 0.
        scroll1.setOnScrollChangeListener(new View.OnScrollChangeListener() {
            @Override
            public void onScrollChange(View v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                // reached the bottom of the content: load the next page
                if((scroll1.getChildAt(scroll1.getChildCount() - 1).getBottom()- (scroll1.getHeight() + scroll1.getScrollY()))==0 && loadmore){
                    loadmore=false;
                    start_limit++;
                    new MyBgTsk(2).execute();
                }
                // Past 100 pixels of scroll the scroll-to-top button appears and pull-to-refresh
                // is disabled. For example, scrollY 150 shows fab1, and scrollY 40 hides it and
                // enables refresh again.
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
        title_txt=(TextView)findViewById(R.id.title_txt);
        scroll1=(NestedScrollView)findViewById(R.id.scroll1);
        lv1=(RecyclerView) findViewById(R.id.lv1);
        menu_lv1=(ListView)findViewById(R.id.menu_lv1);
        navigationView = (NavigationView) findViewById(R.id.nav_view);
        drawer = (DrawerLayout)findViewById(R.id.drawer_layout);
        fab1=(FloatingActionButton)findViewById(R.id.fab1);
        fab2=(FloatingActionButton)findViewById(R.id.fab2);
        // Scrolls the outer view back to the top.
        fab1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                scrollTo();
            }
        });
        // Reloads top-level categories, which returns the drawer from subcategories to categories;
        // a successful load hides this button again.
        fab2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new MyBgTsk(0).execute();
            }
        });
        FontConfig.setFontBold(BlogDetails.this, title_txt);
        swipe1.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                swipe1.setRefreshing(false);
                // Clears the shown blogs and refetches the current category from page 0.
                start_limit=0;
                blogs=new JSONArray();
                new MyBgTsk(2).execute();
            }
        });
        title_txt.setText(getString(R.string.blogs));
        // Top-level rows carry category1_id. A subcategory row lacks it, so getString throws, and
        // the catch path reads category2_id while keeping the current category1_id. Both paths
        // clear blogs and request page 0.
        menu_lv1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                try {
                    category1_id=menuItems.getJSONObject(i).getString("category1_id");
                    title_txt.setText(Const.getStrFrmBase64(menuItems.getJSONObject(i).getString("category1")));
                    System.out.println("sys_test----------------"+category1_id);
                    category2_id="0";
                    start_limit=0;
                    blogs=new JSONArray();
                    new MyBgTsk(2).execute();
                }catch (Exception ex){
                    ex.printStackTrace();
                    try {
                        category2_id=menuItems.getJSONObject(i).getString("category2_id");
                        title_txt.setText(Const.getStrFrmBase64(menuItems.getJSONObject(i).getString("category2")));
                        System.out.println("sys_test----------------"+category2_id);
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                    start_limit=0;
                    blogs=new JSONArray();
                    new MyBgTsk(2).execute();
                }
            }
        });
        final LinearLayoutManager layoutManager= (LinearLayoutManager)lv1.getLayoutManager();
        lv1.addOnScrollListener(new RecyclerView.OnScrollListener(){
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                try {
                    int lastvisibleitemposition = layoutManager.findLastVisibleItemPosition();
                    // Requests the next page when the last visible adapter position equals the
                    // number of attached child views, and only while loadmore is set.
                    if (lastvisibleitemposition == recyclerView.getChildCount()) {
                        if (loadmore) {
                            loadmore = false;
                            start_limit++;
                            new MyBgTsk(2).execute();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        scrollTo();
    }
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
        // Unregisters all three receivers registered in onCreate; each register must keep a
        // matching unregister.
        unregisterReceiver(refreshMain);
        unregisterReceiver(change_cat);
        unregisterReceiver(end_screen);
    }
    @Override
    public void onBackPressed() {
        // While subcategories are shown, back reloads top-level categories instead of closing the
        // drawer or the screen.
        if(cat_lavel==1){
            new MyBgTsk(0).execute();
        }else if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        }else {
            finish();
        }
    }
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
            // A code other than 0 to 2 sets no URL or parameters before the post.
            switch (rtype){
                case 0:
                    webOperations.setUrl(Const.getCategoryurl);
                    webOperations.setL1(l1);
                    break;
                case 1:
                    webOperations.setUrl(Const.getSubCategoryUrl);
                    l1.add(new NameKeyDto(Const.category1_id,category1_id));
                    webOperations.setL1(l1);
                    break;
                case 2:
                    webOperations.setUrl(Const.getBlogListUrl);
                    l1.add(new NameKeyDto(Const.category1_id,category1_id));
                    l1.add(new NameKeyDto(Const.category2_id,category2_id));
                    // The page index is sent as a decimal string with an empty search term, for
                    // example "2" for the third page.
                    l1.add(new NameKeyDto(Const.start_limit,""+start_limit));
                    l1.add(new NameKeyDto(Const.search,""));
                    webOperations.setL1(l1);
                    break;
            }
            return webOperations.doPost();
        }
        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            progressDialog.dismiss();
            try {
                JSONObject jsonObject = new JSONObject(s);
                if (jsonObject.getString(Const.status).equals(Const.ok)) {
                    switch (rtype) {
                        case 0:
                            menuItems = jsonObject.getJSONArray(Const.record);
                            mainMenuAdp = new MainMenuAdp1(BlogDetails.this, menuItems);
                            menu_lv1.setAdapter(mainMenuAdp);
                            // On a first load with no category, the first menu row is chosen. An
                            // empty record array makes getJSONObject(0) throw, which is logged,
                            // and then no blog page is requested.
                            if(category1_id.equals("0")){
                                category1_id=menuItems.getJSONObject(0).getString("category1_id");
                                title_txt.setText(Const.getStrFrmBase64(menuItems.getJSONObject(0).getString("category1")));
                                blogs=new JSONArray();
                                start_limit=0;
                                new MyBgTsk(2).execute();
                            }
                            // Marks the drawer as top level and hides the back-to-categories
                            // button.
                            cat_lavel=0;
                            fab2.setVisibility(View.GONE);
                            break;
                        case 1:
                            menuItems = jsonObject.getJSONArray(Const.record);
                            cat_lavel=1;
                            fab2.setVisibility(View.VISIBLE);
                            mainMenuAdp = new MainMenuAdp1(BlogDetails.this, menuItems);
                            menu_lv1.setAdapter(mainMenuAdp);
                            break;
                        case 2:
                            JSONArray record = jsonObject.getJSONArray(Const.record);
                            // Appends the rows to any earlier pages. An empty page adds nothing,
                            // but addAdp still sets loadmore again, so reaching the bottom
                            // requests the following page.
                            for (int x = 0; x < record.length(); x++) {
                                blogs.put(record.getJSONObject(x));
                            }
                            addAdp();
                            break;
                    }
                }else{
                    // A non-ok reply to a subcategory request keeps the current drawer rows and
                    // loads the current category's blogs from page 0. A non-ok reply to the other
                    // codes is ignored, so a failed page leaves loadmore cleared.
                    switch (rtype){
                        case 1:
                            blogs = new JSONArray();
                            start_limit = 0;
                            new MyBgTsk(2).execute();
                            break;
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }
    /**
     * Opens the drawer when it is closed and closes it when it is open.
     */
    public void NavNow1(View v){
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            drawer.openDrawer(GravityCompat.START);
        }
    }
}
