package app.calculator.ui

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.graphics.drawable.Drawable
import android.text.Html
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.InsetDrawable
import android.graphics.drawable.StateListDrawable
import android.view.View
import android.widget.ImageButton
import android.widget.Toast
import androidx.fragment.app.Fragment
import com.braleria.dlcalculator.R
import prefs.PrefsHelper
import java.text.DateFormat
import java.text.DecimalFormat
import java.text.DecimalFormatSymbols
import java.text.NumberFormat
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

/**
 * The app's theme and format helper (also called ThemeUtils and ThemeColors): colours of the 15 themes
 * (index 0..14 from the pref "dlc_theme"; 11 is the dark one), themed backgrounds, the number format
 * of the setting "dlcNumberFormat", history pref keys, the toast throttle, tips and the value dialog.
 */
object CalculatorUtils2 {

    // Toolbar / primary colour of each theme (a shade lighter than its status bar colour).
    private val MAIN = longArrayOf(
        0xFF303030, 0xFF388E3C, 0xFFC62828, 0xFFAB47BC, 0xFFEC407A, 0xFF3949AB, 0xFF1E88E5, 0xFF0097A7,
        0xFF00796B, 0xFFF4511E, 0xFF5D4037, 0xFF455A64, 0xFFFDD835, 0xFFCDDC39, 0xFF616161
    )

    // Text colour of the results of each theme (the table TaxFragment and ResultPanel write out).
    private val ACCENT = longArrayOf(
        0xFF0000FF, 0xFF43A047, 0xFFC62828, 0xFF7C4DFF, 0xFFFF185B, 0xFF304FFE, 0xFF2962FF, 0xFF2962FF,
        0xFF00897B, 0xFFFF5722, 0xFFC62828, 0xFF92BDB8, 0xFFEF6C00, 0xFF689F38, 0xFF6200EA
    )

    // Light tint of each theme's primary colour.
    private val TINT = longArrayOf(
        0xFFE0E0E0, 0xFFC8E6C9, 0xFFFFCDD2, 0xFFE1BEE7, 0xFFF8BBD0, 0xFFC5CAE9, 0xFFBBDEFB, 0xFFB2EBF2,
        0xFFB2DFDB, 0xFFFFCCBC, 0xFFD7CCC8, 0xFF37474F, 0xFFFFF9C4, 0xFFF0F4C3, 0xFFE0E0E0
    )

    @JvmStatic var lastToastTime: Long = 0L
    /** The same throttle time as [lastToastTime]. */
    @JvmStatic var lastCheckTime: Long
        get() = lastToastTime
        set(value) { lastToastTime = value }

    /** Set when the number format changes, read once by the calculator's onResume. */
    @JvmStatic var reloadPending: Boolean = false
    @JvmStatic var needsReload: Boolean
        get() = reloadPending
        set(value) { reloadPending = value }

    /** The locale of the number format, cached until the setting changes (null = read again). */
    @JvmStatic var numberLocale: Locale? = null
    @JvmStatic var useSystemLocale: Boolean = false

    private fun index(theme: Int): Int = if (theme in 0..14) theme else 0
    private fun color(table: LongArray, theme: Int): Int = table[index(theme)].toInt()

    @JvmStatic fun isDarkTheme(theme: Int): Boolean = theme == 11

