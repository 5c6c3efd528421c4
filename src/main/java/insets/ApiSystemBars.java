/* API 26 to 29: the navigation bar's light flag too. */
package insets;

import android.view.View;
import android.view.Window;

public class ApiSystemBars extends BaseSystemBars {
  public ApiSystemBars(Window window) {
    super(window);
  }

  @Override
  public void setLightNavigationBars(boolean light) {
    setFlag(View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR, light);
  }
}
