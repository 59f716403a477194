/*
 * Acts as a Google Mobile Ads mediation adapter that loads and shows MoPub standard banners,
 * native banners, standard interstitials and native interstitials. loadBannerAd and
 * loadInterstitialAd take an event class and a keyword from the "parameter" server value and pass
 * them, with this adapter, to AdLoadTracker's loader inside a BannerLoadCallback or
 * InterstitialLoadCallback. The Request* methods start MoPub loads whose listeners are built
 * around this adapter. The Download* methods turn a loaded NativeAd either into a hand-built
 * layout (MakeNativeBannerView, then AddNativeBannerView) or into a renderer-made view, and report
 * success or failure to the mediation callback. The many view, color and ad fields are shared
 * state across these steps, and the Treat* lifecycle methods and the refresh Timer act on that
 * state. Native interstitials are shown in DLCAD_Adapter_MoPub_Activity, with the ad objects
 * handed over through the companion maps under this adapter's toString() key.
 */
package com.braleria.dlcalculator

import units.DimensionUtil

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.BlendMode
import android.graphics.BlendModeColorFilter
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.Typeface
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.StateListDrawable
import android.media.AudioManager
import android.os.Build
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RatingBar
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.widget.g3_2

import com.facebook.ads.AdOptionsView
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdRequest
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
import com.mopub.common.util.Drawables
import com.mopub.mobileads.MoPubInterstitial
import com.mopub.mobileads.MoPubView
import com.mopub.nativeads.FacebookAdRenderer
import com.mopub.nativeads.MoPubNative
import com.mopub.nativeads.MoPubStaticNativeAdRenderer
import com.mopub.nativeads.NativeAd
import com.mopub.nativeads.NativeImageHelper
import com.mopub.nativeads.RequestParameters
import com.mopub.nativeads.StaticNativeAd
import com.mopub.nativeads.ViewBinder

import audio.AudioState

import prefs.PreferenceUtil

import ui.ViewUtils

import ads.AdLoadListener
import ads.AdLoadTracker
import ads.AutoRefreshTask
import ads.BannerLoadCallback
import ads.ImageDownloadTask
import ads.InterstitialAdListener
import ads.InterstitialLoadCallback
import ads.MediatedBannerAd
import ads.MediatedInterstitialAd
import ads.NativeBannerImageListener
import ads.NativeBannerNetworkListener
import ads.PrivacyIconClickListener

import java.net.URL
import java.util.EnumSet
import java.util.HashMap
import java.util.Timer

/**
 * MoPub 미디에이션 어댑터
 */
@SuppressLint("NewApi")
class DLCAD_Adapter_MoPub : Adapter() {
    var adCounter = 0
    /**
     * 광고 폭 600dp 이상 여부
     */
    var isTablet = false
    /**
     * 배너 광고 노출 여부
     */
    var isBannerShown = false
    /**
     * Set to true in both native banner paths once mediaColumn points at a layout column. Neither
     * path clears it.
     */
    var hasNativeLayout = false
    /**
     * 네이티브 전면 광고 사용 여부
     */
    var showNative = false
    // Resources
    /**
     * 배경색
     */
    var backgroundColor = 0
    /**
     * 글자색
     */
    var titleColor = 0
    /**
     * 강조색
     */
    var accentColor = 0
    /**
     * Ad 배경색
     */
    var adTagBackgroundColor = 0
    /**
     * Ad 글자색
     */
    var adTagTextColor = 0
    /**
     * CTA 버튼 배경색
     */
    var ctaBackgroundColor = 0
    /**
     * CTA 버튼 글자색
     */
    var ctaTextColor = 0
    // Interstitial
    /**
     * 전면 광고 객체
     */
    var interstitial: MoPubInterstitial? = null
    /**
     * 전면 광고 콜백 객체
     */
    var interstitialCallback: MediationInterstitialAdCallback? = null
    /**
     * 전면 광고 로더
     */
    var nativeInterstitialLoader: MoPubNative? = null
    /**
     * 전면 광고 결과
     */
    var nativeInterstitialAd: StaticNativeAd? = null
    /**
     * 전면 광고 페이스북 결과
     */
    var facebookInterstitialAd: NativeAd? = null
    /**
     * 메인 이미지
     */
    var mainImageDrawable: Drawable? = null
    /**
     * 아이콘 이미지
     */
    var iconDrawable: Drawable? = null
    /**
     * 네이티브 전면 광고 콜백 객체
     */
    var interstitialShowCallback: MediationInterstitialAdCallback? = null
    // Life Cycle
    /**
     * onResume 호출 여부
     */
    var isResumed = false
    /**
     * onPause 호출 여부
     */
    var isPaused = false
    /**
     * onDestroy 처리 여부
     */
    var isDestroyed = false
    /**
     * 배너 광고 객체
     */
    var bannerView: MoPubView? = null
    /**
     * 배너 광고 콜백 객체
     */
    var bannerCallback: MediationBannerAdCallback? = null
    /**
     * 배너 광고 컨테이너 - 자체 구성 네이티브
     */
    var bannerContainer: FrameLayout? = null
    /**
     * 배너 광고 컨테이너 - 렌더러 네이티브
     */
    var nativeBannerContainer: FrameLayout? = null
    /**
     * 네이티브 광고 콜백 객채
     */
    var nativeBannerCallback: MediationBannerAdCallback? = null
    /**
     * 네이티브 광고 로더 객체
     */
    var nativeBannerLoader: MoPubNative? = null
    /**
     * 네이티브 광고 결과
     */
    var nativeBannerAd: StaticNativeAd? = null
    /**
     * 네이티브 광고 레이아웃 - 루트
     */
    var nativeBannerRoot: FrameLayout? = null
    /**
     * 네이티브 광고 레이아웃 - 가로
     */
    var nativeBannerRow: LinearLayout? = null
    /**
     * 네이티브 광고 레이아웃 - 아이콘 컬럼
     */
    var iconColumn: LinearLayout? = null
    /**
     * 네이티브 광고 레이아웃 - 본문 컬럼(제목, 설명, 별점)
     */
    var bodyColumn: LinearLayout? = null
    /**
     * 네이티브 광고 레이아웃 - CTA 버튼 부붐
     */
    var ctaColumn: LinearLayout? = null
    /**
     * 네이티브 광고 레이아웃 - 제목/정보 세로
     */
    var mediaColumn: LinearLayout? = null
    /**
     * 네이티브 광고 레이아웃 - 감추기 세로
     */
    var hiddenColumn: LinearLayout? = null
    /**
     * 네이티브 광고 레이아웃 - 제목 가로
     */
    var textRow: LinearLayout? = null
    /**
     * 네이티브 광고 레이아웃 - 정보 가로 (Ad 태그, 별점, 광고주)
     */
    var infoRow: LinearLayout? = null
    /**
     * 네이티브 광고 레이아웃 - 본문 프레임
     */
    var mediaContainer: FrameLayout? = null
    /**
     * 네이티브 광고 레이아웃 - 정보 아이콘
     */
    var privacyIcon: ImageView? = null
    /**
     * 네이티브 광고 레이아웃 - 아이콘 이미지
     */
    var mainImage: ImageView? = null
    // TextViews
    /**
     * 네이티브 광고 레이아웃 - 본문 제목
     */
    var titleView: TextView? = null
    /**
     * 네이티브 광고 레이아웃 - 본문 설명
     */
    var bodyView: TextView? = null
    /**
     * 네이티브 광고 레이아웃 - 본문 Ad Tag
     */
    var adTagView: TextView? = null
    /**
     * 네이티브 광고 레이아웃 - 본문 광고주명
     */
    var advertiserView: TextView? = null
    /**
     * 네이티브 광고 레이아웃 - 본문 별점
     */
    var ratingBar: RatingBar? = null
    /**
     * 네이티브 광고 레이아웃 - CTA 버튼
     */
    var ctaButton: Button? = null
    // Timer 객체
    /**
     * 배너 동작관련 Timer 객체
     */
    var refreshTimer: Timer? = null

