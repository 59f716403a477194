package app.calculator.ui

import core.BannerAdManager

/** The banner's refresh (kind 0): loads a new ad into the banner view, unless the user has become paid. */
class LoadAdTask(val banner: NativeAdBannerView, val kind: Int) : Runnable {
    override fun run() {
        if (BannerAdManager.isAdFree(banner.context)) return
        banner.loadAd()
    }
}
