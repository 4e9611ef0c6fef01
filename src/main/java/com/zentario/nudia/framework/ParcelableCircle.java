package com.zentario.nudia.framework;

import android.graphics.Matrix;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * Wrapper class for Circle.
 * Provides a parcelable object for polkadots, in which a view can be drawn.
 */
public class ParcelableCircle implements Parcelable {

    /**
     * Kept as floats. The int getters truncate toward zero, so 12.7 gives 12 and -3.5 gives -3.
     */
    public float x;  // keep a position (original param represents the center on the display)
    public float y;
    public float r;    // radius
    private int invertedX; // keep a position
    private int invertedY;
    private int invertedR;

    /** Parcelable **/
    public static final Creator<ParcelableCircle> CREATOR
            = new Creator<ParcelableCircle>() {
        public ParcelableCircle createFromParcel(Parcel in) { return new ParcelableCircle(in); }
        public ParcelableCircle[] newArray(int size) { return new ParcelableCircle[size]; }
    };

    public ParcelableCircle(int x, int y, int r) {
        this.x = x; this.y = y; this.r = r;
    }

    public ParcelableCircle(float x, float y, float r) {
        this.x = x; this.y = y; this.r = r;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // The order must match the Parcel constructor: three floats, then three ints.
        parcel.writeFloat(x);
        parcel.writeFloat(y);
        parcel.writeFloat(r);
        parcel.writeInt(invertedX);
        parcel.writeInt(invertedY);
        parcel.writeInt(invertedR);
    }

    @Override
    public int describeContents() { return 0; }

    private ParcelableCircle(Parcel in) {
        x = in.readFloat();
        y = in.readFloat();
        r = in.readFloat();
        invertedX = in.readInt();
        invertedY = in.readInt();
        invertedR = in.readInt();
    }

    public int getX() {
        return (int)x;
    }

    public int getY() {
        return (int)y;
    }

    public int getR() {
        return (int)r;
    }

    public int getInvertedX() { return invertedX; }

    public int getInvertedY() { return invertedY; }

    public int getInvertedR() { return invertedR; }

    /**
     * Maps the circle with the given matrix and keeps the result as the inverted values.
     * @param matrix
     */
    public void invert(Matrix matrix) {
        // Maps the truncated values, so fractions are dropped before mapping. The inverted fields
        // stay 0 until this runs.
        float point[] = new float[] {getX(), getY()};
        float radius = getR();
        matrix.mapPoints(point);
        radius = matrix.mapRadius(radius);
        invertedX = (int)point[0];
        invertedY = (int)point[1];
        invertedR = (int)radius;
    }
}
