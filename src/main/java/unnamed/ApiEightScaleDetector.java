/*
 * Adds pinch scaling to BaseTouchDetector. Each touch event goes first to a platform
 * ScaleGestureDetector and then to the base class. Each usable scale step reaches gestureListener
 * as an onScale call with the factor and the focus point. isInProgress reports the platform
 * detector's state.
 */
package unnamed;

import android.annotation.TargetApi;
import android.content.Context;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

@TargetApi(8)
public class ApiEightScaleDetector extends BaseTouchDetector {

    protected final ScaleGestureDetector scaleDetector;

    public ApiEightScaleDetector(Context context) {
        super(context);
        ScaleGestureDetector.OnScaleGestureListener scaleListener = new ScaleGestureDetector.OnScaleGestureListener() {

            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                float scaleFactor = detector.getScaleFactor();
                boolean result = false;
                // A NaN or infinite factor is not passed on, and false is returned. The platform
                // detector then keeps accumulating movement until a step is handled.
                if (!Float.isNaN(scaleFactor) && !Float.isInfinite(scaleFactor)) {
                    gestureListener.onScale(scaleFactor, detector.getFocusX(), detector.getFocusY());
                    result = true;
                }
                return result;
            }

            @Override
            public boolean onScaleBegin(ScaleGestureDetector detector) {
                // Returning true lets every scale gesture begin.
                return true;
            }

            @Override
            public void onScaleEnd(ScaleGestureDetector detector) {
            }

        };
        scaleDetector = new ScaleGestureDetector(context, scaleListener);
    }

    @Override
    public boolean isInProgress() {
        return scaleDetector.isInProgress();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The platform detector sees the event before the base class, so both handle it. The
        // result is the base class's.
        scaleDetector.onTouchEvent(event);
        return super.onTouchEvent(event);
    }

}
