// Stand-in for the Kakao AdFit SDK (not rebuilt here): only the members the app calls or implements.
package com.kakao.adfit.ads;

public interface AdListener {
    void onAdLoaded();

    void onAdFailed(int errorCode);

    void onAdClicked();
}