    // ── Palette ──────────────────────────────────────────────────────────────
    @JvmStatic fun getMainColor(theme: Int): Int = color(MAIN, theme)
    @JvmStatic fun getThemeColor(theme: Int): Int = getMainColor(theme)
    @JvmStatic fun getPrimaryColor(theme: Int): Int = getMainColor(theme)
    @JvmStatic fun buttonColor(theme: Int): Int = getMainColor(theme)
    /** Text and icons on the primary colour. */
    @JvmStatic fun getWhiteColor(theme: Int): Int = if (theme == 12 || theme == 13) 0xFF212121.toInt() else 0xFFFFFFFF.toInt()
    /** Page background. */
    @JvmStatic fun getBackgroundColor(theme: Int): Int = when (theme) {
        4 -> 0xFFFFF4FC.toInt(); 11 -> 0xFF000000.toInt(); 12 -> 0xFFFFFDE7.toInt(); 13 -> 0xFFF9FBE7.toInt()
        else -> 0xFFECECEC.toInt()
    }
    @JvmStatic fun backgroundColor(theme: Int): Int = getSurfaceColor(theme)
    @JvmStatic fun getHighlightColor(theme: Int): Int = color(TINT, theme)
    /** Field, card and dialog background. */
    @JvmStatic fun getSurfaceColor(theme: Int): Int = if (isDarkTheme(theme)) 0xFF212121.toInt() else 0xFFFFFFFF.toInt()
    @JvmStatic fun getBaseColor(theme: Int): Int = getSurfaceColor(theme)
    @JvmStatic fun labelBackgroundColor(theme: Int): Int = getHighlightColor(theme)
    /** Content background of dialogs: the page colour for forms (true), the surface for lists and messages. */
    @JvmStatic fun getTextColorForState(theme: Int, page: Boolean): Int =
        if (page) getBackgroundColor(theme) else getSurfaceColor(theme)
    @JvmStatic fun getTextColorForTheme(theme: Int, primary: Boolean): Int = if (isDarkTheme(theme)) {
        if (primary) 0xFFE0E0E0.toInt() else 0xFF9E9E9E.toInt()
    } else {
        if (primary) 0xFF212121.toInt() else 0xFF757575.toInt()
    }
    @JvmStatic fun getTextColor(theme: Int, primary: Boolean): Int = getTextColorForTheme(theme, primary)
    @JvmStatic fun textColor(theme: Int, primary: Boolean): Int = getTextColorForTheme(theme, primary)
    @JvmStatic fun getTitleTextColor(theme: Int): Int = getTextColorForTheme(theme, true)
    @JvmStatic fun getNormalColor(theme: Int): Int = getTextColorForTheme(theme, true)
    @JvmStatic fun getDefaultColor(theme: Int): Int = getTextColorForTheme(theme, false)
    @JvmStatic fun getSecondaryColor(theme: Int): Int = getTextColorForTheme(theme, false)
    @JvmStatic fun getOutlineColor(theme: Int): Int = getTextColorForTheme(theme, false)
    @JvmStatic fun getIconColor(theme: Int): Int = getTextColorForTheme(theme, false)
    @JvmStatic fun labelTextColor(theme: Int): Int = getTextColorForTheme(theme, false)
    @JvmStatic fun getAccentColor(theme: Int): Int = color(ACCENT, theme)
    @JvmStatic fun highlightTextColor(theme: Int): Int = color(ACCENT, theme)
    /** List dividers and button bars. */
    @JvmStatic fun getTitleColor(theme: Int): Int = if (isDarkTheme(theme)) 0xFF424242.toInt() else 0xFFDDDDDD.toInt()
    @JvmStatic fun getDividerColor(theme: Int): Int = getTitleColor(theme)
    @JvmStatic fun getAltColor(theme: Int): Int = getTitleColor(theme)
    @JvmStatic fun getDisabledColor(theme: Int): Int = getTitleColor(theme)
    /** Pressed rows and keys. */
    @JvmStatic fun getRippleColor(theme: Int): Int = if (isDarkTheme(theme)) 0xFF37474F.toInt() else 0xFFD6D6D6.toInt()
    @JvmStatic fun getPressedColor(theme: Int): Int = getRippleColor(theme)

    // ── Backgrounds ──────────────────────────────────────────────────────────
    private fun density(context: Context?): Float = context?.resources?.displayMetrics?.density ?: 3f

    private fun rounded(context: Context?, color: Int, strokeColor: Int): GradientDrawable = GradientDrawable().apply {
        cornerRadius = 4f * density(context)
        setColor(color)
        if (strokeColor != 0) setStroke((1.5f * density(context)).toInt(), strokeColor)
    }

    /** A rounded surface inset by the given pixels, with the pressed colour when [pressable]. */
    private fun stateBackground(context: Context?, theme: Int, l: Int, t: Int, r: Int, b: Int, pressable: Boolean, strokeColor: Int): Drawable {
        val normal = InsetDrawable(rounded(context, getSurfaceColor(theme), strokeColor), l, t, r, b)
        if (!pressable) return normal
        return StateListDrawable().apply {
            addState(intArrayOf(android.R.attr.state_pressed), InsetDrawable(rounded(context, getRippleColor(theme), strokeColor), l, t, r, b))
            addState(intArrayOf(), normal)
        }
    }

