/*
 * Declares the scroller operations that fling code needs: start a fling within min and max bounds
 * plus an overscroll range, step it, stop it and read the current position. It holds no state of
 * its own.
 */
package unnamed;

/**
 * Common face of the platform scrollers, so fling code works with whichever one the API level
 * offers.
 */
public abstract class BaseScroller {

    public abstract boolean computeScroll();

    public abstract void fling(int startX, int startY, int velocityX, int velocityY,
                               int minX, int maxX, int minY, int maxY, int overX, int overY);

    public abstract void forceFinished(boolean finished);

    public abstract boolean isFinished();

    public abstract int getCurrX();

    public abstract int getCurrY();
}
