/*
 * Writes headerText under one of CounterHolder's preference keys, chosen by kind, then runs a
 * RefreshRunnable on the main thread. It runs the refresh directly when already there, and
 * otherwise posts it. Kind 0 also stores unitMode under countPrefKey, kind 1 writes primaryPrefKey
 * and any other kind writes secondaryPrefKey. The three branches refresh with RefreshRunnable
 * kinds 1, 0 and 2. Edits use apply, so the refresh runs before the disk write finishes, though
 * reads from the same SharedPreferences already see the new values.
 */
package app.calculator.ui

import android.os.Handler
import android.os.Looper

class PrefSaveRunnable(
    private val prefs: CounterHolder,
    private val headerText: String,
    private val kind: Int
) : Runnable {

    override fun run() = when (kind) {
        0 -> {
            val refresh = RefreshRunnable(prefs, 1)
            // prefs!! throws when the holder has no preferences, and then no refresh runs.
            prefs.prefs!!.edit().putString(prefs.headerPrefKey, headerText)
                .putString(prefs.countPrefKey, prefs.unitMode.toString()).apply()
            if (Looper.myLooper() == Looper.getMainLooper()) {
                refresh.run()
            } else {
                Handler(Looper.getMainLooper()).post(RunnableWrapper(refresh, 0))
            }
            Unit
        }
        1 -> {
            val refresh = RefreshRunnable(prefs, 0)
            prefs.prefs!!.edit().putString(prefs.primaryPrefKey, headerText).apply()
            if (Looper.myLooper() == Looper.getMainLooper()) {
                refresh.run()
            } else {
                Handler(Looper.getMainLooper()).post(RunnableWrapper(refresh, 0))
            }
            Unit
        }
        else -> {
            val refresh = RefreshRunnable(prefs, 2)
            prefs.prefs!!.edit().putString(prefs.secondaryPrefKey, headerText).apply()
            if (Looper.myLooper() == Looper.getMainLooper()) {
                refresh.run()
            } else {
                Handler(Looper.getMainLooper()).post(RunnableWrapper(refresh, 0))
            }
            Unit
        }
    }
}
