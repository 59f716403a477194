/*
 * Implements a custom mediation adapter that loads Mobile Ads SDK native ads and shows them either
 * as a hand-built banner view or as an interstitial. A load call splits the server "parameter"
 * into a unit id and a sub-parameter, checks the context, and hands a runnable to
 * AdManager.runWhenReady; the request methods then build an AdLoader whose native-ad listener
 * leads to populateNativeBanner for banners. That method builds the view tree, binds the ad's
 * assets, reports success and starts a one-shot flip timer. TreatOnPause, TreatOnResume and
 * TreatOnDestroy stop or restart that timer and release the ad. All of them use the mutable fields
 * as shared state.
 */
package com.braleria.dlcalculator

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.graphics.BlendMode
import android.graphics.BlendModeColorFilter
import android.graphics.PorterDuff
import android.graphics.Typeface
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.StateListDrawable
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout

import androidx.appcompat.widget.AppCompatRatingBar
import androidx.appcompat.widget.LinearLayoutCompat
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.NativeBannerFlipStep
import androidx.work.r_2

import app.calculator.ui.CalculatorUtils
import app.calculator.ui.CalculatorUtils2
import app.calculator.ui.DialogCallback
import app.calculator.ui.NativeAdRenderer
import core.AdManager
import support.BannerShowRunnable
import support.InterstitialLoadRunnable
import support.NativeAdLoadListener
import support.NativeInterstitialLoadedListener
import support.PaidEventListener

import prefs.PrefsHelper
import com.google.ads.mediation.admob.AdMobAdapter
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdLoader
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.VideoOptions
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
import com.google.android.gms.ads.nativead.NativeAd
import com.google.android.gms.ads.nativead.NativeAdOptions
import com.google.android.gms.ads.nativead.NativeAdView

import tasks.FlipTimerTask

import java.util.Timer

@SuppressLint("NewApi")
class DLCAD_Adapter_AdMob : Adapter() {

    /**
     * Theme colors, filled in by SetNativeBannerColor and read while populateNativeBanner builds
     * views; until then each is 0, which as an ARGB int is fully transparent.
     */
    var backgroundColor = 0
    var primaryTextColor = 0
    var secondaryTextColor = 0
    var badgeColor = 0
    var badgeTextColor = 0
    var buttonColor = 0
    var buttonTextColor = 0
    /**
     * Interstitial state; TreatOnDestroy uses a non-null interstitialNativeAd to decide whether to
     * destroy it and clear this adapter's entries in the companion maps.
     */
    var interstitialNativeAd: NativeAd? = null
    var interstitialCallback: MediationInterstitialAdCallback? = null
    /**
     * Lifecycle guards: TreatOnPause and TreatOnResume each flip both flags, so repeated pauses or
     * repeated resumes are ignored, while TreatOnDestroy runs its body at most once.
     */
    var isResumed = false
    var isPaused = false
    var isDestroyed = false
    /**
     * A non-null bannerContainer marks this adapter as holding a rendered banner; the pause,
     * resume and destroy handlers touch the flip timer and views only in that case.
     */
    var bannerContainer: FrameLayout? = null
    var bannerCallback: MediationBannerAdCallback? = null
    /**
     * The ad being shown and the views built for it in populateNativeBanner, kept here so the
     * destroy handler can release them.
     */
    var currentNativeAd: NativeAd? = null
    var nativeAdView: NativeAdView? = null
    var contentRow: LinearLayoutCompat? = null
    var iconColumn: LinearLayoutCompat? = null
    var textColumn: LinearLayoutCompat? = null
    var ctaColumn: LinearLayoutCompat? = null
    var footerRow: LinearLayoutCompat? = null
    var overlayLayout: LinearLayoutCompat? = null
    var footerLeft: LinearLayoutCompat? = null
    var footerRight: LinearLayoutCompat? = null
    var mediaFrame: FrameLayout? = null
    var iconView: AppCompatImageView? = null
    var headlineView: AppCompatTextView? = null
    var bodyView: AppCompatTextView? = null
    var adBadgeView: AppCompatTextView? = null
    var storeView: AppCompatTextView? = null
    var priceView: AppCompatTextView? = null
    var ratingBar: AppCompatRatingBar? = null
    var callToActionView: AppCompatButton? = null
    /**
     * At most one pending flip timer; scheduleFlipTimer and cancelFlipTimer keep it null whenever
     * nothing is scheduled.
     */
    var flipTimer: Timer? = null
    var flipCount = 0
    /**
     * Set in loadBannerAd when the requested ad width is at least 600, and read to size the
     * call-to-action button.
     */
    var isTablet = false
    /**
     * Set true when a banner is shown or resumed and false on pause or destroy.
     */
    var isActive = false
    var hasMediaLayout = false

