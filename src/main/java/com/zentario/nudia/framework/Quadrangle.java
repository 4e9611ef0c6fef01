/*
 * Models a four-cornered shape that the user can drag, either by one corner or as a whole, and
 * that can be sent through a Parcel. Corners are float pairs kept in a list indexed by the corner
 * constants. The getters hand out the live arrays, so a caller that writes into them changes the
 * shape. touch keeps the held corner and the last touch point between events. isHit tests whether
 * a point lies inside the shape grown by r on each side.
 */
package com.zentario.nudia.framework;

import android.os.Parcel;
import android.os.Parcelable;
import android.view.MotionEvent;

import java.util.ArrayList;

public class Quadrangle implements Parcelable {

    /** Index for edge **/
    public static final int LEFT_TOP = 0;
    public static final int RIGHT_TOP = 1;
    public static final int RIGHT_BOTTOM = 2;
    public static final int LEFT_BOTTOM = 3;

    /**
     * Radius around a corner within which a touch grabs it; it is also the margin that isHit adds
     * on every side.
     */
    private final float r = 50;
    /**
     * Half the side of the square built around a touch point, so a new square is 300 wide.
     */
    private final float sideLen = 150;

    private ArrayList<float[]> corners;

    /**
     * Index of the corner held by the current drag, or null when the whole shape moves.
     */
    private Integer touchCorner;
    private float lastTouchX;
    private float lastTouchY;

