/*
 * Drives the WebChromeClient the activity installed on its main WebView and checks what
 * MainActivity does with each call. JavaScript alerts, confirms and prompts become AlertDialogs
 * held in currentDialog; their JsPromptResults log confirms into answers, and cancels are read
 * from the shadow. File chooser calls start an activity for result, and the Uris handed back are
 * collected in chosen. Popups are opened through Pages and followed to their first navigation or
 * their timed close, idling the main looper wherever a dismissal or delayed action must run first.
 */
package cn.obvinex.app;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JsPromptResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.EditText;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

/** JavaScript dialogs, file upload and popups, as MainChromeClient hands them to MainActivity. */
@RunWith(RobolectricTestRunner.class)
public class ChromeClientTest {
  private final MainActivity activity = Pages.start();
  private final WebChromeClient chrome = shadowOf(activity.webView).getWebChromeClient();
  private final List<String> answers = new ArrayList<>();
  private final List<Uri[]> chosen = new ArrayList<>();

  /**
   * Every result handed out, so cancelled(i) refers to the i-th result() call of a test.
   */
  private final List<JsPromptResult> results = new ArrayList<>();

  /** Robolectric's JsResult records a cancel instead of handing it to the receiver. */
  private JsPromptResult result() {
    // A plain confirm leaves the string result null, so an alert's OK is logged as "ok:null".
    JsPromptResult result = new JsPromptResult(r -> answers.add("ok:" + ((JsPromptResult) r).getStringResult()));
    results.add(result);
    return result;
  }

  private boolean cancelled(int index) {
    return shadowOf(results.get(index)).wasCancelled();
  }

  private static void idle() {
    shadowOf(Looper.getMainLooper()).idle();
  }

  private boolean dark(AlertDialog dialog) {
    TypedValue light = new TypedValue();
    dialog.getContext().getTheme().resolveAttribute(android.R.attr.isLightTheme, light, true);
    // isLightTheme resolves to 0 when the dialog's theme is not a light one.
    return light.data == 0;
  }

