/*
 * Collects the calculator's UI helpers: tolerant parsing of text and preferences, locale-aware
 * number and date formatting, fragment navigation keyed by screen codes and fragment tags, theming
 * driven by the "dlc_theme" preference, rewriting of expression and result text, and the
 * clipboard, share, purchase and update-notes dialogs. Screen codes and fragment tags must stay
 * paired the same way in openCalculator, getVisibleScreenCode and closeExtraPages, because each
 * looks fragments up by those tag strings. Shared state lives in the global nightMode, written by
 * applyTheme, and in SelectedCalculator.code plus the "NK_Last" preference, written by
 * openCalculator. The CalculatorUtils object at the end exposes every function as a static member,
 * often under several names, for Java callers. Expression text must pass through
 * normalizeMinusSigns before insertMultiplySigns, since the second step reacts to the '~' markers
 * the first one writes.
 */
package app.calculator.ui

import android.app.Activity
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.database.Cursor
import android.graphics.Color
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Build
import android.os.Bundle
import android.text.Html
import android.text.InputFilter
import android.text.Spanned
import android.text.TextUtils
import android.util.Base64
import android.util.DisplayMetrics
import android.view.View
import android.view.WindowInsets
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.appcompat.app.AppCompatActivity
import callback.PasteCallback
import com.braleria.dlcalculator.R
import com.bytedance.sdk.component.IL.bg.IL.SharedHelpers
import com.braleria.dlcalculator.ActivityHelp
import com.braleria.dlcalculator.DLCalculatorActivity
import com.google.android.material.appbar.MaterialToolbar
import com.revenuecat.purchases.getOfferingsWith
import settings.PrefsHelper
import java.math.BigDecimal
import java.math.MathContext
import java.math.RoundingMode
import java.nio.charset.StandardCharsets
import java.text.DateFormatSymbols
import java.text.DecimalFormat
import java.text.DecimalFormatSymbols
import java.text.NumberFormat
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Calendar
import java.util.Currency
import java.util.Locale

// ── Dark mode flag ────────────────────────────────────────────────────────────
var nightMode = Configuration.UI_MODE_NIGHT_NO

// ── String preference (accepts nullable SharedPreferences) ───────────────────
fun SharedPreferences?.getStringPreference(key: String, default: String): String =
    try { this?.getString(key, default) ?: default } catch (_: Exception) { default }
/**
 * Anything Java's double parsing accepts is taken, including exponent forms like "1e3" and the
 * words "NaN" and "Infinity". Text it rejects, such as a number with a grouping separator or a
 * comma decimal, returns default.
 */
fun parseDoubleOrDefault(s: String, default: Double): Double =
    try { s.toDouble() } catch (_: Exception) { default }

/**
 * Values outside the Int range, such as "3000000000", fail toInt and return default instead of
 * wrapping around.
 */
fun parseIntOrDefault(s: String, default: Int): Int =
    try { s.toInt() } catch (_: Exception) { default }

/**
 * Blank text, non-numeric text and values past the Long range all give 0, so the result cannot
 * tell a real zero from a failed parse.
 */
fun parseLongOrZero(s: String): Long = try { s.toLong() } catch (_: Exception) { 0L }

// ── Locale & formatting ──────────────────────────────────────────────────────
fun getLocale(context: Context?): Locale = context?.run { SharedHelpers.getLocale(this, 0) } ?: Locale.getDefault()

/**
 * Fields are printed exactly as passed, with no month offset added, and zero-padded to widths
 * 4-2-2: (987, 3, 7) gives "0987-03-07". The locale only chooses the digit characters.
 */
fun formatDate(locale: Locale, year: Int, month: Int, day: Int): String =
    String.format(locale, "%04d-%02d-%02d", year, month, day)

/**
 * Uses the default locale for digits. The width comes from totalTextLength: padZeros(7, 3) gives
 * "007", and a negative value keeps its sign inside the width, so (-7, 3) gives "-07".
 */
fun padZeros(value: Int, totalTextLength: Int): String = String.format("%0${totalTextLength}d", value)
/**
 * Same padding as padZeros, but the digits come from the given locale instead of the default one.
 */
fun padZerosLocale(locale: Locale, value: Int, totalTextLength: Int): String {
    val pattern = "%0${totalTextLength}d"
    return String.format(locale, pattern, value)
}

/**
 * Starts from a default DecimalFormat and passes it to SharedHelpers.configureDecimalFormat with
 * the locale and fixedMinimumDigit. minimumFractionDigits is set after that call, so decimalCount
 * wins over whatever the call set: with 2, a value of 1.5 prints with two fraction digits.
 */
fun createDecimalFormat(locale: Locale, decimalCount: Int, fixedMinimumDigit: Int): DecimalFormat {
    return DecimalFormat().also {
        SharedHelpers.configureDecimalFormat(locale, it, false, 1, fixedMinimumDigit)
        it.minimumFractionDigits = decimalCount
    }
}

/**
 * Builds a scientific pattern with at most ten optional fraction digits. decimalCount 3 gives
 * "0.###E0" and 0 gives "0E0". Values above 10 are capped at ten '#' characters.
 */
fun createScientificFormat(decimalCount: Int): DecimalFormat {
    val digitCount = decimalCount.coerceIn(0, 10)
    val formatText = buildString {
        append(if (decimalCount == 0) "0" else "0.")
        repeat(digitCount) { append("#") }
        append("E0")
    }.trim()
    // US symbols fix the decimal point as '.' and the exponent marker as 'E' whatever the device
    // locale, so callers can parse or split this output predictably.
    return DecimalFormat(formatText, DecimalFormatSymbols(Locale.US))
}

/**
 * Always formats with US symbols and no forced fraction digits. The minimum-digit setting is
 * clamped to 1..10 before it reaches createDecimalFormat.
 */
fun createFixedFormat(fixedMinimumDigit: Int): DecimalFormat =
    createDecimalFormat(Locale.US, 0, fixedMinimumDigit.coerceIn(1, 10))

/**
 * Index 0 is left empty so that indices 1..7 line up with Calendar.SUNDAY (1) through
 * Calendar.SATURDAY (7). The start day set below falls on a Sunday.
 */
fun getWeekdayNames(locale: Locale): Array<String> {
    val formatter = SimpleDateFormat("EEEEE", locale)
    // set(year, month, day) keeps the current time of day. Only the day fields matter here,
    // because each step below adds exactly one day.
    val calendar = Calendar.getInstance().apply { set(2017, Calendar.DECEMBER, 3) }
    // Inside also, the day is formatted before the calendar moves, so index 1 gets the start day
    // itself and index 7 the sixth day after it.
    return Array(8) { index ->
        if (index == 0) "" else formatter.format(calendar.time).also { calendar.add(Calendar.DAY_OF_MONTH, 1) }
    }
}

/**
 * shortMonths can hold a thirteenth slot, which is empty for the Gregorian calendar. Copying
 * indices 0..11 keeps only the real months, in Calendar.JANUARY order.
 */
fun getShortMonthNames(locale: Locale): Array<String> {
    val symbols = DateFormatSymbols(locale)
    return Array(12) { index -> symbols.shortMonths[index] }
}

// ── Keyboard & fragment helpers ───────────────────────────────────────────────
fun Context?.hideKeyboard(vararg views: EditText?) {
    // A null context or a missing service leaves imm null, and then the loop below does nothing.
    val imm = this?.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager
    // Each non-null field gets its own hide request with its own window token, so fields from
    // different windows are handled too.
    views.forEach { view -> if (view != null) imm?.hideSoftInputFromWindow(view.windowToken, 0) }
}

/**
 * Puts fragment into main_fragment_container under tag. Every navigation helper here goes through
 * this function, so the tag is the key that later lookups use.
 */
fun replaceFragment(
    activity: FragmentActivity,
    fragment: Fragment,
    args: Bundle?,
    addToBackStack: Boolean,
    tag: String
) {
    // If a fragment with this tag is already added, the call returns here. Reopening the current
    // screen is then a no-op, and the new instance and args are thrown away.
    val existing = activity.supportFragmentManager.findFragmentByTag(tag)
    if (existing != null && existing.isAdded) return
    // Arguments are only set when args is non-null, so otherwise the fragment keeps whatever it
    // already had.
    args?.let { fragment.arguments = it }
    activity.supportFragmentManager.beginTransaction().apply {
        // replace removes every fragment currently in the container, including other calculator
        // screens.
        replace(R.id.main_fragment_container, fragment, tag)
        // An unnamed back-stack entry lets Back undo this replace. Calculator screens pass false,
        // so switching between them is never undone by Back.
        if (addToBackStack) addToBackStack(null)
        // This commit is asynchronous and does not throw when called after the activity saved its
        // state. The new fragment is therefore not findable by tag right after this returns.
        commitAllowingStateLoss()
    }
}

