/*
 * Drives the WebViewClient and WebChromeClient the activity installed. It calls their callbacks
 * with fake requests from Pages.request and reads the effects from Robolectric shadows: started
 * intents, toasts, view visibility and the offline WebView. The tests cover which URLs load in
 * place and which leave the app, subframe rules, the progress bar, which errors switch to the
 * offline page and how retry returns, renderer crashes, and the static UrlRules helpers.
 */
package cn.obvinex.app;

import static cn.obvinex.app.Pages.request;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.net.http.SslCertificate;
import android.net.http.SslError;
import android.os.Looper;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import app.web.NativeBridge;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import util.UrlRules;

@RunWith(RobolectricTestRunner.class)
public class PageLoadingTest {
  private final MainActivity activity = Pages.start();
  /**
   * Taken once from the first WebView; the crash test swaps activity.webView but calls this client
   * only before the swap.
   */
  private final WebViewClient client = shadowOf(activity.webView).getWebViewClient();

  private Intent nextStarted() {
    // Each call removes the intent it returns, so successive calls walk through started activities
    // and null means none is left.
    return shadowOf(activity).getNextStartedActivity();
  }

  private boolean offline() {
    // offlineView stays null until an error first needs it, and isShown also needs every ancestor
    // to be visible.
    return activity.offlineView != null && activity.offlineView.isShown();
  }

  @Test
  public void appUrlsLoadInPlaceAndOthersOpenInTheBrowser() {
    // Returning false lets the WebView load an app URL itself, and no intent may start.
    assertFalse(client.shouldOverrideUrlLoading(activity.webView, request("https://203.0.113.10/a", true, false)));
    assertNull(nextStarted());

    // For any other web URL the client returns true and starts ACTION_VIEW with the browsable
    // category and a selector asking for a browser app.
    assertTrue(client.shouldOverrideUrlLoading(activity.webView, request("https://example.org/x", true, false)));
    Intent intent = nextStarted();
    assertEquals(Intent.ACTION_VIEW, intent.getAction());
    assertEquals(Uri.parse("https://example.org/x"), intent.getData());
    assertTrue(intent.hasCategory(Intent.CATEGORY_BROWSABLE));
    assertTrue(intent.getSelector().hasCategory(Intent.CATEGORY_APP_BROWSER));

    // A non-app URL that reaches onPageStarted without passing through shouldOverrideUrlLoading is
    // also sent out as a view intent.
    client.onPageStarted(activity.webView, "https://example.org/y", null);
    assertEquals(Uri.parse("https://example.org/y"), nextStarted().getData());
  }

  @Test
  public void allowedSchemesStayAndNoHandlerToasts() {
    // intent: and javascript: URLs are claimed with true, but start nothing.
    assertTrue(client.shouldOverrideUrlLoading(activity.webView, request("intent://x#Intent;end", true, true)));
    assertTrue(client.shouldOverrideUrlLoading(activity.webView, request("javascript:alert(1)", true, true)));
    assertNull(nextStarted());

    // Mail links have no selector, and here no app takes them.
    shadowOf(activity.getApplication()).checkActivities(true);
    // checkActivities(true) makes startActivity throw when nothing resolves the intent, and the
    // test expects that case to end in the open_unavailable message.
    client.shouldOverrideUrlLoading(activity.webView, request("mailto:a@b.c", true, true));
    assertEquals(activity.getString(R.string.open_unavailable), ShadowToast.getTextOfLatestToast());
  }

  @Test
  public void subframes() {
    // Web and about: loads in subframes pass through, while a mailto subframe load is blocked, and
    // it opens as an intent only when it comes with a user gesture.
    assertFalse(client.shouldOverrideUrlLoading(activity.webView, request("https://example.org/ad", false, false)));
    assertFalse(client.shouldOverrideUrlLoading(activity.webView, request("about:blank", false, false)));
    assertTrue(client.shouldOverrideUrlLoading(activity.webView, request("mailto:a@b.c", false, false)));
    assertNull(nextStarted());
    assertTrue(client.shouldOverrideUrlLoading(activity.webView, request("mailto:a@b.c", false, true)));
    assertEquals(Uri.parse("mailto:a@b.c"), nextStarted().getData());
  }

  @Test
  public void progressShowsThenFadesOut() {
    // Progress 42 shows the bar at 42. After 100 the bar is hidden only once a second of
    // main-looper time has run, so the hiding is posted with a delay.
    activity.webView.getWebChromeClient().onProgressChanged(activity.webView, 42);
    assertEquals(View.VISIBLE, activity.progress.getVisibility());
    assertEquals(42, activity.progress.getProgress());
    activity.webView.getWebChromeClient().onProgressChanged(activity.webView, 100);
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    assertEquals(View.GONE, activity.progress.getVisibility());
  }

