/*
 * Measures the layout so that its height follows its width: the width spec is passed as the height
 * spec after subtracting a small amount taken from a dimension resource.
 */
package com.vallenix.deekshapal.customViews;

import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.widget.RelativeLayout;

import com.vallenix.deekshapal.R;

public class SquareNavigationLayout extends RelativeLayout {

    public SquareNavigationLayout(Context context) {
        super(context);
    }

    public SquareNavigationLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SquareNavigationLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        // The dimension in pixels is divided by the density to get dp. For example, 8px at density
        // 2 gives 4, so the height spec is the width spec reduced by 4.
        float pixel = getResources().getDimension(R.dimen.margin_micro);
        int dps = (int) (pixel / metrics.density);
        super.onMeasure(widthMeasureSpec, widthMeasureSpec - dps);
    }
}