    @JvmStatic fun applyStateBackground(context: Context?, view: View?, theme: Int, l: Int, t: Int, r: Int, b: Int, pressable: Boolean) {
        view?.background = stateBackground(context, theme, l, t, r, b, pressable, 0)
    }
    @JvmStatic fun applyTheme(context: Context?, view: View?, theme: Int, l: Int, t: Int, r: Int, b: Int, pressable: Boolean) =
        applyStateBackground(context, view, theme, l, t, r, b, pressable)
    @JvmStatic fun applyBackground(context: Context?, view: View?, theme: Int, l: Int, t: Int, r: Int, b: Int, pressable: Boolean) =
        applyStateBackground(context, view, theme, l, t, r, b, pressable)
    @JvmStatic fun applyViewStyle(context: Context?, view: View?, theme: Int, l: Int, t: Int, r: Int, b: Int, pressable: Boolean) =
        applyStateBackground(context, view, theme, l, t, r, b, pressable)
    @JvmStatic fun setStateBackground(context: Context?, view: View?, theme: Int, l: Int, t: Int, r: Int, b: Int, pressable: Boolean) =
        applyStateBackground(context, view, theme, l, t, r, b, pressable)
    @JvmStatic fun setFieldBackground(context: Context?, view: View?, theme: Int, l: Int, t: Int, r: Int, b: Int, pressable: Boolean) =
        applyStateBackground(context, view, theme, l, t, r, b, pressable)
    @JvmStatic fun styleRowLayout(context: Context?, view: View?, theme: Int, l: Int, t: Int, r: Int, b: Int, pressable: Boolean) =
        applyStateBackground(context, view, theme, l, t, r, b, pressable)

    @JvmStatic fun applyCardBackground(context: Context?, view: View?, theme: Int, l: Int, t: Int, r: Int, b: Int) =
        applyStateBackground(context, view, theme, l, t, r, b, false)

    /** The selected field or group: the surface outlined in the theme's accent, inset by [h] and [v] pixels. */
    @JvmStatic fun applyFocusBackground(context: Context?, view: View?, theme: Int, h: Int, v: Int) {
        view?.background = stateBackground(context, theme, h, v, h, v, false, getAccentColor(theme))
    }
    @JvmStatic fun setFocusedFieldBackground(context: Context?, view: View?, theme: Int, h: Int, v: Int) =
        applyFocusBackground(context, view, theme, h, v)
    @JvmStatic fun applyButtonBackground(context: Context?, view: View?, theme: Int, h: Int, v: Int) =
        applyFocusBackground(context, view, theme, h, v)

    /** A plain row background: the surface, or the highlight when [selected]. */
    @JvmStatic fun applyLayoutBackground(view: View?, theme: Int, selected: Boolean) {
        view?.setBackgroundColor(if (selected) getHighlightColor(theme) else getSurfaceColor(theme))
    }

    /** The "=" key: the primary colour, darker when pressed. */
    @JvmStatic fun applyEqualButtonBackground(context: Context?, button: ImageButton?, theme: Int) {
        button?.background = StateListDrawable().apply {
            addState(intArrayOf(android.R.attr.state_pressed), rounded(context, blendColors(0.8f, getMainColor(theme), 0xFF000000.toInt()), 0))
            addState(intArrayOf(), rounded(context, getMainColor(theme), 0))
        }
        button?.setColorFilter(getWhiteColor(theme))
    }

    /** Dialog button background: transparent, the pressed colour while pressed. */
    @JvmStatic fun getPrimaryStateDrawable(context: Context?, theme: Int): StateListDrawable = StateListDrawable().apply {
        addState(intArrayOf(android.R.attr.state_pressed), rounded(context, getRippleColor(theme), 0))
        addState(intArrayOf(), rounded(context, 0, 0))
    }

    // ── Settings and number format ───────────────────────────────────────────
    private fun prefs(context: Context?): SharedPreferences? =
        try { context?.let { PrefsHelper.getPreferences(it.applicationContext ?: it) } } catch (_: Exception) { null }

    @JvmStatic fun getThemeIndex(context: Context?): Int =
        prefs(context).getStringPreference("dlc_theme", "").toIntOrNull() ?: 0

    /** Key click sound (setting "SoundOnPress", off by default). */
    @JvmStatic fun isSoundEnabled(context: Context?, prefs: SharedPreferences?): Boolean =
        try { (prefs ?: prefs(context))?.getBoolean("SoundOnPress", false) ?: false } catch (_: Exception) { false }

