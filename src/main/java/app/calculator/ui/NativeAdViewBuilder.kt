/*
 * Builds a native ad view in code when an ad finishes loading, and stores it in a shared registry
 * for later display. onNativeAdLoaded first drops the ad if the activity is gone or the shared
 * flag is set. It then attaches a paid-event listener and assembles a vertical container: a
 * spacer, a top row with the icon and a text column (headline, a row holding the "ad" badge and
 * store text, then price), the body text and a full-width call-to-action button. Colors come from
 * the theme id through CalculatorUtils2. Each asset is copied in and registered on the
 * NativeAdView only when the ad supplies it. The finished view is appended to slot 1 of
 * NativeAdRegistry.loadedAdViews, and the shared counter is incremented, which can trigger a
 * launch request waiting in slot 1.
 */
package app.calculator.ui

import com.braleria.dlcalculator.R
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.StateListDrawable
import android.text.TextUtils
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.LinearLayoutCompat
import androidx.appcompat.widget.AppCompatTextView
import androidx.fragment.app.FragmentActivity
import com.google.android.gms.ads.nativead.NativeAd
import com.google.android.gms.ads.nativead.NativeAdView
import kotlin.jvm.internal.Ref
import support.PaidEventListener

/**
 * Receives loaded native ads through the loaded-ad callback; flags and counter are mutable Ref
 * holders shared with whoever created this builder, so setting flags.element from outside cancels
 * display and counter.element shows how many views were registered.
 */
