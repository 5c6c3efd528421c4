/* Pads the view by the system-bar and keyboard insets it is given. */
package app.web;

import android.graphics.Insets;
import android.os.Build;
import android.view.View;
import android.view.WindowInsets;

public final class InsetsListener implements View.OnApplyWindowInsetsListener {
  @Override
  public WindowInsets onApplyWindowInsets(View view, WindowInsets insets) {
    if (Build.VERSION.SDK_INT >= 30) {
      // From API 30 the keyboard inset is joined with the system bars, so the bottom padding grows
      // while the keyboard is shown.
      Insets bars = insets.getInsets(WindowInsets.Type.systemBars() | WindowInsets.Type.ime());
      view.setPadding(bars.left, bars.top, bars.right, bars.bottom);
    } else {
      // Below API 30 the older system-window insets give the padding.
      view.setPadding(
          insets.getSystemWindowInsetLeft(),
          insets.getSystemWindowInsetTop(),
          insets.getSystemWindowInsetRight(),
          insets.getSystemWindowInsetBottom());
    }
    // The insets are returned unconsumed, so they are still dispatched on to the children.
    return insets;
  }
}
