/*
 * Checks a first launch and a re-creation from saved state. setup() takes the activity through
 * creation to resumed. The test asserts that the WebView sits inside the swipe-refresh layout and
 * was told to load the home URL. It then saves state into a Bundle and builds a second activity
 * from it, to check that the saved page comes back instead of home.
 */
package cn.obvinex.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {
  @Test
  public void loadsHomeIntoSwipeWebViewAndRestoresSavedState() {
    ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
    MainActivity activity = controller.get();
    assertSame(activity.swipeRefresh, activity.webView.getParent());
    // The home URL carries the "?from=app" query, which the other tests reuse as Pages.HOME.
    assertEquals("http://203.0.113.10/?from=app", shadowOf(activity.webView).getLastLoadedUrl());
    assertEquals("ObviNex", activity.getString(R.string.app_name));

    // Pushing a history entry makes the shadow's current URL a page other than home, so a restore
    // can be told apart from a fresh load.
    shadowOf(activity.webView).pushEntryToHistory("http://203.0.113.10/news");
    Bundle saved = new Bundle();
    controller.saveInstanceState(saved);
    // setup(saved) hands the Bundle to the new activity's creation, as happens after the system
    // re-creates it.
    MainActivity restored = Robolectric.buildActivity(MainActivity.class).setup(saved).get();
    assertEquals("http://203.0.113.10/news", restored.webView.getUrl());
    // The restored page stays: the home URL is not loaded over it.
    assertEquals("http://203.0.113.10/news", shadowOf(restored.webView).getLastLoadedUrl());
  }
}
