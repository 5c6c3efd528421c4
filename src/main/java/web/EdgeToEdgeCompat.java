package web;

import android.view.Window;

public final class EdgeToEdgeCompat {
  // Keeps the transparent navigation bar free of the scrim the system adds for contrast.
  public static void disableNavContrast(Window window) {
    window.setNavigationBarContrastEnforced(false);
  }
}
