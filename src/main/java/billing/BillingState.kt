package billing

import app.calculator.ui.SubscriptionManager

/** Premium state under the name PickerDialogHelper reads. */
object BillingState {
    @JvmStatic
    val isPremium: Boolean get() = SubscriptionManager.instance.isSubscribed
}
