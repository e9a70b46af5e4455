/*
 * Shows a form for adding a new address or editing an existing one, then posts it to the server.
 * onCreate reads the saved login data, any address passed in the intent and a group id, and only
 * then builds the UI, fills the fields and starts loading lists. The country list loads first;
 * when it succeeds it starts the state-list load, which then starts one more task, so the loads
 * run in a chain and each shows and dismisses the shared progress dialog. The pickers for country
 * and state stay inactive until their arrays arrive, and SignUpNow sends the form only after the
 * field checks and the type, country and state checks pass.
 */
package comet.buster.com.activity;

import android.app.Dialog;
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
import android.view.Window;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import comet.buster.com.R;
import comet.buster.com.adapters.StrAdp2;
import comet.buster.com.dto.NameKeyDto;
import comet.buster.com.other.Const;
import comet.buster.com.other.FontConfig;
import comet.buster.com.other.MySharedPref;
import comet.buster.com.other.Validations;
import comet.buster.com.other.WebOperations;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class AddNewAdress extends AppCompatActivity {
    private LinearLayout gstin_layout, add_layout;
    /**
     * address_type is built locally from the billing and shipping strings. countries and states
     * stay null until their server lists load, and the country and state pickers do nothing while
     * their array is null.
     */
    private JSONArray address_type, countries, states;
    private TextView title_txt, et_txt0, et_txt01, et_txt02, et_txt1, et_txt2, et_txt3, et_txt4, et_txt5, hint_txt4, hint_txt5, hint_txt0, hint_txt01, et_txt6, et_txt7, et_txt8, et_txt9, hint_txt02, hint_txt1, hint_txt2, hint_txt3, hint_txt6, hint_txt7, hint_txt8, hint_txt9, et01, et4, et5;
    private EditText et0, et1, et2, et3, et6, et7, et8, et9, et02;
    /**
     * This group id is sent with the address. "2" goes with the first (billing) entry and sends a
     * GSTIN; "3" goes with the shipping entry and sends an empty GSTIN. An empty value blocks
     * submission in SignUpNow.
     */
    private String add_type = "";
    /**
     * One dialog is shared by every background task; each task shows it before running and
     * dismisses it when done.
     */
    private ProgressDialog pd;
    private int start_limit = 0, start_limit_country = 0, start_limit_state = 0, start_limit_city = 0, state = 0;

    /**
     * ldata holds the saved login JSON. add_data is non-null only when an address was passed in to
     * edit, and that choice decides the title, the prefilled values and whether the update or add
     * URL is used.
     */
    private JSONObject ldata, add_data = null;
    /**
     * An empty country_id or state_id means nothing is chosen yet, and SignUpNow refuses to send
     * the form. A group_id of "0" means the caller did not fix the address type, so the type
     * picker is shown.
     */
    private String country_id = "", state_id = "", group_id;
    /**
     * Lets any screen that broadcasts Const.end_screen close this one.
     */
    private BroadcastReceiver end_screen = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            finish();
        }
    };

    /**
     * Broadcasts the end-screen action so every screen listening for it closes, then finishes this
     * one as well.
     */
    public void HomeNow(View v) {
        sendBroadcast(new Intent(Const.end_screen));
        finish();
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.add_new_address);
        registerReceiver(end_screen, new IntentFilter(Const.end_screen));
        // If no login data is stored, the empty string fails to parse and ldata stays null;
        // setupData then catches the failure and the form keeps its blank defaults.
        try {
            String data = new MySharedPref().getData(getApplicationContext(), Const.ldata, "");
            ldata = new JSONObject(data);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // A missing extras bundle or an invalid address string both end here and leave add_data
        // null, which means add mode.
        try {
            add_data = new JSONObject(getIntent().getExtras().getString(Const.address_details));
        } catch (Exception e) {
            e.printStackTrace();
            add_data = null;
        }

        try {
            group_id = getIntent().getExtras().getString(Const.group_id);
        } catch (Exception e) {
            e.printStackTrace();
            group_id = "0";
        }
        // getString returns null when the extra is absent even though the bundle exists, so both
        // the exception path and the null path end at "0".
        if (group_id==null){
            group_id = "0";
        }
        // initUI reads add_data for the title and setupData reads group_id, add_data and ldata, so
        // all three must be set before these calls.
        initUI();
        setupData();
        // Starts the country load (type 2). When it succeeds it starts the state load, so no state
        // request is made until countries are in.
        new MyBgTsk1(2).execute();
    }

    public void BegNow(View v) {
        // A non-empty stored login string counts as logged in. Without one the user is sent to
        // login instead of the cart.
        if (new MySharedPref().getData(getApplicationContext(), Const.ldata, "").length() > 0) {
            startActivity(new Intent(getApplicationContext(), Cart.class));
        } else {
            startActivity(new Intent(getApplicationContext(), LoginActivity.class));
        }
    }

    public void SearchNow(View v) {
        startActivity(new Intent(getApplicationContext(), Search.class));
    }

    private void setupData() {
        try {
            address_type = new JSONArray();
            address_type.put(getString(R.string.billing));
            address_type.put(getString(R.string.shipping));

            // When a group id is passed in, the type row is hidden and the type is fixed to that
            // id. Only id "3" hides the GSTIN row.
            if (!group_id.equals("0")) {
                add_layout.setVisibility(View.GONE);
                add_type = group_id;
                if (group_id.equals("3")) {
                    gstin_layout.setVisibility(View.GONE);
                } else {
                    gstin_layout.setVisibility(View.VISIBLE);
                }
            } else {
                // With no fixed group the form starts as the billing entry (type "2"), and the
                // type picker can change it.
                add_layout.setVisibility(View.VISIBLE);
                add_type = "2";
                et01.setText(address_type.getString(0));
            }
            // When editing, the stored group_id replaces add_type. For example, if group_id "0"
            // set add_type to "2" and the address has group "3", add_type becomes "3". GSTIN
            // visibility is still set only by the branch above.
            if (add_data != null) {
                // Text fields are passed through Const.getStrFrmBase64 before display. mobile1 and
                // email1 are shown exactly as stored.
                et0.setText(Const.getStrFrmBase64(add_data.getString("name")));
                if (add_data.getString("group_id").equals("2")) {
                    et01.setText(getString(R.string.billing));
                    et02.setText(Const.getStrFrmBase64(add_data.getString("gstin")));
                    add_type = "2";
                } else {
                    et01.setText(getString(R.string.shipping));
                    add_type = "3";
                }

                // Keeping the stored ids lets the form be sent unchanged without reopening the
                // pickers. These ids also stop the default country and state from being filled in
                // after the lists load.
                country_id = add_data.getString("country_id");
                state_id = add_data.getString("state_id");

                et1.setText(Const.getStrFrmBase64(add_data.getString("address1")));
                et2.setText(Const.getStrFrmBase64(add_data.getString("address2")));
                et3.setText(Const.getStrFrmBase64(add_data.getString("address3")));

                et4.setText(Const.getStrFrmBase64(add_data.getString("country")));
                et5.setText(Const.getStrFrmBase64(add_data.getString("state")));
                et6.setText(Const.getStrFrmBase64(add_data.getString("city")));

                et7.setText(add_data.getString("mobile1"));
                et8.setText(add_data.getString("email1"));
                et9.setText(Const.getStrFrmBase64(add_data.getString("zip_code")));
            } else {
                // In add mode the name, mobile and email come from the login data. Here the email
                // goes through Const.getStrFrmBase64 but the mobile does not.
                et0.setText(Const.getStrFrmBase64(ldata.getString("name")));
                et7.setText(ldata.getString("mobile"));
                et8.setText(Const.getStrFrmBase64(ldata.getString("email")));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens a list of the two address types. The tapped position sets both the shown text and
     * add_type, and position 0 is the only choice that shows the GSTIN row.
     */
    public void AddTypeNow(View v) {
        if (address_type != null) {
            final Dialog dialog = new Dialog(this);
            dialog.setCancelable(true);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.str_pop);
            dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            ListView lv1 = (ListView) dialog.findViewById(R.id.lv1);
            lv1.setAdapter(new StrAdp2(AddNewAdress.this, address_type, ""));
            lv1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                    try {
                        et01.setText(address_type.getString(i));
                        if (i == 0) {
                            add_type = "2";
                            gstin_layout.setVisibility(View.VISIBLE);
                        } else {
                            add_type = "3";
                            gstin_layout.setVisibility(View.GONE);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // The dialog is dismissed even if setting the text failed.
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

    /**
     * Does nothing until the country list has loaded. Picking a country clears the state and reloads
     * the state list for the new id.
     */
    public void CountryNow(View v) {
        if (countries != null) {
            final Dialog dialog = new Dialog(this);
            dialog.setCancelable(true);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.str_pop);
            dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            ListView lv1 = (ListView) dialog.findViewById(R.id.lv1);
            lv1.setAdapter(new StrAdp2(this, countries, "country"));
            lv1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                    try {
                        et4.setText(countries.getJSONObject(i).getString("country"));
                        country_id = countries.getJSONObject(i).getString("country_id");
                        // The old state id belongs to the previous country, so it is cleared
                        // before the state list for the new country is requested.
                        state_id = "";
                        et5.setText("");
                        // Reloads states for the chosen id. If the new id is "1", the empty
                        // state_id lets the default state be filled in again once the list
                        // arrives.
                        new MyBgTsk1(3).execute();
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

    /**
     * Does nothing until the state list has loaded for the current country. A tap stores both the
     * state name shown and the state_id sent on submit.
     */
    public void StateNow(View v) {
        if (states != null) {
            final Dialog dialog = new Dialog(this);
            dialog.setCancelable(true);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.str_pop);
            dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            ListView lv1 = (ListView) dialog.findViewById(R.id.lv1);
            lv1.setAdapter(new StrAdp2(this, states, "state"));
            lv1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                    try {
                        et5.setText(states.getJSONObject(i).getString("state"));
                        state_id = states.getJSONObject(i).getString("state_id");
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


    /**
     * Binds every label, hint and input and applies fonts. The hints are all hidden here. The
     * progress dialog is created last, and onDestroy and every task rely on it existing.
     */
    private void initUI() {
        gstin_layout = (LinearLayout) findViewById(R.id.gstin_layout);
        add_layout = (LinearLayout) findViewById(R.id.add_layout);
        title_txt = (TextView) findViewById(R.id.title_txt);
        et_txt0 = (TextView) findViewById(R.id.et_txt0);
        et_txt01 = (TextView) findViewById(R.id.et_txt01);
        et_txt02 = (TextView) findViewById(R.id.et_txt02);
        et_txt1 = (TextView) findViewById(R.id.et_txt1);
        et_txt2 = (TextView) findViewById(R.id.et_txt2);
        et_txt3 = (TextView) findViewById(R.id.et_txt3);
        et_txt4 = (TextView) findViewById(R.id.et_txt4);
        et_txt5 = (TextView) findViewById(R.id.et_txt5);
        et_txt6 = (TextView) findViewById(R.id.et_txt6);
        et_txt7 = (TextView) findViewById(R.id.et_txt7);
        et_txt8 = (TextView) findViewById(R.id.et_txt8);
        et_txt9 = (TextView) findViewById(R.id.et_txt9);

        hint_txt0 = (TextView) findViewById(R.id.hint_txt0);
        hint_txt01 = (TextView) findViewById(R.id.hint_txt01);
        hint_txt02 = (TextView) findViewById(R.id.hint_txt02);
        hint_txt1 = (TextView) findViewById(R.id.hint_txt1);
        hint_txt2 = (TextView) findViewById(R.id.hint_txt2);
        hint_txt3 = (TextView) findViewById(R.id.hint_txt3);
        hint_txt4 = (TextView) findViewById(R.id.hint_txt4);
        hint_txt5 = (TextView) findViewById(R.id.hint_txt5);
        hint_txt6 = (TextView) findViewById(R.id.hint_txt6);
        hint_txt7 = (TextView) findViewById(R.id.hint_txt7);
        hint_txt8 = (TextView) findViewById(R.id.hint_txt8);
        hint_txt9 = (TextView) findViewById(R.id.hint_txt9);

        et0 = (EditText) findViewById(R.id.et0);
        et01 = (TextView) findViewById(R.id.et01);
        et02 = (EditText) findViewById(R.id.et02);
        et1 = (EditText) findViewById(R.id.et1);
        et2 = (EditText) findViewById(R.id.et2);
        et3 = (EditText) findViewById(R.id.et3);
        et4 = (TextView) findViewById(R.id.et4);
        et5 = (TextView) findViewById(R.id.et5);
        et6 = (EditText) findViewById(R.id.et6);
        et7 = (EditText) findViewById(R.id.et7);
        et8 = (EditText) findViewById(R.id.et8);
        et9 = (EditText) findViewById(R.id.et9);

        // This relies on add_data already being parsed in onCreate before initUI runs.
        if (add_data != null) {
            title_txt.setText(getString(R.string.update_address));
        } else {
            title_txt.setText(getString(R.string.add_new_address));
        }

        FontConfig.setFontBold(this, title_txt);

        FontConfig.setFontBoldX(this, et_txt0);
        FontConfig.setFontBoldX(this, et_txt01);
        FontConfig.setFontBoldX(this, et_txt02);
        FontConfig.setFontBoldX(this, et_txt1);
        FontConfig.setFontBoldX(this, et_txt2);
        FontConfig.setFontBoldX(this, et_txt3);
        FontConfig.setFontBoldX(this, et_txt4);
        FontConfig.setFontBoldX(this, et_txt5);
        FontConfig.setFontBoldX(this, et_txt6);
        FontConfig.setFontBoldX(this, et_txt7);
        FontConfig.setFontBoldX(this, et_txt8);
        FontConfig.setFontBoldX(this, et_txt9);

        FontConfig.setFontNorm(this, hint_txt0);
        FontConfig.setFontNorm(this, hint_txt01);
        FontConfig.setFontNorm(this, hint_txt02);
        FontConfig.setFontNorm(this, hint_txt1);
        FontConfig.setFontNorm(this, hint_txt2);
        FontConfig.setFontNorm(this, hint_txt3);
        FontConfig.setFontNorm(this, hint_txt4);
        FontConfig.setFontNorm(this, hint_txt5);
        FontConfig.setFontNorm(this, hint_txt6);
        FontConfig.setFontNorm(this, hint_txt7);
        FontConfig.setFontNorm(this, hint_txt8);
        FontConfig.setFontNorm(this, hint_txt9);

        FontConfig.setFontNorm(this, et0);
        FontConfig.setFontNorm(this, et01);
        FontConfig.setFontNorm(this, et02);
        FontConfig.setFontNorm(this, et1);
        FontConfig.setFontNorm(this, et2);
        FontConfig.setFontNorm(this, et3);
        FontConfig.setFontNorm(this, et4);
        FontConfig.setFontNorm(this, et5);
        FontConfig.setFontNorm(this, et6);
        FontConfig.setFontNorm(this, et7);
        FontConfig.setFontNorm(this, et8);
        FontConfig.setFontNorm(this, et9);


        hint_txt0.setVisibility(View.GONE);
        hint_txt01.setVisibility(View.GONE);
        hint_txt02.setVisibility(View.GONE);
        hint_txt1.setVisibility(View.GONE);
        hint_txt2.setVisibility(View.GONE);
        hint_txt3.setVisibility(View.GONE);
        hint_txt4.setVisibility(View.GONE);
        hint_txt5.setVisibility(View.GONE);
        hint_txt6.setVisibility(View.GONE);
        hint_txt7.setVisibility(View.GONE);
        hint_txt8.setVisibility(View.GONE);
        hint_txt9.setVisibility(View.GONE);

        initPD();
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            // The cart badge count is read each time the screen resumes, so changes made elsewhere
            // show up here. A stored count that is not a number is caught and leaves the badge as
            // it was.
            state = 1;
            TextView tv = (TextView) findViewById(R.id.count_txt);
            int c = Integer.parseInt(new MySharedPref().getData(getApplicationContext(), Const.cart_count, "0"));
            if (c > 0) {
                tv.setVisibility(View.VISIBLE);
                tv.setText("" + c);
            } else {
                tv.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // state is 1 while the screen is in the foreground and 0 after it pauses.
        state = 0;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // This matches the registerReceiver call in onCreate. Without it the receiver would leak
        // once the activity is gone.
        unregisterReceiver(end_screen);
        pd.dismiss();
    }

    // loader dialog
    private void initPD() {
        pd = new ProgressDialog(this);
        pd.setCancelable(true);
        pd.setMessage(getString(R.string.loading));
    }

    /**
     * Checks the fields in order and stops at the first failing one. Street 3 and GSTIN are not
     * checked, so they may be left empty. When offline, this method shows no message of its own.
     */
    public void SignUpNow(View v) {
        if (Validations.valEdit(AddNewAdress.this, et0, getString(R.string.name)) && Validations.valEdit(AddNewAdress.this, et1, getString(R.string.street1)) && Validations.valEdit(AddNewAdress.this, et2, getString(R.string.street2)) && Validations.valEdit(AddNewAdress.this, et6, getString(R.string.city)) && Validations.valEdit(AddNewAdress.this, et7, getString(R.string.mobile_number)) && Validations.valEdit(AddNewAdress.this, et8, getString(R.string.email)) && Validations.valEdit(AddNewAdress.this, et9, getString(R.string.zip_code))) {
            if (Const.isOnline(this)) {
                System.out.println("asd------------------");
                // After the field checks, the type, then the country, then the state must be set.
                // Each missing one shows its own toast, and the request starts only when all three
                // are set.
                if (add_type.length() > 0) {
                    System.out.println("asd-----------------1-");
                    if (country_id.length() > 0) {
                        System.out.println("asd---------------2---");
                        if (state_id.length() > 0) {
                            System.out.println("asd---------------3---");
                            new MyBgTsk().execute();
                        } else {
                            Toast.makeText(getApplicationContext(), getString(R.string.sel_state), Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(getApplicationContext(), getString(R.string.sel_country), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(getApplicationContext(), getString(R.string.sel_add), Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    /**
     * Sends the form. The URL is update or add depending on whether an address was passed in.
     * Success shows the server's message and closes the screen; any other outcome shows the
     * failure toast.
     */
    public class MyBgTsk extends AsyncTask<String, String, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pd.show();
        }

        @Override
        protected String doInBackground(String... strings) {
            WebOperations webOperations = new WebOperations(getApplicationContext());
            List<NameKeyDto> l1 = new ArrayList<>();
            // An update also sends the stored contact_id so the server knows which record to
            // change. If contact_id is missing, the exception is only logged and the request goes
            // without it.
            if (add_data != null) {
                webOperations.setUrl(Const.updateNewAddressUrl);
                try {
                    l1.add(new NameKeyDto(Const.contact_id, add_data.getString("contact_id")));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                webOperations.setUrl(Const.addNewAddressUrl);
            }
            try {
                l1.add(new NameKeyDto(Const.name, et0.getText().toString()));
                l1.add(new NameKeyDto(Const.user_id, ldata.getString(Const.user_id)));
                l1.add(new NameKeyDto(Const.group_id, add_type));
                l1.add(new NameKeyDto(Const.salutation_id, "1"));

                // GSTIN is sent only for type "2". Type "3" sends an empty value even if the
                // hidden field holds text.
                if (add_type.equals("2")) {
                    l1.add(new NameKeyDto(Const.gstin, et02.getText().toString()));
                } else {
                    l1.add(new NameKeyDto(Const.gstin, ""));
                }
                l1.add(new NameKeyDto(Const.address1, et1.getText().toString()));
                l1.add(new NameKeyDto(Const.address2, et2.getText().toString()));
                l1.add(new NameKeyDto(Const.address3, et3.getText().toString()));
                l1.add(new NameKeyDto(Const.country_id, country_id));
                l1.add(new NameKeyDto(Const.state_id, state_id));
                l1.add(new NameKeyDto(Const.city, et6.getText().toString()));
                l1.add(new NameKeyDto(Const.zip_code, et9.getText().toString()));
                // Fields the form does not collect are still sent, as empty strings, so every
                // request carries the same set of keys.
                l1.add(new NameKeyDto(Const.phone1, ""));
                l1.add(new NameKeyDto(Const.phone2, ""));
                l1.add(new NameKeyDto(Const.std_code, ""));

                l1.add(new NameKeyDto(Const.mobile1, et7.getText().toString()));
                l1.add(new NameKeyDto(Const.mobile2, ""));
                l1.add(new NameKeyDto(Const.email1, et8.getText().toString()));
                l1.add(new NameKeyDto(Const.email2, ""));
                l1.add(new NameKeyDto(Const.website, ""));

                webOperations.setL1(l1);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return webOperations.doPost();
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            pd.dismiss();
            try {
                // A null or non-JSON reply fails to parse and falls into the catch, so the user
                // sees the same failure toast as for a non-ok status.
                JSONObject jsonObject = new JSONObject(s);
                if (jsonObject.getString(Const.status).equals(Const.ok)) {
                    Toast.makeText(getApplicationContext(), jsonObject.getString(Const.msg), Toast.LENGTH_SHORT).show();
                    finish();
                } else {
                    Toast.makeText(getApplicationContext(), getString(R.string.signup_failed), Toast.LENGTH_SHORT).show();
                }
            } catch (Exception e) {
                e.printStackTrace();
                Toast.makeText(getApplicationContext(), getString(R.string.signup_failed), Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Loads lookup lists, and the number passed in selects which one: 2 loads countries, 3 loads
     * states for country_id. Only those two numbers set a URL and parameters.
     */
    public class MyBgTsk1 extends AsyncTask<String, String, String> {
        private int rtype;

        public MyBgTsk1(int rtype) {
            this.rtype = rtype;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pd.show();
        }

        @Override
        protected String doInBackground(String... params) {
            WebOperations webOperations = new WebOperations(getApplicationContext());
            List l1 = new ArrayList<>();
            switch (rtype) {
                case 2:
                    webOperations.setUrl(Const.getCountryUrl);
                    try {
                        // start_limit_country and start_limit_state are never changed here, so
                        // every request asks from offset 0.
                        l1.add(new NameKeyDto(Const.start_limit, start_limit_country + ""));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case 3:
                    webOperations.setUrl(Const.getStateUrl);
                    try {
                        l1.add(new NameKeyDto(Const.country_id, country_id));
                        l1.add(new NameKeyDto(Const.start_limit, start_limit_state + ""));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
            }
            webOperations.setL1(l1);
            return webOperations.doPost();
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            // The dialog is dismissed before the reply is parsed, so a failed or non-ok reply
            // still removes the loader. A non-ok status is ignored with no message.
            pd.dismiss();
            try {
                JSONObject jsonObject = new JSONObject(s);
                if (jsonObject.getString(Const.status).equals(Const.ok)) {
                    switch (rtype) {
                        case 2:
                            countries = jsonObject.getJSONArray(Const.record);
                            // The default country is filled in only when no country is set, as in
                            // add mode. In edit mode the stored country is kept.
                            if (country_id.length() <= 0) {
                                country_id = "1";
                                et4.setText("India");
                            }
                            // The state list needs the country id, so it is requested only after
                            // the country list has arrived and country_id is final.
                            new MyBgTsk1(3).execute();
                            break;
                        case 3:
                            states = jsonObject.getJSONArray(Const.record);
                            // The default state belongs to the default country only.
                            if (state_id.length() <= 0 && country_id.equals("1")) {
                                state_id = "17";
                                et5.setText("Madhya Pradesh");
                            }
                            new MyBgTsk1(4).execute();
                            break;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * The toolbar back button and the system back key both close only this screen. They do not
     * send the end-screen broadcast.
     */
    public void NavNow(View v) {
        finish();
    }

    @Override
    public void onBackPressed() {
        finish();
    }
}
