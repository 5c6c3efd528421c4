/* Cancels a JavaScript dialog's result when its Cancel button is pressed. */
package app.web;

import android.content.DialogInterface;
import android.webkit.JsResult;

public final class NegativeClickListener implements DialogInterface.OnClickListener {
  public final JsResult result;

  public NegativeClickListener(JsResult result) {
    this.result = result;
  }

  @Override
  public void onClick(DialogInterface dialog, int which) {
    result.cancel();
  }
}