    /**
     * The locale of the number format: the setting "dlcNumberFormat" holds a language tag (e.g. "de-DE"),
     * empty for the system locale. Without a context, Locale.US.
     */
    @JvmStatic fun getLocale(context: Context?): Locale {
        numberLocale?.let { return it }
        if (context == null) return Locale.US
        val tag = prefs(context).getStringPreference("dlcNumberFormat", "").trim()
        useSystemLocale = tag.isEmpty()
        val locale = if (useSystemLocale) app.calculator.ui.getLocale(context) else Locale.forLanguageTag(tag.replace('_', '-'))
        numberLocale = locale
        return locale
    }

    /** Whether numbers follow the chosen locale's digits rather than Locale.US. */
    @JvmStatic fun usesLocalizedDigits(context: Context?): Boolean = context != null && getLocale(context) != Locale.US

    /** Grouping formatter for integer parts (formatNumberPart formats a BigInteger with it). */
    @JvmStatic fun getNumberFormat(context: Context?): NumberFormat =
        NumberFormat.getNumberInstance(getLocale(context)).apply { isGroupingUsed = true }

    @JvmStatic fun getDecimalSeparator(context: Context?): Char = DecimalFormatSymbols(getLocale(context)).decimalSeparator
    @JvmStatic fun getDecimalSeparator2(context: Context?): Char = getDecimalSeparator(context)
    @JvmStatic fun getGroupingSeparator(context: Context?): Char = DecimalFormatSymbols(getLocale(context)).groupingSeparator

    /** Saves the entries into the default preferences in one apply. */
    @JvmStatic fun savePreferences(context: Context?, vararg entries: SettingEntry) {
        val editor = prefs(context)?.edit() ?: return
        for (entry in entries) {
            when (val value = entry.value) {
                is Boolean -> editor.putBoolean(entry.key, value)
                else -> editor.putString(entry.key, value?.toString())
            }
        }
        editor.apply()
    }
    @JvmStatic @JvmName("savePreferenceArray")
    fun savePreferences(context: Context?, entries: Array<SettingEntry?>) = savePreferences(context, *entries.filterNotNull().toTypedArray())

    // ── Dates and counts ─────────────────────────────────────────────────────
    /** The date in the locale's medium form, followed by the weekday in [weekdayPattern] when [withWeekday]. */
    @JvmStatic fun formatDate(context: Context?, year: Int, month: Int, day: Int, withWeekday: Boolean, weekdayPattern: String?): String {
        val locale = app.calculator.ui.getLocale(context)
        val calendar = Calendar.getInstance().apply { clear(); set(year, month - 1, day) }
        val date = DateFormat.getDateInstance(DateFormat.MEDIUM, locale).format(calendar.time)
        if (!withWeekday || weekdayPattern.isNullOrEmpty()) return date
        return date + " (" + SimpleDateFormat(weekdayPattern, locale).format(calendar.time) + ")"
    }

    /** A count text: a template "one|other" gives its first form for 1 and its second otherwise. */
    @JvmStatic fun formatCount(context: Context?, template: String, count: Int): String {
        val forms = template.split('|')
        return if (forms.size < 2) template else if (count == 1) forms[0] else forms[1]
    }

    // ── Normal calculator history keys ───────────────────────────────────────
    @JvmStatic fun getHistoryKey(slot: Int): String = "NORHIS_$slot"
    @JvmStatic fun getHistoryTimeKey(slot: Int): String = "NORHISTIME_$slot"
    /** Keys of the old 30-slot history, moved into the slots above once. */
    @JvmField val oldHistoryKeys: Array<String> = Array(30) { "CalcHistory$it" }
    @JvmField val oldHistoryTimeKeys: Array<String> = Array(30) { "CalcHistoryTime$it" }

    // ── Gates and counters ───────────────────────────────────────────────────
    /** Runs [action]; [other] is the path for a build that withholds the feature, which this one does not. */
    @JvmStatic fun execute(context: Context?, action: () -> Any?, other: (() -> Any?)?) {
        action()
    }

    /** Counted "=" presses and clears fed the interstitial, which is off in this build (shouldShowAd). */
    @JvmStatic fun logExecClearIfDue(context: Context?) {}
    @JvmStatic fun onClearPressed(context: Context?) {}

