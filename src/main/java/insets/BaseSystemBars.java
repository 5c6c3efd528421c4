/* Light or dark system-bar icons through the decor view's flags; light navigation bars need API 26. */
package insets;

import android.view.View;
import android.view.Window;

public class BaseSystemBars {
  public final Window window;

  public BaseSystemBars(Window window) {
    this.window = window;
  }

  protected final void setFlag(int flag, boolean on) {
    View decor = window.getDecorView();
    int flags = decor.getSystemUiVisibility();
    decor.setSystemUiVisibility(on ? flags | flag : flags & ~flag);
  }

  public void setLightStatusBars(boolean light) {
    setFlag(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR, light);
  }

  public void setLightNavigationBars(boolean light) {
    // Navigation bar icons can't be made dark below API 26.
  }
}
