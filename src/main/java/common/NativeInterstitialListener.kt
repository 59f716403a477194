package common

import com.applovin.mediation.MaxAd
import com.applovin.mediation.MaxError
import com.applovin.mediation.nativeAds.MaxNativeAdListener
import com.applovin.mediation.nativeAds.MaxNativeAdView
import com.braleria.dlcalculator.DLCAD_Adapter_MAX
import com.google.android.gms.ads.mediation.MediationAdLoadCallback
import com.google.android.gms.ads.mediation.MediationInterstitialAd
import com.google.android.gms.ads.mediation.MediationInterstitialAdCallback

/** Events of the MAX adapter's native interstitial: a loaded ad is shown later on its own page. */
class NativeInterstitialListener(
    val adapter: DLCAD_Adapter_MAX,
    val callback: MediationAdLoadCallback<MediationInterstitialAd, MediationInterstitialAdCallback>,
) : MaxNativeAdListener() {
    override fun onNativeAdLoaded(nativeAdView: MaxNativeAdView?, ad: MaxAd) {
        adapter.nativeInterstitialAd = ad
        adapter.nativeInterstitialView = nativeAdView
        adapter.useNativeInterstitial = true
        adapter.nativeInterstitialCallback = callback.onSuccess(MediationInterstitialAd { adapter.ShowInterstitial(it) })
        adapter.OnDestroyOtherInterstitials()
    }

    override fun onNativeAdLoadFailed(adUnitId: String, error: MaxError) {
        adapter.ThrowNoFillErrorAndCallNextInterstitialAd(callback)
        adapter.OnDestroyThisInterstitial()
    }

    override fun onNativeAdClicked(ad: MaxAd) {
        adapter.nativeInterstitialCallback?.reportAdClicked()
    }
}
