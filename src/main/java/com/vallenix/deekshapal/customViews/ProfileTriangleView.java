/*
 * Draws a filled right triangle that covers half of the view's measured rectangle, with its right
 * angle at either the bottom-right or the top-left corner. The two-argument constructor reads the
 * colors and the corner from XML attributes, and setTriangleState can replace them at runtime. On
 * each draw, onDraw picks a corner, createPoints turns the measured size into three points,
 * createPaint builds a fill paint from fillColor, and drawTriangle fills the closed path.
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

public class ProfileTriangleView extends View {


    /**
     * Values for orientation. Only CORNER_TOP_LEFT (3) gives the top-left triangle; onDraw turns
     * every other value into CORNER_BOTTOM_RIGHT (4).
     */
    public static final int CORNER_TOP_LEFT = 3;
    public static final int CORNER_BOTTOM_RIGHT = 4;
    private int orientation;
    private int fillColor;
    private int accentColor;
    private Paint paint;

    public ProfileTriangleView(Context context) {
        super(context);
    }

    public ProfileTriangleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint = new Paint();
        // getInteger falls back to 0 when an attribute is not set. Color 0 is fully transparent,
        // and orientation 0 is drawn as the bottom-right triangle.
        TypedArray typedArray = context.getTheme().obtainStyledAttributes(
                attrs,
                R.styleable.DeekshaTriangleView,
                0, 0
        );
        try {
            accentColor = typedArray.getInteger(R.styleable.DeekshaTriangleView_triangleAccentColor, 0);
            fillColor = typedArray.getInteger(R.styleable.DeekshaTriangleView_triangleColor, 0);
            orientation = typedArray.getInteger(R.styleable.DeekshaTriangleView_triangleType, 0);
        } finally {
            // Recycling in finally returns the TypedArray to its pool even if one of the reads
            // throws.
            typedArray.recycle();
        }


    }

    @Override
    protected void onDraw(Canvas canvas) {

        // Any orientation but the top-left corner draws the bottom-right triangle.
        Point[] points = createPoints(orientation == CORNER_TOP_LEFT ? CORNER_TOP_LEFT : CORNER_BOTTOM_RIGHT);
        Paint defaultPaint = createPaint(fillColor);
        drawTriangle(canvas, points, defaultPaint);
    }

    /**
     * FILL_AND_STROKE with a stroke width of zero fills the shape. Anti-aliasing smooths the two
     * slanted edges.
     */
    private Paint createPaint(int color) {
        Paint paint = new Paint();
        paint.setStrokeWidth(0.0f);
        paint.setColor(color);
        paint.setStyle(Paint.Style.FILL_AND_STROKE);
        paint.setAntiAlias(true);
        return paint;
    }

    /**
     * Moves to the first point, draws lines through the other two and closes back to the first.
     * For a triangle that does not cross itself, the EVEN_ODD rule fills the same area as the
     * default rule.
     */
    private void drawTriangle(Canvas canvas, Point[] points, Paint defaultPaint) {
        Path path = new Path();
        path.setFillType(Path.FillType.EVEN_ODD);
        path.moveTo(points[0].x, points[0].y);
        path.lineTo(points[0].x, points[0].y);
        path.lineTo(points[1].x, points[1].y);
        path.lineTo(points[2].x, points[2].y);
        path.close();
        canvas.drawPath(path, defaultPaint);
    }

    /**
     * Corners come from the measured size, so before the first measure pass all points are (0,0).
     * For 200x100, bottom-right gives (0,100), (200,100), (200,0) and top-left gives (0,0),
     * (0,100), (200,0).
     */
    private Point[] createPoints(int orientation) {
        Point[] points = new Point[3];
        int pad = (int) (getMeasuredHeight() * 0.10);
        if (orientation == CORNER_BOTTOM_RIGHT) {
            points[0] = new Point(0, getMeasuredHeight());
            points[1] = new Point(getMeasuredWidth(), getMeasuredHeight());
            points[2] = new Point(getMeasuredWidth(), 0);
        } else if (orientation == CORNER_TOP_LEFT) {
            points[0] = new Point(0, 0);
            points[1] = new Point(0, getMeasuredHeight());
            points[2] = new Point(getMeasuredWidth(), 0);
        }
        return points;
    }

    /**
     * requestLayout followed by invalidate makes the next onDraw use the new orientation and
     * color.
     */
    public void setTriangleState(int orientation, int fillColor, int accentColor) {
        this.orientation = orientation;
        this.fillColor = fillColor;
        this.accentColor = accentColor;
        requestLayout();
        invalidate();
    }
}
