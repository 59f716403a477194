package core

import android.app.Activity
import ads.PendingAdRequest
import app.calculator.ui.AdConfig
import app.calculator.ui.NativeAdLoader
import callbacks.CallbackHolder
import com.google.android.gms.ads.interstitial.InterstitialAd

/**
 * The one interstitial: preloaded at start and resume, shown at the app's action points
 * (PickerDialogHelper.showFullScreenAd), and released when the activity finishes.
 */
class InterstitialAdManager private constructor() {
    @JvmField var interstitialAd: InterstitialAd? = null
    /** The unit the held ad was loaded for. */
    @JvmField var adUnitId: String? = null
    /** Set once a request is issued, cleared when it ends. */
    @JvmField var isLoading = false
    @JvmField var adShown = false
    /** Preference key of the last show time, and the minimum seconds between shows. */
    @JvmField var cooldownKey: String = ""
    @JvmField var minInterval = 0L
    /** Runs when the shown ad closes, so the user's action continues. */
    @JvmField var dismissCallback: CallbackHolder? = null
    /** A user action waiting, behind the loading dialog, for the ad being loaded. */
    @JvmField var pendingRequest: PendingAdRequest? = null

    private var loadCallback: ActivityCallback? = null

    fun isAdReady(adUnitId: String): Boolean = interstitialAd != null && !adShown && this.adUnitId == adUnitId

    /** Preloads the interstitial unless the user is paid, a request is running or an ad is held. */
    fun load(activity: Activity, callback: ActivityCallback) {
        if (BannerAdManager.isAdFree(activity) || isLoading || interstitialAd != null) return
        loadCallback = callback
        AdManager.runWhenReady(activity, NativeAdLoader(activity, AdConfig.decodeId(2, AdConfig.ENCODED_IDS), 1))
    }

    /** Called when a request ends, loaded or not: the preload's callback runs once. */
    fun finishLoad() {
        isLoading = false
        val callback = loadCallback
        loadCallback = null
        callback?.invoke()
    }

    fun destroy() {
        interstitialAd?.fullScreenContentCallback = null
        interstitialAd = null
        adUnitId = null
        loadCallback = null
        pendingRequest = null
        dismissCallback = null
    }

    companion object {
        @JvmField
        val instance = InterstitialAdManager()
    }
}
