/*
 * Follows one pointer from down through move and flags a drag once it passes the system touch
 * slop. It never reports scaling, so isInProgress is always false.
 */
package unnamed;

import android.content.Context;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

/**
 * Single-pointer detector: a touch that moves at least the touch slop is dragging.
 */
public class LegacyGestureDetector implements TouchGestureDetector {

    protected GestureListener gestureListener;
    private final float touchSlop;
    private float lastTouchX;
    private float lastTouchY;
    private boolean dragging;

    public LegacyGestureDetector(Context context) {
        ViewConfiguration configuration = ViewConfiguration.get(context);
        touchSlop = configuration.getScaledTouchSlop();
    }

    @Override
    public void setListener(GestureListener listener) {
        gestureListener = listener;
    }

    @Override
    public boolean isInProgress() {
        return false;
    }

    @Override
    public boolean isDragging() {
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastTouchX = ev.getX();
                lastTouchY = ev.getY();
                // Each new touch clears the flag so a previous drag does not carry over.
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (!dragging) {
                    // Distance is measured from the down point, not the last move: with a slop of
                    // 8 px, a move to (6, 6) from the down point gives about 8.49 and starts
                    // dragging; once true, it stays true until the next down.
                    dragging = Math.hypot(ev.getX() - lastTouchX, ev.getY() - lastTouchY) >= touchSlop;
                }
                break;
        }
        return true;
    }
}
