package fullscreen

import app.calculator.ui.AdConfig
import app.calculator.ui.NativeAdHolder
import com.braleria.dlcalculator.AdUtilFullscreenActivity
import com.braleria.dlcalculator.DLCalculatorActivity
import core.BannerAdManager
import core.ExitAdListener

/** The exit ad: the native ad preloaded into NativeAdHolder, shown full screen on the second back press. */
object ExitAds {
    /**
     * Shows the held exit ad and returns true, or returns false when the user is paid or no usable
     * ad is held (the caller then shows the exit dialog). The three flags are the page's options
     * in the call; this page has none to set.
     */
    @JvmStatic
    fun show(activity: DLCalculatorActivity, a: Boolean, b: Boolean, c: Boolean, listener: ExitAdListener): Boolean {
        if (BannerAdManager.isAdFree(activity)) return false
        val holder = NativeAdHolder.instance
        val ad = holder.nativeAd
        if (ad == null || !holder.isUsable(AdConfig.decodeId(2, AdConfig.ENCODED_IDS))) return false
        AdUtilFullscreenActivity.show(activity, "exit", ad, listener)
        return true
    }
}
