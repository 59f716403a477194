/*
 * Bridges mediation custom-event requests for banners and interstitials to Facebook Audience
 * Network ads. requestBannerAd and requestInterstitialAd each parse the server parameter into a
 * native id and a normal id, and check the context. They then pass the ids to a shared network
 * initializer together with a callback object. The Request* loaders start FAN loads whose events
 * are forwarded to the mediation listeners, and MakeNativeBannerView and AddNativeBannerView build
 * and publish a native banner view and start a flip timer. Pause, resume and destroy stop or
 * restart that timer and release the ad objects, and DLCAD_OM keeps the registered adapters so
 * that one can notify the others.
 */
package com.braleria.dlcalculator

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Typeface
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.StateListDrawable
import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout

import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.LinearLayoutCompat

import com.facebook.ads.AdOptionsView
import com.facebook.ads.AdSettings
import com.facebook.ads.AdView
import com.facebook.ads.InterstitialAd
import com.facebook.ads.InterstitialAdListener
import com.facebook.ads.MediaView
import com.facebook.ads.NativeAd
import com.facebook.ads.NativeAdLayout
import com.facebook.ads.NativeBannerAd
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.mediation.MediationAdRequest
import com.google.android.gms.ads.mediation.customevent.CustomEventBanner
import com.google.android.gms.ads.mediation.customevent.CustomEventBannerListener
import com.google.android.gms.ads.mediation.customevent.CustomEventInterstitial
import com.google.android.gms.ads.mediation.customevent.CustomEventInterstitialListener

import app.common.core.AdNetworkInitializer
import app.common.core.AppUtils
import app.common.core.BannerInitCallback
import app.common.core.BannerLoadListener
import app.common.core.DLCAD_OM
import app.common.core.InterstitialInitCallback
import app.common.core.NativeBannerFlipTask
import app.common.core.NativeBannerLoadListener
import app.common.core.NativeInterstitialLoadListener
import app.common.core.ThemeColors

import java.util.ArrayList
import java.util.HashMap
import java.util.Timer
import java.util.TimerTask

/**
 * Implements both custom-event interfaces, so one class answers banner and interstitial requests.
 * Each request stores its context and listener in the fields below, and the lifecycle methods
 * release whichever ad objects are non-null.
 */
@SuppressLint("NewApi")
class DLCAD_Adapter_FAN: CustomEventBanner, CustomEventInterstitial {
    /**
     * True while a native banner is attached and not paused. AddNativeBannerView and TreatOnResume
     * set it, and TreatOnPause and TreatOnDestroy clear it.
     */
    var nbAdShowing = false
    /**
     * Set once MakeNativeBannerView has put nbLayoutA into the media container. It is never reset
     * in this class.
     */
    var nativeLayoutReady = false
    /**
     * Chooses the branch in showInterstitial: true shows nativeInterstitialAd through the
     * full-screen activity, and false shows interstitialAd directly. The normal interstitial's
     * onAdLoaded sets it to false.
     */
    var isInterstitialNative = false
    /**
     * ARGB theme colors, filled by SetNativeBannerColor and read by MakeNativeBannerView. Until
     * that runs they are 0, which is fully transparent.
     */
    var backgroundColor = 0
    var textColor = 0
    var secondaryTextColor = 0
    var adLabelBackgroundColor = 0
    var adLabelTextColor = 0
    var buttonColor = 0
    var buttonTextColor = 0
    var interstitialAd: InterstitialAd? = null
    var interstitialListener: CustomEventInterstitialListener? = null
    /**
     * The native interstitial and its listener. showInterstitial copies both into the companion
     * maps so they can be looked up by key.
     */
    var nativeInterstitialAd: NativeAd? = null
    var nativeInterstitialListener: CustomEventInterstitialListener? = null
    /**
     * isResumed and isPaused act as opposite guards, so repeated onResume or onPause calls do
     * nothing until the other state has been entered.
     */
    var isResumed = false
    var isPaused = false
    /**
     * Makes TreatOnDestroy do its work at most once per adapter.
     */
    var isDestroyed = false
    /**
     * Set by requestBannerAd or requestInterstitialAd before any load starts. Every ad object and
     * view is created with it.
     */
    var context: Context? = null
    var bannerAdView: AdView? = null
    var bannerListener: CustomEventBannerListener? = null
    /**
     * The outer frame handed to the banner listener. While it is non-null, pause, resume and
     * destroy treat a native banner as attached.
     */
    var nativeBannerContainer: FrameLayout? = null
    var nativeBannerListener: CustomEventBannerListener? = null
    var nativeBannerAd: NativeBannerAd? = null
    var nativeBannerLayout: NativeAdLayout? = null
    var mainLayout: LinearLayoutCompat? = null
    var iconLayout: LinearLayoutCompat? = null
    var textLayout: LinearLayoutCompat? = null
    var actionLayout: LinearLayoutCompat? = null
    var nbLayoutA: LinearLayoutCompat? = null
    var nbLayoutB: LinearLayoutCompat? = null
    var footerLeftLayout: LinearLayoutCompat? = null
    var footerRightLayout: LinearLayoutCompat? = null
    var mediaContainer: FrameLayout? = null
    var adOptionsView: AdOptionsView? = null
    var mediaView: MediaView? = null
    var headlineText: AppCompatTextView? = null
    var bodyText: AppCompatTextView? = null
    var adLabelText: AppCompatTextView? = null
    var advertiserText: AppCompatTextView? = null
    var callToActionButton: AppCompatButton? = null
    /**
     * A one-shot timer that calls FireFlipTimer after 4 s. It is replaced on every start and set
     * to null on every stop.
     */
    private var flipTimer: Timer? = null
    var flipCount = 0
    var isWideBanner = false // true when the banner is at least 600dp wide

