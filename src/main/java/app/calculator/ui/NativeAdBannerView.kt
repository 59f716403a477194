/*
 * Shows one Google native ad as a themed horizontal banner built entirely in code, and keeps it
 * current. loadAd asks AdLoader for an ad. Each delivered ad goes through applyAdInternal, which
 * reads the saved theme, rebuilds the view tree and fills the asset slots. It then replaces and
 * destroys the previous ad and starts two independent Timers. The refresh timer reloads after
 * refreshInterval seconds, and the rotation timer swaps the title layer and the body layer every 4
 * s up to maxRotations times. Both Timer callbacks move to the main thread before touching views,
 * and pause, resume and destroy stop, restart or release them.
 */
package app.calculator.ui

import android.app.Activity
import android.content.Context
import android.graphics.BlendMode
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.Typeface
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.StateListDrawable
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.appcompat.widget.AppCompatRatingBar
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.LinearLayoutCompat
import androidx.appcompat.widget.AppCompatTextView
import com.braleria.dlcalculator.R
import com.bytedance.sdk.component.IL.bg.IL.SharedHelpers
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdLoader
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.nativead.NativeAd
import com.google.android.gms.ads.nativead.NativeAdOptions
import com.google.android.gms.ads.nativead.NativeAdView
import prefs.PrefsHelper
import support.PaidEventListener
import java.util.Timer
import java.util.TimerTask

/**
 * Once an ad is applied, the NativeAdView is this container's only child, because applyAdInternal
 * calls removeAllViews before adding the new one.
 */
