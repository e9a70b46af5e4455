/*
 * Runs the home screen of a shopping app with a side drawer, a banner slider, a category list, a
 * cart badge and a scroll-to-top button. onCreate inflates the layout, registers the broadcast
 * receiver, binds views and, when online, starts two MyBgTsk posts: type 2 fills front_cats and
 * renders it into lv1, and type 1 fills sliderArray and builds the banner pages with a matching
 * RadioGroup. onResume re-reads the stored login JSON into ldata, updates the drawer header and
 * cart badge, posts the push token and rebuilds the drawer menu. The drawer's item positions lead
 * to different screens depending on whether ldata is empty. Pull-to-refresh reruns both tasks, and
 * one progress dialog is shared by every MyBgTsk.
 */
package comet.buster.com.activity;

import android.annotation.SuppressLint;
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
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v4.widget.NestedScrollView;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.google.firebase.iid.FirebaseInstanceId;

import comet.buster.com.R;
import comet.buster.com.adapters.MainHomeAdp;
import comet.buster.com.adapters.MainHomeAdp1;
import comet.buster.com.adapters.MainMenuAdp;
import comet.buster.com.adapters.MainMenuAdp3;
import comet.buster.com.adapters.ViewPagerAdapter;
import comet.buster.com.dto.MenuDto;
import comet.buster.com.dto.NameKeyDto;
import comet.buster.com.fragment.ImageFrag;
import comet.buster.com.other.Const;
import comet.buster.com.other.FontConfig;
import comet.buster.com.other.MySharedPref;
import comet.buster.com.other.WebOperations;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Background tasks write the JSON fields below, and the UI thread reads them later in addRadio,
 * addAdp and the menu listeners, so these fields are the hand-off between network results and
 * views.
 */
public class MainActivity extends AppCompatActivity {

    private TextView title_txt,nav_name,nav_email;
    private NavigationView navigationView;
    private ProgressDialog pd;
    private NestedScrollView scroll1;
    private RadioGroup rg1;
    private SwipeRefreshLayout swipe1;
    private ViewPager banner_img;
    private DrawerLayout drawer;
    private LinearLayout lv1;
    private ListView menu_lv1;
    private MainMenuAdp mainMenuAdp;
    /**
     * Replaced on every initMenu call; the click listener reads this field, so a position always
     * indexes the list that is on screen.
     */
    private List<MenuDto> menuList=new ArrayList<>();
    private TextView count_txt;
    private JSONArray front_cats=new JSONArray();
    private int count=0;
    private FloatingActionButton fab2;
    /**
     * Set true on the first refreshMain broadcast and never cleared, so later broadcasts do
     * nothing for this activity instance.
     */
    private boolean init=false;
    /**
     * An empty ldata means no user is logged in; it is only refreshed in onResume while online.
     * The category fields hold "0" and cat_name holds "" unless assigned elsewhere.
     */
    private String ldata="",category1_id="0",category2_id="0",category3_id="0",brand_id="0",cat_name="";
    private JSONArray sliderArray=new JSONArray();
    private int position=0;

    /**
     * Must run before any MyBgTsk is executed, because onPreExecute calls pd.show() on this
     * dialog; being cancelable, the user can dismiss it before a response arrives.
     */
    private void initPD(){
        pd=new ProgressDialog(this);
        pd.setCancelable(true);
        pd.setMessage(getString(R.string.loading));
    }

