/*
 * Shows an already loaded native ad view full screen, acting as an interstitial. The ad id from
 * the intent or saved state is the key into the shared maps of DLCAD_Adapter_MAX, which hold the
 * callback, the view, the loader and the ad. onCreate restyles the known child views with the
 * fixed palette in the companion object, moves the ad view into a new vertical layout, and reports
 * the ad as opened only on first creation. onDestroy skips everything on a configuration change;
 * otherwise it destroys the ad and recycles the view when the ad was shown, then reports either
 * closed or failed-to-show. The back key closes the ad only after 777 ms.
 */
package com.braleria.dlcalculator

import android.annotation.SuppressLint
import android.content.pm.ActivityInfo
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.Typeface
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.StateListDrawable
import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import android.util.TypedValue
import android.view.Gravity
import android.view.KeyEvent
import android.view.ViewGroup
import android.view.WindowInsets
import android.view.WindowInsetsController
import android.view.WindowManager
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.LinearLayoutCompat
import app.calculator.ui.CalculatorUtils
import com.applovin.impl.sdk.nativeAd.AppLovinOptionsView
import com.applovin.mediation.MaxAd
import com.applovin.mediation.nativeAds.MaxNativeAdLoader
import com.applovin.mediation.nativeAds.MaxNativeAdView
import com.applovin.sdk.AppLovinSdkUtils
import com.facebook.ads.AdOptionsView
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.mediation.MediationInterstitialAdCallback

/**
 * Displays interstitial ads within a full screen custom activity.
 */
@SuppressLint("NewApi", "SourceLockedOrientationActivity")
class DLCAD_Adapter_MAX_Activity : AppCompatActivity() {
    /**
     * Set in onCreate; while it is 0 the back key can never close the ad.
     */
    var startTime: Long = 0
    var adShown = false
    var adClassId: String? = null

    /**
     * The map is read on every access, so the value reflects the current entry for adClassId.
     */
    val interstitialCallback: MediationInterstitialAdCallback?
        get() {
            return DLCAD_Adapter_MAX.map_nl[adClassId] as MediationInterstitialAdCallback?
        }

    val nativeAdView: MaxNativeAdView?
        get() {
            return DLCAD_Adapter_MAX.map_nv[adClassId] as MaxNativeAdView?
        }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        startTime = System.currentTimeMillis()

        // The bundle key matches the one written in onSaveInstanceState.
        adClassId = if (savedInstanceState == null) {
            val intent = intent
            if (intent != null) intent.getStringExtra("NIClassID") else ""
        } else {
            savedInstanceState.getString("ALCLASSID")
        }

        // These early returns skip the final adShown assignment, so adShown stays false and
        // onDestroy reports a failure to show.
        if (CalculatorUtils.isBlank(adClassId)) {
            finish()
            return
        }
        if (nativeAdView == null) {
            finish()
            return
        }

        // The map is read a second time; if the entry is gone by now, the activity finishes
        // without building a layout.
        val adView = nativeAdView
        if (adView == null) {
            finish()
        } else {
            val mainLayout = LinearLayoutCompat(this)
            mainLayout.orientation = LinearLayout.VERTICAL
            mainLayout.layoutParams = LinearLayoutCompat.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
            )
            mainLayout.gravity = Gravity.CENTER

            // This becomes true only when the ad view contains the ads_max_native_interstitial_all
            // layout; otherwise the activity finishes after setContentView.
            var showFullScreen = false
            val nativeAdLayout =
                adView.findViewById<LinearLayout?>(R.id.ads_max_native_interstitial_all)
            if (nativeAdLayout != null) {
                // Exit Button
                val btExit =
                    nativeAdLayout.findViewById<ImageView?>(R.id.ads_max_native_interstitial_exit)
                // The !! requires the exit view to exist inside that layout.
                btExit!!.setColorFilter(colorSecondary, PorterDuff.Mode.MULTIPLY)
                btExit.setImageResource(R.drawable.ic_clear_white_24dp)
                btExit.setOnClickListener { finish() }

                // Title
                val tvTitle =
                    nativeAdLayout.findViewById<TextView?>(R.id.ads_max_native_interstitial_title)
                tvTitle?.maxLines = 1
                tvTitle?.setTextColor(colorTitle)
                tvTitle?.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17f)
                tvTitle?.setEllipsize(TextUtils.TruncateAt.END)