    /**
     * Shared by every adapter instance. Entries are keyed by the adapter's toString(), written in
     * showInterstitial and removed in TreatOnDestroy.
     */
    companion object {
        var nativeAdMap = HashMap<String?, NativeAd?>()
        var nativeListenerMap = HashMap<String?, CustomEventInterstitialListener?>()
    }

    // Construction :: Fill up Properties and Loading
    fun RequestNormalInterstitial(pid: String, request: MediationAdRequest?) {
        // Call load() load Interstitial Ads
        interstitialAd = InterstitialAd(this.context, pid)
        // Forwards each FAN interstitial event to interstitialListener, except impressions, which
        // are not reported.
        val adListener = object: InterstitialAdListener {
            // Unused Override
            override fun onLoggingImpression(ad: com.facebook.ads.Ad?) {
                // Ad impression
            }

            // Normal Interstitial Overrides
            override fun onAdClicked(ad: com.facebook.ads.Ad?) {
                // A click reports both a click and leaving the app, in that order.
                interstitialListener?.run {
                    onAdClicked()
                    onAdLeftApplication()
                }
            }

            override fun onInterstitialDismissed(ad: com.facebook.ads.Ad?) {
                // Interstitial Dismissed!
                interstitialListener?.onAdClosed()
            }

            override fun onInterstitialDisplayed(ad: com.facebook.ads.Ad?) {
                // Interstitial Showing!
                interstitialListener?.onAdOpened()
            }

            override fun onAdLoaded(ad: com.facebook.ads.Ad?) {
                // A load only counts if the adapter still has a context and the ad is present and
                // not invalidated. Otherwise the ad is destroyed and the request fails with an
                // internal error instead of succeeding.
                if(context == null || ad == null || ad.isAdInvalidated){
                    this@DLCAD_Adapter_FAN.interstitialAd?.destroy()
                    this@DLCAD_Adapter_FAN.interstitialAd = null
                    interstitialListener?.onAdFailedToLoad(AdError(AdRequest.ERROR_CODE_INTERNAL_ERROR, "Custom(FAN): Internal Error", "undefined"))
                }else {
                    isInterstitialNative = false
                    interstitialListener?.onAdLoaded()
                    // Runs after onAdLoaded, so the other registered interstitial adapters are
                    // notified only once this one has reported success.
                    OnDestroyOtherInterstitials()
                }
            }

            // Every FAN error, whatever its code, is reported as no fill. This adapter is also
            // removed from DLCAD_OM's interstitial listeners.
            override fun onError(ad: com.facebook.ads.Ad?, adError: com.facebook.ads.AdError?) {
                // Failed Ad Generation
                this@DLCAD_Adapter_FAN.interstitialAd?.destroy()
                this@DLCAD_Adapter_FAN.interstitialAd = null
                OnDestroyThisInterstitial()
                interstitialListener?.onAdFailedToLoad(AdError(AdRequest.ERROR_CODE_NO_FILL, "Custom(FAN): No Fill", "undefined"))
            }
        }
        // The child-directed flag has to reach AdSettings before loadAd so that the request is
        // built with it.
        applyChildDirectedSettings(request)
        interstitialAd?.loadAd(interstitialAd?.buildLoadAdConfig()?.withAdListener(adListener)?.build())
        // Registers this adapter with DLCAD_OM so that notify calls made by other adapters can
        // reach it.
        DLCAD_OM.listeners.add(this)
    }

    /**
     * Only the requested height picks the FAN size: 250 maps to the 250-tall rectangle, and any
     * other height, or a null size, maps to the 50-tall banner. For example, a 300x250 request
     * gets RECTANGLE_HEIGHT_250 and a 728x90 request gets BANNER_HEIGHT_50.
     */
    fun RequestNormalBanner(pid: String, size: AdSize?, request: MediationAdRequest?) {
        // Convert banner height
        val fanSize = size?.height?.let {
            when (it) {
                250 -> com.facebook.ads.AdSize.RECTANGLE_HEIGHT_250
                else -> com.facebook.ads.AdSize.BANNER_HEIGHT_50
            }
        } ?: com.facebook.ads.AdSize.BANNER_HEIGHT_50
        // Declare Listener
        val adListener = BannerLoadListener(this)
        bannerAdView = AdView(context, pid, fanSize)
        applyChildDirectedSettings(request)
        // The local copy lets Kotlin smart-cast the mutable field to non-null for the load.
        val bannerAd = bannerAdView
        if(bannerAd != null) {
            val builder = bannerAd.buildLoadAdConfig()
            bannerAd.loadAd(builder?.withAdListener(adListener)?.build())
        }
        DLCAD_OM.addListener(this)
    }

