package com.zentario.nudia.framework;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Wrapper class for Color.
 * Provides a parcelable object for a color, in which a view can be drawn.
 */
public class ParcelableColor implements Parcelable {

    /**
     * This int is the whole state, so writing and reading one int restores the object.
     */
    private int color;

    /** Parcelable **/
    public static final Creator<ParcelableColor> CREATOR
            = new Creator<ParcelableColor>() {
        public ParcelableColor createFromParcel(Parcel in) { return new ParcelableColor(in); }
        public ParcelableColor[] newArray(int size) { return new ParcelableColor[size]; }
    };

    public ParcelableColor(int color) {
        this.color = color;
    }
    
    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeInt(color);
    }

    @Override
    public int describeContents() { return 0; }

    private ParcelableColor(Parcel in) {
        color = in.readInt();
    }

    public int getValue() { return color; }

    public void setValue(int color) { this.color = color; }

}
