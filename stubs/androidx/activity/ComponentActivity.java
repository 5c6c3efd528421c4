/*
 * Stand-in for androidx.activity's component activity, which is not served here. It keeps the
 * back dispatcher (made once), registers activity-result launchers with request codes
 * in order, and hands each result or permission answer to the launcher that asked for it.
 */
package androidx.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;

import app.web.ActivityCallback;
import app.web.IntentLauncher;

import contracts.ResultContract;

import java.util.ArrayList;

public class ComponentActivity extends Activity {
  private OnBackPressedDispatcher dispatcher;
  private final ArrayList<IntentLauncher> launchers = new ArrayList<>();

  public final IntentLauncher registerForActivityResult(ResultContract contract, ActivityCallback callback) {
    IntentLauncher launcher = new IntentLauncher(this, launchers.size(), callback, contract);
    launchers.add(launcher);
    return launcher;
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    if (requestCode < launchers.size()) launchers.get(requestCode).deliver(resultCode, data);
  }

  @Override
  public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    if (requestCode >= launchers.size()) return;
    boolean granted = grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED;
    launchers.get(requestCode).deliver(granted ? RESULT_OK : RESULT_CANCELED, null);
  }

  @Override
  public void onBackPressed() {
    getOnBackPressedDispatcher().onBackPressed();
  }

  /** Makes the back dispatcher on first use and gives the same one after. */
  public final OnBackPressedDispatcher getOnBackPressedDispatcher() {
    if (dispatcher == null) dispatcher = new OnBackPressedDispatcher();
    return dispatcher;
  }
}
