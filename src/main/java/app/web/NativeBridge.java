/* The offline page's window.ObviNexNative: Retry loads the home page again on the UI thread. */
package app.web;

import android.webkit.JavascriptInterface;

import cn.obvinex.app.MainActivity;

public final class NativeBridge {
  public final MainActivity activity;

  public NativeBridge(MainActivity activity) {
    this.activity = activity;
  }

  @JavascriptInterface
  public void retry() {
    activity.runOnUiThread(new HideProgressAction(activity, 1));
  }
}
