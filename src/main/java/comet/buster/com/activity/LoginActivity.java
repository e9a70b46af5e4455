/*
 * Drives the login form: LoginNow validates the two fields and connectivity, then MyBgTsk shows
 * the progress dialog, posts through WebOperations in the background and parses the JSON reply on
 * the main thread. A receiver for the Const.end_screen action lives from onCreate to onDestroy and
 * finishes the screen; HomeNow sends that action. The dialog is built once by initUI and reused
 * for every request.
 */
package comet.buster.com.activity;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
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

/**
 * Login screen. On success it stores the returned user record as the login data and closes. It
 * also links to registration and to the password reset screen.
 */
public class LoginActivity extends AppCompatActivity {

    private ProgressDialog pd;
    private EditText et1, et2;
    private TextView title_txt;

    private BroadcastReceiver end_screen = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            finish();
        }
    };

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login_screen);
        registerReceiver(end_screen, new IntentFilter(Const.end_screen));
        initUI();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate; unregistering a receiver that is not registered
        // throws IllegalArgumentException.
        unregisterReceiver(end_screen);
    }

    public void SearchNow(View v) {
        startActivity(new Intent(getApplicationContext(), Search.class));
    }

    public void HomeNow(View v) {
        // Every screen registered for Const.end_screen closes, this one included; finish() also
        // runs at once because the broadcast arrives asynchronously.
        sendBroadcast(new Intent(Const.end_screen));
        finish();
    }

    public void NavNow(View v) {
        // Closes only this screen, without the broadcast.
        finish();
    }

    private void initUI() {
        title_txt = (TextView) findViewById(R.id.title_txt);
        et1 = (EditText) findViewById(R.id.et1);
        et2 = (EditText) findViewById(R.id.et2);
        title_txt.setText(getString(R.string.login));
        FontConfig.setFontBold(this, title_txt);
        FontConfig.setFontNorm(this, et1);
        FontConfig.setFontNorm(this, et2);
        initPD();
    }

    private void initPD() {
        pd = new ProgressDialog(this);
        // A cancelable dialog can be dismissed with back, but that does not cancel the running
        // task, and onPostExecute still runs.
        pd.setCancelable(true);
        pd.setMessage(getString(R.string.loading));
    }

    public void LoginNow(View v) {
        // The && chain stops at the first failing check, so an empty email shows only "Please
        // enter email". The network check comes last and shows no message of its own.
        if (Validations.valEditEmail(this, et1, getString(R.string.email)) && Validations.valEdit(this, et2, getString(R.string.password)) && Const.isOnline(this)) {
            // A new task per tap, since an AsyncTask instance can be executed only once.
            new MyBgTsk().execute();
        }
    }

    public void SignUpNow(View v) {
        // SignUpActivity's back returns here by starting a new LoginActivity, so this one closes.
        startActivity(new Intent(getApplicationContext(), SignUpActivity.class));
        finish();
    }

    public void ForgotNow(View v) {
        startActivity(new Intent(getApplicationContext(), ForgotActivity.class));
    }

    /**
     * Posts the email and password to Const.login_url off the main thread.
     */
    public class MyBgTsk extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pd.show();
        }

        @Override
        protected String doInBackground(String... strings) {
            WebOperations wo = new WebOperations(getApplicationContext());
            wo.setUrl(Const.login_url);
            List<NameKeyDto> l1 = new ArrayList<>();
            l1.add(new NameKeyDto(Const.email, et1.getText().toString()));
            // The fields are read when the task runs and sent untrimmed, though the validation
            // trimmed them.
            l1.add(new NameKeyDto(Const.password, et2.getText().toString()));
            wo.setL1(l1);
            return wo.doPost();
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            // Dismissed before parsing so the dialog closes whatever the reply holds.
            pd.dismiss();
            try {
                // doPost gives "" on any failure; new JSONObject("") throws, so the catch shows
                // req_failed.
                JSONObject o = new JSONObject(s);
                if (o.getString(Const.status).equals(Const.ok)) {
                    // The first record is the user record, saved as JSON text under Const.ldata as
                    // SignUpActivity does.
                    JSONObject user = o.getJSONArray(Const.record).getJSONObject(0);
                    // user + "" stores the record's compact JSON text, which
                    // GCMRegistrationIntentService later parses for name and user_id.
                    new MySharedPref().saveData(getApplicationContext(), Const.ldata, user + "");
                    finish();
                } else {
                    // Any status other than ok shows the reply's msg and keeps the screen open for
                    // another try; a reply without msg falls through to req_failed.
                    Toast.makeText(getApplicationContext(), o.getString(Const.msg), Toast.LENGTH_SHORT).show();
                }
            } catch (Exception e) {
                e.printStackTrace();
                Toast.makeText(getApplicationContext(), getString(R.string.req_failed), Toast.LENGTH_SHORT).show();
            }
        }
    }
}
