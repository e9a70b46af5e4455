/*
 * Shows one product's details screen, fetched from the server by the id passed in the launching
 * intent. onCreate reads the saved login record, binds the views and starts MyBgTsk(0). When that
 * fetch succeeds, proDt is filled and setUpData writes it into the views, with addRadio building
 * the image pager and its radio indicators. Later taps start MyBgTsk with another rtype to add to
 * the cart, add to the wishlist or check a zip code. The share, wishlist and cart actions read the
 * proDt and ldata fields, so they work only after the fetch and, except for sharing, only once a
 * login record is stored.
 */
package comet.buster.com.activity;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.ColorStateList;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import comet.buster.com.R;
import comet.buster.com.adapters.ViewPagerAdapter;
import comet.buster.com.dto.NameKeyDto;
import comet.buster.com.fragment.ImageFrag;
import comet.buster.com.other.Const;
import comet.buster.com.other.FontConfig;
import comet.buster.com.other.MySharedPref;
import comet.buster.com.other.Validations;
import comet.buster.com.other.WebOperations;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ProductDetails extends AppCompatActivity {

    private TextView title_txt;
    private TextView count_reviews;

    private TextView add_to_fav;
    private TextView off;
    private TextView price1;

    private ProgressDialog pd;

    /**
     * Product record from the first element of the fetch response; stays null until MyBgTsk(0)
     * succeeds, so the share methods guard on it and the wishlist handler relies on the
     * surrounding catch.
     */
    private JSONObject proDt = null;
    private JSONArray galleryData = null;

    /**
     * Read once in onCreate from the intent extras; a launch without extras throws there, before
     * any view is set up.
     */
    private String product_id;
    private Button chk_bt;

    private EditText zip_code;
    private WebView details;

    private TextView txt1, txt2, txt4, txt6;
    private TextView stock;
    private TextView condition;
    private TextView data1, data2, data3, data4;
    private TextView pro_title, model, brand;
    private ViewPager banner_img;
    private RadioGroup rg1;
    /**
     * Stored login record, or null when nothing parses; a null value sends cart, wishlist, review
     * and bag taps to LoginActivity instead.
     */
    private JSONObject ldata = null;
    private EditText quantity;
    private TextView category;
    private NestedScrollView scroll1;
    private TextView out_of_stock;
    private CardView banner_rl;
    private TextView price_txt;
    private FloatingActionButton fab2;
    private RatingBar rt1;
    private RelativeLayout prtl;
    private ImageView fav_icon;
    /**
     * Set by the button that starts a cart request and read in onPostExecute case 1: 0 shows a
     * toast, 1 moves on to AdressSection.
     */
    private int cr_type = 0;
    private RelativeLayout price_layout;
    private TextView price;
    private TextView add_to_cart;
    private TextView txt_chk;
    private TextView sku_code;

    /**
     * Sends Const.end_screen so every activity registered for it finishes; this one also finishes
     * through its own end_screen receiver.
     */
    public void HomeNow(View view) {
        sendBroadcast(new Intent(Const.end_screen));
        finish();
    }

    /**
     * Shares the product slug as plain text through a chooser; when proDt is still null the
     * getString call throws inside the try and nothing opens.
     */
    public void ShareNow(View view) {
        try {
            Intent sharingIntent = new Intent(Intent.ACTION_SEND);
            sharingIntent.setType("text/plain");
            sharingIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
            sharingIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name));
            sharingIntent.putExtra(Intent.EXTRA_TEXT, Const.getStrFrmBase64(proDt.getString("slug")));
            startActivity(Intent.createChooser(sharingIntent, "Share"));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pro_dt_screen);

        // getExtras() must be non-null here, so callers have to put Const.product_id into the
        // intent.
        product_id = getIntent().getExtras().getString(Const.product_id);

        // Registered here and unregistered in onDestroy; the two calls must stay paired or the
        // receiver leaks or the unregister throws.
        registerReceiver(end_screen, new IntentFilter(Const.end_screen));
        try {
            // If the stored value does not parse as a JSON object, ldata becomes null and the
            // screen behaves as logged out.
            ldata = new JSONObject(new MySharedPref().getData(getApplicationContext(), Const.ldata, ""));
        } catch (Exception e) {
            e.printStackTrace();
            ldata = null;
        }

        initPD();
        initUI();
        // initPD and initUI must run first, because the task shows pd and onPostExecute writes
        // into the bound views.
        new MyBgTsk(0).execute();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(end_screen);
    }

    /**
     * This share handler and the four below it put the slug into a fixed share URL and open it
     * through fireIntent; each does nothing until proDt is loaded.
     */
    public void FbNow(View view) {
        try {
            if (proDt != null) {
                fireIntent("https://www.facebook.com/sharer.php?u=" + Const.getStrFrmBase64(proDt.getString("slug")));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void TwtNow(View view) {
        try {
            if (proDt != null) {
                fireIntent("https://twitter.com/intent/tweet?source=shop.example&url=" + Const.getStrFrmBase64(proDt.getString("slug")));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void GpNow(View view) {
        try {
            if (proDt != null) {
                fireIntent("https://plus.google.com/share?url=" + Const.getStrFrmBase64(proDt.getString("slug")));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void LinkNow(View view) {
        try {
            if (proDt != null) {
                fireIntent("https://www.linkedin.com/shareArticle/?url=" + Const.getStrFrmBase64(proDt.getString("slug")));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void PrtNow(View view) {
        try {
            if (proDt != null) {
                fireIntent("https://in.pinterest.com/pin/create/button/?url=" + Const.getStrFrmBase64(proDt.getString("slug")));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens any URL with ACTION_VIEW; if no app can handle it, the exception is only printed.
     */
    private void fireIntent(String url) {
        try {
            Intent i = new Intent(Intent.ACTION_VIEW);
            i.setData(Uri.parse(url));
            startActivity(i);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Lets HomeNow on any screen close this one through the shared Const.end_screen action.
     */
    private BroadcastReceiver end_screen = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            finish();
        }
    };

    /**
     * Used by fab2 to jump back to the top of the scroll view.
     */
    private void scrollTo() {
        try {
            scroll1.fullScroll(View.FOCUS_UP);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initPD() {
        pd = new ProgressDialog(this);
        // Cancelable, so the user can dismiss the dialog with back while the request keeps running
        // and onPostExecute still applies the result.
        pd.setCancelable(true);
        pd.setMessage(getString(R.string.loading));
    }

    /**
     * The bag icon opens the cart only when a login record exists, else the login screen.
     */
    public void BegNow(View view) {
        if (ldata != null) {
            startActivity(new Intent(getApplicationContext(), Cart.class));
        } else {
            startActivity(new Intent(getApplicationContext(), LoginActivity.class));
        }
    }

    public void SearchNow(View view) {
        startActivity(new Intent(getApplicationContext(), Search.class));
    }

    /**
     * Marked for Lollipop because of setImageTintList on the wishlist icon.
     */
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    private void setUpData() {
        try {

            // Parsed first: a missing or non-numeric quantity throws straight to the outer catch,
            // so none of the fields below get filled.
            int qty = Integer.parseInt(proDt.getString("quantity"));

            // The flag strings are compared exactly, so only "1" counts as cash on delivery
            // available; any other value shows the unavailable text.
            if (proDt.getString("is_cod").equals("1")) {
                data2.setText(getString(R.string.cod_avail));
                data2.setTextColor(getResources().getColor(R.color.green));
            } else {
                data2.setText(getString(R.string.cod_not_avail));
                data2.setTextColor(getResources().getColor(R.color.red));
            }

            pro_title.setText(Const.getStrFrmBase64(proDt.getString("heading")));
            sku_code.setText(Const.getStrFrmBase64(proDt.getString("code")));
            brand.setText(Const.getStrFrmBase64(proDt.getString("brand")));
            model.setText(Const.getStrFrmBase64(proDt.getString("model")));

            // "0" means new; every other value, including an unexpected one, is shown as old.
            if (proDt.getString("is_condition").equals("0")) {
                condition.setText(" | " + getString(R.string.new1));
            } else {
                condition.setText(" | " + getString(R.string.old1));
            }

            System.out.println("slug12-------------------" + Const.getStrFrmBase64(proDt.getString("slug")));

            System.out.println("slug12--------1-----------" + proDt.getString("is_discount"));

            // The description and specification are joined into one HTML page for the WebView,
            // each trimmed and passed through Const.getStrFrmBase641.
            String data = "<html><body bgcolor=\"#ffffff\" text=\"#4a4949\"><b>" + getString(R.string.description) + ":</b> " + Const.getStrFrmBase641(proDt.getString("description")).trim() +
                    "</br><b>" + getString(R.string.specification) + ":</b> " + Const.getStrFrmBase641(proDt.getString("compare")).trim() + "</br></body></html>";

            details.loadData(
                    data,
                    "text/html", "UTF-8");

            // The heart is tinted with the app colour when the product is already wishlisted;
            // fav_icon's click handler reads the same field.
            if (proDt.getString("wishlists_status").equals("1")) {
                fav_icon.setImageTintList(ColorStateList.valueOf(ContextCompat.getColor(this, R.color.app_color)));
            } else {
                fav_icon.setImageTintList(ColorStateList.valueOf(ContextCompat.getColor(this, R.color.dgry)));
            }
            // The category text fills both the top title and the category label.
            title_txt.setText(Const.getStrFrmBase64(proDt.getString("category1")));
            category.setText(Const.getStrFrmBase64(proDt.getString("category1")));

            // A record without a gallery array still gets the main image page. The inner catch
            // keeps a malformed gallery from stopping the stock and price steps below.
            try {
                galleryData = proDt.optJSONArray("gallery_data");
                if (galleryData == null) {
                    galleryData = new JSONArray();
                }
                addRadio();
            } catch (Exception e) {
                e.printStackTrace();
            }

            // A quantity of zero or below hides both buy buttons, so no cart request can start for
            // an out-of-stock item.
            if (qty <= 0) {
                add_to_cart.setVisibility(View.GONE);
                add_to_fav.setVisibility(View.GONE);
                stock.setText(getString(R.string.out_of_stock));
                stock.setTextColor(ColorStateList.valueOf(ContextCompat.getColor(this, R.color.red)));
            } else {
                add_to_cart.setVisibility(View.VISIBLE);
                add_to_fav.setVisibility(View.VISIBLE);
                stock.setText(getString(R.string.in_stock));
                stock.setTextColor(ColorStateList.valueOf(ContextCompat.getColor(this, R.color.green)));
            }

            try {
                // An MRP of zero or less hides the whole price block; a non-integer MRP such as
                // "999.50" fails parseInt and the catch below hides it too.
                if (Integer.parseInt(proDt.getString("mrp_price")) > 0) {
                    price.setText(proDt.getString("mrp_price"));
                    price1.setText(proDt.getString("price_app"));

                    try {
                        // percentage saved against the MRP
                        double p1 = 100 - ((Double.parseDouble(proDt.getString("price_app")) / Double.parseDouble(proDt.getString("mrp_price"))) * 100);
                        // Worked example: price_app 799 against mrp_price 1000 gives 100 - 79.9 =
                        // 20.1, rounded to 20, shown as "20 % Off".
                        int p2 = (int) Math.round(p1);

                        off.setText(p2 + " % Off");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // The prepaid discount line shows only when is_discount is "1", with the
                    // discount value placed into the text.
                    if (proDt.getString("is_discount").equals("1")) {
                        data1.setVisibility(View.VISIBLE);
                        data1.setText("Flat " + proDt.getString("discount") + "% Discount on Prepaid Orders");
                    } else {
                        data1.setVisibility(View.GONE);
                    }
                } else {
                    price_layout.setVisibility(View.GONE);
                    data1.setVisibility(View.GONE);
                }

            } catch (Exception e) {
                // Any parse failure in the price step hides the price block and the discount line
                // instead of showing partial prices.
                e.printStackTrace();
                price_layout.setVisibility(View.GONE);
                data1.setVisibility(View.GONE);
            }

            count_reviews.setText(proDt.getString("count_reviews") + " " + getString(R.string.reviews));
            try {
                // optString returns an empty value for a missing key, so the length test keeps the
                // rating bar at its default then; a non-numeric rating is caught below.
                if (proDt.optString("avg_ratings") != null && proDt.optString("avg_ratings").length() > 0) {
                    Float value = Float.parseFloat(proDt.optString("avg_ratings"));
                    rt1.setRating(value);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds one pager page and one radio button per image, giving each button the id equal to its
     * page index so the two can drive each other.
     */
    private void addRadio() {

        try {

            // Clearing first lets a repeat call rebuild the indicators without duplicate ids.
            rg1.removeAllViews();
            ViewPagerAdapter adapter = new ViewPagerAdapter(getSupportFragmentManager());

            // page 0 is the main product image, the following pages come from the gallery
            for (int i = 0; i < galleryData.length() + 1; i++) {
                RadioButton new_radio = new RadioButton(this);

                // The radio id equals the page index, which both onCheckedChanged here and
                // onPageSelected in initUI depend on.
                new_radio.setId(i);
                rg1.addView(new_radio);

                if (i == 0) {
                    adapter.addFragment(new ImageFrag(proDt.getString("images"), proDt.getString("thumbnail1"), Const.getStrFrmBase64(proDt.getString("heading"))), "" + i);
                } else {
                    // Page i shows gallery entry i - 1, because page 0 holds the main image. With
                    // two gallery entries there are three pages and radio ids 0, 1 and 2.
                    adapter.addFragment(new ImageFrag(galleryData.getJSONObject(i - 1).getString("images"), galleryData.getJSONObject(i - 1).getString("thumbnail1"), Const.getStrFrmBase64(proDt.getString("heading"))), "" + i);
                }
            }

            // The limit covers every page, so all image fragments stay loaded while swiping.
            banner_img.setOffscreenPageLimit(galleryData.length() + 1);
            banner_img.setAdapter(adapter);

            // The first indicator is checked before the listener below is attached, so this
            // initial check does not move the pager.
            RadioButton rd1 = (RadioButton) rg1.findViewById(0);
            rd1.setChecked(true);

            // Tapping a dot moves the pager to the page with the same index as the dot's id.
            rg1.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup group, int checkedId) {
                    RadioButton new_radio = (RadioButton) group.findViewById(checkedId);
                    if (new_radio.isChecked()) {
                        banner_img.setCurrentItem(checkedId);
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reloading ldata here picks up a login made in LoginActivity opened from this screen, and
     * refreshes the cart badge.
     */
    @Override
    protected void onResume() {
        super.onResume();

        try {
            // When this parse throws, checkCart is skipped and ldata is set to null.
            ldata = new JSONObject(new MySharedPref().getData(getApplicationContext(), Const.ldata, ""));
            checkCart();
        } catch (Exception e) {
            e.printStackTrace();
            ldata = null;
        }
    }

    /**
     * Shows the stored cart count on the badge, or hides the badge when the count is zero or
     * below.
     */
    private void checkCart() {
        TextView cartcount = (TextView) findViewById(R.id.count_txt);

        // The count is kept as a string in shared preferences with "0" as its default; a
        // non-numeric stored value throws out of checkCart.
        int cart = Integer.parseInt(new MySharedPref().getData(getApplicationContext(), Const.cart_count, "0"));

        if (cart > 0) {
            cartcount.setVisibility(View.VISIBLE);
            cartcount.setText("" + cart);
        } else {
            cartcount.setVisibility(View.GONE);
        }
    }

    /**
     * One request per instance, chosen by rtype: 0 fetches the product, 1 adds to the cart, 2 adds
     * to the wishlist, 3 checks a zip code. Each instance shows pd before the request and
     * dismisses it afterwards.
     */
    public class MyBgTsk extends AsyncTask<String, String, String> {

        /**
         * Chooses both the request built in doInBackground and the branch taken in onPostExecute,
         * so each case number must match in the two switches.
         */
        private int rtype = 0;

        public MyBgTsk(int rtype) {
            this.rtype = rtype;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pd.show();
        }

        @Override
        protected String doInBackground(String[] params) {
            // Built off the main thread; doPost runs here, while the views are touched only in
            // onPostExecute.
            WebOperations webOperations = new WebOperations(getApplicationContext());
            List<NameKeyDto> l1 = new ArrayList<NameKeyDto>();

            try {

                // No default case, so an unknown rtype posts with no URL or parameters set.
                switch (rtype) {
                    case 0:

                        webOperations.setUrl(Const.getProductDtUrl);

                        l1.add(new NameKeyDto(Const.product_id, product_id));
                        // A missing login sends user id "0", so the fetch still works for guests;
                        // the wishlist status then comes back for that id.
                        try {
                            if (ldata != null) {
                                l1.add(new NameKeyDto(Const.user_id, ldata.getString("user_id")));
                            } else {
                                l1.add(new NameKeyDto(Const.user_id, "0"));
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                            l1.add(new NameKeyDto(Const.user_id, "0"));
                        }

                        webOperations.setL1(l1);
                        break;
                    case 1:

                        // Cases 1 and 2 read ldata without a null check; their callers start them
                        // only when ldata is non-null.
                        webOperations.setUrl(Const.addToCartUrl);
                        l1.add(new NameKeyDto(Const.product_id, product_id));
                        // If the login record lacks user_id or name, the exception skips the
                        // remaining parameters and the catch below still lets doPost run with what
                        // was added.
                        l1.add(new NameKeyDto(Const.user_id, ldata.getString("user_id")));
                        l1.add(new NameKeyDto(Const.name, Const.getStrFrmBase64(ldata.getString("name"))));
                        l1.add(new NameKeyDto(Const.brand_id, proDt.getString("brand_id")));
                        l1.add(new NameKeyDto(Const.qty, "1"));
                        webOperations.setL1(l1);
                        break;
                    case 2:

                        // Sends the fixed value "3" for Const.is_wishlists along with the user's
                        // contact details from the login record.
                        webOperations.setUrl(Const.addToFavUrl);
                        l1.add(new NameKeyDto(Const.is_wishlists, "3"));
                        l1.add(new NameKeyDto(Const.product_id, product_id));
                        l1.add(new NameKeyDto(Const.user_id, ldata.getString("user_id")));
                        l1.add(new NameKeyDto(Const.name, Const.getStrFrmBase64(ldata.getString("name"))));
                        l1.add(new NameKeyDto(Const.mobile, ldata.getString("mobile")));
                        l1.add(new NameKeyDto(Const.email, Const.getStrFrmBase64(ldata.getString("email"))));
                        webOperations.setL1(l1);
                        break;
                    case 3:
                        // Reads the zip field from this worker thread; chk_bt validates the field
                        // before starting this case.
                        webOperations.setUrl(Const.checkZipUrl);
                        l1.add(new NameKeyDto(Const.zip_code, zip_code.getText().toString()));
                        webOperations.setL1(l1);

                }

            } catch (Exception e) {
                // A failure while building parameters is only printed; the post below is still
                // sent.
                e.printStackTrace();
            }
            // The raw response string is handed to onPostExecute, which parses it as JSON.
            return webOperations.doPost();
        }

        @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // Dismissed before parsing, so the dialog closes even when the response is not valid
            // JSON and the catch below swallows it.
            pd.dismiss();
            try {
                JSONObject jobj = new JSONObject(result);
                // Only a status equal to Const.ok reaches the per-request branches; any other
                // status shows the server's message.
                if (jobj.getString(Const.status).equals(Const.ok)) {
                    switch (rtype) {
                        case 0:

                            JSONArray main = jobj.getJSONArray(Const.record);
                            // Only the first record is used; an empty record array throws and
                            // leaves proDt unchanged.
                            proDt = main.getJSONObject(0);
                            setUpData();
                            break;
                        case 1:

                            // The badge count is kept locally: a stored "3" becomes "4" after each
                            // successful add, without asking the server for the cart.
                            int cart_count = Integer.parseInt(new MySharedPref().getData(getApplicationContext(), Const.cart_count, "0")) + 1;
                            new MySharedPref().saveData(getApplicationContext(), Const.cart_count, "" + cart_count);

                            // cr_type 1 comes from the add_to_fav view: after the same cart add,
                            // it opens AdressSection with rtype 1 and closes this screen.
                            if (cr_type == 1) {
                                Intent i3 = new Intent(getApplicationContext(), AdressSection.class);
                                i3.putExtra(Const.rtype, 1);
                                startActivity(i3);
                                finish();
                            } else {
                                Toast.makeText(getApplicationContext(), getString(R.string.item_added_cart), 5).show();
                            }

                            checkCart();
                            break;
                        case 2:

                            // The heart is tinted and the status set locally on success, without
                            // reloading the product, so another tap sends no second add.
                            fav_icon.setImageTintList(ColorStateList.valueOf(ContextCompat.getColor(ProductDetails.this, R.color.app_color)));
                            proDt.put("wishlists_status", "1");

                            // The local wishlist count is raised by one, the same way as the cart
                            // count above.
                            int fav_count = Integer.parseInt(new MySharedPref().getData(getApplicationContext(), Const.fav_count, "0")) + 1;
                            new MySharedPref().saveData(getApplicationContext(), Const.fav_count, "" + fav_count);
                            Toast.makeText(getApplicationContext(), getString(R.string.item_added_fav), 5).show();
                            break;
                        case 3:
                            // For the zip check the server's message is shown as the result,
                            // whatever it says about delivery.
                            Toast.makeText(getApplicationContext(), jobj.getString(Const.msg), 5).show();
                            break;
                    }
                } else {
                    // A non-ok status shows the server message; a response without Const.msg
                    // throws and is only printed.
                    Toast.makeText(getApplicationContext(), jobj.getString(Const.msg), 5).show();
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Marked for Marshmallow because setOnScrollChangeListener on a plain View needs that API
     * level.
     */
    @RequiresApi(api = Build.VERSION_CODES.M)
    private void initUI() {

        stock = (TextView) findViewById(R.id.stock);
        condition = (TextView) findViewById(R.id.condition);
        model = (TextView) findViewById(R.id.model);
        brand = (TextView) findViewById(R.id.brand);
        out_of_stock = (TextView) findViewById(R.id.out_of_stock);
        price_layout = (RelativeLayout) findViewById(R.id.price_layout);
        pro_title = (TextView) findViewById(R.id.pro_title);
        fav_icon = (ImageView) findViewById(R.id.fav_icon);
        prtl = (RelativeLayout) findViewById(R.id.prtl);
        data1 = (TextView) findViewById(R.id.data1);
        data2 = (TextView) findViewById(R.id.data2);
        data3 = (TextView) findViewById(R.id.data3);
        data4 = (TextView) findViewById(R.id.data4);
        rt1 = (RatingBar) findViewById(R.id.rt1);
        count_reviews = (TextView) findViewById(R.id.count_reviews);

        txt_chk = (TextView) findViewById(R.id.txt_chk);
        chk_bt = (Button) findViewById(R.id.chk_bt);
        zip_code = (EditText) findViewById(R.id.zip_code);

        quantity = (EditText) findViewById(R.id.quantity);

        banner_rl = (CardView) findViewById(R.id.banner_rl);
        title_txt = (TextView) findViewById(R.id.title_txt);
        scroll1 = (NestedScrollView) findViewById(R.id.scroll1);
        add_to_cart = (TextView) findViewById(R.id.add_to_cart);
        add_to_fav = (TextView) findViewById(R.id.add_to_fav);
        txt1 = (TextView) findViewById(R.id.txt1);

        price1 = (TextView) findViewById(R.id.price1);

        price_txt = (TextView) findViewById(R.id.price_txt);
        sku_code = (TextView) findViewById(R.id.sku_code);
        txt2 = (TextView) findViewById(R.id.txt2);
        details = (WebView) findViewById(R.id.details);

        txt4 = (TextView) findViewById(R.id.txt4);
        category = (TextView) findViewById(R.id.category);

        txt6 = (TextView) findViewById(R.id.txt6);
        price = (TextView) findViewById(R.id.price);
        off = (TextView) findViewById(R.id.off);
        banner_img = (ViewPager) findViewById(R.id.banner_img);
        rg1 = (RadioGroup) findViewById(R.id.rg1);
        fab2 = (FloatingActionButton) findViewById(R.id.fab2);
        // fab2 starts hidden until the scroll listener below shows it; tapping it scrolls to the
        // top.
        fab2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                scrollTo();
            }
        });

        scroll1.setOnScrollChangeListener(new View.OnScrollChangeListener() {
            @Override
            public void onScrollChange(View v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                // For example, scrollY 150 shows the button, while 100 or less hides it again.
                if (scrollY > 100) {
                    fab2.setVisibility(View.VISIBLE);
                } else {
                    fab2.setVisibility(View.GONE);
                }
            }
        });

        FontConfig.setFontBold(this, title_txt);
        FontConfig.setFontBold(this, add_to_cart);
        FontConfig.setFontBold(this, add_to_fav);

        // The zip check starts only when the field passes Validations.valEdit and the device is
        // online.
        chk_bt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The && order means the online check runs only after the field passes validation.
                if (Validations.valEdit(ProductDetails.this, zip_code, getString(R.string.zip_code)) && Const.isOnline(ProductDetails.this)) {
                    new MyBgTsk(3).execute();
                }
            }
        });

        // Guests are sent to login; a logged-in user gets a cart add that ends with a toast,
        // because cr_type is reset to 0.
        add_to_cart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                {
                    if (ldata != null) {
                        cr_type = 0;
                        new MyBgTsk(1).execute();
                    } else {
                        startActivity(new Intent(getApplicationContext(), LoginActivity.class));
                    }
                }
            }
        });

        // Swiping selects the radio whose id equals the new page index, keeping the dots in step
        // with the pager.
        banner_img.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Relies on addRadio having created a radio with this id for every page.
                RadioButton rd1 = (RadioButton) rg1.findViewById(position);
                rd1.setChecked(true);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // Despite the view name, this starts the same cart request as add_to_cart, with cr_type 1
        // so success leads to AdressSection.
        add_to_fav.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ldata != null) {
                    cr_type = 1;
                    new MyBgTsk(1).execute();
                } else {
                    startActivity(new Intent(getApplicationContext(), LoginActivity.class));
                }
            }
        });

        // Only a product whose wishlists_status is "0" starts the wishlist request; once it is
        // "1", either from the server or after onPostExecute case 2, taps do nothing.
        fav_icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Before the fetch completes proDt is null, so this throws and the catch
                    // ignores the tap.
                    if (proDt.getString("wishlists_status").equals("0")) {
                        if (ldata != null) {
                            new MyBgTsk(2).execute();
                        } else {
                            startActivity(new Intent(getApplicationContext(), LoginActivity.class));
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * The toolbar back button and the system back both just close this screen.
     */
    public void NavNow(View view) {
        finish();
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    /**
     * Reviews opens only for a logged-in user and receives the same product id; guests are sent to
     * login.
     */
    public void ReviewNow(View view) {
        if (ldata != null) {
            Intent i1 = new Intent(getApplicationContext(), Reviews.class);
            i1.putExtra(Const.product_id, product_id);
            startActivity(i1);
        } else {
            startActivity(new Intent(getApplicationContext(), LoginActivity.class));
        }
    }
}
