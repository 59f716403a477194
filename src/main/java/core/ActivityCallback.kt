package core

import androidx.lifecycle.Lifecycle
import com.braleria.dlcalculator.DLCalculatorActivity

/**
 * Result callback of the activity's start-up requests. Kinds 0 (first run) and 1: the remote
 * settings update (and the interstitial preload at start) has finished, so the next resume may
 * request again, the startup calculator opens and the ads are started. Kind 2: the preload at
 * resume has finished; the ad is simply held.
 */
class ActivityCallback(val activity: DLCalculatorActivity, val kind: Int) : () -> Unit {
    override fun invoke() {
        if (kind == 2 || activity.isFinishing || activity.isDestroyed) return
        activity.pendingAdRefresh = false
        activity.startupShown = true
        activity.needsStartupNav = true
        if (activity.lifecycle.currentState.isAtLeast(Lifecycle.State.RESUMED)) activity.openCalculator(activity.calcToOpen)
        DLCalculatorActivity.refreshAfterConsent(activity)
    }
}
