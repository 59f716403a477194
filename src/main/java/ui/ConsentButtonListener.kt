package ui

import android.app.Activity
import android.view.View
import com.braleria.dlcalculator.ActivityConsent
import com.google.firebase.analytics.FirebaseAnalytics
import prefs.PrefsHelper

/**
 * Buttons of the consent screen. Kind 0 accepts on the main screen (and closes a follow-up screen),
 * 1 denies, 2 leaves the app. The choice is stored for ads ("APPREFCONST_GPAD") and analytics
 * ("APPREFCONST_GPAN").
 */
class ConsentButtonListener(val activity: ActivityConsent, val kind: Int) : View.OnClickListener {
    override fun onClick(v: View?) {
        when (kind) {
            0 -> if (activity.consentState == 0) choose("ACCEPT", 1) else {
                activity.setResult(Activity.RESULT_OK)
                activity.finish()
            }
            1 -> choose("DENY", 2)
            else -> activity.finishAffinity()
        }
    }

    private fun choose(value: String, nextState: Int) {
        PrefsHelper.getPreferences(activity.applicationContext).edit()
            .putString("APPREFCONST_GPAD", value)
            .putString("APPREFCONST_GPAN", value)
            .apply()
        val analytics = FirebaseAnalytics.getInstance(activity)
        analytics.setAnalyticsCollectionEnabled(value == "ACCEPT")
        analytics.setUserProperty("ConsentAD", value.lowercase())
        analytics.logEvent("user_action_consent_" + value.lowercase(), null)
        activity.consentState = nextState
        activity.updateContent()
    }
}
