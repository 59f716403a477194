// Stand-in for the AppLovin MAX SDK (not rebuilt here): only the members the app calls or implements.
package com.applovin.mediation.nativeAds;

import android.os.Handler;
import android.os.Looper;
import android.content.Context;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.MaxErrorCode;

/** loadAd reaches no ad server: it ends in onNativeAdLoadFailed with no fill. */
public class MaxNativeAdLoader {
    private final String adUnitId;
    private MaxNativeAdListener listener;
    private boolean destroyed;

    public MaxNativeAdLoader(String adUnitId, Context context) {
        this.adUnitId = adUnitId;
    }

    public void setNativeAdListener(MaxNativeAdListener listener) { this.listener = listener; }

    public void loadAd(MaxNativeAdView view) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (destroyed || listener == null) return;
            listener.onNativeAdLoadFailed(adUnitId, new MaxError() {
                @Override
                public int getCode() { return MaxErrorCode.NO_FILL; }

                @Override
                public String getMessage() { return "No Fill"; }
            });
        });
    }

    public void destroy(MaxAd ad) {}

    public void destroy() {
        destroyed = true;
        listener = null;
    }
}