  @Test
  public void mainFrameErrorShowsOfflinePageAndRetryBringsSiteBack() throws Exception {
    // A main-frame error, here with a null error object, shows the offline page and makes the
    // swipe layout INVISIBLE rather than GONE.
    client.onReceivedError(activity.webView, request(Pages.HOME, true, false), null);
    assertTrue(offline());
    assertEquals(View.INVISIBLE, activity.swipeRefresh.getVisibility());

    WebViewClient offlineClient = shadowOf(activity.offlineView).getWebViewClient();
    // The offline WebView's client serves offline.html itself, with a call to the retry bridge in
    // it. Other requests get a response with no data.
    WebResourceResponse page = offlineClient.shouldInterceptRequest(
        activity.offlineView, request("https://offline.obvinex.invalid/offline.html", true, false));
    assertTrue(new String(page.getData().readAllBytes(), "UTF-8").contains("ObviNexNative.retry()"));
    assertNull(offlineClient.shouldInterceptRequest(
        activity.offlineView, request("https://example.org/font.woff", false, false)).getData());

    // Loading about:blank first means the next URL check can only pass if retry loaded home again.
    // The retry bridge call posts its work to the main looper, hence the idle.
    activity.webView.loadUrl("about:blank");
    ((NativeBridge) shadowOf(activity.offlineView).getJavascriptInterface("ObviNexNative")).retry();
    shadowOf(Looper.getMainLooper()).idle();
    assertEquals(Pages.HOME, shadowOf(activity.webView).getLastLoadedUrl());
    // The offline page goes away only once the retried page becomes visible, not as soon as it
    // starts loading.
    client.onPageCommitVisible(activity.webView, Pages.HOME);
    assertFalse(offline());
    assertEquals(View.VISIBLE, activity.swipeRefresh.getVisibility());
  }

  @Test
  public void statusAndFrameDecideTheOfflinePage() {
    // The constructor refuses 3xx codes that WebView itself reports.
    WebResourceResponse notModified = new WebResourceResponse("text/html", "UTF-8", null) {
      @Override
      public int getStatusCode() {
        // 304 is forced through an override because the constructor rejects it.
        return 304;
      }
    };
    WebResourceResponse notFound = new WebResourceResponse("text/html", "UTF-8", 404, "Not Found", null, null);
    // None of these four may show the offline page: a 304 on the home main frame, a 404 on a
    // subframe image, a network error on a subframe script, and a 404 on another host's main
    // frame. Only a 404 on an app main frame does.
    client.onReceivedHttpError(activity.webView, request(Pages.HOME, true, false), notModified);
    client.onReceivedHttpError(activity.webView, request("http://203.0.113.10/a.png", false, false), notFound);
    client.onReceivedError(activity.webView, request("http://203.0.113.10/a.js", false, false), null);
    client.onReceivedHttpError(activity.webView, request("https://example.org/", true, false), notFound);
    assertNull(activity.offlineView);
    client.onReceivedHttpError(activity.webView, request(Pages.HOME, true, false), notFound);
    assertTrue(offline());
  }

  @Test
  public void sslErrorShowsOfflinePageOnlyForTheLoadInProgress() {
    // An empty subclass is enough here: the test checks only whether the offline page appears.
    SslErrorHandler handler = new SslErrorHandler() {};
    // An SSL error arriving with no load in progress is ignored. The same kind of error for the
    // URL that onPageStarted just reported shows the offline page.
    client.onReceivedSslError(activity.webView, handler, new SslError(3, (SslCertificate) null, "https://203.0.113.10/img"));
    assertNull(activity.offlineView);
    client.onPageStarted(activity.webView, "https://203.0.113.10/", null);
    client.onReceivedSslError(activity.webView, handler, new SslError(3, (SslCertificate) null, "https://203.0.113.10/"));
    assertTrue(offline());
  }

  @Test
  public void rendererCrashReplacesTheWebViewAndShowsOfflinePage() {
    // Returning true marks the crash as handled. The dead view is destroyed and a new WebView
    // takes its place in the swipe layout, with the offline page shown.
    WebView dead = activity.webView;
    assertTrue(client.onRenderProcessGone(dead, null));
    assertTrue(shadowOf(dead).wasDestroyCalled());
    assertNotSame(dead, activity.webView);
    assertSame(activity.swipeRefresh, activity.webView.getParent());
    assertTrue(offline());

    WebView offline = activity.offlineView;
    // A crash of the offline view detaches it at once. Its replacement appears only after the main
    // looper runs, so the page is rebuilt in a posted task.
    shadowOf(offline).getWebViewClient().onRenderProcessGone(offline, null);
    assertNull(offline.getParent());
    shadowOf(Looper.getMainLooper()).idle();
    assertNotNull(activity.offlineView);
    assertNotSame(offline, activity.offlineView);
    assertTrue(offline());
  }

  @Test
  public void urlRules() {
    // The scheme matches regardless of case, ftp is refused, and a host that merely starts with
    // the app host fails. A relative URI has no scheme and so is not web, and toSet keeps one copy
    // of duplicates.
    assertTrue(UrlRules.isAppUrl(Uri.parse("HTTPS://203.0.113.10/x")));
    assertFalse(UrlRules.isAppUrl(Uri.parse("ftp://203.0.113.10/x")));
    assertFalse(UrlRules.isAppUrl(Uri.parse("https://203.0.113.100/x")));
    assertFalse(UrlRules.isWebUri(Uri.parse("/relative")));
    assertTrue(UrlRules.toSet(new String[] {"a", "a"}).size() == 1);
  }
}