                // ADTag
                val adTag = nativeAdLayout.findViewById<TextView?>(R.id.ads_max_native_interstitial_adtag)
                val adTagText: String = getString(R.string.ads_ads)?: "Ad"
                val bgShape: GradientDrawable = GradientDrawable(
                    GradientDrawable.Orientation.BOTTOM_TOP,
                    intArrayOf(colorAdTag, colorAdTag)
                )
                bgShape.gradientRadius = 90F
                // The 3 dp corner radius is converted to pixels with the current display metrics.
                bgShape.cornerRadius =  TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP,
                    3F,
                    this.resources.displayMetrics
                )

                bgShape.setStroke(0, 0)

                // setMinWidth and setMinHeight take pixels, so 15 here is 15 px.
                adTag?.minWidth = 15
                adTag?.minHeight = 15
                adTag?.maxLines = 1
                adTag?.background = bgShape
                adTag?.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13F)
                adTag?.setTextColor(colorOnAdTag)
                adTag?.text = adTagText

                // Advertiser
                val tvAdvertiser =
                    nativeAdLayout.findViewById<TextView?>(R.id.ads_max_native_interstitial_advertiser)
                tvAdvertiser?.minWidth = 15
                tvAdvertiser?.minHeight = 15
                tvAdvertiser?.maxLines = 1
                tvAdvertiser?.setTextColor(colorSecondary)
                tvAdvertiser?.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13f)
                tvAdvertiser?.setEllipsize(TextUtils.TruncateAt.END)

                // AD Choice
                val rlAdChoice =
                    nativeAdLayout.findViewById<LinearLayout?>(R.id.ads_max_native_interstitial_adchoice)

                // Only a sole child of the ad-choice container is restyled. An AppLovinOptionsView
                // is made 19 dp wide and full height, and its only ImageView is tinted. An
                // AdOptionsView has its icon colored and set to 24 dp. Any other child type is
                // left as it is.
                if (rlAdChoice != null && rlAdChoice.childCount == 1) {
                    val childView = rlAdChoice.getChildAt(0)
                    if (childView != null) {
                        if (childView is AppLovinOptionsView) {
                            val ovAL = childView as AppLovinOptionsView
                            val paramsAL = ovAL.getLayoutParams()

                            ovAL.setAlpha(1.0f)
                            paramsAL.width = AppLovinSdkUtils.dpToPx(this, 19)
                            paramsAL.height = ViewGroup.LayoutParams.MATCH_PARENT
                            ovAL.setLayoutParams(paramsAL)

                            if (ovAL.getChildCount() == 1) {
                                val v = ovAL.getChildAt(0)
                                if (v != null && v is ImageView) {
                                    val ivi = v as ImageView
                                    ivi.setBackgroundColor(colorBackground)
                                    ivi.setColorFilter(colorSecondary, PorterDuff.Mode.MULTIPLY)
                                }
                            }
                        } else if (childView is AdOptionsView) {
                            val ov = childView as AdOptionsView

                            ov.setIconColor(colorSecondary)
                            ov.setSingleIcon(false)
                            ov.setIconSizeDp(24)
                        }
                    }
                }

                // Body
                val tvDesc =
                    nativeAdLayout.findViewById<TextView?>(R.id.ads_max_native_interstitial_body)
                tvDesc?.maxLines = 3
                tvDesc?.setTextColor(colorSecondary)
                // isFallbackLineSpacing exists only from API 28 (P).
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P && tvDesc != null) {
                    tvDesc.isFallbackLineSpacing = false
                }
                // Adds 2 dp of extra line spacing with a multiplier of 1.
                tvDesc?.setLineSpacing(
                    TypedValue.applyDimension(
                        TypedValue.COMPLEX_UNIT_DIP,
                        2F,
                        this.resources.displayMetrics
                    ), 1f
                )
                tvDesc?.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17f)
                tvDesc?.setEllipsize(TextUtils.TruncateAt.END)

                // Call To Action
                val button =
                    nativeAdLayout.findViewById<Button?>(R.id.ads_max_native_interstitial_cta)
                // A 15 dp base drives both the padding (twice the base on each side) and the
                // corner radius (a third of the base). At density 2 this gives 30 px, so 60 px of
                // padding and a corner radius of 9.9 px.
                val cornerRadius =
                    CalculatorUtils.dpToPx(this, 15f).toInt()

                // The pressed fill blends the accent color with white at weight 0.8.
                val bDownTheme: Int =
                    CalculatorUtils.blendColors(0.8f, colorAccent, colorOnAccent)
                val gradientTheme: Int = colorAccent
                val sr = cornerRadius * 0.33f

                val gradientT: GradientDrawable = GradientDrawable(
                    GradientDrawable.Orientation.BOTTOM_TOP,
                    intArrayOf(bDownTheme, bDownTheme)
                )
                val gradientN: GradientDrawable = GradientDrawable(
                    GradientDrawable.Orientation.BOTTOM_TOP,
                    intArrayOf(gradientTheme, gradientTheme)
                )
                val gradientL: StateListDrawable = StateListDrawable()
                gradientT.gradientRadius = 90f
                gradientN.gradientRadius = 90f
                gradientT.cornerRadius = sr
                gradientN.cornerRadius = sr
                // A 0 dp stroke means neither shape has a visible border.
                gradientT.setStroke(CalculatorUtils.dpToPx(this, 0f).toInt(), 0)
                gradientN.setStroke(CalculatorUtils.dpToPx(this, 0f).toInt(), 0)
                gradientL.addState(intArrayOf(android.R.attr.state_pressed), gradientT)
                gradientL.addState(intArrayOf(android.R.attr.state_selected), gradientT)
                gradientL.addState(intArrayOf(), gradientN)

                button?.background = gradientL

                if (button != null) {
                    button.maxLines = 1
                    button.setPaddingRelative(cornerRadius * 2, 0, cornerRadius * 2, 0)
                    button.setTextColor(colorOnAccent)
                    button.setTypeface(null, Typeface.BOLD)
                    button.setEllipsize(TextUtils.TruncateAt.END)
                    button.setTextSize(TypedValue.COMPLEX_UNIT_SP, 19f)
                    // Zero elevation and no state list animator remove the default raised shadow
                    // and press animation of the button.
                    button.setElevation(0f)
                    button.setStateListAnimator(null)
                }

                nativeAdLayout.setBackgroundColor(colorBackground)

                showFullScreen = true
            }

            setContentView(mainLayout)

            // A view that still has a parent cannot be added to another one, because addView
            // throws IllegalStateException, so it is detached first. onAdOpened fires only when
            // savedInstanceState is null, which keeps recreation from reporting the open twice.
            if (!isDestroyed && !isFinishing && showFullScreen) {
                (adView.parent as? ViewGroup)?.removeView(adView)
                mainLayout.addView(adView)
                if (savedInstanceState == null) interstitialCallback?.onAdOpened()
            } else {
                finish()
            }
        }

        // From API 30 (R) the insets controller hides the status bar, and a swipe shows it
        // briefly; older versions use FLAG_FULLSCREEN.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            val w = window.insetsController
            if (w != null) {
                w.hide(WindowInsets.Type.statusBars())
                w.systemBarsBehavior = WindowInsetsController.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE
            }
        } else {
            window.setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN
            )
        }

        // Set only when the ad view was attached and the activity is not finishing. Otherwise
        // onDestroy reports a show failure.
        adShown = !isFinishing
    }

    override fun onDestroy() {
        // On recreation for a configuration change, cleanup and callbacks are skipped; the new
        // instance reads the same id from the bundle.
        if (isChangingConfigurations) {
            super.onDestroy()
            return
        }
        if (adShown) {
            // The ad is destroyed through its loader and the view is recycled only when a loader
            // is registered under this id.
            if (DLCAD_Adapter_MAX.map_ld[adClassId] != null) {
                (DLCAD_Adapter_MAX.map_ld[adClassId] as MaxNativeAdLoader?)?.destroy(
                    DLCAD_Adapter_MAX.map_na[adClassId] as MaxAd?
                )
                nativeAdView?.recycle()
            }
        }
        if (adShown) interstitialCallback?.onAdClosed()
        else interstitialCallback?.onAdFailedToShow(AdError(0, "", "undefined"))
        super.onDestroy()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        adClassId?.let { outState.putString("ALCLASSID", it) }
        super.onSaveInstanceState(outState)
    }

    override fun onKeyUp(keyCode: Int, event: KeyEvent?): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back only closes the ad once a short delay after opening has passed.
            if (startTime != 0L && startTime + 777L <= System.currentTimeMillis()) finish()
            return false
        }
        return super.onKeyUp(keyCode, event)
    }


    companion object {
        /**
         * A fixed light palette, independent of the app theme index.
         */
        val colorBackground: Int = Color.argb(255, 246, 247, 249)
        val colorAccent: Int = Color.argb(255, 63, 126, 251)
        val colorTitle: Int = Color.argb(255, 32, 32, 32)
        val colorSecondary: Int = Color.argb(255, 112, 112, 112)
        val colorOnAccent: Int = Color.argb(255, 255, 255, 255)
        val colorAdTag: Int = Color.argb(255, 250, 192, 46)
        val colorOnAdTag: Int = Color.argb(255, 255, 255, 255)
    }
}
