/*
 * The start: hosts MainActivity in Robolectric and prints what the screen holds. Run it with
 * `mvn -q process-test-classes exec:exec`.
 */
package cn.obvinex.app;

import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;

import compat.FeatureSupport;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class Start {
  public static void main(String[] args) {
    // The exit code is 0 only when the run passes, so a failure also fails the command that
    // launched it.
    System.exit(JUnitCore.runClasses(Start.class).wasSuccessful() ? 0 : 1);
  }

  @Test
  public void start() {
    // The same full setup the tests use, then the loaded URL and the view tree are printed.
    MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    System.out.println("WebView told to load: " + shadowOf(activity.webView).getLastLoadedUrl());
    print(activity.root, "");
    // Lists every FeatureSupport constant with the result of isSupported on this host.
    for (FeatureSupport feature : FeatureSupport.values()) {
      System.out.println("feature " + feature + ": " + (feature.isSupported() ? "supported" : "not supported"));
    }
  }

  private static void print(View view, String indent) {
    // Any visibility that is neither VISIBLE nor GONE prints as invisible.
    String visibility = view.getVisibility() == View.VISIBLE ? "visible" : view.getVisibility() == View.GONE ? "gone" : "invisible";
    System.out.println(indent + view.getClass().getSimpleName() + " " + visibility);
    // A WebView is a ViewGroup, but its children are skipped so the printout stops at each
    // WebView.
    if (view instanceof ViewGroup && !(view instanceof android.webkit.WebView)) {
      ViewGroup group = (ViewGroup) view;
      for (int i = 0; i < group.getChildCount(); i++) print(group.getChildAt(i), indent + "  ");
    }
  }
}
