package app.calculator.ui

import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.FullScreenContentCallback
import core.InterstitialAdManager

/**
 * Full-screen events of the shown interstitial (kind 0): once it closes or fails to show, the ad
 * is used up and the user's action goes on through the stored dismiss callback.
 */
class InterstitialCallbacks(val kind: Int) : FullScreenContentCallback() {
    override fun onAdDismissedFullScreenContent() = finish()

    override fun onAdFailedToShowFullScreenContent(error: AdError) = finish()

    private fun finish() {
        val manager = InterstitialAdManager.instance
        manager.interstitialAd = null
        manager.adShown = false
        val callback = manager.dismissCallback
        manager.dismissCallback = null
        (callback?.action as Function0<*>?)?.invoke()
    }
}
