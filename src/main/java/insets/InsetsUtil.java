/*
 * Asks the framework to dispatch window insets to the view again.
 */
package insets;

import android.view.View;

public final class InsetsUtil {
  public static void applyInsets(View view) {
    view.requestApplyInsets();
  }
}
