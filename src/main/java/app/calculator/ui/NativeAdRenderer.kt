/*
 * Turns a loaded Google native ad into a banner-sized view for a mediation banner request,
 * building the whole view tree in code instead of inflating a layout. The listener keeps no state
 * of its own: every view it creates, the finished container and the returned banner callback are
 * stored on the shared adapter, which later code reads. Control runs from the load callback
 * through view construction and asset binding to `setNativeAd`, and only then is the mediation
 * callback told of success. After that, every other adapter in `AdManager.adapters` is dropped and
 * the winning adapter's flip timer is started.
 */
package app.calculator.ui

import android.app.Activity
import android.content.Context
import android.graphics.BlendMode
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.Typeface
import android.graphics.drawable.Drawable
import android.graphics.drawable.StateListDrawable
import android.os.Build
import android.text.TextUtils
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout

import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatRatingBar
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.LinearLayoutCompat
import com.braleria.dlcalculator.R
import support.BannerShowRunnable
import support.PaidEventListener
import core.AdManager
import com.bytedance.sdk.component.IL.bg.IL.SharedHelpers
import com.braleria.dlcalculator.DLCAD_Adapter_AdMob
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.mediation.MediationAdLoadCallback
import com.google.android.gms.ads.mediation.MediationBannerAd
import com.google.android.gms.ads.mediation.MediationBannerAdCallback
import com.google.android.gms.ads.nativead.NativeAd
import com.google.android.gms.ads.nativead.NativeAdView

/**
 * Receives native ads requested on behalf of one banner slot; `adSize` fixes the pixel height and
 * the dp width used for all sizing choices below.
 */
