/*
 * What a launcher starts and how its answer is read: kind 0 asks for one permission and answers
 * Boolean, kind 1 starts an Intent for result and answers the result code with its data.
 */
package contracts;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.Intent;

public final class ResultContract {
  public final int kind;

  public ResultContract(int kind) {
    this.kind = kind;
  }

  public void launch(Activity activity, int requestCode, Object input) {
    if (kind == 0) activity.requestPermissions(new String[] {(String) input}, requestCode);
    else activity.startActivityForResult((Intent) input, requestCode);
  }

  public Object parseResult(int resultCode, Intent data) {
    if (kind == 0) return resultCode == Activity.RESULT_OK;
    return new Instrumentation.ActivityResult(resultCode, data);
  }
}
