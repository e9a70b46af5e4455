/*
 * Asks for an email address and posts it to the password-reset endpoint. SubmitNow validates the
 * field and checks connectivity, then starts MyBgTsk, which shows a progress dialog and sends the
 * email. The response decides whether the screen closes with a confirmation or stays open showing
 * the server's message. Like the other screens, it closes on the shared end_screen broadcast.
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
import android.support.design.widget.TextInputEditText;
import android.support.design.widget.TextInputLayout;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import comet.buster.com.R;
import comet.buster.com.dto.NameKeyDto;
import comet.buster.com.other.Const;
import comet.buster.com.other.FontConfig;
import comet.buster.com.other.Validations;
import comet.buster.com.other.WebOperations;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class ForgotActivity extends AppCompatActivity {

    private TextView title_txt, txt1, txt2;
    private TextInputLayout text_in1;
    private TextInputEditText et_main;
    private ProgressDialog pd;

    /**
     * Lets HomeNow on any screen close this one too.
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
        setContentView(R.layout.forgot_screen);
        registerReceiver(end_screen, new IntentFilter(Const.end_screen));
        initUI();
    }

    @Override
    protected void onDestroy() {
        // pd is created in onCreate through initUI, so it exists here; dismissing first keeps the
        // dialog from outliving the window.
        pd.dismiss();
        super.onDestroy();
        unregisterReceiver(end_screen);
    }

    public void HomeNow(View v) {
        sendBroadcast(new Intent(Const.end_screen));
        finish();
    }

    private void initUI() {
        RelativeLayout rl_bg = (RelativeLayout) findViewById(R.id.beg_icon_rl);
        // Hides the cart shortcut in the shared header on this screen.
        rl_bg.setVisibility(View.GONE);

        title_txt = (TextView) findViewById(R.id.title_txt);
        txt1 = (TextView) findViewById(R.id.txt1);
        txt2 = (TextView) findViewById(R.id.txt2);
        text_in1 = (TextInputLayout) findViewById(R.id.text_in1);
        et_main = (TextInputEditText) findViewById(R.id.et1);
        title_txt.setText(getString(R.string.app_name));
        FontConfig.setFontBold(this, title_txt);
        FontConfig.setFontNorm(this, txt1);
        FontConfig.setFontBoldX(this, txt2);
        FontConfig.setFontBold(this, et_main);
        initPD();
    }

    public void SearchNow(View v) {
        startActivity(new Intent(getApplicationContext(), Search.class));
    }

    private void initPD() {
        pd = new ProgressDialog(this);
        pd.setCancelable(true);
        pd.setMessage(getString(R.string.loading));
    }

    public void SubmitNow(View v) {
        // A request is sent only if valEdit accepts the field and the device reports a connection;
        // otherwise nothing is posted from here.
        if (Validations.valEdit(this, et_main, getString(R.string.email))) {
            if (Const.isOnline(this)) {
                new MyBgTsk().execute();
            }
        }
    }

    public class MyBgTsk extends AsyncTask<String, String, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pd.show();
        }

        @Override
        protected String doInBackground(String... strings) {
            WebOperations wb = new WebOperations(getApplicationContext());
            wb.setUrl(Const.forgot_url);
            List<NameKeyDto> nameKeyDtoList = new ArrayList<>();
            // The email text is read when the task runs, not when the button is pressed.
            nameKeyDtoList.add(new NameKeyDto(Const.email, et_main.getText().toString()));
            wb.setL1(nameKeyDtoList);
            return wb.doPost();
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            pd.dismiss();
            try {
                JSONObject jo = new JSONObject(s);
                // Success confirms that the link was sent and closes the screen. Any other status
                // shows the server's msg and keeps the form open for another try.
                if (jo.getString(Const.status).equals(Const.ok)) {
                    Toast.makeText(getApplicationContext(), getString(R.string.link_sent_ml), 6).show();
                    finish();
                } else {
                    Toast.makeText(getApplicationContext(), jo.getString(Const.msg), 6).show();
                }
            } catch (Exception e) {
                e.printStackTrace();
                // Covers a null or unparsable response and a missing status or msg field.
                Toast.makeText(getApplicationContext(), getString(R.string.req_failed), 6).show();
            }
        }
    }

    public void NavNow(View v) {
        finish();
    }

    @Override
    public void onBackPressed() {
        finish();
    }
}