    /**
     * 자체 구성한 네이티브 배너를 컨테이너에 붙이고 로딩 성공 처리
     */
    fun AddNativeBannerView(
        context: Context,
        callback: MediationAdLoadCallback<MediationBannerAd, MediationBannerAdCallback>
    ) {
        // Expects MakeNativeBannerView to have built nativeBannerRoot already. Each call wraps
        // that root in a new container that fills its parent and replaces any earlier
        // bannerContainer.
        bannerContainer = FrameLayout(context)
        bannerContainer?.layoutParams = FrameLayout.LayoutParams(MATCH_PARENT, MATCH_PARENT)
        bannerContainer?.addView(nativeBannerRoot)
        // onSuccess returns the banner callback that is kept for later events. The hand-built
        // layout passes 0 to MediatedBannerAd, while the renderer path in DownloadNativeBannerView
        // passes 1.
        nativeBannerCallback = callback.onSuccess(MediatedBannerAd(this, 0))
        // This runs only after the load has succeeded, so AdLoadTracker receives this adapter as
        // the banner that now holds a result.
        AdLoadTracker.instance.destroyOtherBanners(this)
        // Marking the banner as shown before the timer starts matches the order that TreatOnResume
        // uses.
        isBannerShown = true
        // Schedules a single AutoRefreshTask for 4000 ms later. Any timer that was already pending
        // is cancelled first.
        startRefreshTimer()
    }

