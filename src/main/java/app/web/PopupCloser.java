/* Destroys a popup that is still open when it runs. */
package app.web;

import android.webkit.WebView;

import cn.obvinex.app.MainActivity;

public final class PopupCloser implements Runnable {
  public final MainActivity activity;
  public final WebView popup;
  public final int kind;

  public PopupCloser(MainActivity activity, WebView popup, int kind) {
    this.activity = activity;
    this.popup = popup;
    this.kind = kind;
  }

  @Override
  public void run() {
    activity.destroyWebView(popup);
  }
}
