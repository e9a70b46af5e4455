/*
 * Shows one blog entry fetched from the server and lets a signed-in user post a comment on it.
 * onCreate reads the blog id and two category ids from the launch extras, builds the views,
 * decides from the saved ldata JSON whether the comment footer is shown, and starts MyBgTsk in
 * mode 0. On an ok status that task stores the first record in data, which setupData renders and
 * which the share handlers and the image click read afterwards. Mode 1 posts the typed comment
 * together with the user's fields from ldata, and an end_screen broadcast finishes the screen.
 */
package comet.buster.com.activity;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import comet.buster.com.R;
import comet.buster.com.dto.NameKeyDto;
import comet.buster.com.other.Const;
import comet.buster.com.other.FontConfig;
import comet.buster.com.other.ImageCaching;
import comet.buster.com.other.MySharedPref;
import comet.buster.com.other.Validations;
import comet.buster.com.other.WebOperations;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class BlogDetails1 extends AppCompatActivity{
    private ImageView pro_img;
    private TextView title_txt;
    private WebView wv1;
    /**
     * Saved login record parsed in onCreate; it is null when the stored string is empty or not
     * valid JSON, and in that case the comment footer is hidden as well.
     */
    private JSONObject ldata;
    private EditText et1;
    private RelativeLayout footer;
    private ImageView send_bt;
    private String blog_id;

    public void SearchNow(View v){
        startActivity(new Intent(getApplicationContext(),Search.class));
    }
    public void BegNow(View v){

        // A non-empty stored ldata string counts as signed in here, so the cart opens; otherwise
        // the user is sent to the login screen first.
        if(new MySharedPref().getData(getApplicationContext(), Const.ldata, "").length()>0)
        {
            Intent intent = new Intent(getApplicationContext(), Cart.class);
            startActivity(intent);
        }else {
            startActivity(new Intent(getApplicationContext(), LoginActivity.class));
        }
    }
    @Override
    protected void onResume() {
        super.onResume();
        try {
            TextView cart_txt=(TextView)findViewById(R.id.count_txt);
            // Read on every resume so that cart changes made on other screens show on return. The
            // stored value defaults to "0"; for example "3" shows the badge with 3, while 0 or
            // less hides it. A non-numeric value throws and is caught, leaving the badge as it
            // was.
            int count = Integer.parseInt(new MySharedPref().getData(getApplicationContext(), Const.cart_count, "0"));
            if(count>0){
                cart_txt.setVisibility(View.VISIBLE);
                cart_txt.setText(count+"");
            }else{
                cart_txt.setVisibility(View.GONE);
            }
        }catch (Exception e){e.printStackTrace();}
    }
    public void HomeNow(View v)
    {   sendBroadcast(new Intent(Const.end_screen));
        finish();
    }
    public void NavNow1(View v)
    {

    }
    public void FbNow(View v)
    {   try {
        // data stays null until the detail request succeeds, so tapping before then does nothing.
        // The slug is passed through Const.getStrFrmBase64 and appended to the share address.
        if (data != null) {
            fireIntent("https://www.facebook.com/sharer.php?u=" + Const.getStrFrmBase64(data.getString("slug")));
        }
    }catch (Exception e){e.printStackTrace();}
    }
    public void TwtNow(View v)
    {   try {
        if (data != null) {
            fireIntent("https://twitter.com/intent/tweet?source=store.example&url=" + Const.getStrFrmBase64(data.getString("slug")));
        }
    }catch (Exception e){e.printStackTrace();}
    }
    public void GpNow(View v)
    {   try {
        if (data != null) {
            fireIntent("https://plus.google.com/share?url=" + Const.getStrFrmBase64(data.getString("slug")));
        }
    }catch (Exception e){e.printStackTrace();}
    }
    public void LinkNow(View v)
    {   try {
        if (data != null) {
            fireIntent("https://www.linkedin.com/shareArticle/?url=" + Const.getStrFrmBase64(data.getString("slug")));
        }
    }catch (Exception e){e.printStackTrace();}
    }
    public void ShareNow(View v)
    {
        try {
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType("text/plain");
            shareIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
            shareIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name));
            // Sends the slug as plain text through the system chooser; any exception, including
            // one from reading data, is caught and only logged.
            shareIntent.putExtra(Intent.EXTRA_TEXT, Const.getStrFrmBase64(data.getString("slug")));
            startActivity(Intent.createChooser(shareIntent, "Share"));
        }catch (Exception e){e.printStackTrace();}
    }
    public void PrtNow(View v)
    {   try {
        if (data != null) {
            fireIntent("https://in.pinterest.com/pin/create/button/?url=" + Const.getStrFrmBase64(data.getString("slug")));
        }
    }catch (Exception e){e.printStackTrace();}
    }
    /**
     * Category ids sent with the detail request; onCreate overwrites both defaults with the values
     * from the launch extras.
     */
    private String category1_id="0",category2_id="0";
    /**
     * Hands the URL to whatever app handles ACTION_VIEW; a failure such as no app matching the
     * intent is caught and logged.
     */
    private void fireIntent(String url){
        try {
            Intent i = new Intent(Intent.ACTION_VIEW);
            i.setData(Uri.parse(url));
            startActivity(i);
        }catch (Exception e){e.printStackTrace();}
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.blog_dt_screen1);
        // All three ids come from the launch extras, so the caller has to supply an extras bundle
        // or getExtras() returns null here.
        blog_id=getIntent().getExtras().getString(Const.blog_id);
        category1_id=getIntent().getExtras().getString(Const.category1_id);
        category2_id=getIntent().getExtras().getString(Const.category2_id);
        // Registered here and unregistered in onDestroy, so the two calls must stay paired.
        registerReceiver(end_screen, new IntentFilter(Const.end_screen));
        // initPD and initUI must run before the lines below: the ldata branch toggles footer, and
        // onPreExecute of the task shows pd.
        initPD();
        initUI();
        try{
            // An empty or malformed stored string makes the JSONObject constructor throw, which
            // hides the footer and nulls ldata so that no comment can be sent.
            ldata=new JSONObject(new MySharedPref().getData(getApplicationContext(),Const.ldata,""));
            footer.setVisibility(View.VISIBLE);
        }catch (Exception e){e.printStackTrace();
            ldata=null;
            footer.setVisibility(View.GONE);
        }
        new MyBgTsk(0).execute();
    }
    private BroadcastReceiver end_screen = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            finish();
        }
    };
    private ProgressDialog pd;
    private void initPD() {
        //initialize dialog
        pd=new ProgressDialog(this);
        pd.setCancelable(true);
        pd.setMessage(getString(R.string.loading));
    }
    /**
     * Runs one request, where rtype 0 loads the blog detail and rtype 1 posts a comment; the
     * string returned by WebOperations.doPost is handled back on the UI thread in onPostExecute.
     */
    public class MyBgTsk extends AsyncTask<String,String,String> {
        private int rtype=0;
        public MyBgTsk(int rtype) {
            this.rtype=rtype;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pd.show();
        }

        @Override
        protected String doInBackground(String... strings) {
            WebOperations webOperations=new WebOperations(getApplicationContext());
            List<NameKeyDto> l1=new ArrayList<>();
            // A failure while building the parameters is caught, and the post still goes out with
            // whatever pairs were added before it.
            try {
                switch (rtype){
                    case 0:
                        webOperations.setUrl(Const.getBlogDtUrl);
                        l1.add(new NameKeyDto(Const.category1_id,category1_id));
                        l1.add(new NameKeyDto(Const.category2_id,category2_id));
                        l1.add(new NameKeyDto(Const.blog_id,"" +blog_id));
                        break;
                    case 1:
                        webOperations.setUrl(Const.addBlogCommentUrl);
                        l1.add(new NameKeyDto(Const.user_id,ldata.getString("user_id")));
                        l1.add(new NameKeyDto(Const.name,Const.getStrFrmBase64(ldata.getString("name"))));
                        l1.add(new NameKeyDto(Const.mobile,ldata.getString("mobile")));
                        l1.add(new NameKeyDto(Const.email,Const.getStrFrmBase64(ldata.getString("email"))));
                        l1.add(new NameKeyDto(Const.message,et1.getText().toString()));
                        l1.add(new NameKeyDto(Const.blog_id,"" +blog_id));
                        l1.add(new NameKeyDto(Const.is_reviews,"3"));
                        break;

                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            webOperations.setL1(l1);
            return webOperations.doPost();
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            pd.dismiss();
            // A response that is not JSON, or that lacks the status or record keys, is caught and
            // ignored, leaving the screen as it was.
            try{
                JSONObject job=new JSONObject(s);
                if(job.getString(Const.status).equals(Const.ok))
                {   switch (rtype){
                    case 0:
                        // Only the first record of the array is used.
                        data=job.getJSONArray(Const.record).getJSONObject(0);
                        setupData();
                        break;
                    case 1:
                        Toast.makeText(getApplicationContext(),getString(R.string.comment_subitted),6).show();
                        break;


                }
                }
            }catch (Exception e){e.printStackTrace();}
        }
    }
    private JSONObject data=null;
    private void setupData() {
        try {

            title_txt.setText(Const.getStrFrmBase641(data.getString("category1")));
            ImageCaching.loadImageNorm(pro_img, BlogDetails1.this, data.getString("thumbnail1"));
            // Heading and description are passed through Const.getStrFrmBase641 and wrapped in a
            // small HTML page with a white background, grey text and justified paragraphs.
            String front_txt = "<html><body bgcolor=\"#ffffff\" text=\"#4a4949\" style=\"text-align: justify;\"><h3>"
                    + Const.getStrFrmBase641(data.getString("heading")) + "</h3><p>"
                    + Const.getStrFrmBase641(data.getString("description")) + "</br></p></br></br></br>" + "</body></html>";
            wv1.loadDataWithBaseURL(null, front_txt, "text/html", "UTF-8", null);
        }catch (Exception e){e.printStackTrace();}
    }

    private void initUI()
    {
        et1=(EditText)findViewById(R.id.et1);
        footer=(RelativeLayout)findViewById(R.id.footer);
        send_bt=(ImageView)findViewById(R.id.send_bt);
        title_txt=(TextView)findViewById(R.id.title_txt);
        wv1=(WebView)findViewById(R.id.wv1);
        pro_img=(ImageView)findViewById(R.id.pro_img);
        FontConfig.setFontBold(BlogDetails1.this, title_txt);


        pro_img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // If data is still null, the lookup throws inside the try and the viewer opens
                // without the url and title extras.
                Intent intent=new Intent(getApplicationContext(),FullViewImag.class);
                try {
                    intent.putExtra(Const.url,data.getString("images"));
                    intent.putExtra(Const.title,getString(R.string.blogs));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                startActivity(intent);
            }
        });
        send_bt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A comment is posted only when Validations.valEdit accepts the field and
                // Const.isOnline reports a connection; otherwise nothing is sent from here.
                if(Validations.valEdit(BlogDetails1.this,et1,getString(R.string.comment)))
                {
                    if(Const.isOnline(BlogDetails1.this)){
                        new MyBgTsk(1).execute();
                    }
                }
            }
        });

    }

    public void NavNow(View v){
        finish();
    }
    @Override
    public void onBackPressed() {
        finish();
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(end_screen);
    }
}
