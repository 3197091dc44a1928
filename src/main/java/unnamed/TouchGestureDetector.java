/*
 * Contract the factory returns: feed touch events to onTouchEvent and query the gesture state.
 */
package unnamed;

import android.view.MotionEvent;

public interface TouchGestureDetector {
    boolean isInProgress();

    boolean isDragging();

    boolean onTouchEvent(MotionEvent ev);

    void setListener(GestureListener listener);
}
