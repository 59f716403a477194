package profile

import android.content.Context
import android.os.Handler
import android.os.Looper
import app.calculator.ui.SubscriptionListener
import app.calculator.ui.SubscriptionManager
import app.calculator.ui.ThemeCallback
import com.braleria.dlcalculator.DLCalculatorActivity
import com.revenuecat.purchases.CustomerInfo

object ProfileFragment {
    /**
     * Stores the premium state from RevenueCat's customer info: premium while any entitlement is
     * active. The main screen then refreshes its ads and menu, and the listener hears the state.
     */
    @JvmStatic
    fun applyCustomerInfo(context: Context, customerInfo: CustomerInfo, listener: SubscriptionListener?) {
        val premium = customerInfo.entitlements.active.isNotEmpty()
        SubscriptionManager.instance.isSubscribed = premium
        Handler(Looper.getMainLooper()).post {
            if (context is DLCalculatorActivity) ThemeCallback(context, false).invoke(null)
            listener?.invoke(premium)
        }
    }
}
