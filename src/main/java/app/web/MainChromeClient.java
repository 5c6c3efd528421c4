/*
 * Routes WebView chrome events to the main activity. New-window requests get a fresh WebView that
 * is added to activity.webViews and has file and content access turned off. JavaScript alert,
 * confirm and prompt dialogs go to MainActivity.showConfirmDialog. Load progress drives the
 * activity's progress bar, and file-chooser requests launch fileChooserLauncher. The
 * filePickerOpen flag and filePathCallback live on the activity, so while a chooser is pending a
 * second request is answered with null at once.
 */
package app.web;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Message;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.EditText;

import cn.obvinex.app.MainActivity;
import cn.obvinex.app.R;

public final class MainChromeClient extends WebChromeClient {
  public final MainActivity activity;

  public MainChromeClient(MainActivity activity) {
    this.activity = activity;
  }

  @Override
  public boolean onCreateWindow(
      WebView view, boolean isDialog, boolean userGesture, Message resultMsg) {
    Object transportObject = resultMsg.obj;
    WebView.WebViewTransport transport =
        transportObject instanceof WebView.WebViewTransport
            ? (WebView.WebViewTransport) transportObject
            : null;
    // Returning false tells WebView that no window was created for this request.
    if (transport == null) return false;

    WebView popupWebView = new WebView(activity);
    activity.webViews.add(popupWebView);
    popupWebView.getSettings().setAllowFileAccess(false);
    popupWebView.getSettings().setAllowContentAccess(false);
    popupWebView.setWebViewClient(new PopupWebViewClient(activity, popupWebView));
    // The popup must be attached to the transport before sendToTarget hands it back to WebView to
    // load the new window.
    transport.setWebView(popupWebView);
    resultMsg.sendToTarget();

    View root = activity.root;
    // A PopupCloser for this popup is posted on root to run on the UI thread 5000 ms from now.
    root.postDelayed(new PopupCloser(activity, popupWebView, 0), 5000);
    return true;
  }

  // The last argument of showConfirmDialog marks which optional parameters take their defaults.
  @Override
  public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
    // Returning true tells WebView the app will finish result itself, so showConfirmDialog takes
    // over confirming or cancelling it.
    MainActivity.showConfirmDialog(activity, message, result, true, null, 8);
    return true;
  }

  @Override
  public boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
    MainActivity.showConfirmDialog(activity, message, result, false, null, 12);
    return true;
  }

  @Override
  public boolean onJsPrompt(
      WebView view, String url, String message, String defaultValue, JsPromptResult result) {
    // A non-null darkModeOverride wins over isDarkMode when picking the dialog theme.
    Boolean darkModeOverride = activity.darkModeOverride;
    boolean dark = darkModeOverride != null ? darkModeOverride : activity.isDarkMode();
    int themeId =
        dark ? android.R.style.Theme_Material_Dialog_Alert
            : android.R.style.Theme_Material_Light_Dialog_Alert;
    // The EditText is built with the themed context so its colours match the dialog.
    ContextThemeWrapper dialogContext = new ContextThemeWrapper(activity, themeId);
    EditText input = new EditText(dialogContext);
    input.setSingleLine();
    // A null defaultValue becomes empty text, and the cursor goes after the last character, e.g.
    // index 3 for "abc".
    input.setText(defaultValue != null ? defaultValue : "");
    input.setSelection(input.length());
    MainActivity.showConfirmDialog(activity, message, result, false, input, 4);
    return true;
  }

  @Override
  public void onProgressChanged(WebView view, int progress) {
    View offlineView = activity.offlineView;
    // While the offline view is on screen and offlineShown is false, progress updates are ignored.
    if (offlineView != null && offlineView.isShown() && !activity.offlineShown) return;
    // A value below 100, e.g. 42, updates the bar, and 100 hides it.
    if (progress < 100) activity.setProgressValue(progress);
    else activity.hideProgress();
  }

  @Override
  public boolean onShowFileChooser(
      WebView webView,
      ValueCallback<Uri[]> filePathCallback,
      FileChooserParams fileChooserParams) {
    // Answering a second request with null at once stops the page from waiting on a chooser that
    // will never open.
    if (activity.filePickerOpen) {
      filePathCallback.onReceiveValue(null);
      return true;
    }
    // The callback is kept on the activity so it outlives this call and can be completed or
    // cleared elsewhere.
    activity.filePathCallback = filePathCallback;
    activity.filePickerOpen = true;
    try {
      Intent intent = fileChooserParams.createIntent();
      // For MODE_OPEN_MULTIPLE the intent is marked to allow picking several files.
      if (fileChooserParams.getMode() == FileChooserParams.MODE_OPEN_MULTIPLE) {
        intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
      }
      activity.fileChooserLauncher.launch(intent);
    } catch (ActivityNotFoundException | SecurityException error) {
      // If no picker can start, the flag and callback are reset and the page gets null so it can
      // ask again later, and a toast tells the user.
      activity.filePickerOpen = false;
      ValueCallback<Uri[]> callback = activity.filePathCallback;
      if (callback != null) callback.onReceiveValue(null);
      activity.filePathCallback = null;
      activity.showToast(R.string.picker_unavailable);
    }
    return true;
  }
}
