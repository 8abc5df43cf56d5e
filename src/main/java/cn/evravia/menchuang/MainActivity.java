/*
 * The launcher activity and the WelcomePanel's owner: lays the panel over a WebView that loads the
 * workbench from the workbench_url setting, moves the panel's bar with the load progress, turns it
 * ready when the page finishes and failed on a load error of the page itself. The panel's button
 * connects again after a failure and, when ready, fades the panel out so the workbench shows.
 */
package cn.evravia.menchuang;

import static android.view.ViewGroup.LayoutParams.MATCH_PARENT;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

public final class MainActivity extends Activity {
  private WebView workbench;
  private WelcomePanel panel;
  // Set by a load error of the page; the WebView then reports that page as finished too, and ready
  // after failed without loading would leave the bar hidden.
  private boolean failed;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    workbench = new WebView(this);
    workbench.getSettings().setJavaScriptEnabled(true);
    workbench.setWebChromeClient(new WebChromeClient() {
      @Override
      public void onProgressChanged(WebView view, int newProgress) {
        panel.progress.setProgress(newProgress);
      }
    });
    workbench.setWebViewClient(new WebViewClient() {
      @Override
      public void onPageFinished(WebView view, String url) {
        if (!failed) {
          panel.ready();
        }
      }

      // The engine reports main-frame errors alone through this form, on every API level from 21.
      @Override
      public void onReceivedError(WebView view, int errorCode, String description, String url) {
        failed = true;
        panel.failed(description);
      }
    });

    panel = new WelcomePanel(this);
    panel.action.setOnClickListener(v -> {
      if (failed) {
        connect();
      } else {
        panel.animate().alpha(0f).withEndAction(() -> panel.setVisibility(View.GONE));
      }
    });

    FrameLayout root = new FrameLayout(this);
    root.addView(workbench, new FrameLayout.LayoutParams(MATCH_PARENT, MATCH_PARENT));
    root.addView(panel, new FrameLayout.LayoutParams(MATCH_PARENT, MATCH_PARENT));
    setContentView(root);
    connect();
  }

  private void connect() {
    failed = false;
    panel.loading();
    workbench.loadUrl(getString(R.string.workbench_url));
  }
}