/**
 * Returns null both when no fragment has the "MenuFragment" tag and when the fragment under that
 * tag is another type.
 */
fun findMenuFragment(activity: FragmentActivity): MenuFragment? =
    activity.supportFragmentManager.findFragmentByTag("MenuFragment") as? MenuFragment

/** Returns the code of the screen whose fragment is currently visible, or an empty string. */
fun getVisibleScreenCode(activity: FragmentActivity): String {
    // Checks the tags in a fixed order and returns the code of the first one found visible. Each
    // tag is cast to one specific class, so a fragment of another type under that tag is skipped.
    // Calculator screens give "CAL/..." and extra pages give "OTHER/...".
    val manager = activity.supportFragmentManager
    return when {
        (manager.findFragmentByTag("CNormalFragment") as? NormalFragment)?.isVisible == true -> "CAL/NOR"
        (manager.findFragmentByTag("CUnitsFragment") as? UnitConverterFragment)?.isVisible == true -> "CAL/UNT"
        (manager.findFragmentByTag("CCurrencyFragment") as? CurrencyConverterFragment)?.isVisible == true -> "CAL/CUR"
        (manager.findFragmentByTag("CGPAFragment") as? CurrencyScreen)?.isVisible == true -> "CAL/GPA"
        (manager.findFragmentByTag("COvulationFragment") as? CalendarFragment)?.isVisible == true -> "CAL/LDC"
        (manager.findFragmentByTag("CAnniversaryFragment") as? DateListFragment)?.isVisible == true -> "CAL/DAT"
        (manager.findFragmentByTag("CHealthFragment") as? HealthFragment)?.isVisible == true -> "CAL/HET"
        (manager.findFragmentByTag("CMileageFragment") as? MileageFragment)?.isVisible == true -> "CAL/FFC"
        (manager.findFragmentByTag("COilPriceFragment") as? ResultPanel)?.isVisible == true -> "CAL/FCS"
        (manager.findFragmentByTag("CInterestFragment") as? CounterHolder)?.isVisible == true -> "CAL/IRA"
        (manager.findFragmentByTag("CUnitPriceFragment") as? UnitPriceFragment)?.isVisible == true -> "CAL/UPR"
        (manager.findFragmentByTag("CDiscountFragment") as? DiscountFragment)?.isVisible == true -> "CAL/DCT"
        (manager.findFragmentByTag("CHexFragment") as? AboutScreen)?.isVisible == true -> "CAL/HEX"
        (manager.findFragmentByTag("CLunarFragment") as? LunarCalendarFragment)?.isVisible == true -> "CAL/LNC"
        (manager.findFragmentByTag("CTimeZoneFragment") as? TimeZonePickerFragment)?.isVisible == true -> "CAL/TMZ"
        (manager.findFragmentByTag("CTaxFragment") as? TaxFragment)?.isVisible == true -> "CAL/TAX"
        (manager.findFragmentByTag("CLoanFragment") as? LoanCalculatorFragment)?.isVisible == true -> "CAL/LON"
        (manager.findFragmentByTag("CTipFragment") as? BackupScreen)?.isVisible == true -> "CAL/TIP"
        (manager.findFragmentByTag("CPercentFragment") as? ModeController)?.isVisible == true -> "CAL/PER"
        (manager.findFragmentByTag("PreferenceFragment") as? HelpScreen)?.isVisible == true -> "OTHER/PREF"
        (manager.findFragmentByTag("OSLFragment") as? WebFragment)?.isVisible == true -> "OTHER/OSL"
        (manager.findFragmentByTag("AppInfoFragment") as? AboutFragment)?.isVisible == true -> "OTHER/AIF"
        else -> ""
    }
}

/**
 * Shows the calculator for a three-letter code and records it as the current and last-used one.
 */
fun openCalculator(activity: AppCompatActivity, code: String) {
    // Trimming lets " UNT" select the same screen as "UNT". The trimmed value is also what gets
    // stored.
    val trimmedCode = code.trim()
    // The stored value is the trimmed code even when it is unknown, while the screen shown below
    // falls back to the normal calculator.
    SelectedCalculator.code = trimmedCode
    // The start's "LAST" choice (NK_Startup) reopens this one.
    PrefsHelper.getPreferences(activity.applicationContext).edit().putString("NK_Last", trimmedCode).apply()
    // Unknown or empty codes open NormalFragment. None of these calls adds a back-stack entry.
    when (trimmedCode) {
        "CUR" -> replaceFragment(activity, CurrencyConverterFragment(), null, false, "CCurrencyFragment")
        "DAT" -> replaceFragment(activity, DateListFragment(), null, false, "CAnniversaryFragment")
        "DCT" -> replaceFragment(activity, DiscountFragment(), null, false, "CDiscountFragment")
        "FCS" -> replaceFragment(activity, ResultPanel(), null, false, "COilPriceFragment")
        "FFC" -> replaceFragment(activity, MileageFragment(), null, false, "CMileageFragment")
        "GPA" -> replaceFragment(activity, CurrencyScreen(), null, false, "CGPAFragment")
        "HET" -> replaceFragment(activity, HealthFragment(), null, false, "CHealthFragment")
        "HEX" -> replaceFragment(activity, AboutScreen(), null, false, "CHexFragment")
        "IRA" -> replaceFragment(activity, CounterHolder(), null, false, "CInterestFragment")
        "LDC" -> replaceFragment(activity, CalendarFragment(), null, false, "COvulationFragment")
        "LNC" -> replaceFragment(activity, LunarCalendarFragment(), null, false, "CLunarFragment")
        "LON" -> replaceFragment(activity, LoanCalculatorFragment(), null, false, "CLoanFragment")
        "NOR" -> replaceFragment(activity, NormalFragment(), null, false, "CNormalFragment")
        "PER" -> replaceFragment(activity, ModeController(), null, false, "CPercentFragment")
        "TAX" -> replaceFragment(activity, TaxFragment(), null, false, "CTaxFragment")
        "TIP" -> replaceFragment(activity, BackupScreen(), null, false, "CTipFragment")
        "TMZ" -> replaceFragment(activity, TimeZonePickerFragment(), null, false, "CTimeZoneFragment")
        "UNT" -> replaceFragment(activity, UnitConverterFragment(), null, false, "CUnitsFragment")
        "UPR" -> replaceFragment(activity, UnitPriceFragment(), null, false, "CUnitPriceFragment")
        else -> replaceFragment(activity, NormalFragment(), null, false, "CNormalFragment")
    }
}

/**
 * Opens ActivityHelp. For non-subscribers the launch is routed through a dialog and an ad step
 * instead of being started directly.
 */
fun openHelp(activity: FragmentActivity) {
    // SINGLE_TOP stops a second ActivityHelp from being stacked on top when help is already the
    // top activity.
    val intent = Intent(activity, ActivityHelp::class.java).apply {
        addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
    }
    // Subscribers open help at once; others see the native ad first
    if (SubscriptionManager.instance.isSubscribed) {
        activity.startActivity(intent)
    } else {
        // The dialog is shown before the ad request starts, so it stays up while AdManager waits.
        val dialog = DialogHelper(activity, null, activity.getString(2131886342), 6)
        dialog.show(activity.supportFragmentManager)
        // The intent goes to HelpAdCallback instead of being started here, so on this path help
        // opens only through that callback.
        val callback = HelpAdCallback(dialog, activity, intent)
        // The callback is wrapped in IndexedAction with index 0 and queued through
        // AdManager.runWhenReady for this activity.
        core.AdManager.runWhenReady(activity, IndexedAction(0, activity, callback))
    }
}

/**
 * Shows the settings page under the "PreferenceFragment" tag with a back-stack entry, so Back
 * returns to the calculator. Because replaceFragment returns early when the tag is present,
 * repeated calls do not stack the page twice.
 */
fun openPreferences(activity: FragmentActivity) {
    replaceFragment(
        activity,
        HelpScreen(),
        Bundle().apply { putString("CVAPreference_Screen_Start", "") },
        true,
        "PreferenceFragment"
    )
}

