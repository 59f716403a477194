/*
 * Shows a full-screen native ad whose key arrives in the launching intent. The ad object, its icon
 * and main image, and its mediation callback are read from shared maps on DLCAD_Adapter_MoPub.
 * onCreate takes one of two paths: when a StaticNativeAd is stored for the key, it builds the
 * whole page in code, with the layout and view fields forming the tree and the style helpers
 * giving each view its look; otherwise it falls back to showNativeView, which renders a NativeAd
 * from nativeAdMap and restyles that rendered layout. Both paths report onAdOpened only on a first
 * creation and set _adShown, which onDestroy reads to choose between closed and failed-to-show and
 * to decide whether to clear the ad from the layout it was prepared on. The key is saved in
 * onSaveInstanceState so a recreated page finds the same map entries.
 */
package com.braleria.dlcalculator

import android.annotation.SuppressLint
import android.content.Context
import android.content.pm.ActivityInfo
import android.graphics.BlendMode
import android.graphics.BlendModeColorFilter
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.Typeface
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.StateListDrawable
import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import android.util.TypedValue
import android.view.Gravity
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.view.WindowInsets
import android.view.WindowInsetsController
import android.view.WindowManager
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RatingBar
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatRatingBar
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.LinearLayoutCompat
import com.facebook.ads.AdOptionsView
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.mediation.MediationInterstitialAdCallback
import com.mopub.common.util.Drawables
import com.mopub.nativeads.NativeAd
import com.mopub.nativeads.NativeImageHelper
import com.mopub.nativeads.StaticNativeAd
import listeners.PrivacyIconClickListener
import metrics.DimensionUtil
import utils.ViewUtils

@SuppressLint("NewApi", "SourceLockedOrientationActivity")
class DLCAD_Adapter_MoPub_Activity: AppCompatActivity() {

    /**
     * Creation time in milliseconds, set in onCreate; the back key is ignored until 700 ms past
     * it, and while it is still zero the back key never closes the page.
     */
    var _startTime: Long = 0
    /**
     * Set once either path has put the ad on screen; onDestroy uses it to report closed rather
     * than failed-to-show, and to decide whether to clear the ad.
     */
    var _adShown: Boolean = false
    /**
     * Lookup key for every DLCAD_Adapter_MoPub map read here; taken from the intent extra on a
     * fresh start and from saved state after recreation.
     */
    var _adKey: String? = null
    /**
     * True when the page is rebuilt from saved state, where the open was already reported.
     */
    private var _recreated: Boolean = false

    //native
    var rootDlcADLayout: LinearLayoutCompat? = null
    /**
     * Holds the ad's content below the top bar; it is the view passed to the ad's prepare and
     * later to clear in onDestroy, so both calls see the same instance.
     */
    var mainDlcADLayout: LinearLayoutCompat? = null
    /**
     * Fixed 56 dp bar holding, in order, the close button, a stretching spacer and the column with
     * the adchoice icon.
     */
    var topDlcADLayout: LinearLayoutCompat? = null
    /**
     * Takes the remaining height (weight 1) and stacks the icon-and-headline row, the main image
     * and the caption, in that order.
     */
    var midDlcADLayout: LinearLayoutCompat? = null
    /**
     * 88 dp strip added to the main layout after the middle block, so the call-to-action button
     * sits at the bottom of the page.
     */
    var midTopDlcADLayout: LinearLayoutCompat? = null
    /**
     * 56 dp column at the end of the top bar that holds the adchoice icon.
     */
    var midTopLeftDlcADLayout: LinearLayoutCompat? = null
    /**
     * 56 dp row with the small icon on the left and the headline and tag lines on the right.
     */
    var midBottomDlcADLayout: LinearLayoutCompat? = null
    var midBottomLeftDlcADLayout: LinearLayoutCompat? = null
    var midBottomRightDlcADLayout: LinearLayoutCompat? = null
    /**
     * Upper half of the right column; holds the headline.
     */
    var midBottomLeftVertDlcADLayout: LinearLayoutCompat? = null
    /**
     * Lower half of the right column; holds the ad tag, the star bar and the review text, and at
     * most one of the last two is ever made visible.
     */
    var midBottomLeftHoriDlcADLayout: LinearLayoutCompat? = null
    /**
     * Holds the main image; its height is computed from the image's aspect ratio in onCreate.
     */
    var imageDlcADLayout: LinearLayoutCompat? = null