class NativeAdViewBuilder(
    val activity: FragmentActivity,
    val flags: Ref.BooleanRef,
    val theme: Int,
    val counter: Ref.IntRef
) : NativeAd.OnNativeAdLoadedListener {

    override fun onNativeAdLoaded(ad: NativeAd) {
        // An ad arriving after its activity is destroyed is destroyed at once, so no view is ever
        // built on a dead activity.
        if (activity.isDestroyed) {
            ad.destroy()
            return
        }

        // While flags.element is true, loaded ads are destroyed instead of shown or registered.
        if (flags.element) {
            ad.destroy()
            return
        }

        // The paid-event listener is attached only to ads that pass both checks, built from the
        // activity, the ad and the fixed value 11.
        ad.setOnPaidEventListener(PaidEventListener(activity, ad, 11))

        val themeId = theme

        val resources = activity.resources
        // These dimensions are read once in pixels and reused below; topPadding is also the
        // horizontal text padding, and spacer12 minus topPadding gives the smaller insets used
        // around the text column, body and button.
        val topPadding = resources.getDimensionPixelSize(R.dimen.layout_margin_large)
        val spacer12 = resources.getDimensionPixelSize(R.dimen.layout_margin_xlarge)
        val spacer16 = resources.getDimensionPixelSize(R.dimen.label_spacing)

        val container = LinearLayoutCompat(activity)
        val topRow = LinearLayoutCompat(activity)
        val textColumn = LinearLayoutCompat(activity)
        val bottomRow = LinearLayoutCompat(activity)
        val spacer = View(activity)
        val icon = AppCompatImageView(activity)
        val headline = AppCompatTextView(activity, null)
        val store = AppCompatTextView(activity, null)
        val price = AppCompatTextView(activity, null)
        val body = AppCompatTextView(activity, null)
        val badge = AppCompatTextView(activity, null)
        val cta = AppCompatButton(activity, null)

        val adView = NativeAdView(activity)
        adView.layoutParams = FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.MATCH_PARENT,
            FrameLayout.LayoutParams.WRAP_CONTENT
        )

        // The ad view is at least 132 dp tall, converted by CalculatorUtils.dpToPx and truncated
        // to an Int.
        adView.minimumHeight = CalculatorUtils.dpToPx(activity, 132f).toInt()

        container.orientation = LinearLayoutCompat.VERTICAL
        container.layoutParams = LinearLayoutCompat.LayoutParams(
            LinearLayoutCompat.LayoutParams.MATCH_PARENT,
            LinearLayoutCompat.LayoutParams.MATCH_PARENT
        )
        container.setGravity(Gravity.TOP)
        adView.addView(container)

        // The top spacer is 16 dp plus topPadding high; for example, on a 2x screen with
        // topPadding of 8 px it is 32 + 8 = 40 px.
        val spacerHeight = CalculatorUtils.dpToPx(activity, 16f).toInt() + topPadding
        spacer.layoutParams = ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            spacerHeight
        )
        spacer.setPaddingRelative(0, 0, 0, 0)
        container.addView(spacer)

        // The top row is exactly as tall as the 64 dp icon, so the weighted children of the text
        // column split that fixed height.
        val iconSize = CalculatorUtils.dpToPx(activity, 64f).toInt()
        val topRowParams = LinearLayoutCompat.LayoutParams(
            LinearLayoutCompat.LayoutParams.MATCH_PARENT,
            iconSize
        ).apply {
            marginStart = spacer12
            marginEnd = spacer12
        }

        topRow.orientation = LinearLayoutCompat.HORIZONTAL
        topRow.layoutParams = topRowParams
        topRow.setGravity(Gravity.TOP)
        topRow.setPaddingRelative(0, 0, 0, 0)
        container.addView(topRow)

        val iconParams = ViewGroup.LayoutParams(
            CalculatorUtils.dpToPx(activity, 64f).toInt(),
            ViewGroup.LayoutParams.MATCH_PARENT
        )
        icon.layoutParams = iconParams
        icon.setPaddingRelative(0, 0, 0, 0)
        icon.scaleType = ImageView.ScaleType.FIT_XY
        topRow.addView(icon)

        // Zero width with weight 1 makes the text column take whatever width the row has left
        // after the 64 dp icon.
        val columnParams = LinearLayoutCompat.LayoutParams(
            0,
            LinearLayoutCompat.LayoutParams.MATCH_PARENT,
            1f
        ).apply {
            val inset = spacer12 - topPadding
            marginStart = inset
            marginEnd = inset
        }

        textColumn.orientation = LinearLayoutCompat.VERTICAL
        textColumn.layoutParams = columnParams
        textColumn.setGravity(Gravity.START)
        topRow.addView(textColumn)

        // The headline, bottom row and price share the column height by weight, 1.2, 1.0 and 1, so
        // the headline gets 1.2/3.2 of 64 dp, about 24 dp.
        val headlineParams = LinearLayoutCompat.LayoutParams(
            LinearLayoutCompat.LayoutParams.WRAP_CONTENT,
            0,
            1.2f
        )
        headline.layoutParams = headlineParams
        NativeAdRegistry.applyThemeStyle(headline, themeId)
        headline.setPaddingRelative(topPadding, 0, topPadding, 0)
        NativeAdRegistry.applyTextStyle(activity, headline)
        headline.setTextColor(CalculatorUtils2.getTextColorForTheme(themeId, true))
        headline.gravity = Gravity.START or Gravity.CENTER_VERTICAL
        // One line with an end ellipsis keeps a long headline inside its weighted slice instead of
        // growing the column.
        headline.maxLines = 1
        headline.ellipsize = TextUtils.TruncateAt.END
        textColumn.addView(headline)

        val ratingParams = LinearLayoutCompat.LayoutParams(
            LinearLayoutCompat.LayoutParams.MATCH_PARENT,
            0,
            1.0f
        ).apply {
            marginStart = topPadding
            topMargin = 0
            marginEnd = topPadding
            bottomMargin = 0
        }

        bottomRow.orientation = LinearLayoutCompat.HORIZONTAL
        bottomRow.layoutParams = ratingParams
        bottomRow.setGravity(Gravity.START)
        textColumn.addView(bottomRow)

        val badgeParams = LinearLayoutCompat.LayoutParams(
            LinearLayoutCompat.LayoutParams.WRAP_CONTENT,
            LinearLayoutCompat.LayoutParams.WRAP_CONTENT
        )
        badge.layoutParams = badgeParams
        badge.gravity = Gravity.CENTER

        val smallPadding = resources.getDimensionPixelSize(R.dimen.layout_margin_large)
        val smallRadius = resources.getDimensionPixelSize(R.dimen.item_spacing)
        // The badge background is a rounded rectangle in the theme's surface color; both gradient
        // stops are that same color, so it draws as a solid fill, and the zero-width stroke draws
        // no border.
        val gradient = GradientDrawable(
            GradientDrawable.Orientation.BOTTOM_TOP,
            intArrayOf(
                CalculatorUtils2.getSurfaceColor(themeId),
                CalculatorUtils2.getSurfaceColor(themeId)
            )
        ).apply {
            gradientRadius = 90f
            cornerRadius = smallRadius.toFloat()
            setStroke(0, 0)
        }

        // The minimum size is in raw pixels, not dp.
        badge.minWidth = 15
        badge.minHeight = 15
        badge.maxLines = 1
        badge.setPaddingRelative(smallPadding, 0, smallPadding, 0)
        badge.background = gradient
        badge.setTextSize(
            TypedValue.COMPLEX_UNIT_PX,
            resources.getDimensionPixelSize(R.dimen.text_size_medium).toFloat()
        )
        badge.setTextColor(CalculatorUtils2.getDefaultColor(themeId))
        // The badge text is the fixed R.string.ad label, whatever the ad contains.
        badge.setText(R.string.ad)
        bottomRow.addView(badge)

        // This view is later filled with either the store name or the advertiser, depending on
        // what the ad supplies.
        val storeParams = LinearLayoutCompat.LayoutParams(
            LinearLayoutCompat.LayoutParams.WRAP_CONTENT,
            LinearLayoutCompat.LayoutParams.MATCH_PARENT,
        )
        store.layoutParams = storeParams
        store.setPaddingRelative(topPadding, 0, topPadding, 0)
        NativeAdRegistry.applyTextStyle(activity, store)
        store.setTextColor(CalculatorUtils2.getTextColorForTheme(themeId, false))
        store.gravity = Gravity.START or Gravity.CENTER_VERTICAL
        store.maxLines = 1
        store.ellipsize = TextUtils.TruncateAt.END
        bottomRow.addView(store)

        val priceParams = LinearLayoutCompat.LayoutParams(
            LinearLayoutCompat.LayoutParams.WRAP_CONTENT,
            0,
            1f
        )
        price.layoutParams = priceParams
        price.setPaddingRelative(topPadding, 0, topPadding, 0)
        NativeAdRegistry.applyTextStyle(activity, price)
        price.setTextColor(CalculatorUtils2.getTextColorForTheme(themeId, false))
        price.gravity = Gravity.START or Gravity.CENTER_VERTICAL
        price.maxLines = 1
        price.ellipsize = TextUtils.TruncateAt.END
        textColumn.addView(price)

        val bodyParams = LinearLayoutCompat.LayoutParams(
            LinearLayoutCompat.LayoutParams.WRAP_CONTENT,
            LinearLayoutCompat.LayoutParams.WRAP_CONTENT
        ).apply {
            val inset = spacer12 - topPadding
            marginStart = inset
            topMargin = inset
            marginEnd = inset
            bottomMargin = inset
        }
        body.layoutParams = bodyParams
        NativeAdRegistry.applyThemeStyle(body, themeId)
        body.setPaddingRelative(topPadding, topPadding, topPadding, topPadding)
        NativeAdRegistry.applyTextStyle(activity, body)
        body.setTextColor(CalculatorUtils2.getTextColorForTheme(themeId, false))
        body.gravity = Gravity.START or Gravity.CENTER_VERTICAL
        body.maxLines = 2
        body.ellipsize = TextUtils.TruncateAt.END
        container.addView(body)

        // The button is 48 dp high and spans the container minus spacer16 on each side.
        val ctaHeight = CalculatorUtils.dpToPx(activity, 48f).toInt()
        val ctaParams = LinearLayoutCompat.LayoutParams(
            LinearLayoutCompat.LayoutParams.MATCH_PARENT,
            ctaHeight
        ).apply {
            marginStart = spacer16
            topMargin = spacer12 - topPadding
            marginEnd = spacer16
            bottomMargin = spacer16
        }

        cta.layoutParams = ctaParams
        cta.setPaddingRelative(spacer12 * 2, 0, spacer12 * 2, 0)

        // The pressed color is the theme's main color blended with its ripple color at 0.9 by
        // CalculatorUtils.blendColors; the normal state uses the main color unchanged.
        val rippleColor = CalculatorUtils.blendColors(
            0.9f,
            CalculatorUtils2.getMainColor(themeId),
            CalculatorUtils2.getRippleColor(themeId)
        )
        val ctaTextColor = CalculatorUtils2.getMainColor(themeId)
        val rippleDisabled = CalculatorUtils.blendColors(
            0.9f,
            CalculatorUtils2.getMainColor(themeId),
            CalculatorUtils2.getRippleColor(themeId)
        )
        val ctaBackdrop = CalculatorUtils2.getMainColor(themeId)
        val cornerPx = resources.getDimensionPixelSize(R.dimen.menu_height_compact)

        val hoverGradient = GradientDrawable(
            GradientDrawable.Orientation.BOTTOM_TOP,
            intArrayOf(rippleColor, rippleColor)
        )
        val normalGradient = GradientDrawable(
            GradientDrawable.Orientation.BOTTOM_TOP,
            intArrayOf(ctaTextColor, ctaTextColor)
        )

        // StateListDrawable uses the first entry whose states match, so pressed and selected must
        // be added before the empty array, which matches any state; if the default came first it
        // would hide the pressed look.
        val stateList = StateListDrawable()
        hoverGradient.apply {
            gradientRadius = 90f
            cornerRadius = cornerPx.toFloat()
            setStroke(
                CalculatorUtils.dpToPx(activity, 1f).toInt(),
                rippleDisabled
            )
        }
        normalGradient.apply {
            gradientRadius = 90f
            cornerRadius = cornerPx.toFloat()
            setStroke(
                CalculatorUtils.dpToPx(activity, 1f).toInt(),
                ctaBackdrop
            )
        }

        stateList.addState(intArrayOf(android.R.attr.state_pressed), hoverGradient)
        stateList.addState(intArrayOf(android.R.attr.state_selected), hoverGradient)
        stateList.addState(intArrayOf(), normalGradient)

        cta.background = stateList
        cta.setTextSize(
            TypedValue.COMPLEX_UNIT_PX,
            resources.getDimensionPixelSize(R.dimen.text_size_picker_empty).toFloat()
        )
        // White text sits on the main-color fill of the normal state.
        cta.setTextColor(Color.WHITE)
        cta.gravity = Gravity.CENTER
        cta.maxLines = 1
        container.addView(cta)

        // An asset view whose value the ad lacks stays empty in the layout and is not registered
        // with the NativeAdView.
        if (ad.headline != null) {
            // The headline is trimmed and passed through CalculatorUtils.boldHtml before display.
            val plainText = ad.headline.orEmpty().trim()
            headline.text = CalculatorUtils.boldHtml(plainText)
            adView.headlineView = headline
        }

        if (ad.body != null) {
            body.text = ad.body
            adView.bodyView = body
        }

        if (ad.callToAction != null) {
            cta.text = ad.callToAction
            adView.callToActionView = cta
        }

        // Without an icon, the first of the ad's images is used; with neither, the icon view stays
        // blank and unregistered.
        if (ad.icon == null) {
            val images = ad.images
            if (images.size > 0) {
                icon.setImageDrawable(images[0].drawable)
                adView.iconView = icon
            }
        } else {
            icon.setImageDrawable(ad.icon.drawable)
            adView.iconView = icon
        }

        // A blank advertiser shows store and price; otherwise the store text view shows the
        // advertiser, is registered as the advertiser view, and price stays unregistered.
        if (CalculatorUtils.isBlank(ad.advertiser)) {
            if (ad.store != null) {
                store.text = ad.store
                adView.storeView = store
            }

            if (ad.price != null) {
                price.text = ad.price
                adView.priceView = price
            }
        } else if (ad.advertiser != null) {
            store.text = ad.advertiser
            adView.advertiserView = store
        }

        // setNativeAd comes after all asset views are assigned, so the ad is bound to the final
        // set of registered views.
        adView.setNativeAd(ad)

        // Slot 1 of the shared registry collects the built views; the list is created on first use
        // and views are only appended.
        if (NativeAdRegistry.loadedAdViews[1] == null) {
            NativeAdRegistry.loadedAdViews[1] = ArrayList<View>()
            NativeAdRegistry.loadedAdViews[1]?.clear()
        }

        NativeAdRegistry.loadedAdViews[1]!!.add(adView)

        // Starting from 0, the first shown ad raises the counter to 1 and meets the threshold; a
        // launch request waiting in slot 1 then gets onAdsLoaded before its intent is started from
        // its own activity.
        if (++counter.element >= 1) {
            val pending = NativeAdRegistry.pendingLaunches[1] as ActivityLaunchRequest?
            if (pending != null) {
                pending.callback.onAdsLoaded()
                pending.activity.startActivity(pending.intent)
            }
        }
    }
}
