/*
 * Exercises the theme channel from page to app through StandInWebViewProvider. The provider holds
 * the message listeners and document-start scripts the activity registered, and post sends a
 * message as if it came from a given origin. assertTheme then reads every themed surface. The
 * tests cover registration, theme messages, ignored messages, and the scripts run when pages
 * finish and when the configuration changes.
 */
package cn.obvinex.app;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.view.WindowInsetsController;

import java.util.List;

import org.chromium.support_lib_glue.StandInWebViewProvider;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The page-to-app theme bridge and the colours it sets. */
@RunWith(RobolectricTestRunner.class)
public class ThemeBridgeTest {
  private static final String ORIGIN = "http://203.0.113.10";
  private static final int DARK_BG = Color.rgb(11, 12, 16);
  private static final int DARK_ACCENT = Color.rgb(132, 167, 255);
  private static final int LIGHT_BG = Color.rgb(245, 245, 247);
  private static final int LIGHT_ACCENT = Color.rgb(49, 103, 223);
  private final MainActivity activity = Pages.start();
  /**
   * Made after the activity has started, so the registrations done during setup are already in the
   * provider.
   */
  private final StandInWebViewProvider provider = StandInWebViewProvider.forWebView(activity.webView);

  private boolean post(String origin, String message) {
    // The object name must match the one the activity registered, which the first test pins down.
    return provider.postMessage("ObviNexNativePort", origin, message);
  }

  /** Background, accent and whether the status bar is light, as the app shows them. */
  private void assertTheme(int background, int accent, boolean lightBars) {
    // The background colour goes on the root, the WebView and the spinner's disc, and the accent
    // goes on the progress bar and the spinner. The status and navigation bars are light only in
    // the light theme.
    assertEquals(background, ((ColorDrawable) activity.root.getBackground()).getColor());
    assertEquals(background, shadowOf(activity.webView).getBackgroundColor());
    assertEquals(background, ((GradientDrawable) activity.swipeRefresh.spinner.getBackground()).getColor().getDefaultColor());
    assertEquals(accent, activity.progress.getProgressTintList().getDefaultColor());
    assertEquals(accent, activity.swipeRefresh.spinner.getIndeterminateTintList().getDefaultColor());
    int appearance = activity.getWindow().getInsetsController().getSystemBarsAppearance();
    assertEquals(lightBars, (appearance & WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS) != 0);
    assertEquals(lightBars, (appearance & WindowInsetsController.APPEARANCE_LIGHT_NAVIGATION_BARS) != 0);
  }

  @Test
  public void bridgeIsRegisteredForTheAppOriginOnly() {
    // Exactly one listener and one document-start script exist, and each is limited to the app
    // origin alone.
    assertEquals(List.of("ObviNexNativePort"), List.copyOf(provider.listenerRules.keySet()));
    assertArrayEquals(new String[] {ORIGIN}, provider.listenerRules.get("ObviNexNativePort"));
    assertEquals(List.of(activity.messageBridge.documentStartScript), List.copyOf(provider.scripts.keySet()));
    assertArrayEquals(new String[] {ORIGIN}, provider.scripts.get(activity.messageBridge.documentStartScript));
  }

  @Test
  public void pageThemeMessagesSetTheAppTheme() {
    // postMessage gives true for an accepted origin. "dark" and "light" each set the full set of
    // colours and the bar appearance.
    assertTrue(post(ORIGIN, "{\"type\":\"theme\",\"theme\":\"dark\"}"));
    assertTheme(DARK_BG, DARK_ACCENT, false);
    post(ORIGIN, "{\"type\":\"theme\",\"theme\":\"light\"}");
    assertTheme(LIGHT_BG, LIGHT_ACCENT, true);

    // With the system in night mode, "auto" clears darkModeOverride and the app follows the system
    // into the dark theme.
    RuntimeEnvironment.setQualifiers("+night");
    post(ORIGIN, "{\"type\":\"theme\",\"theme\":\"auto\"}");
    assertNull(activity.darkModeOverride);
    assertTheme(DARK_BG, DARK_ACCENT, false);
  }

  @Test
  public void otherOriginsMalformedJsonAndOtherTypesChangeNothing() {
    // A foreign origin is refused. Truncated JSON and a type other than "theme" are ignored,
    // leaving the light theme a fresh activity has without night qualifiers.
    assertFalse(post("https://example.org", "{\"type\":\"theme\",\"theme\":\"dark\"}"));
    post(ORIGIN, "{\"type\":\"theme\",");
    post(ORIGIN, "{\"type\":\"title\",\"theme\":\"dark\"}");
    assertNull(activity.darkModeOverride);
    assertTheme(LIGHT_BG, LIGHT_ACCENT, true);
  }

  @Test
  public void finishedPagesGetTheirThemeScripts() {
    // A finished page gets the document-start script run again, placed before the theme observer
    // script in the evaluated text.
    shadowOf(activity.webView).getWebViewClient().onPageFinished(activity.webView, Pages.HOME);
    String script = shadowOf(activity.webView).getLastEvaluatedJavascript();
    assertTrue(script.indexOf(activity.messageBridge.documentStartScript) >= 0);
    assertTrue(script.indexOf(activity.messageBridge.documentStartScript) < script.indexOf("obviNexThemeObserver"));

    // The offline page is told the current theme when it finishes loading. A night configuration
    // change then turns the app dark and sends 'dark' to the offline page.
    MainActivity.showOfflinePage(activity);
    shadowOf(activity.offlineView).getWebViewClient().onPageFinished(activity.offlineView, "https://offline.obvinex.invalid/offline.html");
    assertEquals("document.documentElement.dataset.theme = 'light';", shadowOf(activity.offlineView).getLastEvaluatedJavascript());

    RuntimeEnvironment.setQualifiers("+night");
    activity.onConfigurationChanged(activity.getResources().getConfiguration());
    assertTheme(DARK_BG, DARK_ACCENT, false);
    assertEquals("document.documentElement.dataset.theme = 'dark';", shadowOf(activity.offlineView).getLastEvaluatedJavascript());
  }
}
