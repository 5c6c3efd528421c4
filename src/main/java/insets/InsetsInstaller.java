/*
 * Sets the given listener as the view's insets listener, replacing any earlier one.
 */
package insets;

import android.view.View;

public final class InsetsInstaller {
  public static void install(View view, View.OnApplyWindowInsetsListener listener) {
    view.setOnApplyWindowInsetsListener(listener);
  }
}