  private WebChromeClient.FileChooserParams params(int mode) {
    return new WebChromeClient.FileChooserParams() {
      @Override public int getMode() { return mode; }
      @Override public String[] getAcceptTypes() { return new String[] {"image/*"}; }
      @Override public boolean isCaptureEnabled() { return false; }
      @Override public CharSequence getTitle() { return null; }
      @Override public String getFilenameHint() { return null; }
      @Override public Intent createIntent() { return new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"); }
    };
  }

  @Test
  public void alertConfirmAndPromptDialogs() {
    chrome.onJsAlert(activity.webView, Pages.HOME, "hi", result());
    AlertDialog alert = activity.currentDialog;
    assertEquals("ObviNex", shadowOf(alert).getTitle().toString());
    // An alert offers OK alone; its Cancel button exists but is hidden.
    assertEquals(View.GONE, alert.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());
    alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    // Idling runs the queued dismissal, after which currentDialog is null.
    idle();
    assertNull(activity.currentDialog);

    chrome.onJsConfirm(activity.webView, Pages.HOME, "sure?", result());
    activity.currentDialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
    idle();

    chrome.onJsPrompt(activity.webView, Pages.HOME, "name?", "abc", result());
    // The prompt's view holds the EditText as its first child, filled with the default value.
    EditText input = (EditText) ((ViewGroup) shadowOf(activity.currentDialog).getView()).getChildAt(0);
    assertEquals("abc", input.getText().toString());
    input.setText("typed");
    activity.currentDialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    idle();
    assertEquals(List.of("ok:null", "ok:typed"), answers);
    // Index 1 is the confirm answered with Cancel; index 2, the prompt, was confirmed instead.
    assertTrue(cancelled(1));
    assertFalse(cancelled(2));
  }

  @Test
  public void backNewDialogAndFinishingCancel() {
    chrome.onJsConfirm(activity.webView, Pages.HOME, "one", result());
    AlertDialog first = activity.currentDialog;
    chrome.onJsAlert(activity.webView, Pages.HOME, "two", result());
    assertFalse(first.isShowing());
    activity.currentDialog.onBackPressed();
    idle();
    // Back cancels the shown alert, and the replaced confirm was cancelled too, so no JavaScript
    // call is left waiting.
    assertTrue(cancelled(0) && cancelled(1));

    activity.finish();
    // Once finishing, a new dialog is cancelled at once and never shown.
    chrome.onJsAlert(activity.webView, Pages.HOME, "three", result());
    assertTrue(cancelled(2));
    assertNull(activity.currentDialog);
    assertTrue(answers.isEmpty());
  }

  @Test
  @Config(qualifiers = "night")
  public void dialogThemeFollowsOverrideElseNightMode() {
    chrome.onJsAlert(activity.webView, Pages.HOME, "a", result());
    assertTrue(dark(activity.currentDialog));
    // An explicit false wins over the night qualifier, which made the first dialog dark, and gives
    // a light dialog.
    activity.darkModeOverride = false;
    chrome.onJsAlert(activity.webView, Pages.HOME, "b", result());
    assertFalse(dark(activity.currentDialog));
  }

  @Test
  public void fileChooserHandsChosenUrisThenNull() {
    chrome.onShowFileChooser(activity.webView, chosen::add, params(WebChromeClient.FileChooserParams.MODE_OPEN_MULTIPLE));
    IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
    assertTrue(started.intent.getBooleanExtra(Intent.EXTRA_ALLOW_MULTIPLE, false));
    Bundle saved = new Bundle();
    activity.onSaveInstanceState(saved);
    assertTrue(saved.getBoolean("filePicker"));

    chrome.onShowFileChooser(activity.webView, chosen::add, params(0));
    // Asking again while the picker is open yields one null answer right away.
    assertEquals(1, chosen.size());
    assertNull(chosen.get(0));

    Uri picked = Uri.parse("content://media/1");
    shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, new Intent().setData(picked));
    // An OK result with a data Uri reaches the remaining callback as a one-element array, then the
    // callback and the open flag are cleared.
    assertArrayEquals(new Uri[] {picked}, chosen.get(1));
    assertFalse(activity.filePickerOpen);
    assertNull(activity.filePathCallback);

    chrome.onShowFileChooser(activity.webView, chosen::add, params(0));
    started = shadowOf(activity).getNextStartedActivityForResult();
    assertFalse(started.intent.hasExtra(Intent.EXTRA_ALLOW_MULTIPLE));
    shadowOf(activity).receiveResult(started.intent, Activity.RESULT_CANCELED, null);
    // A cancelled pick answers null, not an empty array.
    assertNull(chosen.get(2));
    assertFalse(activity.filePickerOpen);
  }

  @Test
  public void noPickerToasts() {
    // With checkActivities on, starting an intent that no activity resolves throws, as on a device
    // with no picker.
    shadowOf(activity.getApplication()).checkActivities(true);
    chrome.onShowFileChooser(activity.webView, chosen::add, params(0));
    assertEquals(activity.getString(R.string.picker_unavailable), ShadowToast.getTextOfLatestToast());
    // The failed start still answers the page, with null, and leaves no picker marked open.
    assertNull(chosen.get(0));
    assertFalse(activity.filePickerOpen);
  }

  private WebView openPopup() {
    WebView popup = Pages.openPopup(activity);
    assertTrue(activity.webViews.contains(popup));
    return popup;
  }

  @Test
  public void popupsNavigateOnceThenCloseOrTimeOut() {
    WebView popup = openPopup();
    assertTrue(shadowOf(popup).getWebViewClient().shouldOverrideUrlLoading(popup, Pages.request("http://203.0.113.10/p", true, true)));
    // An app URL from a popup loads in the main WebView, and the popup is destroyed.
    assertEquals("http://203.0.113.10/p", shadowOf(activity.webView).getLastLoadedUrl());
    assertTrue(shadowOf(popup).wasDestroyCalled());

    popup = openPopup();
    shadowOf(popup).getWebViewClient().shouldOverrideUrlLoading(popup, Pages.request("https://example.org/", true, true));
    // Any other URL is opened outside the app through a started activity carrying it as data.
    assertEquals(Uri.parse("https://example.org/"), shadowOf(activity).getNextStartedActivity().getData());
    assertTrue(activity.webViews.isEmpty());

    popup = openPopup();
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
    // Four seconds after opening, an untouched popup is still tracked.
    assertSame(popup, activity.webViews.iterator().next());
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    // One second later it has been destroyed, so the timeout falls between four and five seconds.
    assertTrue(shadowOf(popup).wasDestroyCalled());
    assertTrue(activity.webViews.isEmpty());
  }
}
