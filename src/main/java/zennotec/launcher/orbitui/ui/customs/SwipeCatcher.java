package zennotec.launcher.orbitui.ui.customs;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

import zennotec.launcher.orbitui.ui.Constants;
import zennotec.launcher.orbitui.ui.receivers.MyAccService;

/**
 * Main layout of the home page (home_frag/mainlay). Watches every touch that passes through it:
 * a downward swipe opens the notification shade through MyAccService when swipe-down is not set
 * to open the search panel. Touches still reach the children and this view's click listener.
 */
public class SwipeCatcher extends RelativeLayout {

    Context context;
    GestureDetector gestureDetector;
    float minDistance;

    public SwipeCatcher(Context context) {
        super(context);
        init(context);
    }

    public SwipeCatcher(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    void init(Context context) {
        this.context = context;
        // 60 dp in pixels, e.g. 180 px at density 3.
        minDistance = 60 * context.getResources().getDisplayMetrics().density;
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                // e1 can be null when the down event was not seen, and such flings are ignored.
                if (e1 == null || !isSwipeDown(e2.getX() - e1.getX(), e2.getY() - e1.getY())) return false;
                onSwipeDown();
                return true;
            }
        });
    }

    /** A swipe is "down" when it moved at least minDistance downward, mostly vertically. */
    public boolean isSwipeDown(float dx, float dy) {
        // With minDistance 180, dy 200 and dx 90 counts as down (200 > 180). dx 110 does not,
        // since 200 is less than 220.
        return dy > minDistance && Math.abs(dy) > 2 * Math.abs(dx);
    }

    void onSwipeDown() {
        // When swipe-down is set to open search, this view does nothing.
        if (Constants.isSwipeDownTOSearch(context)) return;
        if (Constants.isAccessibilityServiceEnabled(context, MyAccService.class)) {
            MyAccService.pullNotifications();
        } else if (context instanceof Activity) {
            Constants.showAccessibilityDialog((Activity) context);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // The detector sees every event, but its result is ignored, so children and click
        // listeners still receive touches.
        gestureDetector.onTouchEvent(ev);
        return super.dispatchTouchEvent(ev);
    }
}
