/*
 * Stand-in for the WebView provider (the host's WebView APK), which is not rebuilt here. It reports
 * both features supported, keeps per WebView the message listeners and document-start scripts it
 * was given, and lets a run post a page's message from an origin to a named listener: the message
 * is delivered only when the origin matches one of that listener's rules.
 */
package org.chromium.support_lib_glue;

import android.net.Uri;
import android.webkit.WebView;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.WeakHashMap;

import org.chromium.support_lib_boundary.WebMessageListenerBoundaryInterface;
import org.chromium.support_lib_boundary.WebViewProviderBoundaryInterface;

public final class StandInWebViewProvider implements WebViewProviderBoundaryInterface {
  public static final String[] SUPPORTED_FEATURES = {"WEB_MESSAGE_LISTENER", "DOCUMENT_START_SCRIPT"};
  private static final Map<WebView, StandInWebViewProvider> PROVIDERS = new WeakHashMap<>();

  /** Listener name to its origin rules, in the order they were added. */
  public final Map<String, String[]> listenerRules = new LinkedHashMap<>();
  /** Document-start script to its origin rules. */
  public final Map<String, String[]> scripts = new LinkedHashMap<>();
  private final Map<String, InvocationHandler> listeners = new LinkedHashMap<>();
  private final WebView webView;

  private StandInWebViewProvider(WebView webView) {
    this.webView = webView;
  }

  public static synchronized StandInWebViewProvider forWebView(WebView webView) {
    return PROVIDERS.computeIfAbsent(webView, StandInWebViewProvider::new);
  }

  @Override
  public void addWebMessageListener(String jsObjectName, String[] allowedOriginRules, InvocationHandler listener) {
    listenerRules.put(jsObjectName, allowedOriginRules);
    listeners.put(jsObjectName, listener);
  }

  @Override
  public InvocationHandler addDocumentStartJavaScript(String script, String[] allowedOriginRules) {
    scripts.put(script, allowedOriginRules);
    return (proxy, method, args) -> method.getName().equals("remove") ? scripts.remove(script) : null;
  }

  /** Posts a message from a page of the given origin to the named listener; true when delivered. */
  public boolean postMessage(String jsObjectName, String origin, String message) {
    String[] rules = listenerRules.get(jsObjectName);
    if (rules == null || !Arrays.asList(rules).contains(origin)) return false;
    ((WebMessageListenerBoundaryInterface) Proxy.newProxyInstance(
            getClass().getClassLoader(),
            new Class<?>[] {WebMessageListenerBoundaryInterface.class},
            listeners.get(jsObjectName)))
        .onPostMessage(webView, message, Uri.parse(origin), true);
    return true;
  }
}
