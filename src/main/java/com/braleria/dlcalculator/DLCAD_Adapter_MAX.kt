/*
 * Connects Google Mobile Ads custom mediation to AppLovin MAX. Each load method splits a server
 * parameter into two ids, rejects blank ids or a finishing activity, and hands a load task
 * carrying this adapter and the mediation callback to AdManager.runWhenReady. The Request methods
 * then create MAX loaders whose listener objects receive this adapter. A banner is either a
 * MaxAdView or a native ad drawn into a themed FrameLayout whose content a timer flips. An
 * interstitial is either a MaxInterstitialAd or a native ad shown in DLCAD_Adapter_MAX_Activity,
 * which reaches it through the companion maps. SetNativeBannerColor must run before
 * AddNativeBannerView, because the latter reads the color fields.
 */
package com.braleria.dlcalculator

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.PorterDuff
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.StateListDrawable
import android.media.AudioManager
import android.os.Build
import android.text.TextUtils
import android.util.TypedValue
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.NativeBannerFlipStep
import android.os.Handler
import android.os.Looper
import app.calculator.ui.CalculatorUtils
import app.calculator.ui.CalculatorUtils2
import core.AdManager
import common.AdapterBannerAd
import common.BannerListener
import common.BannerLoadTask
import common.InterstitialListener
import common.InterstitialLoadTask
import common.NativeBannerListener
import common.NativeInterstitialListener
import com.applovin.impl.sdk.nativeAd.AppLovinOptionsView
import com.applovin.mediation.MaxAd
import com.applovin.mediation.ads.MaxAdView
import com.applovin.mediation.ads.MaxInterstitialAd
import com.applovin.mediation.nativeAds.MaxNativeAdLoader
import com.applovin.mediation.nativeAds.MaxNativeAdView
import com.applovin.mediation.nativeAds.MaxNativeAdViewBinder
import com.applovin.sdk.AppLovinSdkUtils
import prefs.PrefsHelper
import com.facebook.ads.AdOptionsView
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.mediation.Adapter
import com.google.android.gms.ads.mediation.InitializationCompleteCallback
import com.google.android.gms.ads.mediation.MediationAdLoadCallback
import com.google.android.gms.ads.mediation.MediationBannerAd
import com.google.android.gms.ads.mediation.MediationBannerAdCallback
import com.google.android.gms.ads.mediation.MediationBannerAdConfiguration
import com.google.android.gms.ads.mediation.MediationConfiguration
import com.google.android.gms.ads.mediation.MediationInterstitialAd
import com.google.android.gms.ads.mediation.MediationInterstitialAdCallback
import com.google.android.gms.ads.mediation.MediationInterstitialAdConfiguration
import com.google.android.gms.ads.mediation.VersionInfo
import sound.VolumeState
import tasks.FlipTimerTask
import java.util.HashMap
import java.util.Timer

/**
 * One instance serves one banner or interstitial request. The TreatOn methods use the resumed,
 * paused and destroyed flags so that repeated lifecycle calls do nothing.
 */
@SuppressLint("NewApi")
class DLCAD_Adapter_MAX : Adapter() {

    /**
     * State for a native interstitial. ShowInterstitial copies these objects into the companion
     * maps, and TreatOnDestroy releases them.
     */
    var nativeInterstitialLoader: MaxNativeAdLoader? = null
    var nativeInterstitialView: MaxNativeAdView? = null
    var nativeInterstitialAd: MaxAd? = null
    var nativeInterstitialCallback: MediationInterstitialAdCallback? = null

    /**
     * TreatOnPause and TreatOnResume each set one flag and clear the other, so only a change of
     * state has an effect. Both start false, so the first call of either one runs.
     */
    var resumed: Boolean = false
    var paused: Boolean = false
    var destroyed: Boolean = false

    /**
     * Used only on the plain MaxAdView banner path that RequestNormalBanner starts.
     */
    var bannerView: MaxAdView? = null
    var bannerCallback: MediationBannerAdCallback? = null

