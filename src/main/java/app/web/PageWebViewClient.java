/*
 * Handles page-load events for WebViews whose behaviour is chosen by mode. Mode 0 drives the main
 * page: it keeps navigation on app URLs as judged by UrlRules and sends other URLs out through
 * openExternalUri. It also switches to the offline page on main-frame network errors, HTTP
 * statuses of 400 or more, and SSL errors. Mode 1 serves offline.html from the assets for one
 * fixed URL and an empty response for everything else. Other cases mostly defer to WebViewClient,
 * but finished pages get applyWebTheme, every navigation is blocked, and a renderer crash tears
 * the view down.
 */
package app.web;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.RenderProcessGoneDetail;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import cn.obvinex.app.MainActivity;

import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

import util.UrlRules;

public final class PageWebViewClient extends WebViewClient {
  public final MainActivity activity;
  /**
   * Mode 0 takes the main-page branches and mode 1 the asset branch of shouldInterceptRequest;
   * every other case falls to each method's default branch.
   */
  public final int mode;

  public PageWebViewClient(MainActivity activity, int mode) {
    this.mode = mode;
    this.activity = activity;
  }

  @Override
  public void onPageCommitVisible(WebView view, String url) {
    switch (mode) {
      case 0: {
        // Once an app URL becomes visible after the offline page was shown, the swipe content is
        // restored; onPageFinished repeats this check.
        if (activity.offlineShown && UrlRules.isAppUrl(Uri.parse(url))) {
          activity.offlineShown = false;
          activity.showSwipeContent();
        }
        break;
      }
      default:
        super.onPageCommitVisible(view, url);
    }
  }

  @Override
  public void onPageFinished(WebView view, String url) {
    switch (mode) {
      case 0: {
        // Finish events for a URL the view no longer shows, e.g. after a redirect, are ignored.
        if (!url.equals(view.getUrl())) break;
        Uri uri = Uri.parse(url);
        if (!UrlRules.isAppUrl(uri)) break;
        if (activity.offlineShown) {
          activity.offlineShown = false;
          activity.showSwipeContent();
        }
        View offlineView = activity.offlineView;
        if (offlineView == null || !offlineView.isShown()) {
          // The theme script runs only when no offline view is on screen and is prefixed with the
          // message bridge's script, which defines window.ObviNexNative.setTheme. It installs a MutationObserver on data-theme plus a
          // prefers-color-scheme listener, both of which report 'dark' or 'light' to the native
          // object, with data-theme winning when set. A marker property on the root element stops
          // it from installing twice on one document.
          view.evaluateJavascript(
              StringsKt.trimIndent(
                  "\n            "
                      + activity.messageBridge.documentStartScript
                      + "\n            (() => {"
                      + "\n                const native = window.ObviNexNative;"
                      + "\n                const root = document.documentElement;"
                      + "\n                if (!native || !root || root.obviNexThemeObserver) return;"
                      + "\n                const preference = matchMedia('(prefers-color-scheme: dark)');"
                      + "\n                const sync = () => native.setTheme("
                      + "\n                    root.dataset.theme || (preference.matches ? 'dark' : 'light'));"
                      + "\n                root.obviNexThemeObserver = new MutationObserver(sync);"
                      + "\n                root.obviNexThemeObserver.observe(root, {"
                      + "\n                    attributes: true, attributeFilter: ['data-theme']"
                      + "\n                });"
                      + "\n                if (preference.addEventListener) preference.addEventListener('change', sync);"
                      + "\n                else preference.addListener(sync);"
                      + "\n                sync();"
                      + "\n            })();"
                      + "\n            "),
              null);
        }
        // Cookies are written to storage after each main-page load so they persist if the process
        // is killed.
        CookieManager.getInstance().flush();
        activity.swipeRefresh.setRefreshing(false);
        activity.hideProgress();
        break;
      }
      default:
        MainActivity.applyWebTheme(view, activity.isDarkMode());
    }
  }

  @Override
  public void onPageStarted(WebView view, String url, Bitmap favicon) {
    switch (mode) {
      case 0: {
        Uri uri = Uri.parse(url);
        if (!UrlRules.isAppUrl(uri)) {
          // Non-app pages are halted; those UrlRules calls external are opened outside the app,
          // and the rest are dropped.
          view.stopLoading();
          if (UrlRules.isExternalUrl(uri)) MainActivity.openExternalUri(activity, uri);
        } else {
          // pendingUrl lets onReceivedSslError match an error to the load in progress, and
          // pendingDownloadId is cleared on every navigation.
          activity.pendingUrl = url;
          activity.pendingDownloadId = null;
          activity.setProgressValue(0);
        }
        break;
      }
      default:
        super.onPageStarted(view, url, favicon);
    }
  }