    var closeDlcADButton: AppCompatImageView? = null
    /**
     * Shows the icon drawable from iconMap as a 48 dp square at the start of the headline row.
     */
    var mediaDlcADImage: AppCompatImageView? = null
    var adchoiceDlcADIcon: AppCompatImageView? = null
    /**
     * Shows the main drawable from imageMap, filling imageDlcADLayout.
     */
    var imageDlcADIcon: AppCompatImageView? = null
    var headlineDlcADView: AppCompatTextView? = null
    /**
     * Small rounded label whose text comes from the ads_ads string.
     */
    var adtagDlcADView: AppCompatTextView? = null
    var captionDlcADView: AppCompatTextView? = null
    var starDlcADView: AppCompatRatingBar? = null
    /**
     * Shows the sponsored text, or the call-to-action text, only when there is no positive star
     * rating.
     */
    var reviewDlcADView: AppCompatTextView? = null
    var actionDlcADButton: AppCompatButton? = null

    /**
     * Palette shared by the code-built page and the restyled rendered layout.
     */
    companion object {
        //color
        val _backgroundColor: Int = Color.argb(255, 246, 247, 249)
        val _ctaColor: Int = Color.argb(255, 63, 126, 251)
        val _headlineTextColor: Int = Color.argb(255, 32, 32, 32)
        val _grayTextColor: Int = Color.argb(255, 112, 112, 112)
        val _ctaTextColor: Int = Color.argb(255, 255, 255, 255)
        val _adtagColor: Int = Color.argb(255, 250, 192, 46)
        val _adtagTextColor: Int = Color.argb(255, 255, 255, 255)
    }

    /**
     * Each of these four lookups reads one DLCAD_Adapter_MoPub map with _adKey and yields null
     * when that map holds no entry for it, so the maps need their entries before this page starts.
     */
    fun getCallback(): MediationInterstitialAdCallback? {
        return DLCAD_Adapter_MoPub.nativeCallbackMap[_adKey]
    }

    /**
     * A non-null result selects the code-built page in onCreate; a null one sends onCreate to the
     * nativeAdMap fallback.
     */
    fun getAdObject(): StaticNativeAd? {
        return DLCAD_Adapter_MoPub.stateMap[_adKey]
    }

    fun getIconImage(): Drawable? {
        return DLCAD_Adapter_MoPub.iconMap[_adKey]
    }

    fun getMainImage(): Drawable? {
        return DLCAD_Adapter_MoPub.imageMap[_adKey]
    }

    /**
     * On API 30 and above this hides only the status bar through the insets controller, and a
     * swipe reveals it briefly; older versions use FLAG_FULLSCREEN. Both onCreate paths call this
     * after setContentView.
     */
    fun setFullScreen(){
        if(Build.VERSION.SDK_INT >= 30) {
            window.insetsController?.let{
                it.hide(WindowInsets.Type.statusBars())
                it.systemBarsBehavior = WindowInsetsController.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE
            }
        } else
            window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
    }

    /**
     * Back is handled entirely here: super is not called for it, so the default back behaviour
     * does not run, and false is returned either way. Example: with _startTime at 10,000, a back
     * key released at 10,500 is ignored and one released at 10,700 finishes the page.
     */
    override fun onKeyUp(keyCode: Int, event: KeyEvent?): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // back closes the ad only after it has been shown for at least 700 ms
            if(_startTime != 0L) {
                if (_startTime + 700 <= System.currentTimeMillis()) {
                    finish()
                }
            }

