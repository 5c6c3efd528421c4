/* Turns the provider's message call into the callback's. */
package compat;

import android.net.Uri;
import android.webkit.WebView;

import app.web.ActivityCallback;

public final class ListenerAdapter {
  public final ActivityCallback callback;

  public ListenerAdapter(ActivityCallback callback) {
    this.callback = callback;
  }

  /**
   * BoundaryListener finds this method by name and parameter types, so its signature must match
   * the boundary's call; all four arguments go on unchanged.
   */
  public void onPostMessage(WebView view, String message, Uri sourceOrigin, boolean isMainFrame) {
    callback.onPostMessage(view, message, sourceOrigin, isMainFrame);
  }
}
