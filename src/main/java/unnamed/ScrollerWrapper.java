/*
 * Puts a plain android.widget.Scroller behind the BaseScroller methods. Each call goes straight to
 * the Scroller, except that fling takes no overscroll distances.
 */
package unnamed;

import android.content.Context;
import android.widget.Scroller;

/**
 * This class wrap the native <code>android.widget.Scroller</code>
 */
public class ScrollerWrapper extends BaseScroller {

    private final Scroller scroller;

    public ScrollerWrapper(Context context) {
        this.scroller = new Scroller(context);
    }

    @Override
    public boolean computeScroll() {
        // Updates the position that getCurrX and getCurrY read, and returns true while the
        // animation is still running.
        return scroller.computeScrollOffset();
    }

    @Override
    public void fling(int startX, int startY, int velocityX, int velocityY, int minX, int maxX, int minY, int maxY, int overX, int overY) {
        // Scroller.fling takes no overscroll arguments, so overX and overY are dropped and the
        // fling stays inside the min and max bounds.
        scroller.fling(startX, startY, velocityX, velocityY, minX, maxX, minY, maxY);
    }

    @Override
    public void forceFinished(boolean finished) {
        scroller.forceFinished(finished);
    }

    @Override
    public boolean isFinished() {
        return scroller.isFinished();
    }

    @Override
    public int getCurrX() {
        return scroller.getCurrX();
    }

    @Override
    public int getCurrY() {
        return scroller.getCurrY();
    }
}
