/*
 * Shows a content page fetched from the server by the content id passed in the launch extras, with
 * the title from the extras in the header. onCreate prepares the progress dialog and views before
 * starting MyBgTsk, because its callbacks use both. The first record of the result has its Base64
 * description decoded into HTML and loaded into the WebView. An end_screen receiver, registered in
 * onCreate and unregistered in onDestroy, lets any screen close this one. onResume refreshes the
 * cart count badge from shared preferences.
 */
package comet.buster.com.activity;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import comet.buster.com.R;
import comet.buster.com.dto.NameKeyDto;
import comet.buster.com.other.Const;
import comet.buster.com.other.FontConfig;
import comet.buster.com.other.MySharedPref;
import comet.buster.com.other.WebOperations;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class About1 extends AppCompatActivity {
    private String content_id = "";
    private WebView contentView;
    private String title = "";
    private TextView title_txt;
    private ProgressDialog progressDialog;

    /**
     * Any Const.end_screen broadcast finishes this activity, including the one sent from HomeNow.
     */
    private BroadcastReceiver end_screen = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            finish();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about1);
        // getExtras() must not be null here, so the launching intent has to carry both the
        // content_id and title extras.
        content_id = getIntent().getExtras().getString(Const.content_id);
        registerReceiver(end_screen, new IntentFilter(Const.end_screen));
        title = getIntent().getExtras().getString(Const.title);
        initPd();
        initUI();
        new MyBgTsk(0).execute();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(end_screen);
    }

    /**
     * Broadcasting end_screen first closes every screen listening for it, then this activity
     * finishes as well.
     */
    public void HomeNow(View v) {
        sendBroadcast(new Intent(Const.end_screen));
        finish();
    }

    public void BegNow(View v) {
        // A non-empty login JSON under Const.ldata counts as logged in, which opens the cart;
        // otherwise the login screen opens.
        if (new MySharedPref().getData(getApplicationContext(), Const.ldata, "").length() > 0)
            startActivity(new Intent(getApplicationContext(), Cart.class));
        else
            startActivity(new Intent(getApplicationContext(), LoginActivity.class));
    }


    public void SearchNow(View v) {
        startActivity(new Intent(getApplicationContext(), Search.class));
    }

    public void NavNow(View v) {
        finish();
    }

    private void initPd() {
        progressDialog = new ProgressDialog(this);
        progressDialog.setCancelable(true);
        progressDialog.setMessage(getString(R.string.loading));
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    private void setupData(JSONObject mainObj) {

        try {
            System.out.println("content-----------------------" + Const.getStrFrmBase641(mainObj.getString("description")));

            // The decoded description is trimmed and wrapped in a minimal HTML page with a white
            // background and grey text before being loaded as UTF-8.
            String htmlContent =
                    "<html>" +
                    "<body bgcolor=\"#ffffff\" text=\"#4a4949\">" +
                    Const.getStrFrmBase641(mainObj.getString("description")).trim() +
                    "</body>" +
                    "</html>";
            contentView.loadDataWithBaseURL(null, htmlContent, "text/html", "UTF-8", null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public class MyBgTsk extends AsyncTask<String, String, String> {
        private int rtype;

        public MyBgTsk(int rtype) {
            this.rtype = rtype;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The dialog is cancelable, so the user may dismiss it before the request ends;
            // onPostExecute dismisses it either way.
            progressDialog.show();
        }

        @Override
        protected String doInBackground(String[] strings) {
            WebOperations serviceAccess = new WebOperations(getApplicationContext());
            List<NameKeyDto> l1 = new ArrayList<>();
            switch (rtype) {
                case 0:
                    serviceAccess.setUrl(Const.getContentUrl);
                    try {
                        // The only field posted is the content id taken from the launch extras.
                        l1.add(new NameKeyDto(Const.content_id, content_id));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
            }
            serviceAccess.setL1(l1);
            String result = serviceAccess.doPost();
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            progressDialog.dismiss();
            try {
                JSONObject mainObj = new JSONObject(result);
                // Content is shown only when the status equals Const.ok, and then only the first
                // element of the record array. Any other status, a missing key or a result that is
                // not JSON leaves the WebView empty.
                if (mainObj.getString(Const.status).equals(Const.ok)) {
                    JSONObject cdata = mainObj.getJSONArray(Const.record).getJSONObject(0);
                    setupData(cdata);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            TextView count_txt = (TextView) findViewById(R.id.count_txt);
            // The cart count is stored as a string that defaults to "0". For example, "3" shows a
            // badge reading 3 and "0" hides it. A non-numeric value throws, which leaves the badge
            // as it was.
            int n = Integer.parseInt(new MySharedPref().getData(getApplicationContext(), Const.cart_count, "0"));
            if (n > 0) {
                count_txt.setVisibility(View.VISIBLE);
                count_txt.setText("" + n);
            } else
                count_txt.setVisibility(View.GONE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initUI() {
        title_txt = (TextView) findViewById(R.id.title_txt);
        contentView = (WebView) findViewById(R.id.lv1);
        // The bold font is applied before the title text is set from the extras.
        FontConfig.setFontBoldX(this, title_txt);
        title_txt.setText(title);
    }
}
