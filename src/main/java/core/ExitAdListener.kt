package core

import app.calculator.ui.NativeAdHolder
import com.braleria.dlcalculator.DLCalculatorActivity
import com.google.android.gms.ads.FullScreenContentCallback

/**
 * The exit ad's page reports here. Once the ad closes its native ad is used up, and lastAdTime
 * lets a back press within 60 s leave the app at once.
 */
class ExitAdListener(val activity: DLCalculatorActivity) : FullScreenContentCallback() {
    override fun onAdDismissedFullScreenContent() {
        activity.lastAdTime = System.currentTimeMillis()
        val holder = NativeAdHolder.instance
        holder.nativeAd?.destroy()
        holder.nativeAd = null
        holder.loaded = false
        holder.loadTime = 0
    }
}
