/*
 * Shows the details of one order and lets the user cancel it or request a return. onCreate reads
 * the order id from the intent extras and the saved login JSON, then starts background request
 * type 0. When that request succeeds it starts request type 3 to load the return reasons, and it
 * renders the order image and the base64-decoded HTML details. The cancel button asks for
 * confirmation before sending request type 2. The return button opens a dialog whose reason picker
 * fills the shared fields reason_id and reason_dt, which request type 1 then sends. An end_screen
 * broadcast closes the screen.
 */
package comet.buster.com.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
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
import android.view.Window;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import comet.buster.com.R;
import comet.buster.com.adapters.StrAdp2;
import comet.buster.com.dto.NameKeyDto;
import comet.buster.com.other.Const;
import comet.buster.com.other.FontConfig;
import comet.buster.com.other.ImageCaching;
import comet.buster.com.other.MySharedPref;
import comet.buster.com.other.Validations;
import comet.buster.com.other.WebOperations;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class OrderDetails extends AppCompatActivity {

    /**
     * Shared by every MyBgTsk: onPreExecute shows it and onPostExecute dismisses it, so
     * overlapping tasks share one dialog.
     */
    private ProgressDialog pd;
    private WebView wv1;
    /**
     * Holds the id from the extras under Const.product_id; every request except the reason list
     * sends it as the order_id parameter.
     */
    private String product_id;
    private FloatingActionButton fab2;
    private NestedScrollView scroll1;
    private TextView add_to_fav, add_to_cart;
    /**
     * First record of the order-details response; it stays null until request type 0 succeeds, so
     * ProductNow and setImg read nothing useful before then.
     */
    private JSONObject pro_dt = null;
    private TextView title_txt;
    private ImageView banner_img;
    private CardView banner_rl;
    /**
     * Login data parsed from shared preferences; it is null when nothing is stored or the stored
     * text is not valid JSON.
     */
    private JSONObject ldata = null;
    /**
     * Starts empty and is replaced by the record array of request type 3; returnOrder and rrPop
     * both read it.
     */
    private JSONArray return_reson = new JSONArray();
    /**
     * Set to the first reason when the return dialog opens and overwritten by the picker; request
     * type 1 sends it.
     */
    private String reason_id = "";
    private String reason_dt = "";

    /**
     * The broadcast reaches the end_screen receiver of every screen registered for it, this one
     * included; the finish call closes this screen directly as well.
     */
    public void HomeNow(View v) {
        sendBroadcast(new Intent(Const.end_screen));
        finish();
    }

    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.order_dt_screen);
        // Registered here and unregistered in onDestroy; the two calls must stay paired, or
        // unregistering throws or the receiver leaks.
        registerReceiver(end_screen, new IntentFilter(Const.end_screen));
        Bundle data = getIntent().getExtras();
        product_id = data.getString(Const.product_id);
        // Without a login the stored value is an empty string, JSONObject rejects it, and ldata
        // ends up null.
        try {
            MySharedPref pref = new MySharedPref();
            String res = pref.getData(getApplicationContext(), Const.ldata, "");
            ldata = new JSONObject(res);
        } catch (Exception e) {
            e.printStackTrace();
            ldata = null;
        }
        initPD();
        initUI();
        // First request; every later load follows from its onPostExecute.
        new MyBgTsk(0).execute();
    }

    /**
     * Jumps the scroll view back to the top; the fab2 button calls it.
     */
    private void scrollTo() {
        try {
            scroll1.fullScroll(NestedScrollView.FOCUS_UP);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Because the dialog is cancelable, the user can dismiss the loading message while the request
     * keeps running.
     */
    private void initPD() {
        pd = new ProgressDialog(this);
        pd.setCancelable(true);
        pd.setMessage(getString(R.string.loading));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(end_screen);
    }

    public void BegNow(View v) {
        MySharedPref pref = new MySharedPref();
        String ldata = pref.getData(getApplicationContext(), Const.ldata, "");
        // Login is judged only by the stored string being non-empty; the cart opens for a
        // logged-in user and the login screen otherwise.
        if (ldata.length() > 0) {
            startActivity(new Intent(getApplicationContext(), Cart.class));
        } else {
            startActivity(new Intent(getApplicationContext(), LoginActivity.class));
        }
    }

    /**
     * The cart badge is reread on every resume rather than once in onCreate. A non-numeric stored
     * count throws NumberFormatException, which is caught, and the badge keeps its previous state.
     */
    protected void onResume() {
        super.onResume();
        try {
            TextView cart_txt = (TextView) findViewById(R.id.count_txt);
            MySharedPref pref = new MySharedPref();
            String cart_count_str = pref.getData(getApplicationContext(), Const.cart_count, "0");
            int cart_count = Integer.parseInt(cart_count_str);
            if (cart_count > 0) {
                cart_txt.setVisibility(View.VISIBLE);
                cart_txt.setText("" + cart_count);
            } else {
                cart_txt.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void SearchNow(View v) {
        startActivity(new Intent(getApplicationContext(), Search.class));
    }

    /**
     * If pro_dt is still null or has no product_id, the exception is caught and ProductDetails
     * opens without the extra.
     */
    public void ProductNow(View v) {
        Intent intent = new Intent(getApplicationContext(), ProductDetails.class);
        try {
            intent.putExtra(Const.product_id, pro_dt.getString("product_id"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        startActivity(intent);
    }

    /**
     * Loads the banner image first, then decodes order_details with the Const base64 helper and
     * wraps it in HTML with a white background and gray text for the WebView. A failure in either
     * step skips everything after it.
     */
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    private void setUpData() {
        try {
            ImageCaching.loadImageNorm(banner_img, this, pro_dt.getString("images"));
            String mimeType = "text/html";
            String encoding = "UTF-8";
            String details = Const.getStrFrmBase641(pro_dt.getString("order_details").trim());
            String html = "<html><body bgcolor=\"#ffffff\" text=\"#4a4949\">" + details +
                    "</body></html>";
            wv1.loadData(html, mimeType, encoding);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Loads only the banner image from pro_dt, with the same guard as setUpData.
     */
    private void setImg() {
        try {
            ImageCaching.loadImageNorm(banner_img, this, pro_dt.getString("images"));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Binds the views and wires the buttons. fab2 appears once scrollY exceeds 100: at 150 it
     * shows, and at 80 it hides again.
     */
    @RequiresApi(api = Build.VERSION_CODES.M)
    private void initUI() {
        wv1 = (WebView) findViewById(R.id.wv1);
        banner_rl = (CardView) findViewById(R.id.banner_rl);
        title_txt = (TextView) findViewById(R.id.title_txt);
        scroll1 = (NestedScrollView) findViewById(R.id.scroll1);
        add_to_cart = (TextView) findViewById(R.id.add_to_cart);
        add_to_fav = (TextView) findViewById(R.id.add_to_fav);
        banner_img = (ImageView) findViewById(R.id.banner_img);
        fab2 = (FloatingActionButton) findViewById(R.id.fab2);
        fab2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                scrollTo();
            }
        });
        scroll1.setOnScrollChangeListener(new View.OnScrollChangeListener() {
            @Override
            public void onScrollChange(View v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                if (scrollY > 100) {
                    fab2.setVisibility(View.VISIBLE);
                } else {
                    fab2.setVisibility(View.GONE);
                }
            }
        });
        title_txt.setText(getString(R.string.order_details));
        FontConfig.setFontBold(this, title_txt);
        FontConfig.setFontBold(this, add_to_cart);
        FontConfig.setFontBold(this, add_to_fav);
        // Cancel order after confirmation
        add_to_fav.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the positive button starts request type 2; the negative button just closes
                // the alert.
                new AlertDialog.Builder(OrderDetails.this)
                        .setTitle(getString(R.string.want_to_del))
                        .setMessage(getString(R.string.return_msg))
                        .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                new MyBgTsk(2).execute();
                            }
                        })
                        .setNegativeButton(android.R.string.no, null).show();
            }
        });
        add_to_cart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Despite its view id, this button opens the return-request dialog.
                returnOrder();
            }
        });
    }

    /**
     * Builds the return dialog and preselects the first loaded reason. If no reasons have arrived
     * yet, et1 keeps its layout text and reason_id keeps its earlier value.
     */
    private void returnOrder() {
        try {
            final Dialog dialog = new Dialog(this);
            dialog.setCancelable(true);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.return_pop);
            RelativeLayout list_rl = (RelativeLayout) dialog.findViewById(R.id.list_rl);
            final TextView et1 = (TextView) dialog.findViewById(R.id.et1);
            final EditText et2 = (EditText) dialog.findViewById(R.id.et2);
            ImageView down_icon = (ImageView) dialog.findViewById(R.id.down_icon);
            if (return_reson != null) {
                if (return_reson.length() > 0) {
                    try {
                        et1.setText(return_reson.getJSONObject(0).getString("reason"));
                        reason_id = return_reson.getJSONObject(0).getString("reason_id");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            // The icon and the whole row forward to et1's click, so tapping any of them opens the
            // reason picker.
            down_icon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    et1.performClick();
                }
            });
            list_rl.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    et1.performClick();
                }
            });
            et1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    rrPop(et1);
                }
            });
            TextView op3 = (TextView) dialog.findViewById(R.id.op3);
            op3.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // All three checks must pass before reason_dt is captured, request type 1
                    // starts and the dialog closes; if any check fails, the dialog stays open for
                    // correction.
                    if (Validations.valEdit(OrderDetails.this, et1, getString(R.string.return_reason))) {
                        if (Validations.valEdit(OrderDetails.this, et2, getString(R.string.details))) {
                            if (Const.isOnline(OrderDetails.this)) {
                                reason_dt = et2.getText().toString();
                                new MyBgTsk(1).execute();
                                dialog.dismiss();
                            }
                        }
                    }

                }
            });
            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Lists return_reson through StrAdp2, which shows each entry's reason field. The tapped
     * position indexes that same array, so the text and reason_id always come from one entry.
     */
    private void rrPop(final TextView t1) {
        if (return_reson != null) {
            final Dialog dialog = new Dialog(this);
            dialog.setCancelable(true);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.str_pop);
            dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            ListView lv1 = (ListView) dialog.findViewById(R.id.lv1);
            StrAdp2 adp2 = new StrAdp2(this, return_reson, "reason");
            lv1.setAdapter(adp2);
            lv1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    try {
                        t1.setText(return_reson.getJSONObject(position).getString("reason"));
                        reason_id = return_reson.getJSONObject(position).getString("reason_id");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    try {
                        dialog.dismiss();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            dialog.show();
        }
    }

    public void NavNow(View v) {
        finish();
    }

    /**
     * rtype selects the request: 0 loads details, 1 sends a return, 2 cancels, and 3 loads the
     * reasons. onPostExecute switches on the same codes.
     */
    public class MyBgTsk extends AsyncTask<String, String, String> {
        private int rtype = 0;

        public MyBgTsk(int rtype) {
            this.rtype = rtype;
        }

        protected void onPreExecute() {
            super.onPreExecute();
            pd.show();
        }

        @Override
        protected String doInBackground(String... strings) {
            // Builds the URL and parameters for rtype; type 3 posts an empty parameter list.
            WebOperations wo = new WebOperations(getApplicationContext());
            List<NameKeyDto> para = new ArrayList<>();
            try {
                switch (rtype) {
                    case 0:
                        wo.setUrl(Const.getOrderDtUrl);
                        para.add(new NameKeyDto(Const.order_id, product_id));
                        para.add(new NameKeyDto(Const.user_id, ldata.getString("user_id")));
                        wo.setL1(para);
                        break;
                    case 1:
                        wo.setUrl(Const.returnOrderUrl);
                        para.add(new NameKeyDto(Const.order_id, product_id));
                        para.add(new NameKeyDto(Const.user_id, ldata.getString("user_id")));
                        para.add(new NameKeyDto(Const.reason_id, reason_id));
                        para.add(new NameKeyDto(Const.opened, "1"));
                        para.add(new NameKeyDto(Const.other_details, reason_dt));
                        wo.setL1(para);
                        break;
                    case 2:
                        wo.setUrl(Const.cancelOrderUrl);
                        para.add(new NameKeyDto(Const.order_id, product_id));
                        para.add(new NameKeyDto(Const.user_id, ldata.getString("user_id")));
                        wo.setL1(para);
                        break;
                    case 3:
                        wo.setUrl(Const.returnResonUrl);
                        wo.setL1(para);
                        break;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            String json = wo.doPost();
            return json;
        }

        /**
         * A response that fails to parse, or whose status is not ok, is ignored apart from closing
         * the progress dialog.
         */
        @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
        @Override
        protected void onPostExecute(String json) {
            super.onPostExecute(json);
            pd.dismiss();
            try {
                JSONObject jo = new JSONObject(json);
                if (jo.getString(Const.status).equals(Const.ok)) {
                    switch (rtype) {
                        case 0:
                            // The reasons request is started before the record is parsed, so it
                            // runs even if reading the record or setting up the views fails
                            // afterwards.
                            new MyBgTsk(3).execute();
                            pro_dt = jo.getJSONArray(Const.record).getJSONObject(0);
                            setUpData();
                            break;
                        case 1:
                            Toast.makeText(getApplicationContext(), jo.getString(Const.msg), 5).show();
                            break;
                        case 2:
                            Toast.makeText(getApplicationContext(), jo.getString(Const.msg), 5).show();
                            // A successful cancel closes the screen after the server message is
                            // shown.
                            finish();
                            break;
                        case 3:
                            // Replaces the reasons list; a return dialog opened before this point
                            // shows no preselected reason.
                            return_reson = jo.getJSONArray(Const.record);
                            break;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Closes only this screen, without sending the end_screen broadcast.
        finish();
    }

    /**
     * Finishes this screen when a Const.end_screen broadcast arrives, including the one HomeNow
     * sends.
     */
    private BroadcastReceiver end_screen = new BroadcastReceiver() {
        @Override
        public void onReceive(Context arg0, Intent arg1) {
            finish();
        }
    };
}
