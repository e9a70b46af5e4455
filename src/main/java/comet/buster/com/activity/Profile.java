/*
 * Lets a signed-in user view and edit their email, name and mobile number. onCreate parses the
 * saved ldata JSON from shared preferences, and loadData fills the three fields from it, decoding
 * email and name from Base64. SignUpNow validates the fields and, when online, MyBgTsk posts them
 * with the saved user_id. On an ok reply the same ldata object is updated, stored again, and the
 * screen closes. The end_screen receiver registered in onCreate closes this screen when HomeNow is
 * used anywhere, and onDestroy unregisters it.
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

public class Profile extends AppCompatActivity {
    private TextView title_txt,et_txt1,et_txt2,et_txt7,hint_txt1,hint_txt2,hint_txt6;
    private EditText et1,et2,et5;
    private ProgressDialog pd;
    private int state=0;

    /**
     * Parsed once in onCreate. It stays null if nothing is saved or the text is not JSON, and then
     * loadData only logs the failure.
     */
    private JSONObject ldata=null;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.profile);

        registerReceiver(end_screen,new IntentFilter(Const.end_screen));
        try{
            ldata=new JSONObject(new MySharedPref().getData(getApplicationContext(),Const.ldata,""));
        }catch (Exception e){
            e.printStackTrace();
        }
        initUI();
        loadData();
    }
    /**
     * Broadcasts end_screen so every activity registered for it finishes, then finishes this one
     * too.
     */
    public void HomeNow(View v){
        Intent i=new Intent(Const.end_screen);
        sendBroadcast(i);
        finish();
    }

    public void BegNow(View v){
        // A non-empty saved ldata string counts as signed in and opens the cart; otherwise the
        // login screen opens.
        if(new MySharedPref().getData(getApplicationContext(),Const.ldata,"").length()>0) {
            Intent i = new Intent(getApplicationContext(), Cart.class);
            startActivity(i);
        }else{
            Intent i = new Intent(getApplicationContext(), LoginActivity.class);
            startActivity(i);
        }

    }

    private void loadData(){
        try {
            // email and name are stored Base64-encoded and mobile as plain text; MyBgTsk writes
            // them back in the same form.
            et1.setText(Const.getStrFrmBase64(ldata.getString("email")));
            et2.setText(Const.getStrFrmBase64(ldata.getString("name")));
            et5.setText(ldata.getString("mobile"));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    private void initUI(){
        title_txt=(TextView)findViewById(R.id.title_txt);
        et_txt1=(TextView)findViewById(R.id.et_txt1);
        et_txt2=(TextView)findViewById(R.id.et_txt2);
        et_txt7=(TextView)findViewById(R.id.et_txt7);
        hint_txt1=(TextView)findViewById(R.id.hint_txt1);
        hint_txt2=(TextView)findViewById(R.id.hint_txt2);
        hint_txt6=(TextView)findViewById(R.id.hint_txt6);
        et1=(EditText)findViewById(R.id.et1);
        et2=(EditText)findViewById(R.id.et2);
        et5=(EditText)findViewById(R.id.et5);

        title_txt.setText(getString(R.string.profile));
        FontConfig.setFontBold(this,title_txt);
        FontConfig.setFontBoldX(this,et_txt1);
        FontConfig.setFontBoldX(this,et_txt2);
        FontConfig.setFontBoldX(this,et_txt7);
        FontConfig.setFontNorm(this,hint_txt1);
        FontConfig.setFontNorm(this,hint_txt2);
        FontConfig.setFontNorm(this,hint_txt6);
        FontConfig.setFontNorm(this,et1);
        FontConfig.setFontNorm(this,et2);
        FontConfig.setFontNorm(this,et5);

        hint_txt1.setVisibility(View.GONE);
        hint_txt2.setVisibility(View.GONE);
        hint_txt6.setVisibility(View.GONE);



        initPD();
    }
    public void SearchNow(View v){
        Intent i=new Intent(getApplicationContext(),Search.class);
        startActivity(i);
    }

    @Override
    protected void onResume() {
        super.onResume();
        state=1;
        try{
            TextView count_txt=(TextView)findViewById(R.id.count_txt);
            // The badge count is read as a string, and an unparsable value is only logged.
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
    @Override
    protected void onPause() {
        super.onPause();
        state=0;
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(end_screen);
    }
    private void initPD(){
        pd=new ProgressDialog(this);
        pd.setCancelable(true);
        pd.setMessage(getString(R.string.loading));
    }
    public void SignUpNow(View v){
        // The checks run in order and stop at the first failing field. If the device is offline,
        // nothing is sent.
        if(!Validations.valEditEmail(this,et1,getString(R.string.email)))
            return;
        if(!Validations.valEdit(this,et2,getString(R.string.name)))
            return;
        if(!Validations.valEditMob(this,et5,getString(R.string.mobile_number)))
            return;
        if(Const.isOnline(this))
            new MyBgTsk().execute();
    }
    public void NavNow(View v){
        finish();
    }
    @Override
    public void onBackPressed() {
        finish();
    }

    public class MyBgTsk extends AsyncTask<String,String,String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pd.show();
        }

        @Override
        protected String doInBackground(String... strings) {
            WebOperations web=new WebOperations(getApplicationContext());
            web.setUrl(Const.profileUpUrl);
            List<NameKeyDto> l1=new ArrayList<NameKeyDto>();
            try{
                l1.add(new NameKeyDto(Const.name,et2.getText().toString()));
                // If ldata is null or lacks user_id, the exception is only logged and the request
                // goes out with just the entries added before it.
                l1.add(new NameKeyDto(Const.user_id,ldata.getString("user_id")));
                l1.add(new NameKeyDto(Const.mobile,et5.getText().toString()));
                l1.add(new NameKeyDto(Const.email,et1.getText().toString()));
            }catch (Exception e){
                e.printStackTrace();
            }
            web.setL1(l1);
            String o=web.doPost();
            return o;
        }

        @Override
        protected void onPostExecute(String o) {
            super.onPostExecute(o);
            pd.dismiss();
            try{
                JSONObject j=new JSONObject(o);

                // Only an ok status saves: the edited values go back into ldata in the stored
                // encoding, and the whole object is written to preferences, so loadData and BegNow
                // see them later.
                if(j.getString(Const.status).equals(Const.ok)){
                    Toast.makeText(getApplicationContext(),j.getString(Const.msg),6).show();
                    ldata.put(Const.email,Const.getBase64(et1.getText().toString()));
                    ldata.put(Const.name,Const.getBase64(et2.getText().toString()));
                    ldata.put(Const.mobile,et5.getText().toString());
                    new MySharedPref().saveData(getApplicationContext(),Const.ldata,""+ldata);
                    finish();
                }else{
                    // A non-ok status and an unparsable reply both show the same failure message
                    // and keep the screen open for another try.
                    Toast.makeText(getApplicationContext(),getString(R.string.up_failed),6).show();
                }

            }catch (Exception e){
                e.printStackTrace();
                Toast.makeText(getApplicationContext(),getString(R.string.up_failed),6).show();
            }

        }
    }

    /**
     * Closes this screen when HomeNow broadcasts end_screen from any activity.
     */
    private BroadcastReceiver end_screen = new BroadcastReceiver() {
        @Override
        public void onReceive(Context arg0, Intent intent) {
            finish();
        }
    };

}
