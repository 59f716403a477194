package common

import android.content.Context
import com.braleria.dlcalculator.DLCAD_Adapter_MAX
import com.google.android.gms.ads.mediation.MediationAdLoadCallback
import com.google.android.gms.ads.mediation.MediationInterstitialAd
import com.google.android.gms.ads.mediation.MediationInterstitialAdCallback

/** The MAX adapter's interstitial request (kind 1), as BannerLoadTask does for banners. */
class InterstitialLoadTask(
    val subType: String,
    val adapter: DLCAD_Adapter_MAX,
    val context: Context,
    val unitId: String,
    val callback: MediationAdLoadCallback<MediationInterstitialAd, MediationInterstitialAdCallback>,
    val kind: Int,
) : (Any?) -> Any? {
    override fun invoke(ready: Any?): Any? {
        if (ready as Boolean) {
            adapter.SetNativeBannerColor(context)
            if (subType == "Native") adapter.RequestNativeInterstitial(context, unitId, callback)
            else adapter.RequestNormalInterstitial(context, unitId, callback)
        } else {
            adapter.ThrowInternalErrorAndCallNextInterstitialAd(callback)
        }
        return Unit
    }
}
