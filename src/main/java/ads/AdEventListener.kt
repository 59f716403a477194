package ads

import app.calculator.ui.ActivityLaunchRequest
import app.calculator.ui.NativeAdRegistry
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.LoadAdError
import kotlin.jvm.internal.Ref

/**
 * Failure of the help screen's native ad request (kind 4): the launch waiting for the ad goes on
 * without it, and [stopped] keeps an ad arriving later from being shown.
 */
class AdEventListener(val stopped: Ref.BooleanRef, val kind: Int) : AdListener() {
    override fun onAdFailedToLoad(error: LoadAdError) {
        if (stopped.element) return
        stopped.element = true
        val pending = NativeAdRegistry.pendingLaunches[1] as ActivityLaunchRequest? ?: return
        pending.callback.onAdsLoaded()
        pending.activity.startActivity(pending.intent)
    }
}