    /**
     * Non-null only after AddNativeBannerView has built a native banner. The lifecycle methods
     * touch the flip timer only when this is set.
     */
    var bannerContainer: FrameLayout? = null
    var bannerAdCallback: MediationBannerAdCallback? = null
    var nativeBannerLoader: MaxNativeAdLoader? = null
    var nativeBannerView: MaxNativeAdView? = null
    var nativeBannerAd: MaxAd? = null
    var nativeBannerMidA: LinearLayout? = null
    var nativeBannerMidB: LinearLayout? = null
    var bannerBodyView: TextView? = null
    var bannerCtaButton: Button? = null

    /**
     * At most one Timer is kept here, and startFlipTimer replaces it with a fresh one.
     */
    var flipTimer: Timer? = null
    var flipIndex: Int = 0
    /**
     * Set by loadBannerAd when the requested width is at least 600. It chooses a 144 dp CTA base
     * width instead of 96 dp.
     */
    var isLargeBanner: Boolean = false
    var flipEnabled: Boolean = false
    var hasMidA: Boolean = false
    var useNativeInterstitial: Boolean = false

    /**
     * All zero until SetNativeBannerColor fills them from the saved theme.
     */
    var backgroundColor: Int = 0
    var textColor: Int = 0
    var accentColor: Int = 0

    var adTagBackgroundColor: Int = 0
    var adTagTextColor: Int = 0

    var ctaBackgroundColor: Int = 0
    var ctaTextColor: Int = 0

    /**
     * These maps are static and shared by every adapter instance. They are keyed by an adapter's
     * toString(), so the activity started by ShowInterstitial can find that adapter's native
     * interstitial objects from the key passed in the intent. Entries stay until TreatOnDestroy
     * removes them.
     */
    companion object {
        var map_ld: HashMap<String, MaxNativeAdLoader?> = hashMapOf()
        var map_nv: HashMap<String, MaxNativeAdView?> = hashMapOf()
        var map_na: HashMap<String, MaxAd?> = hashMapOf()
        var map_nl: HashMap<String, MediationInterstitialAdCallback?> = hashMapOf()
    }

    //Interstitial Ad
    var interstitialAd: MaxInterstitialAd? = null
    var interstitialCallback: MediationInterstitialAdCallback? = null

    /**
     * Reports success at once and uses neither the context nor the configurations.
     */
    override fun initialize(
        context: Context,
        initializationCompleteCallback: InitializationCompleteCallback,
        mediationConfigurations: MutableList<MediationConfiguration>
    ) {
        /**
         * We don't need initializing.
         */
        initializationCompleteCallback.onInitializationSucceeded()
    }

    override fun loadBannerAd(
        adConfiguration: MediationBannerAdConfiguration,
        callback: MediationAdLoadCallback<MediationBannerAd, MediationBannerAdCallback>) {
        // The "parameter" server value is split on '&'. The first trimmed part becomes aTestId and
        // the second becomes videoUnitId.
        val params = adConfiguration.serverParameters.getString("parameter")
        val (aTestId, videoUnitId) = CalculatorUtils
            .split(params, '&', 2, false)
            .let { Pair(it[0].trim(), it[1].trim()) }
        val context = adConfiguration.context

        // AdSize.width is in dp. A 728-wide size counts as large, while a 320-wide size does not.
        isLargeBanner = adConfiguration.adSize.width >= 600

        // A context that is not an Activity passes this check: the safe cast gives null, and null
        // == true is false. Only a blank first id or a destroyed or finishing activity fails here,
        // with code 0.
        if (CalculatorUtils.isBlank(aTestId) || (
            (context as? Activity)?.run { isDestroyed || isFinishing } == true
        )) {
            callback.onFailure(AdError(0, "Custom(MAX): Internal Error", "undefined"))
            return
        }

        // Loading is deferred to AdManager.runWhenReady. The task carries both ids, this adapter,
        // the context, the callback and the requested size.
        AdManager.runWhenReady(context, BannerLoadTask(videoUnitId, this, context, aTestId, callback, adConfiguration.adSize,
            1))
    }