    /**
     * Loads a FAN native ad for the interstitial slot. NativeInterstitialLoadListener is given
     * this adapter to handle the outcome.
     */
    fun RequestNativeInterstitial(pid: String, request: MediationAdRequest?) {
        // Call load() load Interstitial Ads
        nativeInterstitialAd = NativeAd(context, pid)
        // Declare Listener
        val nativeListener = NativeInterstitialLoadListener(this)
        applyChildDirectedSettings(request)
        nativeInterstitialAd?.loadAd(nativeInterstitialAd?.buildLoadAdConfig()?.withAdListener(nativeListener)?.build())
        DLCAD_OM.listeners.add(this)
    }

    /**
     * Loads a FAN native banner. The requested size is passed to NativeBannerLoadListener along
     * with this adapter.
     */
    fun RequestNativeBanner(pid: String, size: AdSize?, request: MediationAdRequest?) {
        nativeBannerAd = NativeBannerAd(context, pid)
        // Declare Listener
        val nativeListener = NativeBannerLoadListener(this, size);
        applyChildDirectedSettings(request)
        nativeBannerAd?.loadAd(nativeBannerAd?.buildLoadAdConfig()?.withAdListener(nativeListener)?.build())
        DLCAD_OM.addListener(this)
    }

    /**
     * Minimum call-to-action width in dp: 192 for banners at least 600dp wide and 96 otherwise.
     * MakeNativeBannerView also multiplies it by 1.1 or 1.5 to get the maximum width.
     */
    fun getButtonWidthDp(): Float {
        return if(isWideBanner) 192f else 96f
    }

    /**
     * Picks all native banner colors from one theme index, read as a string under "dlc_theme" from
     * the object returned by c0.v.a.a.
     */
    fun SetNativeBannerColor() {
        val pref = c0.v.a.a(this.context?.applicationContext)
        var themeIndex = 0
        try {
            val factoryTheme = 0.toString()
            try {
                // A missing value or a null store yields "0". A stored value that is not an
                // integer, such as "dark", falls back to index 0 in the catch.
                themeIndex = (pref?.getString("dlc_theme", factoryTheme) ?: factoryTheme).toInt()
            }
            catch (_: Exception){
                themeIndex = factoryTheme.toInt()
            }
        }
        catch (_: Exception) { }
        backgroundColor = ThemeColors.backgroundColor(themeIndex)
        textColor = ThemeColors.textColor(themeIndex, true)
        secondaryTextColor = ThemeColors.textColor(themeIndex, false)
        adLabelBackgroundColor = ThemeColors.labelBackgroundColor(themeIndex)
        adLabelTextColor = ThemeColors.labelTextColor(themeIndex)
        buttonColor = ThemeColors.buttonColor(themeIndex)
        // Button text is opaque white (ARGB 0xffffffff) for every theme.
        buttonTextColor = 0xffffffff.toInt()
    }

    /**
     * Each of these remove-this and notify-others helpers delegates entirely to DLCAD_OM, passing
     * this adapter so it can be told apart from the others.
     */
    fun OnDestroyThisInterstitial() {
        DLCAD_OM.deleteInterstitialListener(this)
    }
    fun OnDestroyOtherInterstitials() {
        DLCAD_OM.notifyInterstitialListeners(this)
    }

    fun OnDestroyThisBanner() {
        DLCAD_OM.deleteBannerListener(this)
    }
    fun OnDestroyOtherBanners() {
        DLCAD_OM.notifyBannerListeners(this)
    }

