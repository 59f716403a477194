/*
 * Bridges a mediation banner request to an AdFit BannerAdView. loadBannerAd splits the server
 * "parameter" on '&' into a client ID and an ad type. It fails the callback for a blank ID, a
 * finishing or destroyed Activity, or the Native type. Otherwise it builds the view, attaches a
 * listener that holds this adapter and the callback, starts the load, and registers the adapter in
 * AdManager.adapters. The Treat* methods then drive the view's lifecycle, using the resumed,
 * paused and destroyed flags so that a repeated call does nothing.
 */
package com.braleria.dlcalculator

import android.app.Activity
import android.content.Context
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.mediation.Adapter
import com.google.android.gms.ads.mediation.InitializationCompleteCallback
import com.google.android.gms.ads.mediation.MediationAdLoadCallback
import com.google.android.gms.ads.mediation.MediationBannerAd
import com.google.android.gms.ads.mediation.MediationBannerAdCallback
import com.google.android.gms.ads.mediation.MediationBannerAdConfiguration
import com.google.android.gms.ads.mediation.MediationConfiguration
import com.google.android.gms.ads.mediation.VersionInfo
import com.kakao.adfit.ads.ba.BannerAdView

import app.calculator.ui.CalculatorUtils
import core.AdManager
import dlc.common.util.AdFitBannerListener

class DLCAD_Adapter_AdFit : Adapter() {

    var adView: BannerAdView? = null
    var adCallback: MediationBannerAdCallback? = null
    var bannerLoaded = false

    /**
     * Sends a failure with code 0 and a fixed message; a null callback makes this a no-op.
     */
    private fun reportInternalError(callback: MediationAdLoadCallback<MediationBannerAd, MediationBannerAdCallback>?) {
        callback?.onFailure(
            AdError(
                0,
                "Custom(AdFit): Internal Error",
                "undefined"
            )
        )
    }

    fun OnDestroyOtherBanners() {
        AdManager.destroyOtherBanners(this)
    }

    fun OnDestroyThisBanner() {
        AdManager.destroyBanner(this)
    }

    /**
     * Only reports a failure with code 3 through the callback; moving on to another ad is left to
     * whoever handles onFailure.
     */
    fun ThrowNoFillErrorAndCallNextAd(callback: MediationAdLoadCallback<MediationBannerAd, MediationBannerAdCallback>?) {
        callback?.onFailure(
            AdError(
                3,
                "Custom(AdFit): No Fill",
                "undefined"
            )
        )
    }

    override fun getSDKVersionInfo(): VersionInfo {
        return VersionInfo(3, 8, 5)
    }

    override fun getVersionInfo(): VersionInfo {
        return VersionInfo(3, 8, 500)
    }

    /**
     * Reports success at once and ignores the configuration list, so no AdFit setup happens here.
     */
    override fun initialize(
        context: Context,
        initCallback: InitializationCompleteCallback,
        list: List<MediationConfiguration>
    ) {
        initCallback.onInitializationSucceeded()
    }

    override fun loadBannerAd(
        mediationConfig: MediationBannerAdConfiguration?,
        callback: MediationAdLoadCallback<MediationBannerAd, MediationBannerAdCallback>?
    ) {
        if (mediationConfig == null) {
            reportInternalError(callback)
            return
        }

        // Only indexes 0 and 1 are read, so the split must yield at least two entries; for
        // example, "ID&Banner" gives clientID "ID" and adType "Banner".
        val serverParameter = CalculatorUtils.split(mediationConfig.serverParameters.getString("parameter"), '&', 3, false)
        val clientID = serverParameter[0].trim()
        val adType = serverParameter[1].trim()

        val context = mediationConfig.context
        val adSize = mediationConfig.adSize

        // && binds tighter than ||, so the finishing and destroyed checks apply only when context
        // is an Activity; any other context passes.
        if(CalculatorUtils.isBlank(clientID)
            || context is Activity && context.isDestroyed
            || context is Activity && context.isFinishing) {
            reportInternalError(callback)
            return
        }

        // A case-sensitive exact match, so "native" would go on to load as a banner.
        if(adType == NATIVE_FIT_NAME) {
            // For now, we just fail this request for NATIVE format from AdFit...
            reportInternalError(callback)
            return
        }

        adView = BannerAdView(context).apply {
            setClientId(clientID)
        }

        adView?.setAdListener(AdFitBannerListener(this, callback))
        if(adView != null) adView!!.loadAd()

        // Reached only after the view's load has started; every early return leaves the adapter
        // unregistered.
        AdManager.adapters.add(this)
    }

    var resumed = false
    var paused = false
    var destroyed = false

    /**
     * destroyed is never reset, so teardown runs once. Nulling adView turns later pause and resume
     * calls into no-ops on the view.
     */
    fun TreatOnDestroy() {
        if (!destroyed) {
            destroyed = true

            adView?.destroy()
            adView = null
            bannerLoaded = false
        }
    }

    /**
     * Each flag clears the other, so alternating pause and resume calls reach the view, while a
     * repeated call is ignored.
     */
    fun TreatOnPause() {
        if (!paused) {
            paused = true
            resumed = false
            adView?.pause()
        }
    }

    fun TreatOnResume() {
        if (!resumed) {
            resumed = true
            paused = false
            adView?.resume()
        }
    }

    companion object {
        private const val NATIVE_FIT_NAME = "Native"
    }
}
