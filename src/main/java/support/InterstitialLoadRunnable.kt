package support

import android.content.Context
import com.braleria.dlcalculator.DLCAD_Adapter_AdMob
import com.google.android.gms.ads.mediation.MediationAdLoadCallback
import com.google.android.gms.ads.mediation.MediationInterstitialAd
import com.google.android.gms.ads.mediation.MediationInterstitialAdCallback

/**
 * The AdMob adapter's interstitial request, run through AdManager's gate: with the SDK ready and
 * the "Native" sub-type the native interstitial is requested, otherwise mediation moves on.
 */
class InterstitialLoadRunnable(
    val subType: String,
    val adapter: DLCAD_Adapter_AdMob,
    val context: Context,
    val unitId: String,
    val callback: MediationAdLoadCallback<MediationInterstitialAd, MediationInterstitialAdCallback>,
    val kind: Int,
) : (Any?) -> Any? {
    override fun invoke(ready: Any?): Any? {
        if (ready as Boolean && subType == "Native") {
            adapter.RequestNativeInterstitial(context, unitId, callback)
        } else {
            adapter.ThrowInternalErrorAndCallNextInterstitialAd(callback)
        }
        return Unit
    }
}