    /**
     * Listens for Const.refreshMain2; it is registered in onCreate and unregistered in onDestroy,
     * so it only fires while the activity exists.
     */
    BroadcastReceiver refreshMain=new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if(!init){
                init=true;
                System.out.println("refreshmain_-----------------");
                scrollTo();
            }

        }
    };

    //--------------------------Add Banner------------------------
    private void addRadio() {
        // Any JSON error, such as a slide missing "images" or "thumbnail1", is caught below and
        // leaves the slider partly built.
        try {
            // Clearing first stops indicators from piling up when pull-to-refresh reloads the
            // slides.
            rg1.removeAllViews();
            System.out.println("addr------------------");
            ViewPagerAdapter vpAdapter = new ViewPagerAdapter(getSupportFragmentManager());
            for (int i = 0; i < sliderArray.length(); i++) {
                RadioButton rb = new RadioButton(this);
                // Each radio id equals its slide index (3 slides give ids 0, 1 and 2), which lets
                // findViewById(position) in onPageSelected and setCurrentItem(checkedId) below map
                // both ways.
                rb.setId(i);
                rg1.addView(rb);
                System.out.println("addr---------1---------" + i);
                vpAdapter.addFragment(new ImageFrag(sliderArray.getJSONObject(i).getString("images"), sliderArray.getJSONObject(i).getString("thumbnail1"), ""), "" + i);
            }
            // A limit equal to the slide count keeps every banner fragment alive instead of
            // recreating it while swiping.
            banner_img.setOffscreenPageLimit(sliderArray.length());

            banner_img.setAdapter(vpAdapter);

            // Id 0 always exists here because addRadio is only called when sliderArray has at
            // least one element.
            RadioButton rr=(RadioButton)rg1.findViewById(0);
            rr.setChecked(true);

            rg1.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup group, int checkedId) {

                    // The group reports the newly checked id; the isChecked test makes sure the
                    // page only moves for a button that is actually checked.
                    RadioButton rr=(RadioButton)group.findViewById(checkedId);
                    if(rr.isChecked()){
                        banner_img.setCurrentItem(checkedId);
                    }
                }
            });
            System.out.println("addr-------done-----------");
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Forwards the current category fields to ProductList; with the initial values that is
     * cat_name "" and all three ids "0".
     */
    private void OpenProList(){
        Intent io=new Intent(getApplicationContext(), ProductList.class);
        io.putExtra(Const.cat_name,cat_name);
        io.putExtra(Const.category1_id,category1_id);
        io.putExtra(Const.category2_id,category2_id);
        io.putExtra(Const.category3_id,category3_id);
        startActivity(io);
    }

    /**
     * Posts the user's name, user id and current Firebase push token to Const.updateTokeUrl each
     * time onResume runs while online.
     */
    public class TokenUpTsk extends AsyncTask<String,String,String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... strings) {
            WebOperations wo1=new WebOperations(getApplicationContext());
            List<NameKeyDto> l1=new ArrayList<>();
            wo1.setUrl(Const.updateTokeUrl);
            try {
                System.out.println("token--------------");
                // With no stored login the stored string is "", JSONObject throws, and the catch
                // lets the post go out with only the pairs added before the failure.
                JSONObject jo=new JSONObject(new MySharedPref().getData(getApplicationContext(),Const.ldata,""));
                // The stored name is passed through Const.getStrFrmBase64 before sending, the same
                // way onResume prepares it for display.
                l1.add(new NameKeyDto(Const.name,Const.getStrFrmBase64(jo.getString("name"))));
                l1.add(new NameKeyDto(Const.user_id,jo.getString("user_id")));
                l1.add(new NameKeyDto(Const.android_token,FirebaseInstanceId.getInstance().getToken()));
            }catch (Exception e){
                e.printStackTrace();
            }
            wo1.setL1(l1);
            return wo1.doPost();
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            try {
                // The reply is only parsed for its status; a non-JSON or failed reply ends in the
                // catch and has no effect on the screen.
                JSONObject jo=new JSONObject(s);
                if(jo.getString(Const.status).equals(Const.ok)){

                }
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Offline, nothing is refreshed: the header, badge and menu keep whatever the last online
        // resume set.
        if(Const.isOnline(this)){
            try {
                ldata=new MySharedPref().getData(getApplicationContext(),Const.ldata,"");
                if(ldata.length()>0){
                    JSONObject jo=new JSONObject(ldata);
                    nav_email.setText(Const.getStrFrmBase64(jo.getString("name")));
                    // Removes the login click handler that a previous logged-out resume may have
                    // attached.
                    nav_email.setOnClickListener(null);
                    // The badge comes from the count saved in preferences; for example "3" shows
                    // the badge with 3, while "0" or a negative value hides it.
                    int cartcount=Integer.parseInt(new MySharedPref().getData(getApplicationContext(),Const.cart_count,"0"));
                    if(cartcount>0){
                        count_txt.setVisibility(View.VISIBLE);
                        count_txt.setText(""+cartcount);
                    }else {
                        count_txt.setVisibility(View.GONE);
                    }
                }else {
                    nav_email.setText(getString(R.string.login));
                    nav_email.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            startActivity(new Intent(getApplicationContext(),LoginActivity.class));
                        }
                    });
                }
            }catch (Exception e){
                e.printStackTrace();
            }
            TokenUpTsk tut=new TokenUpTsk();
            tut.execute();
            // Rebuilt here, not once in onCreate, so the drawer follows login or logout done on
            // other screens.
            initMenu();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be inflated before initUI, whose findViewById calls would otherwise
        // return null.
        setContentView(R.layout.activity_main1);
        registerReceiver(refreshMain,new IntentFilter(Const.refreshMain2));
        initPD();
        initUI();

        // Both tasks call pd.show() on the same dialog when executed, so the first reply to arrive
        // dismisses it while the other may still be loading.
        if(Const.isOnline(this)){
            MyBgTsk mb=new MyBgTsk(2);
            mb.execute();
            MyBgTsk mb1=new MyBgTsk(1);
            mb1.execute();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with registerReceiver in onCreate; leaving the receiver registered after destroy
        // would leak the activity.
        unregisterReceiver(refreshMain);
    }

    private void initMenu(){
        menuList=new ArrayList<>();
        menuList.add(new MenuDto(R.drawable.home_icon,getString(R.string.home),""));
        menuList.add(new MenuDto(R.drawable.categories_icon,getString(R.string.categories),""));
        // The "4" in the description slot is sent to BlogDetails as category1_id when this item is
        // tapped.
        menuList.add(new MenuDto(R.drawable.blogs_icon,getString(R.string.blogs),"4"));
        // Logged out, the list has 5 items (positions 0 to 4); logged in, it has 11 (positions 0
        // to 10), and the switch below relies on this order.
        if(ldata.length()<=0){
            menuList.add(new MenuDto(R.drawable.login_icon,getString(R.string.login),""));
            menuList.add(new MenuDto(R.drawable.reg_icon,getString(R.string.register),""));
        }else {
            menuList.add(new MenuDto(R.drawable.orders_icon,getString(R.string.orders),""));
            menuList.add(new MenuDto(R.drawable.orders_icon,getString(R.string.order_returns),""));
            menuList.add(new MenuDto(R.drawable.address_icon,getString(R.string.address),""));
            menuList.add(new MenuDto(R.drawable.favs_icon,getString(R.string.my_reviews),""));
            menuList.add(new MenuDto(R.drawable.wishlist_icon,getString(R.string.wishlist),""));
            menuList.add(new MenuDto(R.drawable.settings_icon,getString(R.string.settings),""));
            menuList.add(new MenuDto(R.drawable.noti_icon,getString(R.string.notifications),""));
            menuList.add(new MenuDto(R.drawable.logout_icon,getString(R.string.logout),""));
        }

        MainMenuAdp3 mainMenuAdp3=new MainMenuAdp3(this,menuList);
        menu_lv1.setAdapter(mainMenuAdp3);

        menu_lv1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The drawer is closed before any navigation; position 0, Home, has no case and
                // only closes the drawer.
                if(drawer.isDrawerOpen(Gravity.START)){
                    drawer.closeDrawer(Gravity.START);
                }
                switch (i){
                    case 1:
                        startActivity(new Intent(getApplicationContext(),Categories.class));
                        break;
                    case 2:
                        Intent io=new Intent(getApplicationContext(),BlogDetails.class);
                        io.putExtra(Const.category1_id,menuList.get(i).getDescription());
                        io.putExtra(Const.category1,menuList.get(i).getTitle());
                        startActivity(io);
                        break;
                    case 3:
                        // Position 3 is Login when logged out and Orders when logged in; position
                        // 4 is Register or Order returns the same way.
                        if(ldata.length()<=0){
                            startActivity(new Intent(getApplicationContext(),LoginActivity.class));
                        }else {
                            startActivity(new Intent(getApplicationContext(),Orders.class));
                        }
                        break;
                    case 4:
                        if(ldata.length()<=0){
                            startActivity(new Intent(getApplicationContext(),SignUpActivity.class));
                        }else {
                            startActivity(new Intent(getApplicationContext(),RetrunOrders.class));
                        }
                        break;
                    case 6:
                        // Positions 5 to 10 only exist in the logged-in list, and each one checks
                        // ldata again before opening its screen.
                        if(ldata.length()<=0){
                            return;
                        }
                        startActivity(new Intent(getApplicationContext(),MyReviews.class));
                        break;
                    case 5:
                        if(ldata.length()<=0){
                            return;
                        }
                        startActivity(new Intent(getApplicationContext(),AdressSection.class));
                        break;
                    case 7:
                        if(ldata.length()<=0){
                            return;
                        }
                        Intent io1=new Intent(getApplicationContext(),Fav.class);
                        startActivity(io1);
                        break;
                    case 8:
                        if(ldata.length()<=0){
                            return;
                        }
                        startActivity(new Intent(getApplicationContext(),SettingsActivity.class));
                        break;
                    case 9:
                        if(ldata.length()<=0){
                            return;
                        }
                        startActivity(new Intent(getApplicationContext(),Notification.class));
                        break;

                    case 10:
                        if(ldata.length()<=0){

                        }else {
                            // Logging out clears the stored login and resets the favourites, cart
                            // and notification counts to "0". MainActivity is then restarted and
                            // this instance finished, so the new instance reads the empty ldata
                            // and shows the logged-out menu.
                            new MySharedPref().saveData(getApplicationContext(),Const.ldata,"");
                            new MySharedPref().saveData(getApplicationContext(), Const.fav_count,"0");
                            new MySharedPref().saveData(getApplicationContext(),Const.cart_count,"0");
                            new MySharedPref().saveData(getApplicationContext(),Const.noti_count,"0");
                            Toast.makeText(getApplicationContext(),getString(R.string.logout_succ),7).show();
                            startActivity(new Intent(getApplicationContext(),MainActivity.class));
                            finish();
                        }
                        break;
                }
            }
        });
    }
    //-----------------------------Background Task------------------------------------------
    public class MyBgTsk extends AsyncTask<String,String,String>{

        /**
         * Selects the request: 1 loads slider banners and 2 loads front categories.
         */
        private int rtype=0;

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
            WebOperations wo=new WebOperations(getApplicationContext());
            List<NameKeyDto> l1=new ArrayList<>();
            switch (rtype){
                case 1:
                    wo.setUrl(Const.getSliderUrl);
                    // The slider request sends is_type "3"; the category request sends no
                    // parameters.
                    l1.add(new NameKeyDto(Const.is_type,"3"));
                    wo.setL1(l1);
                    break;
                case 2:
                    wo.setUrl(Const.getFrontCatUrl);
                    wo.setL1(l1);
                    break;
            }
            return wo.doPost();
        }

        @SuppressLint("RestrictedApi")
        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            // The dialog is dismissed before parsing, so it closes even when the reply is not
            // valid JSON.
            pd.dismiss();
            try {
                {
                    System.out.println("asdfgh-----------" + rtype + "-----------" + s);
                    JSONObject jo = new JSONObject(s);
                    // Replies whose status is not Const.ok are ignored, leaving the previous
                    // slider or category list on screen.
                    if (jo.getString(Const.status).equals(Const.ok)) {
                        switch (rtype){
                            case 1:
                                sliderArray=jo.getJSONArray(Const.record);
                                // An empty slider record skips addRadio, which would otherwise
                                // fail looking up radio id 0.
                                if(sliderArray.length()>0){
                                    addRadio();
                                }
                                break;
                            case 2:
                                front_cats=jo.getJSONArray(Const.record);
                                // Old category views are removed before addAdp so that a refresh
                                // replaces the list instead of appending a second copy.
                                lv1.removeAllViews();
                                addAdp();
                                break;
                        }
                    }
                }
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }

    //--------------------------------Add Adapter---------------------------
    @RequiresApi(api = Build.VERSION_CODES.M)
    private void addAdp(){

        // Both adapters receive the same front_cats array; MainHomeAdp1 is also given lv1, and
        // setItemInLayout is called on it to populate that layout.
        MainHomeAdp mainHomeAdp=new MainHomeAdp(MainActivity.this,front_cats);
        MainHomeAdp1 mainHomeAdp1=new MainHomeAdp1(MainActivity.this,front_cats,lv1);
        mainHomeAdp1.setItemInLayout();

        // Closes the drawer if it was open when the category reply arrived.
        if(drawer.isDrawerOpen(Gravity.START)){
            drawer.closeDrawer(Gravity.START);
        }

        // View.setOnScrollChangeListener needs API 23, which is why this method carries the
        // RequiresApi annotation.
        scroll1.setOnScrollChangeListener(new View.OnScrollChangeListener() {
            @Override
            public void onScrollChange(View v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                View view1 = scroll1.getChildAt(scroll1.getChildCount() - 1);

                // scrollY is the new vertical scroll offset in pixels. Past 100 px (for example 150),
                // pull-to-refresh is disabled so it can't fire mid-list, and the back-to-top
                // button is shown. Near the top this is reversed.
                if(scrollY>100){
                    swipe1.setEnabled(false);
                    fab2.setVisibility(View.VISIBLE);
                }else {
                    swipe1.setEnabled(true);
                    fab2.setVisibility(View.GONE);
                }

            }
        });
    }

    //----------------------------Initializing UI---------------------------
    private void initUI() {
        // Every view used elsewhere is looked up here, so initUI must run before any task,
        // listener or onResume touches these fields.
        swipe1 = (SwipeRefreshLayout) findViewById(R.id.swipe1);
        title_txt = (TextView) findViewById(R.id.title_txt);
        scroll1 = (NestedScrollView) findViewById(R.id.scroll1);
        rg1 = (RadioGroup) findViewById(R.id.rg1);
        banner_img = (ViewPager) findViewById(R.id.banner_img);
        lv1 = (LinearLayout) findViewById(R.id.lv1);
        menu_lv1 = (ListView) findViewById(R.id.menu_lv1);
        navigationView = (NavigationView) findViewById(R.id.nav_view);
        drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        count_txt = (TextView) findViewById(R.id.count_txt);
        fab2 = (FloatingActionButton) findViewById(R.id.fab2);
        nav_name = (TextView)findViewById(R.id.nav_name);
        nav_email = (TextView)findViewById(R.id.nav_email);

        // Shown only after scrolling past 100 px, the button takes the list straight back to the
        // top.
        fab2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                scrollTo();
            }
        });

        // Applies a bold font to the title and the regular font to both drawer header lines.
        FontConfig.setFontBold(this,title_txt);
        FontConfig.setFontNorm(this,nav_name);
        FontConfig.setFontNorm(this,nav_email);

        swipe1.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {

                if(Const.isOnline(MainActivity.this)){
                    // The swipe spinner is stopped at once; the shared progress dialog shows
                    // loading for both reloads instead.
                    swipe1.setRefreshing(false);
                    MyBgTsk mb=new MyBgTsk(2);
                    mb.execute();
                    MyBgTsk mb1=new MyBgTsk(1);
                    mb1.execute();
                }
            }
        });

        banner_img.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Radio ids equal page indexes, so checking this button moves the indicator to the
                // page just shown.
                RadioButton rb = (RadioButton) rg1.findViewById(position);
                rb.setChecked(true);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

    }

    /**
     * Called from the scroll-to-top button and from the first refreshMain broadcast; FOCUS_UP
     * jumps the NestedScrollView to its top.
     */
    private void scrollTo() {
        try {
            System.out.println("refreshmain_------3-----------");

            scroll1.fullScroll(View.FOCUS_UP);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Toggles the drawer; the View argument matches the signature Android uses for onClick
     * handlers set in a layout.
     */
    public void NavNow(View view){
        if(drawer.isDrawerOpen(Gravity.START)){
            drawer.closeDrawer(Gravity.START);
        }else {
            drawer.openDrawer(Gravity.START);
        }
    }

    @Override
    public void onBackPressed() {
        // Back closes an open drawer first; only with the drawer closed does the exit check apply.
        if(drawer.isDrawerOpen(Gravity.START)){
            drawer.closeDrawer(Gravity.START);
        }else {
            // The first back press only warns and raises count to 1, and any later press finishes
            // the activity, because count is never reset.
            if(count>0){
                finish();
            }else {
                count++;
                Toast.makeText(getApplicationContext(),getString(R.string.press_again),6).show();
            }
        }
    }

    public void SearchNow(View view){
        startActivity(new Intent(getApplicationContext(),Search.class));
    }

    /**
     * The cart opens only with stored login data from the last online resume; otherwise the login
     * screen opens.
     */
    public void BegNow(View view){
        if(ldata.length()>0){
            startActivity(new Intent(getApplicationContext(),Cart.class));
        }else {
            startActivity(new Intent(getApplicationContext(),LoginActivity.class));
        }
    }
}
