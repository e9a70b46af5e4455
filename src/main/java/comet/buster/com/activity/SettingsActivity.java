/*
 * Shows a settings menu as a list of group labels and entries, and opens the matching screen when
 * an entry is tapped. onCreate inflates the layout and registers a receiver for the
 * Const.end_screen broadcast, then initUI binds the views and calls loadData, which builds the
 * rows and wires a click handler that works by row position. The receiver stays registered until
 * onDestroy, and any screen that sends that broadcast closes this one. onResume refreshes the cart
 * badge from shared preferences each time the screen comes back to the front.
 */
package comet.buster.com.activity;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import comet.buster.com.R;
import comet.buster.com.adapters.SettAdp;
import comet.buster.com.dto.SetViewDto;
import comet.buster.com.other.Const;
import comet.buster.com.other.FontConfig;
import comet.buster.com.other.MySharedPref;

import java.util.ArrayList;
import java.util.List;

public class SettingsActivity extends AppCompatActivity {

  private ListView lv1;
  private ImageView nav_tint;
  private TextView title_txt;
  private ProgressDialog pd;

  private List<SetViewDto> l1 = new ArrayList<>();

  /**
   * Finishes the activity when the end_screen broadcast arrives, so a single home tap elsewhere
   * can close every screen that listens for it.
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
    setContentView(R.layout.settings_screen);
    // This registration is paired with the unregister in onDestroy; without one side the receiver
    // leaks, or unregistering one that was never registered throws.
    registerReceiver(end_screen, new IntentFilter(Const.end_screen));
    initUI();
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    unregisterReceiver(end_screen);
  }

  public void SearchNow(View v) {
    Intent i = new Intent(getApplicationContext(), Search.class);
    startActivity(i);
  }

  /**
   * Sends the end_screen broadcast so every listening screen finishes, this one included; the
   * explicit finish() closes this screen either way.
   */
  public void HomeNow(View v) {
    sendBroadcast(new Intent(Const.end_screen));
    finish();
  }

  /**
   * Treats a non-empty login record stored under Const.ldata as signed in and opens Cart;
   * otherwise it opens LoginActivity. SignUpActivity writes that record after a successful
   * registration.
   */
  public void BegNow(View v) {
    if (new MySharedPref().getData(getApplicationContext(), Const.ldata, "").length() > 0) {
      Intent i = new Intent(getApplicationContext(), Cart.class);
      startActivity(i);
    } else {
      Intent i = new Intent(getApplicationContext(), LoginActivity.class);
      startActivity(i);
    }
  }

  /**
   * Re-reads the count on every resume so changes made on other screens show up. A stored "3"
   * shows the badge with "3", while "0" or a negative number hides it. A non-numeric value makes
   * parseInt throw, which is caught and leaves the badge as it was.
   */
  @Override
  protected void onResume() {
    super.onResume();
    try {
      TextView count_txt = (TextView) findViewById(R.id.count_txt);
      int c = Integer.parseInt(new MySharedPref().getData(getApplicationContext(), Const.cart_count, "0"));
      if (c > 0) {
        count_txt.setVisibility(View.VISIBLE);
        count_txt.setText("" + c);
      } else {
        count_txt.setVisibility(View.GONE);
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  private void initUI() {
    lv1 = (ListView) findViewById(R.id.lv1);
    nav_tint = (ImageView) findViewById(R.id.nav_tint);
    title_txt = (TextView) findViewById(R.id.title_txt);
    FontConfig.setFontBoldX(this, title_txt);
    title_txt.setText(getString(R.string.settings));
    // NavNow ignores its View argument, so passing null here is fine and just closes the screen.
    nav_tint.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        NavNow(null);
      }
    });
    initPD();
    loadData();
  }

  /**
   * Rows built with 1 sit at positions 0 and 3 and carry the group labels; rows built with 0 are
   * the entries. The click switch below matches on these list positions, so inserting or
   * reordering rows means renumbering its cases too.
   */
  private void loadData() {
    try {
      l1 = new ArrayList<>();
      l1.add(new SetViewDto(1, getString(R.string.user_settings)));
      l1.add(new SetViewDto(0, getString(R.string.profile)));
      l1.add(new SetViewDto(0, getString(R.string.change_password)));
      l1.add(new SetViewDto(1, getString(R.string.other)));
      l1.add(new SetViewDto(0, getString(R.string.privacy_policy)));
      l1.add(new SetViewDto(0, getString(R.string.terms)));
      l1.add(new SetViewDto(0, getString(R.string.shipping)));
      l1.add(new SetViewDto(0, getString(R.string.cancellation)));
      l1.add(new SetViewDto(0, getString(R.string.faq)));
      l1.add(new SetViewDto(0, getString(R.string.about)));
      SettAdp adp = new SettAdp(this, l1);
      lv1.setAdapter(adp);
      lv1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
          // Positions 0 and 3 have no case, so tapping a label row does nothing. Cases 4 to 9 all
          // open About1 and differ only in the title and content id extras they pass.
          switch (i) {
            case 1:
              Intent i2 = new Intent(getApplicationContext(), Profile.class);
              startActivity(i2);
              break;
            case 2:
              Intent i3 = new Intent(getApplicationContext(), ChangePassword.class);
              startActivity(i3);
              break;
            case 4:
              Intent i4 = new Intent(getApplicationContext(), About1.class);
              i4.putExtra(Const.title, getString(R.string.privacy_policy));
              i4.putExtra(Const.content_id, "31");
              startActivity(i4);
              break;
            case 5:
              Intent i5 = new Intent(getApplicationContext(), About1.class);
              i5.putExtra(Const.title, getString(R.string.terms));
              i5.putExtra(Const.content_id, "33");
              startActivity(i5);
              break;

            case 6:
              Intent i6 = new Intent(getApplicationContext(), About1.class);
              i6.putExtra(Const.title, getString(R.string.shipping));
              i6.putExtra(Const.content_id, "57");
              startActivity(i6);
              break;

            case 7:
              Intent i7 = new Intent(getApplicationContext(), About1.class);
              i7.putExtra(Const.title, getString(R.string.cancellation));
              i7.putExtra(Const.content_id, "58");
              startActivity(i7);
              break;

            case 8:
              Intent i8 = new Intent(getApplicationContext(), About1.class);
              i8.putExtra(Const.title, getString(R.string.faq));
              i8.putExtra(Const.content_id, "28");
              startActivity(i8);
              break;

            case 9:
              Intent i9 = new Intent(getApplicationContext(), About1.class);
              i9.putExtra(Const.title, getString(R.string.about));
              i9.putExtra(Const.content_id, "25");
              startActivity(i9);
              break;
          }
        }
      });
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  private void initPD() {
    // Creates a cancelable dialog with the loading message and keeps it in pd.
    pd = new ProgressDialog(this);
    pd.setCancelable(true);
    pd.setMessage(getString(R.string.loading));
  }

  public void NavNow(View v) {
    finish();
  }

  /**
   * Back only finishes this screen and leaves the others in place.
   */
  @Override
  public void onBackPressed() {
    finish();
  }
}
