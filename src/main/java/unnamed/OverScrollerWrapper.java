/*
 * Puts android.widget.OverScroller behind the BaseScroller methods for API 9 and later, passing
 * fling bounds and overscroll distances straight through. computeScroll advances the animation and
 * reports whether it is still running. When flingPending is set, it first advances one extra step
 * and clears the flag.
 */
package unnamed;

import android.annotation.TargetApi;
import android.content.Context;
import android.widget.OverScroller;

@TargetApi(value = 9)
public class OverScrollerWrapper extends BaseScroller {
	protected final OverScroller scroller;
	/**
	 * Cleared by computeScroll after its one extra computeScrollOffset call.
	 */
	private boolean flingPending = false;

	public OverScrollerWrapper(Context context) {
		scroller = new OverScroller(context);
	}

	@Override
	public boolean computeScroll() {
		if (flingPending) {
			scroller.computeScrollOffset();
			flingPending = false;
		}
		return scroller.computeScrollOffset();
	}

	@Override
	public void fling(int startX, int startY, int velocityX, int velocityY,
			int minX, int maxX, int minY, int maxY, int overX, int overY) {
		scroller.fling(startX, startY, velocityX, velocityY, minX, maxX, minY,
				maxY, overX, overY);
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
