package androidx.constraintlayout.widget

import android.app.Activity
import android.graphics.Color
import androidx.appcompat.widget.Toolbar
import app.calculator.ui.CalculatorUtils2
import app.calculator.ui.StartupState
import app.calculator.ui.applyStatusBarColor
import com.braleria.dlcalculator.R

/** The app's theme helper (styles and colours by theme index) and the main screen's process flags. */
object ThemeAndScreenState {
    /** Code of the calculator on screen (cleared when the main screen finishes). */
    @JvmStatic
    var calculatorCode: String
        get() = StartupState.token
        set(value) { StartupState.token = value }

    /** The drawer list changed (calculator list saved): the main screen reloads it on resume. */
    @JvmField
    var calculatorListChanged = false

    /** The drawer's startup check has run. */
    @JvmStatic
    var startupCheckDone: Boolean
        get() = StartupState.started
        set(value) { StartupState.started = value }

    /** The main screen was restored from saved state. */
    @JvmField
    var restoredFromState = false

    /** Activity style of theme 0..14 (the table ActivityConsent uses). */
    @JvmStatic
    fun activityStyle(theme: Int): Int = when (theme) {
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

    /**
     * Colours the toolbar with the theme. A sub screen (help, premium, consent) also colours the status
     * bar, which the main screen does itself.
     */
    @JvmStatic
    fun colorToolbar(activity: Activity, toolbarId: Int, theme: Int, subScreen: Boolean) {
        val toolbar = activity.findViewById<Toolbar?>(toolbarId) ?: return
        toolbar.setBackgroundColor(CalculatorUtils2.getMainColor(theme))
        toolbar.setTitleTextColor(CalculatorUtils2.getWhiteColor(theme))
        toolbar.overflowIcon?.setTint(CalculatorUtils2.getWhiteColor(theme))
        if (subScreen) activity.applyStatusBarColor()
    }

    /** Text colour, primary or secondary. */
    @JvmStatic
    fun textColor(theme: Int, primary: Boolean): Int = CalculatorUtils2.getTextColorForTheme(theme, primary)

    /** Screen background. */
    @JvmStatic
    fun backgroundColor(theme: Int): Int = CalculatorUtils2.getBaseColor(theme)

    /** Theme main colour. */
    @JvmStatic
    fun mainColor(theme: Int): Int = CalculatorUtils2.getMainColor(theme)

    /** Contrast colour: white on the dark theme, black otherwise. */
    @JvmStatic
    fun contrastColor(theme: Int): Int = if (CalculatorUtils2.isDarkTheme(theme)) Color.WHITE else Color.BLACK
}
