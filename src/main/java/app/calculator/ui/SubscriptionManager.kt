package app.calculator.ui

import android.app.Activity
import android.content.Context
import android.view.View
import com.revenuecat.purchases.Offering
import com.revenuecat.purchases.Purchases

/** Called once the customer info has been applied, with the premium state. */
typealias SubscriptionListener = (Boolean) -> Unit

/**
 * The one premium state of the app. It is unpaid until RevenueCat's customer info shows an active
 * entitlement (ProfileFragment.applyCustomerInfo); every other premium name reads it.
 */
class SubscriptionManager {
    @Volatile
    var isSubscribed = false

    /** Paints the ad areas (banner frame and its backdrop) with the theme's ad background. */
    fun updateAdViews(activity: Activity, backgroundColor: Int) {
        activity.findViewById<View?>(2131296335)?.setBackgroundColor(backgroundColor)
        activity.findViewById<View?>(2131296336)?.setBackgroundColor(backgroundColor)
    }

    companion object {
        @JvmField
        val instance = SubscriptionManager()

        /** The current offering, stored by OfferingsCallback for the subscription screen. */
        @JvmField
        var offering: Offering? = null

        @JvmStatic
        fun getPurchases(context: Context): Purchases = Purchases.sharedInstance
    }
}

/** Premium state under the name CalcCore reads. */
class PurchaseState private constructor() {
    val isPurchased: Boolean get() = SubscriptionManager.instance.isSubscribed

    companion object {
        @JvmField
        val instance = PurchaseState()
    }
}

/** The full (paid) version: premium state under the name the drawer reads. */
object BuildFv {
    @JvmStatic
    val fullVersion: Boolean get() = SubscriptionManager.instance.isSubscribed
}
