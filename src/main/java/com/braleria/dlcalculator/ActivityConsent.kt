/*
 * Shows a consent screen whose message, buttons and exit link change with consentState: the main
 * view offers accept and deny, while states 1 and 2 show an acknowledgement text with a single
 * button. onCreate applies the stored theme, looks up the views, attaches listeners with codes 0,
 * 1 and 2, then calls updateContent to fill them. The back key and the action bar's home item
 * return states 1 and 2 to the main view through updateContent, and forceShow survives recreation
 * through onSaveInstanceState.
 */
package com.braleria.dlcalculator

import android.content.SharedPreferences
import android.graphics.Paint
import android.os.Bundle
import android.text.method.LinkMovementMethod
import android.text.util.Linkify
import android.view.KeyEvent
import android.view.MenuItem
import android.view.View
import android.widget.Button
import android.widget.ScrollView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ThemeAndScreenState
import androidx.work.r_2
import app.calculator.ui.CalculatorUtils2
import com.google.firebase.analytics.FirebaseAnalytics
import ui.ConsentButtonListener
import ui.LinkTransformFilter
import java.util.regex.Pattern
import prefs.PrefsHelper

class ActivityConsent : AppCompatActivity() {

    companion object {
        const val DEFAULT_MODE = 0
    }

    /**
     * Read in onCreate; 1 to 14 pick a coloured style, and any other value falls back to the
     * default style.
     */
    var themeIndex: Int = DEFAULT_MODE

    /**
     * Selects what updateContent shows: 1 and 2 are the acknowledgement views, anything else the
     * main view. Inside this class it is only ever reset to DEFAULT_MODE.
     */
    var consentState: Int = DEFAULT_MODE
    lateinit var prefs: SharedPreferences
    lateinit var messageView: TextView
    lateinit var exitView: TextView
    lateinit var acceptButton: Button
    lateinit var denyButton: Button

    /**
     * True when opened with the ConsentForceShow extra or restored with it. It hides the exit
     * link, shows the back arrow on the main view, lets the back key finish the activity and
     * suppresses the seen-screen event.
     */
    var forceShow: Boolean = false

    /**
     * Must run only after onCreate has assigned the lateinit views, or accessing them throws.
     */
    fun updateContent() {
        when (consentState) {
            1 -> {
                configureActionBar(true)
                // The placeholders are replaced before linkifying, so the privacy link text is
                // already in the message when the pattern below searches for it.
                messageView.text = getString(R.string.con_msg_accept)
                    .replace("[anal_msg]", getString(R.string.con_msg_analytics))
                    .replace("[prv_str]", getString(R.string.con_lnk_privacy))
                messageView.movementMethod = LinkMovementMethod.getInstance()
                // The pattern is the inserted resource string compiled as a regular expression, so
                // regex metacharacters in it change what matches. With an empty scheme, the URL
                // comes from LinkTransformFilter, whose argument differs per view: 0 here, 1 for
                // deny, 2 for the main view.
                Linkify.addLinks(
                    messageView,
                    Pattern.compile(getString(R.string.con_lnk_privacy)),
                    "",
                    null,
                    LinkTransformFilter(0)
                )
                acceptButton.setText(R.string.con_btn_understand)
                denyButton.visibility = View.GONE
                exitView.visibility = View.GONE
            }
            2 -> {
                configureActionBar(true)
                messageView.text = getString(R.string.con_msg_deny)
                    .replace("[anal_msg]", getString(R.string.con_msg_analytics))
                    .replace("[prv_str]", getString(R.string.con_lnk_privacy))
                messageView.movementMethod = LinkMovementMethod.getInstance()
                Linkify.addLinks(
                    messageView,
                    Pattern.compile(getString(R.string.con_lnk_privacy)),
                    "",
                    null,
                    LinkTransformFilter(1)
                )
                acceptButton.setText(R.string.con_btn_understand)
                denyButton.visibility = View.GONE
                exitView.visibility = View.GONE
            }
            else -> {
                // On the main view the back arrow follows forceShow, whereas states 1 and 2 always
                // show it.
                configureActionBar(forceShow)
                messageView.text = getString(R.string.con_msg_main)
                    .replace("[tolink]", getString(R.string.con_lnk_adnetwork))
                messageView.movementMethod = LinkMovementMethod.getInstance()
                Linkify.addLinks(
                    messageView,
                    Pattern.compile(getString(R.string.con_lnk_adnetwork)),
                    "",
                    null,
                    LinkTransformFilter(2)
                )
                acceptButton.setText(R.string.con_btn_accept)
                denyButton.setText(R.string.con_btn_deny)
                denyButton.visibility = View.VISIBLE
                exitView.visibility =
                    if (forceShow)
                        View.GONE
                    else
                        View.VISIBLE
            }
        }
    }

