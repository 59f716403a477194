/*
 * Builds a themed screen with a trial section and a purchase section, each a button plus a
 * description, and both buttons share one click listener. onCreate first reads the theme index
 * from preferences and applies it before the layout is inflated. It then takes the product id from
 * the launching intent, or from the bundle that onSaveInstanceState writes under the same key. The
 * trial section is hidden when the trial info reports a zero count. The shared applyButtonStyle
 * gives each button a rounded background whose fill changes with press state and whose colors come
 * from the theme.
 */
package com.braleria.dlcalculator

import android.content.Context
import android.content.pm.ActivityInfo
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.StateListDrawable
import android.os.Build
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ThemeAndScreenState
import androidx.work.r_2
import app.calculator.ui.CalculatorUtils
import common.AdController
import common.ClickHandler
import prefs.PrefsHelper

class ActivityGetPremium : AppCompatActivity() {
    /**
     * onCreate never assigns this; onDestroy creates an instance when it is still uninitialized,
     * so release is always called on an object.
     */
    lateinit var adHelper: AdController
    /**
     * Index into the ThemeAndScreenState tables. It stays 0 when the preference is absent or is
     * not a number, because the parse exception is swallowed.
     */
    var themeIndex = 0
    var trialLayout: LinearLayout? = null
    var trialButton: Button? = null
    var purchaseButton: Button? = null
    var trialDescription: TextView? = null
    var purchaseDescription: TextView? = null
    var trialGap: View? = null
    var productId: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val preferences = PrefsHelper.getPreferences(applicationContext)
        try {
            themeIndex = (preferences?.getString("dlc_theme", "0") ?: "0").toInt()
        } catch (_: Exception) {
        }
        // The orientation is reset to unspecified only when fix_orientation is false; otherwise it
        // is left unchanged.
        if (!resources.getBoolean(R.bool.fix_orientation)) requestedOrientation =
            ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
        // setTheme must run before setContentView so that the inflated views pick up the style.
        setTheme(ThemeAndScreenState.activityStyle(themeIndex))
        setContentView(R.layout.activity_getpremium)

        ThemeAndScreenState.colorToolbar(this, R.id.ToolbarLayout_GetPremium, themeIndex, true)

        val toolbar = findViewById<Toolbar>(R.id.ToolbarLayout_GetPremium)
        setSupportActionBar(toolbar)