    /**
     * Ends the flip cycle once the body text is blank; otherwise it posts a NativeBannerFlipStep
     * through a Handler on the main looper, so the step runs on the UI thread, where view changes
     * must happen.
     */
    fun FireFlipTimer() {
        if (CalculatorUtils.isBlank(bodyView?.text)) {
            cancelFlipTimer()
        } else {
            Handler(Looper.getMainLooper()).post(NativeBannerFlipStep(this, 5))
        }
    }

    /**
     * Hands the banner teardown to AdManager.
     */
    fun OnDestroyThisBanner() {
        AdManager.destroyBanner(this)
    }

    /**
     * Hands the interstitial teardown to AdManager.
     */
    fun OnDestroyThisInterstitial() {
        AdManager.destroyInterstitial(this)
    }

    /**
     * Builds a native-ad loader for the banner path: NativeAdRenderer receives the loaded ad, and
     * NativeAdLoadListener with flag 0 receives load events. A null adSize falls back to
     * AdSize.BANNER.
     */
    fun RequestNativeBanner(
        context: Context,
        unitId: String,
        callback: MediationAdLoadCallback<MediationBannerAd, MediationBannerAdCallback>,
        adSize: AdSize?,
    ) {
        val builder = AdLoader.Builder(context, unitId)
            .forNativeAd(NativeAdRenderer(context, this, adSize ?: AdSize.BANNER, callback))
            .withAdListener(NativeAdLoadListener(this, callback, 0))
        // Defaults to left-to-right; any exception while reading the configuration leaves that
        // default in place.
        var isLtr = true
        try {
            val configuration = context.resources?.configuration
            isLtr = !(configuration != null && configuration.layoutDirection == View.LAYOUT_DIRECTION_RTL)
        } catch (_: Exception) { }
        // AdChoices goes to the bottom corner opposite to the reading direction
        val loader = builder.withNativeAdOptions(
            NativeAdOptions.Builder().setAdChoicesPlacement(if (isLtr) 3 else 2).build()
        ).build()
        // The second argument asks the loader for a single ad; the network extras bundle comes
        // from r_2.c(context).
        loader.loadAds(
            AdRequest.Builder().addNetworkExtrasBundle(AdMobAdapter::class.java, r_2.c(context)).build(),
            1
        )
        // The adapter is registered with AdManager right after the request starts, before any ad
        // has arrived.
        AdManager.adapters.add(this)
    }

    /**
     * Interstitial counterpart of RequestNativeBanner: NativeInterstitialLoadedListener receives
     * the ad, the listener flag is 1, and the adapter is recorded in AdManager.extraAdapters.
     */
    fun RequestNativeInterstitial(
        context: Context,
        unitId: String,
        callback: MediationAdLoadCallback<MediationInterstitialAd, MediationInterstitialAdCallback>,
    ) {
        val builder = AdLoader.Builder(context, unitId)
            .forNativeAd(NativeInterstitialLoadedListener(context, this, callback))
            .withAdListener(NativeAdLoadListener(this, callback, 1))
        var isLtr = true
        try {
            val configuration = context.resources?.configuration
            isLtr = !(configuration != null && configuration.layoutDirection == View.LAYOUT_DIRECTION_RTL)
        } catch (_: Exception) { }
        // Placement 1 puts AdChoices at the top right and 0 at the top left, so it sits in the top
        // corner at the end of the reading direction, and video assets start muted.
        val loader = builder.withNativeAdOptions(
            NativeAdOptions.Builder()
                .setAdChoicesPlacement(if (isLtr) 1 else 0)
                .setVideoOptions(VideoOptions.Builder().setStartMuted(true).build())
                .build()
        ).build()
        loader.loadAds(
            AdRequest.Builder().addNetworkExtrasBundle(AdMobAdapter::class.java, r_2.c(context)).build(),
            1
        )
        AdManager.extraAdapters.add(this)
    }

    /**
     * Reads the "dlc_theme" preference as a string and parses it into a theme index for the
     * CalculatorUtils2 color lookups. These fields are read while populateNativeBanner builds its
     * views, so this has to run first for the colors to apply.
     */
    fun SetNativeBannerColor(context: Context) {
        val preferences = PrefsHelper.getPreferences(context.applicationContext)
        var theme = 0
        try {
            var value = "0"
            if (preferences != null) {
                try {
                    // A missing preferences object, a missing key or a read exception all leave
                    // the default "0".
                    val stored = preferences.getString("dlc_theme", "0")
                    if (stored != null) {
                        value = stored
                    }
                } catch (_: Exception) { }
            }
            // A value that does not parse, such as "abc", throws here, and theme stays 0.
            theme = value.toInt()
        } catch (_: Exception) { }
        backgroundColor = CalculatorUtils2.getBaseColor(theme)
        primaryTextColor = CalculatorUtils2.getTextColorForTheme(theme, true)
        secondaryTextColor = CalculatorUtils2.getTextColorForTheme(theme, false)
        badgeColor = CalculatorUtils2.getSurfaceColor(theme)
        badgeTextColor = CalculatorUtils2.getDefaultColor(theme)
        buttonColor = CalculatorUtils2.getMainColor(theme)
        buttonTextColor = CalculatorUtils2.getWhiteColor(theme)
    }

