// Stand-in for the AppLovin MAX SDK (not rebuilt here): only the members the app calls or implements.
package com.applovin.mediation.ads;

import android.os.Handler;
import android.os.Looper;
import android.content.Context;
import android.widget.RelativeLayout;

import com.applovin.mediation.MaxAdViewAdListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.MaxErrorCode;

/** loadAd reaches no ad server: it ends in onAdLoadFailed with no fill. */
public class MaxAdView extends RelativeLayout {
    private final String adUnitId;
    private MaxAdViewAdListener listener;
    private boolean destroyed;

    public MaxAdView(String adUnitId, Context context) {
        super(context);
        this.adUnitId = adUnitId;
    }

    public void setListener(MaxAdViewAdListener listener) { this.listener = listener; }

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

    public void destroy() {
        destroyed = true;
        listener = null;
    }
}
