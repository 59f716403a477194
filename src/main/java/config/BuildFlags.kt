package config

import app.calculator.ui.SubscriptionManager

object BuildFlags {
    /** The drawer honours the calculator list settings (hidden calculators, top cards). */
    const val menuPrefsEnabled = true

    /** Premium state under the name the ad request reads. */
    @JvmStatic
    val isAdFree: Boolean get() = SubscriptionManager.instance.isSubscribed
}