    override fun loadInterstitialAd(
        adConfiguration: MediationInterstitialAdConfiguration,
        callback: MediationAdLoadCallback<MediationInterstitialAd, MediationInterstitialAdCallback> ) {

        // Same parameter handling as loadBannerAd, but without a size check.
        val params = adConfiguration.serverParameters.getString("parameter")
        val (aTestId, videoUnitId) = CalculatorUtils
            .split(params, '&', 2, false)
            .let { Pair(it[0].trim(), it[1].trim() ) }
        val context = adConfiguration.context

        if (CalculatorUtils.isBlank(aTestId) || (
            (context as? Activity)?.run { isDestroyed || isFinishing } == true
        )) {
            callback.onFailure(AdError(0, "Custom(MAX): Internal Error", "undefined"))
            return
        }

        // The interstitial task carries the same data as the banner task, minus the size.
        AdManager.runWhenReady(context, InterstitialLoadTask(videoUnitId, this, context, aTestId, callback,
            1))
    }

    /**
     * Both version methods report the same triple.
     */
    override fun getSDKVersionInfo(): VersionInfo {
        return VersionInfo(11, 3, 0)
    }

    override fun getVersionInfo(): VersionInfo {
        return VersionInfo(11, 3, 0)
    }

    /**
     * Runs once only, guarded by destroyed. A loaded native ad is destroyed through its loader
     * before the loader itself is destroyed, and then views are recycled and references cleared.
     * The companion map entries under this adapter's key are removed last, so the interstitial
     * activity can no longer look these objects up.
     */
    fun TreatOnDestroy() {
        if (!destroyed) {
            destroyed = true
            bannerView?.destroy()
            bannerView = null
            if (bannerContainer != null) {
                flipEnabled = false
                stopFlipTimer()
            }
            nativeBannerAd?.let {
                nativeBannerLoader?.destroy(it)
            }
            nativeBannerLoader?.destroy()
            nativeBannerView?.recycle()
            nativeBannerView = null
            nativeBannerAd = null
            nativeBannerLoader = null
            bannerContainer = null
            interstitialAd?.destroy()
            interstitialAd = null
            nativeInterstitialAd?.let {
                nativeInterstitialLoader?.destroy(it)
            }
            // The key uses the same toString() value that ShowInterstitial wrote into the maps.
            val key = toString()
            nativeInterstitialLoader?.destroy()
            nativeInterstitialView?.recycle()
            nativeInterstitialView = null
            nativeInterstitialAd = null
            nativeInterstitialLoader = null
            map_ld.remove(key)
            map_nv.remove(key)
            map_na.remove(key)
            map_nl.remove(key)
        }
    }

    /**
     * Pausing stops flipping only on the native banner path.
     */
    fun TreatOnPause() {
        if (!paused) {
            paused = true
            resumed = false
            if (bannerContainer != null) {
                flipEnabled = false
                stopFlipTimer()
            }
        }
    }

    /**
     * Resuming restarts flipping only on the native banner path, which schedules a new first flip
     * 4 seconds later.
     */
    fun TreatOnResume() {
        if (!resumed) {
            resumed = true
            paused = false
            if (bannerContainer != null) {
                flipEnabled = true
                startFlipTimer()
            }
        }
    }

    /**
     * stopFlipTimer leaves flipTimer null, so the check always passes and a new Timer replaces any
     * earlier one. The FlipTimerTask runs once after 4000 ms, with no repeat period, so each later
     * flip needs another startFlipTimer call.
     */
    fun startFlipTimer() {
        stopFlipTimer()
        if (flipTimer == null) {
            flipTimer = Timer().also {
                it.schedule(FlipTimerTask(this, 3), 4000L)
            }
        }
    }

    /**
     * Timer.cancel discards any task still scheduled, and clearing the field lets the next start
     * create a new timer.
     */
    fun stopFlipTimer() {
        flipTimer?.cancel()
        flipTimer = null
    }

