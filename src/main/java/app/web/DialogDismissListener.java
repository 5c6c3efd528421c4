/* Clears activity.currentDialog when the dialog it holds is dismissed. */
package app.web;

import android.app.Dialog;
import android.content.DialogInterface;

import cn.obvinex.app.MainActivity;

public final class DialogDismissListener implements DialogInterface.OnDismissListener {
  public final MainActivity activity;
  public final Dialog dialog;

  public DialogDismissListener(MainActivity activity, Dialog dialog) {
    this.activity = activity;
    this.dialog = dialog;
  }

  @Override
  public void onDismiss(DialogInterface dismissed) {
    // Compares by identity: if a newer dialog replaced this one before its dismissal arrived,
    // currentDialog points at the newer one and is left alone.
    if (activity.currentDialog == dialog) activity.currentDialog = null;
  }
}