class NativeAdRenderer(
    val context: Context,
    val adapter: DLCAD_Adapter_AdMob,
    val adSize: AdSize,
    val callback: MediationAdLoadCallback<MediationBannerAd, MediationBannerAdCallback>,
) : NativeAd.OnNativeAdLoadedListener {

    /**
     * Runs once per loaded ad, and the order matters: views are built, assets are bound and
     * registered, `setNativeAd` is called, and only then is `onSuccess` reported.
     */
    override fun onNativeAdLoaded(nativeAd: NativeAd) {
        // If the hosting activity is already destroyed, the ad is released and the method returns
        // early, so `callback` never receives `onSuccess` for this load.
        if (context is Activity && context.isDestroyed) {
            nativeAd.destroy()
            return
        }
        // The paid-event listener is attached before any view work, so revenue events are wired
        // even if a later step throws.
        nativeAd.setOnPaidEventListener(PaidEventListener(context, nativeAd, 1))
        // Each load overwrites the adapter's view fields, so views from an earlier load are no
        // longer reachable through the adapter after this point.
        adapter.currentNativeAd = nativeAd

        val marginSmall = SharedHelpers.dimensionToPx(context, TypedValue.COMPLEX_UNIT_DIP, 6f).toInt()
        val paddingVertical = SharedHelpers.dimensionToPx(context, TypedValue.COMPLEX_UNIT_DIP, 1f).toInt()
        // `getHeightInPixels` gives device pixels, while `AdSize.width` is in dp; for example, a
        // 320x50 size at density 2 gives height 100 px and width 320.
        val height = adSize.getHeightInPixels(context)
        val width = adSize.width

        // Tree: nativeAdView > contentRow (iconColumn | textColumn | ctaColumn); textColumn >
        // mediaFrame > footerRow (footerLeft, footerRight) with overlayLayout stacked on top of
        // it.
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
        adapter.headlineView = AppCompatTextView(context, null)
        adapter.bodyView = AppCompatTextView(context, null)
        adapter.adBadgeView = AppCompatTextView(context, null)
        adapter.ratingBar = AppCompatRatingBar(context, null, android.R.attr.ratingBarStyleSmall)
        adapter.storeView = AppCompatTextView(context, null)
        adapter.priceView = AppCompatTextView(context, null)
        adapter.callToActionView = AppCompatButton(context, null)
        adapter.nativeAdView = NativeAdView(context).apply {
            layoutParams = FrameLayout.LayoutParams(-1, -2)
        }
        // The root wraps its content vertically, so this minimum keeps the view at least the full
        // banner height even when its children measure shorter.
        adapter.nativeAdView?.minimumHeight = height
        adapter.contentRow?.apply {
            orientation = LinearLayout.HORIZONTAL
            layoutParams = LinearLayoutCompat.LayoutParams(-1, -1)
            gravity = Gravity.TOP
            setBackgroundColor(adapter.backgroundColor)
        }
        adapter.nativeAdView?.addView(adapter.contentRow)
        adapter.iconColumn?.apply {
            orientation = LinearLayout.VERTICAL
            // The icon column is `height` pixels wide, so the icon slot is square and matches the
            // banner height.
            layoutParams = LinearLayoutCompat.LayoutParams(height, -1)
            setPaddingRelative(0, 0, 0, 0)
            gravity = Gravity.CENTER_VERTICAL
        }
        adapter.contentRow?.addView(adapter.iconColumn)
        adapter.textColumn?.apply {
            orientation = LinearLayout.VERTICAL
            // Zero width with weight 1 lets the text column take whatever horizontal space the
            // icon and button columns leave over.
            layoutParams = LinearLayoutCompat.LayoutParams(0, -1, 1f)
            setPaddingRelative(marginSmall, paddingVertical, marginSmall, paddingVertical)
            gravity = Gravity.CENTER_VERTICAL
        }
        adapter.contentRow?.addView(adapter.textColumn)
        adapter.ctaColumn?.apply {
            orientation = LinearLayout.VERTICAL
            layoutParams = LinearLayoutCompat.LayoutParams(-2, -1)
            setPaddingRelative(0, 0, 0, 0)
            gravity = Gravity.END or Gravity.CENTER_VERTICAL
        }
        adapter.contentRow?.addView(adapter.ctaColumn)
        adapter.mediaFrame?.apply {
            layoutParams = FrameLayout.LayoutParams(-1, -1)
            setPaddingRelative(0, 0, 0, 0)
        }
        adapter.textColumn?.addView(adapter.mediaFrame)
        adapter.footerRow?.apply {
            orientation = LinearLayout.VERTICAL
            layoutParams = LinearLayoutCompat.LayoutParams(-1, -1)
            setPaddingRelative(0, 0, 0, 0)
            gravity = Gravity.CENTER
        }
        adapter.mediaFrame?.addView(adapter.footerRow)
        adapter.hasMediaLayout = true
        adapter.overlayLayout?.apply {
            orientation = LinearLayout.VERTICAL
            layoutParams = LinearLayoutCompat.LayoutParams(-1, -1)
            setPaddingRelative(0, 0, 0, 0)
            gravity = Gravity.START or Gravity.CENTER_VERTICAL
            // INVISIBLE rather than GONE keeps the overlay laid out over the footer rows inside
            // the FrameLayout, so the body text it holds is measured and registered with the ad
            // view but not drawn.
            visibility = View.INVISIBLE
        }
        adapter.mediaFrame?.addView(adapter.overlayLayout)
        adapter.footerLeft?.apply {
            orientation = LinearLayout.HORIZONTAL
            // Both footer halves use zero height with weight 1, so footerRow splits its height
            // evenly between the headline line and the info line.
            layoutParams = LinearLayoutCompat.LayoutParams(-1, 0, 1f)
            setPaddingRelative(0, paddingVertical, 0, paddingVertical)
            gravity = Gravity.BOTTOM or Gravity.START
        }
        adapter.footerRow?.addView(adapter.footerLeft)
        adapter.footerRight?.apply {
            orientation = LinearLayout.HORIZONTAL
            layoutParams = LinearLayoutCompat.LayoutParams(-1, 0, 1f)
            setPaddingRelative(0, paddingVertical, 0, paddingVertical)
            gravity = Gravity.START or Gravity.CENTER_VERTICAL
        }
        adapter.footerRow?.addView(adapter.footerRight)
        adapter.iconView?.apply {
            layoutParams = ViewGroup.LayoutParams(-1, -1)
            setPaddingRelative(0, 0, 0, 0)
            // FIT_XY stretches the icon to fill the square slot without keeping the image's aspect
            // ratio.
            scaleType = ImageView.ScaleType.FIT_XY
        }
        adapter.iconColumn?.addView(adapter.iconView)
        adapter.headlineView?.apply {
            layoutParams = LinearLayoutCompat.LayoutParams(-2, -2)
            gravity = Gravity.START or Gravity.CENTER_VERTICAL
            val color = adapter.primaryTextColor
            val headlineTextSize = 14
            maxLines = 1
            setPaddingRelative(0, 0, 0, 0)
            setTextColor(color)
            setTypeface(null, Typeface.BOLD)
            setTextSize(TypedValue.COMPLEX_UNIT_SP, headlineTextSize.toFloat())
            ellipsize = TextUtils.TruncateAt.END
        }
        adapter.footerLeft?.addView(adapter.headlineView)
        adapter.bodyView?.apply {
            layoutParams = LinearLayoutCompat.LayoutParams(-2, -2)
            gravity = Gravity.START or Gravity.CENTER_VERTICAL
            val color = adapter.primaryTextColor
            val bodyTextSize = 13
            // Body text allows up to three lines and is cut with an ellipsis at the end once it
            // overflows.
            minEms = 200
            maxLines = 3
            setPaddingRelative(0, 0, 0, 0)
            setTextColor(color)
            // `isFallbackLineSpacing` exists only from API 28, so older devices keep their default
            // line spacing.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                isFallbackLineSpacing = false
            }
            setTextSize(TypedValue.COMPLEX_UNIT_SP, bodyTextSize.toFloat())
            ellipsize = TextUtils.TruncateAt.END
        }
        adapter.overlayLayout?.addView(adapter.bodyView)
        // The badge is configured and attached only when the banner is at least 360 dp wide; on
        // narrower sizes `adBadgeView` is created but never added to the tree.
        if (width >= 360) {
            adapter.adBadgeView?.apply {
                layoutParams = LinearLayoutCompat.LayoutParams(-2, -2)
                gravity = Gravity.CENTER

                val bgColor = adapter.badgeColor
                val textColor = adapter.badgeTextColor
                val horizontalPaddingPx = SharedHelpers.dimensionToPx(context, TypedValue.COMPLEX_UNIT_DIP, 6f).toInt()
                val cornerPx = SharedHelpers.dimensionToPx(context, TypedValue.COMPLEX_UNIT_DIP, 3f).toInt()

                // A long label is replaced by "Ad" unless the layout runs right to left
                val shortenText = context.getString(R.string.ads_ads).let { adText ->
                    if (adText.length <= 2) adText else {
                        // Any exception while reading the layout direction counts as
                        // left-to-right, which leads to the short "Ad" label.
                        val isRtl = try {
                            context.resources?.configuration?.layoutDirection == View.LAYOUT_DIRECTION_RTL
                        } catch (e: Exception) {
                            false
                        }
                        if (isRtl) adText else "Ad"
                    }
                }
                // Both gradient colors are the same, so the drawable paints a flat badge color
                // with rounded corners of 3 dp.
                val gradient = android.graphics.drawable.GradientDrawable(
                    android.graphics.drawable.GradientDrawable.Orientation.BOTTOM_TOP,
                    intArrayOf(bgColor, bgColor)
                ).apply {
                    gradientRadius = 90f
                    cornerRadius = cornerPx.toFloat()
                    setStroke(0, Color.TRANSPARENT)
                }
                minWidth = 15
                minHeight = 15
                maxLines = 1
                setPaddingRelative(horizontalPaddingPx, 0, horizontalPaddingPx, 0)
                background = gradient
                setTextSize(TypedValue.COMPLEX_UNIT_SP, 13f)
                setTextColor(textColor)
                text = shortenText
            }
            adapter.footerRight?.addView(adapter.adBadgeView)
        }
        adapter.ratingBar?.apply {
            layoutParams = LinearLayoutCompat.LayoutParams(-2, -2).apply {
                marginStart = marginSmall
                marginEnd = marginSmall
            }
            val color = adapter.secondaryTextColor
            val progressDrawable: Drawable? = this.progressDrawable
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                if (progressDrawable != null) {
                    // From API 29 the stars are tinted with a `BlendModeColorFilter`; earlier
                    // versions use the PorterDuff overload, and both apply the secondary text
                    // color in SRC_ATOP mode.
                    progressDrawable.colorFilter = android.graphics.BlendModeColorFilter(color, BlendMode.SRC_ATOP)
                }
            } else {
                progressDrawable?.setColorFilter(color, PorterDuff.Mode.SRC_ATOP)
            }
            // A 0.1 step lets fractional ratings such as 4.3 draw partly filled stars, and
            // indicator mode keeps the bar from taking touch input.
            stepSize = 0.1f
            setIsIndicator(true)
            // Rating, store and price start hidden; the asset-binding step below makes visible
            // only the ones it chooses.
            visibility = View.GONE
        }
        adapter.footerRight?.addView(adapter.ratingBar)
        adapter.storeView?.apply {
            layoutParams = LinearLayoutCompat.LayoutParams(-2, -2)
            gravity = Gravity.CENTER
            val textColor = adapter.secondaryTextColor
            // The store label gets 6 dp of side padding on wide banners and none on narrow ones,
            // which leaves more room for the text.
            val horizontalPaddingPx = if (width >= 360) SharedHelpers.dimensionToPx(context, TypedValue.COMPLEX_UNIT_DIP, 6f).toInt() else 0
            minWidth = 15
            minHeight = 15
            maxLines = 1
            setPaddingRelative(horizontalPaddingPx, 0, horizontalPaddingPx, 0)
            setTextColor(textColor)
            setTextSize(TypedValue.COMPLEX_UNIT_SP, 13f)
            ellipsize = TextUtils.TruncateAt.END
            visibility = View.GONE
        }
        adapter.footerRight?.addView(adapter.storeView)
        adapter.priceView?.apply {
            layoutParams = LinearLayoutCompat.LayoutParams(-2, -2)
            gravity = Gravity.CENTER

            val textColor = adapter.secondaryTextColor
            val horizontalPaddingPx = SharedHelpers.dimensionToPx(context, TypedValue.COMPLEX_UNIT_DIP, 1f).toInt()
            minWidth = 15
            minHeight = 15
            maxLines = 1
            setPaddingRelative(horizontalPaddingPx, 0, horizontalPaddingPx, 0)
            setTextColor(textColor)
            setTextSize(TypedValue.COMPLEX_UNIT_SP, 13f)
            visibility = View.GONE
        }
        adapter.footerRight?.addView(adapter.priceView)
        adapter.callToActionView?.apply {
            layoutParams = LinearLayoutCompat.LayoutParams(-2, -1)
            gravity = Gravity.CENTER

            val bgColor = adapter.buttonColor
            val ctaTextColor = adapter.buttonTextColor
            val textColor = adapter.primaryTextColor
            val horizontalPaddingPx = UiUtils.dpToPx(context, 6f).toInt()
            // The pressed and selected look uses a color mixed from the button background and the
            // primary text color by `UiUtils.blendColors`.
            val ripple = UiUtils.blendColors(0.9f, bgColor, textColor).let {
                android.graphics.drawable.GradientDrawable(
                    android.graphics.drawable.GradientDrawable.Orientation.BOTTOM_TOP,
                    intArrayOf(it, it)
                )
            }
            val gradient = android.graphics.drawable.GradientDrawable(
                android.graphics.drawable.GradientDrawable.Orientation.BOTTOM_TOP,
                intArrayOf(bgColor, bgColor)
            )
            // A StateListDrawable uses the first state that matches, so the empty state set has to
            // be added last to act as the default.
            val stateListDrawable = StateListDrawable().apply {
                ripple.gradientRadius = 90f
                gradient.gradientRadius = 90f
                ripple.cornerRadius = 0f
                gradient.cornerRadius = 0f
                ripple.setStroke(UiUtils.dpToPx(context, 0f).toInt(), Color.TRANSPARENT)
                gradient.setStroke(UiUtils.dpToPx(context, 0f).toInt(), Color.TRANSPARENT)
                addState(intArrayOf(android.R.attr.state_pressed), ripple)
                addState(intArrayOf(android.R.attr.state_selected), ripple)
                addState(intArrayOf(), gradient)
            }
            background = stateListDrawable
            // Minimum width is 96 dp on phones and 192 dp on tablets; the same base is used for
            // the maximum width chosen once the text is known.
            minimumWidth = UiUtils.dpToPx(context, if (adapter.isTablet) 192f else 96f).toInt()
            setPaddingRelative(horizontalPaddingPx * 2, 0, horizontalPaddingPx * 2, 0)
            setTextColor(ctaTextColor)
            setTypeface(null, Typeface.BOLD)
            setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f)
            elevation = 0f
            // With zero elevation and no state list animator, the button does not rise or cast a
            // shadow when pressed.
            stateListAnimator = null
        }
        adapter.ctaColumn?.addView(adapter.callToActionView)
        nativeAd.apply {
            // Each asset is registered with the ad view only when the ad supplies it, so missing
            // assets leave their view empty and unregistered.
            if (headline != null) {
                adapter.headlineView?.text = headline
                adapter.nativeAdView?.headlineView = adapter.headlineView
            }
            if (body != null) {
                adapter.bodyView?.text = body
                adapter.nativeAdView?.bodyView = adapter.bodyView
            }
            if (callToAction != null) {
                adapter.callToActionView?.text = callToAction

                // The length and space tests run on the text read back from the button, which here
                // is the `callToAction` string just set.
                val actionText = adapter.callToActionView?.text.toString()
                val charLength = actionText.length
                val containsSpace = adapter.callToActionView?.text?.contains(" ") ?: true

                // Example on a phone: "Install the app now" (19 chars, has spaces) gets a cap of
                // 96 × 1.1 = 105.6 dp over two lines; a short "Install" gets 144 dp on one line.
                if (charLength >= 13 && containsSpace) {
                    val mMaxWidth = SharedHelpers.dimensionToPx(context, TypedValue.COMPLEX_UNIT_DIP, (if (adapter.isTablet) 192f else 96f) * 1.1f).toInt()
                    adapter.callToActionView?.maxWidth = mMaxWidth
                    adapter.callToActionView?.maxLines = 2
                } else {
                    val mMaxWidth = SharedHelpers.dimensionToPx(context, TypedValue.COMPLEX_UNIT_DIP, (if (adapter.isTablet) 192f else 96f) * 1.5f).toInt()
                    adapter.callToActionView?.maxWidth = mMaxWidth
                    adapter.callToActionView?.maxLines = 1
                }

                // Long labels shrink from 14 sp: to 13 sp if they can wrap at a space, or to 12 sp
                // if they are a single unbroken word that has to fit on one line.
                if (charLength >= 13) {
                    val ctaContainsSpace = adapter.callToActionView?.text?.contains(" ") == true
                    if (ctaContainsSpace) {
                        adapter.callToActionView?.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13f)
                    } else {
                        adapter.callToActionView?.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12f)
                    }
                }

                adapter.nativeAdView?.callToActionView = adapter.callToActionView
            }
            // The ad icon is preferred; without one, the first image stands in, and with neither
            // the icon slot stays blank and unregistered.
            if (icon == null) {
                if (images.size > 0) {
                    adapter.iconView?.setImageDrawable(images[0].drawable)
                    adapter.nativeAdView?.iconView = adapter.iconView
                }
            } else {
                adapter.iconView?.setImageDrawable(icon!!.drawable)
                adapter.nativeAdView?.iconView = adapter.iconView
            }
            // With no advertiser, the info line shows one item chosen by priority: a positive
            // rating on wide banners, then store, then price, and finally the call-to-action text.
            if (UiUtils.isEmptyText(advertiser)) {
                var hasInfo = false
                if (starRating != null) {
                    val rating = starRating!!.toFloat()
                    // Example: rating 4.5, store and price both set, width 360: the rating is
                    // shown, store is skipped because `hasInfo` is already true, and price goes
                    // into the separate price view.
                    if (rating > 0 && width >= 360) {
                        adapter.ratingBar?.rating = rating
                        adapter.ratingBar?.visibility = View.VISIBLE
                        adapter.nativeAdView?.starRatingView = adapter.ratingBar
                        hasInfo = true
                    }
                }
                // The store is shown only when no rating was shown, so at most one of the two
                // appears.
                if (store != null && !UiUtils.isEmptyText(store) && !hasInfo) {
                    adapter.storeView?.text = store
                    adapter.storeView?.visibility = View.VISIBLE
                    adapter.nativeAdView?.storeView = adapter.storeView
                    hasInfo = true
                }
                if (price != null && !UiUtils.isEmptyText(price)) {
                    if (!hasInfo) {
                        // When nothing else is showing, the price reuses the store label and that
                        // label is registered as the price view, so the dedicated price view stays
                        // hidden.
                        adapter.storeView?.text = price
                        adapter.storeView?.visibility = View.VISIBLE
                        adapter.nativeAdView?.priceView = adapter.storeView
                        hasInfo = true
                    } else if (width >= 360) {
                        adapter.priceView?.text = price
                        adapter.priceView?.visibility = View.VISIBLE
                        adapter.nativeAdView?.priceView = adapter.priceView
                        hasInfo = true
                    }
                }
                // The last fallback fills the store label with the call-to-action text but
                // registers no asset view for it.
                if (callToAction != null && !hasInfo) {
                    adapter.storeView?.text = callToAction
                    adapter.storeView?.visibility = View.VISIBLE
                }
            } else {
                // When an advertiser is present, price and rating are reset and hidden, and the
                // store label is reused to show the advertiser and registered as the advertiser
                // view.
                adapter.priceView?.text = ""
                adapter.priceView?.visibility = View.GONE
                adapter.ratingBar?.rating = 0f
                adapter.ratingBar?.visibility = View.GONE
                if (advertiser != null) {
                    adapter.storeView?.visibility = View.VISIBLE
                    adapter.storeView?.text = advertiser
                    adapter.nativeAdView?.advertiserView = adapter.storeView
                }
            }
            // `setNativeAd` is called after every asset view has been assigned, so the SDK sees
            // the complete set of registered views.
            adapter.nativeAdView?.setNativeAd(this)
            // A fresh match-parent container is created on each load and the ad view is placed
            // inside it; this container is what the adapter keeps as its banner view.
            adapter.bannerContainer = FrameLayout(context).apply {
                layoutParams = FrameLayout.LayoutParams(-1, -1)
            }
            if (adapter.bannerContainer != null) {
                adapter.bannerContainer?.addView(adapter.nativeAdView)
            }
            // The callback returned by `onSuccess` is stored on the adapter for reporting later
            // banner events.
            adapter.bannerCallback = callback.onSuccess(BannerShowRunnable(adapter, 2))
            // Destroys and drops every other registered adapter, walking backwards so removal keeps indices valid
            AdManager.adapters.let { adapters ->
                for (i in (0 until adapters.size).reversed()) {
                    // Entries other than this adapter are removed; only those that are
                    // `DLCAD_Adapter_AdMob` get `TreatOnDestroy` first, and any other type is
                    // dropped without that call.
                    if (adapters[i] != adapter) {
                        (adapters[i] as? DLCAD_Adapter_AdMob)?.TreatOnDestroy()
                        adapters.removeAt(i)
                    }
                }
            }
            // The adapter is marked active before its flip timer is scheduled, which happens only
            // after the view is built and success has been reported.
            adapter.isActive = true
            adapter.scheduleFlipTimer()
        }
    }
}
