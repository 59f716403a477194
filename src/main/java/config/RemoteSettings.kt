package config

import android.app.Activity
import android.content.Context
import app.calculator.ui.getStringPreference
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import prefs.PrefsHelper

/**
 * The app's remote settings (Firebase Remote Config). Values are cached in the default preferences as
 * "fbconfig_<key>", where the app reads them; a key never received gives the caller's default.
 */
object RemoteSettings {
    /** Fetches and activates the remote values, caches them all, then runs [callback] on the main thread. */
    @JvmStatic
    fun update(activity: Activity, callback: () -> Unit) {
        val config = FirebaseRemoteConfig.getInstance()
        val appContext = activity.applicationContext
        config.fetchAndActivate().addOnCompleteListener {
            val editor = PrefsHelper.getPreferences(appContext).edit()
            for ((key, value) in config.all) editor.putString("fbconfig_$key", value.asString())
            editor.apply()
            callback()
        }
    }

    @JvmStatic
    fun getString(context: Context, key: String, def: String): String =
        PrefsHelper.getPreferences(context.applicationContext).getStringPreference("fbconfig_$key", def)

    @JvmStatic
    fun getLong(def: Long, context: Context, key: String): Long =
        getString(context, key, "").trim().toLongOrNull() ?: def
}
