/*
 * Collects email, name, password and mobile number, validates them and registers the user with a
 * background POST. SignUpNow runs the validators and starts MyBgTsk only when all of them pass and
 * the device is online. MyBgTsk shows the progress dialog, posts the fields to Const.reg_url, then
 * parses the JSON reply. On success the first user record is stored under Const.ldata and the
 * screen closes; otherwise a toast is shown. Back and the nav button both return to LoginActivity,
 * and the end_screen broadcast closes this screen as it does the others.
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
import android.widget.RelativeLayout;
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

public class SignUpActivity extends AppCompatActivity {

  private ProgressDialog pd;
  private EditText et1, et2, et4, et5;
  private TextView title_txt, txt1;
  private TextView et_txt1, et_txt2, et_txt4, et_txt7;
  private TextView hint_txt1, hint_txt2, hint_txt4, hint_txt6;
  /**
   * Set to 1 in onResume and back to 0 in onPause, so it reads 1 only while the activity is in the
   * foreground.
   */
  private int state = 0;

  private BroadcastReceiver end_screen = new BroadcastReceiver() {
    @Override
    public void onReceive(Context context, Intent intent) {
      finish();
    }
  };

  @Override
  protected void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.sign_up_screen);
    registerReceiver(end_screen, new IntentFilter(Const.end_screen));
    initUI();
  }

  public void SearchNow(View v) {
    Intent i = new Intent(getApplicationContext(), Search.class);
    startActivity(i);
  }

  public void HomeNow(View v) {
    sendBroadcast(new Intent(Const.end_screen));
    finish();
  }

  private void initUI() {
    RelativeLayout beg_icon_rl = (RelativeLayout) findViewById(R.id.beg_icon_rl);
    // The beg icon is hidden on this screen.
    beg_icon_rl.setVisibility(View.GONE);
    title_txt = (TextView) findViewById(R.id.title_txt);
    txt1 = (TextView) findViewById(R.id.txt1);

    et_txt1 = (TextView) findViewById(R.id.et_txt1);
    et_txt2 = (TextView) findViewById(R.id.et_txt2);
    et_txt4 = (TextView) findViewById(R.id.et_txt4);
    et_txt7 = (TextView) findViewById(R.id.et_txt7);

    hint_txt1 = (TextView) findViewById(R.id.hint_txt1);
    hint_txt2 = (TextView) findViewById(R.id.hint_txt2);
    hint_txt4 = (TextView) findViewById(R.id.hint_txt4);
    hint_txt6 = (TextView) findViewById(R.id.hint_txt6);

    et1 = (EditText) findViewById(R.id.et1);
    et2 = (EditText) findViewById(R.id.et2);
    et4 = (EditText) findViewById(R.id.et4);
    et5 = (EditText) findViewById(R.id.et5);

    title_txt.setText(getString(R.string.app_name));
    FontConfig.setFontBold(this, title_txt);
    FontConfig.setFontBoldX(this, txt1);
    FontConfig.setFontBoldX(this, et_txt1);
    FontConfig.setFontBoldX(this, et_txt2);
    FontConfig.setFontBoldX(this, et_txt4);
    FontConfig.setFontBoldX(this, et_txt7);

    FontConfig.setFontNorm(this, hint_txt1);
    FontConfig.setFontNorm(this, hint_txt2);
    FontConfig.setFontNorm(this, hint_txt4);
    FontConfig.setFontNorm(this, hint_txt6);

    FontConfig.setFontNorm(this, et1);
    FontConfig.setFontNorm(this, et2);
    FontConfig.setFontNorm(this, et4);
    FontConfig.setFontNorm(this, et5);

    // Hint labels start hidden.
    hint_txt1.setVisibility(View.GONE);
    hint_txt2.setVisibility(View.GONE);
    hint_txt4.setVisibility(View.GONE);
    hint_txt6.setVisibility(View.GONE);

    initPD();
  }

  @Override
  protected void onResume() {
    super.onResume();
    state = 1;
  }

  @Override
  protected void onPause() {
    super.onPause();
    state = 0;
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    unregisterReceiver(end_screen);
  }

  private void initPD() {
    pd = new ProgressDialog(this);
    pd.setCancelable(true);
    pd.setMessage(getString(R.string.loading));
  }

  public void SignUpNow(View v) {

    // The && chain short-circuits from left to right, so once one check returns false the later
    // checks are skipped. Const.isOnline is consulted only after all four fields have passed.
    if (Validations.valEditEmail(this, et1, getString(R.string.email)) && Validations.valEdit(this, et2, getString(R.string.name)) && Validations.valEditPassword(this, et4, getString(R.string.password)) && Validations.valEditMob(this, et5, getString(R.string.mobile_number)) && Const.isOnline(this)) {
      new MyBgTsk().execute();
    }
  }

  public void NavNow(View v) {
    // Opens LoginActivity before finishing, so the user lands on the login screen instead of
    // whatever screen was below.
    startActivity(new Intent(getApplicationContext(), LoginActivity.class));
    finish();
  }

  @Override
  public void onBackPressed() {
    startActivity(new Intent(getApplicationContext(), LoginActivity.class));
    finish();
  }

  /**
   * The progress dialog is shown before the request and dismissed before parsing, so it closes on
   * both the success and the failure paths.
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
      wo.setUrl(Const.reg_url);
      List<NameKeyDto> l1 = new ArrayList<>();
      l1.add(new NameKeyDto(Const.name, et2.getText().toString()));
      // The is_register field is sent as the fixed string "3" along with the form fields.
      l1.add(new NameKeyDto(Const.is_register, "3"));
      l1.add(new NameKeyDto(Const.mobile, et5.getText().toString()));
      l1.add(new NameKeyDto(Const.email, et1.getText().toString()));
      l1.add(new NameKeyDto(Const.password, et4.getText().toString()));
      wo.setL1(l1);
      return wo.doPost();
    }

    @Override
    protected void onPostExecute(String s) {
      super.onPostExecute(s);
      pd.dismiss();
      try {
        // Any parse problem lands in the catch and shows signup_failed. That includes a null or
        // non-JSON reply from doPost, a missing status key and an empty record array.
        JSONObject o = new JSONObject(s);
        if (o.getString(Const.status).equals(Const.ok)) {
          JSONObject user = o.getJSONArray(Const.record).getJSONObject(0);
          // Stores the user object as its JSON text. SettingsActivity.BegNow treats any non-empty
          // value here as a logged-in user.
          new MySharedPref().saveData(getApplicationContext(), Const.ldata, user + "");
          finish();
        } else {
          // When the status is not ok, the server's msg text is shown as given.
          Toast.makeText(getApplicationContext(), o.getString(Const.msg), 6).show();
        }
      } catch (Exception e) {
        e.printStackTrace();
        Toast.makeText(getApplicationContext(), getString(R.string.signup_failed), 6).show();
      }
    }
  }

}
