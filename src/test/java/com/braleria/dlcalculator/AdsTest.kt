package com.braleria.dlcalculator

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import app.calculator.ui.TaxFragment
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.mediation.MediationAdLoadCallback
import com.google.android.gms.ads.mediation.MediationBannerAd
import com.google.android.gms.ads.mediation.MediationBannerAdCallback
import com.google.android.gms.ads.mediation.MediationBannerAdConfiguration
import core.AdManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog

/**
 * Ads on the SDK stand-ins (every load ends in no fill): the bottom banner, the interstitial after a
 * clear, the exit ad or dialog, and a mediation adapter's banner load. The remote settings the app
 * caches ("fbconfig_...") name the banner network and the actions that get a full-screen ad.
 */
@RunWith(RobolectricTestRunner::class)
class AdsTest {
    private val remote = mapOf("fbconfig_and_ad_mediator_line" to "admob", "fbconfig_and_ad_full_action" to "exit|subclear")

    private fun frame(app: AppHarness) = app.activity.findViewById<FrameLayout>(R.id.ad_banner_frame)

    @Test
    fun bannerRequestedAtLaunchForUnpaidUserOnly() {
        var app = AppHarness.launch(prefs = remote)
        // The banner area opens, the banner view went in and asked the SDK; its no fill took it out again.
        assertEquals((50 * app.activity.resources.displayMetrics.density).toInt(), frame(app).layoutParams.height)
        assertTrue(app.activity.bannerAds!!.started)
        assertEquals(0, frame(app).childCount)
        assertNull(app.activity.bannerAds!!.adView)
        app.close()
        app = AppHarness.launch(prefs = remote, paid = true)
        assertEquals(0, frame(app).layoutParams.height)
        assertEquals(0, frame(app).childCount)
    }

    private fun texts(v: View): List<String> =
        if (v is ViewGroup) (0 until v.childCount).flatMap { texts(v.getChildAt(it)) }
        else listOfNotNull((v as? TextView)?.text?.toString())

    /** Fills the tax screen's amounts, then clears them: the clear is an ad point ("subclear"). */
    private fun clearTax(app: AppHarness): TaxFragment {
        val tax = app.open("TAX") as TaxFragment
        app.key("1", "0", "next", "1", "0", "0")
        assertTrue(tax.fieldBValue.isNotEmpty())
        app.key("clear")
        assertEquals("", tax.fieldBValue)
        return tax
    }

    @Test
    fun interstitialRequestedAfterClearForUnpaidUserOnly() {
        var app = AppHarness.launch(prefs = remote)
        clearTax(app)
        // The loading dialog waited for the interstitial; the SDK's no fill closed it and the user goes on.
        val loading = ShadowDialog.getLatestDialog()!!
        assertTrue(texts(loading.window!!.decorView).contains(app.activity.getString(R.string.msg_loading_ad)))
        assertFalse(loading.isShowing)
        assertFalse(core.InterstitialAdManager.instance.isLoading)
        app.close()
        app = AppHarness.launch(prefs = remote, paid = true)
        clearTax(app)
        assertNull(ShadowDialog.getLatestDialog())
    }

    @Test
    fun secondBackShowsTheExitDialogWhenNoExitAdFilled() {
        val app = AppHarness.launch(prefs = remote)
        app.activity.createdTime -= 2000
        app.advance(1000) // the exit ad's request (200 ms after the ads start) ends in no fill
        app.back()
        assertEquals("Press back again to exit", app.toast())
        app.back()
        assertNull(app.nextStarted()) // no exit ad page
        assertEquals(app.activity.getString(R.string.app_exit_msg), app.text(R.id.custom_dialog_message))
    }

    @Test
    fun admobAdapterReportsItsBannerLoadThroughTheMediationCallback() {
        val app = AppHarness.launch()
        val errors = ArrayList<AdError>()
        val callback = object : MediationAdLoadCallback<MediationBannerAd, MediationBannerAdCallback> {
            override fun onSuccess(ad: MediationBannerAd): MediationBannerAdCallback = error("no ad expected")
            override fun onFailure(error: AdError) { errors.add(error) }
        }
        fun load(parameter: String) = DLCAD_Adapter_AdMob().loadBannerAd(MediationBannerAdConfiguration(app.activity,
            Bundle().apply { putString("parameter", parameter) }, AdSize.BANNER), callback)
        load("unit-1&Native")
        app.idle()
        assertEquals(listOf(3 to "Custom(AdMob): No Fill"), errors.map { it.code to it.message })
        assertTrue(AdManager.adapters.isEmpty()) // the failed banner adapter is dropped
        // No unit id: an internal error at once, with no request.
        errors.clear()
        load(" &Native")
        assertEquals(listOf(0), errors.map { it.code })
    }
}
