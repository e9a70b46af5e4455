/*
 * Shows a web page in a WebView below a title bar, with a progress bar. onCreate reads the url and
 * title extras from the launching Intent, then initUI configures the WebView, adds a scheme to the
 * URL if needed and loads it. The progress bar follows the page load, and both the nav button and
 * back finish the activity.
 */
package comet.buster.com.activity;

import android.annotation.TargetApi;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import comet.buster.com.R;
import comet.buster.com.other.Const;

public class WebPageT extends AppCompatActivity {

  private WebView wv1;
  private TextView title_txt;
  private String url = "";
  private String title = "";
  private ProgressBar pb1;

  @Override
  protected void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.web_page);
    // getExtras() must be non-null, and a missing url extra leaves url null, which makes initUI
    // throw at url.contains.
    url = getIntent().getExtras().getString(Const.url);
    title = getIntent().getExtras().getString(Const.title);
    initUI();
  }

  private void initUI() {
    wv1 = (WebView) findViewById(R.id.wv1);
    pb1 = (ProgressBar) findViewById(R.id.pb1);
    title_txt = (TextView) findViewById(R.id.title_txt);
    wv1.getSettings().setJavaScriptEnabled(true);
    wv1.setWebChromeClient(new WebChromeClient() {
      @Override
      public void onProgressChanged(WebView view, int newProgress) {
        // The bar is made visible on every progress update and hidden once progress reaches 100,
        // so it stays up for the whole load.
        pb1.setVisibility(View.VISIBLE);
        if (newProgress == 100) {
          pb1.setVisibility(View.GONE);
        }
      }
    });
    wv1.setWebViewClient(new WebViewClient() {
      @Override
      public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {

      }

      // On API 23 and later the newer error callback forwards to the four-argument one, so errors
      // at every API level go through the same handler.
      @TargetApi(23)
      @Override
      public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
        // Redirect to deprecated method, so you can use it in all SDK versions
        onReceivedError(view, error.getErrorCode(), error.getDescription().toString(), request.getUrl().toString());
      }
    });
    if (!url.contains("http")) {
      url = "http://" + url;
    }
    title_txt.setText(title);
    wv1.loadUrl(url);
  }

  public void NavNow(View v) {
    finish();
  }

  @Override
  public void onBackPressed() {
    finish();
  }

}
