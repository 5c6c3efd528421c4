/* API 35 on: the WindowInsetsController's appearance, as from API 30. */
package insets;

import android.view.Window;

public class ApiSystemBars35 extends ApiSystemBars30 {
  public ApiSystemBars35(Window window) {
    super(window);
  }
}