/** Hands the code to the open menu drawer, or opens the page for that code directly. */
fun handleMenuCode(activity: FragmentActivity, code: Int) {
    // A missing menu fragment counts as a closed drawer.
    val menuFragment = findMenuFragment(activity)
    // While the drawer is open, the code is only stored in pendingAction and the drawer is closed.
    // Nothing is opened on this path.
    if (menuFragment?.isDrawerOpen() == true) {
        menuFragment.pendingAction = code
        menuFragment.closeDrawerIfOpen()
        return
    }
    // Only 900 and 930 open a page here, each with a back-stack entry. Any other code does nothing
    // once the drawer is closed.
    when (code) {
        900 -> replaceFragment(activity, WebFragment(), null, true, "OSLFragment")
        930 -> replaceFragment(activity, AboutFragment(), null, true, "AppInfoFragment")
    }
}

/**
 * Removes the settings, licence and app-info pages by their tags, and the menu fragment too when
 * removeMenu is set.
 */
fun closeExtraPages(activity: DLCalculatorActivity, removeMenu: Boolean) {
    val manager = activity.supportFragmentManager
    val preference = manager.findFragmentByTag("PreferenceFragment") as? HelpScreen
    val openSource = manager.findFragmentByTag("OSLFragment") as? WebFragment
    val appInfo = manager.findFragmentByTag("AppInfoFragment") as? AboutFragment
    // No transaction is started when none of those pages exists and the menu is to stay.
    if (preference != null || openSource != null || appInfo != null || removeMenu) {
        val transaction = manager.beginTransaction()
        if (preference != null) transaction.remove(preference)
        if (openSource != null) transaction.remove(openSource)
        if (appInfo != null) transaction.remove(appInfo)
        // When removeMenu is true, the commit below runs even if the transaction holds no
        // removals.
        if (removeMenu) {
            val menuFragment = manager.findFragmentByTag("MenuFragment") as? MenuFragment
            if (menuFragment != null) transaction.remove(menuFragment)
            // With the menu removed, the commit runs synchronously, so the fragments are gone when
            // this function returns. The other branch only queues the removal.
            transaction.commitNowAllowingStateLoss()
        } else {
            transaction.commitAllowingStateLoss()
        }
    }
}

// ── Color helpers ─────────────────────────────────────────────────────────────
fun blendColors(ratio: Float, color1: Int, color2: Int): Int {
    // ratio is the weight of color1 and 1 - ratio the weight of color2. For red channels 200 and
    // 100 and a ratio of 0.25, the result is 200*0.25 + 100*0.75 = 125. Each channel is truncated
    // by toInt, and Color.rgb makes the result fully opaque, so both alphas are dropped.
    val opposite = 1 - ratio
    return Color.rgb(
        (Color.red(color1) * ratio + Color.red(color2) * opposite).toInt(),
        (Color.green(color1) * ratio + Color.green(color2) * opposite).toInt(),
        (Color.blue(color1) * ratio + Color.blue(color2) * opposite).toInt()
    )
}

/**
 * Without a context there are no display metrics, so a fixed factor of 3 is used: 10 dp gives 30.
 * With a context, the conversion goes to SharedHelpers.dimensionToPx with unit argument 1, the
 * same call showClipboardPopup makes for its dp width.
 */
fun dpToPx(context: Context?, dp: Float): Float =
    if (context == null) dp * 3f else SharedHelpers.dimensionToPx(context, 1, dp)

// ── Number sanitization ───────────────────────────────────────────────────────
fun sanitizeNumber(
    original: String,
    decimalSeparator: Char,
    allowDecimal: Boolean,
    allowNegative: Boolean = false,
    allowHex: Boolean = false,
    maxLength: Int
): String {
    // Only these characters survive the filter below. The hex letters are uppercase because the
    // source is uppercased first.
    val validChars = buildString {
        append("0123456789")
        if (allowDecimal) append(decimalSeparator)
        if (allowNegative) append('-')
        if (allowHex) append("ABCDEF")
    }
    // The typographic minus U+2212 becomes '-' before filtering, so it is kept when negatives are
    // allowed. Uppercasing lets "ff" pass as hex "FF".
    val source = original.replace("\u2212", "-").uppercase(Locale.US)
    var value = source.filter { it in validChars }
    // A leading separator gets a zero in front: with ',' as the separator, ",5" becomes "0,5".
    if (value.startsWith(decimalSeparator)) value = "0$value"

    // Everything from a second decimal separator on is dropped
    val builder = StringBuilder()
    // Records whether a separator has been copied yet. On a second separator the loop stops, so
    // the rest of the text is dropped.
    var hasDecimal = false
    for (character in value) {
        if (character == decimalSeparator) {
            if (hasDecimal) break
            hasDecimal = true
        }
        builder.append(character)
    }
    // The output always uses '.', whatever separator the input used. With ',' as the separator,
    // "12,3,4" keeps "12,3" and returns "12.3".
    value = builder.toString().replace(decimalSeparator.toString(), ".")
    // The length cap is applied last, after filtering and conversion, so a prefixed "0" counts
    // toward maxLength.
    return value.substring(0, minOf(value.length, maxLength))
}

// ── Theme / status bar / toolbar ──────────────────────────────────────────────
fun applyTheme(activity: AppCompatActivity, configureWindow: Boolean) {
    // Any failure while reading the preference leaves the text empty, which selects the default
    // theme below.
    var themeText = ""
    try {
        val appContext: Context? = activity.applicationContext
        if (appContext != null) {
            themeText = PrefsHelper.getPreferences(appContext).getStringPreference("dlc_theme", "")
        }
    } catch (_: Exception) {
    }
    // Text that is not a number, or a number outside 1..14, maps to Theme_DLC_Default.
    val theme = when (themeText.toIntOrNull() ?: 0) {
        1 -> R.style.Theme_DLC_Green; 2 -> R.style.Theme_DLC_Red; 3 -> R.style.Theme_DLC_Purple; 4 -> R.style.Theme_DLC_Pink; 5 -> R.style.Theme_DLC_Indigo
        6 -> R.style.Theme_DLC_Blue; 7 -> R.style.Theme_DLC_Cyan; 8 -> R.style.Theme_DLC_Teal; 9 -> R.style.Theme_DLC_Orange; 10 -> R.style.Theme_DLC_Brown
        11 -> R.style.Theme_DLC_Black; 12 -> R.style.Theme_DLC_Yellow; 13 -> R.style.Theme_DLC_Lime; 14 -> R.style.Theme_DLC_Grey
        else -> R.style.Theme_DLC_Default
    }
    // setTheme only affects views inflated after it runs, so it has to come before the activity
    // sets its content view.
    activity.setTheme(theme)
    if (configureWindow) {
        // A window call of a later androidx.activity (minified), with no public equivalent in activity 1.6.0.
        /*
        androidx.activity.m.a(activity)
        */
    }
    // The mask keeps only the night bits of uiMode, so nightMode holds UI_MODE_NIGHT_YES,
    // UI_MODE_NIGHT_NO or UI_MODE_NIGHT_UNDEFINED.
    nightMode = activity.resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK
}

fun Activity.applyStatusBarColor() {
    // statusBarColor has no visible effect while the translucent-status flag is set, so the flag
    // is cleared first.
    window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
    var themeText = ""
    try {
        val appContext: Context? = applicationContext
        if (appContext != null) {
            themeText = PrefsHelper.getPreferences(appContext).getStringPreference("dlc_theme", "")
        }
    } catch (_: Exception) {
    }
    // Uses the same index-to-theme mapping as applyTheme, with one value per theme and the last
    // value for anything else. The literals are Long because ARGB values with a high alpha byte
    // exceed Int's range, and toInt keeps the 32 ARGB bits.
    val color = when (themeText.toIntOrNull() ?: 0) {
        1 -> 0xFF2E7D32L; 2 -> 0xFFB71C1CL; 3 -> 0xFF9C27B0L; 4 -> 0xFFD81B60L; 5 -> 0xFF283593L
        6 -> 0xFF1565C0L; 7 -> 0xFF00838FL; 8 -> 0xFF00695CL; 9 -> 0xFFE64A19L; 10 -> 0xFF4E342EL
        11 -> 0xFF344452L; 12 -> 0xFFFBC02DL; 13 -> 0xFFC0CA33L; 14 -> 0xFF424242L
        else -> 0xFF1D1D1DL
    }.toInt()
    window.statusBarColor = color
}

/**
 * Only themes 4, 11, 12 and 13 get their own background. Every other value, including an unset
 * preference, uses the shared fallback color.
 */
