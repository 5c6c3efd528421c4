/*
 * A UI-thread action chosen by kind: 0 hides the progress bar once it has faded, 1 loads the home
 * page again (the offline page's Retry), 2 shows the offline page again after its renderer died.
 */
package app.web;

import android.view.View;

import cn.obvinex.app.MainActivity;

public final class HideProgressAction implements Runnable {
  public final MainActivity activity;
  public final int kind;

  public HideProgressAction(MainActivity activity, int kind) {
    this.activity = activity;
    this.kind = kind;
  }

  @Override
  public void run() {
    switch (kind) {
      case 0:
        activity.progress.setVisibility(View.GONE);
        break;
      case 1:
        activity.loadHomePage();
        break;
      default:
        MainActivity.showOfflinePage(activity);
    }
  }
}
