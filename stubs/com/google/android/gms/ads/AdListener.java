// Stand-in for the ad service's listener (ads are not rebuilt here): only the callback the app overrides.
package com.google.android.gms.ads;

/**
 * Declares no load or failure callbacks.
 */
public abstract class AdListener {
    public void onAdClosed() {
    }
}