fun Activity.applyThemeBackground() {
    var themeText = ""
    try {
        val appContext: Context? = applicationContext
        if (appContext != null) {
            themeText = PrefsHelper.getPreferences(appContext).getStringPreference("dlc_theme", "")
        }
    } catch (_: Exception) {
    }
    val top = themeText.toIntOrNull() ?: 0
    val color = when (top) {
        4 -> 0xFFFFF4FCL.toInt()
        11 -> 0xFF000000L.toInt()
        12 -> 0xFFFFFDE7L.toInt()
        13 -> 0xFFFFF9FBE7L.toInt()
        else -> 0xFFECECECL.toInt()
    }
    // Both background views are looked up as optional, so layouts that lack either one are simply
    // skipped.
    findViewById<FrameLayout?>(R.id.main_background_frame)?.setBackgroundColor(color)
    findViewById<View?>(R.id.main_background_view)?.setBackgroundColor(color)
}

fun Activity.tintToolbarIcons(toolbarId: Int, color: Int) {
    // If the layout has no toolbar with this id, nothing is tinted.
    val toolbar = findViewById<MaterialToolbar>(toolbarId) ?: return
    // The navigation icon is fetched through SharedHelpers, and the tint is applied only when that
    // call returns a drawable.
    SharedHelpers.toolbarNavigationIcon(toolbar, color, color)?.setTint(color)
    toolbar.overflowIcon?.setTint(color)
    toolbar.collapseIcon?.setTint(color)
    // Each menu item icon is tinted in place. Items without an icon are skipped.
    val menu = toolbar.menu ?: return
    for (i in 0 until menu.size()) {
        menu.getItem(i).icon?.setTint(color)
    }
}

/**
 * Every call is null-safe, so a null view makes the whole function a no-op.
 */
fun setTextLines(view: TextView?, maxLines: Int, truncateAt: TextUtils.TruncateAt?) {
    // With maxLines of 1 or less, the view is made single-line instead of given a line count.
    if (maxLines <= 1) {
        view?.setSingleLine(true)
    } else {
        view?.maxLines = maxLines
    }
    // A null truncateAt clears any ellipsizing.
    view?.ellipsize = truncateAt
    // setSingleLine(true) turns horizontal scrolling on. Turning it off here lets long text wrap
    // or be ellipsized instead of scrolling sideways.
    view?.setHorizontallyScrolling(false)
}

/**
 * The [Boolean] parameter [trim] means whether to trim each piece after separating the string.
 *
 * The [Char] parameter [separator] specifies the character of the string separator.
 */
fun splitToList(trim: Boolean, text: String?, separator: Char): ArrayList<String> {
    // Runs of separators collapse, and leading or trailing separators produce no empty pieces:
    // "a,,b," with ',' gives [a, b]. A piece made only of spaces is still added, as "" when trim
    // is set: "a, ,b" gives [a, "", b].
    val res = ArrayList<String>()

    // 원본 문자열
    val src = text ?: return res

    // Empty text returns an empty list, the same as null.
    if (src.isEmpty()) return res

    val chars = src.toCharArray()
    val s = chars.size

    // 연속된 문자열의 시작 위치
    var start = 0

    // 문자열 내부인지 혹은 구분문자열 내부인지 여부
    var isInside = false

    // 배열에 넣을 문자열
    var word: String

    for (i in chars.indices) {
        // isInside가 true라면 문자열 내부
        // isInside가 false라면 구분 문자열 내부
        // isInside가 true일 때 구분 문자열을 만난다면 단어 추출

        if (chars[i] == separator) {
            if (isInside) {
                // 구분 문자열을 만났으므로 단어를 추출
                word = String(chars, start, i - start)

                if (trim) word = word.trim()

                // A piece is cut only when a separator ends a run that has started, which is why
                // consecutive separators add nothing.
                res.add(word)
                isInside = false
            }
            continue
        }

        // 문자열의 마지막까지 있으면 단어를 추출하고 반환
        if (i == s - 1) {
            // At the last character, the piece starts at start if a run is open, or at that
            // character alone if it follows a separator: "ab,c" ends with the piece "c".
            word = String(chars, if (isInside) start else i, s - if (isInside) start else i)

            if (trim) word = word.trim()

            res.add(word)
            break
        }

        // isInside가 false이면 단어의 시작 위치 지정
        if (!isInside) {
            start = i
            isInside = true
        }
    }

    return res
}

/**
 * The [Char] parameter [separator] specifies the character of the string separator.
 *
 * The [Int] parameter [length] is the size of the returned array; missing pieces are empty strings.
 *
 * The [Boolean] parameter [trim] means whether to trim each piece after separating the string.
 */
fun String?.splitToArray(separator: Char, length: Int, trim: Boolean): Array<String> {
    // Always returns exactly length slots, and slots that no piece reaches stay "". Separators
    // collapse here the same way as in splitToList.
    val res = Array(length) { "" }
    // Null or empty input returns all-empty slots.
    if (this == null || this.isEmpty()) return res

    val chars = this.toCharArray()
    val s = chars.size
    var start = 0
    var isInside = false
    var count = 0
    var word: String

    for (i in chars.indices) {
        if (chars[i] == separator) {
            if (isInside) {
                word = String(chars, start, i - start)
                if (trim) word = word.trim()
                res[count] = word
                // Splitting stops once length pieces are filled, and the rest of the text is
                // ignored: "a,b,c" with length 2 gives [a, b].
                if (++count >= length) return res
                isInside = false
            }
            continue
        }
        // The last character closes the final piece in the same way as in splitToList, and the
        // array is returned at once.
        if (i == s - 1) {
            val from = if (isInside) start else i
            word = String(chars, from, s - from)
            res[count] = if (trim) word.trim() else word
            return res
        }
        if (!isInside) {
            start = i
            isInside = true
        }
    }
    return res
}

// ── Number text transforms ────────────────────────────────────────────────────
// Inserts '$' (implicit multiplication) between adjacent operands and closes unbalanced parentheses.
fun insertMultiplySigns(expression: String, isRemoveSymbolMode: Boolean): String {
    // Stores the text that is being built. openCount tracks only round brackets, since those are
    // the only ones closed at the end.
    val resultBuilder = StringBuilder()
    var openCount = 0

    for (index in expression.indices) {
        val character = expression[index]
        // In remove-symbol mode the text is copied unchanged except for the bracket count. The
        // trailing-operator removal and the bracket closing after the loop still apply.
        if (isRemoveSymbolMode) {
            if (character == '(') openCount++ else if (character == ')') openCount--
            resultBuilder.append(character)
            continue
        }
        when (character) {
            '(', '<', '[', '{' -> {
                // Every opening bracket type can receive a '$', but only '(' is counted for
                // closing later.
                if (character == '(') openCount++
                if (index >= 1) {
                    val previous = expression[index - 1]
                    // After a digit, '.', or a closing bracket, an opening bracket means
                    // multiplication: "2(3" becomes "2$(3)".
                    if (previous in '0'..'9' || previous == '.' || previous == ')' || previous == '}' || previous == ']') {
                        // The check on the last character prevents a double '$' when the closer
                        // before it already added one: ")[" becomes ")$[", not ")$$[".
                        if (resultBuilder.lastOrNull() != '$') resultBuilder.append('$')
                    }
                }
                resultBuilder.append(character)
            }
            ')', ']', '}' -> {
                if (character == ')') openCount--
                resultBuilder.append(character)
                if (index + 1 < expression.length) {
                    val next = expression[index + 1]
                    // A digit, '.', or '[' right after a closer also means multiplication: "(2)3"
                    // becomes "(2)$3". A '(' here is left to the opening-bracket branch.
                    if (next in '0'..'9' || next == '.' || next == '[') {
                        if (resultBuilder.lastOrNull() != '$') resultBuilder.append('$')
                    }
                }
            }
            '~' -> {
                val next = if (index + 1 < expression.length) expression[index + 1] else null
                if (next != null && (next in '0'..'9' || next == '.' || next == '(' || next == '{' || next == '<' || next == '[')) {
                    // A unary minus before an operand becomes a product with negative one: "~5"
                    // becomes "(~1)$5". The parentheses added here are written as a pair, so they
                    // do not change openCount.
                    resultBuilder.append('(').append(character).append('1').append(')').append('$')
                } else {
                    resultBuilder.append(character)
                }
            }
            else -> resultBuilder.append(character)
        }
    }
    // Only one trailing operator is dropped: "2+" becomes "2". The unary marker '~' is not in this
    // list.
    if (resultBuilder.isNotEmpty() && resultBuilder.last() in "*+-/^") {
        resultBuilder.deleteCharAt(resultBuilder.lastIndex)
    }
    // Unclosed parentheses are closed at the end: "(2+(3" becomes "(2+(3))". Extra ')' characters
    // make openCount negative and add nothing.
    if (openCount > 0) repeat(openCount) { resultBuilder.append(')') }
    return resultBuilder.toString()
}

