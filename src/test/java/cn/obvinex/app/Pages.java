package cn.obvinex.app;

import android.net.Uri;
import android.webkit.WebResourceRequest;

import java.lang.reflect.Proxy;

import org.robolectric.Robolectric;

/** Test helpers: the started activity and the page requests the WebView would hand its clients. */
final class Pages {
  static final String HOME = "http://203.0.113.10/?from=app";

  static MainActivity start() {
    return Robolectric.buildActivity(MainActivity.class).setup().get();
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
