/*
 * Shows a stored native ad as a full-screen interstitial. onCreate takes a class id from the
 * launching intent or from saved state, looks up the NativeAd under that id in
 * DLCAD_Adapter_FAN.nativeAds, builds the whole view tree in code, fills the text views from the
 * ad's assets and registers the layout with the ad for interaction. The same id keys
 * DLCAD_Adapter_FAN.interstitialListeners, whose listener hears onAdOpened once the screen is
 * ready and onAdClosed from closeAd. The close button and the back key both end the screen through
 * closeAd, and the id is written to saved state so a recreated activity finds the same ad.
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
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.ImageView
import android.widget.LinearLayout

import c0.b.c.v
import c0.b.i.j1
import c0.b.i.o
import c0.b.i.t0
import c0.b.i.x

import com.facebook.ads.AdOptionsView
import com.facebook.ads.MediaView
import com.facebook.ads.NativeAd
import com.facebook.ads.NativeAdLayout
import com.google.android.gms.ads.mediation.customevent.CustomEventInterstitialListener

import core.common.util.CommonUtils

@SuppressLint("NewApi","SourceLockedOrientationActivity")
class DLCAD_Adapter_FAN_Activity : v() {

    /**
     * Set in onCreate and compared in onKeyUp; while it stays 0 the back key never counts as a
     * real press.
     */
    var startTimeMillis: Long = 0L
    /**
     * Becomes true only as the last step of a full onCreate. onDestroy checks it before touching
     * mediaView, which is still uninitialized if onCreate finished early.
     */
    var adRegistered: Boolean = false

    /**
     * Key into both static maps of DLCAD_Adapter_FAN. Null or empty makes onCreate finish without
     * building anything.
     */
    var adClassId: String?  = null
    /**
     * Outermost view passed to setContentView and to registerViewForInteraction. It holds
     * rootLayout, which holds topRow, contentColumn and bottomRow in that order.
     */
    lateinit var adLayout: NativeAdLayout
    lateinit var rootLayout: j1
    lateinit var topRow: j1
    lateinit var contentColumn: j1
    lateinit var bottomRow: j1
    lateinit var middleRow: j1
    lateinit var iconContainer: j1
    lateinit var textColumn: j1 // contains advertiserView and sponsoredView
    lateinit var mediaContainer: j1 // containing mediaView
    /**
     * Sits at the start of topRow and calls closeAd when clicked.
     */
    lateinit var closeButton: x
    /**
     * Passed to registerViewForInteraction as the icon view. It has no text set here, so its
     * content comes from that call.
     */
    lateinit var iconView: MediaView
    lateinit var adOptionsView: AdOptionsView
    lateinit var mediaView: MediaView
    /**
     * Text views are filled from the ad only when the matching asset is non-empty; otherwise they
     * keep no text.
     */
    lateinit var advertiserView: t0
    lateinit var sponsoredView: t0
    lateinit var headlineView: t0
    lateinit var bodyView: t0
    lateinit var callToActionButton: o

    /**
     * Notifies the listener stored for adClassId, if there is one, before finishing. Both the
     * close button and the back key route through here, so the listener hears onAdClosed the same
     * way for either.
     */
    fun closeAd() {
        (DLCAD_Adapter_FAN.interstitialListeners[adClassId] as CustomEventInterstitialListener?)?.onAdClosed()
        finish()
    }

    /**
     * All views are created and wired here. The early finish below happens before any lateinit
     * view field is assigned.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN)

        // Save the time the Activity is created so we can use this to filter out dummy clicks.
        startTimeMillis = System.currentTimeMillis()

        // A fresh launch reads the "NIClassID" intent extra; a recreation reads back the
        // "FACLASSID" value that onSaveInstanceState wrote.
        adClassId = if (savedInstanceState == null) {
            if (intent != null) intent.getStringExtra("NIClassID") else ""
        } else {
            savedInstanceState.getString("FACLASSID")
        }

        // Without an id or a stored ad there is nothing to show, so the activity ends. No listener
        // is called and adRegistered stays false.
        if(CommonUtils.isEmpty(adClassId) || DLCAD_Adapter_FAN.nativeAds[adClassId] == null) {
            finish()
            return
        }

        val nativeAd = DLCAD_Adapter_FAN.nativeAds[adClassId]

        /*
         * Define variables for dpi
         * */
        val v56  = CommonUtils.dpToPx(this, 56.0f).toInt()
        // Each dp size is converted to whole pixels once and reused below. v16h and v16v are
        // equal, as are v14w and v14h, but they feed different margins and paddings.
        val v88  = CommonUtils.dpToPx(this, 88.0f).toInt()
        val v16h = CommonUtils.dpToPx(this, 16.0f).toInt()
        val v14w = CommonUtils.dpToPx(this, 14.0f).toInt()
        val v16v = CommonUtils.dpToPx(this, 16.0f).toInt()
        val v14h = CommonUtils.dpToPx(this, 14.0f).toInt()
        val v12  = CommonUtils.dpToPx(this, 12.0f).toInt()
        val v6   = CommonUtils.dpToPx(this, 6.0f).toInt()
        val v5pt5= CommonUtils.dpToPx(this, 5.5f).toInt()
        val v36  = CommonUtils.dpToPx(this, 36.0f).toInt() // icon size


        //create and set default layouts
        adLayout        = NativeAdLayout(this)
        rootLayout      = j1(this, null, 0)
        topRow          = j1(this, null, 0)
        contentColumn   = j1(this, null, 0)
        bottomRow       = j1(this, null, 0)
        middleRow       = j1(this, null, 0)
        iconContainer   = j1(this, null, 0)
        textColumn      = j1(this, null, 0)
        mediaContainer  = j1(this, null, 0)


        //create component layouts
        closeButton         = x(this, null, 0)
        adOptionsView       = AdOptionsView(applicationContext, nativeAd, adLayout)
        callToActionButton  = o(this, null, R.attr.buttonStyle)
        iconView            = MediaView(this)
        mediaView           = MediaView(this)

        //text
        advertiserView      = t0(this, null, android.R.attr.textViewStyle)
        sponsoredView       = t0(this, null, android.R.attr.textViewStyle)
        headlineView        = t0(this, null, android.R.attr.textViewStyle)
        bodyView            = t0(this, null, android.R.attr.textViewStyle)




        /*
         * Setup UI
         * */

        // adLayout / rootLayout
        var layoutParams: j1.a = j1.a(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        // rootLayout fills adLayout and stacks its three rows vertically on the shared
        // backgroundColor.
        rootLayout.apply {
            orientation = LinearLayout.VERTICAL
            setLayoutParams(layoutParams)
            gravity = Gravity.CENTER
            setBackgroundColor(backgroundColor)
        }
        adLayout.addView(rootLayout)

        // rootLayout - topRow
        layoutParams = j1.a(ViewGroup.LayoutParams.MATCH_PARENT, v56)
        // Fixed 56dp header row holding the close button, a spacer, the icon and text area, and
        // the ad options icon.
        topRow.apply {
            orientation = LinearLayout.HORIZONTAL
            setLayoutParams(layoutParams)
            setPaddingRelative(0, 0, 0, 0)
            gravity = Gravity.CENTER
        }
        rootLayout.addView(topRow)

        //rootLayout - contentColumn
        layoutParams = j1.a(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1.0f)
        // Height 0 with weight 1 takes whatever rootLayout has left after the 56dp top row and
        // 88dp bottom row. On a 800dp tall screen that leaves 656dp.
        contentColumn.apply {
            orientation = LinearLayout.VERTICAL
            setLayoutParams(layoutParams)
            setPaddingRelative(0, 0, 0, 0)
            gravity = Gravity.CENTER
        }
        rootLayout.addView(contentColumn)

        //rootLayout - bottomRow
        layoutParams = j1.a(ViewGroup.LayoutParams.MATCH_PARENT, v88)
        // Fixed 88dp footer that holds only the call-to-action button.
        bottomRow.apply {
            orientation = LinearLayout.HORIZONTAL
            setLayoutParams(layoutParams)
            setPaddingRelative(0, 0, 0, 0)
            gravity = Gravity.CENTER
        }
        rootLayout.addView(bottomRow)

        //------------------------  Components Of topRow -------------------------

        // topRow - closeButton
        var layoutParams1 = ViewGroup.LayoutParams(v56, ViewGroup.LayoutParams.MATCH_PARENT)
        // A square of 56dp by the row height. Multiplying the white icon by iconColor draws it in
        // iconColor.
        closeButton.apply {
            setLayoutParams(layoutParams1)
            setPaddingRelative(0, 0, 0, 0)
            scaleType = ImageView.ScaleType.CENTER
            setColorFilter(iconColor, PorterDuff.Mode.MULTIPLY)
            setImageResource(R.drawable.ic_clear_white_36dp)
        }
        topRow.addView(closeButton)
        closeButton.setOnClickListener { closeAd() }

        // topRow - Space
        layoutParams1 = ViewGroup.LayoutParams(v6, ViewGroup.LayoutParams.MATCH_PARENT)
        // Plain 6dp gap between the close button and middleRow.
        val spaceView = View(this)
        spaceView.apply {
            setLayoutParams(layoutParams1)
            setPaddingRelative(0, 0, 0, 0)
        }
        topRow.addView(spaceView)

        // topRow - middleRow
        layoutParams = j1.a(0, ViewGroup.LayoutParams.MATCH_PARENT, 1.0f)
        // Width 0 with weight 1 gives middleRow the row width left after closeButton (56dp), the
        // spacer (6dp) and adOptionsView's wrapped width.
        middleRow.apply {
            orientation = LinearLayout.HORIZONTAL
            setLayoutParams(layoutParams)
            gravity = Gravity.CENTER
            setPaddingRelative(0, 0, 0, 0)
        }
        topRow.addView(middleRow)

        // topRow - adOptionsView
        layoutParams1 = ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        // Added last, so the options icon sits at the end of topRow, with 6dp padding on each
        // side.
        adOptionsView.apply {
            setLayoutParams(layoutParams1)
            setPaddingRelative(v6, 0, v6, 0)
            setIconColor(iconColor)
            setSingleIcon(true)
            setIconSizeDp(36)
        }
        topRow.addView(adOptionsView)

        //------------------------ Completed Components Of topRow -------------------------


        //------------------------  Components Of middleRow -------------------------

        // middleRow - iconContainer
        layoutParams = j1.a(v56, ViewGroup.LayoutParams.MATCH_PARENT)
        // 56dp wide and centered, so the 36dp icon has 10dp free on each side.
        iconContainer.apply {
            orientation = LinearLayout.VERTICAL
            setLayoutParams(layoutParams)
            setPaddingRelative(0, 0, 0, 0)
            gravity = Gravity.CENTER
        }
        middleRow.addView(iconContainer)

        // middleRow - textColumn
        layoutParams = j1.a(0, ViewGroup.LayoutParams.MATCH_PARENT, 1.0f)
        // Fills the rest of middleRow after the icon, and its two text lines share its full
        // height.
        textColumn.apply {
            orientation = LinearLayout.VERTICAL
            setLayoutParams(layoutParams)
            setPaddingRelative(0, 0, 0, 0)
            gravity = Gravity.CENTER
        }
        middleRow.addView(textColumn)

        //------------------------ Completed Components Of middleRow -------------------------


        //------------------------ Components Of iconContainer -------------------------

        // iconContainer - iconView
        layoutParams1 = ViewGroup.LayoutParams(v36, v36)
        iconView.apply {
            setLayoutParams(layoutParams1)
            setPaddingRelative(0, 0, 0, 0)
        }
        iconContainer.addView(iconView)

        //------------------------ Completed Components Of iconContainer -------------------------


        //------------------------ Components of textColumn  -------------------------

        // textColumn - advertiserView
        layoutParams = j1.a(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1.0f)
        // advertiserView and sponsoredView both use height 0 with weight 1, so they split
        // textColumn's 56dp into two 28dp halves. The 5.5dp top padding here and the bottom
        // padding on sponsoredView push the two lines toward each other.
        advertiserView.apply {
            setLayoutParams(layoutParams)
            setPaddingRelative(0, v5pt5, 0, 0)
            gravity = Gravity.START or Gravity.CENTER_VERTICAL
            maxLines = 1
            setTextColor(primaryTextColor)
            setTextSize(TypedValue.COMPLEX_UNIT_SP, 17.0f)
            setEllipsize(TextUtils.TruncateAt.END)
        }
        textColumn.addView(advertiserView)

        // textColumn - sponsoredView
        layoutParams = j1.a(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1.0f)
        sponsoredView.apply {
            setLayoutParams(layoutParams)
            setPaddingRelative(0, 0, 0, v5pt5)
            gravity = Gravity.START or Gravity.CENTER_VERTICAL
            maxLines = 1
            setTextColor(iconColor)
            setTextSize(TypedValue.COMPLEX_UNIT_SP, 15.0f)
            setEllipsize(TextUtils.TruncateAt.END)
        }
        textColumn.addView(sponsoredView)


        //------------------------ Completed Components of textColumn  -------------------------



        //------------------------  Components Of contentColumn -------------------------

        // contentColumn -  mediaContainer
        // carousel ads wrap their content height, other ads fill the remaining space
        layoutParams = if (nativeAd?.adCreativeType == NativeAd.AdCreativeType.CAROUSEL)
            j1.a(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        else j1.a(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1.0f)
        mediaContainer.apply {
            orientation = LinearLayout.VERTICAL
            setLayoutParams(layoutParams)
            gravity = Gravity.CENTER
            setPaddingRelative(v14w, v16h, v14w, v16h)
        }
        contentColumn.addView(mediaContainer)

        // contentColumn - headlineView
        var layoutParams2: j1.a = j1.a(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        // 14dp side margins and 12dp top and bottom margins keep the headline off the edges and
        // away from the media and body.
        layoutParams2.setMarginStart(v14h)
        layoutParams2.topMargin = v12
        layoutParams2.setMarginEnd(v14h)
        layoutParams2.bottomMargin = v12
        headlineView.apply {
            setLayoutParams(layoutParams2)
            setPaddingRelative(0, 0, 0, 0)
            gravity = Gravity.CENTER
            maxLines = 1
            setTextColor(primaryTextColor)
            setTypeface(null, Typeface.BOLD)
            setTextSize(TypedValue.COMPLEX_UNIT_SP, 19.0f)
            setEllipsize(TextUtils.TruncateAt.END)
        }
        contentColumn.addView(headlineView)

        // contentColumn - bodyView
        layoutParams2 = j1.a(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        layoutParams2.setMarginStart(v14h)
        layoutParams2.topMargin = v12
        layoutParams2.setMarginEnd(v14h)
        layoutParams2.bottomMargin = v12
        // Up to three lines, cut with an ellipsis at the end.
        bodyView.apply {
            setLayoutParams(layoutParams2)
            setPaddingRelative(0, 0, 0, 0)
            gravity = Gravity.CENTER
            maxLines = 3
            setTextColor(iconColor)
            // On API 28 and above, turning fallback line spacing off keeps taller fallback-font
            // glyphs from making single lines taller.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) setFallbackLineSpacing(false)
            // Adds 2dp of extra space between lines, converted to pixels, with the spacing
            // multiplier left at 1.
            setLineSpacing(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2.0f, resources.displayMetrics), 1.0f)
            setTextSize(TypedValue.COMPLEX_UNIT_SP, 17.0f)
            setEllipsize(TextUtils.TruncateAt.END)
        }
        contentColumn.addView(bodyView)

        //------------------------ Completed  Components Of contentColumn -------------------------


        //------------------------ Components Of mediaContainer  -------------------------

        // mediaContainer - mediaView
        layoutParams1 = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        // Passed to registerViewForInteraction as the media view. It is not in the clickable list,
        // and onDestroy destroys it.
        mediaView.apply {
            setLayoutParams(layoutParams1)
            setPaddingRelative(0, 0, 0, 0)
        }
        mediaContainer.addView(mediaView)

        //------------------------ Completed Components Of mediaContainer  -------------------------


        //------------------------  Components Of bottomRow -------------------------

        // bottomRow - callToActionButton
        // callToActionButton should be centered on bottomRow
        layoutParams2 = j1.a(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        // Inside the 88dp bottomRow, the 16dp top and bottom margins leave a button 56dp tall,
        // with 14dp margins at the sides.
        layoutParams2.setMarginStart(v14w)
        layoutParams2.topMargin = v16v
        layoutParams2.setMarginEnd(v14w)
        layoutParams2.bottomMargin = v16v
        callToActionButton.apply {
            setLayoutParams(layoutParams2)
            gravity = Gravity.CENTER

            // rounded background, lighter while pressed or selected
            val incClr = 0.8f
            val bgClr = accentColor
            val txtClr = buttonTextColor
            val clrPr = CommonUtils.blendColors(bgClr, txtClr, incClr)
            // rd is a third of 15dp in whole pixels. If dpToPx gives 30 px, the corners get a
            // radius of 9.9 px.
            val rd = 0.33f * CommonUtils.dpToPx(this@DLCAD_Adapter_FAN_Activity, 15.0f).toInt()

            // the horizontal padding is twice this value
            val outerPadding = CommonUtils.dpToPx(this@DLCAD_Adapter_FAN_Activity, 15.0f).toInt()
            // sDr is the pressed and selected fill and ndDr the normal fill. Each is a gradient
            // between two equal colors, so it paints a flat color.
            val sDr =
                GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP, intArrayOf(clrPr, clrPr))
            val ndDr = GradientDrawable(
                GradientDrawable.Orientation.BOTTOM_TOP,
                intArrayOf(bgClr, bgClr)
            )
            val stDr = StateListDrawable()
            sDr.gradientRadius = 90f
            ndDr.gradientRadius = 90f
            sDr.cornerRadius = rd
            ndDr.cornerRadius = rd
            sDr.setStroke(CommonUtils.dpToPx(this@DLCAD_Adapter_FAN_Activity, 0f).toInt(), 0)
            ndDr.setStroke(CommonUtils.dpToPx(this@DLCAD_Adapter_FAN_Activity, 0f).toInt(), 0)
            // A StateListDrawable uses the first state set that matches. The empty set matches
            // everything, so it must be added after pressed and selected, or those would never
            // show.
            stDr.addState(intArrayOf(android.R.attr.state_pressed), sDr)
            stDr.addState(intArrayOf(android.R.attr.state_selected), sDr)
            stDr.addState(intArrayOf(), ndDr)
            background = stDr
            maxLines = 1
            // With outerPadding at 30 px, the text gets 60 px of padding on each side.
            setPaddingRelative(outerPadding * 2, 0, outerPadding * 2, 0)
            setTextColor(txtClr)
            setTypeface(null, Typeface.BOLD)
            setEllipsize(TextUtils.TruncateAt.END)
            setTextSize(TypedValue.COMPLEX_UNIT_SP, 19.0f)
            // Zero elevation and no state list animator keep the button style from adding a raised
            // shadow or a press lift over the flat drawable.
            elevation = 0f
            stateListAnimator = null
        }
        bottomRow.addView(callToActionButton)

        //------------------------ Completed Components Of bottomRow -------------------------

        /*
         * Setup UI Ended..
         * */

        /*
         * Delivering UI to user starts here
         * */
        setContentView(adLayout)



        /*
         * Logic for registering any View to FAN takes place here
         * */

        /*
         * 1. Call nativeAd.unregisterView() to unregister the previous set of views if this
         *    NativeAd was previously used.
         * */
        nativeAd?.unregisterView()


        /*
         * 3. If not already populated, populate any UI elements from your layout with native
         *    ad assets
         * */
        // Set the Text.
        if (!CommonUtils.isEmpty(nativeAd?.advertiserName))
            // Assets are trimmed before display, and missing or empty ones leave the view's text
            // unset.
            advertiserView.text = nativeAd?.advertiserName?.trim()
        if (!CommonUtils.isEmpty(nativeAd?.adBodyText))
            bodyView.text = nativeAd?.adBodyText?.trim()
        if (!CommonUtils.isEmpty(nativeAd?.sponsoredTranslation))
            sponsoredView.text = nativeAd?.sponsoredTranslation?.trim()

        if (!CommonUtils.isEmpty(nativeAd?.adHeadline))
            headlineView.text = nativeAd?.adHeadline?.trim()

        // Set the Text.
        if (nativeAd != null && nativeAd.hasCallToAction()) callToActionButton.text = nativeAd.adCallToAction?.trim()




        /*
         * 4. Call registerViewForInteraction() to register the entire NativeAd instance as well as
         *    clickable views to process clicks
         * */
        val clickableViews = ArrayList<View>()
        // Add the title and the body text view, but not the native ad view (media content)
        clickableViews.add(headlineView)
        // Only these three views, plus whatever the ad itself handles for the media and icon
        // views, respond to clicks.
        clickableViews.add(bodyView)
        clickableViews.add(callToActionButton)
        // Register the title, body and CTA button to listen for clicks.
        nativeAd?.registerViewForInteraction(adLayout, mediaView, iconView, clickableViews)


        //UI is ready to display to the user
        (DLCAD_Adapter_FAN.interstitialListeners[adClassId] as CustomEventInterstitialListener?)?.onAdOpened()

        // Set last so onDestroy only destroys mediaView after registration has finished.
        adRegistered = true

    }

    override fun onDestroy() {
        // mediaView is lateinit, so this guard avoids reading it when onCreate returned before
        // creating it.
        if(adRegistered) mediaView.destroy()

        super.onDestroy()
    }

    override fun onKeyUp(keyCode: Int, event: KeyEvent?): Boolean {
        // Back is handled without calling super.onKeyUp, so any back handling inherited from the
        // superclass is skipped for this key and only closeAd can end the screen.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // For example, with a start time of 1000 ms, a release at 1500 ms gives 1700 > 1500
            // and is ignored. A release at 1800 ms passes the check and closes the ad.
            val mDUMMY_CLICK_DELAY_MILLIS: Long = 700
            var isNotDummyClick = false
            if (startTimeMillis != 0L)
                isNotDummyClick = startTimeMillis + mDUMMY_CLICK_DELAY_MILLIS <= System.currentTimeMillis()
            if (isNotDummyClick) closeAd()

            return false
        }

        return super.onKeyUp(keyCode, event)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        // Stored under the key that onCreate reads when savedInstanceState is non-null.
        if(adClassId != null) outState.putString("FACLASSID", adClassId!!)

        super.onSaveInstanceState(outState)
    }


    companion object {

        @JvmField val backgroundColor = Color.argb(255, 246, 247, 249)
        @JvmField val accentColor = Color.argb(255, 64, 128, 254)
        @JvmField val primaryTextColor = Color.argb(255, 32, 32, 32)
        @JvmField val iconColor = Color.argb(255, 144, 144, 144)
        @JvmField val buttonTextColor = Color.argb(255, 255, 255, 255)

    }
}
