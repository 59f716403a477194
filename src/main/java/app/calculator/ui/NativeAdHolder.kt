package app.calculator.ui

import com.google.android.gms.ads.nativead.NativeAd

class NativeAdHolder {
    var loading: Boolean = false
    var nativeAd: NativeAd? = null
    var loaded: Boolean = false
    var loadTime: Long = 0
    var fcKey: String? = null
    var fcMinimum: Long = 0
    var adUnitKey: String? = null
    var listener: ParcelFileAdapter? = null

    /**
     * Returns true if a loaded ad is present, not too old and matches the placement.
     */
    fun isUsable(placement: String): Boolean {
        if (nativeAd == null) return false

        // Facebook-mediated ads expire under the shorter limit, 59. All ads are rejected past 239.
        val loadedAdapter = nativeAd!!.responseInfo?.mediationAdapterClassName ?: ""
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
        /**
         * This single shared holder means every caller sees the same ad state.
         */
        val instance: NativeAdHolder = NativeAdHolder()
    }
}
