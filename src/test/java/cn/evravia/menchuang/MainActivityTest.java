/*
 * Drives MainActivity under Robolectric by calling its captured WebViewClient and WebChromeClient
 * directly, standing in for the WebView engine. Each test starts the activity anew in start() and
 * pulls the WebView and the WelcomePanel out of the view tree. Taps are real touch events, and the
 * main looper is idled afterwards so clicks and the fade's end action run before the asserts. The
 * tests check the panel on start, on progress, on a finished page, on entering, on a main-frame
 * error and on reconnecting.
 */
package cn.evravia.menchuang;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;
import java.lang.reflect.Proxy;
import java.time.Duration;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Starts MainActivity as the launcher would and plays the WebView engine through its clients. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
  private static final String LOADING = "正在连接你的工作台…";
  private MainActivity activity;
  private WebView webView;
  private WelcomePanel panel;
  private WebViewClient client;

  @Before
  public void start() {
    // setup() runs create, start and resume, so onCreate has already called connect and the first
    // load is recorded.
    activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    ViewGroup root = (ViewGroup) activity.findViewById(android.R.id.content);
    // The content view's only child is the FrameLayout from onCreate; the WebView was added first,
    // so it sits at index 0 under the panel at index 1.
    ViewGroup frame = (ViewGroup) root.getChildAt(0);
    webView = (WebView) frame.getChildAt(0);
    panel = (WelcomePanel) frame.getChildAt(1);
    client = shadowOf(webView).getWebViewClient();
  }

  @Test
  public void startShowsTheLoadingPanelOverTheWorkbench() {
    assertEquals(activity.getString(R.string.workbench_url), shadowOf(webView).getLastLoadedUrl());
    assertTrue(webView.getSettings().getJavaScriptEnabled());
    assertTrue(texts(panel).matches("(?s)给门窗人的生意好帮手\\|窗云宝\\|.*\\|01\\|.*\\|02\\|.*\\|03\\|.*\\|"
        + LOADING + "\\|正在准备…\\|AI 视频.*"));
    assertEquals(0, panel.progress.getProgress());
    // The button is disabled while loading, so this tap must neither fade the panel nor load
    // again.
    tap(panel.action);
    assertFalse(panel.action.isEnabled());
    assertEquals(LOADING, panel.status.getText().toString());
    assertEquals(View.VISIBLE, panel.getVisibility());
    assertEquals(1f, panel.getAlpha(), 0f);
  }

  @Test
  public void progressMovesTheBar() {
    shadowOf(webView).getWebChromeClient().onProgressChanged(webView, 42);
    assertEquals(42, panel.progress.getProgress());
  }

  @Test
  public void finishedPageMakesThePanelReady() {
    client.onPageFinished(webView, shadowOf(webView).getLastLoadedUrl());
    assertEquals(100, panel.progress.getProgress());
    assertEquals("准备好了，开始今天的工作吧", panel.status.getText().toString());
    assertEquals("进入窗云宝  →", panel.action.getText().toString());
    assertTrue(panel.action.isEnabled());
  }

  @Test
  public void enterFadesThePanelOut() {
    enter();
    assertEquals(0f, panel.getAlpha(), 0f);
    assertEquals(View.GONE, panel.getVisibility());
  }

  @Test
  public void pageErrorFailsThePanelAndBringsItBack() {
    // The framework's WebViewClient passes this form on to the older onReceivedError only when
    // isForMainFrame is true, so a subresource error leaves the panel loading.
    client.onReceivedError(webView, request(false), error("subresource missing"));
    assertEquals(LOADING, panel.status.getText().toString());
    enter();
    client.onReceivedError(webView, request(true), error("net::ERR_CONNECTION_REFUSED"));
    // After a main-frame error this finished callback must not turn the panel ready, or the error
    // text and the retry button would be replaced.
    client.onPageFinished(webView, shadowOf(webView).getLastLoadedUrl());
    assertEquals("net::ERR_CONNECTION_REFUSED", panel.status.getText().toString());
    assertEquals(View.GONE, panel.progress.getVisibility());
    assertEquals("重新连接", panel.action.getText().toString());
    assertTrue(panel.action.isEnabled());
    // enter() had faded the panel to alpha 0 and GONE, so a failure must bring it fully back.
    assertEquals(View.VISIBLE, panel.getVisibility());
    assertEquals(1f, panel.getAlpha(), 0f);
  }

  @Test
  public void reconnectLoadsTheWorkbenchAgain() {
    shadowOf(webView).getWebChromeClient().onProgressChanged(webView, 30);
    client.onReceivedError(webView, request(true), error("net::ERR_NAME_NOT_RESOLVED"));
    // Loading another URL first means the next check passes only if the tap loads workbench_url
    // again.
    webView.loadUrl("about:blank");
    tap(panel.action);
    assertEquals(activity.getString(R.string.workbench_url), shadowOf(webView).getLastLoadedUrl());
    assertEquals(View.VISIBLE, panel.progress.getVisibility());
    assertEquals(0, panel.progress.getProgress());
    assertEquals(LOADING, panel.status.getText().toString());
    assertFalse(panel.action.isEnabled());
  }

  private void enter() {
    client.onPageFinished(webView, shadowOf(webView).getLastLoadedUrl());
    tap(panel.action);
    // Idling a full second runs the fade past its default duration, so withEndAction sets the
    // panel GONE.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
  }

  /** A finger's down and up, so a disabled button ignores it as on a phone. */
  private static void tap(View view) {
    long now = SystemClock.uptimeMillis();
    view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
    view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 1, 1, 0));
    // A view posts its click on ACTION_UP instead of running it at once, so the looper is idled to
    // deliver it.
    shadowOf(Looper.getMainLooper()).idle();
  }

  /**
   * Joins the text of every TextView, buttons included, depth first with a '|' after each, so the
   * welcome copy can be matched in screen order.
   */
  private static String texts(View view) {
    if (view instanceof TextView) {
      return ((TextView) view).getText() + "|";
    }
    StringBuilder out = new StringBuilder();
    for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
      out.append(texts(((ViewGroup) view).getChildAt(i)));
    }
    return out.toString();
  }

  private static WebResourceRequest request(boolean mainFrame) {
    // getUrl answers a localhost Uri and every other method answers mainFrame, which is what
    // isForMainFrame reports.
    return (WebResourceRequest) Proxy.newProxyInstance(WebResourceRequest.class.getClassLoader(),
        new Class<?>[] {WebResourceRequest.class},
        (proxy, method, args) -> method.getName().equals("getUrl") ? Uri.parse("http://localhost/")
            : mainFrame);
  }

  private static WebResourceError error(String description) {
    return new WebResourceError() {
      @Override
      public int getErrorCode() {
        // MainActivity shows only the description, so any error code serves here.
        return WebViewClient.ERROR_CONNECT;
      }

      @Override
      public CharSequence getDescription() {
        return description;
      }
    };
  }
}