        val window = this.window
        val decorView = window?.decorView
        // The autofill flag exists from API 26 (O); excluding descendants keeps autofill off the
        // whole window.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && decorView != null) {
            decorView.importantForAutofill = View.IMPORTANT_FOR_AUTOFILL_NO_EXCLUDE_DESCENDANTS
        }

        r_2.B(this, "user_seen_activity_getpremium")

        // On first creation the id comes from the intent extra, and after recreation from the
        // bundle. A missing intent gives an empty string, which later picks the same label as
        // null.
        if (savedInstanceState == null) {
            val intent = intent
            productId = if (intent != null) intent.getStringExtra("itHMMDYHVP") else ""
        } else {
            productId = savedInstanceState.getString("stTIRFTPYP")
        }

        val trialInfo = r_2.p(this)

        val mainLayout = findViewById<ScrollView>(R.id.activity_getpremium_overall)
        // Theme index 11 gets the dark 0xFF1B1B1B background and every other index gets white; the
        // trial and purchase layouts repeat this rule.
        mainLayout?.setBackgroundColor((if (themeIndex != 11) 0xFFFFFFFF else 0xFF1B1B1B).toInt())

        trialLayout = findViewById<LinearLayout>(R.id.activity_getpremium_trial_lay)
        trialLayout?.setBackgroundColor((if (themeIndex != 11) 0xFFFFFFFF else 0xFF1B1B1B).toInt())
        // The !! requires r_2.p to return a non-null value, because Kotlin throws
        // NullPointerException otherwise.
        trialLayout?.visibility =
            if (trialInfo!!.trialCount == DEFAULT_ZERO) View.GONE else View.VISIBLE

        trialButton = findViewById<Button>(R.id.activity_getpremium_trial_btn)
        trialButton?.setTextColor(0xFFFFFFFF.toInt())
        trialButton?.text = getString(R.string.ads_rmu)
        trialButton?.setOnClickListener(clickListener)
        applyButtonStyle(this, trialButton, themeIndex)

        trialDescription = findViewById<TextView>(R.id.activity_getpremium_trial_des)
        trialDescription?.setTextColor(ThemeAndScreenState.textColor(themeIndex, true))
        trialDescription?.text = trialInfo!!.description

        trialGap = findViewById<View>(R.id.activity_getpremium_trial_gap)
        trialGap?.setBackgroundColor(ThemeAndScreenState.backgroundColor(themeIndex))

        val purchaseLayout = findViewById<LinearLayout>(R.id.activity_getpremium_purchase_lay)
        purchaseLayout?.setBackgroundColor((if (themeIndex != 11) 0xFFFFFFFF else 0xFF1B1B1B).toInt())

        purchaseButton = findViewById<Button>(R.id.activity_getpremium_purchase_btn)
        purchaseButton?.setTextColor(0xFFFFFFFF.toInt())
        // With a null or empty id the label is ads_rmz. Otherwise it is ads_rmr with each "%s"
        // replaced by the id, so id "x1" turns "Buy %s" into "Buy x1".
        purchaseButton?.text =
            getString(if (productId.isNullOrEmpty()) R.string.ads_rmz else R.string.ads_rmr)
                .replace("%s", productId ?: "")
        purchaseButton?.setOnClickListener(clickListener)
        applyButtonStyle(this, purchaseButton, themeIndex)

        purchaseDescription = findViewById<TextView>(R.id.activity_getpremium_purchase_des)
        purchaseDescription?.setTextColor(ThemeAndScreenState.textColor(themeIndex, true))
        purchaseDescription?.text = getString(R.string.ads_rmy)


        val actionBar = supportActionBar
        actionBar?.setTitle(R.string.ads_rmp)
        actionBar?.setDisplayHomeAsUpEnabled(true)
        actionBar?.setDisplayShowHomeEnabled(true)
    }

    override fun onDestroy() {
        // The isInitialized check avoids the UninitializedPropertyAccessException that reading an
        // unset lateinit would throw.
        if (!this::adHelper.isInitialized) adHelper = AdController(this)
        adHelper.release()
        super.onDestroy()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        // The key must match the one onCreate reads after recreation.
        outState.putString("stTIRFTPYP", productId)
        super.onSaveInstanceState(outState)
    }

    /**
     * The initializer runs during construction, before onCreate, so the handler gets the activity
     * before any view exists; both buttons reuse this one instance.
     */
    val clickListener: View.OnClickListener? = ClickHandler(this, 0)
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The home (up) arrow finishes the activity, and the call still falls through to super and
        // returns its result.
        if (item.itemId == android.R.id.home) this.finish()
        return super.onOptionsItemSelected(item)
    }

    companion object {
        const val DEFAULT_ZERO = 0

        // Pressed and selected states use the blended theme color, the default state the plain theme color.
        fun applyButtonStyle(context: Context?, b: Button?, themeIndex: Int) {
            // Both colors blend the main and contrast theme colors with weight 0.9, so the pressed
            // fill and the pressed stroke come out identical.
            val bOnTheme: Int = CalculatorUtils.blendColors(
                0.9f, ThemeAndScreenState.mainColor(themeIndex),
                ThemeAndScreenState.contrastColor(themeIndex)
            )
            val bDownTheme: Int = CalculatorUtils.blendColors(
                0.9f, ThemeAndScreenState.mainColor(themeIndex),
                ThemeAndScreenState.contrastColor(themeIndex)
            )
            val gradientTheme: Int = ThemeAndScreenState.mainColor(themeIndex)
            val gradientDownTheme: Int = ThemeAndScreenState.mainColor(themeIndex)
            // The corner radius comes from the mar_micro dimension in pixels, or 9 px when no
            // context is given.
            val cornerRadius = context?.resources?.getDimensionPixelSize(R.dimen.mar_micro) ?: 9
            val gradientT = GradientDrawable(
                GradientDrawable.Orientation.BOTTOM_TOP,
                intArrayOf(bDownTheme, bDownTheme)
            )
            val gradientN = GradientDrawable(
                GradientDrawable.Orientation.BOTTOM_TOP,
                intArrayOf(gradientTheme, gradientTheme)
            )
            val gradientL = StateListDrawable()
            gradientT.gradientRadius = 90f
            gradientN.gradientRadius = 90F
            gradientT.cornerRadius = cornerRadius.toFloat()
            gradientN.cornerRadius = cornerRadius.toFloat()
            // Both states draw a 1 dp stroke: the pressed shape uses the blended color and the
            // normal shape uses the main color.
            gradientT.setStroke(CalculatorUtils.dpToPx(context, 1f).toInt(), bOnTheme)
            gradientN.setStroke(CalculatorUtils.dpToPx(context, 1f).toInt(), gradientDownTheme)
            gradientL.addState(intArrayOf(android.R.attr.state_pressed), gradientT)
            gradientL.addState(intArrayOf(android.R.attr.state_selected), gradientT)
            // StateListDrawable uses the first state that matches, so the empty default state must
            // be added last or it would hide the pressed and selected shapes.
            gradientL.addState(intArrayOf(), gradientN)
            b?.background = gradientL
        }
    }
}
