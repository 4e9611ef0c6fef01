/*
 * A circle view whose geometry lives entirely in its FrameLayout.LayoutParams: width and height
 * are the diameter, and the left and top margins place it. An unfocused circle asks its listener
 * on ACTION_DOWN whether it may take focus. Once focused, its touches feed a ScaleGestureDetector
 * for pinches and move it on one-finger drags. Every move or scale rewrites the params through
 * changeLayout, which then calls onChangeLayout so the listener can react.
 */
package com.zentario.nudia.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.FrameLayout;

/**
 * A circle laid in a FrameLayout as a 2r square at its left and top margins. Once it has focus,
 * a drag moves it and a pinch scales it around its centre.
 */
public class ScalableCircle extends View {

    public interface OnChangeLayoutListener {
        void onChangeLayout();

        boolean onSetForcusCircle(ScalableCircle circle);
    }

    /**
     * Must not be null: changeLayout and onTouchEvent call it directly.
     */
    private final OnChangeLayoutListener mListener;
    private final ScaleGestureDetector mScaleDetector;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean mForcused;
    private float mLastX;
    private float mLastY;

    public ScalableCircle(Context context, OnChangeLayoutListener listener) {
        super(context);
        mListener = listener;
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(6);
        mScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                FrameLayout.LayoutParams params = getParams();
                int r = getRadius();
                // The radius never drops below 10, and the margins shift by the change so the
                // centre stays put. For example, r 50 at factor 1.2 gives 60, width and height
                // become 120, and both margins drop by 10.
                int newR = Math.max(10, Math.round(r * detector.getScaleFactor()));
                params.width = 2 * newR;
                params.height = 2 * newR;
                params.leftMargin -= newR - r;
                params.topMargin -= newR - r;
                changeLayout(params);
                return true;
            }
        });
    }

    private FrameLayout.LayoutParams getParams() {
        return (FrameLayout.LayoutParams) getLayoutParams();
    }

    private void changeLayout(FrameLayout.LayoutParams params) {
        setLayoutParams(params);
        mListener.onChangeLayout();
    }

    public void forcus() {
        mForcused = true;
        invalidate();
    }

    public void unForcus() {
        mForcused = false;
        invalidate();
    }

    public void move(int dx, int dy) {
        FrameLayout.LayoutParams params = getParams();
        params.leftMargin += dx;
        params.topMargin += dy;
        changeLayout(params);
    }

    /** The left of the circle's square in its frame. */
    public int getCoordX() {
        return getParams().leftMargin;
    }

    /** The top of the circle's square in its frame. */
    public int getCoordY() {
        return getParams().topMargin;
    }

    public int getRadius() {
        // Width is always even after onScale, so halving it loses nothing there.
        return getParams().width / 2;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Focus is requested only on ACTION_DOWN. Returning false when it is refused lets the
        // touch go to whatever lies beneath.
        if (!mForcused) {
            if (event.getActionMasked() == MotionEvent.ACTION_DOWN && mListener.onSetForcusCircle(this)) {
                forcus();
            }
            if (!mForcused) {
                return false;
            }
        }
        // Fed first so that isInProgress below already reflects this event, and a pinch does not
        // also drag the circle.
        mScaleDetector.onTouchEvent(event);
        // Raw coordinates, since the view itself moves under the finger.
        float x = event.getRawX();
        float y = event.getRawY();
        if (event.getActionMasked() == MotionEvent.ACTION_MOVE
                && event.getPointerCount() == 1 && !mScaleDetector.isInProgress()) {
            move(Math.round(x - mLastX), Math.round(y - mLastY));
        }
        // Updated on every event, ACTION_DOWN included, so the first move's delta is measured from
        // the touch-down point.
        mLastX = x;
        mLastY = y;
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Focus shows as a red outline, otherwise it is white.
        mPaint.setColor(mForcused ? Color.RED : Color.WHITE);
        float r = Math.min(getWidth(), getHeight()) / 2f;
        // Inset by half the stroke width so the outline stays inside the view's bounds. A width of
        // 120 gives centre 60 and radius 57.
        canvas.drawCircle(r, r, r - mPaint.getStrokeWidth() / 2, mPaint);
    }
}
