/*
 * URL and feature rules: which URLs belong to the app (http or https on the home URL's host),
 * which are web URLs, whether the WebView provider supports a feature, and the sets and boundary
 * proxies the activity builds.
 */
package util;

import android.net.Uri;

import compat.FeatureSupport;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Proxy;
import java.util.Locale;
import java.util.Set;

import kotlin.collections.ArraysKt;
import kotlin.collections.SetsKt;

public final class UrlRules {
  public static final String APP_HOST = "203.0.113.10";
  public static final String APP_ORIGIN = "http://" + APP_HOST;

  public static Set<String> setOf(String[] elements) {
    return SetsKt.setOf(elements);
  }

  public static Set toSet(String[] elements) {
    return ArraysKt.toSet(elements);
  }

  public static boolean isAppUrl(Uri uri) {
    return isWebUri(uri) && APP_HOST.equalsIgnoreCase(uri.getHost());
  }

  public static boolean isWebUri(Uri uri) {
    String scheme = uri.getScheme();
    if (scheme == null) return false;
    scheme = scheme.toLowerCase(Locale.ROOT);
    return scheme.equals("http") || scheme.equals("https");
  }

  public static boolean isExternalUrl(Uri uri) {
    return isWebUri(uri);
  }

  public static boolean isAppBrowser(Uri uri) {
    return isWebUri(uri);
  }

  public static boolean isFeatureSupported(String feature) {
    return FeatureSupport.valueOf(feature).isSupported();
  }

  public static <T> T castToBoundary(Class<T> boundary, InvocationHandler handler) {
    if (handler == null) return null;
    return (T) Proxy.newProxyInstance(boundary.getClassLoader(), new Class[] {boundary}, handler);
  }
}
