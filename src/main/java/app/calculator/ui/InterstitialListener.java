/*
 * Failure listener for native ad loads: it clears NativeAdHolder's shared ad, its loaded flag and
 * its load time.
 */
package app.calculator.ui;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.LoadAdError;

public final class InterstitialListener extends AdListener {
    @Override
    public void onAdFailedToLoad(LoadAdError error) {
        NativeAdHolder holder = NativeAdHolder.instance;
        holder.nativeAd = null;
        holder.loaded = false;
        holder.loadTime = 0;
    }
}
