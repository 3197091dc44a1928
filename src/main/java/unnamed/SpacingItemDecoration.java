/*
 * Gives every grid item the same inset on all four sides, so neighbours end up a full spacing
 * apart while the outer edges get half.
 */
package unnamed;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Leaves the given space between grid cells: half of it on each side of every cell.
 */
public class SpacingItemDecoration extends RecyclerView.ItemDecoration {

    private int spacing;

    public SpacingItemDecoration(int spacing) {
        this.spacing = spacing;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Integer division: a spacing of 7 gives 3 per side, so neighbours end up 6 apart.
        int half = spacing / 2;
        outRect.set(half, half, half, half);
    }
}
