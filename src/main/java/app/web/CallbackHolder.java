/*
 * Holds the owning activity, a thread-safe list of listeners that starts empty, and one current
 * CallbackListener.
 */
package app.web;

import cn.obvinex.app.MainActivity;

import java.util.concurrent.CopyOnWriteArrayList;

import common.CallbackListener;

public final class CallbackHolder {
  public final MainActivity activity;
  public final CopyOnWriteArrayList listeners;
  public CallbackListener listener;

  public CallbackHolder(MainActivity activity) {
    this.activity = activity;
    listeners = new CopyOnWriteArrayList<>();
  }

  // Back goes back in the WebView's history when it can, else the activity finishes.
  public void handleOnBackPressed() {
    if (activity.webView.canGoBack()) activity.webView.goBack();
    else activity.finish();
  }
}