    /**
     * Builds the native banner view tree in code and registers it with the FAN ad. mainLayout
     * holds an icon cell, a weighted text cell and a call-to-action cell in one row. The text cell
     * holds mediaContainer, in which nbLayoutA (a headline row over a label/advertiser/AdChoices
     * row) and nbLayoutB (body text) overlap. nativeBannerLayout is left ready for
     * AddNativeBannerView.
     */
    fun MakeNativeBannerView(context: Context, nativeAd: NativeBannerAd?, adSize: AdSize?) {
        val paddingCorrection = 6
        val baseDivider = 10
        // add widget in adChoices view
        val adChoicesLayout = LinearLayoutCompat(context)
        // 6dp of horizontal padding for the text cell, converted with the screen density. At
        // density 2.0 this is 12px.
        val paddingCorrectionPix = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, paddingCorrection.toFloat(), context.resources.displayMetrics).toInt()
        // Integer division gives 10 / 10 = 1, so this is 1dp of vertical spacing, for example 3px
        // at density 3.0.
        val baseDividerPix = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, (baseDivider / 10).toFloat(), context.resources.displayMetrics).toInt()
        val nativeBannerAdPadding = paddingCorrectionPix
        // Views fill
        val adViews = ArrayList<View?>()

        // Get Actual Width, Height to intialize layout
        var AD_WIDTH = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 320f, context.resources.displayMetrics).toInt()
        // The defaults describe a 320x50dp banner. A non-null adSize replaces them with its own
        // pixel size, while rWidth keeps its width in dp for the 360dp checks below.
        var AD_HEIGHT = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50f, context.resources.displayMetrics).toInt()
        var rWidth = 320
        adSize?.let {
            AD_WIDTH = it.getWidthInPixels(context)
            AD_HEIGHT = it.getHeightInPixels(context)
            rWidth = it.getWidth()
        }

        // Make Ad Layout
        nativeBannerLayout = NativeAdLayout(context)
        mainLayout = LinearLayoutCompat(context)
        iconLayout = LinearLayoutCompat(context)
        textLayout = LinearLayoutCompat(context)
        actionLayout = LinearLayoutCompat(context)
        nbLayoutA = LinearLayoutCompat(context)
        nbLayoutB = LinearLayoutCompat(context)
        footerLeftLayout = LinearLayoutCompat(context)
        footerRightLayout = LinearLayoutCompat(context)
        mediaContainer = FrameLayout(context)
        adOptionsView = AdOptionsView(context.applicationContext, nativeAd, nativeBannerLayout)
        mediaView = MediaView(context)
        headlineText = AppCompatTextView(context)
        bodyText = AppCompatTextView(context)
        adLabelText = AppCompatTextView(context)
        advertiserText = AppCompatTextView(context)
        callToActionButton = AppCompatButton(context)

        // Banner Layout Params
        val bannerParam = FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                AD_HEIGHT
        )
        bannerParam.marginStart = 0
        bannerParam.topMargin = 0
        bannerParam.marginEnd = 0
        bannerParam.bottomMargin = 0
        // The root spans the full parent width but exactly the ad's pixel height. Its minimum
        // sizes keep it at least as large as the requested ad.
        nativeBannerLayout?.layoutParams = bannerParam
        nativeBannerLayout?.minimumWidth = AD_WIDTH
        nativeBannerLayout?.minimumHeight = AD_HEIGHT

        // Main Layout
        val mainLayoutParam = LinearLayoutCompat.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT
        )
        mainLayout?.orientation = LinearLayout.HORIZONTAL
        mainLayout?.layoutParams = mainLayoutParam
        // This gravity is overwritten later, when the advertiser row is built, so the final value
        // is START|CENTER_VERTICAL.
        mainLayout?.gravity = Gravity.START or Gravity.BOTTOM
        mainLayout?.setBackgroundColor(backgroundColor)
        mainLayout?.minimumWidth = AD_WIDTH
        mainLayout?.minimumHeight = AD_HEIGHT
        nativeBannerLayout?.addView(mainLayout)

        // Icon Layout
        val iconLayoutParam = LinearLayoutCompat.LayoutParams(AD_HEIGHT, LinearLayout.LayoutParams.MATCH_PARENT)
        iconLayout?.orientation = LinearLayout.VERTICAL
        iconLayout?.layoutParams = iconLayoutParam
        iconLayout?.setPaddingRelative(0, 0, 0, 0)
        iconLayout?.gravity = Gravity.CENTER_VERTICAL
        mainLayout?.addView(iconLayout)

        // Text Layout
        val textLayoutParam = LinearLayoutCompat.LayoutParams(
                0,
                LinearLayout.LayoutParams.MATCH_PARENT,
                1f
        )
        // Zero width with weight 1, set just above, makes this cell take all the space left
        // between the icon and the button.
        textLayout?.orientation = LinearLayout.VERTICAL
        textLayout?.layoutParams = textLayoutParam
        textLayout?.setPaddingRelative(nativeBannerAdPadding, baseDividerPix, nativeBannerAdPadding, baseDividerPix)
        textLayout?.gravity = Gravity.CENTER_VERTICAL
        mainLayout?.addView(textLayout)

        // Action Layout
        val actionLayoutParam = LinearLayoutCompat.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.MATCH_PARENT
        )
        actionLayout?.orientation = LinearLayout.VERTICAL
        actionLayout?.layoutParams = actionLayoutParam
        actionLayout?.setPaddingRelative(0, 0, 0, 0)
        actionLayout?.gravity = Gravity.END or Gravity.CENTER_VERTICAL
        mainLayout?.addView(actionLayout)

        // Media Container Layout
        val mediaContainerParam = FrameLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT
        )
        mediaContainer?.layoutParams = mediaContainerParam
        mediaContainer?.setPaddingRelative(0, 0, 0, 0)
        textLayout?.addView(mediaContainer)

        // nbLayoutA Layout
        val nbLAParam = LinearLayoutCompat.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT
        )
        nbLayoutA?.orientation = LinearLayout.VERTICAL
        nbLayoutA?.layoutParams = nbLAParam
        nbLayoutA?.setPaddingRelative(0, 0, 0, 0)
        nbLayoutA?.gravity = Gravity.CENTER
        mediaContainer?.addView(nbLayoutA)
        nativeLayoutReady = true

        // nbLayoutB Layout
        val nbLBParam = LinearLayoutCompat.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT
        )
        nbLayoutB?.orientation = LinearLayout.VERTICAL
        nbLayoutB?.layoutParams = nbLBParam
        nbLayoutB?.setPaddingRelative(0, 0, 0, 0)
        nbLayoutB?.gravity = Gravity.START or Gravity.CENTER_VERTICAL
        // Both layers fill mediaContainer at the same spot. nbLayoutB starts invisible, so only
        // the headline layer shows until its visibility is changed.
        nbLayoutB?.visibility = View.INVISIBLE
        mediaContainer?.addView(nbLayoutB)

        // Footer Left Layout
        val footerLeftParam = LinearLayoutCompat.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                0,
                1f
        )
        // Each footer row has weight 1 of nbLayoutA's height, which splits it evenly between the
        // headline row and the label row.
        footerLeftLayout?.orientation = LinearLayout.HORIZONTAL
        footerLeftLayout?.layoutParams = footerLeftParam
        footerLeftLayout?.setPaddingRelative(0, baseDividerPix, 0, baseDividerPix)
        footerLeftLayout?.gravity = Gravity.START or Gravity.BOTTOM
        nbLayoutA?.addView(footerLeftLayout)

        // Footer Right Layout
        val footerRightParam = LinearLayoutCompat.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                0,
                1f
        )
        footerRightLayout?.orientation = LinearLayout.HORIZONTAL
        footerRightLayout?.layoutParams = footerRightParam
        footerRightLayout?.setPaddingRelative(0, baseDividerPix, 0, baseDividerPix)
        footerRightLayout?.gravity = Gravity.START or Gravity.CENTER_VERTICAL
        nbLayoutA?.addView(footerRightLayout)

        // Ad Media View
        val adMediaViewParam = ViewGroup.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT
        )
        mediaView?.layoutParams = adMediaViewParam
        mediaView?.setPaddingRelative(0, 0, 0, 0)
        // This media view sits in the icon cell and is passed to registerViewForInteraction as the
        // icon view.
        iconLayout?.addView(mediaView)

        // Ad Headline View
        val adHeadlineParam = LinearLayoutCompat.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
        )
        headlineText?.layoutParams = adHeadlineParam
        headlineText?.gravity = Gravity.START or Gravity.CENTER_VERTICAL
        // One line with an end ellipsis keeps a long headline inside its half-height row.
        headlineText?.maxLines = 1
        headlineText?.setPaddingRelative(0, 0, 0, 0)
        headlineText?.setTextColor(textColor)
        headlineText?.setTypeface(null, Typeface.BOLD)
        headlineText?.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f)
        val tempEllipsize: TextUtils.TruncateAt = TextUtils.TruncateAt.END
        headlineText?.ellipsize = tempEllipsize
        footerLeftLayout?.addView(headlineText)

        // Ad Body View
        val adBodyParam = LinearLayoutCompat.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
        )
        bodyText?.layoutParams = adBodyParam
        bodyText?.gravity = Gravity.START or Gravity.CENTER_VERTICAL
        bodyText?.maxLines = 3
        bodyText?.setPaddingRelative(0, 0, 0, 0)
        bodyText?.setTextColor(textColor)
        // setFallbackLineSpacing exists only from Android P, hence the version check. On older
        // devices the default spacing stays.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.P)
           bodyText?.setFallbackLineSpacing(false)
        bodyText?.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13f)
        val tempEllipsize1: TextUtils.TruncateAt = TextUtils.TruncateAt.END
        bodyText?.ellipsize = tempEllipsize1
        nbLayoutB?.addView(bodyText)

        // Ad Label View
        if (rWidth >= 360) {
            val adLabelParam = LinearLayoutCompat.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT
            )
            adLabelText?.layoutParams = adLabelParam
            adLabelText?.gravity = Gravity.CENTER
            val tLabelBackground = adLabelBackgroundColor
            val tLabelText = adLabelTextColor
            val labelSize = 6f
            val tIndentation = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, labelSize, context.resources.displayMetrics).toInt()
            val tRadius = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3f, context.resources.displayMetrics).toInt()
            var tText = context.getString(R.string.ads_ads)
            // A long localized label is replaced by "Ad" unless the layout is right-to-left
            if (tText.length > 2) {
                var isRtl = false
                try {
                    val config = context.resources?.configuration
                    isRtl = config?.layoutDirection == View.LAYOUT_DIRECTION_RTL
                } catch ( _: Exception) {
                }
                if (!isRtl) tText = "Ad"
            }
            // Two equal gradient stops give a solid fill with 3dp rounded corners.
            val bg = GradientDrawable(
                    GradientDrawable.Orientation.BOTTOM_TOP,
                    intArrayOf(tLabelBackground, tLabelBackground)
            )
            bg.gradientRadius = 90f
            bg.cornerRadius = tRadius.toFloat()
            bg.setStroke(0, 0)
            // minWidth and minHeight are in pixels, not dp.
            adLabelText?.minWidth = 15
            adLabelText?.minHeight = 15
            adLabelText?.maxLines = 1
            adLabelText?.setPaddingRelative(tIndentation, 0, tIndentation, 0)
            adLabelText?.background = bg
            adLabelText?.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13f)
            adLabelText?.setTextColor(tLabelText)
            adLabelText?.text = tText
            footerRightLayout?.addView(adLabelText)
        }

        // Advertiser Layout
        val advertiserLayoutParam = LinearLayoutCompat.LayoutParams(
                0,
                LinearLayout.LayoutParams.MATCH_PARENT,
                1f
        )
        adChoicesLayout.orientation = LinearLayout.HORIZONTAL
        // Weight 1 makes the advertiser block take the row space between the label and
        // AdOptionsView, which leaves the options icon at the row end.
        adChoicesLayout.layoutParams = advertiserLayoutParam
        mainLayout?.gravity = Gravity.START or Gravity.CENTER_VERTICAL
        adChoicesLayout.setPaddingRelative(0, 0, 0, 0)
        footerRightLayout?.addView(adChoicesLayout)

        // Advertiser View
        val advertiserParam = LinearLayoutCompat.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.MATCH_PARENT
        )
        advertiserText?.layoutParams = advertiserParam
        advertiserText?.gravity = Gravity.CENTER
        val tColor = secondaryTextColor
        val size4 = 6
        // Advertiser padding is 6dp on each side on banners of at least 360dp and 0 below that,
        // matching whether the label is shown.
        val size5 = if (rWidth >= 360) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, size4.toFloat(), context.resources.displayMetrics).toInt() else 0
        advertiserText?.minWidth = 15
        advertiserText?.minHeight = 15
        advertiserText?.maxLines = 1
        advertiserText?.setPaddingRelative(size5, 0, size5, 0)
        advertiserText?.setTextColor(tColor)
        advertiserText?.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13f)
        val tempEllipsize3: TextUtils.TruncateAt = TextUtils.TruncateAt.END
        advertiserText?.ellipsize = tempEllipsize3
        adChoicesLayout.addView(advertiserText)

        // Ad Options View
        val adOptionsParam = FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT
        )
        adOptionsParam.gravity = Gravity.END or Gravity.CENTER_VERTICAL
        adOptionsView?.layoutParams = adOptionsParam
        adOptionsView?.setPaddingRelative(0, 0, 0, 0)
        adOptionsView?.setIconColor(secondaryTextColor)
        // A single AdChoices icon, tinted with the secondary text color, aligned to the end of the
        // row.
        adOptionsView?.setSingleIcon(true)
        footerRightLayout?.addView(adOptionsView)

        // Call To Action Button
        val adCTAParam = LinearLayoutCompat.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.MATCH_PARENT
        )
        callToActionButton?.layoutParams = adCTAParam
        callToActionButton?.gravity = Gravity.CENTER
        val tBackgroundColor = buttonColor
        val tTextColor = buttonTextColor
        val stateTextColor = textColor
        val stateSize = 6
        val stateIndentation = AppUtils.dpToPx(context, stateSize.toFloat()).toInt()
        val lineBorder = 0f
        // The pressed and selected states use a blend of button color and primary text color from
        // AppUtils.blendColors. Every other state uses the plain button color.
        val pressedColor = AppUtils.blendColors(tBackgroundColor, stateTextColor, 0.9f)
        val stateColorD = GradientDrawable(
                GradientDrawable.Orientation.BOTTOM_TOP,
                intArrayOf(pressedColor, pressedColor)
        )
        val bg1 = GradientDrawable(
                GradientDrawable.Orientation.BOTTOM_TOP,
                intArrayOf(tBackgroundColor, tBackgroundColor)
        )
        val stateListD = StateListDrawable()
        stateColorD.gradientRadius = 90f
        bg1.gradientRadius = 90f
        stateColorD.cornerRadius = lineBorder
        bg1.cornerRadius = lineBorder
        stateColorD.setStroke(AppUtils.dpToPx(context, lineBorder).toInt(), 0)
        bg1.setStroke(AppUtils.dpToPx(context, lineBorder).toInt(), 0)
        // StateListDrawable uses the first entry that matches, so the empty state set must be
        // added last. Added first, it would match every state and the pressed color would never
        // show.
        stateListD.addState(intArrayOf(android.R.attr.state_pressed), stateColorD)
        stateListD.addState(intArrayOf(android.R.attr.state_selected), stateColorD)
        stateListD.addState(intArrayOf(), bg1)
        callToActionButton?.background = stateListD
        callToActionButton?.minimumWidth = AppUtils.dpToPx(context, getButtonWidthDp()).toInt()
        callToActionButton?.setPaddingRelative(2 * stateIndentation, 0, 2 * stateIndentation, 0)
        callToActionButton?.setTextColor(tTextColor)
        callToActionButton?.setTypeface(null, Typeface.BOLD)
        callToActionButton?.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f)
        callToActionButton?.elevation = 0f
        // Zero elevation and no state-list animator keep the button flat instead of animating its
        // elevation on press.
        callToActionButton?.stateListAnimator = null
        actionLayout?.addView(callToActionButton)

        // Clears any earlier registration of this ad before the new views are registered at the
        // end.
        nativeAd?.unregisterView()

        // Set the Text
        if (!AppUtils.isEmpty(nativeAd?.adHeadline))
            headlineText?.text = nativeAd?.adHeadline?.trim()
        if (!AppUtils.isEmpty(nativeAd?.adBodyText))
            bodyText?.text = nativeAd?.adBodyText?.trim()
        if (!AppUtils.isEmpty(nativeAd?.advertiserName))
            advertiserText?.text = nativeAd?.advertiserName?.trim()
        if (nativeAd?.hasCallToAction() == true) {
            callToActionButton?.text = nativeAd.adCallToAction?.trim()
            // A label of 13 or more characters that contains a space may wrap to two lines, capped
            // at 1.1 times the base width. Any other label stays on one line, capped at 1.5 times.
            // On a narrow banner, "Install Now Free" gets 105.6dp and two lines, while "Install"
            // gets 144dp and one line.
            if (callToActionButton?.text.toString().length >= 13 &&
                    (callToActionButton == null || callToActionButton?.text == null || callToActionButton?.text?.contains(" ") == true)) {
                callToActionButton?.maxWidth = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, getButtonWidthDp() * 1.1f, context.resources.displayMetrics).toInt()
                callToActionButton?.maxLines = 2
            } else {
                callToActionButton?.maxWidth = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, getButtonWidthDp() * 1.5f, context.resources.displayMetrics).toInt()
                callToActionButton?.maxLines = 1
            }
            // Only labels of 13 or more characters shrink: to 13sp when they contain a space and
            // to 12sp for one long word. Shorter labels keep 14sp.
            if (callToActionButton?.text.toString().length >= 13) {
                if (callToActionButton?.text?.contains(" ") == true) {
                    callToActionButton?.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13f)
                } else {
                    callToActionButton?.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12f)
                }
            }
        }

        //Initialize Views to View Arrays
        adViews.clear()
        // Only these four views are registered as clickable, with nativeBannerLayout passed as the
        // ad container.
        adViews.add(headlineText)
        adViews.add(bodyText)
        adViews.add(advertiserText)
        adViews.add(callToActionButton)

        nativeAd?.registerViewForInteraction(
                nativeBannerLayout,
                mediaView,
                adViews
        )
    }

    /**
     * Needs nativeBannerLayout from MakeNativeBannerView. It wraps that layout in a full-size
     * frame, reports the frame to nativeBannerListener as the loaded banner and notifies the other
     * banner adapters. Then it marks the ad as showing and starts the flip timer.
     */
    fun AddNativeBannerView(context: Context) {
        nativeBannerContainer = FrameLayout(context) //FrameLayout
        val params = FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT
        )
        nativeBannerContainer?.run {
            layoutParams = params
            addView(nativeBannerLayout)
        }
        nativeBannerListener?.onAdLoaded(nativeBannerContainer)
        OnDestroyOtherBanners()
        nbAdShowing = true
        startFlipTimer()
    }

    /**
     * stopFlipTimer always sets the field to null first, so the null check always passes and each
     * adapter has at most one live timer. The task fires once, 4000 ms later, and is not
     * rescheduled here.
     */
    private fun startFlipTimer() {
        stopFlipTimer()
        if(flipTimer == null) {
            flipTimer = Timer()
            flipTimer?.schedule(object : TimerTask() {
                override fun run() {
                    FireFlipTimer()
                }
            }, 4 * 1000L)
        }
    }

    private fun FireFlipTimer() {
        // Runs on the Timer's background thread, so NativeBannerFlipTask is posted to the main
        // thread. When the body is empty the timer is stopped instead.
        if(AppUtils.isEmpty(bodyText?.text))
            stopFlipTimer()
        else {
            val tManager = NativeBannerFlipTask(this)
            AppUtils.runOnMainThread(tManager)
        }

    }

    /**
     * Cancelling drops any pending run, and setting the field to null lets startFlipTimer create a
     * fresh Timer.
     */
    private fun stopFlipTimer() {
        flipTimer?.run{
            cancel()
            flipTimer = null
        }
    }

    /**
     * AdSettings is set through static calls, so an unspecified child-directed tag leaves the
     * mixed-audience value from the previous request in place. The mediation service is set on
     * every call.
     */
    private fun applyChildDirectedSettings(request: MediationAdRequest?) {
        // Sync the AdMob child-directed tag into AdSettings
        request?.run {
            when (taggedForChildDirectedTreatment()) {
                MediationAdRequest.TAG_FOR_CHILD_DIRECTED_TREATMENT_TRUE -> AdSettings.setMixedAudience(true)
                MediationAdRequest.TAG_FOR_CHILD_DIRECTED_TREATMENT_FALSE -> AdSettings.setMixedAudience(false)
            }
        }
        AdSettings.setMediationService("ADMOB")
    }

    override fun onDestroy() {
        TreatOnDestroy()
    }

    /**
     * Only the first call does any work. The container branch stops the timer and releases the
     * native banner, its layout and the container. The next block handles a native banner that
     * loaded but was never attached. The native interstitial's map entries are removed with the
     * same toString() key that showInterstitial uses.
     */
    fun TreatOnDestroy() {
        if (!isDestroyed) {
        isDestroyed = true
        bannerAdView?.run {
            destroy()
            bannerAdView = null
        }
        nativeBannerContainer?.run {
            nbAdShowing = false
            stopFlipTimer()
            nativeBannerAd?.unregisterView()
            nativeBannerAd?.destroy()
            nativeBannerAd = null
            nativeBannerLayout = null
            nativeBannerContainer = null
        }
        nativeBannerAd?.run {
            unregisterView()
            destroy()
            nativeBannerAd = null
        }
        interstitialAd?.run {
            destroy()
            interstitialAd = null
        }
        nativeInterstitialAd?.run {
            val key = this@DLCAD_Adapter_FAN.toString()
            unregisterView()
            destroy()
            nativeInterstitialAd = null
            if (nativeAdMap.containsKey(key)) nativeAdMap.remove(key)
            if (nativeListenerMap.containsKey(key)) nativeListenerMap.remove(key)
        }
        }
    }
    override fun onPause() {
        TreatOnPause()
    }

    /**
     * Only an attached native banner stops flipping here. The ad objects stay alive so that resume
     * can restart it.
     */
    fun TreatOnPause() {
        if (!isPaused) {
        isPaused = true
        isResumed = false
        nativeBannerContainer?.run {
            nbAdShowing = false
            stopFlipTimer()
        }
        }
    }
    override fun onResume() {
        TreatOnResume()
    }

    /**
     * isResumed starts false, so the first onResume restarts the timer even if AddNativeBannerView
     * just started it. startFlipTimer stops the old timer first, so only one remains.
     */
    fun TreatOnResume() {
        if (!isResumed) {
        isResumed = true
        isPaused = false
        nativeBannerContainer?.run {
            nbAdShowing = true
            startFlipTimer()
        }
        }
    }

    override fun requestBannerAd(
        context: Context?,
        listener: CustomEventBannerListener?,
        serverParameter: String,
        size: AdSize?,
        request: MediationAdRequest?,
        extra: Bundle?
    ) {
        val params = AppUtils.split(serverParameter, '&', 2)
        // Index 0 of the '&' split becomes the native placement id and index 1 the normal one.
        val nativePid = params[0].trim()
        val normalPid = params[1].trim()
        this.context = context
        // Elvis binds tighter than >=, so a null size counts as 320 and is not wide. A 728-wide
        // request is wide, which doubles the button's minimum width to 192dp.
        isWideBanner = size?.getWidth()?:320 >= 600
        // Fails at once with an internal error when there is no context, the native id is empty,
        // or the context is an Activity that is destroyed or finishing. The normal id is not
        // checked here.
        if(this.context == null || AppUtils.isEmpty(nativePid)
            || (this.context as? Activity)?.isDestroyed == true
            || (this.context as? Activity)?.isFinishing == true) {
            listener?.onAdFailedToLoad(AdError(AdRequest.ERROR_CODE_INTERNAL_ERROR, "Custom(FAN): Internal Error", "undefined"))
        }
        else {
            // One AdNetworkInitializer is created lazily and shared through DLCAD_OM by all
            // adapters. The callback receives both ids, the size, the listener and the request.
            if (DLCAD_OM.networkInitializer == null) DLCAD_OM.networkInitializer = AdNetworkInitializer()
            DLCAD_OM.networkInitializer!!.initialize(
                this.context,
                nativePid,
                BannerInitCallback(this, normalPid, listener, nativePid, size, request)
            )
        }
    }

    override fun requestInterstitialAd(
        context: Context?,
        listener: CustomEventInterstitialListener?,
        serverParameter: String,
        request: MediationAdRequest?,
        extra: Bundle?
    ) {
            // Fill Up Meta Data
        val params = AppUtils.split(serverParameter, '&', 2)
        val nativePid = params[0].trim()
        val normalPid = params[1].trim()
        this.context = context
        // The same checks as the banner path. A failure goes to the listener that was passed in.
        if(this.context == null || AppUtils.isEmpty(nativePid)
            || (this.context as? Activity)?.isDestroyed == true
            || (this.context as? Activity)?.isFinishing == true) {
            listener?.onAdFailedToLoad(AdError(AdRequest.ERROR_CODE_INTERNAL_ERROR, "Custom(FAN): Internal Error", "undefined"))
        }
        else {
            if (DLCAD_OM.networkInitializer == null) DLCAD_OM.networkInitializer = AdNetworkInitializer()
            DLCAD_OM.networkInitializer!!.initialize(
                this.context,
                nativePid,
                InterstitialInitCallback(this, normalPid, listener, nativePid, request)
            )
        }
    }

    override fun showInterstitial() {
        // Load Intent for Native Ad
        if (isInterstitialNative) {
            if (nativeInterstitialAd == null || !nativeInterstitialAd!!.isAdLoaded
                || nativeInterstitialAd!!.isAdInvalidated
            ) {
                nativeInterstitialAd?.run {
                    unregisterView()
                    destroy()
                }
                nativeInterstitialAd = null
                nativeInterstitialListener?.onAdClosed()
            } else {
                // This adapter's toString(), the same key that TreatOnDestroy later removes from
                // both maps.
                val key = toString()
                val intent =
                    Intent(context, DLCAD_Adapter_FAN_Activity::class.java)
                // SINGLE_TOP reuses the activity when it is already on top of the task instead of
                // stacking another instance.
                intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
                intent.putExtra("NIClassID", key)
                nativeAdMap[key] = nativeInterstitialAd!!
                nativeListenerMap[key] = nativeInterstitialListener
                context?.startActivity(intent)
            }
        } else {
            if (interstitialAd == null || !interstitialAd!!.isAdLoaded
                || interstitialAd!!.isAdInvalidated
            ) {
                interstitialAd?.destroy()
                interstitialAd = null
                interstitialListener?.onAdClosed()
            } else interstitialAd?.show()
        }
    }

}
