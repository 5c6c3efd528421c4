/*
 * A popup's first navigation: an app URL loads in the main WebView, any other is opened outside the
 * app, and the popup is destroyed.
 */
package app.web;

import android.net.Uri;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import cn.obvinex.app.MainActivity;

import util.UrlRules;

public final class PopupWebViewClient extends WebViewClient {
  public final MainActivity activity;
  public final WebView popup;

  public PopupWebViewClient(MainActivity activity, WebView popup) {
    this.activity = activity;
    this.popup = popup;
  }

  @Override
  public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
    Uri uri = request.getUrl();
    if (UrlRules.isAppUrl(uri)) {
      activity.webView.loadUrl(uri.toString());
    } else {
      MainActivity.openExternalUri(activity, uri);
    }
    activity.destroyWebView(popup);
    return true;
  }
}