    // ── Tips ─────────────────────────────────────────────────────────────────
    /**
     * The tip [messageRes] under [key]: shown once (always when [always]), then [then] runs when it is
     * closed; a tip seen before runs [then] at once.
     */
    @JvmStatic fun showTipIfNeeded(owner: Any?, messageRes: Int, key: String, always: Boolean, then: (() -> Any?)?) {
        val context = when (owner) {
            is AlertDialogFragment -> owner.context
            is Fragment -> owner.context
            is Context -> owner
            else -> null
        }
        val prefs = prefs(context)
        if (context == null || (!always && prefs.getStringPreference("Tip_$key", "") == "1")) {
            then?.invoke()
            return
        }
        prefs?.edit()?.putString("Tip_$key", "1")?.apply()
        val dialog = PickerDialogHelper.createColorDialog(context)
        dialog.setMessageRes(messageRes)
        dialog.setPositiveButtonRes(android.R.string.ok, null)
        if (then != null) dialog.dismissCallback = { then() }
        dialog.showFromContext(context)
    }
    @JvmStatic fun addShortcut(owner: Any?, messageRes: Int, key: String, always: Boolean, then: (() -> Any?)?) =
        showTipIfNeeded(owner, messageRes, key, always, then)
    @JvmStatic fun showCurrencyPicker(owner: Any?, messageRes: Int, key: String, always: Boolean, then: (() -> Any?)?) =
        showTipIfNeeded(owner, messageRes, key, always, then)
    @JvmStatic fun showPrompt(owner: Any?, messageRes: Int, key: String, always: Boolean, then: (() -> Any?)?) =
        showTipIfNeeded(owner, messageRes, key, always, then)

    // ── The value dialog ─────────────────────────────────────────────────────
    /**
     * A small calculator in a dialog, started with [value]. Its result is handed to [onValue] as a Double
     * when it lies within [min]..[max] and the dialog closes; otherwise a toast says that it is out of range.
     */
    @JvmStatic fun showAdviceDialog(
        fragment: Fragment, title: String?, value: DecimalValue, max: DecimalValue, min: DecimalValue, onValue: ((Double) -> Any?)?
    ) {
        val context = fragment.context ?: return
        val panel = CalcCore(fragment)
        panel.tipsDisabled = true
        val dialog = PickerDialogHelper.createDialogBuilder(context)
        dialog.setTitle(title ?: "")
        dialog.setCustomView(panel.rootView)
        dialog.showCallback = MultiActionCallback(context, panel, value, fragment, 5)
        panel.historyHolder = { result: DecimalValue, _: String ->
            if (result.compareTo(max) <= 0 && result.compareTo(min) >= 0) {
                onValue?.invoke(result.toDouble())
                dialog.dismissSafely()
            } else {
                val now = System.currentTimeMillis()
                if (lastToastTime + 2000L < now) {
                    Toast.makeText(context, context.getString(R.string.error_target_number), Toast.LENGTH_SHORT).show()
                    lastToastTime = now
                }
            }
        }
        dialog.setNegativeButtonRes(android.R.string.cancel, null)
        dialog.showFromContext(context)
    }
    @JvmStatic fun showValueEditor(fragment: Fragment, title: String?, value: DecimalValue, max: DecimalValue, min: DecimalValue, onValue: ((Double) -> Any?)?) =
        showAdviceDialog(fragment, title, value, max, min, onValue)
    @JvmStatic fun showValueDialog(fragment: Fragment, title: String?, value: DecimalValue, max: DecimalValue, min: DecimalValue, onValue: ((Double) -> Any?)?) =
        showAdviceDialog(fragment, title, value, max, min, onValue)

    // ── History entries ──────────────────────────────────────────────────────
    /** Copies (or, when ![copy], shares) a history entry as "title\nexpression = result" in plain text. */
    @JvmStatic fun copyFormulaResult(context: Context?, panel: CalcCore, title: String?, expression: String, result: String, copy: Boolean) {
        if (context == null) return
        val formula = Html.fromHtml(panel.formatExpression(expression, false, false), Html.FROM_HTML_MODE_LEGACY).toString()
        val text = (if (title.isNullOrEmpty()) "" else title + "\n") + formula + " = " + result
        if (copy) {
            val clipboard = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
            clipboard.setPrimaryClip(ClipData.newPlainText(context.getString(R.string.app_name), text))
        } else {
            try {
                val intent = Intent(Intent.ACTION_SEND).putExtra(Intent.EXTRA_TEXT, text).setType("text/plain")
                context.startActivity(Intent.createChooser(intent, context.getString(R.string.app_name)))
            } catch (_: Exception) {
            }
        }
    }