    /** Parcelable **/
    public static final Parcelable.Creator<Quadrangle> CREATOR
            = new Parcelable.Creator<Quadrangle>() {
        public Quadrangle createFromParcel(Parcel in) {
            return new Quadrangle(in);
        }

        public Quadrangle[] newArray(int size) {
            return new Quadrangle[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // write rectangle corners
        dest.writeFloat(corners.get(LEFT_TOP)[0]);
        dest.writeFloat(corners.get(LEFT_TOP)[1]);
        dest.writeFloat(corners.get(RIGHT_TOP)[0]);
        dest.writeFloat(corners.get(RIGHT_TOP)[1]);
        // Left bottom is written before right bottom, matching the order in which the Parcel
        // constructor reads them.
        dest.writeFloat(corners.get(LEFT_BOTTOM)[0]);
        dest.writeFloat(corners.get(LEFT_BOTTOM)[1]);
        dest.writeFloat(corners.get(RIGHT_BOTTOM)[0]);
        dest.writeFloat(corners.get(RIGHT_BOTTOM)[1]);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    private Quadrangle(Parcel in) {
        // must initialize the ArrayList firstly
        this(null, null);

        // recover
        float leftTopX = in.readFloat();
        float leftTopY = in.readFloat();
        float rightTopX = in.readFloat();
        float rightTopY = in.readFloat();
        float leftBottomX = in.readFloat();
        float leftBottomY = in.readFloat();
        float rightBottomX = in.readFloat();
        float rightBottomY = in.readFloat();

        setLeftTop(leftTopX, leftTopY);
        setRightTop(rightTopX, rightTopY);
        setLeftBottom(leftBottomX, leftBottomY);
        setRightBottom(rightBottomX, rightBottomY);
    }

    public Quadrangle() {
        this(null, null);
    }

    public Quadrangle(Float touchX, Float touchY) {
        corners = new ArrayList<>();
        corners.add(new float[2]);
        corners.add(new float[2]);
        corners.add(new float[2]);
        corners.add(new float[2]);
        // Without a touch point, all four corners stay at (0, 0).
        if(touchX == null || touchY == null) {
            return;
        }
        // For a touch at (200, 300), the corners are left top (50, 450), right top (350, 450),
        // left bottom (50, 150) and right bottom (350, 150); the top corners get the larger y.
        setLeftTop(touchX - sideLen, touchY + sideLen);
        setRightTop(touchX + sideLen, touchY + sideLen);
        setLeftBottom(touchX - sideLen, touchY - sideLen);
        setRightBottom(touchX + sideLen, touchY - sideLen);
    }

    private void setLeftBottom(float x, float y) {
        corners.get(LEFT_BOTTOM)[0] = x;
        corners.get(LEFT_BOTTOM)[1] = y;
    }
    private void setRightBottom(float x, float y) {
        corners.get(RIGHT_BOTTOM)[0] = x;
        corners.get(RIGHT_BOTTOM)[1] = y;
    }
    private void setLeftTop(float x, float y) {
        corners.get(LEFT_TOP)[0] = x;
        corners.get(LEFT_TOP)[1] = y;
    }
    private void setRightTop(float x, float y) {
        corners.get(RIGHT_TOP)[0] = x;
        corners.get(RIGHT_TOP)[1] = y;
    }

    public float[] getLeftBottom() { return corners.get(LEFT_BOTTOM); }
    public float[] getRightBottom() { return corners.get(RIGHT_BOTTOM); }
    public float[] getLeftTop() { return corners.get(LEFT_TOP); }
    public float[] getRightTop() { return corners.get(RIGHT_TOP); }

    /**
     * Always returns true. lastTouchX and lastTouchY are updated after every action, so a DOWN
     * sets the point from which the next MOVE is measured.
     */
    public boolean touch(int targetAction, float touchX, float touchY) {
        switch (targetAction) {
            case MotionEvent.ACTION_UP:
                if (touchCorner != null) {
                    touchCorner = null;
                }
                break;
            case MotionEvent.ACTION_DOWN:
                // Corners are checked in the order left top, right top, right bottom, left bottom,
                // and the first one closer than r is taken; if none is close, touchCorner keeps
                // its value.
                for (int i = 0; i < 4; i++) {
                    float[] corner = corners.get(i);
                    if (Math.sqrt((corner[0] - touchX) * (corner[0] - touchX)
                            + (corner[1] - touchY) * (corner[1] - touchY)) < r) {
                        touchCorner = i;
                        break;
                    }
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (touchCorner != null) {
                    // A held corner jumps to the touch point while the other three stay put.
                    corners.get(touchCorner)[0] = touchX;
                    corners.get(touchCorner)[1] = touchY;
                } else {
                    // For example, a last touch at (100, 100) and a new touch at (110, 95) move
                    // every corner by (10, -5).
                    float diffX = touchX - lastTouchX;
                    float diffY = touchY - lastTouchY;

                    // move the whole quadrangle
                    getLeftBottom()[0] += diffX;
                    getLeftBottom()[1] += diffY;
                    getRightBottom()[0] += diffX;
                    getRightBottom()[1] += diffY;
                    getLeftTop()[0] += diffX;
                    getLeftTop()[1] += diffY;
                    getRightTop()[0] += diffX;
                    getRightTop()[1] += diffY;
                }
        }
        lastTouchX = touchX;
        lastTouchY = touchY;
        return true;
    }

    public boolean isHit(float x, float y) {

        // hit if the point lies on the same side of all four edges (each shifted by r)
        int hitCount = 0;
        float ax = 0; float ay = 0; float bx = 0; float by = 0;
        for (int i = 0; i <= 3; i++) {
            float[] corner = corners.get(i);  // a end point
            switch (i) {
                // Left top to right top, with the start shifted by (-r, +r) and the end by (+r,
                // +r); for a square laid out as the constructor builds it, each case pushes both
                // ends of its edge away from the middle.
                case 0:
                    ax = corners.get(i + 1)[0] + r - (corner[0] - r);
                    ay = corners.get(i + 1)[1] + r - (corner[1] + r);
                    bx = x - (corner[0] - r);
                    by = y - (corner[1] + r);
                    break;
                case 1:
                    ax = corners.get(i + 1)[0] + r - (corner[0] + r);
                    ay = corners.get(i + 1)[1] - r - (corner[1] + r);
                    bx = x - (corner[0] + r);
                    by = y - (corner[1] + r);
                    break;
                case 2:
                    ax = corners.get(i + 1)[0] - r - (corner[0] + r);
                    ay = corners.get(i + 1)[1] - r - (corner[1] - r);
                    bx = x - (corner[0] + r);
                    by = y - (corner[1] - r);
                    break;
                case 3:
                    ax = corners.get(0)[0] - r - (corner[0] - r);
                    ay = corners.get(0)[1] + r - (corner[1] - r);
                    bx = x - (corner[0] - r);
                    by = y - (corner[1] - r);
                    break;
            }

            // the sign of the cross product tells on which side of the edge the point lies
            if (ax * by - bx * ay < 0) {
                hitCount++;
            } else {
                hitCount--;
            }
        }
        // For the square built at (200, 300), the grown corners are (0, 500), (400, 500), (400,
        // 100) and (0, 100). The point (200, 300) gives -80000 on all four edges and hits; (450,
        // 300) gives 20000 on the right edge and misses. A product of exactly zero counts with the
        // positive side. Accepting either sign lets a convex shape hit whether its corners run
        // clockwise or counterclockwise.
        return hitCount == 4 || hitCount == -4;
    }
}
