/*
 * Two roles. As the message bridge it holds the origin rules and the document-start script that
 * defines window.ObviNexNative.setTheme(theme), and hands each page message, parsed as JSON, to the
 * bridge function; malformed JSON is ignored. As the launcher that
 * ComponentActivity.registerForActivityResult returns it starts its contract and hands the parsed
 * result to its callback.
 */
package app.web;

import android.app.Activity;
import android.content.Intent;

import contracts.ResultContract;

import java.util.Set;

import kotlin.jvm.functions.Function1;

import org.json.JSONException;
import org.json.JSONObject;

import util.UrlRules;

public final class IntentLauncher {
  public final Set<String> allowedOriginRules;
  public final String documentStartScript;
  private final Function1 bridge;
  private final Activity activity;
  private final int requestCode;
  private final ActivityCallback callback;
  private final ResultContract contract;

  public IntentLauncher(Function1 bridge) {
    this.bridge = bridge;
    this.allowedOriginRules = UrlRules.setOf(new String[] {UrlRules.APP_ORIGIN});
    this.documentStartScript =
        "(() => {"
            + "\n    const port = window.ObviNexNativePort;"
            + "\n    if (!port) return;"
            + "\n    const native = window.ObviNexNative || (window.ObviNexNative = {});"
            + "\n    native.setTheme = theme => port.postMessage(JSON.stringify({type: 'theme', theme: theme}));"
            + "\n})();";
    this.activity = null;
    this.requestCode = -1;
    this.callback = null;
    this.contract = null;
  }

  public IntentLauncher(Activity activity, int requestCode, ActivityCallback callback, ResultContract contract) {
    this.activity = activity;
    this.requestCode = requestCode;
    this.callback = callback;
    this.contract = contract;
    this.bridge = null;
    this.allowedOriginRules = null;
    this.documentStartScript = null;
  }

  public void onMessage(String message) {
    JSONObject json;
    try {
      json = new JSONObject(message);
    } catch (JSONException malformed) {
      return;
    }
    bridge.invoke(json);
  }

  public void launch(Object input) {
    contract.launch(activity, requestCode, input);
  }

  public void deliver(int resultCode, Intent data) {
    callback.onActivityResult(contract.parseResult(resultCode, data));
  }
}
