// Stand-in for the RevenueCat SDK (a billing service, not rebuilt here): only the members the app
// calls. There is no store behind it: offerings are empty, a purchase fails, and the cached customer
// info holds no active entitlement (unpaid). Only a test may put another CustomerInfo in its place.
package com.revenuecat.purchases

import android.app.Activity

class Purchases private constructor() {
    /** The SDK's cached customer info; nothing bought. */
    var customerInfo = CustomerInfo(EntitlementInfos(emptyMap()))

    companion object {
        @JvmStatic
        val sharedInstance = Purchases()
    }
}

enum class PurchasesErrorCode(val description: String) {
    StoreProblemError("There was a problem with the store."),
    PurchaseNotAllowedError("The device or user is not allowed to make the purchase."),
}

class PurchasesError(val code: PurchasesErrorCode, val underlyingErrorMessage: String? = null) {
    val message: String get() = code.description
}

class Offerings(val current: Offering?, val all: Map<String, Offering>)

class Offering(val identifier: String, val availablePackages: List<Package>)

class Package(val identifier: String, val product: StoreProduct)

class StoreProduct(val title: String, val price: Price)

class Price(val formatted: String)

class StoreTransaction(val orderId: String?)

class EntitlementInfo(val identifier: String, val isActive: Boolean)

class EntitlementInfos(val all: Map<String, EntitlementInfo>) {
    val active: Map<String, EntitlementInfo> get() = all.filterValues { it.isActive }
}

class CustomerInfo(val entitlements: EntitlementInfos)

class PurchaseParams(val activity: Activity, val packageToPurchase: Package) {
    class Builder(private val activity: Activity, private val packageToPurchase: Package) {
        fun build() = PurchaseParams(activity, packageToPurchase)
    }
}

/** No store is reachable, so there is no current offering. */
fun Purchases.getOfferingsWith(onError: (PurchasesError) -> Unit, onSuccess: (Offerings) -> Unit) {
    onSuccess(Offerings(null, emptyMap()))
}

fun Purchases.getCustomerInfoWith(onError: (PurchasesError) -> Unit, onSuccess: (CustomerInfo) -> Unit) {
    onSuccess(customerInfo)
}

/** Billing is unavailable, so every purchase fails. */
fun Purchases.purchaseWith(
    purchaseParams: PurchaseParams,
    onError: (PurchasesError, Boolean) -> Unit,
    onSuccess: (StoreTransaction?, CustomerInfo) -> Unit
) {
    onError(PurchasesError(PurchasesErrorCode.PurchaseNotAllowedError), false)
}