    /**
     * The four Throw methods report failure to the mediation callback: code 0 is the SDK's
     * internal-error code and code 3 its no-fill code. The banner and interstitial variants of
     * each pair are identical.
     */
    fun ThrowInternalErrorAndCallNextBannerAd(callback: MediationAdLoadCallback<*, *>) {
        callback.onFailure(AdError(0, "Custom(AdMob): Internal Error", "undefined"))
    }

    fun ThrowInternalErrorAndCallNextInterstitialAd(callback: MediationAdLoadCallback<*, *>) {
        callback.onFailure(AdError(0, "Custom(AdMob): Internal Error", "undefined"))
    }

    fun ThrowNoFillErrorAndCallNextBannerAd(callback: MediationAdLoadCallback<*, *>) {
        callback.onFailure(AdError(3, "Custom(AdMob): No Fill", "undefined"))
    }

    fun ThrowNoFillErrorAndCallNextInterstitialAd(callback: MediationAdLoadCallback<*, *>) {
        callback.onFailure(AdError(3, "Custom(AdMob): No Fill", "undefined"))
    }

    /**
     * Idempotent teardown. The banner branch stops the timer and destroys the view and the ad
     * before dropping the references; the interstitial branch destroys that ad and removes the
     * adapter's entries, keyed by its toString(), from both companion maps.
     */
    fun TreatOnDestroy() {
        if (!isDestroyed) {
            isDestroyed = true
            if (bannerContainer != null) {
                isActive = false
                cancelFlipTimer()
                nativeAdView?.destroy()
                currentNativeAd?.destroy()
                nativeAdView = null
                currentNativeAd = null
                bannerContainer = null
            }
            if (interstitialNativeAd != null) {
                // The key is taken from the adapter itself, so it stays the same after the fields
                // below are cleared.
                val key = toString()
                interstitialNativeAd?.destroy()
                interstitialNativeAd = null
                map_na.remove(key)
                map_nl.remove(key)
            }
        }
    }

    /**
     * Because cancelFlipTimer always leaves flipTimer null, the check below always passes, and
     * each call replaces any pending timer with a new one. Timer.schedule with a single delay runs
     * FlipTimerTask once, 4000 ms later, on the timer's own background thread.
     */
    fun scheduleFlipTimer() {
        cancelFlipTimer()
        if (flipTimer == null) {
            flipTimer = Timer().also { it.schedule(FlipTimerTask(this, 2), 4000L) }
        }
    }

    /**
     * Entry point for banner requests. Reads the unit id and sub-parameter, rejects blank ids and
     * finished activities with an internal-error failure, and otherwise defers the work to
     * AdManager.runWhenReady through a DialogCallback carrying all request data.
     */
    override fun loadBannerAd(
        configuration: MediationBannerAdConfiguration,
        callback: MediationAdLoadCallback<MediationBannerAd, MediationBannerAdCallback>,
    ) {
        // Splits on the first '&' into at most two parts; for example "unitA&extra" gives unitId
        // "unitA" and subParameter "extra".
        val parts = CalculatorUtils.split(configuration.serverParameters.getString("parameter"), '&', 2, false)
        val unitId = parts[0].trim()
        val subParameter = parts[1].trim()
        val context = configuration.context
        val adSize = configuration.adSize
        // AdSize width is in dp, so for example a 728-wide leaderboard counts as a tablet and a
        // 320-wide banner does not.
        isTablet = adSize.width >= 600
        if (!CalculatorUtils.isBlank(unitId)) {
            val activity = context as? Activity
            // A context that is not an Activity passes this check; an Activity is accepted only if
            // it is neither destroyed nor finishing.
            if (!(activity != null && activity.isDestroyed) && !(activity != null && activity.isFinishing)) {
                AdManager.runWhenReady(
                    context,
                    DialogCallback(subParameter, this, context, unitId, callback, adSize)
                )
                // The early return keeps the failure call below from also running after the work
                // is handed off.
                return
            }
        }
        callback.onFailure(AdError(0, "Custom(AdMob): Internal Error", "undefined"))
    }

