/*
 * Draws the bitmap as a normal ImageView, then rings the last point passed to setTouchPoint with a
 * red circle of radius 20 in view coordinates.
 */
package com.zentario.nudia.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Shows a bitmap fitted into the view (the image matrix maps bitmap pixels into the view) and
 * marks the last touched point.
 */
public class TouchImageView extends ImageView {
    private final Paint mPointPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float[] mTouchPoint;

    public TouchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPointPaint.setStyle(Paint.Style.STROKE);
        mPointPaint.setStrokeWidth(4);
        mPointPaint.setColor(Color.RED);
    }

    /**
     * The point in view coordinates, marked from the next draw on.
     */
    public void setTouchPoint(float x, float y) {
        // Nothing is invalidated here, so the ring appears only when something else redraws the
        // view. The point is not transformed by the image matrix.
        mTouchPoint = new float[]{x, y};
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mTouchPoint != null) {
            canvas.drawCircle(mTouchPoint[0], mTouchPoint[1], 20, mPointPaint);
        }
    }
}
