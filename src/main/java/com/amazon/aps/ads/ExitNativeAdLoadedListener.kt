package com.amazon.aps.ads

import android.content.Context
import app.calculator.ui.CalculatorUtils
import app.calculator.ui.NativeAdHolder
import app.calculator.ui.PaidEventLogger
import com.google.android.gms.ads.nativead.NativeAd

/**
 * App code under this name: the native ad that NativeAdLoader (mode 0) loads for later use (the
 * exit ad) is held in NativeAdHolder with its load time and the key of its unit.
 */
class ExitNativeAdLoadedListener(val context: Context, val adUnitId: String) : NativeAd.OnNativeAdLoadedListener {
    override fun onNativeAdLoaded(ad: NativeAd) {
        val holder = NativeAdHolder.instance
        holder.nativeAd = ad
        holder.loadTime = System.currentTimeMillis()
        holder.adUnitKey = CalculatorUtils.encodeBase64(adUnitId)
        ad.setOnPaidEventListener(PaidEventLogger(context, 0))
    }
}
