/*
 * Keeps the editing state of the three image fragments and redraws the shared effect bitmaps from
 * it. Id 0 is the white band editor, 1 the paint editor and 2 the polka-dot editor. getFragment
 * builds a new fragment seeded with the stored state. updateState reads a finished fragment's
 * state back and redraws. saveInstanceState and restoreInstanceState carry the same five fields
 * through a Bundle.
 */
package com.zentario.nudia.framework;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.zentario.nudia.fragment.ImagePaintFragment;
import com.zentario.nudia.fragment.IndexedFragment;
import com.zentario.nudia.fragment.PolkaDotFragment;
import com.zentario.nudia.fragment.WhiteBandFragment;

import java.util.ArrayList;

public class IndexedImageFragmentFactory {

    private ArrayList<ParcelableCircle> mCircles;   // constructed polkadots
    private ArrayList<Quadrangle> mQuadrangles;     // constructed whitebands
    private int mMarkerColor;
    private int mMarkerPoint;
    private ParcelableColor mFgColor;

    public void resetState() {
        PolkaDotFragment.updatePolkadotBitmap(mFgColor, mCircles);
        WhiteBandFragment.updateWhitebandBitmap(mQuadrangles);
    }

    /**
     * Clearing to null makes the white band bitmap a plain copy of the paint bitmap; the marker
     * color and point keep their values.
     */
    public void initState() {
        mCircles = null;
        mQuadrangles = null;
        mFgColor = null;
        resetState();
    }

    public void saveInstanceState(Bundle state) {
        state.putParcelableArrayList("CIRCLES", mCircles);
        state.putParcelableArrayList("QUADRANGLES", mQuadrangles);
        state.putInt("M_COLOR", mMarkerColor);
        state.putInt("M_POINT", mMarkerPoint);
        state.putParcelable("FG_COLOR", mFgColor);
    }

    public void restoreInstanceState(Bundle state) {
        mCircles = state.getParcelableArrayList("CIRCLES");
        mQuadrangles = state.getParcelableArrayList("QUADRANGLES");
        mMarkerColor = state.getInt("M_COLOR");
        mMarkerPoint = state.getInt("M_POINT");
        mFgColor = state.getParcelable("FG_COLOR");
    }

    /**
     * The fragment's index picks the cast, so an index that does not match the fragment's type
     * throws ClassCastException.
     */
    public void updateState(IndexedFragment fragment) {
        int fragmentId = fragment.getIndex();
        switch(fragmentId) {
            case 0: // WhiteBand
                WhiteBandFragment whitebandFragment = (WhiteBandFragment) fragment;
                mQuadrangles = whitebandFragment.getQuadrangles();
                WhiteBandFragment.updateWhitebandBitmap(mQuadrangles);
                break;
            case 1: // ImagePaint
                ImagePaintFragment imagePaintFragment = (ImagePaintFragment) fragment;
                mMarkerColor = imagePaintFragment.getMarkerColor();
                mMarkerPoint = imagePaintFragment.getMarkerPoint();
                imagePaintFragment.updateBitmap();
                // The white band bitmap starts from a copy of paintBitmap, so it is redrawn after
                // the paint update to show the new painting under the bands.
                WhiteBandFragment.updateWhitebandBitmap(mQuadrangles);
                PolkaDotFragment.updatePolkadotBitmap(mFgColor, mCircles);
                break;
            case 2: // Polkadot
                PolkaDotFragment polkaDotFragment = (PolkaDotFragment) fragment;
                mCircles = polkaDotFragment.getParcelableCircles();
                mFgColor = polkaDotFragment.getForeGroundColor();
                PolkaDotFragment.updatePolkadotBitmap(mFgColor, mCircles);
                break;
            default:
                break;
        }
    }

    /**
     * @param id
     * @return the fragment instance
     * FIXME: 指定したidであること
     * FIXME: 毎回 newInstance で new Fragment してるけど大丈夫か?
     */
    public Fragment getFragment(Integer id) {
        // Each call creates a new fragment, and an unknown id returns null. A null stored list is
        // passed on as it is; WhiteBandFragment turns it into an empty one.
        switch(id) {
            case 0: // WhiteBand
                return WhiteBandFragment.newInstance(id, mQuadrangles);
            case 1: // ImagePaint
                return ImagePaintFragment.newInstance(id, mMarkerColor, mMarkerPoint);
            case 2: // Polkadot
                return PolkaDotFragment.newInstance(id, mCircles, mFgColor);
            default:
                return null;
        }
    }
}