  @Override
  public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
    switch (mode) {
      case 0:
        // Only main-frame failures on app URLs show the offline page; a failed image or subframe
        // doesn't.
        if (request.isForMainFrame() && UrlRules.isAppUrl(request.getUrl())) {
          MainActivity.showOfflinePage(activity);
        }
        break;
      default:
        super.onReceivedError(view, request, error);
    }
  }

  @Override
  public void onReceivedHttpError(
      WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
    switch (mode) {
      case 0:
        // For example, a 404 or 503 on the main app page shows the offline page, but a 304
        // doesn't.
        if (request.isForMainFrame()
            && UrlRules.isAppUrl(request.getUrl())
            && errorResponse.getStatusCode() >= 400) {
          MainActivity.showOfflinePage(activity);
        }
        break;
      default:
        super.onReceivedHttpError(view, request, errorResponse);
    }
  }

  @Override
  public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
    switch (mode) {
      case 0: {
        // Cancelling means a certificate error never proceeds, and the offline page appears only
        // if the failing URL is the one being loaded or shown.
        handler.cancel();
        String failedUrl = error.getUrl();
        if (Intrinsics.areEqual(failedUrl, activity.pendingUrl)
            || Intrinsics.areEqual(failedUrl, view.getUrl())) {
          MainActivity.showOfflinePage(activity);
        }
        break;
      }
      default:
        super.onReceivedSslError(view, handler, error);
    }
  }

  @Override
  public boolean onRenderProcessGone(WebView view, RenderProcessGoneDetail detail) {
    switch (mode) {
      case 0: {
        // Any open dialog and pending file chooser are cancelled before the dead view is destroyed
        // and replaced by a new createWebView filling swipeRefresh. Returning
        // true tells WebView the app handled the crash.
        Dialog currentDialog = activity.currentDialog;
        if (currentDialog != null) currentDialog.cancel();
        ValueCallback<android.net.Uri[]> callback = activity.filePathCallback;
        if (callback != null) {
          callback.onReceiveValue(null);
        }
        activity.filePathCallback = null;
        activity.swipeRefresh.removeView(view);
        view.destroy();
        activity.webView = activity.createWebView();
        activity.swipeRefresh.addView(
            activity.webView,
            new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        MainActivity.showOfflinePage(activity);
        return true;
      }
      default: {
        // Other modes remove the view from root, clear offlineView and post HideProgressAction on
        // root.
        activity.root.removeView(view);
        view.destroy();
        activity.offlineView = null;
        activity.root.post(new HideProgressAction(activity, 2));
        return true;
      }
    }
  }

  @Override
  public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
    try {
      switch (mode) {
        case 1: {
          // Only a main-frame request for the fixed offline URL gets offline.html; every other
          // request, subresources included, gets a response with no data, so nothing is fetched
          // from the network.
          if (request.isForMainFrame()
              && Intrinsics.areEqual(request.getUrl().toString(), "https://offline.obvinex.invalid/offline.html")) {
            return new WebResourceResponse(
                "text/html", "UTF-8", activity.getAssets().open("offline.html"));
          }
          return new WebResourceResponse("text/plain", "UTF-8", null);
        }
        default:
          return super.shouldInterceptRequest(view, request);
      }
    } catch (Throwable thrown) {
      throw sneakyThrow(thrown);
    }
  }

  @Override
  public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
    switch (mode) {
      case 0: {
        Uri uri = request.getUrl();
        // Subframe navigations to external URLs or to the about, blob and data schemes load in
        // place; any other is blocked and is opened outside the app only if the user triggered it.
        if (!request.isForMainFrame()) {
          if (UrlRules.isExternalUrl(uri)
              || UrlRules.toSet(new String[] {"about", "blob", "data"}).contains(uri.getScheme())) {
            return false;
          }
          if (request.hasGesture()) MainActivity.openExternalUri(activity, uri);
          return true;
        }
        // A main-frame app URL loads in the WebView, and anything else is opened externally and
        // cancelled here.
        if (UrlRules.isAppUrl(uri)) return false;
        MainActivity.openExternalUri(activity, uri);
        return true;
      }
      default:
        // Views in other modes never navigate on their own.
        return true;
    }
  }

  // Rethrows checked exceptions (such as failing to open the asset) without wrapping them.
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
    // The unchecked cast to T lets the compiler accept this; the return type only lets callers
    // write throw sneakyThrow(...).
    throw (T) thrown;
  }
}
