/*
 * Handles three activity steps, chosen by mode. Mode 0 works out the full-screen ad interval and
 * stores it on the shared NativeAdHolder, then queues a native ad load once that interval has
 * passed since the stored last-shown time. Mode 1 makes sure mode 2 runs on the main thread. Any
 * other mode attaches the menu fragment and marks the menu as loaded.
 */
package app.calculator.ui

import android.content.Context
import android.os.Handler
import android.os.Looper
import com.braleria.dlcalculator.DLCalculatorActivity
import com.braleria.dlcalculator.R
import config.BuildFlags
import core.AdManager
import prefs.PrefsHelper

class CalculatorActivityTask(
    val activity: DLCalculatorActivity,
    val mode: Int
) : Runnable {

    override fun run() {
        when (mode) {
            0 -> {
                // Stop here if the activity is finishing or destroyed, because the ad loader below
                // is handed this activity.
                if (activity.isFinishing || activity.isDestroyed) return
                val holder = NativeAdHolder.instance
                val placement = AdConfig.decodeId(2, AdConfig.ENCODED_IDS)

                // Minimum interval for full-screen ads, at least 3
                val preferences = PrefsHelper.getPreferences(activity.applicationContext)
                var fcMinimumText = ""
                if (preferences != null) {
                    fcMinimumText = try {
                        preferences.getString("fbconfig_" + "and_ad_full_fcmin", "") ?: ""
                    } catch (e: Exception) {
                        ""
                    }
                }
                var fcMinimumValue = 0L
                try {
                    // A missing, blank or non-numeric setting leaves the value at 0. For example,
                    // "" or "abc" gives 0, which the next line raises to 3, while " 10 " is
                    // trimmed and parses to 10.
                    fcMinimumValue = java.lang.Long.parseLong(fcMinimumText.trim())
                } catch (e: Exception) {
                }
                holder.fcMinimum = Math.max(3L, fcMinimumValue)
                // Preference key of the last-shown time
                val fcKey = "IGML_" + "and_ad_full_fcmin"
                // The key and minimum are stored on the singleton holder, so every user of
                // NativeAdHolder.instance reads the same values.
                holder.fcKey = fcKey
                val fcMinimum = holder.fcMinimum

                var lastShown = ""
                try {
                    val appContext: Context? = activity.applicationContext
                    if (appContext != null) {
                        lastShown = CalculatorUtils.getStringPreference(PrefsHelper.getPreferences(appContext), fcKey, "")
                    }
                } catch (e: Exception) {
                }

                // Request an ad only once the minimum interval has passed
                if (CalculatorUtils.isExpired(CalculatorUtils.parseLongOrZero(lastShown), fcMinimum)) {
                    // A load starts only when the build shows ads, the holder has no usable ad for
                    // this placement and no ad is already marked as loaded.
                    if (!BuildFlags.isAdFree && !holder.isUsable(placement) && !holder.loaded)
                        AdManager.runWhenReady(activity, NativeAdLoader(activity, placement, 0))
                }
            }
            1 -> {
                val postTask = CalculatorActivityTask(activity, 2)
                // Fragment transactions must run on the main thread, so mode 2 runs inline when
                // already there and is posted to the main looper otherwise.
                if (Looper.myLooper() == Looper.getMainLooper()) postTask.run()
                else Handler(Looper.getMainLooper()).post(RunnableWrapper(postTask, 0))
            }
            else -> {
                val transactionM = activity.supportFragmentManager.beginTransaction()
                transactionM.add(R.id.dl_calculator_navi_frame, MenuFragment(), "MenuFragment")
                // This commit still goes through after the activity has saved its state, but the
                // added fragment may then be missing when that state is restored.
                transactionM.commitAllowingStateLoss()
                activity.applyDrawerMode(activity.drawerMode)
                activity.menuLoaded = true
            }
        }
    }
}
