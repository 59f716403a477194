/*
 * Process-wide holder for one native ad and its load state, reached through the companion
 * instance. CalculatorActivityTask writes the frequency key and minimum here before it decides to
 * load, and isUsable decides whether the held ad can still be shown.
 */
package app.calculator.ui

import com.google.android.gms.ads.nativead.NativeAd

class NativeAdHolder {
    @JvmField var loading: Boolean = false
    @JvmField var nativeAd: NativeAd? = null
    @JvmField var loaded: Boolean = false
    @JvmField var loadTime: Long = 0
    @JvmField var fcKey: String? = null
    @JvmField var fcMinimum: Long = 0
    /**
     * Compared against the Base64 form of a placement, so it is stored encoded.
     */
    @JvmField var adUnitKey: String? = null
    @JvmField var listener: ParcelFileAdapter? = null

    /**
     * Returns true if a loaded ad is present, not too old and matches the placement.
     */
    fun isUsable(placement: String): Boolean {
        if (nativeAd == null) return false

        val loadedAdapter = nativeAd!!.responseInfo?.mediationAdapterClassName ?: ""
        // Ads from a mediation adapter whose class name contains the marker expire after 59, a
        // shorter limit than the general 239 below.
        if (loadedAdapter.contains("Facebook") && CalculatorUtils.isExpired(loadTime, 59L))
            return false

        if (CalculatorUtils.isExpired(loadTime, 239L))
            return false

        // Verify adUnit still matches current placement
        if (placement.isNotEmpty() && adUnitKey != CalculatorUtils.encodeBase64(placement))
            return false

        return true
    }

    companion object {
        @JvmField val instance: NativeAdHolder = NativeAdHolder()
    }
}
