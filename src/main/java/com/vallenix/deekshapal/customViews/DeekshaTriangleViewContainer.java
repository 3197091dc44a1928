/*
 * Draws the same kind of wedges as the triangle view, but first fills its whole area with a
 * background colour. Each wedge is 10% of the view height instead of 7%. Type and colours come
 * from the DeekshaTriangleView attribute set, including a container colour for the background, or
 * from setTriangle, which takes the background as a fourth argument.
 */
package com.vallenix.deekshapal.customViews;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.View;

import com.vallenix.deekshapal.R;

public class DeekshaTriangleViewContainer extends View {

    /**
     * Values for triangleType. The first two draw a top wedge in firstColor and a bottom wedge in
     * secondColor; the others draw a single wedge in firstColor.
     */
    public static final int TOP_LEFT_BOTTOM_RIGHT = 1;
    public static final int TOP_RIGHT_BOTTOM_LEFT = 2;
    public static final int TOP_LEFT = 3;
    public static final int TOP_RIGHT = 4;
    public static final int BOTTOM_LEFT = 5;
    public static final int BOTTOM_RIGHT = 6;

    private int firstColor;
    private int secondColor;
    private int backgroundColor;
    /**
     * Defaults to 0 when the attribute is missing or the one-argument constructor runs. No case
     * matches 0, so only the background is painted.
     */
    private int triangleType;

    private Paint fillPaint;

    public DeekshaTriangleViewContainer(Context context) {
        super(context);
    }

    public DeekshaTriangleViewContainer(Context context, AttributeSet attrs) {
        super(context, attrs);

        fillPaint = new Paint();

        TypedArray typedArray = context.getTheme().obtainStyledAttributes(
                attrs,
                R.styleable.DeekshaTriangleView,
                0, 0);

        try {
            // Colours are read as integers, and a missing one defaults to 0, which is fully
            // transparent. Without the container colour, only the wedges show.
            secondColor = typedArray.getInteger(R.styleable.DeekshaTriangleView_triangleAccentColor, 0);
            firstColor = typedArray.getInteger(R.styleable.DeekshaTriangleView_triangleColor, 0);
            backgroundColor = typedArray.getInteger(R.styleable.DeekshaTriangleView_triangleContainerColor, 0);
            triangleType = typedArray.getInteger(R.styleable.DeekshaTriangleView_triangleType, 0);
        } finally {
            // Recycling in finally returns the TypedArray even if a read throws.
            typedArray.recycle();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Painted first so the wedges land on top; drawColor covers the whole clip area.
        canvas.drawColor(backgroundColor);
        switch (triangleType) {
            case TOP_LEFT_BOTTOM_RIGHT:
                drawTriangle(canvas, trianglePoints(TOP_LEFT), createPaint(firstColor));
                drawTriangle(canvas, trianglePoints(BOTTOM_RIGHT), createPaint(secondColor));
                break;
            case TOP_RIGHT_BOTTOM_LEFT:
                drawTriangle(canvas, trianglePoints(TOP_RIGHT), createPaint(firstColor));
                drawTriangle(canvas, trianglePoints(BOTTOM_LEFT), createPaint(secondColor));
                break;
            case TOP_LEFT:
                drawTriangle(canvas, trianglePoints(TOP_LEFT), createPaint(firstColor));
                break;
            case TOP_RIGHT:
                drawTriangle(canvas, trianglePoints(TOP_RIGHT), createPaint(firstColor));
                break;
            case BOTTOM_LEFT:
                drawTriangle(canvas, trianglePoints(BOTTOM_LEFT), createPaint(firstColor));
                break;
            case BOTTOM_RIGHT:
                drawTriangle(canvas, trianglePoints(BOTTOM_RIGHT), createPaint(firstColor));
                break;
        }
    }

    /**
     * Makes a new paint for each wedge on each frame. With FILL_AND_STROKE, the width of 4 extends
     * each wedge about 2 pixels past its edges, and anti-aliasing smooths the slanted side.
     */
    private Paint createPaint(int color) {
        Paint myPaint = new Paint();
        myPaint.setStrokeWidth(4);
        myPaint.setColor(color);
        myPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        myPaint.setAntiAlias(true);
        return myPaint;
    }

    /**
     * Expects three points in order and closes them into one triangle.
     */
    private void drawTriangle(Canvas canvas, Point[] point, Paint paint) {
        Path path = new Path();
        path.setFillType(Path.FillType.EVEN_ODD);
        path.moveTo(point[0].x, point[0].y);
        path.lineTo(point[0].x, point[0].y);
        path.lineTo(point[1].x, point[1].y);
        path.lineTo(point[2].x, point[2].y);
        path.close();
        canvas.drawPath(path, paint);
    }

    private Point[] trianglePoints(int triangleType) {
        Point[] point = new Point[3];
        // Wedge thickness is 10% of the measured height, truncated. A 200-pixel tall view gives
        // 20, so TOP_RIGHT spans (0,0), (width,20) and (width,0): thickest at the right edge.
        int triangleHeight = (int)(getMeasuredHeight() * 0.1);
        switch (triangleType) {
            case TOP_LEFT:
                point[0] = new Point(0, 0);
                point[1] = new Point(0, triangleHeight);
                point[2] = new Point(getMeasuredWidth(), 0);
                break;
            case TOP_RIGHT:
                point[0] = new Point(0, 0);
                point[1] = new Point(getMeasuredWidth(), triangleHeight);
                point[2] = new Point(getMeasuredWidth(), 0);
                break;
            case BOTTOM_LEFT:
                // Bottom wedges mirror the top ones against the bottom edge. For a 200-pixel view,
                // BOTTOM_RIGHT uses (0,200), (width,200) and (width,180).
                point[0] = new Point(0, getMeasuredHeight() - triangleHeight);
                point[1] = new Point(0, getMeasuredHeight());
                point[2] = new Point(getMeasuredWidth(), getMeasuredHeight());
                break;
            case BOTTOM_RIGHT:
                point[0] = new Point(0, getMeasuredHeight());
                point[1] = new Point(getMeasuredWidth(), getMeasuredHeight());
                point[2] = new Point(getMeasuredWidth(), getMeasuredHeight() - triangleHeight);
                break;
        }
        return point;
    }

    public void setTriangle(int type, int primaryColor, int secondaryColor, int backColor) {
        triangleType = type;
        firstColor = primaryColor;
        secondColor = secondaryColor;
        backgroundColor = backColor;
        // Requests layout and a redraw so the next onDraw uses the new type, colours and
        // background with current measured sizes.
        requestLayout();
        invalidate();
    }
}
