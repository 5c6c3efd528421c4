/* Cancels a JavaScript dialog's result when the dialog is cancelled (Back or a touch outside). */
package app.web;

import android.content.DialogInterface;
import android.webkit.JsResult;

public final class CancelClickListener implements DialogInterface.OnCancelListener {
  public final JsResult result;

  public CancelClickListener(JsResult result) {
    this.result = result;
  }

  @Override
  public void onCancel(DialogInterface dialog) {
    result.cancel();
  }
}
