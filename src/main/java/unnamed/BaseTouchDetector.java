/*
 * Only forwards its context to LegacyGestureDetector, so all its behaviour is the legacy
 * detector's.
 */
package unnamed;

import android.content.Context;

/**
 * The detector for API levels 5 to 7, which GestureDetectorFactory picks and ApiEightScaleDetector
 * extends; it adds nothing to the legacy one.
 */
public class BaseTouchDetector extends LegacyGestureDetector {

    public BaseTouchDetector(Context context) {
        super(context);
    }
}
