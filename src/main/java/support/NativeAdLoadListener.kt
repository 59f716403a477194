package support

import com.braleria.dlcalculator.DLCAD_Adapter_AdMob
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.mediation.MediationAdLoadCallback

/**
 * Load and click events of the AdMob adapter's native request (kind 0 banner, 1 interstitial):
 * a failed load is reported as no fill and the adapter is dropped; clicks and impressions go to
 * the mediation callback that the successful load returned.
 */
class NativeAdLoadListener(
    val adapter: DLCAD_Adapter_AdMob,
    val callback: MediationAdLoadCallback<*, *>,
    val kind: Int,
) : AdListener() {
    override fun onAdFailedToLoad(error: LoadAdError) {
        if (kind == 0) {
            adapter.ThrowNoFillErrorAndCallNextBannerAd(callback)
            adapter.OnDestroyThisBanner()
        } else {
            adapter.ThrowNoFillErrorAndCallNextInterstitialAd(callback)
            adapter.OnDestroyThisInterstitial()
        }
    }

    override fun onAdClicked() {
        if (kind == 0) {
            adapter.bannerCallback?.reportAdClicked()
            adapter.bannerCallback?.onAdOpened()
            adapter.bannerCallback?.onAdLeftApplication()
        } else {
            adapter.interstitialCallback?.reportAdClicked()
            adapter.interstitialCallback?.onAdLeftApplication()
        }
    }

    override fun onAdImpression() {
        if (kind == 0) adapter.bannerCallback?.reportAdImpression() else adapter.interstitialCallback?.reportAdImpression()
    }
}
