package app.calculator.ui

import android.content.Context
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback
import core.InterstitialAdManager

/**
 * Result of an interstitial request (NativeAdLoader, interstitial mode). A user action waiting
 * behind the loading dialog gets the ad shown at once, or goes on without it when none loaded.
 */
class InterstitialLoadHandler(val context: Context, val adUnitId: String) : InterstitialAdLoadCallback() {
    override fun onAdLoaded(ad: InterstitialAd) {
        val manager = InterstitialAdManager.instance
        manager.interstitialAd = ad
        manager.adUnitId = adUnitId
        manager.adShown = false
        ad.setOnPaidEventListener(PaidEventLogger(context, 1))
        manager.finishLoad()
        val pending = manager.pendingRequest ?: return
        (pending.dialog as LoadingDialog).dismiss()
        showInterstitialAd(pending.context as Context, "user_ad_interstitial_" + (pending.eventTag as String))
    }

    override fun onAdFailedToLoad(error: LoadAdError) {
        val manager = InterstitialAdManager.instance
        manager.finishLoad()
        val pending = manager.pendingRequest ?: return
        manager.pendingRequest = null
        (pending.dialog as LoadingDialog).dismiss()
    }
}
