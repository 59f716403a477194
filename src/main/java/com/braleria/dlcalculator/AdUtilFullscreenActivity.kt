package com.braleria.dlcalculator

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.graphics.Color
import android.os.Bundle
import android.view.Gravity
import android.view.KeyEvent
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.ViewCompat
import app.ads.CallbackRouter
import app.calculator.ui.CalculatorUtils
import app.calculator.ui.nightMode
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.mediation.MediationInterstitialAdCallback
import com.google.android.gms.ads.nativead.NativeAd
import com.google.android.gms.ads.nativead.NativeAdView

/**
 * Shows a Google native ad full screen: the AdMob adapter's native interstitial and the exit ad.
 * The ad and its listener travel through DLCAD_Adapter_AdMob's shared maps under the key passed
 * as "NIClassID"; the listener hears open and close (a mediation callback) or dismissal.
 */
@SuppressLint("SourceLockedOrientationActivity")
class AdUtilFullscreenActivity : AppCompatActivity() {
    var startTime: Long = 0
    var adShown = false
    var adKey: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        startTime = System.currentTimeMillis()
        adKey = savedInstanceState?.getString("NIClassID") ?: intent?.getStringExtra("NIClassID")
        val ad = DLCAD_Adapter_AdMob.map_na[adKey ?: ""] as NativeAd?
        if (ad == null) {
            finish()
            return
        }
        val pad = CalculatorUtils.dpToPx(this, 16f).toInt()
        val root = LinearLayout(this).apply {
            orientation = LinearLayout.VERTICAL
            setBackgroundColor(if (useAlternateBackground()) alternateBackgroundColor else defaultBackgroundColor)
        }
        ViewCompat.setOnApplyWindowInsetsListener(root, CallbackRouter(this))
        root.addView(ImageView(this).apply {
            setImageResource(R.drawable.ic_clear_white_24dp)
            setColorFilter(Color.GRAY)
            setPadding(pad, pad, pad, pad)
            setOnClickListener { finish() }
        }, LinearLayout.LayoutParams(-2, -2).apply { gravity = Gravity.END })
        val textColor = if (useAlternateBackground()) Color.WHITE else Color.BLACK
        val adView = NativeAdView(this)
        val column = LinearLayout(this).apply {
            orientation = LinearLayout.VERTICAL
            gravity = Gravity.CENTER_HORIZONTAL
            setPadding(pad, pad, pad, pad)
        }
        adView.addView(column)
        ad.icon?.let { icon ->
            adView.iconView = ImageView(this).apply { setImageDrawable(icon.drawable) }
            column.addView(adView.iconView, LinearLayout.LayoutParams(pad * 4, pad * 4))
        }
        ad.headline?.let { headline ->
            adView.headlineView = TextView(this).apply {
                text = headline
                textSize = 20f
                setTextColor(textColor)
            }
            column.addView(adView.headlineView)
        }
        ad.body?.let { body ->
            adView.bodyView = TextView(this).apply {
                text = body
                textSize = 16f
                setTextColor(textColor)
            }
            column.addView(adView.bodyView)
        }
        ad.callToAction?.let { cta ->
            adView.callToActionView = Button(this).apply { text = cta }
            column.addView(adView.callToActionView)
        }
        adView.setNativeAd(ad)
        root.addView(adView, LinearLayout.LayoutParams(-1, 0, 1f))
        setContentView(root)
        adShown = true
        if (savedInstanceState == null) (DLCAD_Adapter_AdMob.map_nl[adKey ?: ""] as? MediationInterstitialAdCallback)?.onAdOpened()
    }

    override fun onDestroy() {
        val key = adKey ?: ""
        if (isFinishing) when (val listener = DLCAD_Adapter_AdMob.map_nl[key]) {
            is MediationInterstitialAdCallback ->
                if (adShown) listener.onAdClosed() else listener.onAdFailedToShow(AdError(0, "", "undefined"))
            is FullScreenContentCallback ->
                if (adShown) listener.onAdDismissedFullScreenContent()
                else listener.onAdFailedToShowFullScreenContent(AdError(0, "", "undefined"))
        }
        if (isFinishing) {
            DLCAD_Adapter_AdMob.map_na.remove(key)
            DLCAD_Adapter_AdMob.map_nl.remove(key)
        }
        super.onDestroy()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        adKey?.let { outState.putString("NIClassID", it) }
        super.onSaveInstanceState(outState)
    }

    override fun onKeyUp(keyCode: Int, event: KeyEvent?): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back closes the page only once 700 ms have passed since it opened.
            if (startTime != 0L && startTime + 700L <= System.currentTimeMillis()) finish()
            return false
        }
        return super.onKeyUp(keyCode, event)
    }

    companion object {
        @JvmField
        val defaultBackgroundColor: Int = Color.argb(255, 246, 247, 249)

        @JvmField
        val alternateBackgroundColor: Int = Color.argb(255, 32, 32, 32)

        /** The dark page in night mode. */
        @JvmStatic
        fun useAlternateBackground(): Boolean = nightMode == Configuration.UI_MODE_NIGHT_YES

        /** Hands [ad] and [listener] to the page under [key] and opens it. */
        @JvmStatic
        fun show(context: Context, key: String, ad: NativeAd, listener: Any?) {
            DLCAD_Adapter_AdMob.map_na[key] = ad
            if (listener != null) DLCAD_Adapter_AdMob.map_nl[key] = listener
            context.startActivity(Intent(context, AdUtilFullscreenActivity::class.java)
                .addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
                .putExtra("NIClassID", key))
        }
    }
}
