/* API 30 on: the WindowInsetsController's appearance. */
package insets;

import android.view.Window;
import android.view.WindowInsetsController;

public class ApiSystemBars30 extends BaseSystemBars {
  public ApiSystemBars30(Window window) {
    super(window);
  }

  private void setAppearance(int appearance, boolean on) {
    // setSystemBarsAppearance changes only the bits in the mask, so passing the flag as mask and
    // the flag or 0 as value sets or clears just that flag.
    window.getInsetsController().setSystemBarsAppearance(on ? appearance : 0, appearance);
  }

  @Override
  public void setLightStatusBars(boolean light) {
    setAppearance(WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS, light);
  }

  @Override
  public void setLightNavigationBars(boolean light) {
    setAppearance(WindowInsetsController.APPEARANCE_LIGHT_NAVIGATION_BARS, light);
  }
}
