/*
 * Chooses a TouchGestureDetector by the running API level and attaches the listener before
 * returning it, so the caller gets a detector already wired to that listener.
 */
package unnamed;

import android.content.Context;
import android.os.Build;

public final class GestureDetectorFactory {

    public static TouchGestureDetector create(Context context,
                                              GestureListener listener) {
        TouchGestureDetector instance;

        int currentApiVersion = Build.VERSION.SDK_INT;
        // Below Eclair, LegacyGestureDetector is used. Eclair up to before Froyo gets
        // BaseTouchDetector. Froyo (API 8) and later get the ScaleGestureDetector-based one.
        if (currentApiVersion < Build.VERSION_CODES.ECLAIR) {
            instance = new LegacyGestureDetector(context);
        } else if (currentApiVersion < Build.VERSION_CODES.FROYO) {
            instance = new BaseTouchDetector(context);
        } else {
            instance = new ApiEightScaleDetector(context);
        }
        instance.setListener(listener);
        return instance;
    }
}
