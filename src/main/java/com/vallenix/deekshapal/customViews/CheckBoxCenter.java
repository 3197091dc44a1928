/*
 * Checkbox that draws its button image centred horizontally instead of at the start. The
 * constructor keeps the drawable from the android:button attribute and installs a transparent
 * button, so the base class draws none. onDraw then paints the kept drawable over the text.
 */
package com.vallenix.deekshapal.customViews;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.AppCompatCheckBox;
import android.util.AttributeSet;
import android.view.Gravity;

import com.vallenix.deekshapal.R;

public class CheckBoxCenter extends AppCompatCheckBox {

    Drawable iconDrawable;

    public CheckBoxCenter(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.CompoundButton, 0, 0);
        iconDrawable = typedArray.getDrawable(R.styleable.CompoundButton_android_button);
        typedArray.recycle();

        setButtonDrawable(android.R.color.transparent);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if(iconDrawable != null) {
            // Copies the view's current state so the drawable shows the checked or unchecked
            // image.
            iconDrawable.setState(this.getDrawableState());
            // Vertical position follows gravity. Centred gives (48 - 24) / 2 = 12 for a 48px view
            // and a 24px icon, bottom gives 24, and any other gravity keeps top at 0.
            int vgravity = this.getGravity() & Gravity.VERTICAL_GRAVITY_MASK;
            int top = 0;
            int iconHeight = iconDrawable.getIntrinsicHeight();
            switch (vgravity) {
                case Gravity.CENTER_VERTICAL:
                    top = (this.getHeight() - iconHeight) / 2;
                    break;
                case Gravity.BOTTOM:
                    top = this.getHeight() - iconHeight;
                    break;
            }
            int iconWidth = iconDrawable.getIntrinsicWidth();
            // Horizontal centring: a 100px wide view with a 24px icon gives left 38.
            int left = (this.getWidth() - iconWidth) / 2;
            iconDrawable.setBounds(left, top, left + iconWidth, iconHeight + top);
            iconDrawable.draw(canvas);
        }
    }
}