class NativeAdBannerView @JvmOverloads constructor(
    context_: Context
) : FrameLayout(context_) {

    // 광고 단위 ID
    var adUnitId: String? = null
        set(value_) { field = value_ }

    /**
     * applyAdInternal needs this value: its pixel height sets the icon square and minimum height,
     * and its width in dp picks the wide or narrow layout.
     */
    private var adSize: AdSize? = null

    /**
     * Widths of 600 dp or more count as large, which doubles the call-to-action button width from
     * 96 to 192 dp.
     */
    fun setAdSize(adSize_: AdSize) {
        adSize = adSize_
        isLargeAd = adSize_.width >= 600
    }

    // 리스너
    var onAdLoadedListener: (() -> Unit)? = null
    /**
     * onAdLoadedListener fires from applyAdInternal after the new view is attached. This one fires
     * on every failed load, including a failed refresh while the previous ad stays on screen.
     */
    var onAdFailedToLoadListener: (() -> Unit)? = null

    // ==================== 테마 색상 ====================
    private var backgroundColor = 0
    /**
     * All theme colours are reloaded from the saved theme at the start of each applyAdInternal,
     * before any styling helper reads them, so a theme change shows with the next ad.
     */
    private var buttonBackgroundColor = 0
    private var buttonTextColor = 0
    private var primaryTextColor = 0
    private var secondaryTextColor = 0
    private var adTagBackgroundColor = 0
    private var adTagTextColor = 0

    // ==================== 내부 상태 ====================
    private var adInstance: NativeAd? = null
    /**
     * Together with adInstance, holds the ad currently on screen so the next apply or destroy can
     * release it.
     */
    private var adViewInstance: NativeAdView? = null
    /**
     * Both are java.util.Timer instances whose tasks run on a background thread. Every cancel also
     * nulls the field so the schedule methods start fresh.
     */
    private var refreshTimer: Timer? = null
    private var rotationTimer: Timer? = null
    /**
     * Two layers stacked in one FrameLayout: the main layer holds the title and the secondary row,
     * and the sub layer holds the body text. Rotation toggles which one is visible.
     */
    private var contentMainLayout: LinearLayoutCompat? = null
    private var contentSubLayout: LinearLayoutCompat? = null

    var refreshInterval: Int = 0
        set(value_) {
            // Zero disables refresh. Any other value, negative included, is clamped to 15..150
            // seconds.
            field = if (value_ == 0) 0 else value_.coerceIn(15, 150)
            // 리프레시 주기 동안 가능한 본문 전환 횟수 (짝수, 최소 2)
            val count = (field * 2000 / 3 / 4000L).toInt()
            // An even count makes the last swap land back on the main layer, since each swap
            // toggles isMainVisible starting from true.
            val adjusted = if (count % 2 != 0) count + 1 else count
            // An interval of 0 gives a count of 0, which also ends up as 2 here.
            maxRotations = if (adjusted < 2) 2 else adjusted
        }

    private var maxRotations = 0
    /**
     * Swaps done for the current ad; reset in applyAdInternal just before rotation starts.
     */
    private var rotationCount = 0
    /**
     * Wall-clock time of the last apply, used by resume to keep the refresh on its original
     * schedule.
     */
    private var lastAdLoadMillis = 0L
    /**
     * True from the first successful apply until destroy. It gates rotation, resume and the
     * restart on load failure.
     */
    private var isAdShown = false
    /**
     * Reset to true with each new ad because the sub layer is created INVISIBLE.
     */
    var isMainVisible = false
    private var isLargeAd = false
    /**
     * Set first thing in destroy. applyAdInternal, the failure handler and resume check it so
     * nothing restarts afterwards.
     */
    private var isDestroyed = false
    /**
     * True when the ad has no body or an empty one. Rotation then never swaps, because the body
     * layer would be blank.
     */
    private var isBodyEmpty = false
    
    // ==================== 회전 로직 ====================
    fun scheduleRotation() {
        // Cancelling first leaves at most one pending swap, so calls from apply, the failure path
        // and resume do not stack.
        cancelRotation()
        if (rotationTimer == null) {
            val task = object : TimerTask() {
                override fun run() {
                    // The TimerTask runs on the Timer's own thread, so the swap is posted to the
                    // main looper before any view is touched.
                    Handler(Looper.getMainLooper()).post { rotateAdContent() }
                }
            }
            rotationTimer = Timer().also {
                // One-shot 4 s delay. rotateAdContent reschedules after each swap, forming the
                // chain.
                it.schedule(task, 4000L)
            }
        }
    }
    
    fun cancelRotation() {
        rotationTimer?.let {
            it.cancel()
            rotationTimer = null
        }
    }
    
    fun rotateAdContent() {
        // Stops the chain once no ad is shown, the body is empty, or maxRotations swaps have run.
        // With maxRotations 10, the tenth call after apply still swaps and the eleventh stops.
        if (!isAdShown || isBodyEmpty || rotationCount >= maxRotations) {
            cancelRotation()
            return
        }
        
        // INVISIBLE keeps the hidden layer measured and laid out, unlike GONE.
        if (isMainVisible) {
            setContentMainVisibility(View.INVISIBLE)
            setContentSubVisibility(View.VISIBLE)
        } else {
            setContentMainVisibility(View.VISIBLE)
            setContentSubVisibility(View.INVISIBLE)
        }
        isMainVisible = !isMainVisible
        rotationCount++
        scheduleRotation()
    }
    
    private fun setContentMainVisibility(visibility_: Int) {
        contentMainLayout?.visibility = visibility_
    }
    
    private fun setContentSubVisibility(visibility_: Int) {
        contentSubLayout?.visibility = visibility_
    }
    
    // ==================== 광고 로드 ====================
    fun loadAd() {
        // AdChoices goes in the bottom corner on the start side: left for LTR, right for RTL. Any
        // failure reading the configuration counts as LTR.
        val isLeftToRight_ = try {
            context?.resources?.configuration?.layoutDirection != View.LAYOUT_DIRECTION_RTL
        } catch (e: Exception) {
            true
        }

        val adPosition_ = if (isLeftToRight_) {
            NativeAdOptions.ADCHOICES_BOTTOM_LEFT
        } else {
            NativeAdOptions.ADCHOICES_BOTTOM_RIGHT
        }

        val adOptions_ = NativeAdOptions.Builder()
            .setAdChoicesPlacement(adPosition_)
            .build()

        // A null or empty adUnitId returns from loadAd here, before any loader is built. No
        // request is made and no listener is called.
        AdLoader.Builder(
            context,
            adUnitId?.takeIf { it.isNotEmpty() } ?: return
        )
            .forNativeAd            { na ->
                applyAdInternal(na)
            }
            .withAdListener(object : AdListener() {
                override fun onAdFailedToLoad(err: LoadAdError) {
                    // The listener is told. While an ad is shown, the refresh and the swaps start again.
                    onAdFailedToLoadListener?.invoke()
                    // The retry waits a full interval rather than the remaining time. Rotation
                    // restarts with the old rotationCount, so an ad that has finished its swaps
                    // does not swap again. Before any ad has been shown, nothing is rescheduled.
                    if (!isDestroyed && isAdShown) {
                        scheduleRefresh(refreshInterval * 1000L)
                        scheduleRotation()
                    }
                }
            })
            .withNativeAdOptions(adOptions_)
            .build()
            .loadAd(AdRequest.Builder().build())
    }
    
    // ==================== 광고 적용 ====================
    fun applyAdInternal(nativeAd_: NativeAd) {
        // Only an Activity context is accepted. The ad is also discarded when the activity or this
        // view is already destroyed, so an ad arriving late is never attached.
        val activity_ = (context as? Activity) ?: run {
            nativeAd_.destroy() // 광고 폐기
            return
        }
        if (activity_.isDestroyed || isDestroyed) {
            nativeAd_.destroy()  // ← 종료 중에는 조용히 폐기
            return
        }

        // 저장된 테마 번호 (없거나 잘못되면 0)
        val themeValue_ = try {
            context.applicationContext?.let {
                PrefsHelper.getPreferences(it)?.getString("dlc_theme", "")
            } ?: ""
        } catch (e: Exception) {
            ""
        }
        val theme_ = try {
            Integer.parseInt(themeValue_)
        } catch (e: Exception) {
            0
        }
        // Colours go into fields before any view is built because the style helpers below read
        // them from there.
        backgroundColor = CalculatorUtils2.getBaseColor(theme_)
        primaryTextColor = CalculatorUtils2.getTextColorForTheme(theme_, true)
        secondaryTextColor = CalculatorUtils2.getTextColorForTheme(theme_, false)
        adTagBackgroundColor = CalculatorUtils2.getSurfaceColor(theme_)
        adTagTextColor = CalculatorUtils2.getDefaultColor(theme_)
        buttonBackgroundColor = CalculatorUtils2.getMainColor(theme_)
        buttonTextColor = CalculatorUtils2.getWhiteColor(theme_)
        
        // 광고 수익 리스너
        nativeAd_.setOnPaidEventListener(PaidEventListener(context, nativeAd_, 9))
        
        // The old tree is detached before the previous ad and view are destroyed. Both fields are
        // overwritten only after the new view is attached.
        removeAllViews()
        adInstance?.destroy()
        adViewInstance?.destroy()
        
        // 색/패딩
        val mainPadding = (context?.let { SharedHelpers.dimensionToPx(it, 1, getPaddingASizeInDp()) } ?: (getPaddingASizeInDp() * 3f)).toInt()
        val subPadding = (context?.let { SharedHelpers.dimensionToPx(it, 1, getPaddingCSizeInDp()) } ?: (getPaddingCSizeInDp() * 3f)).toInt()
        // The !! requires setAdSize before the first ad arrives. The pixel height becomes both the
        // view's minimum height and the icon cell's width.
        val maxHeightPx = adSize!!.getHeightInPixels(context)
        val maxWidthDp = adSize!!.width

        // AdView 구성 시작
        val nativeAdView_ = NativeAdView(context).apply {
            layoutParams = FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
            minimumHeight = maxHeightPx
        }
        
        val baseLayout_ = LinearLayoutCompat(context).apply {
            orientation = LinearLayoutCompat.HORIZONTAL
            layoutParams = LinearLayoutCompat.LayoutParams(LinearLayoutCompat.LayoutParams.MATCH_PARENT, LinearLayoutCompat.LayoutParams.MATCH_PARENT)
            setGravity(Gravity.TOP)
            setBackgroundColor(backgroundColor)
        }
        nativeAdView_.addView(baseLayout_)
        
        val iconLayout_ = LinearLayoutCompat(context).apply {
            orientation = LinearLayoutCompat.VERTICAL
            // Width equals the ad height, so the icon cell is square at the minimum height. FIT_XY
            // on the image stretches the icon to fill it.
            layoutParams = LinearLayoutCompat.LayoutParams(maxHeightPx, LinearLayoutCompat.LayoutParams.MATCH_PARENT)
            setPaddingRelative(0, 0, 0, 0)
            setGravity(Gravity.CENTER_VERTICAL)
        }
        baseLayout_.addView(iconLayout_)
        
        val textLayout_ = LinearLayoutCompat(context).apply {
            orientation = LinearLayoutCompat.VERTICAL
            // Zero width with weight 1 lets the text column take whatever space the icon and
            // button leave.
            layoutParams = LinearLayoutCompat.LayoutParams(0, LinearLayoutCompat.LayoutParams.MATCH_PARENT, 1f)
            setPaddingRelative(mainPadding, subPadding, mainPadding, subPadding)
            setGravity(Gravity.CENTER_VERTICAL)
        }
        baseLayout_.addView(textLayout_)
        
        val buttonLayout_ = LinearLayoutCompat(context).apply {
            orientation = LinearLayoutCompat.VERTICAL
            layoutParams = LinearLayoutCompat.LayoutParams(
                LinearLayoutCompat.LayoutParams.WRAP_CONTENT,
                LinearLayoutCompat.LayoutParams.MATCH_PARENT
            )
            setPaddingRelative(0, 0, 0, 0)
            setGravity(Gravity.END or Gravity.CENTER_VERTICAL)
        }
        baseLayout_.addView(buttonLayout_)
        
        val boxLayout_ = FrameLayout(context).apply {
            layoutParams = FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT
            )
            setPaddingRelative(0, 0, 0, 0)
        }
        textLayout_.addView(boxLayout_)
        
        contentMainLayout = LinearLayoutCompat(context).apply {
            contentMainLayout = this@apply
            orientation = LinearLayoutCompat.VERTICAL
            layoutParams = LinearLayoutCompat.LayoutParams(LinearLayoutCompat.LayoutParams.MATCH_PARENT, LinearLayoutCompat.LayoutParams.MATCH_PARENT)
            setPaddingRelative(0, 0, 0, 0)
            setGravity(Gravity.CENTER)
        }
        boxLayout_.addView(contentMainLayout)
        
        contentSubLayout = LinearLayoutCompat(context).apply {
            contentSubLayout = this@apply
            orientation = LinearLayoutCompat.VERTICAL
            layoutParams = LinearLayoutCompat.LayoutParams(LinearLayoutCompat.LayoutParams.MATCH_PARENT, LinearLayoutCompat.LayoutParams.MATCH_PARENT)
            setPaddingRelative(0, 0, 0, 0)
            setGravity(Gravity.START or Gravity.CENTER_VERTICAL)
            // Starts hidden to match isMainVisible = true, which is set at the end of apply.
            visibility = View.INVISIBLE
        }
        boxLayout_.addView(contentSubLayout)
        
        val mainRow_ = LinearLayoutCompat(context).apply {
            orientation = LinearLayoutCompat.HORIZONTAL
            // Zero height with equal weights splits the main layer into two halves, and the title
            // sits at the bottom of the top half.
            layoutParams = LinearLayoutCompat.LayoutParams(LinearLayoutCompat.LayoutParams.MATCH_PARENT, 0, 1f)
            setPaddingRelative(0, subPadding, 0, subPadding)
            setGravity(Gravity.START or Gravity.BOTTOM)
        }
        contentMainLayout?.addView(mainRow_)
        
        val subRow_ = LinearLayoutCompat(context).apply {
            orientation = LinearLayoutCompat.HORIZONTAL
            layoutParams = LinearLayoutCompat.LayoutParams(LinearLayoutCompat.LayoutParams.MATCH_PARENT, 0, 1f)
            setPaddingRelative(0, subPadding, 0, subPadding)
            setGravity(Gravity.START or Gravity.CENTER_VERTICAL)
        }
        contentMainLayout?.addView(subRow_)
        
        val iconView_ = AppCompatImageView(context).apply {
            layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
            setPaddingRelative(0, 0, 0, 0)
            scaleType = ImageView.ScaleType.FIT_XY
        }
        iconLayout_.addView(iconView_)
        
        val titleView_ = AppCompatTextView(context, null).apply {
            layoutParams = LinearLayoutCompat.LayoutParams(LinearLayoutCompat.LayoutParams.WRAP_CONTENT, LinearLayoutCompat.LayoutParams.WRAP_CONTENT)
            gravity = Gravity.START or Gravity.CENTER_VERTICAL
        }
        setTitleTextStyle(titleView_)
        mainRow_.addView(titleView_)
        
        val msgView_ = AppCompatTextView(context, null).apply {
            layoutParams = LinearLayoutCompat.LayoutParams(LinearLayoutCompat.LayoutParams.WRAP_CONTENT, LinearLayoutCompat.LayoutParams.WRAP_CONTENT)
            gravity = Gravity.START or Gravity.CENTER_VERTICAL
        }
        setBodyTextStyle(msgView_)
        contentSubLayout?.addView(msgView_)
        
        // The ad label is added only on ads at least 360 dp wide, since AdSize.width is in dp.
        if (maxWidthDp >= 360) {
            val adTag_ = AppCompatTextView(context, null).apply {
                layoutParams = LinearLayoutCompat.LayoutParams(
                    LinearLayoutCompat.LayoutParams.WRAP_CONTENT,
                    LinearLayoutCompat.LayoutParams.WRAP_CONTENT
                )
                gravity = Gravity.CENTER
            }
            setAdTagDrawable(adTag_)
            subRow_.addView(adTag_)
        }
        
        val ratingBar_ = AppCompatRatingBar(context, null, android.R.attr.ratingBarStyleSmall).apply {
            val lp_ = LinearLayoutCompat.LayoutParams(
                LinearLayoutCompat.LayoutParams.WRAP_CONTENT,
                LinearLayoutCompat.LayoutParams.WRAP_CONTENT
            )
            lp_.marginStart = mainPadding
            lp_.marginEnd = mainPadding
            layoutParams = lp_
        }
        setRatingBarDrawable(ratingBar_)
        // The rating, store and price views start GONE and are revealed only by the filling logic
        // below.
        ratingBar_.visibility = View.GONE
        subRow_.addView(ratingBar_)
        
        val storeView_ = AppCompatTextView(context, null).apply {
            layoutParams = LinearLayoutCompat.LayoutParams(
                LinearLayoutCompat.LayoutParams.WRAP_CONTENT,
                LinearLayoutCompat.LayoutParams.WRAP_CONTENT
            )
            gravity = Gravity.CENTER
            // The store text gets side padding only on ads at least 360 dp wide.
            val horizPad = if (maxWidthDp >= 360) (context?.let {
                SharedHelpers.dimensionToPx(it, 1, getPaddingASizeInDp())
            } ?: (getPaddingASizeInDp() * 3f)).toInt() else 0
            minWidth = 15
            minHeight = 15
            maxLines = 1
            setPaddingRelative(horizPad, 0, horizPad, 0)
            setTextColor(secondaryTextColor)
            setTextSize(TypedValue.COMPLEX_UNIT_SP, getFontBSizeInDp())
            ellipsize = TextUtils.TruncateAt.END
            visibility = View.GONE
        }
        subRow_.addView(storeView_)
        
        val priceView_ = AppCompatTextView(context, null).apply {
            layoutParams = LinearLayoutCompat.LayoutParams(
                LinearLayoutCompat.LayoutParams.WRAP_CONTENT,
                LinearLayoutCompat.LayoutParams.WRAP_CONTENT
            )
            gravity = Gravity.CENTER
        }
        setPriceTextStyle(priceView_)
        priceView_.visibility = View.GONE
        subRow_.addView(priceView_)
        
        val ctaBtn_ = AppCompatButton(context, null).apply {
            layoutParams = LinearLayoutCompat.LayoutParams(
                LinearLayoutCompat.LayoutParams.WRAP_CONTENT,
                LinearLayoutCompat.LayoutParams.MATCH_PARENT
            )
            gravity = Gravity.CENTER
        }
        setButtonDrawable(ctaBtn_)
        buttonLayout_.addView(ctaBtn_)
        
        // Each asset view is registered with the NativeAdView only when that asset exists, so only
        // views carrying ad content are handed to the SDK.
        if (nativeAd_.headline != null) {
            titleView_.text = nativeAd_.headline
            nativeAdView_.headlineView = titleView_
        }
        
        if (nativeAd_.body != null) {
            msgView_.text = nativeAd_.body
            nativeAdView_.bodyView = msgView_
            // An empty body string also counts as empty, which keeps rotation off for this ad.
            isBodyEmpty = msgView_.text.isEmpty()
        } else {
            isBodyEmpty = true
        }
        
        if (nativeAd_.callToAction != null) {
            ctaBtn_.text = nativeAd_.callToAction
            // Sizing runs after the text is set because it depends on the label's length.
            setButtonFontSize(ctaBtn_)
            nativeAdView_.callToActionView = ctaBtn_
        }
        
        nativeAd_.icon?.let { drawable ->
            iconView_.setImageDrawable(drawable.drawable)
            nativeAdView_.iconView = iconView_
        }
        
        val adv_ = nativeAd_.advertiser
        
        // An advertiser name takes the whole secondary slot: price and rating are cleared and
        // hidden, and the store view shows the advertiser.
        if (!adv_.isNullOrEmpty()) {
            priceView_.text = ""
            priceView_.visibility = View.GONE
            ratingBar_.rating = 0f
            ratingBar_.visibility = View.GONE
            if (nativeAd_.advertiser != null) {
                storeView_.visibility = View.VISIBLE
                storeView_.text = nativeAd_.advertiser
                nativeAdView_.advertiserView = storeView_
            }
        } else {
            // 별점 > 스토어 > 가격 > CTA 순으로 보조 줄을 채움
            val star_ = nativeAd_.starRating
            // Stars need a positive rating and a wide ad. At 320 dp with rating 4.5, no stars are
            // shown.
            val hasStar_ = if (star_ != null && star_.toFloat() > 0f && maxWidthDp >= 360) {
                ratingBar_.rating = nativeAd_.starRating?.toFloat() ?: 0f
                ratingBar_.visibility = View.VISIBLE
                nativeAdView_.starRatingView = ratingBar_
                true
            } else {
                false
            }
            
            val store_ = nativeAd_.store
            // The store name is used only when no stars are shown.
            val hasStore_ = if (store_ != null && store_.isNotEmpty() && !hasStar_) {
                storeView_.text = nativeAd_.store
                storeView_.visibility = View.VISIBLE
                nativeAdView_.storeView = storeView_
                true
            } else {
                false
            }
            
            val price_ = nativeAd_.price
            val hasPrice_ = if (price_ != null && price_.isNotEmpty()) {
                // With no stars and no store, the price reuses the store view and is registered as
                // the price view. Otherwise a narrow ad drops the price and a wide ad shows it in
                // its own view. At 468 dp with rating 4.5, a store and price "Free", the result is
                // stars plus price and no store.
                if (!hasStar_ && !hasStore_) {
                    storeView_.text = nativeAd_.price
                    storeView_.visibility = View.VISIBLE
                    nativeAdView_.priceView = storeView_
                    true
                } else if (maxWidthDp < 360) {
                    false
                } else {
                    priceView_.text = nativeAd_.price
                    priceView_.visibility = View.VISIBLE
                    nativeAdView_.priceView = priceView_
                    true
                }
            } else {
                false
            }
            
            // When no other secondary text is present, the call-to-action text fills the store
            // slot as plain text and is not registered as an asset view.
            if (nativeAd_.callToAction != null && !hasStar_ && !hasStore_ && !hasPrice_) {
                storeView_.text = nativeAd_.callToAction
                storeView_.visibility = View.VISIBLE
            }
        }
        
        // setNativeAd runs only after every asset view has been assigned, and only then is the
        // view attached.
        nativeAdView_.setNativeAd(nativeAd_)
        addView(nativeAdView_)
        
        adInstance = nativeAd_
        adViewInstance = nativeAdView_
        
        onAdLoadedListener?.invoke()
        // State for the new ad: marked shown, main layer visible, load time recorded for resume,
        // and a refresh set for the full interval.
        isAdShown = true
        isMainVisible = true
        lastAdLoadMillis = System.currentTimeMillis()
        scheduleRefresh(refreshInterval * 1000L)
        // Reset before scheduleRotation; otherwise the previous ad's count could end rotation
        // immediately.
        rotationCount = 0
        scheduleRotation()
    }
    
    // ==================== 버튼 스타일 ====================
    private fun setButtonDrawable(button: AppCompatButton) {
        val paddingHoriz = CalculatorUtils.dpToPx(context, getPaddingASizeInDp()).toInt()
        // The pressed shade is CalculatorUtils.blendColors of the button and primary text colours
        // at 0.9.
        val pressedColor = CalculatorUtils.blendColors(0.9f, buttonBackgroundColor, primaryTextColor)
        
        // Two identical gradient stops give a solid fill with square corners.
        val pressedDrawable = GradientDrawable(
            GradientDrawable.Orientation.BOTTOM_TOP,
            intArrayOf(pressedColor, pressedColor)
        ).apply {
            gradientRadius = 90f
            cornerRadius = 0f
        }
        
        val normalDrawable = GradientDrawable(
            GradientDrawable.Orientation.BOTTOM_TOP,
            intArrayOf(buttonBackgroundColor, buttonBackgroundColor)
        ).apply {
            gradientRadius = 90f
            cornerRadius = 0f
        }
        
        pressedDrawable.setStroke(CalculatorUtils.dpToPx(context, 0f).toInt(), Color.TRANSPARENT)
        normalDrawable.setStroke(CalculatorUtils.dpToPx(context, 0f).toInt(), Color.TRANSPARENT)
        
        // StateListDrawable uses the first matching state, so the empty catch-all set must stay
        // last.
        val stateDrawable = StateListDrawable().apply {
            addState(intArrayOf(android.R.attr.state_pressed), pressedDrawable)
            addState(intArrayOf(android.R.attr.state_selected), pressedDrawable)
            addState(intArrayOf(), normalDrawable)
        }
        
        button.background = stateDrawable
        button.minimumWidth = CalculatorUtils.dpToPx(context, getButtonWidthInDp()).toInt()
        button.setPaddingRelative(paddingHoriz * 2, 0, paddingHoriz * 2, 0)
        button.setTextColor(buttonTextColor)
        button.setTypeface(null, Typeface.BOLD)
        button.setTextSize(TypedValue.COMPLEX_UNIT_SP, getFontASizeInDp())
        // Zero elevation and no state list animator remove the platform button's shadow and press
        // lift.
        button.elevation = 0f
        button.stateListAnimator = null
    }
    
    /**
     * Caps the button width and picks the font size by label length. Under 13 characters: one
     * line, up to 1.5 x button width, keeping 14 sp. 13 or more with a space: two lines, up to 1.1
     * x, 13 sp. 13 or more without a space: one line, up to 1.5 x, 12 sp. For a small ad,
     * "Download now free" (17 chars) gets 105.6 dp, two lines and 13 sp.
     */
    private fun setButtonFontSize(button: AppCompatButton) {
        val textLen_ = button.text.toString().length
        if (textLen_ >= 13 && button.text.contains(" ")) {
            button.maxWidth = (context?.let { SharedHelpers.dimensionToPx(it, 1, getButtonWidthInDp() * 1.1f) } ?: (getButtonWidthInDp() * 1.1f * 3f)).toInt()
            button.maxLines = 2
        } else {
            button.maxWidth = (context?.let { SharedHelpers.dimensionToPx(it, 1, getButtonWidthInDp() * 1.5f) } ?: (getButtonWidthInDp() * 1.5f * 3f)).toInt()
            button.maxLines = 1
        }

        // 폰트 축소는 13글자 이상에서만
        if (textLen_ < 13) {
            return
        }

        if (button.text.contains(" ")) {
            button.setTextSize(TypedValue.COMPLEX_UNIT_SP, getFontBSizeInDp())
        } else {
            button.setTextSize(TypedValue.COMPLEX_UNIT_SP, getFontCSizeInDp())
        }
    }
    
    private fun setTitleTextStyle(textView: AppCompatTextView) {
        textView.maxLines = 1
        textView.setPaddingRelative(0, 0, 0, 0)
        textView.setTextColor(primaryTextColor)
        textView.setTypeface(null, Typeface.BOLD)
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, getFontASizeInDp())
        textView.ellipsize = TextUtils.TruncateAt.END
    }
    
    private fun setBodyTextStyle(textView: AppCompatTextView) {
        textView.minEms = 200
        textView.maxLines = 3
        textView.setPaddingRelative(0, 0, 0, 0)
        textView.setTextColor(primaryTextColor)
        // This setting exists from API 28. Turning it off keeps line height at the primary font's
        // metrics even when fallback fonts are used.
        if (Build.VERSION.SDK_INT >= 28) {
            textView.isFallbackLineSpacing = false
        }
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, getFontBSizeInDp())
        textView.ellipsize = TextUtils.TruncateAt.END
    }
    
    private fun setAdTagDrawable(textView: AppCompatTextView) {
        val paddingHoriz_ = (context?.let { SharedHelpers.dimensionToPx(it, 1, getPaddingASizeInDp()) } ?: (getPaddingASizeInDp() * 3f)).toInt()
        val paddingVert_ = (context?.let { SharedHelpers.dimensionToPx(it, 1, getPaddingBSizeInDp()) } ?: (getPaddingBSizeInDp() * 3f)).toInt()
        var adTagText_ = context.getString(R.string.ads_ads)
        // 라벨이 긴 경우 RTL이 아니면 "Ad"로 대체
        if (adTagText_.length > 2) {
            val isRTL_ = try {
                context?.resources?.configuration?.layoutDirection == View.LAYOUT_DIRECTION_RTL
            } catch (e: Exception) {
                false
            }
            
            if (!isRTL_) {
                adTagText_ = "Ad"
            }
        }
        
        val drawable_ = GradientDrawable(
            GradientDrawable.Orientation.BOTTOM_TOP,
            intArrayOf(adTagBackgroundColor, adTagBackgroundColor)
        ).apply {
            gradientRadius = 90f
            // Corners are rounded by the padding-B size in pixels, although the tag's vertical
            // padding itself is zero.
            cornerRadius = paddingVert_.toFloat()
            setStroke(0, Color.TRANSPARENT)
        }
        
        textView.minWidth = 15
        textView.minHeight = 15
        textView.maxLines = 1
        textView.setPaddingRelative(paddingHoriz_, 0, paddingHoriz_, 0)
        textView.background = drawable_
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, getFontBSizeInDp())
        textView.setTextColor(adTagTextColor)
        textView.text = adTagText_
    }
    
    private fun setPriceTextStyle(textView: AppCompatTextView) {
        val paddingHoriz_ = (context?.let { SharedHelpers.dimensionToPx(it, 1, getPaddingCSizeInDp()) } ?: (getPaddingCSizeInDp() * 3f)).toInt()
        textView.minWidth = 15
        textView.minHeight = 15
        textView.maxLines = 1
        textView.setPaddingRelative(paddingHoriz_, 0, paddingHoriz_, 0)
        textView.setTextColor(secondaryTextColor)
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, getFontBSizeInDp())
    }
    
    private fun setRatingBarDrawable(ratingBar: AppCompatRatingBar) {
        val drawable_ = ratingBar.progressDrawable
        drawable_?.let {
            // BlendModeColorFilter exists from API 29. Older versions use the PorterDuff overload
            // with the same SRC_ATOP mode, tinting the stars with the secondary text colour.
            if (Build.VERSION.SDK_INT >= 29) {
                it.colorFilter = android.graphics.BlendModeColorFilter(secondaryTextColor, BlendMode.SRC_ATOP)
            } else {
                it.setColorFilter(secondaryTextColor, PorterDuff.Mode.SRC_ATOP)
            }
        }
        
        // Steps of 0.1 let fractional ratings such as 4.3 show, and indicator mode keeps the bar
        // from taking touch input.
        ratingBar.stepSize = 0.1f
        ratingBar.setIsIndicator(true)
    }
    
    // ==================== 크기/패딩 설정 ====================
    private fun getPaddingASizeInDp(): Float = 6f
    private fun getPaddingBSizeInDp(): Float = 3f
    private fun getPaddingCSizeInDp(): Float = 1f
    private fun getFontASizeInDp(): Float = 14f
    private fun getFontBSizeInDp(): Float = 13f
    private fun getFontCSizeInDp(): Float = 12f
    /**
     * Large means at least 600 dp wide, as set in setAdSize.
     */
    private fun getButtonWidthInDp(): Float = if (isLargeAd) 192f else 96f
    
    // ==================== 리프레시 ====================
    fun scheduleRefresh(delay_: Long) {
        refreshTimer?.let {
            it.cancel()
            refreshTimer = null
        }
        // The setter leaves only 0 at or below 1, so refresh is off exactly when refreshInterval
        // is 0.
        if (refreshInterval <= 1) {
            return
        }

        if (refreshTimer == null) {
            val task_ = object : TimerTask() {
                // Runs on the Timer thread; loadAdOnMainThread moves the work to the main thread.
                override fun run() { loadAdOnMainThread() }
            }
            refreshTimer = Timer().also {
                // The delay is clamped to 1 s .. the interval. With interval 60, a delay of -5000
                // runs after 1000 ms and 90000 runs after 60000 ms.
                it.schedule(task_, delay_.coerceIn(1000L, refreshInterval * 1000L))
            }
        }
    }
    
    fun loadAdOnMainThread() {
        // Swapping stops while the reload is pending. Apply or the failure path starts it again.
        cancelRotation()

        val task = LoadAdTask(this, 0)

        // On the main thread the LoadAdTask runs inline; from any other thread it is posted
        // through RunnableWrapper.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            task.run()
        } else {
            Handler(Looper.getMainLooper()).post(RunnableWrapper(task, 0))
        }
    }

    /** Stops the refresh and the swaps while the activity is paused. */
    fun pause() {
        refreshTimer?.let {
            it.cancel()
            refreshTimer = null
        }
        cancelRotation()
    }

    /** Restarts them; the refresh keeps its schedule from the last load, at least 1 s from now. */
    fun resume() {
        if (isDestroyed || !isAdShown) return
        // With interval 60 and 45 s since the last load, the delay is 15000 ms. After 80 s it is
        // negative and clamped up to 1000 ms.
        scheduleRefresh(refreshInterval * 1000L - (System.currentTimeMillis() - lastAdLoadMillis))
        scheduleRotation()
    }

    fun destroy() {
        // Repeat calls do nothing. The flag is set before teardown so ads delivered afterwards are
        // discarded in applyAdInternal.
        if (isDestroyed) {
            return
        }
        isDestroyed = true
        // Teardown runs only when a child view is attached. It cancels both timers, removes the
        // views, destroys the ad view and the ad, and clears both references.
        if (childCount > 0) {
            isAdShown = false
            refreshTimer?.let {
                it.cancel()
                refreshTimer = null
            }
            
            cancelRotation()
            removeAllViews()
            adViewInstance?.destroy()
            adInstance?.destroy()
            adViewInstance = null
            adInstance = null
        }
    }
}
