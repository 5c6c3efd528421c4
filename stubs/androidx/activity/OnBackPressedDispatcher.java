/*
 * Stand-in for androidx.activity's back-press dispatcher, which is not served here: a back press
 * goes to the callback added last.
 */
package androidx.activity;

import app.web.CallbackHolder;

import java.util.ArrayList;

public final class OnBackPressedDispatcher {
  private final ArrayList<CallbackHolder> callbacks = new ArrayList<>();

  public void addCallback(Object owner, CallbackHolder callback) {
    callbacks.add(callback);
  }

  public void onBackPressed() {
    if (!callbacks.isEmpty()) callbacks.get(callbacks.size() - 1).handleOnBackPressed();
  }
}
