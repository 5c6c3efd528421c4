/* Stand-in for the WebView provider's support-library call that hands a page's message on. */
package org.chromium.support_lib_boundary;

import android.net.Uri;
import android.webkit.WebView;

public interface WebMessageListenerBoundaryInterface {
  void onPostMessage(WebView view, String message, Uri sourceOrigin, boolean isMainFrame);
}
