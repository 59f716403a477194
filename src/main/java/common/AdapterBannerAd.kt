package common

import android.view.View
import com.braleria.dlcalculator.DLCAD_Adapter_MAX
import com.google.android.gms.ads.mediation.MediationBannerAd

/** The MAX adapter's loaded banner as mediation sees it: kind 0 the native banner's container, 1 the MAX banner view. */
class AdapterBannerAd(val adapter: DLCAD_Adapter_MAX, val kind: Int) : MediationBannerAd {
    override fun getView(): View = if (kind == 0) adapter.bannerContainer!! else adapter.bannerView!!
}
