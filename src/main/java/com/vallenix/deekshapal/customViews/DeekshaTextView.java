/*
 * Text view that applies a font from its attributes and can draw its text rotated to read from
 * bottom to top. The orientation comes from a textOrientation attribute, read once at
 * construction. When it equals the text_vertical resource, onMeasure swaps width and height and
 * onDraw rotates the canvas.
 */
package com.vallenix.deekshapal.customViews;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.widget.TextView;

import com.vallenix.deekshapal.R;

import unnamed.FontHelper;

public class DeekshaTextView extends TextView {
    /**
     * Stays 0 when the view is built from code or in edit mode, since only the attribute
     * constructors outside edit mode set it.
     */
    private int orientation;

    public DeekshaTextView(Context context) {
        super(context);
    }

    public DeekshaTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        if(!isInEditMode()) {
            TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.DeekhaText);
            orientation = typedArray.getInteger(R.styleable.DeekhaText_textOrientation, getResources().getInteger(R.integer.text_horizontal));
            FontHelper.applyFont(context, attrs, this);
            typedArray.recycle();
        }
    }

    public DeekshaTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        if(!isInEditMode()) {
            TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.DeekhaText);
            orientation = typedArray.getInteger(R.styleable.DeekhaText_textOrientation, getResources().getInteger(R.integer.text_horizontal));
            FontHelper.applyFont(context, attrs, this);
            typedArray.recycle();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if(orientation == getResources().getInteger(R.integer.text_vertical)) {
            // Measures with the specs swapped, then swaps the result, so text that is 200 wide and
            // 40 high ends up as a view 40 wide and 200 high.
            super.onMeasure(heightMeasureSpec, widthMeasureSpec);
            setMeasuredDimension(getMeasuredHeight(), getMeasuredWidth());
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if(orientation == getResources().getInteger(R.integer.text_vertical)) {
            canvas.save();
            TextPaint textPaint = getPaint();
            // The paint gets the current colour and state here because super.onDraw is not called
            // on this path.
            textPaint.setColor(getCurrentTextColor());
            textPaint.drawableState = getDrawableState();

            // Moving the origin to the bottom-left and turning by -90 degrees makes the x axis
            // point up, so lines run bottom to top. The padding offset is then applied in the
            // rotated frame.
            canvas.translate(0, getHeight());
            canvas.rotate(-90);

            canvas.translate(getCompoundPaddingLeft(), getExtendedPaddingTop());
            getLayout().draw(canvas);
            canvas.restore();
        } else {
            super.onDraw(canvas);
        }
    }
}
