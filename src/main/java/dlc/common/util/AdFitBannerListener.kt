package dlc.common.util

import com.braleria.dlcalculator.DLCAD_Adapter_AdFit
import com.google.android.gms.ads.mediation.MediationAdLoadCallback
import com.google.android.gms.ads.mediation.MediationBannerAd
import com.google.android.gms.ads.mediation.MediationBannerAdCallback
import com.kakao.adfit.ads.AdListener

/** Events of the AdFit adapter's banner: loaded replaces the other banners, failed is no fill. */
class AdFitBannerListener(
    val adapter: DLCAD_Adapter_AdFit,
    val callback: MediationAdLoadCallback<MediationBannerAd, MediationBannerAdCallback>?,
) : AdListener {
    override fun onAdLoaded() {
        adapter.bannerLoaded = true
        adapter.adCallback = callback?.onSuccess(MediationBannerAd { adapter.adView!! })
        adapter.OnDestroyOtherBanners()
    }

    override fun onAdFailed(errorCode: Int) {
        adapter.ThrowNoFillErrorAndCallNextAd(callback)
        adapter.OnDestroyThisBanner()
    }

    override fun onAdClicked() {
        adapter.adCallback?.reportAdClicked()
    }
}