    /**
     * Same parsing and checks as loadBannerAd, but the deferred work is an
     * InterstitialLoadRunnable and no size is read.
     */
    override fun loadInterstitialAd(
        configuration: MediationInterstitialAdConfiguration,
        callback: MediationAdLoadCallback<MediationInterstitialAd, MediationInterstitialAdCallback>,
    ) {
        val parts = CalculatorUtils.split(configuration.serverParameters.getString("parameter"), '&', 2, false)
        val unitId = parts[0].trim()
        val subParameter = parts[1].trim()
        val context = configuration.context
        if (!CalculatorUtils.isBlank(unitId)) {
            val activity = context as? Activity
            if (!(activity != null && activity.isDestroyed) && !(activity != null && activity.isFinishing)) {
                AdManager.runWhenReady(
                    context,
                    InterstitialLoadRunnable(subParameter, this, context, unitId, callback, 0)
                )
                return
            }
        }
        callback.onFailure(AdError(0, "Custom(AdMob): Internal Error", "undefined"))
    }

    /**
     * Stops the flip timer only when a banner has been rendered; the flags alone change otherwise.
     */
    fun TreatOnPause() {
        if (!isPaused) {
            isPaused = true
            isResumed = false
            if (bannerContainer != null) {
                isActive = false
                cancelFlipTimer()
            }
        }
    }

    /**
     * Mirrors TreatOnPause. It restarts the 4-second one-shot timer, so after each resume the next
     * flip comes a full delay later.
     */
    fun TreatOnResume() {
        if (!isResumed) {
            isResumed = true
            isPaused = false
            if (bannerContainer != null) {
                isActive = true
                scheduleFlipTimer()
            }
        }
    }

    /**
     * Copies the field to a local first, so the cancel and the reset act on the same timer
     * instance.
     */
    fun cancelFlipTimer() {
        val timer = flipTimer
        if (timer != null) {
            timer.cancel()
            flipTimer = null
        }
    }

    /**
     * Both version methods return the same fixed triple.
     */
    override fun getSDKVersionInfo(): VersionInfo {
        return VersionInfo(21, 4, 0)
    }

    override fun getVersionInfo(): VersionInfo {
        return VersionInfo(21, 4, 0)
    }

    /**
     * Reports success at once, without using the context or the configurations.
     */
    override fun initialize(
        context: Context,
        callback: InitializationCompleteCallback,
        list: List<MediationConfiguration>,
    ) {
        callback.onInitializationSucceeded()
    }

