/*
 * Changes the signed-in user's password. LoginNow checks the three fields in turn, the connection,
 * and that both new-password entries match, then starts MyBgTsk. The task reads the stored login
 * JSON, posts the user id, decoded name, old and new password, and shows the server's message,
 * closing the screen only on an ok status. The header actions and the end_screen receiver behave
 * as on the other screens.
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
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import comet.buster.com.R;
import comet.buster.com.dto.NameKeyDto;
import comet.buster.com.other.Const;
import comet.buster.com.other.FontConfig;
import comet.buster.com.other.MySharedPref;
import comet.buster.com.other.Validations;
import comet.buster.com.other.WebOperations;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class ChangePassword extends AppCompatActivity {

    /**
     * et1 holds the old password, and et2 and et3 the new one and its repeat, matching the labels
     * LoginNow passes to Validations.
     */
    private EditText et1, et3, et2;
    private TextView title_txt, op3;
    private ProgressDialog pd;
    /**
     * Filled from stored preferences each time the task runs; it stays null until then.
     */
    private JSONObject ldata = null;

    private BroadcastReceiver end_screen = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            finish();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change);
        // Paired with unregisterReceiver in onDestroy, so a Home press on another screen also
        // closes this one while it is in the back stack.
        registerReceiver(end_screen, new IntentFilter(Const.end_screen));

        initPd();
        initUI();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(end_screen);
    }

    public void HomeNow(View v) {
        sendBroadcast(new Intent(Const.end_screen));
        finish();
    }

    public void SearchNow(View v) {
        startActivity(new Intent(getApplicationContext(), Search.class));
    }

    public void BegNow(View v) {
        if (new MySharedPref().getData(getApplicationContext(), Const.ldata, "").length() > 0)
            startActivity(new Intent(getApplicationContext(), Cart.class));
        else
            startActivity(new Intent(getApplicationContext(), LoginActivity.class));
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {

            TextView count_txt = (TextView) findViewById(R.id.count_txt);
            int m_count = Integer.parseInt(new MySharedPref().getData(getApplicationContext(), Const.cart_count, "0"));

            if (m_count > 0) {
                count_txt.setVisibility(View.VISIBLE);
                count_txt.setText(m_count + "");
            } else
                count_txt.setVisibility(View.GONE);
        } catch (Exception e) {

            e.printStackTrace();
        }

    }


    public void NavNow(View v) {
        finish();
    }

    private void initPd() {
        pd = new ProgressDialog(this);
        // The user can dismiss the dialog, but the request still completes and onPostExecute still
        // runs.
        pd.setCancelable(true);
        pd.setMessage(getString(R.string.loading));
    }

    /**
     * The nested checks stop at the first empty field; when offline, this method neither sends a
     * request nor shows a message of its own.
     */
    public void LoginNow(View v) {
        if (Validations.valEdit(this, et1, getString(R.string.old_pass)))
            if (Validations.valEdit(this, et2, getString(R.string.new_pass)))
                if (Validations.valEdit(this, et3, getString(R.string.new_pass)))


                    if (Const.isOnline(this)) {
                        // Compares the raw text exactly, so a difference in spaces or letter case
                        // counts as a mismatch.
                        if (et2.getText().toString().equals(et3.getText().toString()))
                            new MyBgTsk().execute();
                        else Toast.makeText(getApplicationContext(), getString(R.string.new_pass_same), 5).show();
                    }

    }

    private void initUI() {
        et1 = (EditText) findViewById(R.id.et1);
        title_txt = (TextView) findViewById(R.id.title_txt);
        et3 = (EditText) findViewById(R.id.et3);
        et2 = (EditText) findViewById(R.id.et2);
        op3 = (TextView) findViewById(R.id.op3);


        title_txt.setText(getString(R.string.change_password));

        FontConfig.setFontNorm(this, et1);
        FontConfig.setFontBold(this, title_txt);
        FontConfig.setFontNorm(this, et3);
        FontConfig.setFontNorm(this, et2);
        FontConfig.setFontBold(this, op3);

    }

    public class MyBgTsk extends AsyncTask<String, String, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pd.show();
        }

        @Override
        protected String doInBackground(String... args) {
            WebOperations webOperations = new WebOperations(getApplicationContext());
            webOperations.setUrl(Const.change_pass_url);

            List<NameKeyDto> params = new ArrayList<>();
            // If the stored login data is missing or malformed, the exception is only logged and
            // the request is posted with whatever parameters were added before it.
            try {
                ldata = new JSONObject(new MySharedPref().getData(getApplicationContext(), Const.ldata, ""));
                params.add(new NameKeyDto(Const.user_id, ldata.getString("user_id")));
                // The stored name is Base64, so it is decoded before sending.
                params.add(new NameKeyDto(Const.name, Const.getStrFrmBase64(ldata.getString("name"))));
                params.add(new NameKeyDto(Const.old_password, et1.getText().toString()));
                params.add(new NameKeyDto(Const.password, et2.getText().toString()));
            } catch (Exception e) {
                e.printStackTrace();
            }

            webOperations.setL1(params);

            return webOperations.doPost();
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            pd.dismiss();
            JSONObject jo;
            try {
                jo = new JSONObject(result);

                String status = jo.getString(Const.status);
                // The server's message is shown whether or not the change succeeded.
                Toast.makeText(getApplicationContext(), jo.getString(Const.msg), 6).show();

                // Only an ok status closes the screen; otherwise the fields stay filled so the
                // user can correct them and retry.
                if (status.equals(Const.ok)) {
                    finish();
                }


            } catch (Exception e) {
                // A null or unparseable response, or a missing status or msg key, falls back to
                // the generic failure text.
                e.printStackTrace();
                Toast.makeText(getApplicationContext(), getString(R.string.pass_update_failed), 6).show();
            }
        }
    }
}