/** Marks '-' and '~' as binary minus ('-') after an operand and as unary minus ('~') elsewhere. */
fun normalizeMinusSigns(s: String): String {
    // Examples: "-2-3" becomes "~2-3", "(-2)" becomes "(~2)", and "5%-1" keeps its binary '-'
    // because '%' ends an operand.
    val result = StringBuilder()
    for (i in s.indices) {
        when (s[i]) {
            '-', '~' -> {
                // The start of the string is treated like an operator, so a leading minus is
                // always unary.
                val prev = if (i < 1) '\u0000' else s[i - 1]
                if (prev in '0'..'9' || prev == '.' || prev == '%' ||
                    prev == ')' || prev == ']' || prev == '}'
                ) result.append('-')
                else result.append('~')
            }
            else -> result.append(s[i])
        }
    }
    return result.toString()
}

/**
 * Copies the formula with [...] parts unchanged. Inside <...>, only the text before the first '_'
 * is kept: "<sin_deg>" becomes "<sin>". A bracket left open runs to the end and is closed anyway:
 * "[12" becomes "[12]".
 */
fun normalizeBrackets(formula: String): String {
    val resultText = StringBuilder()
    var i = 0
    while (i < formula.length) {
        when {
            formula[i] == '\u005B' -> {
                val tmp = StringBuilder()
                var loop = true
                while (i + 1 < formula.length && loop) {
                    // The pre-increment leaves i on the closing character, so the i += 1 at the
                    // bottom of the outer loop steps past it.
                    if (formula[++i] == '\u005D') loop = false
                    else tmp.append(formula[i])
                }
                resultText.append("\u005B").append(tmp.toString()).append("\u005D")
            }
            formula[i] == '\u003C' -> {
                val tmp = StringBuilder()
                var loop = true
                while (i + 1 < formula.length && loop) {
                    if (formula[++i] == '\u003E') loop = false
                    else tmp.append(formula[i])
                }
                var str = tmp.toString()
                // splitToArray skips leading separators, so "<_x>" becomes "<x>" instead of "<>".
                if (str.contains("_")) str = str.splitToArray('_', 2, false)[0]
                resultText.append("\u003C").append(str).append("\u003E")
            }
            else -> resultText.append(formula[i])
        }
        i += 1
    }
    // Leading and trailing whitespace of the whole result is removed.
    return resultText.toString().trim()
}

/**
 * The digits 0..9 map to their own characters. A digit equal to optDecimalSeparator gives "00",
 * but that branch is checked after 0..9, so it only matches values outside that range. Everything
 * else, including a null marker, gives "".
 */
fun digitToString(digit: Int, optDecimalSeparator: Int?): String = when (digit) {
    0 -> "0"; 1 -> "1"; 2 -> "2"; 3 -> "3"; 4 -> "4"
    5 -> "5"; 6 -> "6"; 7 -> "7"; 8 -> "8"; 9 -> "9"
    optDecimalSeparator -> "00"
    else -> ""
}

/**
 * With both flags off, text is returned untouched and no markup is added.
 */
fun decorateHtml(addZeroWidthSpace: Boolean, color: Int, text: String, useColor: Boolean): String {
    if (!addZeroWidthSpace && !useColor) return text
    val builder = StringBuilder()
    // &#8203; is the HTML entity for a zero-width space and is placed before the optional font
    // tag.
    if (addZeroWidthSpace) builder.append("&#8203;")
    if (useColor) {
        builder.append("<font color='#")
        // Only the RGB bits are kept and printed as six uppercase hex digits, so alpha is dropped:
        // 0xFF112233 gives "112233".
        builder.append(String.format("%06X", 0xffffff and color))
        builder.append("'>")
        builder.append(text)
        builder.append("</font>")
    } else {
        builder.append(text)
    }
    return builder.toString()
}

/**
 * text is inserted into the markup as is, so any tags inside it are interpreted too. The same
 * applies to underlineHtml.
 */
fun boldHtml(text: String): Spanned =
    Html.fromHtml("<b>$text</b>", Html.FROM_HTML_MODE_LEGACY)

fun underlineHtml(text: String): Spanned =
    Html.fromHtml("<u>$text</u>", Html.FROM_HTML_MODE_LEGACY)

// ── Power / trig helpers ──────────────────────────────────────────────────────
fun powerOf(a: BigDecimal, b: BigDecimal): BigDecimal? {
    // Splits the exponent into its floor and the remainder. For b = 2.5 that is 2 and 0.5, and for
    // b = -1.5 it is -2 and 0.5.
    val mc = MathContext.DECIMAL128
    val integerPart = b.setScale(0, RoundingMode.FLOOR)
    val fraction = b.subtract(integerPart)

    val aDouble = a.toDouble()
    // The 0^0 case returns null instead of a value.
    if (a == BigDecimal.ZERO && b == BigDecimal.ZERO) return null

    // The whole power is first computed as a double, only as a guard. A negative base with a
    // fractional exponent gives NaN, and a result too large for a double is infinite. Both cases
    // return null.
    val powerResult = b.toDouble().let { Math.pow(aDouble, it) }
    if (powerResult.isInfinite() || powerResult.isNaN()) return null

    // The integer part is raised exactly in DECIMAL128, negative exponents included, and then
    // multiplied by the fractional part computed as a double: 4^2.5 = 16 * 2 = 32.
    return a.pow(integerPart.toInt(), mc).multiply(BigDecimal.valueOf(Math.pow(aDouble, fraction.toDouble())))
}

/**
 * bound must be positive. For 0 or less the range is empty and random() throws
 * NoSuchElementException.
 */
fun randomIndex(bound: Int): Int = (0 until bound).random()

/**
 * Removes every [...] part first, so arguments cannot fake a match. It then looks for the six
 * trigonometric tags with the unit suffix: "<sin_deg>[30]" is true in degree mode and false in
 * radian mode.
 */
fun isTrigFunction(func: String, isRadian: Boolean): Boolean {
    val buff = StringBuilder()
    var i = 0
    while (i < func.length) {
        if (func[i] == '[') {
            // skip the bracketed part including the closing ']'
            do {
                // The do-while stops on ']' or at the end of the text. The i++ below then steps
                // past the ']', and an unclosed '[' drops everything after it.
                i++
            } while (i < func.length && func[i] != ']')
        } else buff.append(func[i])
        i++
    }
    val str = buff.toString()
    val unit = if (isRadian) "rad" else "deg"
    return str.contains("<") && (str.contains("<sin_%s>".replace("%s", unit)) ||
            str.contains("<cos_%s>".replace("%s", unit)) ||
            str.contains("<tan_%s>".replace("%s", unit)) ||
            str.contains("<asi_%s>".replace("%s", unit)) ||
            str.contains("<aco_%s>".replace("%s", unit)) ||
            str.contains("<ata_%s>".replace("%s", unit))
            )
}

// ── Number text normalization ─────────────────────────────────────────────────
fun Context.normalizeNumberText(formulaText: String, isRemoveSymbol: Boolean): String {
    // Turns result text as displayed back into plain text. Zero-width spaces are removed, a "×10"
    // exponent tail is rewritten with '^', and the typographic minus becomes '-'. isHandled
    // records that the previous character was a zero-width space.
    val tempFormula = StringBuilder()
    val raw = formulaText.toCharArray()
    val size = raw.size
    var i = 0
    var isHandled = false
    while (i < size) {
        when {
            // A zero-width space is dropped and marks the next character, so a '×' right after it
            // is copied as an ordinary sign.
            raw[i] == '\u200b' -> { i += 1; isHandled = true }
            raw[i].toString() == "\u00d7" && isHandled -> { tempFormula.append(raw[i]); i += 1; isHandled = false }
            // A '×' with no marker starts an exponent tail. The characters up to the next
            // zero-width space are collected, and "×10−5" followed by that space becomes
            // "×10^(-5)". The '×' itself is kept.
            raw[i].toString() == "\u00d7" -> {
                tempFormula.append(raw[i++])
                val tmp = StringBuilder()
                while (i < size) {
                    if (raw[i++] == '\u200b') break
                    tmp.append(raw[i - 1])
                }
                val tmpstr = tmp.toString()
                // The tail must start with "10" and have at least one more character. Otherwise it
                // is copied back unchanged.
                if (tmpstr.startsWith("10") && tmp.length > 2) {
                    var subStr = tmpstr.substring(2, tmp.length)
                    if (subStr.startsWith("-") || subStr.startsWith("\u2212"))
                        subStr = "(" + subStr.replace("\u2212", "-") + ")"
                    tempFormula.append("10^").append(subStr)
                } else tempFormula.append(tmp)
            }
            // The i++ inside this condition advances i for this branch and for the else branch,
            // which is why else reads raw[i - 1].
            raw[i++].toString() == "\u2212" -> tempFormula.append("-")
            else -> tempFormula.append(raw[i - 1])
        }
    }
    val numberText = tempFormula.toString()
    // A single leading '-' is ignored in the digit check, so negative plain numbers qualify.
    val text = if (numberText.isNotEmpty() && numberText.first() == "-".first())
        numberText.substring(1, numberText.length)
    else numberText

    val decimal = CalculatorUtils.getDecimalSeparator(this)
    val group = CalculatorUtils.getGroupingSeparator(this)
    // If any other character is present, such as an operator or an exponent, the text is returned
    // with its grouping separators kept.
    for (token in text) if (token !in '0'..'9' && token != decimal && token != group) return numberText
    // A plain number has its grouping separators removed only when isRemoveSymbol is false. With
    // ',' grouping, "1,234.5" becomes "1234.5", and with true it stays as is.
    return if (!isRemoveSymbol) numberText.replace(CalculatorUtils.getGroupingSeparator(this).toString(), "")
    else numberText
}