    /**
     * Expects nativeBannerView to hold the loaded native ad and the color fields to be set.
     * Without an AdSize, it falls back to 320 by 50 dp, or to 960 by 150 raw pixels when there is
     * no context. The method styles each part of the layout, reports success, and then starts
     * flipping.
     */
    fun AddNativeBannerView(
        context: Context?,
        callback: MediationAdLoadCallback<MediationBannerAd, MediationBannerAdCallback>,
        size: AdSize?
    ) {
        val widthPx = size?.getWidthInPixels(context)
            ?: (if (context == null) 960f else CalculatorUtils.dpToPx(context, 320f)).toInt()
        val heightPx = size?.getHeightInPixels(context)
            ?: (if (context == null) 150f else CalculatorUtils.dpToPx(context, 50f)).toInt()
        val widthDp = size?.width ?: 320
        if (context != null) {
            TypedValue.applyDimension(1, 6f, context.resources.displayMetrics)
        }

        // The container fills its parent, and its minimum size makes it keep at least the
        // requested banner size.
        bannerContainer = FrameLayout(context!!).also {
            it.layoutParams = FrameLayout.LayoutParams(-1, -1)
        }
        bannerContainer?.minimumWidth = widthPx
        bannerContainer?.minimumHeight = heightPx
        nativeBannerView?.minimumWidth = widthPx
        nativeBannerView?.minimumHeight = heightPx
        bannerContainer?.addView(nativeBannerView)

        // The lookup searches inside the just-added native view. If that view or its layout is
        // missing, the request fails with no-fill code 3 before any styling.
        val layout = bannerContainer?.findViewById<LinearLayout>(R.id.ads_max_native_banner_all)
        if (layout == null) {
            callback.onFailure(AdError(3, "Custom(MAX): No Fill", "undefined"))
            return
        }

        layout.setGravity(8388691)
        layout.setBackgroundColor(backgroundColor)
        layout.minimumWidth = widthPx
        layout.minimumHeight = heightPx
        // Mid A starts visible and mid B hidden, and hasMidA is set true alongside this starting
        // state for the flip steps.
        nativeBannerMidA = layout.findViewById(R.id.ads_max_native_banner_mid_a)
        hasMidA = true
        nativeBannerMidB = layout.findViewById(R.id.ads_max_native_banner_mid_b)
        nativeBannerMidB?.visibility = 4

        layout.findViewById<TextView>(R.id.ads_max_native_banner_title)?.apply {
            maxLines = 1
            setTextColor(textColor)
            setTypeface(null, 1)
            setTextSize(2, 14f)
            ellipsize = TextUtils.TruncateAt.END
        }

        // Kept in a field because FireFlipTimer checks whether this body text is blank before each
        // flip.
        bannerBodyView = layout.findViewById(R.id.ads_max_native_banner_body)
        bannerBodyView?.apply {
            minEms = 200
            maxLines = 3
            setTextColor(textColor)
            if (Build.VERSION.SDK_INT >= 28) {
                isFallbackLineSpacing = false
            }
            setTextSize(2, 13f)
            ellipsize = TextUtils.TruncateAt.END
        }

        // The ad tag shows only on banners at least 360 dp wide. At 320 dp, for example, it is
        // hidden and the advertiser padding below is 0.
        val adTagView = layout.findViewById<TextView>(R.id.ads_max_native_banner_adtag)
        if (widthDp >= 360) {
            val adTagPadding = (if (context == null) 18f else CalculatorUtils.dpToPx(context, 6f)).toInt()
            val adTagRadius = (if (context == null) 9f else CalculatorUtils.dpToPx(context, 3f)).toInt()
            var adTagText = context!!.getString(R.string.ads_ads)
            // A label of two characters or fewer is kept as it is. If reading the layout direction
            // throws, the left-to-right default stays in force.
            if (adTagText.length > 2) {
                // Long labels are replaced by a short one in left-to-right layouts
                var isLeftToRight = true
                try {
                    isLeftToRight = context.resources?.configuration?.layoutDirection != 1
                } catch (e: Exception) {
                }
                if (isLeftToRight) {
                    adTagText = "Ad"
                }
            }
            // Both gradient stops use the same color, so the tag gets a solid rounded background
            // with a 3 dp corner radius.
            val adTagDrawable = GradientDrawable(
                GradientDrawable.Orientation.BOTTOM_TOP,
                intArrayOf(adTagBackgroundColor, adTagBackgroundColor)
            )
            adTagDrawable.setGradientRadius(90f)
            adTagDrawable.setCornerRadius(adTagRadius.toFloat())
            adTagDrawable.setStroke(0, 0)
            adTagView?.apply {
                minWidth = 15
                minHeight = 15
                maxLines = 1
                setPaddingRelative(adTagPadding, 0, adTagPadding, 0)
                background = adTagDrawable
                setTextSize(2, 13f)
                setTextColor(adTagTextColor)
                text = adTagText
            }
        } else {
            adTagView?.visibility = 8
        }

        val advertiserView = layout.findViewById<TextView>(R.id.ads_max_native_banner_advertiser)
        // Wide banners give the advertiser 6 dp of padding on each side, and narrow ones give it
        // none.
        val advertiserPadding = if (widthDp >= 360) {
            (if (context == null) 18f else CalculatorUtils.dpToPx(context, 6f)).toInt()
        } else {
            0
        }
        advertiserView?.apply {
            minWidth = 15
            minHeight = 15
            maxLines = 1
            setPaddingRelative(advertiserPadding, 0, advertiserPadding, 0)
            setTextColor(accentColor)
            setTextSize(2, 13f)
            ellipsize = TextUtils.TruncateAt.END
        }

        // Adjustments apply only when the options group holds exactly one child. An AppLovin
        // options view becomes 16 dp wide and fills the height, with its icon tinted by
        // accentColor over backgroundColor. An AdOptionsView shows a single 23 dp icon. Any other
        // child is left as it is.
        val adChoiceGroup = layout.findViewById<LinearLayout>(R.id.ads_max_native_banner_adchoice)
        if (adChoiceGroup?.childCount == 1) {
            when (val child = adChoiceGroup.getChildAt(0)) {
                is AppLovinOptionsView -> {
                    val params = child.layoutParams
                    child.alpha = 1f
                    params.width = AppLovinSdkUtils.dpToPx(context, 16)
                    params.height = -1
                    child.layoutParams = params
                    if (child.childCount == 1) {
                        val icon = child.getChildAt(0)
                        if (icon is ImageView) {
                            icon.setBackgroundColor(backgroundColor)
                            icon.setColorFilter(accentColor, PorterDuff.Mode.MULTIPLY)
                        }
                    }
                }
                is AdOptionsView -> {
                    child.setIconColor(accentColor)
                    child.setSingleIcon(true)
                    child.setIconSizeDp(23)
                }
            }
        }

        bannerCtaButton = layout.findViewById(R.id.ads_max_native_banner_cta)
        val button = bannerCtaButton
        val ctaPadding = CalculatorUtils.dpToPx(context, 6f).toInt()
        // The pressed color comes from CalculatorUtils.blendColors with weight 0.9 between the CTA
        // background and the text color.
        val pressedColor = CalculatorUtils.blendColors(0.9f, ctaBackgroundColor, textColor)
        val pressedDrawable = GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP, intArrayOf(pressedColor, pressedColor))
        val normalDrawable = GradientDrawable(
            GradientDrawable.Orientation.BOTTOM_TOP,
            intArrayOf(ctaBackgroundColor, ctaBackgroundColor)
        )
        val stateDrawable = StateListDrawable()
        pressedDrawable.setGradientRadius(90f)
        normalDrawable.setGradientRadius(90f)
        pressedDrawable.setCornerRadius(0f)
        normalDrawable.setCornerRadius(0f)
        pressedDrawable.setStroke(CalculatorUtils.dpToPx(context, 0f).toInt(), 0)
        normalDrawable.setStroke(CalculatorUtils.dpToPx(context, 0f).toInt(), 0)
        // A StateListDrawable uses the first entry whose states match, so the empty state set must
        // come last. Placed earlier, it would match every state and hide the pressed look.
        stateDrawable.addState(intArrayOf(android.R.attr.state_pressed), pressedDrawable)
        stateDrawable.addState(intArrayOf(android.R.attr.state_selected), pressedDrawable)
        stateDrawable.addState(IntArray(0), normalDrawable)
        button?.apply {
            background = stateDrawable
            // The CTA's minimum width is 144 dp on large banners and 96 dp otherwise, with 12 dp
            // of padding on each side.
            minimumWidth = CalculatorUtils.dpToPx(context, if (isLargeBanner) 144f else 96f).toInt()
            setPaddingRelative(ctaPadding * 2, 0, ctaPadding * 2, 0)
            setTextColor(ctaTextColor)
            setTypeface(null, 1)
            setTextSize(2, 14f)
            elevation = 0f
            stateListAnimator = null
        }

