// Stand-in for the ad service's banner (ads are not rebuilt here): a plain empty View of a banner's size.
package com.google.android.gms.ads;

import android.content.Context;
import android.view.View;

/**
 * An empty view whose setters and loadAd ignore their arguments, unlike the real banner, which
 * fetches and shows ads.
 */
public class AdView extends View {
    public AdView(Context context) {
        super(context);
    }

    /** Takes the height of a phone's banner, 50dp, and the width that it is given. */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(getDefaultSize(0, widthMeasureSpec),
                Math.round(50 * getResources().getDisplayMetrics().density));
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdSize(AdSize adSize) {
    }

    public void loadAd(AdRequest request) {
    }

    public void pause() {
    }

    public void resume() {
    }

    public void destroy() {
    }
}