    // ── Drawer and start (shell) ──────────────────────────────────────────────
    /** The help screen has been opened once. */
    @JvmStatic fun isHelpShown(context: Context?): Boolean =
        prefs(context).getStringPreference("HELPPRLPS_UMTSX_HGP", "") == "true"

    /** Time of the app's first run ("App_Execute_First"), or [default] when unknown. */
    @JvmStatic fun getFirstExecuteTime(context: Context?, default: Long): Long =
        prefs(context).getStringPreference("App_Execute_First", "").toLongOrNull()?.takeIf { it != 0L } ?: default

    @JvmStatic fun getFirstLaunchTime(context: Context?, default: Long): Long = getFirstExecuteTime(context, default)

    /** The help tip is not offered once the help screen has been seen. */
    @JvmStatic fun isTipBlocked(context: Context?): Boolean = isHelpShown(context)

    /** Runs [then] after [delayMs] on the main thread (the drawer closes and the store page opens). */
    @JvmStatic fun checkForUpdate(context: Context?, delayMs: Long, force: Boolean, then: (() -> Any?)?) {
        android.os.Handler(android.os.Looper.getMainLooper()).postDelayed({ then?.invoke() }, delayMs)
    }

    /** Codes of the calculators the app has (R.array.list_calculator, "CODE:Title"), in list order. */
    private fun calculatorCodes(context: Context): List<String> =
        context.resources.getStringArray(R.array.list_calculator).map { it.splitToArray(':', 2, true)[0] }

    /** Codes stored under [key] in the app database's preference table, kept only if the app has them. */
    private fun loadCodes(context: Context, db: app.calc.store.CalcDatabase, key: String, close: Boolean): ArrayList<String> {
        val known = calculatorCodes(context)
        val codes = ArrayList<String>()
        for (code in splitToList(true, db.getPreference(key, ""), ' ')) {
            if (code in known && code !in codes) codes.add(code)
        }
        if (close) db.closeHelper()
        return codes
    }

    /** The favourite calculators ("NK_Favorite"), in the user's order. */
    @JvmStatic fun loadFavoriteFormulas(context: Context, db: app.calc.store.CalcDatabase, close: Boolean): ArrayList<String> =
        loadCodes(context, db, "NK_Favorite", close)
    @JvmStatic fun loadFormulaKeys(context: Context, db: app.calc.store.CalcDatabase, close: Boolean): ArrayList<String> =
        loadFavoriteFormulas(context, db, close)

    /** The calculators hidden from the drawer ("NK_Unused"). */
    @JvmStatic fun loadUnusedFormulas(context: Context, db: app.calc.store.CalcDatabase, close: Boolean): ArrayList<String> =
        loadCodes(context, db, "NK_Unused", close)

    /** Every calculator of the app, in list order, except those in [exclude] and [exclude2]. */
    @JvmStatic fun filterLocaleKeys(context: Context, exclude: List<String>, exclude2: List<String>?): ArrayList<String> =
        ArrayList(calculatorCodes(context).filter { it !in exclude && (exclude2 == null || it !in exclude2) })

    /** Logs a paid ad impression (value, currency, format, ad source) as the analytics "ad_impression" event. */
    @JvmStatic fun logAdImpression(context: Context?, responseInfo: com.google.android.gms.ads.ResponseInfo?, format: String,
                                   value: com.google.android.gms.ads.AdValue) {
        if (context == null) return
        val params = android.os.Bundle().apply {
            putString("ad_platform", "AdMob")
            putString("ad_source", responseInfo?.loadedAdapterResponseInfo?.adSourceName ?: "")
            putString("ad_format", format)
            putDouble("value", value.valueMicros / 1_000_000.0)
            putString("currency", value.currencyCode)
        }
        com.google.firebase.analytics.FirebaseAnalytics.getInstance(context).logEvent("ad_impression", params)
    }

    /** Sets or cancels the daily ovulation reminder (dates). */
    @JvmStatic fun scheduleOvulationAlarm(context: Context?) = com.braleria.dlcalculator.DLCReminder.schedule(context)
}
