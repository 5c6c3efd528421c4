package cn.obvinex.app;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;

import java.lang.reflect.Proxy;

import org.robolectric.Robolectric;

/** Test helpers: the started activity, the page requests the WebView would hand its clients, popups. */
final class Pages {
  static final String HOME = "http://203.0.113.10/?from=app";

  static MainActivity start() {
    return Robolectric.buildActivity(MainActivity.class).setup().get();
  }

  /** Has the main WebView's chrome client open a popup, as window.open does, and returns it. */
  static WebView openPopup(MainActivity activity) {
    WebView.WebViewTransport transport = activity.webView.new WebViewTransport();
    assertTrue(shadowOf(activity.webView).getWebChromeClient().onCreateWindow(
        activity.webView, false, true, Message.obtain(new Handler(Looper.getMainLooper()), 0, transport)));
    return transport.getWebView();
  }

  static WebResourceRequest request(String url, boolean mainFrame, boolean gesture) {
    return (WebResourceRequest) Proxy.newProxyInstance(
        WebResourceRequest.class.getClassLoader(),
        new Class<?>[] {WebResourceRequest.class},
        (proxy, method, args) -> {
          switch (method.getName()) {
            case "getUrl": return Uri.parse(url);
            case "isForMainFrame": return mainFrame;
            case "hasGesture": return gesture;
            default: return null;
          }
        });
  }
}
