package common

import android.content.Context
import com.braleria.dlcalculator.DLCAD_Adapter_MAX
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.mediation.MediationAdLoadCallback
import com.google.android.gms.ads.mediation.MediationBannerAd
import com.google.android.gms.ads.mediation.MediationBannerAdCallback

/**
 * The MAX adapter's banner request (kind 1), run through AdManager's gate: the "Native" sub-type
 * asks for a native banner, any other for a MAX banner; with the SDK not ready mediation moves on.
 */
class BannerLoadTask(
    val subType: String,
    val adapter: DLCAD_Adapter_MAX,
    val context: Context,
    val unitId: String,
    val callback: MediationAdLoadCallback<MediationBannerAd, MediationBannerAdCallback>,
    val size: AdSize,
    val kind: Int,
) : (Any?) -> Any? {
    override fun invoke(ready: Any?): Any? {
        if (ready as Boolean) {
            adapter.SetNativeBannerColor(context)
            if (subType == "Native") adapter.RequestNativeBanner(context, unitId, callback, size)
            else adapter.RequestNormalBanner(context, unitId, callback)
        } else {
            adapter.ThrowInternalErrorAndCallNextBannerAd(callback)
        }
        return Unit
    }
}