            return false
        }
        return super.onKeyUp(keyCode, event)
    }

    /**
     * Caption style: up to three lines at 17 sp with an ellipsis and 2 dp extra line spacing. On
     * API 28 and above, fallback line spacing is turned off so glyphs from fallback fonts do not
     * enlarge line heights.
     */
    fun styleBodyText(tv: TextView?, textColor: Int){
        tv?.maxLines = 3
        tv?.setTextColor(textColor)

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.P)
            tv?.setFallbackLineSpacing(false)

        tv?.setLineSpacing(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2f, this.resources.displayMetrics), 1f)
        tv?.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17f)
        tv?.ellipsize = TextUtils.TruncateAt.END
    }

    fun styleReviewText(context: Context, tv: TextView?, textColor: Int){
        val px = DimensionUtil.applyDimension(context, TypedValue.COMPLEX_UNIT_DIP, 6f).toInt()
        tv?.let {
            it.minWidth = 15
            it.minHeight = 15
            it.maxLines = 1
            it.setPaddingRelative(px, 0, px, 0)
            it.setTextColor(textColor)
            it.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13f)
            it.ellipsize = TextUtils.TruncateAt.END
        }
    }

    /**
     * Builds a solid rounded badge: a gradient with the same colour at both ends is a flat fill,
     * with 3 dp corners, 6 dp side padding and the ads_ads string as text.
     */
    fun styleAdTag(context: Context, tv: TextView?, backgroundColor: Int, textColor: Int){
        val px = DimensionUtil.applyDimension(context, TypedValue.COMPLEX_UNIT_DIP, 6f).toInt()
        val px3 = DimensionUtil.applyDimension(context, TypedValue.COMPLEX_UNIT_DIP, 3f).toInt()
        val label = context.getString(R.string.ads_ads) ?: "Ad"

        val rbg = GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP, intArrayOf(backgroundColor, backgroundColor))

        rbg.gradientRadius = 90f
        rbg.cornerRadius = px3.toFloat()
        rbg.setStroke(0, Color.TRANSPARENT)

        tv?.let {
            it.minWidth = 15
            it.minHeight = 15
            it.maxLines = 1
            it.setPaddingRelative(px, 0, px, 0)
            it.background = rbg
            it.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13f)
            it.setTextColor(textColor)
            it.text = label
        }
    }

    fun styleInterTextView(tv: TextView?, textColor: Int, bold: Boolean){
        tv?.maxLines = 1
        tv?.setTextColor(textColor)

        if(bold)
            tv?.setTypeface(null, Typeface.BOLD)

        tv?.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17f)
        tv?.ellipsize = TextUtils.TruncateAt.END
    }

    /**
     * Call-to-action look: px is 15 dp, so the corners are about 5 dp (0.33 × 15) and the side
     * padding is 30 dp. At a density of 3.0 that is 45 px, giving a 14.85 px radius and 90 px
     * padding.
     */
    fun styleActionButton(context: Context, button: Button?, buttonColor: Int, textColor: Int){
        val px = ViewUtils.dpToPx(context, 15f).toInt()

        // The pressed colour comes from ViewUtils.blendColors, mixing the button and text colours
        // with 0.8 as the ratio.
        val btnPressedColor = ViewUtils.blendColors(buttonColor, textColor, 0.8f)
        val radiusList = px * 0.33f

        val pr = GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP, intArrayOf(btnPressedColor, btnPressedColor))
        val n = GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP, intArrayOf(buttonColor, buttonColor))
        val b = StateListDrawable()

        pr.gradientRadius = 90f
        n.gradientRadius = 90f

        pr.cornerRadius = radiusList
        n.cornerRadius = radiusList

        pr.setStroke(ViewUtils.dpToPx(context, 0f).toInt(), 0)
        n.setStroke(ViewUtils.dpToPx(context, 0f).toInt(), 0)

        // Order matters: a StateListDrawable uses the first entry whose states match, and the
        // empty state array matches everything. It must come last, or the pressed and selected
        // colour would never show.
        b.addState(intArrayOf(android.R.attr.state_pressed), pr)
        b.addState(intArrayOf(android.R.attr.state_selected), pr)
        b.addState(intArrayOf(), n)

        button?.let {
            it.background = b
            it.maxLines = 1
            it.setPaddingRelative(px*2, 0, px*2, 0)
            it.setTextColor(textColor)
            it.setTypeface(null, Typeface.BOLD)
            it.ellipsize = TextUtils.TruncateAt.END
            it.setTextSize(TypedValue.COMPLEX_UNIT_SP, 19f)
            // Zero elevation and no state-list animator drop the raised shadow and press animation
            // the button style would otherwise add, leaving only the colour change.
            it.elevation = 0f
            it.stateListAnimator = null
        }
    }

    /**
     * Fallback renderer for a NativeAd from nativeAdMap; the caller must check that the entry
     * exists, because the cast fails on a missing one. The ad creates its own view inside
     * nativeLayout and is rendered and prepared on it. Only if that view contains the
     * ads_fan_native_interstitial_all container is it restyled and onAdOpened reported; otherwise
     * it is shown unstyled and no open is reported.
     */
    fun showNativeView(){

        val ad = DLCAD_Adapter_MoPub.nativeAdMap[_adKey] as NativeAd
        var reCached = false

        val nativeLayout = LinearLayoutCompat(this)
        nativeLayout.layoutParams = LinearLayoutCompat.LayoutParams(LinearLayoutCompat.LayoutParams.MATCH_PARENT, LinearLayoutCompat.LayoutParams.MATCH_PARENT)

        val adview = ad.createAdView(this, nativeLayout)

        ad.renderAdView(adview)
        ad.prepare(adview)
        nativeLayout.addView(adview)

        nativeLayout.findViewById<LinearLayout>(R.id.ads_fan_native_interstitial_all)?.let {
            // The exit image is asserted present whenever the container is; it gets the same grey
            // cross and close action as the code-built close button.
            nativeLayout.findViewById<ImageView>(R.id.ads_fan_native_interstitial_exit)!!.let {
                it.setColorFilter(_grayTextColor, PorterDuff.Mode.MULTIPLY)
                it.setImageResource(R.drawable.ic_clear_white_24dp)
                it.setOnClickListener {
                    finish()
                }
            }

            styleInterTextView(nativeLayout.findViewById<TextView>(R.id.ads_fan_native_interstitial_advertiser), _headlineTextColor, false)

            nativeLayout.findViewById<TextView>(R.id.ads_fan_native_interstitial_sponsored)?.let {
                it.maxLines = 1
                it.setTextColor(_grayTextColor)

                // Blank text, including whitespace-only text, is replaced by a fixed label.
                if(it.text == null || it.text.toString().trim { c -> c <= ' ' }.isEmpty())
                    it.text = "Sponsored"

                it.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15f)
                it.ellipsize = TextUtils.TruncateAt.END
            }

            nativeLayout.findViewById<RelativeLayout>(R.id.ads_fan_native_interstitial_adchoice)?.let {
                // Only a container with exactly one child that is an AdOptionsView is restyled, to
                // a grey 24 dp icon; any other content is left as rendered.
                if(it.childCount == 1) {
                    val icon = it.getChildAt(0)
                    if (icon != null && icon is AdOptionsView) {
                        icon.setIconColor(_grayTextColor)
                        icon.setSingleIcon(false)
                        icon.setIconSizeDp(24)
                    }
                }
            }

            nativeLayout.findViewById<TextView>(R.id.ads_fan_native_interstitial_title)?.let {
                it.maxLines = 1
                it.setTextColor(_headlineTextColor)
                it.setTypeface(null, Typeface.BOLD)
                it.setTextSize(TypedValue.COMPLEX_UNIT_SP, 19f)
                it.ellipsize = TextUtils.TruncateAt.END
            }

            styleBodyText(nativeLayout.findViewById<TextView>(R.id.ads_fan_native_interstitial_body), _grayTextColor)

            styleActionButton(this, nativeLayout.findViewById<Button>(R.id.ads_fan_native_interstitial_cta), _ctaColor, _ctaTextColor)

            it.setBackgroundColor(_backgroundColor)
            reCached = true
        }

        setContentView(nativeLayout)

        // Open is reported only when the container was found and this is not a recreation,
        // matching the rule in onCreate.
        if(reCached && !_recreated)
            getCallback()?.onAdOpened()
    }

    /**
     * Tints the bar's progress drawable with SRC_ATOP, using BlendModeColorFilter on API 29 and
     * above and the older PorterDuff call below that. A 0.1 step lets a rating such as 4.3 show as
     * 4.3 rather than being rounded to halves, and indicator mode makes the bar read-only.
     */
    fun styleRateView(bar: RatingBar?, color: Int){
        val drawable = bar?.progressDrawable
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q){
            drawable?.colorFilter = BlendModeColorFilter(color, BlendMode.SRC_ATOP)
        }else{
            drawable?.setColorFilter(color, PorterDuff.Mode.SRC_ATOP)
        }

        bar?.stepSize = 0.1f
        bar?.setIsIndicator(true)
    }

    override fun onCreate(savedInstanceState: Bundle?){
        super.onCreate(savedInstanceState)
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        _startTime = System.currentTimeMillis()
        // Fresh starts read the key from the NIClassID extra; recreations read MPCLASSID, which
        // onSaveInstanceState writes.
        _adKey = if (savedInstanceState == null) {
            if (intent != null) intent.getStringExtra("NIClassID") else ""
        } else {
            savedInstanceState.getString("MPCLASSID")
        }
        _recreated = savedInstanceState != null

        // Without a key nothing can be looked up, so the page closes at once; _adShown stays
        // false, so onDestroy reports failed-to-show to any callback it finds.
        if(ViewUtils.isEmptyText(_adKey)) {
            finish()
            return
        }

        getAdObject()?.let { ad ->
            val (screenWidth, screenHeight, density) = ViewUtils.getScreenInfo(this)

            // tall, high-density screens get larger spacing
            val deviceInchH = screenHeight / density
            // Example: a height of 2560 at density 3.5 gives 731, which is above 640, and 3.5
            // exceeds 2.5, so tablet spacing is used; 2400 at density 3.0 gives 800 but fails the
            // density test.
            val tablet = deviceInchH > 640 && density > 2.5f

            val imgIcon = getIconImage()
            val imgMain = getMainImage()

            val px1_56 = ViewUtils.dpToPx(this, 56f).toInt()
            val px1_88 = ViewUtils.dpToPx(this, 88f).toInt()
            val px24 = ViewUtils.dpToPx(this, 24f).toInt()
            val px16 = ViewUtils.dpToPx(this, 16f).toInt()
            val px14 = ViewUtils.dpToPx(this, 14f).toInt()
            // Vertical padding around the main image is 16 dp on tablets and none otherwise; px5_5
            // is likewise 20 dp on tablets and about 5.7 dp elsewhere.
            val px16ifTablet = ViewUtils.dpToPx(this, if(tablet) 16f else 0f).toInt()
            val px5_5 = ViewUtils.dpToPx(this, if(tablet) 20f else 5.714286f).toInt()
            val px6 = ViewUtils.dpToPx(this, 6f).toInt()
            val px2 = ViewUtils.dpToPx(this, 2f).toInt()
            val px48 = ViewUtils.dpToPx(this, 48f).toInt()

            rootDlcADLayout = LinearLayoutCompat(this)
            mainDlcADLayout = LinearLayoutCompat(this)
            topDlcADLayout = LinearLayoutCompat(this)
            midDlcADLayout = LinearLayoutCompat(this)
            midTopDlcADLayout = LinearLayoutCompat(this)
            midTopLeftDlcADLayout = LinearLayoutCompat(this)
            midBottomDlcADLayout = LinearLayoutCompat(this)
            midBottomLeftDlcADLayout = LinearLayoutCompat(this)
            midBottomRightDlcADLayout = LinearLayoutCompat(this)
            midBottomLeftVertDlcADLayout = LinearLayoutCompat(this)
            midBottomLeftHoriDlcADLayout = LinearLayoutCompat(this)
            imageDlcADLayout = LinearLayoutCompat(this)

            // All views are created up front; the blocks below then size, style and attach each
            // one, and the order of attachment within a parent sets the on-screen order.
            closeDlcADButton = AppCompatImageView(this)
            adchoiceDlcADIcon = AppCompatImageView(this.applicationContext)
            actionDlcADButton = AppCompatButton(this, null, R.attr.buttonStyle)
            mediaDlcADImage = AppCompatImageView(this)
            imageDlcADIcon = AppCompatImageView(this)
            headlineDlcADView = AppCompatTextView(this, null, android.R.attr.textViewStyle)
            adtagDlcADView = AppCompatTextView(this, null, android.R.attr.textViewStyle)
            reviewDlcADView = AppCompatTextView(this, null, android.R.attr.textViewStyle)
            starDlcADView = AppCompatRatingBar(this, null, android.R.attr.ratingBarStyleSmall)
            captionDlcADView = AppCompatTextView(this, null, android.R.attr.textViewStyle)

            rootDlcADLayout?.let { layout ->
                val params = LinearLayoutCompat.LayoutParams(LinearLayoutCompat.LayoutParams.MATCH_PARENT, LinearLayoutCompat.LayoutParams.MATCH_PARENT)
                layout.orientation = LinearLayoutCompat.VERTICAL
                layout.layoutParams = params
                layout.gravity = Gravity.CENTER
                layout.setBackgroundColor(_backgroundColor)
            }

            topDlcADLayout?.let { layout ->
                val params = LinearLayoutCompat.LayoutParams(LinearLayoutCompat.LayoutParams.MATCH_PARENT, px1_56)
                layout.orientation = LinearLayoutCompat.HORIZONTAL
                layout.layoutParams = params
                layout.setPaddingRelative(0, 0, 0, 0)
                layout.gravity = Gravity.CENTER
                rootDlcADLayout?.addView(topDlcADLayout)
            }

            mainDlcADLayout?.let { mainLayout ->
                val params = LinearLayoutCompat.LayoutParams(LinearLayoutCompat.LayoutParams.MATCH_PARENT, LinearLayoutCompat.LayoutParams.MATCH_PARENT)
                mainLayout.orientation = LinearLayoutCompat.VERTICAL
                mainLayout.layoutParams = params
                mainLayout.gravity = Gravity.CENTER
                mainLayout.setBackgroundColor(_backgroundColor)

                rootDlcADLayout?.addView(mainDlcADLayout)
            }

            midDlcADLayout?.let{ layout ->
                val params = LinearLayoutCompat.LayoutParams(LinearLayoutCompat.LayoutParams.MATCH_PARENT, 0, 1f)
                layout.orientation = LinearLayoutCompat.VERTICAL
                layout.layoutParams = params
                layout.setPaddingRelative(0, 0, 0, 0)
                layout.gravity = Gravity.CENTER

                mainDlcADLayout?.addView(midDlcADLayout)
            }

            midTopDlcADLayout?.let{ layout ->
                val params = LinearLayoutCompat.LayoutParams(LinearLayoutCompat.LayoutParams.MATCH_PARENT, px1_88)
                layout.orientation = LinearLayoutCompat.HORIZONTAL
                layout.layoutParams = params
                layout.setPaddingRelative(0, 0, 0, 0)
                layout.gravity = Gravity.CENTER

                mainDlcADLayout?.addView(midTopDlcADLayout)
            }

            //Close
            closeDlcADButton?.let{
                val params = ViewGroup.LayoutParams(px1_56, ViewGroup.LayoutParams.MATCH_PARENT)

                it.layoutParams = params
                it.setPaddingRelative(0, 0, 0, 0)
                it.scaleType = ImageView.ScaleType.CENTER
                it.setColorFilter(_grayTextColor, PorterDuff.Mode.MULTIPLY)
                it.setImageResource(R.drawable.ic_clear_white_24dp)

                topDlcADLayout?.addView(it)

                it.setOnClickListener {
                    finish()
                }
            }

            // spacer between the close button and the adchoice icon
            val hostSpace = View(this)
            // Weight 1 with zero width lets this spacer take all free width, pushing the adchoice
            // column to the far end of the bar.
            hostSpace.layoutParams = LinearLayoutCompat.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1f)
            hostSpace.setPaddingRelative(0, 0, 0, 0)
            topDlcADLayout?.addView(hostSpace)

            midTopLeftDlcADLayout?.let{ layout ->
                val params = LinearLayoutCompat.LayoutParams(px1_56, LinearLayoutCompat.LayoutParams.MATCH_PARENT)
                layout.orientation = LinearLayoutCompat.VERTICAL
                layout.layoutParams = params
                layout.gravity = Gravity.CENTER
                layout.setPaddingRelative(0, 0, 0, 0)

                topDlcADLayout?.addView(midTopLeftDlcADLayout)
            }

            //adchoice
            val ia: FrameLayout.LayoutParams? = if(adchoiceDlcADIcon?.layoutParams != null)
                adchoiceDlcADIcon?.layoutParams as FrameLayout.LayoutParams?
            else
                FrameLayout.LayoutParams(px24, px24)

            // A newly built image view has no layout params yet, so a 24 dp square is created for
            // it; either way the size is forced to 24 dp before the icon is attached.
            ia?.let{ params ->
                params.width = px24
                params.height = px24
                params.gravity = Gravity.CENTER
                adchoiceDlcADIcon?.layoutParams = params
                adchoiceDlcADIcon?.setPaddingRelative(0, 0, 0, 0)

                midTopLeftDlcADLayout?.addView(adchoiceDlcADIcon)
                adchoiceDlcADIcon?.bringToFront()
                // Tapping the icon goes to PrivacyIconClickListener with this page and the ad.
                adchoiceDlcADIcon?.setOnClickListener(PrivacyIconClickListener(this, ad, 2))
            }

            midBottomDlcADLayout?.let{ layout ->
                val params = LinearLayoutCompat.LayoutParams(LinearLayoutCompat.LayoutParams.MATCH_PARENT, px1_56)
                params.marginStart = px14
                params.topMargin = 0
                params.marginEnd = px14
                params.bottomMargin = px5_5
                layout.orientation = LinearLayoutCompat.HORIZONTAL
                layout.layoutParams = params
                layout.setPaddingRelative(0, 0, 0, 0)
                layout.gravity = Gravity.CENTER

                midDlcADLayout?.addView(midBottomDlcADLayout)
            }

            imageDlcADLayout?.let { layout ->

                // keep the main image's aspect ratio at the available width
                val params = if(imgMain == null)
                    // Without a main image, the block takes a weight-1 share of the free height.
                    // With one, the height is the image height scaled to the screen width minus
                    // the 14 dp margin on each side, plus the tablet padding twice. Multiplying
                    // before dividing keeps integer precision: at 1080 px width and 42 px margins,
                    // a 1200×628 image gives 628 × 996 / 1200 = 521 px.
                    LinearLayoutCompat.LayoutParams(LinearLayoutCompat.LayoutParams.MATCH_PARENT, 0, 1f)
                else
                    LinearLayoutCompat.LayoutParams(LinearLayoutCompat.LayoutParams.MATCH_PARENT,
                        px16ifTablet * 2 + imgMain.intrinsicHeight * (screenWidth - px14 * 2) / imgMain.intrinsicWidth)

                layout.orientation = LinearLayoutCompat.VERTICAL
                layout.layoutParams = params
                layout.gravity = Gravity.CENTER
                // Padding matches the figures used in the height: 14 dp on the sides and the
                // tablet padding at top and bottom.
                layout.setPaddingRelative(px14,  px16ifTablet,  px14,  px16ifTablet)

                midDlcADLayout?.addView(imageDlcADLayout)
            }

            captionDlcADView?.let {
                val params = LinearLayoutCompat.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                params.marginStart = px14
                params.topMargin = px5_5
                params.marginEnd = px14
                params.bottomMargin = 0
                it.layoutParams = params
                it.setPaddingRelative(0, 0, 0, 0)
                it.gravity = Gravity.CENTER

                styleBodyText(it, _grayTextColor)
                midDlcADLayout?.addView(it)
            }

            midBottomLeftDlcADLayout?.let { layout ->
                val params = LinearLayoutCompat.LayoutParams(px48, LinearLayoutCompat.LayoutParams.MATCH_PARENT)
                layout.orientation = LinearLayoutCompat.VERTICAL
                layout.layoutParams = params
                layout.setPaddingRelative(0, 0, 0, 0)
                layout.gravity = Gravity.CENTER

                midBottomDlcADLayout?.addView(midBottomLeftDlcADLayout)
            }

            midBottomRightDlcADLayout?.let { layout ->
                val params = LinearLayoutCompat.LayoutParams(0, LinearLayoutCompat.LayoutParams.MATCH_PARENT, 1f)
                layout.orientation = LinearLayoutCompat.VERTICAL
                layout.layoutParams = params
                layout.setPaddingRelative(px6, px2, px6, px2)
                layout.gravity = Gravity.CENTER

                midBottomDlcADLayout?.addView(midBottomRightDlcADLayout)
            }

            mediaDlcADImage?.let{
                val params = ViewGroup.LayoutParams(px48, px48)
                it.layoutParams = params
                it.setPaddingRelative(0, 0, 0, 0)
                // FIT_XY stretches the icon to the 48 dp square regardless of its aspect ratio.
                it.scaleType = ImageView.ScaleType.FIT_XY

                midBottomLeftDlcADLayout?.addView(it)
            }

            midBottomLeftVertDlcADLayout?.let { layout ->
                val params = LinearLayoutCompat.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f)
                layout.orientation = LinearLayoutCompat.HORIZONTAL
                layout.layoutParams = params
                layout.setPaddingRelative(0, px2, 0, px2)
                // Bottom gravity keeps the headline at the lower edge of its half, next to the tag
                // line below it.
                layout.gravity = Gravity.BOTTOM or Gravity.START

                midBottomRightDlcADLayout?.addView(midBottomLeftVertDlcADLayout)

            }

            midBottomLeftHoriDlcADLayout?.let { layout ->
                val params = LinearLayoutCompat.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f)
                layout.orientation = LinearLayoutCompat.HORIZONTAL
                layout.layoutParams = params
                layout.setPaddingRelative(0, px2, 0, px2)
                layout.gravity = Gravity.CENTER_VERTICAL or Gravity.START

                midBottomRightDlcADLayout?.addView(midBottomLeftHoriDlcADLayout)
            }

            headlineDlcADView?.let {
                val params = LinearLayoutCompat.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                it.setPaddingRelative(0, 0, 0, 0)
                it.layoutParams = params
                it.gravity = Gravity.CENTER_VERTICAL or Gravity.START

                styleInterTextView(it, _headlineTextColor, true)
                midBottomLeftVertDlcADLayout?.addView(it)
            }

            adtagDlcADView?.let {
                val params = LinearLayoutCompat.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                it.layoutParams = params
                it.gravity = Gravity.CENTER

                styleAdTag(this, it, _adtagColor, _adtagTextColor)
                midBottomLeftHoriDlcADLayout?.addView(it)
            }

            //rating
            starDlcADView?.let {
                val params = LinearLayoutCompat.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                params.marginStart = px2
                params.marginEnd = px2
                it.layoutParams = params

                styleRateView(it, _grayTextColor)
                // Stars and review text both start hidden; the binding step below reveals at most
                // one of them.
                it.visibility = View.GONE
                midBottomLeftHoriDlcADLayout?.addView(starDlcADView)
            }

            //sponsored
            reviewDlcADView?.let {
                val params = LinearLayoutCompat.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                it.layoutParams = params
                it.gravity = Gravity.CENTER

                styleReviewText(this, it, _grayTextColor)
                it.visibility = View.GONE
                midBottomLeftHoriDlcADLayout?.addView(reviewDlcADView)
            }

            imageDlcADIcon?.let {
                val params = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
                it.layoutParams = params
                it.setPaddingRelative(0, 0, 0, 0)

                imageDlcADLayout?.addView(it)
            }

            actionDlcADButton?.let{
                // The button fills the 88 dp strip minus 16 dp top and bottom margins, leaving it
                // 56 dp tall.
                val params = LinearLayoutCompat.LayoutParams(LinearLayoutCompat.LayoutParams.MATCH_PARENT, LinearLayoutCompat.LayoutParams.MATCH_PARENT)
                params.marginStart = px14
                params.topMargin = px16
                params.marginEnd = px14
                params.bottomMargin = px16
                it.layoutParams = params
                it.gravity = Gravity.CENTER

                styleActionButton(this, it, _ctaColor, _ctaTextColor)
                midTopDlcADLayout?.addView(it)
            }

            // The tree becomes the content view before the ad is prepared on mainDlcADLayout and
            // before texts and images are bound.
            setContentView(rootDlcADLayout)

            //bind Views
            ad?.let {
                // prepare gets the main layout here and onDestroy passes the same layout to clear,
                // so the two calls are paired on one view.
                mainDlcADLayout?.let { layout -> it.prepare(layout) }

                // With no privacy icon URL a built-in drawable is used; otherwise the image is
                // loaded from the URL into the icon view.
                if(it.privacyInformationIconImageUrl == null)
                    adchoiceDlcADIcon?.setImageDrawable(Drawables.NATIVE_PRIVACY_INFORMATION_ICON.createDrawable(this))
                else {
                    NativeImageHelper.loadImageView(it.privacyInformationIconImageUrl, adchoiceDlcADIcon)
                }
            }

            // Each text is set only when non-empty, and it is trimmed; an empty field leaves its
            // view as it was.
            if(!ViewUtils.isEmptyText(ad?.title))
                headlineDlcADView?.text = ad?.title?.trim()

            if(!ViewUtils.isEmptyText(ad?.text))
                captionDlcADView?.text = ad?.text?.trim()

            if(!ViewUtils.isEmptyText(ad?.callToAction))
                actionDlcADButton?.text = ad?.callToAction?.trim()

            // The icon drawable goes to the 48 dp view in the headline row and the main drawable
            // to the image block; a missing drawable leaves its view empty.
            imgIcon?.let{
                mediaDlcADImage?.setImageDrawable(imgIcon)
            }

            imgMain?.let {
                imageDlcADIcon?.setImageDrawable(imgMain)
            }

            // show either the star rating or the sponsored text
            var showStar = false
            // Example: a rating of 4.3 shows the stars at 4.3. A null or 0 rating leaves showStar
            // false, so the review line shows the sponsored text, or the call-to-action text when
            // sponsored is empty, and stays hidden when both are empty.
            ad?.starRating?.let{rate ->
                if(rate.toFloat() > 0f){
                    showStar = true
                    starDlcADView?.rating = rate.toFloat()
                    starDlcADView?.visibility = View.VISIBLE
                }
            }

            if(!showStar){
                if (!ViewUtils.isEmptyText(ad?.sponsored)) {
                    reviewDlcADView?.visibility = View.VISIBLE
                    reviewDlcADView?.text = ad?.sponsored?.trim()
                } else if (!ViewUtils.isEmptyText(ad?.callToAction)) {
                    reviewDlcADView?.visibility = View.VISIBLE
                    reviewDlcADView?.text = ad?.callToAction?.trim()
                }
            }

            // A recreated page already reported the open, so only a first creation reports it;
            // full screen is applied once content is set.
            if(!_recreated)
                getCallback()?.onAdOpened()
            setFullScreen()
            _adShown = true
        } ?: run {

            // When there is no StaticNativeAd for the key, the rendered NativeAd path is tried. If
            // nativeAdMap has nothing either, no content is set and _adShown stays false, so
            // onDestroy reports failed-to-show.
            if(DLCAD_Adapter_MoPub.nativeAdMap[_adKey] != null){
                showNativeView()
                setFullScreen()
                _adShown = true
            }
        }
    }

    /**
     * Only a non-null key is saved; a recreation without it reads null and finishes in onCreate.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        _adKey?.let {
            outState.putString("MPCLASSID", it)
        }

        super.onSaveInstanceState(outState)
    }

    override fun onDestroy() {
        // Clearing undoes prepare on the same main layout, and happens only after the code-built
        // page was shown; the rendered NativeAd path has no state object, so nothing is cleared
        // for it.
        if(_adShown && getAdObject() != null){
            getAdObject()?.let { ad ->
                mainDlcADLayout?.let { ad.clear(it) }
            }
        }

        // The callback receives exactly one of closed or failed-to-show per ad shown, and neither
        // when the page is only being recreated for a configuration change.
        if(!isChangingConfigurations) getCallback()?.let {
            if(_adShown)
                it.onAdClosed()
            else
                it.onAdFailedToShow(AdError(0, "", "undefined"))
        }

        super.onDestroy()
    }
}
