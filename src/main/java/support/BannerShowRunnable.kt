package support

import android.view.View
import com.braleria.dlcalculator.DLCAD_Adapter_AdMob
import com.google.android.gms.ads.mediation.MediationBannerAd

/** The AdMob adapter's loaded banner as mediation sees it (kind 2): its banner container. */
class BannerShowRunnable(val adapter: DLCAD_Adapter_AdMob, val kind: Int) : MediationBannerAd {
    override fun getView(): View = adapter.bannerContainer!!
}
