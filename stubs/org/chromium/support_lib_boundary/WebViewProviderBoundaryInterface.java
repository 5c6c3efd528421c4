/* Stand-in for the WebView provider's support-library boundary interface of one WebView. */
package org.chromium.support_lib_boundary;

import java.lang.reflect.InvocationHandler;

public interface WebViewProviderBoundaryInterface {
  void addWebMessageListener(String jsObjectName, String[] allowedOriginRules, InvocationHandler listener);

  /** Returns a handler for a ScriptHandlerBoundaryInterface that removes the script again. */
  InvocationHandler addDocumentStartJavaScript(String script, String[] allowedOriginRules);
}