        val ctaView: TextView? = bannerCtaButton
        // If there is no CTA view, the null text turns into the string "null" of length 4, which
        // stays below the 13-character threshold.
        val ctaLength = (ctaView?.text).toString().length
        val ctaBaseWidth = if (isLargeBanner) 144f else 96f
        val ctaText = ctaView?.text
        // Example on a small banner: "Install it now" has 14 characters and a space, so it gets
        // two lines with a maximum width of 96 × 1.1 = 105.6 dp. A short label such as "Open" gets
        // one line up to 96 × 1.5 = 144 dp. Without a context, the width uses three times the dp
        // value.
        if (ctaLength >= 13 && (ctaText == null || ctaText.contains(" "))) {
            // Long labels that can wrap get two narrower lines
            ctaView?.let {
                val maxWidthDp = ctaBaseWidth * 1.1f
                it.maxWidth = (if (context == null) maxWidthDp * 3f else CalculatorUtils.dpToPx(context, maxWidthDp)).toInt()
            }
            ctaView?.maxLines = 2
        } else {
            ctaView?.let {
                val maxWidthDp = ctaBaseWidth * 1.5f
                it.maxWidth = (if (context == null) maxWidthDp * 3f else CalculatorUtils.dpToPx(context, maxWidthDp)).toInt()
            }
            ctaView?.maxLines = 1
        }
        // With 13 or more characters, a label that has a space drops to 13 sp, and one without
        // spaces drops to 12 sp.
        if (ctaLength >= 13) {
            // Long labels without spaces use a smaller text size
            ctaView?.setTextSize(2, if (ctaText != null && ctaText.contains(" ")) 13f else 12f)
        }

