/* Confirms a JavaScript dialog's result on OK; a prompt confirms with the text typed in. */
package app.web;

import android.content.DialogInterface;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.widget.EditText;

public final class ConfirmClickListener implements DialogInterface.OnClickListener {
  public final JsResult result;
  public final EditText input;

  public ConfirmClickListener(JsResult result, EditText input) {
    this.result = result;
    this.input = input;
  }

  @Override
  public void onClick(DialogInterface dialog, int which) {
    if (input != null && result instanceof JsPromptResult) {
      ((JsPromptResult) result).confirm(input.getText().toString());
    } else {
      result.confirm();
    }
  }
}
