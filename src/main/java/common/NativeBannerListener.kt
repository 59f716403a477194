package common

import android.content.Context
import com.applovin.mediation.MaxAd
import com.applovin.mediation.MaxError
import com.applovin.mediation.nativeAds.MaxNativeAdListener
import com.applovin.mediation.nativeAds.MaxNativeAdView
import com.braleria.dlcalculator.DLCAD_Adapter_MAX
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.mediation.MediationAdLoadCallback
import com.google.android.gms.ads.mediation.MediationBannerAd
import com.google.android.gms.ads.mediation.MediationBannerAdCallback

/** Events of the MAX adapter's native banner: a loaded ad is laid out as the banner. */
class NativeBannerListener(
    val adapter: DLCAD_Adapter_MAX,
    val context: Context?,
    val callback: MediationAdLoadCallback<MediationBannerAd, MediationBannerAdCallback>,
    val size: AdSize?,
) : MaxNativeAdListener() {
    override fun onNativeAdLoaded(nativeAdView: MaxNativeAdView?, ad: MaxAd) {
        adapter.nativeBannerAd = ad
        adapter.nativeBannerView = nativeAdView
        adapter.AddNativeBannerView(context, callback, size)
    }

    override fun onNativeAdLoadFailed(adUnitId: String, error: MaxError) {
        adapter.ThrowNoFillErrorAndCallNextBannerAd(callback)
        adapter.OnDestroyThisBanner()
    }

    override fun onNativeAdClicked(ad: MaxAd) {
        adapter.bannerAdCallback?.reportAdClicked()
    }
}