    /**
     * Each call is null-safe, so without a support action bar these calls do nothing.
     */
    fun configureActionBar(showBackButton: Boolean) {
        val actionBar = supportActionBar
        actionBar?.setTitle(R.string.app_name)
        actionBar?.setDisplayHomeAsUpEnabled(showBackButton)
        actionBar?.setDisplayShowHomeEnabled(showBackButton)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Theme data is read before setTheme and setContentView, because a theme must be set
        // before the layout is inflated to take effect.
        prefs = PrefsHelper.getPreferences(applicationContext)
        themeIndex = CalculatorUtils2.getThemeIndex(applicationContext)

        // Unless fix_orientation is true, any fixed orientation is replaced by
        // SCREEN_ORIENTATION_UNSPECIFIED.
        if (!resources.getBoolean(R.bool.fix_orientation))
            requestedOrientation = android.content.pm.ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED

        var themeResId: Int
        themeResId = when (themeIndex) {
            1 -> R.style.Theme_DLC_Green
            2 -> R.style.Theme_DLC_Red
            3 -> R.style.Theme_DLC_Purple
            4 -> R.style.Theme_DLC_Pink
            5 -> R.style.Theme_DLC_Indigo
            6 -> R.style.Theme_DLC_Blue
            7 -> R.style.Theme_DLC_Cyan
            8 -> R.style.Theme_DLC_Teal
            9 -> R.style.Theme_DLC_Orange
            10 -> R.style.Theme_DLC_Brown
            11 -> R.style.Theme_DLC_Black
            12 -> R.style.Theme_DLC_Yellow
            13 -> R.style.Theme_DLC_Lime
            14 -> R.style.Theme_DLC_Grey
            else -> R.style.Theme_DLC_Default
        }
        setTheme(themeResId)

        setContentView(R.layout.activity_consent)

        ThemeAndScreenState.colorToolbar(this, R.id.ToolbarLayout_Consent, themeIndex, true)

        // The toolbar is coloured first and then made the support action bar, which
        // configureActionBar later reads.
        setSupportActionBar(findViewById(R.id.ToolbarLayout_Consent))

        // On API 26 and later, the whole window and all its descendants are excluded from
        // autofill.
        var focusWindow: View? = window?.decorView
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            if (focusWindow != null)
                focusWindow.importantForAutofill = View.IMPORTANT_FOR_AUTOFILL_NO_EXCLUDE_DESCENDANTS
        }

        // Saved state takes precedence over the intent extra. With no saved state and no intent or
        // extra, the value is false. Example: after launching with ConsentForceShow=true, a
        // rotation restores true from vsForceShow.
        forceShow = savedInstanceState?.getBoolean("vsForceShow")
            ?: ((intent != null) && intent.getBooleanExtra(
                "ConsentForceShow",
                false
            ))

        // consentState is not saved, so a rotation while in state 1 or 2 lands back on the main
        // view.
        consentState = DEFAULT_MODE

        val linearLayout = findViewById<ScrollView>(R.id.activity_consent_overall)
        linearLayout.setBackgroundColor(
            when (themeIndex) {
                // Theme 11 gets a near-black background; every other theme gets white.
                11 -> 0xFF1B1B1B.toInt()
                else -> 0xFFFFFFFF.toInt()
            }
        )

        messageView = findViewById(R.id.activity_consent_msg)
        messageView.setTextColor(ThemeAndScreenState.textColor(themeIndex, true))

        acceptButton = findViewById(R.id.activity_consent_btn_ok)
        acceptButton.setTextColor(0xFFFFFFFF.toInt())
        // Each clickable view gets its own listener code: 0 for accept, 1 for deny, 2 for the exit
        // link.
        acceptButton.setOnClickListener(
            ConsentButtonListener(
                this,
                0
            )
        )
        ActivityGetPremium.applyButtonStyle(this, acceptButton, themeIndex)

        denyButton = findViewById(R.id.activity_consent_btn_cancel)
        denyButton.setTextColor(0xFFFFFFFF.toInt())
        denyButton.setOnClickListener(
            ConsentButtonListener(
                this,
                1
            )
        )
        ActivityGetPremium.applyButtonStyle(this, denyButton, themeIndex)

        exitView = findViewById(R.id.activity_consent_exit)
        // The exit view imitates a hyperlink by taking the link text colour and adding underlining
        // to its existing paint flags.
        exitView.setTextColor(exitView.linkTextColors)
        exitView.setPaintFlags(exitView.getPaintFlags() or Paint.UNDERLINE_TEXT_FLAG)
        exitView.setText(R.string.con_msg_exit_title)
        exitView.setOnClickListener(
            ConsentButtonListener(
                this,
                2
            )
        )

        updateContent()

        if (r_2.e(this) == "UNKNOWN") {
            FirebaseAnalytics.getInstance(this)
                .setUserProperty("ConsentAD", "unknown")
        }

        // This runs on every onCreate that is not forced, so recreating the activity logs the
        // event again.
        if (!forceShow)
            FirebaseAnalytics.getInstance(this).logEvent("user_seen_activity_consent", null)
    }

    override fun onKeyUp(keyCode: Int, event: KeyEvent?): Boolean {
        // Back from state 1 or 2 returns to the main view, and on the forced main view it closes
        // the activity. For the back key, super.onKeyUp is never reached.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if ((consentState == 1) || (consentState == 2)) {
                consentState = DEFAULT_MODE //Back to main screen
                updateContent()
            } else if (forceShow)
                finish()

            return false
        }
        return super.onKeyUp(keyCode, event)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            // Finishes from the main view, where the arrow appears only with forceShow; otherwise
            // it returns to the main view. The literal 0 equals DEFAULT_MODE.
            android.R.id.home -> {
                if (consentState == 0)
                    finish()
                else {
                    consentState = DEFAULT_MODE //Back to main screen
                    updateContent()
                }
            }
        }

        return super.onOptionsItemSelected(item)
    }

    override fun onSaveInstanceState(outState: Bundle) {

        // Only forceShow is saved, under the same key that onCreate reads back.
        outState.putBoolean("vsForceShow", forceShow)

        super.onSaveInstanceState(outState)
    }
}
