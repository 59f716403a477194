package support

import android.content.Context
import app.calculator.ui.CalculatorUtils2
import com.google.android.gms.ads.AdValue
import com.google.android.gms.ads.OnPaidEventListener
import com.google.android.gms.ads.nativead.NativeAd

/**
 * Logs the revenue of a native ad's impression. Kinds: 0 an adapter's native interstitial, 1 an
 * adapter's native banner, 9 the app's banner view, 11 the help screen's native ad.
 */
class PaidEventListener(val context: Context, val nativeAd: NativeAd, val kind: Int) : OnPaidEventListener {
    override fun onPaidEvent(value: AdValue) {
        val format = when (kind) {
            0 -> "Interstitial"
            1, 9 -> "Banner"
            else -> "Native advanced"
        }
        CalculatorUtils2.logAdImpression(context, nativeAd.responseInfo, format, value)
    }
}
