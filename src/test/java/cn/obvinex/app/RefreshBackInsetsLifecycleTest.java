/*
 * Covers pull to refresh, Back, edge-to-edge insets and the lifecycle. Each test keeps its own
 * ActivityController so it can drive the activity past resume. A pull is simulated by dispatching
 * touch events into the swipe layout, and the WebView shadow's reload count shows whether a
 * refresh started.
 */
package cn.obvinex.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.graphics.Insets;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowInsets;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** Pull to refresh, Back, edge-to-edge insets and the lifecycle. */
@RunWith(RobolectricTestRunner.class)
public class RefreshBackInsetsLifecycleTest {
  private final ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
  private final MainActivity activity = controller.get();

  /**
   * x stays at 100 and only y varies. The event is dispatched synchronously, so it can be recycled
   * right after.
   */
  private void touch(int action, float y) {
    long now = SystemClock.uptimeMillis();
    MotionEvent event = MotionEvent.obtain(now, now, action, 100, y, 0);
    activity.swipeRefresh.dispatchTouchEvent(event);
    event.recycle();
  }

  /** Drags down by the given pixels and tells whether a refresh started. */
  private boolean pull(float by) {
    // The count before the gesture is compared with the count after it, so several pulls in one
    // test are each judged on their own; the spinner state must agree with that result.
    int reloads = shadowOf(activity.webView).getReloadInvocations();
    touch(MotionEvent.ACTION_DOWN, 10);
    // The drag moves halfway and then the full distance before release, giving the layout more
    // than one move to track.
    touch(MotionEvent.ACTION_MOVE, 10 + by / 2);
    touch(MotionEvent.ACTION_MOVE, 10 + by);
    touch(MotionEvent.ACTION_UP, 10 + by);
    boolean reloaded = shadowOf(activity.webView).getReloadInvocations() > reloads;
    assertEquals(reloaded, activity.swipeRefresh.isRefreshing());
    return reloaded;
  }

  @Test
  public void pullAtTheTopReloadsAndFinishedPageStopsSpinner() {
    // A 200-pixel pull at the top reloads, and the spinner shows in the same accent colour
    // ThemeBridgeTest uses for the light theme. onPageFinished then ends refreshing and hides the
    // spinner.
    assertTrue(pull(200));
    assertEquals(View.VISIBLE, activity.swipeRefresh.spinner.getVisibility());
    assertEquals(Color.rgb(49, 103, 223), activity.swipeRefresh.spinner.getIndeterminateTintList().getDefaultColor());
    shadowOf(activity.webView).getWebViewClient().onPageFinished(activity.webView, Pages.HOME);
    assertFalse(activity.swipeRefresh.isRefreshing());
    assertEquals(View.GONE, activity.swipeRefresh.spinner.getVisibility());
  }

  @Test
  public void noRefreshForShortDragScrolledGamesNonWebOrOfflinePage() {
    // A 20-pixel drag falls short, and each later case sets up one cause at a time. The cases are:
    // scrolled down by 50, a path under /games, a non-web page, and the offline page with home
    // loaded again beneath it.
    assertFalse(pull(20));
    activity.webView.setScrollY(50);
    assertFalse(pull(200));
    activity.webView.setScrollY(0);
    activity.webView.loadUrl("http://203.0.113.10/games/chess");
    assertFalse(pull(200));
    activity.webView.loadUrl("about:blank");
    assertFalse(pull(200));
    activity.webView.loadUrl(Pages.HOME);
    MainActivity.showOfflinePage(activity);
    assertFalse(pull(200));
  }

  @Test
  public void backGoesBackInHistoryElseFinishes() {
    // Back calls goBack once while history allows it. When history does not, no further goBack
    // happens and the activity finishes instead.
    shadowOf(activity.webView).setCanGoBack(true);
    activity.onBackPressed();
    assertEquals(1, shadowOf(activity.webView).getGoBackInvocations());
    assertFalse(activity.isFinishing());
    shadowOf(activity.webView).setCanGoBack(false);
    activity.onBackPressed();
    assertEquals(1, shadowOf(activity.webView).getGoBackInvocations());
    assertTrue(activity.isFinishing());
  }

  @Test
  public void windowDrawsBehindBarsAndRootTakesTheInsets() {
    // The window draws behind the bars with a transparent status bar. Insets of 24 at the top and
    // 48 at the bottom come back as the root's padding, and the sides stay at 0.
    assertFalse(activity.getWindow().decorFitsSystemWindows());
    assertEquals(Color.TRANSPARENT, activity.getWindow().getStatusBarColor());
    activity.root.dispatchApplyWindowInsets(new WindowInsets.Builder()
        .setInsets(WindowInsets.Type.statusBars(), Insets.of(0, 24, 0, 0))
        .setInsets(WindowInsets.Type.navigationBars(), Insets.of(0, 0, 0, 48))
        .build());
    assertEquals(List.of(0, 24, 0, 48), List.of(activity.root.getPaddingLeft(), activity.root.getPaddingTop(),
        activity.root.getPaddingRight(), activity.root.getPaddingBottom()));
  }

  @Test
  public void pauseResumeAndDestroy() {
    controller.pause();
    assertTrue(shadowOf(activity.webView).wasOnPauseCalled());
    controller.resume();
    assertTrue(shadowOf(activity.webView).wasOnResumeCalled());

    // Before teardown the test leaves open everything destroy must release: a pending alert, a
    // file-chooser callback, a popup and the offline view.
    WebChromeClient chrome = shadowOf(activity.webView).getWebChromeClient();
    JsResult dialogResult = new JsResult(r -> { });
    chrome.onJsAlert(activity.webView, Pages.HOME, "hi", dialogResult);
    List<Object> chosen = new ArrayList<>();
    // The callback appends each value it receives, so the list shows both how many answers came
    // and what they were.
    activity.filePathCallback = chosen::add;
    WebView popup = Pages.openPopup(activity);
    MainActivity.showOfflinePage(activity);
    WebView offline = activity.offlineView;
    WebView main = activity.webView;

    // After destroy and a looper idle, the alert is cancelled, the chooser gets exactly one null
    // answer, and each of the three WebViews is destroyed.
    controller.pause().stop().destroy();
    shadowOf(Looper.getMainLooper()).idle();
    assertTrue(shadowOf(dialogResult).wasCancelled());
    assertEquals(1, chosen.size());
    assertNull(chosen.get(0));
    assertTrue(shadowOf(popup).wasDestroyCalled());
    assertTrue(shadowOf(offline).wasDestroyCalled());
    assertTrue(shadowOf(main).wasDestroyCalled());
  }
}
