// Working replacement for the DragTopLayout library: the first XML child is a top panel hidden above the second
// (the content); it is pulled down by a vertical drag (touch mode) or openTopView, and reports ratio and state.
package github.chenupt.dragtoplayout;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

public class DragTopLayout extends FrameLayout {

    public enum PanelState {
        EXPANDED, COLLAPSED, SLIDING
    }

    public interface PanelListener {
        void onRefresh();

        void onSliding(float ratio);

        void onPanelStateChanged(PanelState state);
    }

    private View topView;
    private PanelListener panelListener;
    private PanelState state = PanelState.COLLAPSED;
    private float ratio;
    private boolean touchMode = true;
    private ValueAnimator animator;
    private final int touchSlop, minFlingVelocity;
    private float downX, downY, downRatio;

    public DragTopLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        minFlingVelocity = ViewConfiguration.get(context).getScaledMinimumFlingVelocity();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Kept here because the caller may reorder the children later (bringToFront).
        topView = getChildAt(0);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        topView.setTranslationY(-topView.getHeight() * (1 - ratio));
    }

    public DragTopLayout listener(PanelListener panelListener) {
        this.panelListener = panelListener;
        return this;
    }

    public PanelState getState() {
        return state;
    }

    public void setTouchMode(boolean touchMode) {
        this.touchMode = touchMode;
    }

    public void openTopView(boolean anim) {
        moveTo(1, anim);
    }

    public void closeTopView(boolean anim) {
        moveTo(0, anim);
    }

    private void moveTo(float target, boolean anim) {
        if (animator != null) {
            animator.cancel();
        }
        if (!anim) {
            setRatio(target);
            return;
        }
        animator = ValueAnimator.ofFloat(ratio, target).setDuration(300);
        animator.addUpdateListener(animation -> setRatio((float) animation.getAnimatedValue()));
        animator.start();
    }

    private void setRatio(float newRatio) {
        ratio = newRatio;
        topView.setTranslationY(-topView.getHeight() * (1 - ratio));
        if (panelListener != null) {
            panelListener.onSliding(ratio);
        }
        PanelState newState = ratio >= 1 ? PanelState.EXPANDED : ratio <= 0 ? PanelState.COLLAPSED : PanelState.SLIDING;
        if (newState != state) {
            state = newState;
            if (panelListener != null) {
                panelListener.onPanelStateChanged(state);
            }
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!touchMode) {
            return false;
        }
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downX = ev.getX();
            downY = ev.getY();
            downRatio = ratio;
        } else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE) {
            float dx = ev.getX() - downX;
            float dy = ev.getY() - downY;
            // Down pulls the collapsed panel open, up pushes the expanded panel closed.
            return Math.abs(dy) > touchSlop && Math.abs(dy) > Math.abs(dx)
                    && (state == PanelState.COLLAPSED ? dy > 0 : state == PanelState.EXPANDED && dy < 0);
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!touchMode) {
            return super.onTouchEvent(ev);
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                downRatio = ratio;
                break;
            case MotionEvent.ACTION_MOVE:
                getParent().requestDisallowInterceptTouchEvent(true);
                // The ratio is clamped to 1 and onRefresh is never called in this stub, unlike the
                // library, which calls it when the panel is pulled down past its refresh ratio.
                setRatio(Math.max(0, Math.min(1, downRatio + (ev.getY() - downY) / topView.getHeight())));
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // A fast swipe settles in its direction, a slow drag on the nearer end.
                float velocity = (ev.getY() - downY) * 1000f / Math.max(1, ev.getEventTime() - ev.getDownTime());
                if (ratio > 0 && ratio < 1) {
                    moveTo(Math.abs(velocity) > minFlingVelocity ? (velocity > 0 ? 1 : 0) : (ratio >= 0.5f ? 1 : 0), true);
                }
                break;
        }
        return true;
    }
}
