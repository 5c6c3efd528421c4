/*
 * One class for several callbacks, chosen by kind: 0 tells the SwipeContainer whether the page may
 * be refreshed, 1 reloads on a refresh, 2 takes the file chooser's result, 3 the storage permission
 * answer, and 4 hands a page message to the bridge (the target).
 */
package app.web;

import android.app.Instrumentation;
import android.net.Uri;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import cn.obvinex.app.MainActivity;
import cn.obvinex.app.R;

import refresh.SwipeContainer;

public final class ActivityCallback
    implements SwipeContainer.OnChildScrollUpCallback, SwipeContainer.OnRefreshListener {
  public final int kind;
  public final Object target;

  public ActivityCallback(int kind, Object target) {
    this.kind = kind;
    this.target = target;
  }

  @Override
  public boolean canChildScrollUp(SwipeContainer parent, View child) {
    // canNavigateBack answers whether the page may be refreshed.
    return !((MainActivity) target).canNavigateBack();
  }

  @Override
  public void onRefresh() {
    ((MainActivity) target).webView.reload();
  }

  public void onActivityResult(Object result) {
    MainActivity activity = (MainActivity) target;
    if (kind == 2) {
      Instrumentation.ActivityResult chosen = (Instrumentation.ActivityResult) result;
      ValueCallback callback = activity.filePathCallback;
      if (callback != null) {
        callback.onReceiveValue(
            WebChromeClient.FileChooserParams.parseResult(chosen.getResultCode(), chosen.getResultData()));
      }
      activity.filePathCallback = null;
      activity.filePickerOpen = false;
    } else {
      if (Boolean.TRUE.equals(result) && activity.pendingDownload != null) {
        activity.startDownload(activity.pendingDownload);
      } else {
        activity.showToast(R.string.download_unavailable);
      }
      activity.pendingDownload = null;
    }
  }

  public void onPostMessage(WebView view, String message, Uri sourceOrigin, boolean isMainFrame) {
    ((IntentLauncher) target).onMessage(message);
  }
}