// ── Clipboard / share ─────────────────────────────────────────────────────────
fun copyResult(context: Context, stringResult: String) {
    // Copies the result, asking whether to keep grouping separators when both forms exist. Empty
    // text copies nothing.
    if (stringResult.isEmpty()) return
    // The true form keeps separators and the false form strips them. They differ only for a plain
    // number that has grouping separators.
    val withGroupingSymbol = context.normalizeNumberText(stringResult, true)
    val noGroupingSymbol = context.normalizeNumberText(stringResult, false)
    if (withGroupingSymbol != noGroupingSymbol) {
        val groupingSymbol = CalculatorUtils.getGroupingSeparator(context)
        val decimal = CalculatorUtils.getDecimalSeparator(context)
        // Copy directly when the digits after the last grouping separator are not a group of three
        val lastGroup = withGroupingSymbol.lastIndexOf(groupingSymbol)
        if (lastGroup != -1) {
            val decimalIndex = withGroupingSymbol.indexOf(decimal)
            val integerEnd = if (decimalIndex == -1) withGroupingSymbol.length else decimalIndex
            // Examples with ',' grouping: "12,34" has "34" after the last separator, so it is
            // copied as is, while "1,234" has three digits and goes on to the picker.
            if (withGroupingSymbol.substring(lastGroup + 1, integerEnd).length != 3) {
                val clip = ClipData.newPlainText(context.getString(R.string.app_name), withGroupingSymbol)
                (context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager).setPrimaryClip(clip)
                return
            }
        }

        // The picker offers both forms. Both strings go to CancelListener2, which receives the
        // user's choice.
        val listDialog = PickerDialogHelper.createPickerConfig(context)
        listDialog.addItem("WITH", MenuItemType.ITEM, withGroupingSymbol)
        listDialog.addItem("WITHOUT", MenuItemType.ITEM, noGroupingSymbol)
        val builder = PickerDialogHelper.createBasicDialog(context)
        builder.setTitle(R.string.copy)
        builder.setNegativeButton(android.R.string.cancel, null)
        listDialog.show(builder, CancelListener2(context, withGroupingSymbol, noGroupingSymbol, 4))
        return
    }
    // With no difference between the forms, the text is copied directly without a dialog.
    val clip = ClipData.newPlainText(context.getString(R.string.app_name), withGroupingSymbol)
    (context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager).setPrimaryClip(clip)
}

/**
 * Shows a menu with copy, share, paste and clear. Each entry is passed an enabled flag based on
 * the state found below.
 */
fun showClipboardPopup(
    context: Context,
    anchor: View,
    text: String,
    gravity: Int,
    pasteCallback: PasteCallback? = null,
    onClear: (() -> Unit)? = null,
    widthDp: Float = 200.0f
) {
    val hasText = text.isNotEmpty()
    // Paste is offered only when a callback exists and the clipboard holds plain or HTML text.
    val canPaste = if (pasteCallback != null) {
        val clipboard = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        val hasPlainText = clipboard.primaryClipDescription?.hasMimeType("text/plain") == true
        val hasHtmlText = clipboard.primaryClipDescription?.hasMimeType("text/html") == true
        clipboard.hasPrimaryClip() && (hasPlainText || hasHtmlText)
    } else false
    val canClear = onClear != null

    val menu = PopupMenuHelper(context)
    val items = menu.items
    menu.widthDp = widthDp
    menu.anchor = anchor
    menu.gravity = gravity
    menu.addItem(0, R.string.copy, hasText)
    menu.addItem(1, R.string.share, hasText)
    menu.addItem(2, R.string.paste, canPaste)
    menu.addItem(3, R.string.clear, canClear)
    // When the helper's list holds a single entry and clearing is possible, onClear runs at once
    // and no menu is shown.
    if (items.size == 1 && canClear) {
        onClear?.invoke()
    } else {
        menu.listener = ClickHandler(context, text, pasteCallback, onClear, 0)
        // With an empty item list, the listener is still set but no popup is shown.
        if (items.size > 0) {
            val popup = menu.popup
            popup.setAdapter(PopupMenuAdapter(context, items))
            popup.setDropDownGravity(menu.gravity)
            // The width is given in dp and converted with unit argument 1. With the default of 200
            // dp and a density of 3, the popup is 600 px wide.
            popup.width = SharedHelpers.dimensionToPx(context, 1, menu.widthDp).toInt()
            popup.isModal = true
            popup.anchorView = menu.anchor
            popup.setOnItemClickListener(PopupItemClickListener(menu, 1))
            popup.show()
        }
    }
}

/**
 * Builds the message as "[ title ]", a blank line, the contents, then a fixed app link, and opens
 * the system chooser. A null title or null contents is printed as the text null, and any
 * exception, such as no matching app, is swallowed.
 */
fun shareText(context: Context?, title: String?, shareContents: String?) {
    try {
        val message = "[ $title ]\n\n$shareContents\n\nhttps://calculator.example/app"
        context?.run {
            startActivity(Intent.createChooser(Intent(Intent.ACTION_SEND).putExtra(Intent.EXTRA_TEXT, message).setType("text/plain"), title))
        }
    } catch (e: Exception) {
        // ignore
    }
}

/**
 * A null context shows nothing.
 */
fun showShareDialog(context: Context?, title: String, message: String, appendLink: Boolean, onShared: (() -> Unit)?) {
    if (context == null) return
    val builder = StringBuilder(message)
    // appendLink adds a blank line, the app name and the fixed link after the message, so the
    // dialog shows exactly the text that will be shared.
    if (appendLink) {
        builder.append("\n\n")
        builder.append(context.getString(R.string.app_name))
        builder.append("\nhttps://calculator.example/app")
    }
    val dialog = PickerDialogHelper.createColorDialog(context)
    dialog.setCancelable(true, false)
    dialog.setTitle(title)
    dialog.setMessage(builder.toString())
    dialog.setNegativeButton(android.R.string.cancel, null)
    // The share button gets the builder, the title and onShared. The dismiss-only cancel button
    // passes no listener.
    dialog.setPositiveButton(R.string.share, ClickHandler(builder, context, title, onShared))
    dialog.show(context)
}

// ── Purchases / dialogs ───────────────────────────────────────────────────────
fun loadOfferings(context: Context, showErrorDialog: Boolean) {
    // Asks for offerings only when the active network has internet access that the system has
    // validated. A connected network without validation counts as offline.
    val connectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
    val activeNetwork = connectivityManager.activeNetwork
    if (activeNetwork != null) {
        val capabilities = connectivityManager.getNetworkCapabilities(activeNetwork)
        if (capabilities != null && capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
            && capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)
        ) {
            val loader = OfferingsLoader(context, showErrorDialog)
            // getOfferingsWith takes the error handler first and the success handler second. Here
            // they are OfferingsCallback index 0 and index 1, both sharing one loader.
            SubscriptionManager.getPurchases(context).getOfferingsWith(OfferingsCallback(loader, 0), OfferingsCallback(loader, 1))
            return
        }
    }
    // Offline, an error dialog is shown only when requested. Otherwise the call does nothing.
    if (showErrorDialog) {
        val dialog = PickerDialogHelper.createColorDialog(context)
        dialog.setTitle(2131886144)
        dialog.setMessage(2131886116)
        dialog.setPositiveButton(android.R.string.ok, null)
        dialog.show(context)
    }
}

/**
 * Nothing is shown when skipped or when the update-notes string is empty.
 */
