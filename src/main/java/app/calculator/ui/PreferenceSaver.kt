/*
 * Writes a string setting to the screen's SharedPreferences under a key picked by mode, and some
 * modes also store or remove related keys. It then runs a SettingsRefresher with a code paired to
 * the mode: 0 with 4, 1 with 5, 2 with 0, 3 with 2, 4 with 1, and any other mode with 3. The
 * refresh runs right away on the main thread, or is posted to the main looper from any other
 * thread.
 */
package app.calculator.ui

import android.os.Handler
import android.os.Looper

/** Stores a string setting under the key chosen by mode, then runs the matching refresh on the main thread. */
class PreferenceSaver(
    val settings: BackupScreen,
    val value: String,
    val mode: Int
) : Runnable {

    override fun run() {
        when (mode) {
            0 -> {
                // prefs is force-unwrapped, so a null prefs throws before anything is saved; apply
                // commits asynchronously but updates the in-memory values at once.
                settings.prefs!!.edit()
                    .putString(settings.primaryKey, value)
                    .apply()
                val s = settings
                val r = SettingsRefresher(s, 4)
                val loopr = Looper.myLooper()
                val mainLooper = Looper.getMainLooper()
                // Comparing loopers avoids posting when already on the main thread, so the refresh
                // happens before run returns there.
                if (loopr == mainLooper) {
                    r.run()
                } else {
                    Handler(mainLooper).post { r.run() }
                }
            }
            1 -> {
                // Saves value as the last entry and the screen's pendingValue as the previous one,
                // then clears the primary and quaternary keys in the same edit.
                settings.prefs!!.edit()
                    .putString(settings.lastKey, value)
                    .putString(settings.previousKey, settings.pendingValue)
                    .remove(settings.primaryKey)
                    .remove(settings.quaternaryKey)
                    .apply()
                val s = settings
                val r = SettingsRefresher(s, 5)
                val loopr = Looper.myLooper()
                val mainLooper = Looper.getMainLooper()
                if (loopr == mainLooper) {
                    r.run()
                } else {
                    Handler(mainLooper).post { r.run() }
                }
            }
            2 -> {
                val editor = settings.prefs!!.edit()
                editor.putString(settings.secondaryKey, value).apply()
                val s = settings
                val r = SettingsRefresher(s, 0)
                val loopr = Looper.myLooper()
                val mainLooper = Looper.getMainLooper()
                if (loopr == mainLooper) {
                    r.run()
                } else {
                    Handler(mainLooper).post { r.run() }
                }
            }
            3 -> {
                // Setting the tertiary key also clears the quaternary key in the same edit.
                settings.prefs!!.edit()
                    .putString(settings.tertiaryKey, value)
                    .remove(settings.quaternaryKey)
                    .apply()
                val s = settings
                val r = SettingsRefresher(s, 2)
                val loopr = Looper.myLooper()
                val mainLooper = Looper.getMainLooper()
                if (loopr == mainLooper) {
                    r.run()
                } else {
                    Handler(mainLooper).post { r.run() }
                }
            }
            4 -> {
                // Storing under otherKey clears primaryKey in the same edit.
                settings.prefs!!.edit()
                    .putString(settings.otherKey, value)
                    .remove(settings.primaryKey)
                    .apply()
                val s = settings
                val r = SettingsRefresher(s, 1)
                val loopr = Looper.myLooper()
                val mainLooper = Looper.getMainLooper()
                if (loopr == mainLooper) {
                    r.run()
                } else {
                    Handler(mainLooper).post { r.run() }
                }
            }
            else -> {
                // Every mode above 4, and any negative mode, lands here.
                settings.prefs!!.edit()
                    .putString(settings.quaternaryKey, value)
                    .apply()
                val s = settings
                val r = SettingsRefresher(s, 3)
                val loopr = Looper.myLooper()
                val mainLooper = Looper.getMainLooper()
                if (loopr == mainLooper) {
                    r.run()
                } else {
                    Handler(mainLooper).post { r.run() }
                }
            }
        }
    }
}
