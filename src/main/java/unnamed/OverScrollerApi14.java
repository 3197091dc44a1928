/*
 * On API 14 and later, computeScroll only advances the OverScroller and skips the base class's
 * extra step after a fling.
 */
package unnamed;

import android.annotation.TargetApi;
import android.content.Context;

@TargetApi(value = 14)
public class OverScrollerApi14 extends OverScrollerWrapper {

    public OverScrollerApi14(Context context) {
        super(context);
    }

    @Override
    public boolean computeScroll() {
        return scroller.computeScrollOffset();
    }
}
