// Stand-in for the Kakao AdFit SDK (not rebuilt here): only the members the app calls or implements.
package com.kakao.adfit.ads.ba;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

import com.kakao.adfit.ads.AdListener;

/** loadAd reaches no ad server: it ends in onAdFailed with no fill (202), posted on the main looper. */
public class BannerAdView extends FrameLayout {
    private String clientId;
    private AdListener listener;
    private boolean destroyed;

    public BannerAdView(Context context) {
        super(context);
    }

    public void setClientId(String clientId) { this.clientId = clientId; }

    public void setAdListener(AdListener listener) { this.listener = listener; }

    public void loadAd() {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (!destroyed && listener != null) listener.onAdFailed(202);
        });
    }

    public void pause() {}

    public void resume() {}

    public void destroy() {
        destroyed = true;
        listener = null;
    }
}
