/*
 * Shows one image full screen with pinch-zoom, under the title passed in the starting intent.
 * onCreate reads the title and url extras, sets up the header and then loads the image. The same
 * header actions as other screens are offered: search, cart or login, home, and a cart-count badge
 * refreshed in onResume.
 */
package comet.buster.com.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import comet.buster.com.R;
import comet.buster.com.other.Const;
import comet.buster.com.other.FontConfig;
import comet.buster.com.other.ImageCaching;
import comet.buster.com.other.MySharedPref;

import uk.co.senab.photoview.PhotoViewAttacher;

public class FullViewImag extends AppCompatActivity {

    private ImageView imv;
    private TextView title_txt;
    /**
     * Empty defaults are used when the extras cannot be read.
     */
    private String title = "";
    private String url ="";

    private BroadcastReceiver end_screen = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            finish();
        }
    };

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.full_view_image);
        registerReceiver(end_screen, new IntentFilter(Const.end_screen));
        try {
            // With no extras the lookup throws and finish() is called, but onCreate carries on, so
            // initUI and loadData still run with the defaults. A missing key returns null rather
            // than throwing.
            title = getIntent().getExtras().getString(Const.title);
            url = getIntent().getExtras().getString(Const.url);
        } catch (Exception e) {
            e.printStackTrace();
            finish();
        }
        initUI();
        loadData();
    }

    public void HomeNow(View v) {
        sendBroadcast(new Intent(Const.end_screen));
        finish();
    }

    public void SearchNow(View v) {
        startActivity(new Intent(getApplicationContext(), Search.class));
    }

    public void BegNow(View v) {
        // Any non-empty stored login string counts as signed in.
        String ldata = new MySharedPref().getData(getApplicationContext(), Const.ldata, "");
        if (ldata.length() > 0) {
            startActivity(new Intent(getApplicationContext(), Cart.class));
        } else {
            startActivity(new Intent(getApplicationContext(), LoginActivity.class));
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            TextView count_txt = (TextView) findViewById(R.id.count_txt);
            // A missing count reads as "0" and hides the badge; a non-numeric value throws and is
            // caught.
            int cart_count = Integer.parseInt(new MySharedPref().getData(getApplicationContext(), Const.cart_count, "0"));
            if (cart_count > 0) {
                count_txt.setVisibility(View.VISIBLE);
                count_txt.setText("" + cart_count);
            } else {
                count_txt.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void loadData() {
        try {
            // The loader is called first, then PhotoViewAttacher adds pinch and drag zoom to the
            // same ImageView; update() refreshes its matrix for the drawable now set.
            ImageCaching.loadImageNorm(imv, this, url);
            PhotoViewAttacher attacher = new PhotoViewAttacher(imv);
            attacher.update();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initUI() {
        title_txt = (TextView) findViewById(R.id.title_txt);
        imv = (ImageView) findViewById(R.id.imv);
        FontConfig.setFontBold(this, title_txt);
        title_txt.setText(title);
    }

    public void NavNow(View v) {
        finish();
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate.
        unregisterReceiver(end_screen);
    }
}
