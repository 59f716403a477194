package androidx.work

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.telephony.TelephonyManager
import app.calculator.ui.CallbackDispatcher
import app.calculator.ui.SubscriptionManager
import app.calculator.ui.getStringPreference
import com.braleria.dlcalculator.ActivityConsent
import com.braleria.dlcalculator.DLCalculatorActivity
import com.google.firebase.analytics.FirebaseAnalytics
import com.revenuecat.purchases.getCustomerInfoWith
import java.util.Locale
import prefs.PrefsHelper

/** The app's user helpers: consent, premium state and analytics events. */
object r_2 {
    /** EU/EEA countries (and the UK), where ad consent is asked. */
    private val euCountries = setOf(
        "AT", "BE", "BG", "HR", "CY", "CZ", "DK", "EE", "FI", "FR", "DE", "GR", "HU", "IE", "IT", "LV", "LT", "LU",
        "MT", "NL", "PL", "PT", "RO", "SK", "SI", "ES", "SE", "IS", "LI", "NO", "GB"
    )

    /** The consent screen is opened at most once per process unless forced. */
    private var consentRequested = false

    class PremiumInfo(@JvmField val premium: Boolean, @JvmField val adFree: Boolean)

    class TrialInfo(@JvmField val trialCount: Int, @JvmField val description: String)

    /** Premium users get no ad SDKs. */
    @JvmStatic
    fun v(context: Context): Boolean = SubscriptionManager.instance.isSubscribed

    @JvmStatic
    fun h(context: Context): PremiumInfo =
        SubscriptionManager.instance.isSubscribed.let { PremiumInfo(it, it) }

    /** "EU" where the user's network (or else locale) country asks for ad consent, otherwise "NONEU". */
    @JvmStatic
    fun t(context: Context): String {
        val tm = context.getSystemService(Context.TELEPHONY_SERVICE) as? TelephonyManager
        val country = tm?.networkCountryIso?.takeIf { it.isNotEmpty() } ?: Locale.getDefault().country
        return if (country.uppercase(Locale.US) in euCountries) "EU" else "NONEU"
    }

    /** The ad consent the user gave on the consent screen: "ACCEPT", "DENY" or "UNKNOWN". */
    @JvmStatic
    fun e(context: Context): String =
        PrefsHelper.getPreferences(context.applicationContext).getStringPreference("APPREFCONST_GPAD", "UNKNOWN")

    /** AdMob extras: non-personalised ads unless consent was given where it is asked. */
    @JvmStatic
    fun c(context: Context): Bundle = Bundle().apply {
        if (t(context) == "EU" && e(context) != "ACCEPT") putString("npa", "1")
    }

    @JvmStatic
    fun B(context: Context, name: String) {
        FirebaseAnalytics.getInstance(context).logEvent(name, null)
    }

    /** Fetches the customer info at start, which sets the premium state. */
    @JvmStatic
    fun G(activity: DLCalculatorActivity) {
        SubscriptionManager.getPurchases(activity).getCustomerInfoWith({ }, CallbackDispatcher(2, activity, null))
    }

    /** Opens the consent screen when consent is still to be asked, or always when [force] is set. */
    @JvmStatic
    fun C(activity: Activity, force: Boolean) {
        if (!force && (consentRequested || t(activity) != "EU" || e(activity) != "UNKNOWN")) return
        consentRequested = true
        val intent = Intent(activity, ActivityConsent::class.java).putExtra("ConsentForceShow", force)
        if (activity is DLCalculatorActivity) activity.settingsLauncher.launch(intent) else activity.startActivity(intent)
    }

    /** No trial is offered without a rewarded-ad trial service. */
    @JvmStatic
    fun p(context: Context): TrialInfo = TrialInfo(0, "")
}
