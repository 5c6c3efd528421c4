/* Lets the window draw behind the system bars. */
package insets;

import android.view.Window;

public final class StatusBarSupport {
  public static void applyApi30(Window window) {
    window.setDecorFitsSystemWindows(false);
  }

  public static void applyApi35(Window window) {
    applyApi30(window);
  }
}
