package common

import com.applovin.mediation.MaxAd
import com.applovin.mediation.MaxAdViewAdListener
import com.applovin.mediation.MaxError
import com.braleria.dlcalculator.DLCAD_Adapter_MAX
import com.google.android.gms.ads.mediation.MediationAdLoadCallback
import com.google.android.gms.ads.mediation.MediationBannerAd
import com.google.android.gms.ads.mediation.MediationBannerAdCallback

/** Events of the MAX adapter's MAX banner: loaded replaces the other banners, failed is no fill. */
class BannerListener(
    val adapter: DLCAD_Adapter_MAX,
    val callback: MediationAdLoadCallback<MediationBannerAd, MediationBannerAdCallback>,
) : MaxAdViewAdListener {
    override fun onAdLoaded(ad: MaxAd) {
        adapter.bannerCallback = callback.onSuccess(AdapterBannerAd(adapter, 1))
        adapter.OnDestroyOtherBanners()
    }

    override fun onAdLoadFailed(adUnitId: String, error: MaxError) {
        adapter.ThrowNoFillErrorAndCallNextBannerAd(callback)
        adapter.OnDestroyThisBanner()
    }

    override fun onAdClicked(ad: MaxAd) {
        adapter.bannerCallback?.reportAdClicked()
    }

    override fun onAdDisplayed(ad: MaxAd) {}
    override fun onAdHidden(ad: MaxAd) {}
    override fun onAdDisplayFailed(ad: MaxAd, error: MaxError) {}
    override fun onAdExpanded(ad: MaxAd) {}
    override fun onAdCollapsed(ad: MaxAd) {}
}
