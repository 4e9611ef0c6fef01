/*
 * Draws the target bitmap through ImageView, then paints over it. First comes an optional colour
 * layer over the bitmap's area, then the source bitmap clipped to each circle the listener
 * supplies. Both bitmaps go through the same image matrix, so source pixels line up with target
 * pixels under a circle.
 */
package com.zentario.nudia.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.zentario.nudia.framework.ParcelableColor;

import java.util.ArrayList;

/**
 * Shows the polka dot preview: the target image (blurred, or covered by one colour) and the
 * source image inside each circle. The image matrix maps the bitmap into the view, and the circles
 * are in view coordinates.
 */
public class PolkaDotImageView extends ImageView {

    public interface OnDrawListener {
        ArrayList<ScalableCircle> getScalableCircles();
    }

    private OnDrawListener mListener;
    private Bitmap mSrc;
    private ParcelableColor mColor;

    public PolkaDotImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setListener(OnDrawListener listener) {
        mListener = listener;
    }

    /**
     * @param src the image shown inside the circles
     * @param target the image shown outside them
     * @param color the colour that covers target, or null for none
     */
    public void setImageBitmap(Bitmap src, Bitmap target, ParcelableColor color) {
        mSrc = src;
        mColor = color;
        setImageBitmap(target);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Until the three-argument setImageBitmap supplies a source, only the target is drawn.
        if (mSrc == null) {
            return;
        }
        if (mColor != null) {
            canvas.save();
            canvas.concat(getImageMatrix());
            // Clipped in bitmap coordinates to the source's size, so the colour covers the image
            // and not the view's empty margins. This expects the target and the source to share a
            // size.
            canvas.clipRect(0, 0, mSrc.getWidth(), mSrc.getHeight());
            canvas.drawColor(mColor.getValue());
            canvas.restore();
        }
        if (mListener != null) {
            for (ScalableCircle circle : mListener.getScalableCircles()) {
                int r = circle.getRadius();
                Path path = new Path();
                // A circle's coordinates are its square's top-left, so the centre is offset by r.
                // Left 100, top 50 and r 30 give a centre of (130, 80).
                path.addCircle(circle.getCoordX() + r, circle.getCoordY() + r, r, Path.Direction.CW);
                canvas.save();
                canvas.clipPath(path);
                canvas.drawBitmap(mSrc, getImageMatrix(), null);
                canvas.restore();
            }
        }
    }
}