fun showUpdateNotes(context: Context, isSkipped: Boolean) {
    if (!isSkipped && context.getString(R.string.update_notes).length != 0) {
        val dialog = PickerDialogHelper.createColorDialog(context)
        dialog.setTitle(R.string.update_title)
        val versionFormat = context.getString(R.string.update_version_format)
        val packageManager: PackageManager? = context.packageManager
        // From API 33 the flags overload of getPackageInfo is used, and older versions use the int
        // overload.
        val versionName: String? = if (Build.VERSION.SDK_INT >= 33) {
            packageManager?.getPackageInfo(context.packageName, PackageManager.PackageInfoFlags.of(0))?.versionName
        } else {
            @Suppress("DEPRECATION")
            packageManager?.getPackageInfo(context.packageName, 0)?.versionName
        }
        // "%s" is replaced literally, not through String.format, and "1.0.0" stands in for a
        // missing version name. In the notes, '|' is a line break and one space on either side is
        // removed: "a | b" becomes "a\nb".
        dialog.setMessage(
            "[" + versionFormat.replace("%s", versionName ?: "1.0.0") + "]\n" +
                context.getString(R.string.update_notes).replace(" |", "|").replace("| ", "|").replace("|", "\n")
        )
        dialog.setPositiveButton(android.R.string.ok, null)
        // The more button gets IndexedAction with index 4, holding the dialog and the context.
        dialog.setNeutralButton(R.string.update_btn_more, IndexedAction(4, dialog, context))
        dialog.onDismissListener = com.ironsource.sdk.controller.DialogActionDispatcher(dialog, 9)
        dialog.show(context)
    }
}

// ── Misc utilities ────────────────────────────────────────────────────────────
val CharSequence?.isBlank: Boolean inline get() = this?.trim().isNullOrEmpty()

/**
 * this is a start time in milliseconds. The result becomes true once now reaches the start plus
 * the minutes, so 5 minutes means 300000 ms.
 */
fun Long.isExpired(minutes: Long): Boolean = this + minutes * 60 * 1000 <= System.currentTimeMillis()

/**
 * The text is encoded as UTF-8 bytes, and NO_WRAP keeps the Base64 output on one line with no
 * newline characters.
 */
fun encodeBase64(s: String): String = Base64.encodeToString(s.toByteArray(StandardCharsets.UTF_8), Base64.NO_WRAP)

fun setMaxLength(editText: EditText, maxLength: Int) {
    // Replaces any filters already set on the field with only the length filter, then forces a
    // single line.
    editText.filters = arrayOf(InputFilter.LengthFilter(maxLength))
    editText.setSingleLine(true)
}

fun getColumnString(cursor: Cursor, columnName: String): String? {
    val columnIndex = cursor.getColumnIndex(columnName)
    // A missing column returns "" instead of an index error. The object wrapper also turns a null
    // result into "".
    if (columnIndex < 0) return ""
    return cursor.getString(columnIndex)
}

/**
 * The argument goes to Currency.getInstance(String), which looks up an ISO 4217 currency code. The
 * symbol is the one used in the default locale.
 */
fun getCurrencySymbol(countryCode: String): String {
    val locale = Locale.getDefault()
    var result = ""

    // If the lookup throws, this initial "$" is the result. If the lookup succeeds but has no
    // symbol, the result is "".
    var tmpCurrency = "$"
    try {
        tmpCurrency = NumberFormat.getCurrencyInstance(locale).apply {
            currency = Currency.getInstance(countryCode)
        }.currency?.symbol ?: ""
    } catch (_: Exception) {

    }

    result = tmpCurrency

    return result
}

/**
 * A locale without a country throws in Currency.getInstance, and any code that is not three
 * letters is rejected. Both cases, and any other failure, give "USD".
 */
fun getCurrencyCode2(locale: Locale): String {
    val fallback = "USD"
    return try {
        Currency.getInstance(locale).currencyCode?.takeIf { it.length == 3 } ?: fallback
    } catch (_: Exception) {
        fallback
    }
}

/**
 * Unknown codes give 2. Pseudo-currencies report -1, which is returned as is.
 */
fun getCurrencyFractionDigits(currencyCode: String): Int =
    try {
        Currency.getInstance(currencyCode).defaultFractionDigits
    } catch (_: Exception) {
        2
    }

/**
 * Returns the width and height in pixels plus the display density.
 */
fun getWindowSize(activity: Activity): Triple<Int, Int, Float> {
    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.R) {
        val metrics = activity.windowManager.currentWindowMetrics
        val bounds = metrics.bounds
        // Insets are read ignoring visibility, so system bars and cutouts are subtracted even
        // while hidden, from API 30 on. Older versions use the display metrics as reported.
        val insets = metrics.windowInsets.getInsetsIgnoringVisibility(
            WindowInsets.Type.systemBars() or WindowInsets.Type.displayCutout()
        )
        val res = Triple(bounds.width() - (insets.right + insets.left),
            bounds.height() - (insets.bottom + insets.top), activity.resources.displayMetrics.density)
        return res
    } else {
        val displayMetrics = DisplayMetrics()
        @Suppress("DEPRECATION") activity.windowManager.defaultDisplay.getMetrics(displayMetrics)
        return Triple(displayMetrics.widthPixels, displayMetrics.heightPixels, displayMetrics.density)
    }
}

/**
 * The functions of this file as callers name them: `CalculatorUtils.x(...)` from Kotlin and Java (also reached as
 * `UiUtils` and `CSVUtils`). Each member hands over to the top-level function of the same job.
 */
