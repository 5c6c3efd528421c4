/* The WebView provider's support-library factory: its features and the boundary of each WebView. */
package compat;

import android.webkit.WebView;

import org.chromium.support_lib_boundary.WebViewProviderBoundaryInterface;
import org.chromium.support_lib_glue.StandInWebViewProvider;

public final class ProviderFactory {
  public String[] getSupportedFeatures() {
    return StandInWebViewProvider.SUPPORTED_FEATURES;
  }

  public WebViewProviderBoundaryInterface createWebView(WebView webView) {
    return StandInWebViewProvider.forWebView(webView);
  }
}