    /**
     * These maps are shared by every adapter instance, and TreatOnDestroy removes entries keyed by
     * an adapter's toString().
     */
    companion object {
        var map_na: HashMap<String, Any> = HashMap()
        var map_nl: HashMap<String, Any> = HashMap()

        /**
         * Builds the banner view tree and binds the ad. The tree is nativeAdView holding
         * contentRow, a horizontal row of icon, text and call-to-action columns. The text column
         * holds mediaFrame, which stacks footerRow (headline above the badge, rating, store and
         * price row) under the hidden overlayLayout that holds the body. It then wraps the tree in
         * bannerContainer, reports success and starts the flip timer.
         */
        @JvmStatic
        fun populateNativeBanner(
            context: Context,
            adapter: DLCAD_Adapter_AdMob,
            adSize: AdSize?,
            loadCallback: MediationAdLoadCallback<MediationBannerAd, MediationBannerAdCallback>,
            nativeAd: NativeAd,
        ) {
            // If the Activity is already gone, the ad is destroyed and the method returns before
            // any view is built or any callback is called.
            if ((context as? Activity)?.isDestroyed == true) {
                nativeAd.destroy()
                return
            }
            nativeAd.setOnPaidEventListener(PaidEventListener(context, nativeAd, 1))

            adapter.currentNativeAd = nativeAd
            val spacing = CalculatorUtils.dpToPx(context, 6.0F).toInt()
            val vPadding = CalculatorUtils.dpToPx(context, 1.0F).toInt()

            // Initialize custom native banner view
            val adHeight = adSize?.getHeightInPixels(context) ?: CalculatorUtils.dpToPx(
                context,
                50.0F
            )
                .toInt()
            // Without a size, the layout assumes a 320-wide banner, which falls below the 360
            // threshold that hides the badge, the rating and the separate price view.
            val containerWidthDp = adSize?.width ?: 320

            adapter.contentRow = LinearLayoutCompat(context)
            adapter.iconColumn = LinearLayoutCompat(context)
            adapter.textColumn = LinearLayoutCompat(context)
            adapter.ctaColumn = LinearLayoutCompat(context)
            adapter.footerRow = LinearLayoutCompat(context)
            adapter.overlayLayout = LinearLayoutCompat(context)
            adapter.footerLeft = LinearLayoutCompat(context)
            adapter.footerRight = LinearLayoutCompat(context)
            adapter.mediaFrame = FrameLayout(context)
            adapter.iconView = AppCompatImageView(context)
            adapter.headlineView = AppCompatTextView(context, null as AttributeSet?)
            adapter.bodyView = AppCompatTextView(context, null as AttributeSet?)
            adapter.adBadgeView = AppCompatTextView(context, null as AttributeSet?)
            adapter.ratingBar = AppCompatRatingBar(context, null as AttributeSet?, android.R.attr.ratingBarStyleSmall)
            adapter.storeView = AppCompatTextView(context, null as AttributeSet?)
            adapter.priceView = AppCompatTextView(context, null as AttributeSet?)
            adapter.callToActionView = AppCompatButton(context, null as AttributeSet?)
            adapter.nativeAdView = NativeAdView(context).apply {
                // -1 and -2 are MATCH_PARENT and WRAP_CONTENT; the ad view fills the width and
                // wraps its height, and setMinimumHeight keeps it at least adHeight tall.
                layoutParams = FrameLayout.LayoutParams(-1, -2)
            }

            adapter.nativeAdView?.setMinimumHeight(adHeight)

            adapter.contentRow!!.apply {
                orientation = LinearLayout.HORIZONTAL
                layoutParams = LinearLayoutCompat.LayoutParams(-1, -1)
                setGravity(Gravity.TOP)
                setBackgroundColor(adapter.backgroundColor)
            }
            adapter.nativeAdView?.addView(adapter.contentRow)

            adapter.iconColumn!!.apply {
                orientation = LinearLayout.VERTICAL
                // The icon column is as wide as the ad is tall, so the icon slot is square; for a
                // 50-high banner it is adHeight by adHeight pixels.
                layoutParams = LinearLayoutCompat.LayoutParams(adHeight, -1)
                setPaddingRelative(0, 0, 0, 0)
                setGravity(Gravity.CENTER_VERTICAL)
            }
            adapter.contentRow?.addView(adapter.iconColumn)

            adapter.textColumn!!.apply {
                orientation = LinearLayout.VERTICAL
                // Zero width with weight 1 lets the text column take whatever width the icon and
                // button columns leave over.
                layoutParams = LinearLayoutCompat.LayoutParams(0, -1, 1.0f)
                setPaddingRelative(spacing, vPadding, spacing, vPadding)
                setGravity(Gravity.CENTER_VERTICAL)
            }
            adapter.contentRow?.addView(adapter.textColumn)

            adapter.ctaColumn!!.apply {
                orientation = LinearLayout.VERTICAL
                layoutParams = LinearLayoutCompat.LayoutParams(-2, -1)
                setPaddingRelative(0, 0, 0, 0)
                setGravity(Gravity.CENTER_VERTICAL or Gravity.END)
            }
            adapter.contentRow?.addView(adapter.ctaColumn)

            adapter.mediaFrame!!.apply {
                layoutParams = FrameLayout.LayoutParams(-1, -1)
                setPaddingRelative(0, 0, 0, 0)
            }
            adapter.textColumn?.addView(adapter.mediaFrame)

            adapter.footerRow!!.apply {
                orientation = LinearLayout.VERTICAL
                layoutParams = LinearLayoutCompat.LayoutParams(-1, -1)
                setPaddingRelative(0, 0, 0, 0)
                setGravity(Gravity.CENTER)
            }
            adapter.mediaFrame?.addView(adapter.footerRow)

            adapter.hasMediaLayout = true

            adapter.overlayLayout!!.apply {
                orientation = LinearLayout.VERTICAL
                layoutParams = LinearLayoutCompat.LayoutParams(-1, -1)
                setPaddingRelative(0, 0, 0, 0)
                setGravity(Gravity.START or Gravity.CENTER_VERTICAL)
                // The body's overlay starts invisible on top of footerRow in the same FrameLayout;
                // as INVISIBLE it still takes up space, so showing it later does not move the
                // layout.
                visibility = View.INVISIBLE
            }
            adapter.mediaFrame?.addView(adapter.overlayLayout)

            adapter.footerLeft!!.apply {
                orientation = LinearLayout.HORIZONTAL
                // Both footer halves get zero height with weight 1, splitting footerRow's height
                // evenly between the headline row and the detail row.
                layoutParams = LinearLayoutCompat.LayoutParams(-1, 0, 1.0f)
                setPaddingRelative(0, vPadding, 0, vPadding)
                setGravity(Gravity.START or Gravity.BOTTOM)
            }
            adapter.footerRow?.addView(adapter.footerLeft)

            adapter.footerRight!!.apply {
                orientation = LinearLayout.HORIZONTAL
                layoutParams = LinearLayoutCompat.LayoutParams(-1, 0, 1.0f)
                setPaddingRelative(0, vPadding, 0, vPadding)
                setGravity(Gravity.START or Gravity.CENTER_VERTICAL)
            }
            adapter.footerRow?.addView(adapter.footerRight)

            adapter.iconView!!.apply {
                layoutParams = ViewGroup.LayoutParams(-1, -1)
                setPaddingRelative(0, 0, 0, 0)
                scaleType = ImageView.ScaleType.FIT_XY
            }
            adapter.iconColumn?.addView(adapter.iconView)

            adapter.headlineView!!.apply {
                layoutParams = LinearLayoutCompat.LayoutParams(-2, -2)
                setGravity(Gravity.START or Gravity.CENTER_VERTICAL)
                val hColor = adapter.primaryTextColor
                maxLines = 1
                setPaddingRelative(0, 0, 0, 0)
                setTextColor(hColor)
                setTypeface(null, Typeface.BOLD)
                textSize = 14.0f
                ellipsize = TextUtils.TruncateAt.END
            }
            adapter.footerLeft?.addView(adapter.headlineView)

            adapter.bodyView!!.apply {
                layoutParams = LinearLayoutCompat.LayoutParams(-2, -2)
                setGravity(Gravity.START or Gravity.CENTER_VERTICAL)
                minEms = 200
                maxLines = 3
                setPaddingRelative(0, 0, 0, 0)
                setTextColor(adapter.primaryTextColor)
                if (Build.VERSION.SDK_INT >= 28) {
                    isFallbackLineSpacing = false
                }
                textSize = 13.0f
                ellipsize = TextUtils.TruncateAt.END
            }
            adapter.overlayLayout?.addView(adapter.bodyView)

            if (containerWidthDp >= 360) {
                // The badge is created only for ads at least 360 wide; narrower banners get no
                // badge view at all.
                adapter.adBadgeView!!.apply {
                    layoutParams = LinearLayoutCompat.LayoutParams(-2, -2)
                    gravity = Gravity.CENTER
                    val badgeColor = adapter.badgeColor
                    val badgeTextColor = adapter.badgeTextColor
                    val hPad = CalculatorUtils.dpToPx(context, 6.0F).toInt()
                    val cornerPx = CalculatorUtils.dpToPx(context, 3.0F).toInt()
                    var badgeText = context.getString(R.string.ads_ads)
                    // Long localized labels fall back to "Ad" on left-to-right layouts
                    if (badgeText.length > 2) {
                        var isLtr = true
                        try {
                            val r = context.getResources()
                            val c = r?.getConfiguration()
                            val isRtl = r != null && c != null && c.getLayoutDirection() == View.LAYOUT_DIRECTION_RTL
                            isLtr = !isRtl
                        } catch (_: Exception) { }
                        if (isLtr) {
                            badgeText = "Ad"
                        }
                    }
                    // Both gradient stops share one color, so the background is a flat rounded
                    // rectangle.
                    val badgeBg = GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP, intArrayOf(badgeColor, badgeColor))
                    badgeBg.gradientRadius = 90.0f
                    badgeBg.cornerRadius = cornerPx.toFloat()
                    badgeBg.setStroke(0, 0)
                    // minWidth and minHeight are raw pixel values, not dp.
                    minWidth = 15
                    minHeight = 15
                    maxLines = 1
                    setPaddingRelative(hPad, 0, hPad, 0)
                    background = badgeBg
                    textSize = 13.0f
                    setTextColor(badgeTextColor)
                    text = badgeText
                }
                adapter.footerRight?.addView(adapter.adBadgeView)
            }

            adapter.ratingBar!!.apply {
                val lp = LinearLayoutCompat.LayoutParams(-2, -2)
                lp.setMarginStart(spacing)
                lp.setMarginEnd(spacing)
                layoutParams = lp
                val progDrawable: Drawable? = this.progressDrawable
                if (Build.VERSION.SDK_INT >= 29) {
                    // API 29 and later use BlendModeColorFilter; older versions use the PorterDuff
                    // overload for the same SRC_ATOP tint.
                    progDrawable?.colorFilter = BlendModeColorFilter(adapter.secondaryTextColor, BlendMode.SRC_ATOP)
                } else {
                    progDrawable?.setColorFilter(adapter.secondaryTextColor, PorterDuff.Mode.SRC_ATOP)
                }
                // Indicator-only with 0.1 steps, so a rating such as 4.3 is drawn as 4.3 stars; it
                // stays hidden until binding finds a rating to show.
                stepSize = 0.1f
                setIsIndicator(true)
                visibility = View.GONE
            }
            adapter.footerRight?.addView(adapter.ratingBar)

            adapter.storeView!!.apply {
                layoutParams = LinearLayoutCompat.LayoutParams(-2, -2)
                setGravity(Gravity.CENTER)
                // Side padding is added only when the badge exists, keeping the store text apart
                // from it.
                val hPad = if (containerWidthDp >= 360) CalculatorUtils.dpToPx(context, 6.0F).toInt() else 0
                minWidth = 15
                minHeight = 15
                maxLines = 1
                setPaddingRelative(hPad, 0, hPad, 0)
                setTextColor(adapter.secondaryTextColor)
                textSize = 13.0f
                ellipsize = TextUtils.TruncateAt.END
                visibility = View.GONE
            }
            adapter.footerRight?.addView(adapter.storeView)

            adapter.priceView!!.apply {
                layoutParams = LinearLayoutCompat.LayoutParams(-2, -2)
                setGravity(Gravity.CENTER)
                val hPad = CalculatorUtils.dpToPx(context, 1.0F).toInt()
                minWidth = 15
                minHeight = 15
                maxLines = 1
                setPaddingRelative(hPad, 0, hPad, 0)
                setTextColor(adapter.secondaryTextColor)
                textSize = 13.0f
                visibility = View.GONE
            }
            adapter.footerRight?.addView(adapter.priceView)

            adapter.callToActionView!!.apply {
                layoutParams = LinearLayoutCompat.LayoutParams(-2, -1)
                setGravity(Gravity.CENTER)
                val bgColor = adapter.buttonColor
                val btnTextColor = adapter.buttonTextColor
                val hPad = CalculatorUtils.dpToPx(context, 6.0F).toInt() * 2
                val strokePx = CalculatorUtils.dpToPx(context, 0.0F).toInt()
                // The pressed shade mixes bgColor and primaryTextColor with a 0.9 factor through
                // blendColors.
                val pressColor = CalculatorUtils.blendColors(0.9f, bgColor, adapter.primaryTextColor)

                val pressBg = GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP, intArrayOf(pressColor, pressColor))
                val normalBg = GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP, intArrayOf(bgColor, bgColor))
                val stateList = StateListDrawable()

