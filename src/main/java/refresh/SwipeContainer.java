/*
 * The pull-to-refresh layout. A downward drag past the threshold, started while the callback says
 * the child can't scroll up, shows the spinner and calls the refresh listener.
 */
package refresh;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

public class SwipeContainer extends FrameLayout {
  public interface OnChildScrollUpCallback {
    boolean canChildScrollUp(SwipeContainer parent, View child);
  }

  public interface OnRefreshListener {
    void onRefresh();
  }

  public final ProgressBar spinner;
  private final GradientDrawable spinnerBackground = new GradientDrawable();
  /**
   * Distance in pixels a finger must move down before a drag counts, taken from the system's touch
   * slop.
   */
  private final int touchSlop;
  /**
   * Pull needed at release to refresh: 64 dp, e.g. 192 px at density 3.
   */
  private final float threshold;
  private OnChildScrollUpCallback scrollUpCallback;
  private OnRefreshListener refreshListener;
  /**
   * While true no new drag starts, so the listener is not called again until setRefreshing(false)
   * hides the spinner.
   */
  private boolean refreshing;
  private boolean dragging;
  /**
   * Y of the last ACTION_DOWN; every pull is measured from here.
   */
  private float startY;

  public SwipeContainer(Context context) {
    super(context);
    float density = getResources().getDisplayMetrics().density;
    touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    threshold = 64 * density;
    spinner = new ProgressBar(context);
    spinner.setVisibility(GONE);
    spinnerBackground.setShape(GradientDrawable.OVAL);
    spinner.setBackground(spinnerBackground);
    int padding = Math.round(8 * density);
    spinner.setPadding(padding, padding, padding, padding);
    // Above the page whatever order the page is added in.
    spinner.setElevation(6 * density);
    int size = Math.round(40 * density);
    LayoutParams params = new LayoutParams(size, size, Gravity.CENTER_HORIZONTAL | Gravity.TOP);
    params.topMargin = Math.round(16 * density);
    // The spinner is added first, so the page added later is the last child, the one
    // childCanScrollUp checks.
    addView(spinner, params);
  }

  public void setRefreshing(boolean refreshing) {
    this.refreshing = refreshing;
    spinner.setVisibility(refreshing ? VISIBLE : GONE);
  }

  public boolean isRefreshing() {
    return refreshing;
  }

  public void setColorSchemeColors(int... colors) {
    // Only colors[0] tints the spinner, so at least one color must be passed.
    spinner.setIndeterminateTintList(ColorStateList.valueOf(colors[0]));
  }

  public void setProgressBackgroundColorSchemeColor(int color) {
    spinnerBackground.setColor(color);
  }

  public void setOnChildScrollUpCallback(OnChildScrollUpCallback callback) {
    scrollUpCallback = callback;
  }

  public void setOnRefreshListener(OnRefreshListener listener) {
    refreshListener = listener;
  }

  @Override
  public boolean onInterceptTouchEvent(MotionEvent event) {
    // Once dragging is true, intercepting takes the rest of the gesture from the child and sends
    // it to onTouchEvent.
    return track(event);
  }

  @Override
  public boolean onTouchEvent(MotionEvent event) {
    track(event);
    // Always claims the event, so the gesture keeps arriving here after interception or when no
    // child took it.
    return true;
  }

  private boolean track(MotionEvent event) {
    // Computed before the switch, so on ACTION_DOWN it uses the previous startY and is not read.
    float pulled = event.getY() - startY;
    switch (event.getActionMasked()) {
      case MotionEvent.ACTION_DOWN:
        startY = event.getY();
        dragging = false;
        break;
      case MotionEvent.ACTION_MOVE:
        // A drag starts once, when the finger is below startY by more than the slop and the child
        // is at its top; e.g. with a 24 px slop, a move 30 px down qualifies.
        if (!dragging && !refreshing && pulled > touchSlop && !childCanScrollUp()) dragging = true;
        break;
      case MotionEvent.ACTION_UP:
        // Both a drag and the full threshold are needed at release: a 100 px pull against a 192 px
        // threshold just ends the drag.
        if (dragging && pulled > threshold) {
          setRefreshing(true);
          if (refreshListener != null) refreshListener.onRefresh();
        }
        dragging = false;
        break;
      case MotionEvent.ACTION_CANCEL:
        dragging = false;
        break;
    }
    return dragging;
  }

  private boolean childCanScrollUp() {
    // The last child is the page; a set callback replaces the view's own upward-scroll check.
    View child = getChildAt(getChildCount() - 1);
    if (scrollUpCallback != null) return scrollUpCallback.canChildScrollUp(this, child);
    return child.canScrollVertically(-1);
  }
}
