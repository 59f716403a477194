package support

import android.app.Activity
import android.content.Context
import com.braleria.dlcalculator.AdUtilFullscreenActivity
import com.braleria.dlcalculator.DLCAD_Adapter_AdMob
import com.google.android.gms.ads.mediation.MediationAdLoadCallback
import com.google.android.gms.ads.mediation.MediationInterstitialAd
import com.google.android.gms.ads.mediation.MediationInterstitialAdCallback
import com.google.android.gms.ads.nativead.NativeAd
import core.AdManager

/**
 * The AdMob adapter's native interstitial arrived: it is held by the adapter and reported to
 * mediation, whose show call opens it full screen; it replaces the other interstitial adapters.
 */
class NativeInterstitialLoadedListener(
    val context: Context,
    val adapter: DLCAD_Adapter_AdMob,
    val callback: MediationAdLoadCallback<MediationInterstitialAd, MediationInterstitialAdCallback>,
) : NativeAd.OnNativeAdLoadedListener {
    override fun onNativeAdLoaded(ad: NativeAd) {
        if ((context as? Activity)?.isDestroyed == true) {
            ad.destroy()
            return
        }
        adapter.interstitialNativeAd = ad
        ad.setOnPaidEventListener(PaidEventListener(context, ad, 0))
        adapter.interstitialCallback = callback.onSuccess(MediationInterstitialAd { showContext ->
            AdUtilFullscreenActivity.show(showContext, adapter.toString(), ad, adapter.interstitialCallback)
        })
        AdManager.destroyOtherInterstitials(adapter)
    }
}
