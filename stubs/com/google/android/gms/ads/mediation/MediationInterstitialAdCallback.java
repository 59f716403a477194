// Stand-in for the Google Mobile Ads SDK (not rebuilt here): only the members the app calls or implements.
package com.google.android.gms.ads.mediation;

import com.google.android.gms.ads.AdError;

public interface MediationInterstitialAdCallback {
    void reportAdClicked();

    void reportAdImpression();

    void onAdOpened();

    void onAdClosed();

    void onAdFailedToShow(AdError error);

    void onAdLeftApplication();
}