object CalculatorUtils {
    /**
     * The three preference readers are the same call under different names. Each returns default
     * on a null preferences object or on a read error.
     */
    @JvmStatic fun getStringPreference(prefs: SharedPreferences?, key: String, default: String): String = prefs.getStringPreference(key, default)
    @JvmStatic fun getPrefString(prefs: SharedPreferences?, key: String, default: String): String = prefs.getStringPreference(key, default)
    @JvmStatic fun readString(prefs: SharedPreferences?, key: String, default: String): String = prefs.getStringPreference(key, default)
    @JvmStatic fun parseIntOrDefault(s: String, default: Int): Int = app.calculator.ui.parseIntOrDefault(s, default)
    @JvmStatic fun toIntOrDefault(s: String, default: Int): Int = app.calculator.ui.parseIntOrDefault(s, default)
    @JvmStatic fun parseIntOr(s: String, default: Int): Int = app.calculator.ui.parseIntOrDefault(s, default)
    @JvmStatic fun parseDoubleOrDefault(s: String, default: Double): Double = app.calculator.ui.parseDoubleOrDefault(s, default)
    @JvmStatic fun parseLongOrZero(s: String): Long = app.calculator.ui.parseLongOrZero(s)
    @JvmStatic fun toLongOrZero(s: String): Long = app.calculator.ui.parseLongOrZero(s)
    @JvmStatic fun getLocale(context: Context?): Locale = app.calculator.ui.getLocale(context)
    @JvmStatic fun formatDate(locale: Locale, year: Int, month: Int, day: Int): String = app.calculator.ui.formatDate(locale, year, month, day)
    @JvmStatic fun padZeros(value: Int, totalTextLength: Int): String = app.calculator.ui.padZeros(value, totalTextLength)
    @JvmStatic fun padZerosLocale(locale: Locale, value: Int, totalTextLength: Int): String = app.calculator.ui.padZerosLocale(locale, value, totalTextLength)
    @JvmStatic fun createDecimalFormat(locale: Locale, decimalCount: Int, fixedMinimumDigit: Int): DecimalFormat = app.calculator.ui.createDecimalFormat(locale, decimalCount, fixedMinimumDigit)
    /**
     * The short format is the fixed format and the long format is the scientific one.
     */
    @JvmStatic fun createShortFormat(fixedMinimumDigit: Int): DecimalFormat = createFixedFormat(fixedMinimumDigit)
    @JvmStatic fun createLongFormat(decimalCount: Int): DecimalFormat = createScientificFormat(decimalCount)
    @JvmStatic fun getWeekdayNames(locale: Locale): Array<String> = app.calculator.ui.getWeekdayNames(locale)
    @JvmStatic fun getShortMonthNames(locale: Locale): Array<String> = app.calculator.ui.getShortMonthNames(locale)
    /**
     * Both separators come from CalculatorUtils2. normalizeNumberText and copyResult depend on
     * them to recognise plain numbers.
     */
    @JvmStatic fun getDecimalSeparator(context: Context?): Char = CalculatorUtils2.getDecimalSeparator(context)
    @JvmStatic fun getGroupingSeparator(context: Context?): Char = CalculatorUtils2.getGroupingSeparator(context)
    /**
     * With a null activity or context, these four members do nothing. Both purchase entries run
     * the same offerings load.
     */
    @JvmStatic fun showHelp(activity: FragmentActivity?) { activity?.let { openHelp(it) } }
    @JvmStatic fun showSettings(activity: FragmentActivity?) { activity?.let { openPreferences(it) } }
    @JvmStatic fun showRemoveAds(context: Context?, showErrorDialog: Boolean) { context?.let { loadOfferings(it, showErrorDialog) } }
    @JvmStatic fun openSubscription(context: Context?, showErrorDialog: Boolean) { context?.let { loadOfferings(it, showErrorDialog) } }
    @JvmStatic fun styleToolbar(activity: Activity, toolbarId: Int, color: Int) = activity.tintToolbarIcons(toolbarId, color)
    @JvmStatic fun applyWindowTheme(activity: Activity) = activity.applyStatusBarColor()
    @JvmStatic fun blendColors(ratio: Float, color1: Int, color2: Int): Int = app.calculator.ui.blendColors(ratio, color1, color2)
    @JvmStatic fun dpToPx(context: Context?, dp: Float): Float = app.calculator.ui.dpToPx(context, dp)
    @JvmStatic fun sanitizeNumber(original: String, decimalSeparator: Char, allowDecimal: Boolean, allowNegative: Boolean, allowHex: Boolean, maxLength: Int, @Suppress("UNUSED_PARAMETER") maxFraction: Int): String =
        app.calculator.ui.sanitizeNumber(original, decimalSeparator, allowDecimal, allowNegative, allowHex, maxLength)
    @JvmStatic fun setMaxLinesEllipsize(view: TextView?, maxLines: Int, truncateAt: TextUtils.TruncateAt?) = setTextLines(view, maxLines, truncateAt)
    @JvmStatic fun setLineLimit(view: TextView?, maxLines: Int, truncateAt: TextUtils.TruncateAt?) = setTextLines(view, maxLines, truncateAt)
    @JvmStatic fun setMaxLinesAndEllipsize(view: TextView?, maxLines: Int, truncateAt: TextUtils.TruncateAt?) = setTextLines(view, maxLines, truncateAt)
    @JvmStatic fun splitToList(trim: Boolean, text: String?, separator: Char): ArrayList<String> = app.calculator.ui.splitToList(trim, text, separator)
    @JvmStatic fun splitWords(trim: Boolean, text: String?, separator: Char): ArrayList<String> = app.calculator.ui.splitToList(trim, text, separator)
    @JvmStatic fun splitToArray(s: String?, separator: Char, length: Int, trim: Boolean): Array<String> = s.splitToArray(separator, length, trim)
    @JvmStatic fun split(s: String?, separator: Char, length: Int, trim: Boolean): Array<String> = s.splitToArray(separator, length, trim)
    @JvmStatic fun splitString(s: String?, separator: Char, length: Int, trim: Boolean): Array<String> = s.splitToArray(separator, length, trim)
    @JvmStatic fun splitFields(s: String?, separator: Char, length: Int, trim: Boolean): Array<String> = s.splitToArray(separator, length, trim)
    @JvmStatic fun splitExact(s: String?, separator: Char, length: Int, trim: Boolean): Array<String> = s.splitToArray(separator, length, trim)
    /**
     * Minus signs are normalized first, so the '~' markers exist when multiplication signs are
     * inserted: "2(-3" becomes "2(~3" and then "2$((~1)$3)".
     */
    @JvmStatic fun toEvaluable(expression: String, isRemoveSymbolMode: Boolean): String = insertMultiplySigns(normalizeMinusSigns(expression), isRemoveSymbolMode)
    @JvmStatic fun toFunction(formula: String): String = normalizeBrackets(formula)
    @JvmStatic fun trimExpression(expression: String): String = expression.trim()
    @JvmStatic fun digitToString(digit: Int, optDecimalSeparator: Int?): String = app.calculator.ui.digitToString(digit, optDecimalSeparator)
    @JvmStatic fun digitString(digit: Int, optDecimalSeparator: Int?): String = app.calculator.ui.digitToString(digit, optDecimalSeparator)
    @JvmStatic fun toDigitString(digit: Int, optDecimalSeparator: Int?): String = app.calculator.ui.digitToString(digit, optDecimalSeparator)
    @JvmStatic fun colorize(addZeroWidthSpace: Boolean, color: Int, text: String, useColor: Boolean): String = decorateHtml(addZeroWidthSpace, color, text, useColor)
    @JvmStatic fun boldHtml(text: String): Spanned = app.calculator.ui.boldHtml(text)
    @JvmStatic fun underlineHtml(text: String): Spanned = app.calculator.ui.underlineHtml(text)
    @JvmStatic fun pow(a: BigDecimal, b: BigDecimal): BigDecimal? = powerOf(a, b)
    @JvmStatic fun isAngleFunction(func: String, isRadian: Boolean): Boolean = isTrigFunction(func, isRadian)
    @JvmStatic fun formatForShare(context: Context, text: String, isRemoveSymbol: Boolean): String = context.normalizeNumberText(text, isRemoveSymbol)
    /** Result text as shown: the minus sign is the typographic one. */
    @JvmStatic fun formatForDisplay(text: String): CharSequence = text.replace("-", "\u2212")
    /**
     * All copy, share and menu members pass their arguments straight through, apart from the
     * width, which is converted from Int dp to Float.
     */
    @JvmStatic fun copyToClipboard(context: Context, stringResult: String) = copyResult(context, stringResult)
    @JvmStatic fun showCopyMenu(context: Context, anchor: View, text: String, gravity: Int, pasteCallback: PasteCallback?, onClear: (() -> Unit)?, widthDp: Int) =
        showClipboardPopup(context, anchor, text, gravity, pasteCallback, onClear, widthDp.toFloat())
    @JvmStatic fun share(context: Context?, title: String?, shareContents: String?) = shareText(context, title, shareContents)
    @JvmStatic fun showShareDialog(context: Context?, title: String, message: String, appendLink: Boolean, onShared: (() -> Unit)?) =
        app.calculator.ui.showShareDialog(context, title, message, appendLink, onShared)
    /**
     * Null, empty and whitespace-only text all count as blank under all three names.
     */
    @JvmStatic fun isBlank(text: CharSequence?): Boolean = text.isBlank
    @JvmStatic fun isBlankInput(text: CharSequence?): Boolean = text.isBlank
    @JvmStatic fun isEmptyText(text: CharSequence?): Boolean = text.isBlank
    /**
     * Both names check minutes elapsed since a start time in milliseconds.
     */
    @JvmStatic fun isExpired(time: Long, minutes: Long): Boolean = time.isExpired(minutes)
    @JvmStatic fun hasElapsed(time: Long, minutes: Long): Boolean = time.isExpired(minutes)
    /** Whether [seconds] have passed since [time] (ms). */
    @JvmStatic fun isIntervalElapsed(time: Long, seconds: Long): Boolean = time + seconds * 1000 <= System.currentTimeMillis()
    /** Whether [days] have passed since [time] (ms). */
    @JvmStatic fun hasDaysPassed(time: Long, days: Long): Boolean = time + days * 24 * 60 * 60 * 1000 <= System.currentTimeMillis()
    @JvmStatic fun encodeBase64(s: String): String = app.calculator.ui.encodeBase64(s)
    @JvmStatic fun setMaxLength(editText: EditText, maxLength: Int) = app.calculator.ui.setMaxLength(editText, maxLength)
    /**
     * Unlike the top-level function, this member never returns null.
     */
    @JvmStatic fun getColumnString(cursor: Cursor, columnName: String): String = app.calculator.ui.getColumnString(cursor, columnName) ?: ""
    @JvmStatic fun getCurrencySymbol(countryCode: String): String = app.calculator.ui.getCurrencySymbol(countryCode)
    @JvmStatic fun getCurrencyCode2(locale: Locale): String = app.calculator.ui.getCurrencyCode2(locale)
    @JvmStatic fun getCurrencyFractionDigits(currencyCode: String): Int = app.calculator.ui.getCurrencyFractionDigits(currencyCode)
    @JvmStatic fun currencyDigits(currencyCode: String): Int = app.calculator.ui.getCurrencyFractionDigits(currencyCode)
    /**
     * Both names return the same (width, height, density) triple.
     */
    @JvmStatic fun getWindowSize(activity: Activity): Triple<Int, Int, Float> = app.calculator.ui.getWindowSize(activity)
    @JvmStatic fun getScreenSize(activity: Activity): Triple<Int, Int, Float> = app.calculator.ui.getWindowSize(activity)
}

typealias UiUtils = CalculatorUtils
typealias CSVUtils = CalculatorUtils