                pressBg.gradientRadius = 90.0f
                normalBg.gradientRadius = 90.0f
                pressBg.cornerRadius = 0.0f
                normalBg.cornerRadius = 0.0f
                pressBg.setStroke(strokePx, 0)
                normalBg.setStroke(strokePx, 0)

                // StateListDrawable uses the first state that matches, so the empty catch-all
                // state must come last, or it would hide the pressed and selected shade.
                stateList.addState(intArrayOf(android.R.attr.state_pressed), pressBg)
                stateList.addState(intArrayOf(android.R.attr.state_selected), pressBg)
                stateList.addState(intArrayOf(), normalBg)

                background = stateList
                // Minimum width is 96 dp, or 192 dp on tablets; the binding code below also caps
                // the maximum width from these same bases.
                minimumWidth = CalculatorUtils.dpToPx(context, if (adapter.isTablet) 192.0f else 96.0f).toInt()
                setPaddingRelative(hPad, 0, hPad, 0)
                setTextColor(btnTextColor)
                setTypeface(null, Typeface.BOLD)
                textSize = 14.0f
                elevation = 0.0f
                // Removing the state list animator together with zero elevation keeps the button
                // flat, with no shadow, when pressed.
                stateListAnimator = null
            }
            adapter.ctaColumn?.addView(adapter.callToActionView)

            // Bind native ad assets
            if (nativeAd.headline != null) {
                // Each asset is registered with nativeAdView only when present, so the SDK tracks
                // just the views that show ad content.
                adapter.headlineView?.text = nativeAd.headline
                adapter.nativeAdView?.headlineView = adapter.headlineView
            }
            if (nativeAd.body != null) {
                adapter.bodyView?.text = nativeAd.body
                adapter.nativeAdView?.bodyView = adapter.bodyView
            }
            if (nativeAd.callToAction != null) {
                adapter.callToActionView?.text = nativeAd.callToAction
                // Labels of 13 characters or more that contain a space get a cap of 1.1 times the
                // base width and two lines at 13 sp. Long labels without spaces get a cap of 1.5
                // times the base width, one line and 12 sp. Shorter labels keep 14 sp on one line
                // capped at 1.5 times the base. For example, "Install now" (11 characters) on a
                // phone gets a 144 dp cap.
                val ctaLength = adapter.callToActionView?.text.toString().length
                // Long labels with spaces wrap to two lines, others stay on one wider line
                if (ctaLength >= 13) {
                    val ctaText = adapter.callToActionView?.text
                    val noSpace = adapter.callToActionView != null && ctaText != null && !ctaText.contains(" ")
                    if (!noSpace) {
                        val maxWidthDp = if (adapter.isTablet) 192.0f else 96.0f
                        adapter.callToActionView?.maxWidth = CalculatorUtils.dpToPx(context, maxWidthDp * 1.1f).toInt()
                        adapter.callToActionView?.maxLines = 2
                    } else {
                        val maxWidthDp = if (adapter.isTablet) 192.0f else 96.0f
                        adapter.callToActionView?.maxWidth = CalculatorUtils.dpToPx(context, maxWidthDp * 1.5f).toInt()
                        adapter.callToActionView?.maxLines = 1
                    }
                } else {
                    val maxWidthDp = if (adapter.isTablet) 192.0f else 96.0f
                    adapter.callToActionView?.maxWidth = CalculatorUtils.dpToPx(context, maxWidthDp * 1.5f).toInt()
                    adapter.callToActionView?.maxLines = 1
                }
                if (ctaLength >= 13) {
                    val ctaText = adapter.callToActionView?.text
                    val hasSpace = adapter.callToActionView != null && ctaText != null && ctaText.contains(" ")
                    if (!hasSpace) {
                        adapter.callToActionView?.textSize = 12.0f
                    } else {
                        adapter.callToActionView?.textSize = 13.0f
                    }
                }
                adapter.nativeAdView?.callToActionView = adapter.callToActionView
            }
            // When there is no icon, the first image asset is used instead; with neither, the icon
            // view stays empty and is not registered.
            if (nativeAd.icon == null) {
                val images = nativeAd.images
                if (images.size > 0) {
                    adapter.iconView?.setImageDrawable(images[0].drawable)
                    adapter.nativeAdView?.setIconView(adapter.iconView)
                }
            } else {
                adapter.iconView?.setImageDrawable(nativeAd.icon?.drawable)
                adapter.nativeAdView?.setIconView(adapter.iconView)
            }
            // A non-blank advertiser takes priority: it is shown in storeView, and the rating and
            // price are cleared and hidden.
            if (!CalculatorUtils.isBlank(nativeAd.advertiser)) {
                adapter.priceView?.text = ""
                adapter.priceView?.visibility = View.GONE
                adapter.ratingBar?.rating = 0.0f
                adapter.ratingBar?.visibility = View.GONE
                if (nativeAd.advertiser != null) {
                    adapter.storeView?.visibility = View.VISIBLE
                    adapter.storeView?.text = nativeAd.advertiser
                    adapter.nativeAdView?.setAdvertiserView(adapter.storeView)
                }
            } else {
                var displayedExtra = false
                // Otherwise the detail slot goes first to a positive star rating (only at 360 wide
                // or more), then to the store name. A price goes into storeView if nothing is
                // shown yet, or into priceView beside it when the ad is wide enough. For example,
                // a 320-wide ad with a rating, a store and a price shows only the store.
                if (nativeAd.starRating != null && nativeAd.starRating!!.toFloat() > 0.0f && containerWidthDp >= 360) {
                    adapter.ratingBar?.rating = nativeAd.starRating!!.toFloat()
                    adapter.ratingBar?.visibility = View.VISIBLE
                    adapter.nativeAdView?.starRatingView = adapter.ratingBar
                    displayedExtra = true
                }
                if (nativeAd.store != null && !CalculatorUtils.isBlank(nativeAd.store) && !displayedExtra) {
                    adapter.storeView?.text = nativeAd.store
                    adapter.storeView?.visibility = View.VISIBLE
                    adapter.nativeAdView?.setStoreView(adapter.storeView)
                    displayedExtra = true
                }
                if (nativeAd.price != null && !CalculatorUtils.isBlank(nativeAd.price)) {
                    if (!displayedExtra) {
                        adapter.storeView?.text = nativeAd.price
                        adapter.storeView?.visibility = View.VISIBLE
                        adapter.nativeAdView?.setPriceView(adapter.storeView)
                        displayedExtra = true
                    } else if (containerWidthDp >= 360) {
                        adapter.priceView?.text = nativeAd.price
                        adapter.priceView?.visibility = View.VISIBLE
                        adapter.nativeAdView?.setPriceView(adapter.priceView)
                        displayedExtra = true
                    }
                }
                // As a last resort the call-to-action text fills storeView, but it is not
                // registered as an asset view.
                if (nativeAd.callToAction != null && !displayedExtra) {
                    adapter.storeView?.text = nativeAd.callToAction
                    adapter.storeView?.visibility = View.VISIBLE
                }
            }

            // Attach native ad to view
            adapter.nativeAdView?.setNativeAd(nativeAd)
            // A non-null bannerContainer is what the pause, resume and destroy handlers check for,
            // so it is set only once the view is complete.
            adapter.bannerContainer = FrameLayout(context).apply {
                layoutParams = FrameLayout.LayoutParams(-1, -1)
            }
            adapter.bannerContainer?.addView(adapter.nativeAdView)

            // Notify ad loaded
            adapter.bannerCallback = loadCallback.onSuccess(BannerShowRunnable(adapter, 2))

            // Register the banner and start the flip timer
            AdManager.destroyOtherBanners(adapter)
            adapter.isActive = true
            adapter.scheduleFlipTimer()
        }
    }
}
