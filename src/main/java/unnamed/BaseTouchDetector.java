package unnamed;

import android.content.Context;
import android.view.MotionEvent;

/**
 * Multi-touch version of the legacy detector: positions follow one active pointer, and when that
 * pointer lifts while others stay down, another one takes over.
 */
public class BaseTouchDetector extends LegacyGestureDetector {

    private static final int INVALID_POINTER_ID = -1;
    private int activePointerId = INVALID_POINTER_ID;
    private int activePointerIndex = 0;

    public BaseTouchDetector(Context context) {
        super(context);
    }

    @Override
    float getActiveX(MotionEvent ev) {
        return ev.getX(activePointerIndex);
    }

    @Override
    float getActiveY(MotionEvent ev) {
        return ev.getY(activePointerIndex);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                activePointerId = ev.getPointerId(0);
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                activePointerId = INVALID_POINTER_ID;
                break;
            case MotionEvent.ACTION_POINTER_UP:
                int pointerIndex = ev.getActionIndex();
                if (ev.getPointerId(pointerIndex) == activePointerId) {
                    activePointerId = ev.getPointerId(pointerIndex == 0 ? 1 : 0);
                }
                break;
        }
        activePointerIndex = ev.findPointerIndex(activePointerId != INVALID_POINTER_ID ? activePointerId : 0);
        if (activePointerIndex < 0) {
            activePointerIndex = 0;
        }
        return super.onTouchEvent(ev);
    }
}
