package unnamed;

import android.content.Context;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.ViewConfiguration;

/**
 * Single-pointer detector: a touch that moves less than the touch slop is a tap; a drag released
 * faster than the minimum fling velocity is a fling. Velocities are in pixels per second.
 */
public class LegacyGestureDetector implements TouchGestureDetector {

    protected GestureListener gestureListener;
    private final float touchSlop;
    private final float minimumVelocity;
    private VelocityTracker velocityTracker;
    private float lastTouchX;
    private float lastTouchY;
    private boolean dragging;

    public LegacyGestureDetector(Context context) {
        ViewConfiguration configuration = ViewConfiguration.get(context);
        touchSlop = configuration.getScaledTouchSlop();
        minimumVelocity = configuration.getScaledMinimumFlingVelocity();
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

    float getActiveX(MotionEvent ev) {
        return ev.getX();
    }

    float getActiveY(MotionEvent ev) {
        return ev.getY();
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                velocityTracker = VelocityTracker.obtain();
                velocityTracker.addMovement(ev);
                lastTouchX = getActiveX(ev);
                lastTouchY = getActiveY(ev);
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float x = getActiveX(ev);
                float y = getActiveY(ev);
                if (!dragging) {
                    dragging = Math.hypot(x - lastTouchX, y - lastTouchY) >= touchSlop;
                }
                if (dragging) {
                    lastTouchX = x;
                    lastTouchY = y;
                }
                if (velocityTracker != null) {
                    velocityTracker.addMovement(ev);
                }
                break;
            case MotionEvent.ACTION_UP:
                if (velocityTracker != null) {
                    if (dragging) {
                        velocityTracker.addMovement(ev);
                        velocityTracker.computeCurrentVelocity(1000);
                        float velocityX = velocityTracker.getXVelocity();
                        float velocityY = velocityTracker.getYVelocity();
                        if (Math.max(Math.abs(velocityX), Math.abs(velocityY)) >= minimumVelocity && gestureListener != null) {
                            gestureListener.onFling(lastTouchX, lastTouchY, velocityX, velocityY);
                        }
                    } else if (gestureListener != null) {
                        gestureListener.onTap(getActiveX(ev), getActiveY(ev));
                    }
                }
                recycleTracker();
                break;
            case MotionEvent.ACTION_CANCEL:
                recycleTracker();
                break;
        }
        return true;
    }

    private void recycleTracker() {
        if (velocityTracker != null) {
            velocityTracker.recycle();
            velocityTracker = null;
        }
    }
}
