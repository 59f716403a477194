// Stand-in for the AppLovin MAX SDK (not rebuilt here): only the members the app calls or implements.
package com.applovin.mediation.ads;

import android.os.Handler;
import android.os.Looper;
import android.app.Activity;

import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.MaxErrorCode;

/** loadAd reaches no ad server: it ends in onAdLoadFailed with no fill, so the ad is never ready. */
public class MaxInterstitialAd {
    private final String adUnitId;
    private MaxAdListener listener;
    private boolean destroyed;

    public MaxInterstitialAd(String adUnitId, Activity activity) {
        this.adUnitId = adUnitId;
    }

    public void setListener(MaxAdListener listener) { this.listener = listener; }

    public void loadAd() {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (destroyed || listener == null) return;
            listener.onAdLoadFailed(adUnitId, new MaxError() {
                @Override
                public int getCode() { return MaxErrorCode.NO_FILL; }

                @Override
                public String getMessage() { return "No Fill"; }
            });
        });
    }

    public boolean isReady() { return false; }

    public void showAd() {}

    public void destroy() {
        destroyed = true;
        listener = null;
    }
}
