/*
 * A LinearLayoutManager that measures every adapter item itself, so the list can size to its
 * content. Along the orientation it adds up the item sizes including margins; across it, it takes
 * the first item's size. An EXACTLY spec from the parent replaces either total.
 */
package com.vallenix.deekshapal;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

public class MyLinearLayoutManager extends LinearLayoutManager {

    /**
     * Scratch array filled by measureChild: index 0 is width and index 1 is height, both including
     * margins. It is reused for every item.
     */
    private int[] childSize = new int[2];

    public MyLinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }

    @Override
    public void onMeasure(RecyclerView.Recycler recycler, RecyclerView.State state, int widthSpec, int heightSpec) {

        int widthMode = View.MeasureSpec.getMode(widthSpec);
        int heightMode = View.MeasureSpec.getMode(heightSpec);

        int widthSize = View.MeasureSpec.getSize(widthSpec);
        int heightSize = View.MeasureSpec.getSize(heightSpec);

        int measuredWidth = 0, measuredHeight = 0;

        // Sums children along the orientation; the cross size comes from the first child
        for (int i = 0; i < getItemCount(); i++) {
            measureChild(recycler, i, View.MeasureSpec.makeMeasureSpec(i, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(i, View.MeasureSpec.UNSPECIFIED), childSize);

            // Example: a vertical list with items 40, 60 and 50 tall whose first item is 300 wide
            // measures 300 wide and 150 tall.
            if (getOrientation() == HORIZONTAL) {
                measuredWidth += childSize[0];
                measuredHeight = i == 0 ? childSize[1] : measuredHeight;
            } else {
                measuredHeight += childSize[1];
                measuredWidth = i == 0 ? childSize[0] : measuredWidth;
            }
        }

        // EXACTLY replaces the computed width with the parent's size. AT_MOST and UNSPECIFIED keep
        // the summed width even above an AT_MOST limit; the empty cases only end the switch.
        switch (widthMode) {
            case View.MeasureSpec.EXACTLY:
                measuredWidth = widthSize;
            case View.MeasureSpec.AT_MOST:
            case View.MeasureSpec.UNSPECIFIED:
        }

        switch (heightMode) {
            case View.MeasureSpec.EXACTLY:
                measuredHeight = heightSize;
            case View.MeasureSpec.AT_MOST:
            case View.MeasureSpec.UNSPECIFIED:
        }

        // With zero items the result is 0 by 0 unless a spec is EXACTLY.
        setMeasuredDimension(measuredWidth, measuredHeight);
    }

    /**
     * Gets the view for the position from the recycler and measures it using this manager's
     * padding and the item's own layout params. It writes the size plus margins into
     * measuredDimension, then hands the view back so the layout pass can reuse it.
     */
    private void measureChild(RecyclerView.Recycler recycler, int position, int widthSpec, int
            heightSpec, int[] measuredDimension) {

        View view = recycler.getViewForPosition(position);
        if(view != null){
            RecyclerView.LayoutParams p = (RecyclerView.LayoutParams) view.getLayoutParams();
            int childWidthSpec = ViewGroup.getChildMeasureSpec(widthSpec, getPaddingLeft() +
                    getPaddingRight(), p.width);
            int childHeightSpec = ViewGroup.getChildMeasureSpec(heightSpec, getPaddingTop() +
                    getPaddingBottom(), p.height);
            view.measure(childWidthSpec, childHeightSpec);
            measuredDimension[0] = view.getMeasuredWidth() + p.leftMargin + p.rightMargin;
            measuredDimension[1] = view.getMeasuredHeight() + p.bottomMargin + p.topMargin;
            recycler.recycleView(view);
        }
    }


}