    /**
     * 네이티브 배너 결과 처리 (정적 광고는 아이콘 다운로드, 그 외는 렌더러 레이아웃 사용)
     */
    fun DownloadNativeBannerView(
        context: Context?,
        ad: NativeAd?,
        callback: MediationAdLoadCallback<MediationBannerAd, MediationBannerAdCallback>,
        size: AdSize?
    ) {
        // The type of the wrapped base ad chooses the path: a StaticNativeAd is laid out by hand,
        // any other non-null base ad is drawn by its renderer, and a null ad or null base ad
        // counts as no fill.
        val baseAd = ad?.baseNativeAd
        val imageUrls = HashMap<String, URL>()
        var isRendered = false
        if (baseAd is StaticNativeAd) {
            nativeBannerAd = baseAd
            try {
                imageUrls.clear()
                // URL throws for a null or malformed icon URL. The catch below turns that into an
                // internal error instead of a crash.
                imageUrls["icon_key"] = URL(nativeBannerAd?.iconImageUrl)
                // Only the icon is requested for banners. The listener receives the context, size
                // and callback so that it can build the layout once the image arrives.
                ImageDownloadTask(NativeBannerImageListener(this, context, size, callback), 0).execute(imageUrls)
            } catch (e: Exception) {
                reportBannerInternalError(callback)
            }
        } else if (baseAd != null) {
            // Without an AdSize the banner falls back to 320 dp wide. For example, at density 2.0
            // that gives 640 px. With no context, a fixed 960 px is used instead.
            val widthPx = size?.getWidthInPixels(context)
                ?: (if (context == null) 960f else DimensionUtil.toPixels(context, TypedValue.COMPLEX_UNIT_DIP, 320f)).toInt()
            // The height follows the same fallback as the width: 50 dp (100 px at density 2.0), or
            // a fixed 150 px when there is no context.
            val heightPx = size?.getHeightInPixels(context)
                ?: (if (context == null) 150f else DimensionUtil.toPixels(context, TypedValue.COMPLEX_UNIT_DIP, 50f)).toInt()
            // The width in dp decides whether the Ad tag and the advertiser padding are used. The
            // default of 320 is below the 360 threshold, so both are dropped.
            val widthDp = size?.width ?: 320
            if (context != null) {
                TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 6f, context.resources.displayMetrics)
            }
            // This container is kept in nativeBannerContainer, and TreatOnPause, TreatOnResume and
            // TreatOnDestroy check that field to know that a renderer banner is live.
            val container = FrameLayout(context)
            nativeBannerContainer = container
            container.layoutParams = FrameLayout.LayoutParams(MATCH_PARENT, MATCH_PARENT)
            container.minimumWidth = widthPx
            container.minimumHeight = heightPx
            // The ad!! cannot fail, because baseAd was non-null only if ad was non-null. The
            // context, however, must be non-null here.
            val adView = ad!!.createAdView(context!!, container)
            ad.renderAdView(adView)
            adView.minimumWidth = widthPx
            adView.minimumHeight = heightPx
            container.addView(adView)
            // This root id exists only in the ads_fan_native_banner layout. If it is missing,
            // isRendered stays false and the load is reported as no fill.
            val rootLayout = container.findViewById<LinearLayout>(R.id.ads_fan_native_banner_all)
            if (rootLayout != null) {
                rootLayout.setBackgroundColor(backgroundColor)
                mediaColumn = container.findViewById(R.id.ads_fan_native_banner_mid_a)
                hasNativeLayout = true
                hiddenColumn = container.findViewById(R.id.ads_fan_native_banner_mid_b)
                // The body column starts invisible. FireFlipTimer reads the body text in it to
                // decide whether the refresh timer keeps running.
                hiddenColumn?.visibility = View.INVISIBLE
                titleView = container.findViewById(R.id.ads_fan_native_banner_title)
                styleTitleText(titleView, titleColor)
                bodyView = container.findViewById(R.id.ads_fan_native_banner_body)
                styleBodyText(bodyView, titleColor)
                adTagView = container.findViewById(R.id.ads_fan_native_banner_adtag)
                // At 360 dp and wider the Ad tag is styled. Below that, for example at the default
                // 320, it is removed from the layout with GONE.
                if (widthDp >= 360) {
                    styleAdTag(context, adTagView, adTagBackgroundColor, adTagTextColor)
                } else {
                    adTagView?.visibility = View.GONE
                }
                advertiserView = container.findViewById(R.id.ads_fan_native_banner_advertiser)
                styleAdvertiserText(context, advertiserView, accentColor, widthDp >= 360)
                val adChoiceLayout = container.findViewById<RelativeLayout>(R.id.ads_fan_native_banner_adchoice)
                // The AdChoices icon is restyled only when the AdChoices layout holds exactly one
                // child and that child is an AdOptionsView. Any other content is left as rendered.
                if (adChoiceLayout.childCount == 1) {
                    val child = adChoiceLayout.getChildAt(0)
                    if (child is AdOptionsView) {
                        child.setIconColor(accentColor)
                        child.setSingleIcon(true)
                        child.setIconSizeDp(23)
                    }
                }
                ctaButton = container.findViewById(R.id.ads_fan_native_banner_cta)
                styleCtaButton(context, ctaButton, ctaBackgroundColor, ctaTextColor, titleColor)
                isRendered = true
            }
            if (isRendered) {
                // Success here follows the same sequence as AddNativeBannerView, but with type
                // code 1 for the renderer layout.
                nativeBannerCallback = callback.onSuccess(MediatedBannerAd(this, 1))
                AdLoadTracker.instance.destroyOtherBanners(this)
                isBannerShown = true
                startRefreshTimer()
            } else {
                reportNoFill(callback)
            }
        } else {
            reportNoFill(callback)
        }
    }

    /**
     * 네이티브 전면 광고 결과 처리 (정적 광고는 이미지 다운로드 후 처리)
     */
    fun DownloadNativeInterstitialView(
        ad: NativeAd?,
        callback: MediationAdLoadCallback<MediationInterstitialAd, MediationInterstitialAdCallback>
    ) {
        // A static ad needs both images downloaded before success can be reported. Any other
        // non-null base ad succeeds at once, because its renderer draws the content.
        val baseAd = ad?.baseNativeAd
        val imageUrls = HashMap<String, URL>()
        if (baseAd is StaticNativeAd) {
            nativeInterstitialAd = baseAd
            try {
                imageUrls.clear()
                // Both the main image and the icon URL go into one map. A null or malformed URL
                // throws before the download starts and becomes an internal error.
                imageUrls["image_key"] = URL(nativeInterstitialAd?.mainImageUrl)
                imageUrls["icon_key"] = URL(nativeInterstitialAd?.iconImageUrl)
                // The 1 passed here differs from the 0 used for the banner icon download.
                ImageDownloadTask(AdLoadListener(this, callback), 1).execute(imageUrls)
            } catch (e: Exception) {
                reportInterstitialInternalError(callback)
            }
        } else if (baseAd != null) {
            // The whole NativeAd wrapper is stored, not its base ad, because showInterstitial
            // hands this object to the activity through map_na.
            facebookInterstitialAd = ad
            // The returned callback is the one that showInterstitial later uses to report failures
            // to show.
            interstitialShowCallback = callback.onSuccess(MediatedInterstitialAd(this, 0))
            AdLoadTracker.instance.destroyOtherInterstitials(this)
        } else {
            callback.onFailure(AdError(AdRequest.ERROR_CODE_NO_FILL, "Custom(MoPub): No Fill", "undefined"))
        }
    }

    /**
     * 본문이 비어 있으면 타이머를 멈추고, 아니면 메인 스레드에서 배너 전환
     */
    fun FireFlipTimer() {
        // An empty body text stops the refresh cycle. Otherwise a g3_2 built from this adapter and
        // 8 is posted to the main thread, because view changes must run there and not on the Timer
        // thread.
        if (ViewUtils.isEmpty(bodyView?.text)) {
            stopRefreshTimer()
        } else {
            ViewUtils.runOnMainThread(g3_2(this, 8))
        }
    }

    /**
     * 정적 네이티브 광고로 배너 레이아웃을 직접 구성
     */
    fun MakeNativeBannerView(context: Context, ad: StaticNativeAd, drawable: Drawable?, size: AdSize?) {
        // Builds this view tree: a root FrameLayout holds the privacy icon and a horizontal row.
        // The row holds a square icon column, a weighted body column and a CTA column. The body
        // column's frame stacks the visible title/info column over an invisible column that holds
        // the body text.
        val paddingPx = ViewUtils.dpToPx(context, 6f).toInt()
        val thinPaddingPx = ViewUtils.dpToPx(context, 1f).toInt()
        val widthPx = size?.getWidthInPixels(context) ?: ViewUtils.dpToPx(context, 320f).toInt()
        val heightPx = size?.getHeightInPixels(context) ?: ViewUtils.dpToPx(context, 50f).toInt()
        // Rounds 20 dp to the nearest pixel. For example, at density 2.625 that is 52.5 + 0.5 = 53
        // px.
        val privacyIconSizePx = (context.resources.displayMetrics.density * 20f + 0.5f).toInt()
        val widthDp = size?.width ?: 320
        // Every call creates fresh views and overwrites the fields, so the views from an earlier
        // banner are no longer referenced by this adapter.
        nativeBannerRow = LinearLayout(context)
        iconColumn = LinearLayout(context)
        bodyColumn = LinearLayout(context)
        ctaColumn = LinearLayout(context)
        mediaColumn = LinearLayout(context)
        hiddenColumn = LinearLayout(context)
        textRow = LinearLayout(context)
        infoRow = LinearLayout(context)
        mediaContainer = FrameLayout(context)
        privacyIcon = ImageView(context)
        mainImage = ImageView(context)
        titleView = TextView(context)
        bodyView = TextView(context)
        adTagView = TextView(context)
        ratingBar = RatingBar(context, null, android.R.attr.ratingBarStyleSmall)
        advertiserView = TextView(context)
        ctaButton = Button(context)

        // 루트
        val rootParams = FrameLayout.LayoutParams(MATCH_PARENT, heightPx)
        rootParams.marginStart = 0
        rootParams.topMargin = 0
        rootParams.marginEnd = 0
        rootParams.bottomMargin = 0
        nativeBannerRoot = FrameLayout(context)
        nativeBannerRoot?.layoutParams = rootParams
        nativeBannerRoot?.minimumWidth = widthPx
        nativeBannerRoot?.minimumHeight = heightPx
        // The privacy icon is added with no params, so FrameLayout gives it default
        // FrameLayout.LayoutParams. The cast further down relies on that.
        nativeBannerRoot?.addView(privacyIcon)

        // 가로
        val rowParams = LinearLayout.LayoutParams(MATCH_PARENT, MATCH_PARENT)
        nativeBannerRow?.orientation = LinearLayout.HORIZONTAL
        nativeBannerRow?.layoutParams = rowParams
        nativeBannerRow?.setGravity(Gravity.START or Gravity.BOTTOM)
        nativeBannerRow?.setBackgroundColor(backgroundColor)
        nativeBannerRow?.minimumWidth = widthPx
        nativeBannerRow?.minimumHeight = heightPx
        // The row is added after the icon and therefore draws above it, which is why the icon is
        // brought to the front later.
        nativeBannerRoot?.addView(nativeBannerRow)

        // 아이콘 컬럼
        val iconColumnParams = LinearLayout.LayoutParams(heightPx, MATCH_PARENT)
        iconColumn?.orientation = LinearLayout.VERTICAL
        iconColumn?.layoutParams = iconColumnParams
        iconColumn?.setPaddingRelative(0, 0, 0, 0)
        iconColumn?.setGravity(Gravity.CENTER_VERTICAL)
        nativeBannerRow?.addView(iconColumn)

        // 본문 컬럼
        val bodyColumnParams = LinearLayout.LayoutParams(0, MATCH_PARENT, 1f)
        bodyColumn?.orientation = LinearLayout.VERTICAL
        bodyColumn?.layoutParams = bodyColumnParams
        bodyColumn?.setPaddingRelative(paddingPx, thinPaddingPx, paddingPx, thinPaddingPx)
        bodyColumn?.setGravity(Gravity.CENTER_VERTICAL)
        nativeBannerRow?.addView(bodyColumn)

        // CTA 컬럼
        val ctaColumnParams = LinearLayout.LayoutParams(WRAP_CONTENT, MATCH_PARENT)
        ctaColumn?.orientation = LinearLayout.VERTICAL
        ctaColumn?.layoutParams = ctaColumnParams
        ctaColumn?.setPaddingRelative(0, 0, 0, 0)
        ctaColumn?.setGravity(Gravity.END or Gravity.CENTER_VERTICAL)
        nativeBannerRow?.addView(ctaColumn)

        // 본문 프레임
        val mediaContainerParams = FrameLayout.LayoutParams(MATCH_PARENT, MATCH_PARENT)
        mediaContainer?.layoutParams = mediaContainerParams
        mediaContainer?.setPaddingRelative(0, 0, 0, 0)
        bodyColumn?.addView(mediaContainer)

        // 제목/정보 세로
        val mediaColumnParams = LinearLayout.LayoutParams(MATCH_PARENT, MATCH_PARENT)
        mediaColumn?.orientation = LinearLayout.VERTICAL
        mediaColumn?.layoutParams = mediaColumnParams
        mediaColumn?.setPaddingRelative(0, 0, 0, 0)
        mediaColumn?.setGravity(Gravity.CENTER)
        // The mediaColumn and hiddenColumn below share one FrameLayout, so they occupy the same
        // space. Only visibility decides which one is seen.
        mediaContainer?.addView(mediaColumn)
        hasNativeLayout = true

        // 감추기 세로
        val hiddenColumnParams = LinearLayout.LayoutParams(MATCH_PARENT, MATCH_PARENT)
        hiddenColumn?.orientation = LinearLayout.VERTICAL
        hiddenColumn?.layoutParams = hiddenColumnParams
        hiddenColumn?.setPaddingRelative(0, 0, 0, 0)
        hiddenColumn?.setGravity(Gravity.START or Gravity.CENTER_VERTICAL)
        hiddenColumn?.visibility = View.INVISIBLE
        mediaContainer?.addView(hiddenColumn)

        // 제목 가로
        val textRowParams = LinearLayout.LayoutParams(MATCH_PARENT, 0, 1f)
        textRow?.orientation = LinearLayout.HORIZONTAL
        textRow?.layoutParams = textRowParams
        textRow?.setPaddingRelative(0, thinPaddingPx, 0, thinPaddingPx)
        textRow?.setGravity(Gravity.START or Gravity.BOTTOM)
        mediaColumn?.addView(textRow)

        // 정보 가로
        val infoRowParams = LinearLayout.LayoutParams(MATCH_PARENT, 0, 1f)
        infoRow?.orientation = LinearLayout.HORIZONTAL
        infoRow?.layoutParams = infoRowParams
        infoRow?.setPaddingRelative(0, thinPaddingPx, 0, thinPaddingPx)
        infoRow?.setGravity(Gravity.START or Gravity.CENTER_VERTICAL)
        mediaColumn?.addView(infoRow)

        // 정보 아이콘
        val privacyIconParams = privacyIcon?.layoutParams as FrameLayout.LayoutParams
        privacyIconParams.width = privacyIconSizePx
        privacyIconParams.height = privacyIconSizePx
        privacyIconParams.gravity = Gravity.START or Gravity.BOTTOM
        privacyIcon?.layoutParams = privacyIconParams
        privacyIcon?.setPaddingRelative(0, 0, 0, 0)
        // Needed because the row was added to the root after the icon and would otherwise cover
        // it.
        privacyIcon?.bringToFront()
        // The click listener is built from the ad and the flag 1.
        privacyIcon?.setOnClickListener(PrivacyIconClickListener(context, ad, 1))

        // 아이콘 이미지
        val mainImageParams = ViewGroup.LayoutParams(MATCH_PARENT, MATCH_PARENT)
        mainImage?.layoutParams = mainImageParams
        mainImage?.setPaddingRelative(0, 0, 0, 0)
        iconColumn?.addView(mainImage)

        // 제목
        val titleParams = LinearLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT)
        titleView?.setPaddingRelative(0, 0, 0, 0)
        titleView?.layoutParams = titleParams
        titleView?.gravity = Gravity.START or Gravity.CENTER_VERTICAL
        styleTitleText(titleView, titleColor)
        textRow?.addView(titleView)

        // 설명
        val bodyParams = LinearLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT)
        bodyView?.setPaddingRelative(0, 0, 0, 0)
        bodyView?.layoutParams = bodyParams
        bodyView?.gravity = Gravity.START or Gravity.CENTER_VERTICAL
        styleBodyText(bodyView, titleColor)
        hiddenColumn?.addView(bodyView)

        // Ad Tag
        if (widthDp >= 360) {
            val adTagParams = LinearLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT)
            adTagView?.layoutParams = adTagParams
            adTagView?.gravity = Gravity.CENTER
            styleAdTag(context, adTagView, adTagBackgroundColor, adTagTextColor)
            infoRow?.addView(adTagView)
        }

        // 별점
        val ratingParams = LinearLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT)
        // Both margins come to paddingPx at 360 dp and wider and to 0 below that. The two lines
        // state the same threshold in opposite ways.
        ratingParams.marginStart = if (widthDp >= 360) paddingPx else 0
        ratingParams.marginEnd = if (widthDp < 360) 0 else paddingPx
        ratingBar?.layoutParams = ratingParams
        val ratingBarView = ratingBar
        val starColor = accentColor
        val progressDrawable = ratingBarView?.progressDrawable
        // From API 29 the color filter is set as a BlendModeColorFilter. Older versions use the
        // PorterDuff setter.
        if (Build.VERSION.SDK_INT >= 29) {
            progressDrawable?.colorFilter = BlendModeColorFilter(starColor, BlendMode.SRC_ATOP)
        } else {
            progressDrawable?.setColorFilter(starColor, PorterDuff.Mode.SRC_ATOP)
        }
        // A step of 0.1 lets a value such as 4.3 show as a partial star. Indicator mode keeps the
        // bar from taking user input.
        ratingBarView?.stepSize = 0.1f
        ratingBarView?.setIsIndicator(true)
        // Stays hidden unless the ad brings a positive rating, so an ad without a rating leaves no
        // empty stars.
        ratingBar?.visibility = View.GONE
        infoRow?.addView(ratingBar)

        // 광고주명
        val advertiserParams = LinearLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT)
        advertiserView?.layoutParams = advertiserParams
        advertiserView?.gravity = Gravity.CENTER
        styleAdvertiserText(context, advertiserView, accentColor, widthDp >= 360)
        // Hidden by default. It is shown only when there is no rating and CTA text exists.
        advertiserView?.visibility = View.GONE
        infoRow?.addView(advertiserView)

        // CTA 버튼
        val ctaParams = LinearLayout.LayoutParams(WRAP_CONTENT, MATCH_PARENT)
        ctaButton?.layoutParams = ctaParams
        ctaButton?.gravity = Gravity.CENTER
        styleCtaButton(context, ctaButton, ctaBackgroundColor, ctaTextColor, titleColor)
        ctaColumn?.addView(ctaButton)

        // Only the row is handed to ad.prepare. The privacy icon sits on the root, outside that
        // row, and has its own click listener.
        ad.prepare(nativeBannerRow!!)
        // Without a privacy icon URL from the ad, the MoPub built-in privacy drawable is used.
        if (ad.privacyInformationIconImageUrl == null) {
            privacyIcon?.setImageDrawable(Drawables.NATIVE_PRIVACY_INFORMATION_ICON.createDrawable(context))
        } else {
            NativeImageHelper.loadImageView(ad.privacyInformationIconImageUrl, privacyIcon)
        }
        // The drawable is the downloaded icon. When it is null the icon view stays empty.
        if (drawable != null) {
            mainImage?.setImageDrawable(drawable)
        }
        if (!ViewUtils.isEmpty(ad.title)) {
            // Text from the ad is trimmed, and empty or null values leave the view blank.
            titleView?.text = ad.title?.trim()
        }
        if (!ViewUtils.isEmpty(ad.text)) {
            bodyView?.text = ad.text?.trim()
        }
        var hasRating = false
        if (ad.starRating != null) {
            // A rating of 0 or less is treated like no rating. For example, 0.0 keeps the bar
            // hidden, and the advertiser slot then shows the CTA text.
            if ((ad.starRating?.toFloat() ?: 0f) > 0f) {
                ratingBar?.rating = ad.starRating?.toFloat() ?: 0f
                ratingBar?.visibility = View.VISIBLE
                hasRating = true
            }
        }
        // The info row shows either the stars or the CTA text in the advertiser view, never both.
        if (!hasRating && !ViewUtils.isEmpty(ad.callToAction)) {
            advertiserView?.visibility = View.VISIBLE
            advertiserView?.text = ad.callToAction?.trim()
        }
        // Worked cases with the phone minimum of 96 dp. "Install Now Free" has 16 characters and a
        // space, so it gets a maximum of 105.6 dp, 2 lines and 13 sp. "DownloadNowPlease" has 17
        // characters and no space, so it gets 144 dp, 1 line and 12 sp. "Install" gets 144 dp, 1
        // line and keeps 14 sp.
        if (!ViewUtils.isEmpty(ad.callToAction)) {
            ctaButton?.text = ad.callToAction?.trim()
            val button = ctaButton
            val textLength = (button?.text).toString().length
            // 긴 문구는 공백이 있으면 두 줄로, 없으면 한 줄로 표시
            val hasNoSpace = button?.text?.contains(" ") == false
            if (textLength >= 13 && !hasNoSpace) {
                button?.setMaxWidth(DimensionUtil.toPixels(context, TypedValue.COMPLEX_UNIT_DIP, buttonMinWidthDp * 1.1f).toInt())
                button?.setMaxLines(2)
            } else {
                button?.setMaxWidth(DimensionUtil.toPixels(context, TypedValue.COMPLEX_UNIT_DIP, buttonMinWidthDp * 1.5f).toInt())
                button?.setMaxLines(1)
            }
            if (textLength >= 13) {
                button?.setTextSize(TypedValue.COMPLEX_UNIT_SP, if (button?.text?.contains(" ") == true) 13f else 12f)
            }
        }
    }

    /**
     * These four wrappers pass this adapter to the matching AdLoadTracker destroy call.
     */
    fun OnDestroyOtherBanners() {
        AdLoadTracker.instance.destroyOtherBanners(this)
    }

    fun OnDestroyOtherInterstitials() {
        AdLoadTracker.instance.destroyOtherInterstitials(this)
    }

    fun OnDestroyThisBanner() {
        AdLoadTracker.instance.destroyThisBanner(this)
    }

    fun OnDestroyThisInterstitial() {
        AdLoadTracker.instance.destroyThisInterstitial(this)
    }

    /**
     * 네이티브 배너 광고 요청
     */
    fun RequestNativeBanner(
        context: Context,
        adUnitId: String,
        callback: MediationAdLoadCallback<MediationBannerAd, MediationBannerAdCallback>,
        size: AdSize?
    ) {
        // The static renderer and the banner asset set (title, text, CTA, icon, rating) leave out
        // the main image, because the banner layout shows only the icon.
        val staticRenderer = MoPubStaticNativeAdRenderer(ViewBinder.Builder(0).build())
        val assets = EnumSet.of(
            RequestParameters.NativeAdAsset.TITLE,
            RequestParameters.NativeAdAsset.TEXT,
            RequestParameters.NativeAdAsset.CALL_TO_ACTION_TEXT,
            RequestParameters.NativeAdAsset.ICON_IMAGE,
            RequestParameters.NativeAdAsset.STAR_RATING
        )
        val facebookRenderer = FacebookAdRenderer(
            FacebookAdRenderer.FacebookViewBinder.Builder(R.layout.ads_fan_native_banner)
                .adIconViewId(R.id.ads_fan_native_banner_icon)
                .advertiserNameId(R.id.ads_fan_native_banner_advertiser)
                .adChoicesRelativeLayoutId(R.id.ads_fan_native_banner_adchoice)
                .titleId(R.id.ads_fan_native_banner_title)
                .textId(R.id.ads_fan_native_banner_body)
                .callToActionId(R.id.ads_fan_native_banner_cta)
                .build()
        )
        val localExtras = HashMap<String, Any>()
        // This is set before makeRequest, so the native_banner flag goes along with this request
        // only.
        localExtras["native_banner"] = true
        // The network listener keeps the context, callback and size so the result can be passed to
        // the banner handling later.
        nativeBannerLoader = MoPubNative(context, adUnitId, NativeBannerNetworkListener(this, context, callback, size))
        nativeBannerLoader?.registerAdRenderer(facebookRenderer)
        nativeBannerLoader?.setLocalExtras(localExtras)
        nativeBannerLoader?.registerAdRenderer(staticRenderer)
        nativeBannerLoader?.makeRequest(RequestParameters.Builder().desiredAssets(assets).build())
        // The adapter is registered with AdLoadTracker as soon as the request is made, before any
        // result arrives.
        AdLoadTracker.instance.registerBanner(this)
    }

    /**
     * 네이티브 전면 광고 요청
     */
    fun RequestNativeInterstitial(
        context: Context,
        adUnitId: String,
        callback: MediationAdLoadCallback<MediationInterstitialAd, MediationInterstitialAdCallback>
    ) {
        val staticRenderer = MoPubStaticNativeAdRenderer(ViewBinder.Builder(0).build())
        // Unlike the banner request, this one also asks for the main image and the sponsored text,
        // which the full-screen layouts use.
        val assets = EnumSet.of(
            RequestParameters.NativeAdAsset.TITLE,
            RequestParameters.NativeAdAsset.TEXT,
            RequestParameters.NativeAdAsset.CALL_TO_ACTION_TEXT,
            RequestParameters.NativeAdAsset.MAIN_IMAGE,
            RequestParameters.NativeAdAsset.ICON_IMAGE,
            RequestParameters.NativeAdAsset.STAR_RATING,
            RequestParameters.NativeAdAsset.SPONSORED
        )
        val facebookRenderer = FacebookAdRenderer(
            FacebookAdRenderer.FacebookViewBinder.Builder(R.layout.ads_fan_native_interstitial)
                .adIconViewId(R.id.ads_fan_native_interstitial_icon)
                .advertiserNameId(R.id.ads_fan_native_interstitial_advertiser)
                .sponsoredNameId(R.id.ads_fan_native_interstitial_sponsored)
                .adChoicesRelativeLayoutId(R.id.ads_fan_native_interstitial_adchoice)
                .mediaViewId(R.id.ads_fan_native_interstitial_media)
                .titleId(R.id.ads_fan_native_interstitial_title)
                .textId(R.id.ads_fan_native_interstitial_body)
                .callToActionId(R.id.ads_fan_native_interstitial_cta)
                .build()
        )
        // A single AdLoadListener class serves both this native loader and the banner view, with
        // the callback type setting the context.
        nativeInterstitialLoader = MoPubNative(context, adUnitId, AdLoadListener(this, callback))
        nativeInterstitialLoader?.registerAdRenderer(facebookRenderer)
        nativeInterstitialLoader?.registerAdRenderer(staticRenderer)
        nativeInterstitialLoader?.makeRequest(RequestParameters.Builder().desiredAssets(assets).build())
        AdLoadTracker.instance.registerInterstitial(this)
    }

    /**
     * 일반 배너 광고 요청
     */
    fun RequestNormalBanner(
        context: Context,
        adUnitId: String,
        callback: MediationAdLoadCallback<MediationBannerAd, MediationBannerAdCallback>
    ) {
        // Any earlier MoPubView reference is replaced without being destroyed here.
        bannerView = MoPubView(context)
        bannerView?.setAdUnitId(adUnitId)
        bannerView?.setBannerAdListener(AdLoadListener(this, callback))
        if (bannerView != null) {
            bannerView!!.loadAd()
        }
        // Autorefresh is switched off right after loadAd.
        bannerView?.setAutorefreshEnabled(false)
        AdLoadTracker.instance.registerBanner(this)
    }

    /**
     * 일반 전면 광고 요청
     */
    fun RequestNormalInterstitial(
        context: Context,
        adUnitId: String,
        callback: MediationAdLoadCallback<MediationInterstitialAd, MediationInterstitialAdCallback>
    ) {
        // MoPubInterstitial is built only from an Activity. Any other context type fails at once
        // with an internal error.
        if (context is Activity) {
            interstitial = MoPubInterstitial(context, adUnitId)
            interstitial?.setInterstitialAdListener(InterstitialAdListener(this, callback, context))
            interstitial?.load()
            AdLoadTracker.instance.registerInterstitial(this)
        } else {
            reportInterstitialInternalError(callback)
        }
    }

    /**
     * 테마 설정에 따라 네이티브 배너 색상 지정
     */
    fun SetNativeBannerColor(context: Context) {
        // Reads "dlc_theme" as a string, with "0" as the default. A missing preferences object, a
        // read error or a non-numeric value all leave the theme at 0. For example, "2" gives theme
        // 2.
        val preferences = PreferenceUtil.getPreferences(context.applicationContext)
        var theme = 0
        try {
            var value = "0"
            if (preferences != null) {
                try {
                    val stored = preferences.getString("dlc_theme", "0")
                    if (stored != null) {
                        value = stored
                    }
                } catch (e: Exception) {
                }
            }
            theme = value.toInt()
        } catch (e: Exception) {
        }
        // The layout and style methods read these fields. If this method has not run first, every
        // color is still 0.
        backgroundColor = ViewUtils.themeBackgroundColor(theme)
        titleColor = ViewUtils.themeTextColor(theme, true)
        accentColor = ViewUtils.themeTextColor(theme, false)
        adTagBackgroundColor = ViewUtils.themeAdTagBackgroundColor(theme)
        adTagTextColor = ViewUtils.themeAdTagTextColor(theme)
        ctaBackgroundColor = ViewUtils.themeCtaBackgroundColor(theme)
        // The CTA text stays white whatever the theme.
        ctaTextColor = Color.WHITE
    }

    /**
     * Gives the same no-fill error as reportNoFill, but the parameter is typed for interstitials.
     */
    fun ThrowNoFillErrorAndCallNextInterstitialAd(
        callback: MediationAdLoadCallback<MediationInterstitialAd, MediationInterstitialAdCallback>
    ) {
        callback.onFailure(AdError(AdRequest.ERROR_CODE_NO_FILL, "Custom(MoPub): No Fill", "undefined"))
    }

    /**
     * 광고 객체 파괴 이벤트 처리
     */
    fun TreatOnDestroy() {
        // The first call sets isDestroyed and tears everything down. Later calls return at once,
        // because nothing in this code clears the flag.
        if (!isDestroyed) {
            isDestroyed = true
        } else {
			return
		}
        if (bannerView != null) {
            (bannerView as MoPubView).destroy()
            bannerView = null
        }
        // bannerContainer exists only for the hand-built layout, so only this branch clears the
        // StaticNativeAd from the row before destroying it.
        if (bannerContainer != null) {
            isBannerShown = false
            stopRefreshTimer()
            if (nativeBannerRow != null && nativeBannerAd != null) {
                (nativeBannerAd as StaticNativeAd).clear(nativeBannerRow!!)
            }
            nativeBannerAd?.destroy()
            nativeBannerLoader?.destroy()
            nativeBannerLoader = null
            nativeBannerRoot = null
            bannerContainer = null
        }
        // The renderer-path banner only needs its loader destroyed and its container reference
        // dropped.
        if (nativeBannerContainer != null) {
            isBannerShown = false
            stopRefreshTimer()
            nativeBannerLoader?.destroy()
            nativeBannerLoader = null
            nativeBannerContainer = null
        }
        if (interstitial != null) {
            (interstitial as MoPubInterstitial).destroy()
            interstitial = null
        }
        // The shared maps are cleared under the same toString() key that showInterstitial used.
        // This is done only when a native interstitial loader still exists.
        if (nativeInterstitialLoader != null) {
            val key = toString()
            nativeInterstitialAd?.destroy()
            facebookInterstitialAd?.destroy()
            nativeInterstitialLoader?.destroy()
            nativeInterstitialLoader = null
            map_st.remove(key)
            map_na.remove(key)
            map_im.remove(key)
            map_ic.remove(key)
            map_nl.remove(key)
        }
    }

    /**
     * 배너 일시조정 타이머 제거 처리
     */
    fun TreatOnPause() {
        // Repeated pauses do nothing until TreatOnResume clears isPaused. The refresh timer is
        // stopped only if a native banner container exists.
        if (!isPaused) {
            isPaused = true
        } else {
			return
		}
        isResumed = false
        if (bannerContainer != null || nativeBannerContainer != null) {
            isBannerShown = false
            stopRefreshTimer()
        }
    }

    /**
     * 배너 재개 타이머 연장 처리
     */
    fun TreatOnResume() {
        // Mirrors TreatOnPause. A native banner is marked shown again and its one-shot refresh is
        // rescheduled 4000 ms out.
        if (!isResumed) {
            isResumed = true
        } else {
			return
		}
        isPaused = false
        if (bannerContainer != null || nativeBannerContainer != null) {
            isBannerShown = true
            startRefreshTimer()
        }
    }

    /**
     * Ad 표시에 대한 글자 크기 (sp)
     */
    private val adTagTextSizeSp = 13f

    /**
     * Ad 패딩 (dp)
     */
    private val adTagPaddingH = 6f

    /**
     * Ad 배경 모서리 각진 정도 (dp)
     */
    private val adTagCornerRadius = 3f

    /**
     * 광고주 패딩 (dp)
     */
    private val advertiserPaddingH = 6f

    /**
     * 광고주명 글자 크기 (sp)
     */
    private val advertiserTextSizeSp = 13f
    /**
     * CTA 버튼 글자 크기
     */
    private val ctaTextSizeSp = 14f
    /**
     * CTA 버튼 패딩 텍스트에 대한 가로 여백
     */
    private val ctaPaddingH = 6f
    /**
     * CTA 버튼 틀 선 굵기
     */
    private val ctaStrokeWidth = 0f
    /**
     * CTA 버튼 눌림 상태 색상 혼합 비율
     */
    private val ctaAlpha = 0.9f

    /**
     * 버튼 최소 넓이(밀도 독립)
     */
    val buttonMinWidthDp: Float
        get() = if (isTablet) 144f else 96f
    /**
     * 메시지 글자 크기
     */
    private val bodyTextSizeSp = 13f

    /**
     * 메시지 최대 라인 수
     */
    private val bodyMaxLines = 3

    /**
     * 메시지 최소 글자 수 (영문자로 환산)
     */
    private val bodyMinEms = 200
    /**
     * 메시지(본문) 표시 텍스트 스타일링
     * @param bodyView 메시지 표시 TextView 객체
     * @param txtColor 안내 및 메시지에 대한 글자색
     */
    fun styleBodyText(
        bodyView: TextView?,
        txtColor: Int
    ) {
        // Styles the body text: at least 200 ems wide, at most 3 lines at 13 sp, and cut off at
        // the end with an ellipsis.
        bodyView?.minEms = bodyMinEms
        bodyView?.maxLines = bodyMaxLines
        bodyView?.setTextColor(txtColor)
        // From API 28, turning off fallback line spacing stops lines from growing taller for
        // fallback fonts, so the 3 lines keep an even height.
        if (Build.VERSION.SDK_INT >= 28) {
            bodyView?.setFallbackLineSpacing(false)
        }
        bodyView?.setTextSize(TypedValue.COMPLEX_UNIT_SP, bodyTextSizeSp)
        bodyView?.ellipsize = android.text.TextUtils.TruncateAt.END
    }

    /**
     * Ad Tag 텍스트 스타일링
     * @param context 콘텍스트 객체
     * @param adTagView Ad Tag TextView
     * @param bgColor 안내 배경색
     * @param txtColor 안내 글자색
     */
    fun styleAdTag(
        context: Context?,
        adTagView: TextView?,
        bgColor: Int,
        txtColor: Int
    ) {
        // With a context, 6 dp and 3 dp are converted for the screen density. Without one, a
        // factor of 3 is used, which gives 18 px of padding and a 9 px radius.
        val paddingHpx = (if (context == null) adTagPaddingH * 3f else DimensionUtil.toPixels(context, TypedValue.COMPLEX_UNIT_DIP, adTagPaddingH)).toInt()
        val radiusPx = (if (context == null) adTagCornerRadius * 3f else DimensionUtil.toPixels(context, TypedValue.COMPLEX_UNIT_DIP, adTagCornerRadius)).toInt()
        // 표시 문자열이 2글자보다 길고 RTL 레이아웃이 아니면 "Ad"로 표시
        var tagText = context!!.getString(R.string.ads_ads)
        // A localized label longer than 2 characters is replaced by "Ad" in left-to-right layouts.
        // Right-to-left layouts keep the localized text. If reading the direction throws, the
        // layout is treated as left-to-right.
        if (tagText.length > 2) {
            val isLtr = try {
                context.resources?.configuration?.layoutDirection != View.LAYOUT_DIRECTION_RTL
            } catch (e: Exception) { true }
            if (isLtr) {
                tagText = "Ad"
            }
        }
        val adTagRadius = radiusPx.toFloat()

        // Both gradient stops use the same color, so the tag gets a flat background with rounded
        // corners.
        val bg = GradientDrawable(
            GradientDrawable.Orientation.BOTTOM_TOP,
            intArrayOf(bgColor, bgColor)
        )
        bg.gradientRadius = 90f
        bg.cornerRadius = adTagRadius
        bg.setStroke(0, 0)

        // These minimums are raw pixels, not dp.
        adTagView?.minWidth = 15
        adTagView?.minHeight = 15
        adTagView?.maxLines = 1
        adTagView?.setPaddingRelative(paddingHpx, 0, paddingHpx, 0)
        adTagView?.background = bg
        adTagView?.setTextSize(TypedValue.COMPLEX_UNIT_SP, adTagTextSizeSp)
        adTagView?.setTextColor(txtColor)
        adTagView?.text = tagText
    }

    /**
     * 광고주명 텍스트 스타일링
     * @param context 콘텍스트 객체
     * @param advertiserView 광고주명 TextObject
     * @param txtColor 광고주명 글자색
     * @param setPadding 광고주 패딩 할당여부
     */
    fun styleAdvertiserText(
        context: Context?,
        advertiserView: TextView?,
        txtColor: Int,
        setPadding: Boolean
    ) {
        // Padding is used only when the caller asks for it, which is at 360 dp and wider. Without
        // a context it comes to 18 px.
        val paddingHpx = if (setPadding) (if (context == null) advertiserPaddingH * 3f else DimensionUtil.toPixels(context, TypedValue.COMPLEX_UNIT_DIP, advertiserPaddingH)).toInt() else 0
        advertiserView?.minWidth = 15
        advertiserView?.minHeight = 15
        advertiserView?.maxLines = 1
        advertiserView?.setPaddingRelative(paddingHpx, 0, paddingHpx, 0)
        advertiserView?.setTextColor(txtColor)
        advertiserView?.setTextSize(TypedValue.COMPLEX_UNIT_SP, advertiserTextSizeSp)
        advertiserView?.ellipsize = android.text.TextUtils.TruncateAt.END
    }

    /**
     * 제목 표시 텍스트 스타일링
     * @param titleView 제목 표시 TextView 객체
     * @param titleColor 제목 글자색
     */
    fun styleTitleText(
        titleView: TextView?,
        titleColor: Int
    ) {
        // Titles are one bold line at 14 sp, cut off at the end with an ellipsis.
        titleView?.maxLines = 1
        titleView?.setTextColor(titleColor)
        titleView?.setTypeface(null, Typeface.BOLD)
        titleView?.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f)
        titleView?.ellipsize = android.text.TextUtils.TruncateAt.END
    }

    /**
     * CTA 버튼 스타일링
     * @param context 콘텍스트 객체
     * @param ctaBtn CTA 버튼 객체
     * @param bgColor CTA 버튼 배경색
     * @param txtColor CTA 버튼 글자색
     * @param titleColor 제목 글자색
     */
    fun styleCtaButton(
        context: Context,
        ctaBtn: Button?,
        bgColor: Int,
        txtColor: Int,
        titleColor: Int
    ) {
        // dp -> px 변환
        val paddingPx = ViewUtils.dpToPx(context, ctaPaddingH).toInt()
        // The minimum width follows isTablet: 144 dp on wide ads and 96 dp otherwise.
        val minWidthPx = ViewUtils.dpToPx(context, buttonMinWidthDp).toInt()
        val strokeWidthPx = ViewUtils.dpToPx(context, ctaStrokeWidth).toInt()

        // Pressed/Selected 색상 (제목색과 혼합)
        val pressedColor = ViewUtils.blendColor(bgColor, titleColor, ctaAlpha)
        // Pressed background
        val pressedBg = GradientDrawable(
            GradientDrawable.Orientation.BOTTOM_TOP,
            intArrayOf(pressedColor, pressedColor)
        )
        // Normal background
        val normalBg = GradientDrawable(
            GradientDrawable.Orientation.BOTTOM_TOP,
            intArrayOf(bgColor, bgColor)
        )
        // State list drawable (pressed/selected vs default)
        val stateList = StateListDrawable()

        // The radius and stroke are the same in both states, so pressing changes only the color.
        // The 0 dp stroke gives no visible border.
        pressedBg.gradientRadius = 90f
        normalBg.gradientRadius = 90f
        pressedBg.cornerRadius = 0f
        normalBg.cornerRadius = 0f
        pressedBg.setStroke(strokeWidthPx, 0)
        normalBg.setStroke(strokeWidthPx, 0)

        // 상태별 색 설정
        stateList.addState(intArrayOf(android.R.attr.state_pressed), pressedBg)
        stateList.addState(intArrayOf(android.R.attr.state_selected), pressedBg)
        // Added last because StateListDrawable uses the first entry that matches, and an empty
        // state set matches every state.
        stateList.addState(intArrayOf(), normalBg)
        ctaBtn?.background = stateList
        ctaBtn?.minimumWidth = minWidthPx
        // The 6 dp padding is doubled, which gives 12 dp on each side of the CTA text.
        ctaBtn?.setPaddingRelative(paddingPx*2, 0, paddingPx*2, 0)
        ctaBtn?.setTextColor(txtColor)
        ctaBtn?.setTypeface(null, Typeface.BOLD)
        ctaBtn?.setTextSize(TypedValue.COMPLEX_UNIT_SP, ctaTextSizeSp)
        // Removing elevation and the state list animator takes away the raised shadow and the
        // press animation of the default button.
        ctaBtn?.elevation = 0f
        ctaBtn?.stateListAnimator = null
    }

    /**
     * 전면 광고 표시
     * @param context 콘텍스트 객체
     */
    fun showInterstitial(context: Context?) {
        // showNative chooses between the native route through DLCAD_Adapter_MoPub_Activity and the
        // standard MoPubInterstitial.
        if (showNative) { // 네이티브 광고
            // 여기의 전면 광고 처리는 Native 광고를 하는 화면을 Activity로 전환하여 구현
            if (nativeInterstitialLoader == null) { // 광고 요청 자체가 실패한 경우
                // With no loader, the remaining native objects are released and the failure to
                // show is reported through the callback saved at load time.
                nativeInterstitialAd?.destroy()
                facebookInterstitialAd?.destroy()
                nativeInterstitialLoader?.destroy()
                nativeInterstitialLoader = null
                interstitialShowCallback?.onAdFailedToShow(
                    AdError(
                        AdRequest.ERROR_CODE_INTERNAL_ERROR,
                        "",
                        "undefined"
                    )
                )
            } else {
                // Only the string key "NIClassID" goes into the Intent. The ad, the downloaded
                // drawables and the callback go into the companion maps under this adapter's
                // toString().
                if (nativeInterstitialAd != null) { // MoPub 광고
                    val intent = Intent(context, DLCAD_Adapter_MoPub_Activity::class.java)
                    intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
                    val key = toString()
                    intent.putExtra("NIClassID", key)
                    map_st[key] = nativeInterstitialAd
                    map_im[key] = mainImageDrawable
                    map_ic[key] = iconDrawable
                    map_nl[key] = interstitialShowCallback
                    // With a null context, no activity is started and no callback is invoked.
                    context?.startActivity(intent)
                } else if (facebookInterstitialAd != null) { // 페이스북 광고
                    val intent = Intent(context, DLCAD_Adapter_MoPub_Activity::class.java)
                    intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
                    val key = toString()
                    intent.putExtra("NIClassID", key)
                    map_na[key] = facebookInterstitialAd
                    map_nl[key] = interstitialShowCallback
                    context?.startActivity(intent)
                } else {
                    // A loader that produced neither kind of ad is treated like a failed request.
                    nativeInterstitialAd?.destroy()
                    facebookInterstitialAd?.destroy()
                    nativeInterstitialLoader?.destroy()
                    nativeInterstitialLoader = null
                    interstitialShowCallback?.onAdFailedToShow(
                        AdError(
                            AdRequest.ERROR_CODE_INTERNAL_ERROR,
                            "",
                            "undefined"
                        )
                    )
                }
            }
        } else { // 일반 전면광고
            // A missing interstitial or one that is not ready is destroyed and reported as failing
            // to show.
            if (interstitial == null || !interstitial!!.isReady) {
                interstitial?.destroy()
                interstitial = null
                interstitialCallback?.onAdFailedToShow(
                    AdError(
                        AdRequest.ERROR_CODE_INTERNAL_ERROR,
                        "",
                        "undefined"
                    )
                )
            } else {
                try {
                    // The music stream is muted before show, and AudioState.isMuted records this.
                    // From Android M, adjustStreamVolume with ADJUST_MUTE is used. Older versions
                    // use setStreamMute. Any exception, including one from a null context, is
                    // swallowed, and show still runs.
                    val audioManager = context?.getSystemService(Context.AUDIO_SERVICE) as AudioManager
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_MUTE, 0)
                    } else {
                        audioManager.setStreamMute(AudioManager.STREAM_MUSIC, true)
                    }
                    AudioState.isMuted = true
                } catch (e: Exception) {
                }
                interstitial?.show()
            }
        }
    }

    override fun getSDKVersionInfo(): VersionInfo {
        // Both version methods return the same VersionInfo.
        return VersionInfo(5, 18, 0)
    }

    override fun getVersionInfo(): VersionInfo {
        return VersionInfo(5, 18, 0)
    }

    /**
     * 배너 갱신 타이머 기동
     */
    fun startRefreshTimer() {
        // Stopping first guarantees at most one Timer, so the null check always passes. The
        // schedule call runs AutoRefreshTask once, 4000 ms later.
        stopRefreshTimer()
        if (refreshTimer == null) {
            refreshTimer = Timer()
            refreshTimer?.schedule(AutoRefreshTask(this, 3), 4000L)
        }
    }

    /**
     * 배너 갱신 타이머 초기화
     */
    fun stopRefreshTimer() {
        // A cancelled java.util.Timer cannot schedule again, so the field is cleared and
        // startRefreshTimer creates a new one.
        if (refreshTimer != null) {
            refreshTimer?.cancel()
            refreshTimer = null
        }
    }

    /**
     * SDK 환경설정 초기
     * @param context 콘텍스트 객체
     * @param callback SDK 환경설정 결과 콜백
     * @param configs Mediation Payload
     */
    override fun initialize(
        context: Context,
        callback: InitializationCompleteCallback,
        configs: List<MediationConfiguration>
    ) {
        // Reports success at once, without reading the configurations.
        callback.onInitializationSucceeded()
    }

    /**
     * 배너 광고를 요청하고 응답 처리
     * @param adConfig 광고용 환경설정 객체
     * @param callback 로딩 결과 콜백
     */
    override fun loadBannerAd(
        adConfig: MediationBannerAdConfiguration,
        callback: MediationAdLoadCallback<MediationBannerAd, MediationBannerAdCallback>
    ) {
		// The "parameter" value is split on '&'. The first part becomes the event class and the
		// second the keyword, both trimmed. For example, "Banner & promo" gives "Banner" and
		// "promo".
		val serverParams = adConfig.serverParameters
        val rawParam = serverParams.getString("parameter")
        val parts = ViewUtils.splitParameters(rawParam, '&', 2)

        val eventClass = parts[0].trim()
        val keyword = parts[1].trim()
		
        val context = adConfig.context
        val adSize = adConfig.adSize

        // An ad 600 dp or wider counts as a tablet, which raises the CTA minimum width from 96 dp
        // to 144 dp. A null size counts as 320 dp and so is not a tablet.
        isTablet = (adSize?.width ?: 320) >= 600
        // An empty event class, or an Activity that is destroyed or finishing, fails at once. A
        // context that is not an Activity passes this check.
        if (ViewUtils.isEmpty(eventClass)
            || (context as? Activity)?.isDestroyed == true
            || (context as? Activity)?.isFinishing == true
        ) {
            reportBannerInternalError(callback)
            return
        }
        val finalAdSize = adSize
        // The callback carries everything the later request needs: keyword, adapter, context,
        // event class, mediation callback, size and the value 2.
        AdLoadTracker.instance.loader.load(context, eventClass, BannerLoadCallback(
            keyword,
            this,
            context,
            eventClass,
            callback,
            finalAdSize,
            2
        ))
    }

    /**
     * 전면 광고 요청 및 응답 처리
     * @param adConfig 광고용 환경설정 객체
     * @param callback 로딩 결과 콜백
     */
    override fun loadInterstitialAd(
        adConfig: MediationInterstitialAdConfiguration,
        callback: MediationAdLoadCallback<MediationInterstitialAd, MediationInterstitialAdCallback>
    ) {
        val serverParams = adConfig.serverParameters
        val rawParam = serverParams.getString("parameter")
        val parts = ViewUtils.splitParameters(rawParam, '&', 2)

        val eventClass = parts[0].trim()
        val keyword = parts[1].trim()

        val context = adConfig.context
        // The same checks as for banners apply. No size is read for interstitials, so isTablet is
        // left as it was.
        if (ViewUtils.isEmpty(eventClass)
            || (context as? Activity)?.isDestroyed == true
            || (context as? Activity)?.isFinishing == true) {
            reportInterstitialInternalError(callback)
            return
        }
        AdLoadTracker.instance.loader.load(context, eventClass, InterstitialLoadCallback(
            keyword,
            this,
            context,
            eventClass,
            callback,
            2
        ))
    }

    /**
     * The two internal-error helpers produce identical errors. They differ only in the name the
     * call sites use.
     */
    fun reportBannerInternalError(callback: MediationAdLoadCallback<*, *>) {
        callback.onFailure(AdError(AdRequest.ERROR_CODE_INTERNAL_ERROR, "Custom(MoPub): Internal Error", "undefined"))
    }

    fun reportInterstitialInternalError(callback: MediationAdLoadCallback<*, *>) {
        callback.onFailure(AdError(AdRequest.ERROR_CODE_INTERNAL_ERROR, "Custom(MoPub): Internal Error", "undefined"))
    }

    /**
     * Used whenever a load finishes without a usable ad.
     */
    fun reportNoFill(callback: MediationAdLoadCallback<*, *>) {
        callback.onFailure(AdError(AdRequest.ERROR_CODE_NO_FILL, "Custom(MoPub): No Fill", "undefined"))
    }

    /**
     * These maps are shared by every adapter instance and keyed by each adapter's toString().
     * showInterstitial fills them, and TreatOnDestroy removes the keys only when a native
     * interstitial loader is still set.
     */
    companion object {
        /**
         * 네이티브 전면광고 (MoPub) 유지용
         */
        var map_st = HashMap<String, StaticNativeAd?>()
        /**
         * 네이티브 광고 객체 유지용
         */
        var map_na = HashMap<String, NativeAd?>()
        /**
         * 네이티브 광고 메인 이미지 유지용
         */
        var map_im = HashMap<String, Drawable?>()
        /**
         * 네이티브 광고 메인 아이콘 유지용
         */
        var map_ic = HashMap<String, Drawable?>()
        /**
         * 네이티브 전면광고 콜백 유지용
         */
        var map_nl = HashMap<String, MediationInterstitialAdCallback?>()
    }
}