        // Success is reported first, and the returned banner callback is stored. Only then are
        // other banners destroyed and flipping started.
        bannerAdCallback = callback.onSuccess(AdapterBannerAd(this, 0))
        OnDestroyOtherBanners()
        flipEnabled = true
        startFlipTimer()
    }

    /**
     * When the body text is blank, flipping stops for good. Otherwise the flip step is posted to
     * the main looper, because view changes must run on the main thread and not on the Timer's
     * thread.
     */
    fun FireFlipTimer() {
        if (CalculatorUtils.isBlank(bannerBodyView?.text)) {
            stopFlipTimer()
        } else {
            Handler(Looper.getMainLooper()).post(NativeBannerFlipStep(this, 6))
        }
    }

    /**
     * These four methods pass this adapter to the matching AdManager cleanup calls.
     */
    fun OnDestroyOtherBanners() {
        AdManager.destroyOtherBanners(this)
    }

    fun OnDestroyOtherInterstitials() {
        AdManager.destroyOtherInterstitials(this)
    }

    fun OnDestroyThisBanner() {
        AdManager.destroyBanner(this)
    }

    fun OnDestroyThisInterstitial() {
        AdManager.destroyInterstitial(this)
    }

    /**
     * The binder maps MAX asset fields onto the same view ids that AddNativeBannerView looks up
     * later. The result goes to NativeBannerListener, which gets the context, callback and size.
     * The adapter joins AdManager.adapters as soon as the load starts, before any result arrives.
     */
    fun RequestNativeBanner(
        context: Context?,
        adUnitId: String,
        callback: MediationAdLoadCallback<MediationBannerAd, MediationBannerAdCallback>,
        size: AdSize?
    ) {
        val binder = MaxNativeAdViewBinder.Builder(R.layout.ads_max_native_banner)
            .setTitleTextViewId(R.id.ads_max_native_banner_title)
            .setBodyTextViewId(R.id.ads_max_native_banner_body)
            .setAdvertiserTextViewId(R.id.ads_max_native_banner_advertiser)
            .setIconImageViewId(R.id.ads_max_native_banner_icon)
            .setOptionsContentViewGroupId(R.id.ads_max_native_banner_adchoice)
            .setCallToActionButtonId(R.id.ads_max_native_banner_cta)
            .build()
        nativeBannerLoader = MaxNativeAdLoader(adUnitId, context).also {
            it.setNativeAdListener(NativeBannerListener(this, context, callback, size))
        }
        if (nativeBannerLoader != null) {
            nativeBannerLoader!!.loadAd(MaxNativeAdView(binder, context))
        }
        AdManager.adapters.add(this)
    }

    /**
     * Binds the native interstitial layout, which, unlike the banner, includes a media view. The
     * loader reports to NativeInterstitialListener, and the adapter is registered in
     * AdManager.extraAdapters.
     */
    fun RequestNativeInterstitial(
        context: Context?,
        adUnitId: String,
        callback: MediationAdLoadCallback<MediationInterstitialAd, MediationInterstitialAdCallback>
    ) {
        val binder = MaxNativeAdViewBinder.Builder(R.layout.ads_max_native_interstitial)
            .setTitleTextViewId(R.id.ads_max_native_interstitial_title)
            .setBodyTextViewId(R.id.ads_max_native_interstitial_body)
            .setAdvertiserTextViewId(R.id.ads_max_native_interstitial_advertiser)
            .setIconImageViewId(R.id.ads_max_native_interstitial_icon)
            .setMediaContentViewGroupId(R.id.ads_max_native_interstitial_media)
            .setOptionsContentViewGroupId(R.id.ads_max_native_interstitial_adchoice)
            .setCallToActionButtonId(R.id.ads_max_native_interstitial_cta)
            .build()
        nativeInterstitialLoader = MaxNativeAdLoader(adUnitId, context).also {
            it.setNativeAdListener(NativeInterstitialListener(this, callback))
        }
        if (nativeInterstitialLoader != null) {
            nativeInterstitialLoader!!.loadAd(MaxNativeAdView(binder, context))
        }
        AdManager.extraAdapters.add(this)
    }

    /**
     * An empty unit id fails with no-fill code 3 and registers nothing. Otherwise the adapter is
     * added to AdManager.adapters once the MaxAdView load has started.
     */
    fun RequestNormalBanner(
        context: Context?,
        adUnitId: String,
        callback: MediationAdLoadCallback<MediationBannerAd, MediationBannerAdCallback>
    ) {
        if (adUnitId == "") {
            callback.onFailure(AdError(3, "Custom(MAX): No Fill", "undefined"))
        } else {
            bannerView = MaxAdView(adUnitId, context).also {
                it.setListener(BannerListener(this, callback))
            }
            if (bannerView != null) {
                bannerView!!.loadAd()
            }
            AdManager.adapters.add(this)
        }
    }

    /**
     * MaxInterstitialAd is built here only with an Activity context. Any other context fails with
     * internal-error code 0, and an empty id fails with no-fill code 3.
     */
    fun RequestNormalInterstitial(
        context: Context?,
        adUnitId: String,
        callback: MediationAdLoadCallback<MediationInterstitialAd, MediationInterstitialAdCallback>
    ) {
        if (adUnitId == "") {
            callback.onFailure(AdError(3, "Custom(MAX): No Fill", "undefined"))
        } else if (context is Activity) {
            interstitialAd = MaxInterstitialAd(adUnitId, context).also {
                it.setListener(InterstitialListener(this, callback, context))
            }
            if (interstitialAd != null) {
                interstitialAd!!.loadAd()
            }
            AdManager.extraAdapters.add(this)
        } else {
            callback.onFailure(AdError(0, "Custom(MAX): Internal Error", "undefined"))
        }
    }

    /**
     * The theme number comes from the "dlc_theme" string preference. A missing preference, a read
     * error or a value that is not a number leaves theme 0. For example, "2" gives 2 and "x" gives
     * 0.
     */
    fun SetNativeBannerColor(context: Context) {
        val preferences = PrefsHelper.getPreferences(context.applicationContext)
        var theme = 0
        try {
            var themeValue = "0"
            if (preferences != null) {
                try {
                    preferences.getString("dlc_theme", "0")?.let { themeValue = it }
                } catch (e: Exception) {
                }
            }
            theme = themeValue.toInt()
        } catch (e: Exception) {
        }
        // Every color field is derived from that one theme number.
        backgroundColor = CalculatorUtils2.getBaseColor(theme)
        textColor = CalculatorUtils2.getTextColorForTheme(theme, true)
        accentColor = CalculatorUtils2.getTextColorForTheme(theme, false)
        adTagBackgroundColor = CalculatorUtils2.getSurfaceColor(theme)
        adTagTextColor = CalculatorUtils2.getDefaultColor(theme)
        ctaBackgroundColor = CalculatorUtils2.getMainColor(theme)
        ctaTextColor = CalculatorUtils2.getWhiteColor(theme)
    }

    /**
     * On the native path, the four objects are stored under this adapter's key, and the activity
     * is started with that key in the "NIClassID" extra. Without a loaded native ad, the view is
     * recycled and the stored callback gets a show failure. On the normal path, an ad that is not
     * ready is destroyed and reported as failed to show.
     */
    fun ShowInterstitial(context: Context?) {
        if (useNativeInterstitial) {
            if (nativeInterstitialAd != null) {
                val intent = Intent(context, DLCAD_Adapter_MAX_Activity::class.java)
                intent.addFlags(536870912)
                val key = toString()
                intent.putExtra("NIClassID", key)
                map_ld[key] = nativeInterstitialLoader
                map_nv[key] = nativeInterstitialView
                map_na[key] = nativeInterstitialAd
                map_nl[key] = nativeInterstitialCallback
                context!!.startActivity(intent)
            } else {
                nativeInterstitialView?.recycle()
                nativeInterstitialView = null
                nativeInterstitialCallback?.onAdFailedToShow(AdError(0, "", "undefined"))
            }
        } else {
            if (interstitialAd?.isReady == true) {
                if (context != null) {
                    // Before showing, AudioManager adjusts one stream's volume and
                    // VolumeState.muted is set. Any exception skips both steps, and the ad is
                    // still shown.
                    try {
                        (context.getSystemService("audio") as AudioManager).adjustStreamVolume(3, -100, 0)
                        VolumeState.muted = true
                    } catch (e: Exception) {
                    }
                }
                if (interstitialAd != null) {
                    interstitialAd!!.showAd()
                }
            } else {
                interstitialAd?.destroy()
                interstitialAd = null
                interstitialCallback?.onAdFailedToShow(AdError(0, "", "undefined"))
            }
        }
    }

    /**
     * The four helpers report the same code 0 internal error and code 3 no-fill errors that are
     * used elsewhere in this class.
     */
    fun ThrowInternalErrorAndCallNextBannerAd(
        callback: MediationAdLoadCallback<MediationBannerAd, MediationBannerAdCallback>
    ) {
        callback.onFailure(AdError(0, "Custom(MAX): Internal Error", "undefined"))
    }

    fun ThrowInternalErrorAndCallNextInterstitialAd(
        callback: MediationAdLoadCallback<MediationInterstitialAd, MediationInterstitialAdCallback>
    ) {
        callback.onFailure(AdError(0, "Custom(MAX): Internal Error", "undefined"))
    }

    fun ThrowNoFillErrorAndCallNextBannerAd(
        callback: MediationAdLoadCallback<MediationBannerAd, MediationBannerAdCallback>
    ) {
        callback.onFailure(AdError(3, "Custom(MAX): No Fill", "undefined"))
    }

    fun ThrowNoFillErrorAndCallNextInterstitialAd(
        callback: MediationAdLoadCallback<MediationInterstitialAd, MediationInterstitialAdCallback>
    ) {
        callback.onFailure(AdError(3, "Custom(MAX): No Fill", "undefined"))
    }
}
