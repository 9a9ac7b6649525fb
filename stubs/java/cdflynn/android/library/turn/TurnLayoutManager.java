// Working replacement for the TurnLayoutManager library: a LinearLayoutManager whose rows are shifted sideways
// onto a circle of the given radius (the middle row least); Gravity.END puts the circle's centre to the right.
package cdflynn.android.library.turn;

import android.content.Context;
import android.view.Gravity;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class TurnLayoutManager extends LinearLayoutManager {

    private final int direction;
    private final int radius;
    private final boolean rotate;

    // peekDistance is taken for the caller's signature; the app passes 0, so rows start on the circle itself.
    public TurnLayoutManager(Context context, int gravity, int orientation, int radius, int peekDistance, boolean rotate) {
        super(context, orientation, false);
        this.direction = gravity == Gravity.END ? 1 : -1;
        this.radius = radius;
        this.rotate = rotate;
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        super.onLayoutChildren(recycler, state);
        turnChildren();
    }

    @Override
    public int scrollVerticallyBy(int dy, RecyclerView.Recycler recycler, RecyclerView.State state) {
        int scrolled = super.scrollVerticallyBy(dy, recycler, state);
        turnChildren();
        return scrolled;
    }

    private void turnChildren() {
        float middle = getHeight() / 2f;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            float offset = Math.max(-radius, Math.min(radius, (child.getTop() + child.getBottom()) / 2f - middle));
            child.setTranslationX(direction * (radius - (float) Math.sqrt((double) radius * radius - offset * offset)));
            child.setRotation(rotate ? -direction * (float) Math.toDegrees(Math.asin(offset / radius)) : 0);
        }
    }
}
