/*
 * Runs a currency converter screen with two modes: a basic pair of linked amount fields, and an
 * advanced mode of four fields where editing one rewrites the others. onViewCreated builds the
 * keypad and views, loads cached rates into rateCache and restores the saved currency codes.
 * Keypad presses arrive as key names in onKeyPressed and become numeric ids in onKey, which edits
 * the string for activeField and calls recalculate. recalculate converts through convertValue and
 * ends in updateDisplay. Amounts are kept as plain strings with '.' as separator and are formatted
 * for the locale only when drawn. A custom rate stored in preferences replaces cached rates in
 * basic mode until showRateDialog, fetchRates or savePreferences removes it.
 */
package app.calculator.ui

import android.content.Context
import android.content.SharedPreferences
import android.graphics.Typeface
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Bundle
import android.telephony.TelephonyManager
import android.text.TextUtils
import android.util.Base64
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import androidx.drawerlayout.widget.DrawerLayout
import androidx.fragment.app.Fragment
import codec.Decoder
import com.bytedance.sdk.component.IL.bg.IL.SharedHelpers
import com.braleria.dlcalculator.CSVGetValueEditText
import com.braleria.dlcalculator.R
import com.google.firebase.analytics.FirebaseAnalytics
import androidx.appcompat.app.AppCompatActivity
import listeners.FieldClickListener
import storage.PrefsHelper
import strings.StringUtils
import java.nio.charset.StandardCharsets
import java.text.DateFormat
import java.text.DecimalFormat
import java.text.DecimalFormatSymbols
import java.text.NumberFormat
import java.text.SimpleDateFormat
import java.util.Date
import java.util.HashMap
import java.util.Locale

/** Currency converter screen with a basic currency pair and an advanced four-currency mode. */
class CurrencyConverterFragment : Fragment() {

/**
 * Set in onAttach. Many methods dereference it with !!, so they may only run while the fragment is
 * attached.
 */
var mContext: Context? = null
/**
 * Assigned in onViewCreated. setAdvancedMode, savePreferences, showRateDialog and fetchRates use
 * prefs!!, so they need the view to have been created first.
 */
var prefs: SharedPreferences? = null

// Theme state
var themeIndex = 0
/**
 * Read from the "VibrateOnPress" preference in onViewCreated; it stays false when the read fails.
 */
var vibrateOnPress = false

/**
 * Host layout that the ContextualKeypad draws its keys into.
 */
var keypadContainer: FrameLayout? = null

/**
 * Only one of basicPanel and advancedPanel is visible at a time; setAdvancedMode swaps them.
 */
var basicPanel: LinearLayout? = null
var advancedPanel: LinearLayout? = null
var openFromCurrencyPicker: TextView? = null
var openAdvCurrencyPicker: TextView? = null
var fromCurrencyButton: Button? = null
var toCurrencyButton: Button? = null
var advButtonA: Button? = null
var advButtonB: Button? = null
var advButtonC: Button? = null
var advButtonD: Button? = null
var editTextFrom: CSVGetValueEditText? = null
var editTextTo: CSVGetValueEditText? = null
var editTextAdvA: CSVGetValueEditText? = null
var editTextAdvB: CSVGetValueEditText? = null
var editTextAdvC: CSVGetValueEditText? = null
var editTextAdvD: CSVGetValueEditText? = null

/**
 * Created once in onViewCreated. updateDisplay re-adds the key at grid slot (3,1), as "next" in
 * advanced mode or "flip" in basic mode.
 */
var keypad: ContextualKeypad? = null

// Rate line and timestamp templates
val templateRate = "* 1 [FromCode] = [ToVal] [ToCode]"
/**
 * updateDisplay replaces these markers in templateRate. The three time markers below are replaced
 * in the update-time string resource instead.
 */
val placeholderFromCode = "[FromCode]"
val placeholderToVal = "[ToVal]"
val placeholderToCode = "[ToCode]"
val placeholderDate = "[date]"
val placeholder12Hour = "[12hour]"
val placeholder24Hour = "[24hour]"
/**
 * A fixed 24-hour pattern, formatted alongside the locale's short time so that the resource text
 * can show either form.
 */
val pattern24 = "HH:mm"

/**
 * These defaults are built with a null context so the fields always hold a value. onViewCreated
 * replaces them with context-aware versions before the separator key is labelled.
 */
var numberFormat: NumberFormat = CalculatorUtils2.getNumberFormat(null)
var decimalSeparator: Char = CalculatorUtils2.getDecimalSeparator(null)
/**
 * Epoch milliseconds of the cached rates. It drives the 15-hour auto refresh and the one-minute
 * fetch throttle, and it is shown in the update-time line, which is left unchanged while the value
 * is 0.
 */
var ratesTimestamp: Long = 0
/**
 * Maps a currency code to its display name and rate. convertValue divides the target rate by the
 * source rate, so every rate must share one base. The map is rebuilt from preferences on each
 * onViewCreated.
 */
val rateCache: MutableMap<String, Pair<String, Double>> = HashMap()

// Input state
var inputFrom = ""
/**
 * Each input string holds at most 12 characters and uses '.' as its separator. An empty string
 * means no value, and a failed conversion also writes an empty string.
 */
var inputTo = ""
var advInputA = ""
var advInputB = ""
var advInputC = ""
var advInputD = ""
/**
 * Only the listed ids are handled by onKey, recalculate and requestCurrentFocus; any other value
 * makes key presses and focus requests do nothing.
 */
@JvmField var activeField = 0  // 0=from, 1=to, 10..13=advanced fields
/**
 * The basic field to restore when returning to basic mode. setAdvancedMode records it when leaving
 * basic mode.
 */
var savedBasicField = 0
/**
 * The advanced field to restore when entering advanced mode. onResume may also set it from the
 * saved session.
 */
var savedAdvField = 10
/**
 * Besides choosing which panel is shown, this flag disables the custom rate in convertValue, turns
 * off flip and swap, and puts the "next" key on the keypad.
 */
@JvmField var advancedMode = false
/**
 * The basic pair. Any change must also update toDigits for toCode and call savePreferences to
 * persist it.
 */
var fromCode = "USD"
var toCode = "EUR"
var advFromCode = "USD"
var advToCodeB = "EUR"
var advToCodeC = "GBP"
/**
 * The fourth advanced currency may be empty. An empty code hides the field from navigation and
 * conversion, while the other advanced codes restore to non-empty defaults.
 */
var advToCodeD = ""

// Quick-clear counter
var clearCount = 0
/**
 * Start of the current quick-clear window, read by clearAndSave together with clearCount.
 */
var lastClearTime: Long = 0

// ───────── Lifecycle ─────────
override fun onAttach(context: Context) {
    super.onAttach(context)
    // Stored first so that onCreate can log the open event with it.
    mContext = context
}
override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    // The screen-open event is logged only when a context has been attached.
    mContext?.let { ctx ->
        FirebaseAnalytics.getInstance(ctx).logEvent("user_open_calc_cur", null)
    }
}
override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
    return inflater.inflate(R.layout.fragment_currency_converter, container, false)
}

override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)
    // Preferences come from the application context so they outlive this fragment's context.
    prefs = PrefsHelper.getPreferences(mContext!!.applicationContext)
    // The theme is stored as a string. Any read or parse failure below falls back to theme index
    // 0.
    val rawTheme = try { mContext!!.applicationContext?.let { PrefsHelper.getPreferences(it)?.getString("dlc_theme", "") } ?: "" } catch (e: Exception) { "" }
    themeIndex = try { rawTheme.toInt() } catch (e: Exception) { 0 }
    var vibOn = false
    try { vibOn = prefs?.getBoolean("VibrateOnPress", false) ?: false } catch (e: Exception) { }
    vibrateOnPress = vibOn
    // Toolbar title and home buttons
    (mContext as AppCompatActivity).supportActionBar?.let { ab ->
        ab.setTitle(PickerDialogHelper.getScreenTitle(mContext, "CUR"))
        // Up navigation is turned off here; the drawer indicator is enabled in the block below
        // instead.
        ab.setDisplayHomeAsUpEnabled(false); ab.setHomeButtonEnabled(false)
    }
    // Unlock the navigation drawer
    (activity?.supportFragmentManager
        ?.findFragmentByTag("MenuFragment") as? MenuFragment)
        ?.let { mf ->
            mf.drawerLayout?.let { drawer ->
                drawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED)
                // Assumes drawerToggle exists whenever drawerLayout does. syncState makes the
                // indicator match the drawer's current state.
                mf.drawerToggle!!.setIndicatorEnabled(true); mf.drawerToggle!!.syncState()
            }
        }

    // The menu provider is bound to the view lifecycle, so its items go away with this view.
    // setAdvancedMode calls invalidateMenu to refresh them.
    activity?.addMenuProvider(MenuDispatcher(this, 3), viewLifecycleOwner)
    val buttonMargin = mContext!!.resources.getDimensionPixelSize(R.dimen.calc_button_margin)

    // State fields
    inputFrom = ""; inputTo = ""
    // Reset before toCode is known; it is set from the restored toCode further down.
    toDigits = 2
    numberFormat = CalculatorUtils2.getNumberFormat(mContext)
    decimalSeparator = CalculatorUtils2.getDecimalSeparator(mContext)
    // Restores the saved focus. setAdvancedMode writes only 10 or 0 to this key, and the when
    // block below maps any unknown value to 0.
    activeField = CalculatorUtils.parseIntOr(CalculatorUtils.getPrefString(prefs, "SAVE_LAST_CURRENCY_FOCUS", ""), 0)

    view.findViewById<LinearLayout>(R.id.calculateLayout).setBackgroundColor(CalculatorUtils2.getBackgroundColor(themeIndex))
    basicPanel = view.findViewById(R.id.basicPanel)
    advancedPanel = view.findViewById(R.id.mathPanel)
    keypadContainer = view.findViewById(R.id.buttonPlaceholder)

    // Keypad
    keypad = ContextualKeypad(mContext, keypadContainer)
    // Keys sit on a 4×4 grid: the second argument steps across a row, the third picks the row, and
    // the action keys fill column 3. The key names passed here are the strings that onKeyPressed
    // matches.
    keypad!!.addTextKey("7", 0, 0, "7", buttonListener)
    keypad!!.addTextKey("8", 1, 0, "8", buttonListener)
    keypad!!.addTextKey("9", 2, 0, "9", buttonListener)
    keypad!!.addIconKey("erase", 3, 0, R.drawable.ic_backspace, 1, buttonListener)
    keypad!!.addTextKey("4", 0, 1, "4", buttonListener)
    keypad!!.addTextKey("5", 1, 1, "5", buttonListener)
    keypad!!.addTextKey("6", 2, 1, "6", buttonListener)
    keypad!!.addIconKey("flip", 3, 1, R.drawable.ic_switch_horiz, 1, buttonListener)
    keypad!!.addTextKey("1", 0, 2, "1", buttonListener)
    keypad!!.addTextKey("2", 1, 2, "2", buttonListener)
    keypad!!.addTextKey("3", 2, 2, "3", buttonListener)
    keypad!!.addIconKey("calc", 3, 2, R.drawable.ic_calculate, 1, buttonListener)
    keypad!!.addTextKey("0", 0, 3, "0", buttonListener)
    keypad!!.addTextKey("00", 1, 3, "00", buttonListener)
    // This key shows the locale's separator but still sends "colon", and onKey stores '.' in the
    // input string.
    keypad!!.addTextKey("colon", 2, 3, decimalSeparator.toString(), buttonListener)
    keypad!!.addIconKey("clear", 3, 3, R.drawable.ic_clear, 1, buttonListener)
    keypad!!.setLongPressListener("erase", keyListener)
    keypad!!.setLongPressListener("flip", keyListener)
    keypad!!.layoutKeys()
    keypad!!.refreshKeys()

    // TextViews
    view.findViewById<TextView>(R.id.tv_string).setTextColor(CalculatorUtils2.getTextColor(themeIndex, true))
    view.findViewById<TextView>(R.id.tx_result_percentage).setTextColor(CalculatorUtils2.getTextColor(themeIndex, true))
    // Both picker texts are ellipsized to one line. Each ClickListener id (2 and 3 here, 4–8 and 0
    // for the buttons) routes the click back to this fragment.
    openFromCurrencyPicker = view.findViewById(R.id.openFromCurrencyPicker)
    openFromCurrencyPicker!!.setTextColor(CalculatorUtils2.getTextColor(themeIndex, true))
    CalculatorUtils.setMaxLinesEllipsize(openFromCurrencyPicker, 1, null)
    openFromCurrencyPicker!!.setOnClickListener(ClickListener(this, 2))
    openAdvCurrencyPicker = view.findViewById(R.id.openAdvCurrencyPicker)
    openAdvCurrencyPicker!!.setTextColor(CalculatorUtils2.getTextColor(themeIndex, true))
    CalculatorUtils.setMaxLinesEllipsize(openAdvCurrencyPicker, 1, null)
    openAdvCurrencyPicker!!.setOnClickListener(ClickListener(this, 3))

    // Buttons — fromCurrencyButton
    fromCurrencyButton = view.findViewById(R.id.conversionSetCurrency)
    // Each currency button gets the themed field background with its tint cleared, so the tint
    // cannot recolour that background. The button is made non-focusable, which leaves focus to the
    // amount fields that requestCurrentFocus targets.
    CalculatorUtils.setMaxLinesEllipsize(fromCurrencyButton, 1, TextUtils.TruncateAt.END)
    CalculatorUtils2.setFieldBackground(mContext, fromCurrencyButton, themeIndex, buttonMargin, 0, buttonMargin, 0, true)
    fromCurrencyButton!!.setTextColor(CalculatorUtils2.getTextColor(themeIndex, true))
    fromCurrencyButton!!.isFocusable = false
    fromCurrencyButton!!.setOnClickListener(ClickListener(this, 4))
    fromCurrencyButton!!.backgroundTintList = null
    fromCurrencyButton!!.backgroundTintMode = null
    fromCurrencyButton!!.setTypeface(Typeface.DEFAULT, Typeface.NORMAL)
    // toCurrencyButton
    toCurrencyButton = view.findViewById(R.id.conversionFetchRates)
    CalculatorUtils.setMaxLinesEllipsize(toCurrencyButton, 1, TextUtils.TruncateAt.END)
    CalculatorUtils2.setFieldBackground(mContext, toCurrencyButton, themeIndex, buttonMargin, 0, buttonMargin, 0, true)
    toCurrencyButton!!.setTextColor(CalculatorUtils2.getTextColor(themeIndex, true))
    toCurrencyButton!!.isFocusable = false
    toCurrencyButton!!.setOnClickListener(ClickListener(this, 5))
    toCurrencyButton!!.backgroundTintList = null
    toCurrencyButton!!.backgroundTintMode = null
    toCurrencyButton!!.setTypeface(Typeface.DEFAULT, Typeface.NORMAL)

    // advButtonA
    advButtonA = view.findViewById(R.id.advCurrencyButtonA)
    CalculatorUtils.setMaxLinesEllipsize(advButtonA, 1, TextUtils.TruncateAt.END)
    CalculatorUtils2.setFieldBackground(mContext, advButtonA, themeIndex, buttonMargin, 0, buttonMargin, 0, true)
    advButtonA!!.setTextColor(CalculatorUtils2.getTextColor(themeIndex, true))
    advButtonA!!.isFocusable = false
    advButtonA!!.setOnClickListener(ClickListener(this, 6))
    advButtonA!!.backgroundTintList = null
    advButtonA!!.backgroundTintMode = null
    advButtonA!!.setTypeface(Typeface.DEFAULT, Typeface.NORMAL)
    // advButtonB
    advButtonB = view.findViewById(R.id.advCurrencyButtonB)
    CalculatorUtils.setMaxLinesEllipsize(advButtonB, 1, TextUtils.TruncateAt.END)
    CalculatorUtils2.setFieldBackground(mContext, advButtonB, themeIndex, buttonMargin, 0, buttonMargin, 0, true)
    advButtonB!!.setTextColor(CalculatorUtils2.getTextColor(themeIndex, true))
    advButtonB!!.isFocusable = false
    advButtonB!!.setOnClickListener(ClickListener(this, 7))
    advButtonB!!.backgroundTintList = null
    advButtonB!!.backgroundTintMode = null
    advButtonB!!.setTypeface(Typeface.DEFAULT, Typeface.NORMAL)
    // advButtonC
    advButtonC = view.findViewById(R.id.advCurrencyButtonC)
    CalculatorUtils.setMaxLinesEllipsize(advButtonC, 1, TextUtils.TruncateAt.END)
    CalculatorUtils2.setFieldBackground(mContext, advButtonC, themeIndex, buttonMargin, 0, buttonMargin, 0, true)
    advButtonC!!.setTextColor(CalculatorUtils2.getTextColor(themeIndex, true))
    advButtonC!!.isFocusable = false
    advButtonC!!.setOnClickListener(ClickListener(this, 8))
    advButtonC!!.backgroundTintList = null
    advButtonC!!.backgroundTintMode = null
    advButtonC!!.setTypeface(Typeface.DEFAULT, Typeface.NORMAL)
    // advButtonD
    advButtonD = view.findViewById(R.id.advSetCurrency)
    CalculatorUtils.setMaxLinesEllipsize(advButtonD, 1, TextUtils.TruncateAt.END)
    CalculatorUtils2.setFieldBackground(mContext, advButtonD, themeIndex, buttonMargin, 0, buttonMargin, 0, true)
    advButtonD!!.setTextColor(CalculatorUtils2.getTextColor(themeIndex, true))
    advButtonD!!.isFocusable = false
    advButtonD!!.setOnClickListener(ClickListener(this, 0))
    advButtonD!!.backgroundTintList = null
    advButtonD!!.backgroundTintMode = null
    advButtonD!!.setTypeface(Typeface.DEFAULT, Typeface.NORMAL)

    // EditTexts
    editTextFrom = view.findViewById(R.id.tx_display_from)
    editTextFrom!!.setTextColor(CalculatorUtils2.getTextColor(themeIndex, true))
    // The index passed to setupEditText must equal the field's activeField id: 0, 1 or 10–13.
    setupEditText(editTextFrom!!, 0)
    editTextTo = view.findViewById(R.id.tx_display_to)
    editTextTo!!.setTextColor(CalculatorUtils2.getTextColor(themeIndex, true))
    setupEditText(editTextTo!!, 1)
    editTextAdvA = view.findViewById(R.id.editTextAdvA)
    editTextAdvA!!.setTextColor(CalculatorUtils2.getTextColor(themeIndex, true))
    setupEditText(editTextAdvA!!, 10)
    editTextAdvB = view.findViewById(R.id.editTextAdvB)
    editTextAdvB!!.setTextColor(CalculatorUtils2.getTextColor(themeIndex, true))
    setupEditText(editTextAdvB!!, 11)
    editTextAdvC = view.findViewById(R.id.editTextAdvC)
    editTextAdvC!!.setTextColor(CalculatorUtils2.getTextColor(themeIndex, true))
    setupEditText(editTextAdvC!!, 12)
    editTextAdvD = view.findViewById(R.id.editTextAdvD)
    editTextAdvD!!.setTextColor(CalculatorUtils2.getTextColor(themeIndex, true))
    setupEditText(editTextAdvD!!, 13)

    // Currency names and rates
    val codes = LocaleHelper.instance.currencyCodes()
    // Each entry is split on ':' into at most three parts; part 0 is used as the code and part 1
    // as the display name.
    val names = mContext!!.resources.getStringArray(R.array.array_currency_name_and_code)
    val nameMap = HashMap<String, String>()
    for (entry in names) {
        val t = CalculatorUtils.splitString(entry, ':', 3, true); nameMap[t[0]] = t[1]
    }
    // Cleared first so that codes no longer offered by LocaleHelper do not linger from an earlier
    // view.
    rateCache.clear()
    for (code in codes) {
        // A code with no name entry is shown as the code itself.
        val name = nameMap[code] ?: code
        // Saved rate if present, else the built-in default rate
        val rateStr = try { prefs?.getString("SavedCur_%s".replace("%s", code), "") ?: "" } catch (e: Exception) { "" }
        // The built-in default rate, used when the saved string is empty or not a number.
        val hardcode = DecimalValue(LocaleHelper.instance.defaultRates.value[code] ?: "", DecimalValue.parseMode).toDouble()
        var r = hardcode
        try { r = rateStr.toDouble() } catch (e: Exception) { }
        rateCache[code] = Pair(name, r)
    }
    // Falls back to a built-in timestamp when no fetch time has been saved, so the update line and
    // the 15-hour check always have a value.
    ratesTimestamp = try { prefs?.getLong("SavedCur_Time", 1737423364000L) ?: 1737423364000L } catch (e: Exception) { 1737423364000L }

    fromCode = try { prefs?.getString("LastChoCur_From", "USD") ?: "USD" } catch (e: Exception) { "USD" }
    // The default To currency is the first code of the regional pair; for example, a network in JP
    // gives JPY.
    val defaultTo = getDefaultCurrencyPair().first
    toCode = try { prefs?.getString("LastChoCur_To", defaultTo) ?: defaultTo } catch (e: Exception) { defaultTo }
    // toDigits holds the fraction digits of toCode, the currency shown in the To field that
    // conversions from field 0 write into. It must be updated whenever toCode changes.
    toDigits = CalculatorUtils.currencyDigits(toCode)
    // Guard: if either code is not in the available set, reset to safe defaults
    for (c in listOf(fromCode, toCode)) {
        // Both codes are reset together even if only one is unknown, and toDigits is recomputed
        // for the new toCode.
        if (!codes.contains(c)) { fromCode = "USD"; toCode = getDefaultCurrencyPair().first; toDigits = CalculatorUtils.currencyDigits(toCode); break }
    }

    advFromCode = try { prefs?.getString("SAVE_LAST_CURRENCY_ADV_CA", "USD") ?: "USD" } catch (e: Exception) { "USD" }
    // The advanced codes go through setAdvCurrency so that each field's digit count stays in step
    // with its code.
    setAdvCurrency(10, advFromCode)
    val defaultB = getDefaultCurrencyPair().first
    advToCodeB = try { prefs?.getString("SAVE_LAST_CURRENCY_ADV_CB", defaultB) ?: defaultB } catch (e: Exception) { defaultB }
    setAdvCurrency(11, advToCodeB)
    val defaultC = getDefaultCurrencyPair().second
    advToCodeC = try { prefs?.getString("SAVE_LAST_CURRENCY_ADV_CC", defaultC) ?: defaultC } catch (e: Exception) { defaultC }
    setAdvCurrency(12, advToCodeC)
    // The fourth field defaults to an empty code, meaning it is unused.
    advToCodeD = try { prefs?.getString("SAVE_LAST_CURRENCY_ADV_CD", "") ?: "" } catch (e: Exception) { "" }
    setAdvCurrency(13, advToCodeD)
    // Guard: reset any invalid adv codes
    for (c in listOf(advFromCode, advToCodeB, advToCodeC, advToCodeD)) {
        // An empty code is allowed because it marks an unused field. A single unknown code resets
        // all four fields to their defaults.
        if (c.isNotEmpty() && !codes.contains(c)) {
            setAdvCurrency(10, "USD"); setAdvCurrency(11, getDefaultCurrencyPair().first)
            setAdvCurrency(12, getDefaultCurrencyPair().second); setAdvCurrency(13, "")
            break
        }
    }

    // The focused advanced field must have a currency, so an empty one gets USD. Unknown ids fall
    // back to the basic From field.
    when (activeField) {
        10 -> { advancedMode = true; if (advFromCode.isEmpty()) setAdvCurrency(10, "USD") }
        11 -> { advancedMode = true; if (advToCodeB.isEmpty()) setAdvCurrency(11, "USD") }
        12 -> { advancedMode = true; if (advToCodeC.isEmpty()) setAdvCurrency(12, "USD") }
        13 -> { advancedMode = true; if (advToCodeD.isEmpty()) setAdvCurrency(13, "USD") }
        0, 1 -> advancedMode = false
        else -> { advancedMode = false; activeField = 0 }
    }
    // Applies panel visibility and moves activeField through savedBasicField or savedAdvField
    // before the first recalculation.
    setAdvancedMode(advancedMode)
    // Refresh rates when they are older than 15 hours
    if (ratesTimestamp + 54_000_000L < System.currentTimeMillis()) {
        // Example: rates saved 16 hours ago exceed 54,000,000 ms (15 h), so a fetch starts. This
        // path skips the network check that the "alpha_r" key performs.
        fetchRates()
    }
}

override fun onResume() {
    super.onResume()
    // Restore the last session when SaveLast is on
    try {
        // SaveLast controls both the restore here and the save in onPause.
        val saveLast = try { prefs?.getBoolean("SaveLast", false) ?: false } catch (e: Exception) { false }
        if (saveLast) {
            val refStr = try { prefs?.getString("SAVE_LAST_CURRENCY_ADV_REFER", "") ?: "" } catch (e: Exception) { "" }
            var ref = 10
            // Only ids 10–13 are accepted. For example, a stored "12" restores into advInputC,
            // while anything else restores into field 10.
            val parsed = try { refStr.toInt() } catch (e: Exception) { 10 }
            if (parsed == 10 || parsed == 11 || parsed == 12 || parsed == 13) ref = parsed
            val savedAdv = try { prefs?.getString("SAVE_LAST_CURRENCY_ADV_VALUE", "") ?: "" } catch (e: Exception) { "" }
            when (ref) { 10 -> advInputA = savedAdv; 11 -> advInputB = savedAdv; 12 -> advInputC = savedAdv; 13 -> advInputD = savedAdv }
            // In basic mode the advanced id is kept in savedAdvField, so setAdvancedMode returns
            // to that field later.
            if (advancedMode) activeField = ref else savedAdvField = ref
            inputFrom = try { prefs?.getString("SAVE_LAST_CURRENCY_VALUE", "") ?: "" } catch (e: Exception) { "" }
            // Rebuilds the other fields from whichever field is active. Only inputFrom and one
            // advanced value are stored; the rest are derived.
            recalculate()
        }
    } catch (e: Exception) {
    } finally {
        // Runs even when the restore throws, so the quick-clear window is always refreshed.
        clearAndSave()
    }
    updateDisplay()
}

override fun onPause() {
    // Persist or drop the session according to SaveLast
    val editor = try { prefs!!.edit() } catch (e: Exception) { super.onPause(); return }
    // The advanced field the user was on is saved even in basic mode, where savedAdvField supplies
    // it.
    var ref = if (advancedMode) activeField else savedAdvField
    if (ref != 10 && ref != 11 && ref != 12 && ref != 13) ref = 10
    val refVal = when (ref) {
        10 -> advInputA
        11 -> advInputB
        12 -> advInputC
        else -> advInputD
    }
    // With SaveLast off, the keys are removed so that onResume has nothing to restore.
    val save = try { prefs?.getBoolean("SaveLast", false) ?: false } catch (e: Exception) { false }
    try {
        if (save) {
            editor.putString("SAVE_LAST_CURRENCY_VALUE", inputFrom).putString("SAVE_LAST_CURRENCY_ADV_REFER", ref.toString()).putString("SAVE_LAST_CURRENCY_ADV_VALUE", refVal)
        } else {
            editor.remove("SAVE_LAST_CURRENCY_VALUE").remove("SAVE_LAST_CURRENCY_ADV_REFER").remove("SAVE_LAST_CURRENCY_ADV_VALUE")
        }
        // apply updates the in-memory preferences at once and writes them to disk in the
        // background.
        editor.apply()
    } catch (e: Exception) { }
    super.onPause()
}

// ───────── setup helpers ─────────
fun setupEditText(et: CSVGetValueEditText, index: Int) {
    et.inputType = 524288
    et.isFocusable = true
    et.setSingleLine(true)
    // The same index drives the click, long-click and value-editor handling, tying the field to
    // its activeField id.
    et.setSimpleClickListener(FieldClickListener(index, this, 6))
    et.setLongClickListener(CurrencyActionListener(index, this, 0))
    et.setHardwareKeyListener(ParcelFileAdapter(this, 1))
}

/**
 * NaN marks "no custom rate" throughout the class: a missing, empty or malformed value all give
 * NaN.
 */
fun getCustomRate(): Double {
    val s = try { prefs?.getString("CustomRate", "") ?: "" } catch (e: Exception) { "" }
    return try { s.toDouble() } catch (e: Exception) { Double.NaN }
}

// ───────── Currency conversion ─────────
var toDigits = 2; var advDigitsA = 2; var advDigitsB = 2; var advDigitsC = 2; var advDigitsD = 2
/**
 * Picks a code pair from the mobile network country. The first code is the default basic To and
 * advanced B currency; the second is the default advanced C currency. Example: country "jp"
 * upper-cases to "JP" and gives (JPY, EUR). A missing TelephonyManager or an unlisted country
 * gives (EUR, GBP).
 */
fun getDefaultCurrencyPair(): Pair<String, String> {
    val tm = mContext!!.getSystemService(Context.TELEPHONY_SERVICE) as? TelephonyManager ?: return Pair("EUR", "GBP")
    return when (tm.networkCountryIso.uppercase(Locale.US)) {
        "US" -> Pair("EUR", "CAD")
        "JP" -> Pair("JPY", "EUR")
        "KR" -> Pair("KRW", "EUR")
        "CN" -> Pair("CNY", "EUR")
        "TW" -> Pair("TWD", "CNY")
        "HK" -> Pair("HKD", "CNY")
        "VN" -> Pair("VND", "KRW")
        "TH" -> Pair("THB", "JPY")
        "ID" -> Pair("IDR", "JPY")
        "PH" -> Pair("PHP", "JPY")
        "MY" -> Pair("MYR", "SGD")
        "SG" -> Pair("SGD", "HKD")
        "AU" -> Pair("AUD", "EUR")
        "IN" -> Pair("INR", "EUR")
        "GB" -> Pair("GBP", "EUR")
        "BR" -> Pair("BRL", "EUR")
        "CA" -> Pair("CAD", "EUR")
        "MX" -> Pair("MXN", "EUR")
        "AR" -> Pair("ARS", "BRL")
        "RU" -> Pair("RUB", "EUR")
        "IL" -> Pair("ILS", "EUR")
        "TR" -> Pair("TRY", "EUR")
        "PE" -> Pair("PEN", "EUR")
        "SA" -> Pair("SAR", "AED")
        else -> Pair("EUR", "GBP")
    }
}

/**
 * Works as a toggle: when a custom rate is set, the call only clears it and recalculates, without
 * showing the dialog.
 */
fun showRateDialog() {
    if (!getCustomRate().isNaN()) {
        // A custom rate is set: clear it and return to automatic rates
        prefs!!.edit().remove("CustomRate").apply(); recalculate(); return
    }
    val view = LayoutInflater.from(requireContext()).inflate(R.layout.dialog_rate, requireView().parent as ViewGroup, false) as LinearLayout
    // Formatter for the two rate values shown in the dialog; trailing zeros are allowed to drop
    // because the minimum fraction digits is 0.
    val df = DecimalFormat().also { SharedHelpers.configureDecimalFormat(Locale.US, it, false, 1, 6); it.minimumFractionDigits = 0 }
    // The current rate for 1 unit of fromCode. Example: with cached USD 1.0 and EUR 0.9, "1"
    // converts to 0.9. The value falls back to 1.0 if conversion returns an empty string.
    val convRaw = convertValue("1", fromCode, false, 2, toCode)
    val convVal = try { convRaw.toDouble() } catch (e: Exception) { 1.0 }
    val d = mContext!!.resources.getDimensionPixelSize(R.dimen.calc_button_margin)
    // The dialog edits a pair: minValue is the fromCode side, starting at 1, and maxValue is the
    // toCode side, starting at the current converted rate.
    val rateInfo = EditorState().also { it.minValue = 1.0; it.maxValue = try { convertValue("1", fromCode, false, 2, toCode).toDouble() } catch (e: Exception) { 1.0 } }
    val minusRow = view.findViewById<LinearLayout>(R.id.dialog_rate_minus)
    CalculatorUtils2.setFieldBackground(mContext, minusRow, themeIndex, d, 0, d, 0, true)
    val plusRow = view.findViewById<LinearLayout>(R.id.dialog_rate_plus)
    CalculatorUtils2.setFieldBackground(mContext, plusRow, themeIndex, d, 0, d, 0, true)
    val minusValue = view.findViewById<TextView>(R.id.dialog_minus_value)
    minusValue.setTextColor(CalculatorUtils2.getTextColor(themeIndex, true)); minusValue.text = PickerDialogHelper.formatNumber(df.format(rateInfo.minValue), numberFormat, decimalSeparator, false)
    val plusValue = view.findViewById<TextView>(R.id.dialog_plus_value)
    plusValue.setTextColor(CalculatorUtils2.getTextColor(themeIndex, true)); plusValue.text = PickerDialogHelper.formatNumber(df.format(rateInfo.maxValue), numberFormat, decimalSeparator, false)
    view.findViewById<TextView>(R.id.dialog_minus_label).let { it2 -> it2.setTextColor(CalculatorUtils2.getTextColor(themeIndex, true)); it2.text = fromCode }
    view.findViewById<TextView>(R.id.dialog_plus_label).let { it2 -> it2.setTextColor(CalculatorUtils2.getTextColor(themeIndex, true)); it2.text = toCode }
    view.findViewById<TextView>(R.id.dialog_rate_label).let { it2 -> it2.setTextColor(CalculatorUtils2.getTextColor(themeIndex, true)); it2.text = "=" }
    // Row 0 edits the fromCode value and row 1 the toCode value; both work on the shared rateInfo.
    minusRow.setOnClickListener(RateRowClickListener(0, minusValue, df, rateInfo, this))

    plusRow.setOnClickListener(RateRowClickListener(1, plusValue, df, rateInfo, this))
    PickerDialogHelper.createDialogBuilder(mContext!!).apply {
        setTitle(R.string.menu_currency_rate_apply); setView(view)
        // RateConfirmListener receives both the edited pair and the original rate convVal.
        setPositiveButton(android.R.string.ok, RateConfirmListener(rateInfo, convVal, this@CurrencyConverterFragment))
        setNegativeButton(android.R.string.cancel, null); show(mContext)
    }
}

// Value editors for the basic and advanced fields
fun pickFromCurrency() {
    // Opens the value editor for the From amount, titled with the currency name and limited to 12
    // like keypad input. CurrencyPickerCallback with id 0 receives the result.
    val cur = getCurrencyNameOf(fromCode)
    CalculatorUtils2.showValueEditor(this, cur, DecimalValue(inputFrom), PickerDialogHelper.inputLimit(12), DecimalValue.editorMode, CurrencyPickerCallback(this, 0))
}

fun pickToCurrency() {
    // The same as pickFromCurrency, but for the To amount and callback id 1.
    val cur = getCurrencyNameOf(toCode)
    CalculatorUtils2.showValueEditor(this, cur, DecimalValue(inputTo), PickerDialogHelper.inputLimit(12), DecimalValue.editorMode, CurrencyPickerCallback(this, 1))
}

fun pickCurrency(id: Int) {
    // Returns without opening the editor when id is outside 10–13 or that field has no currency.
    val code = when(id) { 10 -> {if(advFromCode.isEmpty())return; advFromCode}; 11 -> {if(advToCodeB.isEmpty())return; advToCodeB}; 12->{if(advToCodeC.isEmpty())return; advToCodeC}; 13 -> {if(advToCodeD.isEmpty())return; advToCodeD}; else->return }
    val valD = when(id) { 10 -> DecimalValue(advInputA); 11->DecimalValue(advInputB); 12->DecimalValue(advInputC); else->DecimalValue(advInputD) }
    val cur = getCurrencyNameOf(code)
    CalculatorUtils2.showValueEditor(this, cur, valD, PickerDialogHelper.inputLimit(12), DecimalValue.editorMode, CurrencyActionListener(id, this, 3))
}

/**
 * Converts input from one code to another and returns a US-formatted string. digits is the fewest
 * fraction digits tried; the method formats with d = digits up to 6 until hasSignificantDigits
 * accepts the text. The result is empty for unparsable input, any formatting exception, or output
 * containing "S".
 */
fun convertValue(input: String, from: String, basic: Boolean, digits: Int, toC: String): String {
    val rates = rateCache
    val inputD = try { input.toDouble() } catch (e: Exception) { Double.NaN }
    // Empty or non-numeric input gives an empty result, which the callers show as an empty field.
    if (inputD.isNaN()) return ""
    // A custom rate applies only in basic mode; advanced fields always use the cached rates.
    val custom = if (!advancedMode) getCustomRate() else Double.NaN
    var rate: Double
    if (custom.isNaN()) {
        val fromRate = rates[from]?.second ?: 1.0
        val toRate = rates[toC]?.second ?: 1.0
        // Example: with rates USD 1.0 and EUR 0.9, USD→EUR gives 0.9 / 1.0 = 0.9 per unit, and
        // EUR→USD gives 1.0 / 0.9 ≈ 1.111. A code missing from the cache counts as 1.0.
        rate = toRate / fromRate
    } else if (basic) { rate = 1.0 / custom } else rate = custom
    val result = inputD * rate
    try {
        var found = -1
        var fmtResult = ""
        // Example: result 9.0 with digits 2 and basic false formats "9.00" at d = 2. If
        // hasSignificantDigits rejects it, d = 3 gives "9.000", and so on up to d = 6.
        for (d in digits until 7) {
            // With basic true the minimum is 0, so trailing zeros drop: 1.5 at d = 2 gives "1.5"
            // rather than "1.50".
            val min = if (basic) 0 else d
            val df = DecimalFormat().also { it.decimalFormatSymbols = DecimalFormatSymbols(Locale.US); it.isGroupingUsed = false; it.minimumIntegerDigits = 1; it.maximumFractionDigits = d; it.minimumFractionDigits = min }
            fmtResult = df.format(result)
            if (PickerDialogHelper.hasSignificantDigits(2, fmtResult)) { found = d; break }
        }
        // Fall back to the value formatter when no digit count fits or the value is too large
        var useScii = found == -1
        // Values at or above overflowLimit also go to formatValue, as does any result for which no
        // digit count passed the check.
        val bc = DecimalValue(result, false)
        if (bc.compareTo(PickerDialogHelper.overflowLimit) >= 0) useScii = true
        if (useScii) fmtResult = PickerDialogHelper.formatValue(DecimalValue(result, false), DecimalFormat().also { it.decimalFormatSymbols = DecimalFormatSymbols(Locale.US); it.isGroupingUsed = false; it.minimumIntegerDigits = 1; it.maximumFractionDigits = 6; it.minimumFractionDigits = 0 }, null)
        // Output containing "S" is treated as unusable and becomes an empty string.
        if (fmtResult.contains("S")) return ""
        return fmtResult
    } catch (e: Exception) { return "" }
}

/**
 * Shortens the From amount that recalculate derived from the To field. It keeps dropping fraction
 * digits while converting the shortened From back still reproduces inputTo exactly, and never goes
 * below fromCode's currency digits. Example: for "12.345679" with 2 currency digits, it tries 5,
 * 4, 3 and then 2 decimals, and keeps the last length that converted back to the same To string.
 */
fun computeOtherValue(): String {
    // Both fields must hold a value; otherwise this returns "", and recalculate then clears
    // inputFrom.
    if (inputFrom.isEmpty() || inputTo.isEmpty()) return ""
    var fromVal = inputFrom
    val digits = CalculatorUtils.currencyDigits(fromCode)
    val d = DecimalValue(inputFrom)
    val sL = CalculatorUtils.splitString(inputFrom, '.', 2, false)
    val sT = CalculatorUtils.splitString(inputTo, '.', 2, false)
    // Element 1 of each split is the fraction part. dT is the number of digits the To field shows,
    // and the round trip below uses at least that many.
    val dL = sL[1].length; val dT = sT[1].length
    if (dL <= digits) return fromVal
    // Drop fraction digits while the converted value still gives the same result
    for (i in (dL - 1) downTo digits) {
        // Each step rounds the original value, not the previous trimmed one, to i places.
        val tr = d.setScale(i, 4, false)
        val df = DecimalFormat().also { SharedHelpers.configureDecimalFormat(Locale.US, it, false, 1, i); it.minimumFractionDigits = i }
        val trimLe = DecimalValue.format(tr, df)
        // The trimmed From is converted back the forward way, with at least as many digits as the
        // To field shows, so the comparison below is like for like.
        val rl = convertValue(trimLe, fromCode, false, maxOf(toDigits, dT), toCode)
        val bv = DecimalValue(rl)
        // A failed or differing round trip stops trimming and keeps the last accepted length.
        if (bv.isInvalid || bv != DecimalValue(inputTo)) return fromVal
        fromVal = trimLe
    }
    return fromVal
}

/**
 * Redraws the whole screen for the current mode from the state fields. Every edit path ends here,
 * so the views are rewritten from the input strings each time.
 */
fun updateDisplay() {
    val d = mContext!!.resources.getDimensionPixelSize(R.dimen.calc_button_margin)
    // Focus is requested first; requestCurrentFocus does nothing unless the fragment is resumed.
    requestCurrentFocus()
    if (advancedMode) {
        // ── Adv mode ──
        keypad!!.addIconKey("next", 3, 1, R.drawable.ic_nexta, 1, buttonListener)
        keypad!!.setLongPressListener("next", null)
        // An empty or unknown code shows an empty button, because getCurrencyNameOf returns "".
        advButtonA!!.text = getCurrencyNameOf(advFromCode)
        advButtonB!!.text = getCurrencyNameOf(advToCodeB)
        advButtonC!!.text = getCurrencyNameOf(advToCodeC)
        advButtonD!!.text = getCurrencyNameOf(advToCodeD)
        // Amounts get locale formatting only here. When formatNumber returns the marker string
        // compared below, the field is left empty; the cursor is then moved to the end.
        val v = PickerDialogHelper.formatNumber(advInputA, numberFormat, decimalSeparator, false)
            if (v == "bGBr") { editTextAdvA!!.setText("") } else editTextAdvA!!.setText(v)
            SharedHelpers.moveCursorToEnd(editTextAdvA, editTextAdvA)
            val v2 = PickerDialogHelper.formatNumber(advInputB, numberFormat, decimalSeparator, false)
            if (v2 == "bGBr") { editTextAdvB!!.setText("") } else editTextAdvB!!.setText(v2)
            SharedHelpers.moveCursorToEnd(editTextAdvB, editTextAdvB)
            val v3 = PickerDialogHelper.formatNumber(advInputC, numberFormat, decimalSeparator, false)
            if (v3 == "bGBr") { editTextAdvC!!.setText("") } else editTextAdvC!!.setText(v3)
            SharedHelpers.moveCursorToEnd(editTextAdvC, editTextAdvC)
            val v4 = PickerDialogHelper.formatNumber(advInputD, numberFormat, decimalSeparator, false)
            if (v4 == "bGBr") { editTextAdvD!!.setText("") } else editTextAdvD!!.setText(v4)
            SharedHelpers.moveCursorToEnd(editTextAdvD, editTextAdvD)
            // Every field first gets the plain background and the active one then gets the focused
            // background, so only one field is highlighted.
            CalculatorUtils2.setFieldBackground(mContext, editTextAdvA, themeIndex, d, 0, d, 0, false)
            CalculatorUtils2.setFieldBackground(mContext, editTextAdvB, themeIndex, d, 0, d, 0, false)
            CalculatorUtils2.setFieldBackground(mContext, editTextAdvC, themeIndex, d, 0, d, 0, false)
            CalculatorUtils2.setFieldBackground(mContext, editTextAdvD, themeIndex, d, 0, d, 0, false)
            // highlight active adv field
            when (activeField) {
                10 -> CalculatorUtils2.setFocusedFieldBackground(mContext, editTextAdvA, themeIndex, d, d)
                11 -> CalculatorUtils2.setFocusedFieldBackground(mContext, editTextAdvB, themeIndex, d, d)
                12 -> CalculatorUtils2.setFocusedFieldBackground(mContext, editTextAdvC, themeIndex, d, d)
                13 -> CalculatorUtils2.setFocusedFieldBackground(mContext, editTextAdvD, themeIndex, d, d)
            }
        } else {
            // A custom rate changes the colours and the status text below.
            val isCustom = !getCustomRate().isNaN()
            val timestamp = Date(ratesTimestamp)
            // The date and both time forms use CalculatorUtils.getLocale, and the resource string
            // decides which of the three it shows.
            val dateStr = DateFormat.getDateInstance(DateFormat.MEDIUM, CalculatorUtils.getLocale(mContext)).format(timestamp)
            val timeStr12 = DateFormat.getTimeInstance(DateFormat.SHORT, CalculatorUtils.getLocale(mContext)).format(timestamp)
            val ctx24 = CalculatorUtils.getLocale(mContext)
            val timeStr24 = SimpleDateFormat(pattern24, ctx24).format(timestamp)
            keypad!!.addIconKey("flip", 3, 1, R.drawable.ic_switch_horiz, 1, buttonListener)
            keypad!!.setLongPressListener("flip", keyListener)
            fromCurrencyButton!!.text = getCurrencyNameOf(fromCode)
            toCurrencyButton!!.text = getCurrencyNameOf(toCode)
            // Example: at a 0.9 rate the line reads "* 1 USD = 0.9… EUR", with the number in the
            // locale's format. With a custom rate, the number reflects that rate.
            openAdvCurrencyPicker!!.text = templateRate.replace(placeholderFromCode, fromCode)
                .replace(placeholderToVal, PickerDialogHelper.formatNumber(convertValue("1", fromCode, false, 2, toCode), numberFormat, decimalSeparator, false))
                .replace(placeholderToCode, toCode)
            // A per-theme accent colour marks a custom rate; unknown theme indices use the same
            // colour as theme 0.
            openAdvCurrencyPicker!!.setTextColor(if (!isCustom) CalculatorUtils2.getTextColor(themeIndex, true) else when (themeIndex) {
                0 -> 0xFF0000FFL.toInt(); 1 -> 0xFF43A047L.toInt(); 2, 10 -> 0xFFC62828L.toInt()
                3 -> 0xFF7C4DFFL.toInt(); 4 -> 0xFFFF185BL.toInt(); 5 -> 0xFF304FFEL.toInt()
                6, 7 -> 0xFF2962FFL.toInt(); 8 -> 0xFF00897BL.toInt(); 9 -> 0xFFFF5722L.toInt()
                11 -> 0xFF92BDB8L.toInt(); 12 -> 0xFFEF6C00L.toInt(); 13 -> 0xFF689F38L.toInt()
                14 -> 0xFF6200EAL.toInt()
                else -> 0xFF0000FFL.toInt()
            })
            // While the timestamp is 0, the status line is left as it was.
            if (ratesTimestamp != 0L) {
                if (!isCustom) {
                    // Time of the last rate update
                    openFromCurrencyPicker!!.text = mContext!!.getString(R.string.menu_currency_update_time).replace(placeholderDate, dateStr)
                        .replace(placeholder12Hour, timeStr12)
                        .replace(placeholder24Hour, timeStr24)
                    openFromCurrencyPicker!!.setTextColor(CalculatorUtils2.getTextColor(themeIndex, true))
                    openFromCurrencyPicker!!.typeface = Typeface.DEFAULT
                    openAdvCurrencyPicker!!.typeface = Typeface.DEFAULT
                } else {
                    // Custom rate notice
                    openFromCurrencyPicker!!.setText(R.string.menu_currency_rate_apply)
                    openFromCurrencyPicker!!.setTextColor(
                        when(themeIndex) {
                            1 -> 0xFF43A047L.toInt(); 2, 10 -> 0xFFC62828L.toInt(); 3 -> 0xFF7C4DFFL.toInt()
                            4 -> 0xFFFF185BL.toInt(); 5 -> 0xFF304FFEL.toInt(); 6, 7 -> 0xFF2962FFL.toInt()
                            8 -> 0xFF00897BL.toInt(); 9 -> 0xFFFF5722L.toInt(); 11 -> 0xFF92BDB8L.toInt()
                            12 -> 0xFFEF6C00L.toInt(); 13 -> 0xFF689F38L.toInt(); 14 -> 0xFF6200EAL.toInt()
                            else -> 0xFF0000FFL.toInt()
                        }
                    )
                    // Bold text on both lines marks that a custom rate is active.
                    openFromCurrencyPicker!!.typeface = Typeface.DEFAULT_BOLD
                    openAdvCurrencyPicker!!.typeface = Typeface.DEFAULT_BOLD
                }
            }
            // editTextFrom/To
            val displayFrom = PickerDialogHelper.formatNumber(inputFrom, numberFormat, decimalSeparator, false)
            // Uses the same empty-marker rule as the advanced fields.
            if (displayFrom == "bGBr") { editTextFrom!!.setText("") } else editTextFrom!!.setText(displayFrom)
            SharedHelpers.moveCursorToEnd(editTextFrom, editTextFrom)
            val displayTo = PickerDialogHelper.formatNumber(inputTo, numberFormat, decimalSeparator, false)
            if (displayTo == "bGBr") { editTextTo!!.setText("") } else editTextTo!!.setText(displayTo)
            SharedHelpers.moveCursorToEnd(editTextTo, editTextTo)
            CalculatorUtils2.setFieldBackground(mContext, editTextFrom, themeIndex, d, 0, d, 0, false)
            CalculatorUtils2.setFieldBackground(mContext, editTextTo, themeIndex, d, 0, d, 0, false)
            // Highlights the active basic field; advanced ids highlight nothing here.
            when(activeField) { 0 -> CalculatorUtils2.setFocusedFieldBackground(mContext, editTextFrom, themeIndex, d, d); 1 -> CalculatorUtils2.setFocusedFieldBackground(mContext, editTextTo, themeIndex, d, d) }
        }
    }

fun requestCurrentFocus() {
    if (!isResumed) return
    // Ids outside 0, 1 and 10–13 request no focus.
    when(activeField) { 0 -> editTextFrom!!.requestFocus(); 1 -> editTextTo!!.requestFocus(); 10 -> editTextAdvA!!.requestFocus(); 11 -> editTextAdvB!!.requestFocus(); 12 -> editTextAdvC!!.requestFocus(); 13 -> editTextAdvD!!.requestFocus() }
}

fun getCurrencyNameOf(code: String): String {
    // Returns "" for unknown or empty codes, which callers show as a blank label.
    return rateCache[code]?.first ?: ""
}

// ───────── Keypad listeners ─────────
val buttonListener = ClickListener(this, 1)
/**
 * Long-press handler for "erase" and "flip". Like buttonListener, it is created when the fragment
 * is constructed, before onViewCreated registers it.
 */
val keyListener = TagLongClickListener(this, 2)

/**
 * Applies one keypad action, given by numeric id, to activeField's string. Ids: 0–10 are digits
 * and "00", 11 the separator, 12 erase, 13 flip codes, 14 clear, 19 the value editor, 21 and 22
 * the previous and next field, 25 swap amounts and codes. Edits that change a value go through
 * recalculate so linked fields follow.
 */
fun onKey(id: Int) {
    when (id) {
        in 0..10 -> {
            // Id 10 comes from the "00" key.
            val digit = CalculatorUtils.toDigitString(id, 10)
            when (activeField) {
                // Appended text is cut back to 12 characters, the same limit the value editors
                // use.
                0 -> { inputFrom = SharedHelpers.appendDigit(inputFrom, digit, false); if (inputFrom.length>12)inputFrom=inputFrom.substring(0,12); recalculate() }
                1 -> { inputTo = SharedHelpers.appendDigit(inputTo, digit, false); if (inputTo.length>12)inputTo=inputTo.substring(0,12); recalculate() }
                10 -> { advInputA = SharedHelpers.appendDigit(advInputA, digit, false); if (advInputA.length>12)advInputA=advInputA.substring(0,12); recalculate() }
                11 -> { advInputB = SharedHelpers.appendDigit(advInputB, digit, false); if (advInputB.length>12)advInputB=advInputB.substring(0,12); recalculate() }
                12 -> { advInputC = SharedHelpers.appendDigit(advInputC, digit, false); if (advInputC.length>12)advInputC=advInputC.substring(0,12); recalculate() }
                13 -> { advInputD = SharedHelpers.appendDigit(advInputD, digit, false); if (advInputD.length>12)advInputD=advInputD.substring(0,12); recalculate() }
            }
        }
        // Decimal separator
        11 -> when(activeField) {
            // Empty input becomes "0.". Otherwise '.' is added only when none is present and the
            // string is under 12 characters. Only a redraw follows, because a trailing separator
            // does not change the value.
            0 -> { if(SharedHelpers.trimmedLength(inputFrom)==0) inputFrom="0." else if(inputFrom.isNotEmpty()&&!inputFrom.replace(".","colon").contains("colon")&&inputFrom.length<12) inputFrom=StringUtils.concat(inputFrom,"."); updateDisplay() }
            1 -> { if(SharedHelpers.trimmedLength(inputTo)==0) inputTo="0." else if(inputTo.isNotEmpty()&&!inputTo.replace(".","colon").contains("colon")&&inputTo.length<12) inputTo=StringUtils.concat(inputTo,"."); updateDisplay() }
            10 -> { if(SharedHelpers.trimmedLength(advInputA)==0) advInputA="0." else if(advInputA.isNotEmpty()&&!advInputA.replace(".","colon").contains("colon")&&advInputA.length<12) advInputA=StringUtils.concat(advInputA,"."); updateDisplay() }
            11 -> { if(SharedHelpers.trimmedLength(advInputB)==0) advInputB="0." else if(advInputB.isNotEmpty()&&!advInputB.replace(".","colon").contains("colon")&&advInputB.length<12) advInputB=StringUtils.concat(advInputB,"."); updateDisplay() }
            12 -> { if(SharedHelpers.trimmedLength(advInputC)==0) advInputC="0." else if(advInputC.isNotEmpty()&&!advInputC.replace(".","colon").contains("colon")&&advInputC.length<12) advInputC=StringUtils.concat(advInputC,"."); updateDisplay() }
            13 -> { if(SharedHelpers.trimmedLength(advInputD)==0) advInputD="0." else if(advInputD.isNotEmpty()&&!advInputD.replace(".","colon").contains("colon")&&advInputD.length<12) advInputD=StringUtils.concat(advInputD,"."); updateDisplay() }
        }
        // Open the value editor for the active field
        19 -> when(activeField) { 0 -> pickFromCurrency(); 1 -> pickToCurrency(); 10 -> pickCurrency(10); 11 -> pickCurrency(11); 12 -> pickCurrency(12); 13 -> pickCurrency(13) }
        // Erase recalculates from the shortened string; an empty input stays empty and clears the
        // linked fields.
        12 -> when(activeField) { 0 -> { if(inputFrom.isNotEmpty()) inputFrom=StringUtils.removeChars(1,0,inputFrom); recalculate() }; 1 -> { if(inputTo.isNotEmpty()) inputTo=StringUtils.removeChars(1,0,inputTo); recalculate() }; 10 -> { if(advInputA.isNotEmpty()) advInputA=StringUtils.removeChars(1,0,advInputA); recalculate() }; 11 -> { if(advInputB.isNotEmpty()) advInputB=StringUtils.removeChars(1,0,advInputB); recalculate() }; 12 -> { if(advInputC.isNotEmpty()) advInputC=StringUtils.removeChars(1,0,advInputC); recalculate() }; 13 -> { if(advInputD.isNotEmpty()) advInputD=StringUtils.removeChars(1,0,advInputD); recalculate() } }
        // Swaps only the codes and keeps the amounts, then recalculates from the active field;
        // savePreferences also drops any custom rate. The key is ignored in advanced mode.
        13 -> { if (!advancedMode) { val tmp=fromCode; fromCode=toCode; toCode=tmp; toDigits=CalculatorUtils.currencyDigits(toCode); savePreferences(); recalculate() } }
        14 -> { // quick-clear
            if (inputFrom.isNotEmpty()) {
                // Example: the first clear in a new window gets -1 from clearAndSave and
                // increments to 0, so nothing is logged. A second clear before hasElapsed reports
                // the window over reaches 1 and is logged.
                clearAndSave(); clearCount++
                if (clearCount >= 1) { mContext?.let { FirebaseAnalytics.getInstance(it).logEvent("user_action_subclear_cur", null) } }
                PickerDialogHelper.recordUsage(mContext, "subclear", clearCount, null)
            }
            // Clears only the current mode's fields; the counting above checks inputFrom in both
            // modes.
            if (advancedMode) { advInputA = ""; advInputB = ""; advInputC = ""; advInputD = "" }
            else { inputFrom = ""; inputTo = "" }
            updateDisplay()
        }
        21 -> { // cursor_up: previous field
            // Steps backwards, wrapping from 10 to 13, and skips fields without a code. Example: B
            // set, C and D empty, at 10: 9 wraps to 13, then moves to 12, then stops at 11.
            if (advancedMode) { do { if (--activeField == 9) activeField = 13 } while ((activeField != 13 || advToCodeD.isEmpty()) && (activeField != 12 || advToCodeC.isEmpty()) && (activeField != 11 || advToCodeB.isEmpty()) && activeField != 10) }
            else activeField = 0
            updateDisplay()
        }
        22 -> { // cursor_down: next field
            // Steps forwards and wraps to 10 after 13, skipping fields without a code. Example: C
            // empty, D set, at 11: 12 is skipped and it stops at 13.
            if (advancedMode) { do { activeField++; if (activeField > 13) { activeField = 10; break } } while ((activeField != 11 || advToCodeB.isEmpty()) && (activeField != 12 || advToCodeC.isEmpty()) && (activeField != 13 || advToCodeD.isEmpty())) }
            else activeField = 1
            updateDisplay()
        }
        // Swaps amounts and codes together, so no recalculation is needed: 10 USD = 9 EUR becomes
        // 9 EUR = 10 USD. The key is ignored in advanced mode.
        25 -> { if (!advancedMode) { val tmpV=inputFrom; inputFrom=inputTo; inputTo=tmpV; val tmpC=fromCode; fromCode=toCode; toCode=tmpC; toDigits=CalculatorUtils.currencyDigits(toCode); savePreferences(); updateDisplay() } } // swap values and currencies
    }
}

/**
 * Maps keypad and hardware key names to onKey ids. "tab" acts like flip and "erase_long" like
 * clear. The two hardware separator keys count only when they match the locale's separator.
 */
fun onKeyPressed(key: String) {
    when (key) {
        "0" -> onKey(0); "00" -> onKey(10)
        "1" -> onKey(1); "2" -> onKey(2); "3" -> onKey(3); "4" -> onKey(4)
        "5" -> onKey(5); "6" -> onKey(6); "7" -> onKey(7); "8" -> onKey(8); "9" -> onKey(9)
        "colon" -> onKey(11)
        "erase" -> onKey(12); "flip" -> onKey(13); "tab" -> onKey(13)
        "clear", "erase_long" -> onKey(14); "calc" -> onKey(19)
        "flip_long" -> onKey(25)
        "colon_period" -> if (decimalSeparator.toString() != ".") return else onKey(11)
        "colon_comma" -> if (decimalSeparator.toString() == ".") return else onKey(11)
        "cursor_up" -> onKey(21); "next", "cursor_down" -> onKey(22)
        "alpha_a" -> if (!advancedMode) showCurrencyDialog(0)
        "alpha_r" -> checkNetworkAndFetch()
        "alpha_z" -> if (!advancedMode) showCurrencyDialog(1)
    }
}

/**
 * Ids 0 and 1 open the basic currency picker for From and To. Ids 10–13 open a list for that
 * advanced field, and only B, C and D get a delete action, so field A always keeps a currency.
 */
fun showCurrencyDialog(id: Int) {
    when (id) {
        0 -> { CalculatorUtils2.showCurrencyPicker(this, R.string.menu_currency_csel, "ABF", false, CurrencySelectCallback(this, 0)) }
        1 -> { CalculatorUtils2.showCurrencyPicker(this, R.string.menu_currency_csel, "ABF", false, CurrencySelectCallback(this, 1)) }
        10,11,12,13 -> { val currentCode = when(id) { 10 -> advFromCode; 11 -> advToCodeB; 12 -> advToCodeC; 13 -> advToCodeD; else -> "USD" }; val picker = AlertBuilder(this, currentCode); picker.onSelected = CurrencyActionListener(this, id, 1); if (id != 10) { val m = ViewActionHandler(this, picker, id, 2); picker.extraIcon = R.drawable.ic_delete; picker.extraAction = m }; picker.show(mContext!!.getString(R.string.menu_clear_cur_msg)) }
    }
}

fun clearAndSave() {
    // Starts a new quick-clear window when hasElapsed reports the previous one over. clearCount
    // becomes -1 if From has a value, so the increment in onKey(14) brings it to 0; otherwise it
    // becomes 0.
    if (CalculatorUtils.hasElapsed(lastClearTime, 60L)) { clearCount = if (inputFrom.isNotEmpty()) -1 else 0; lastClearTime = System.currentTimeMillis() }
}

/**
 * Fetches only when the active network reports both the INTERNET and VALIDATED capabilities;
 * otherwise it shows the no-network alert.
 */
fun checkNetworkAndFetch() {
    val ctx = mContext
    if (ctx != null) {
        val cm = ctx.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val nw = cm.activeNetwork
        if (nw != null) {
            val caps = cm.getNetworkCapabilities(nw)
            if (caps != null && caps.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET) && caps.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)) {
                fetchRates(); return
            }
        }
    }
    PickerDialogHelper.createAlertBuilder(mContext!!).apply { setTitle(R.string.menu_currency_alert); setMessage(R.string.menu_currency_renet_msg); setPositiveButton(android.R.string.ok, null); show(mContext) }
}

fun fetchRates() {
    // As in showRateDialog, a set custom rate makes this call clear it instead of fetching.
    if (!getCustomRate().isNaN()) { prefs!!.edit().remove("CustomRate").apply(); recalculate(); return }
    // At most one request per minute
    if (ratesTimestamp + 60_000L <= System.currentTimeMillis()) {
        // Reached only when the cached rates are at least 60,000 ms old; an earlier call starts no
        // request.
        val pd = Reader2(mContext, null, mContext!!.getString(R.string.menu_currency_fetch), 22)
        var key = ""
        try {
            val fallback = "WnhmdnFDVFJidGVYeHlReDVxeEVCakJZcTZHM3pMdTFzR2ZEdU43c01jN3BEV25haC9LVmE4MWtBL2RxRElPMVhMZGV3bjQxeXRUamVVS0tkUWtUZTdrRnMwbDZ6VGQyejljQTQ4ZmZyakE9"
            val keyPrefs = PrefsHelper.getPreferences(mContext!!.applicationContext)
            val stored = try { keyPrefs?.getString("fbconfig_sha_data_arw", "") ?: "" } catch (e: Exception) { "" }
            val trimmed = stored.trim()
            // A non-blank stored string takes priority over the built-in one. Any decoding failure
            // leaves key empty, and the request still starts.
            val bytes = Base64.decode(if (trimmed.isNotEmpty()) trimmed else fallback, 11)
            key = Decoder(9).decode(String(bytes, StandardCharsets.UTF_8))
        } catch (e: Exception) { }
        val initAction = InitAction(0, pd, this)
        val callback = CallbackDispatcher(9, pd, this)
        // The request runs on a plain background thread. InitAction and CallbackDispatcher each
        // receive pd and this fragment.
        Thread(com.amazon.aps.shared.util.BackgroundJob(LocaleHelper.instance, key, initAction, callback, 8)).start()
    }
}

/**
 * Recomputes every field linked to activeField, then redraws. Field 0 fills To using toDigits;
 * field 1 fills From and shortens it with computeOtherValue. An advanced field fills each other
 * field that has a currency, using that field's digit count. Targets without a currency, and all
 * targets when the source is empty or not numeric, become "".
 */
fun recalculate() {
    when (activeField) {
        0 -> inputTo = if (inputFrom.isNotEmpty() && PickerDialogHelper.isNumeric(inputFrom)) convertValue(inputFrom, fromCode, false, toDigits, toCode) else ""
        // Order matters: computeOtherValue reads the inputFrom written just before it, and the
        // basic flag makes convertValue use the To→From form of a custom rate.
        1 -> { inputFrom = if (inputTo.isNotEmpty() && PickerDialogHelper.isNumeric(inputTo)) convertValue(inputTo, toCode, true, 6, fromCode) else ""; inputFrom = computeOtherValue() }
        // Example: A = "100" USD with B in EUR at rate 0.9 fills B with about 90 formatted with
        // advDigitsB, while D with no code stays "".
        10 -> { advInputB = if (advToCodeB.isNotEmpty() && advInputA.isNotEmpty() && PickerDialogHelper.isNumeric(advInputA)) convertValue(advInputA, advFromCode, false, advDigitsB, advToCodeB) else ""; advInputC = if (advToCodeC.isNotEmpty() && advInputA.isNotEmpty() && PickerDialogHelper.isNumeric(advInputA)) convertValue(advInputA, advFromCode, false, advDigitsC, advToCodeC) else ""; advInputD = if (advToCodeD.isNotEmpty() && advInputA.isNotEmpty() && PickerDialogHelper.isNumeric(advInputA)) convertValue(advInputA, advFromCode, false, advDigitsD, advToCodeD) else "" }
        11 -> { advInputA = if (advFromCode.isNotEmpty() && advInputB.isNotEmpty() && PickerDialogHelper.isNumeric(advInputB)) convertValue(advInputB, advToCodeB, false, advDigitsA, advFromCode) else ""; advInputC = if (advToCodeC.isNotEmpty() && advInputB.isNotEmpty() && PickerDialogHelper.isNumeric(advInputB)) convertValue(advInputB, advToCodeB, false, advDigitsC, advToCodeC) else ""; advInputD = if (advToCodeD.isNotEmpty() && advInputB.isNotEmpty() && PickerDialogHelper.isNumeric(advInputB)) convertValue(advInputB, advToCodeB, false, advDigitsD, advToCodeD) else "" }
        12 -> { advInputA = if (advFromCode.isNotEmpty() && advInputC.isNotEmpty() && PickerDialogHelper.isNumeric(advInputC)) convertValue(advInputC, advToCodeC, false, advDigitsA, advFromCode) else ""; advInputB = if (advToCodeB.isNotEmpty() && advInputC.isNotEmpty() && PickerDialogHelper.isNumeric(advInputC)) convertValue(advInputC, advToCodeC, false, advDigitsB, advToCodeB) else ""; advInputD = if (advToCodeD.isNotEmpty() && advInputC.isNotEmpty() && PickerDialogHelper.isNumeric(advInputC)) convertValue(advInputC, advToCodeC, false, advDigitsD, advToCodeD) else "" }
        13 -> { advInputA = if (advFromCode.isNotEmpty() && advInputD.isNotEmpty() && PickerDialogHelper.isNumeric(advInputD)) convertValue(advInputD, advToCodeD, false, advDigitsA, advFromCode) else ""; advInputB = if (advToCodeB.isNotEmpty() && advInputD.isNotEmpty() && PickerDialogHelper.isNumeric(advInputD)) convertValue(advInputD, advToCodeD, false, advDigitsB, advToCodeB) else ""; advInputC = if (advToCodeC.isNotEmpty() && advInputD.isNotEmpty() && PickerDialogHelper.isNumeric(advInputD)) convertValue(advInputD, advToCodeD, false, advDigitsC, advToCodeC) else "" }
    }
    updateDisplay()
}

fun setAdvancedMode(enabled: Boolean) {
    // Keeps a separate remembered focus for each mode: the field being left is saved into
    // savedBasicField or savedAdvField, and the other mode's saved field becomes active.
    advancedMode = enabled
    activity?.invalidateMenu()
    if (advancedMode) {
        if (activeField in listOf(0, 1)) savedBasicField = activeField
        advancedPanel!!.visibility = View.VISIBLE
        basicPanel!!.visibility = View.GONE
        activeField = savedAdvField
        } else {
        if (activeField in listOf(10, 11, 12, 13)) savedAdvField = activeField
        basicPanel!!.visibility = View.VISIBLE; advancedPanel!!.visibility = View.GONE
        activeField = savedBasicField
    }
    // Stores only 10 or 0, so the next onViewCreated reopens in the same mode on field 10 or 0.
    prefs!!.edit().putString("SAVE_LAST_CURRENCY_FOCUS", String.format(Locale.US, "%d", when { advancedMode -> 10; else -> 0 })).apply()
    recalculate()
}

/**
 * Persists only the current mode's codes. The basic branch also removes CustomRate, so flipping or
 * changing the pair drops a custom rate.
 */
fun savePreferences() {
    val editor = prefs!!.edit()
    if (advancedMode) { editor.putString("SAVE_LAST_CURRENCY_ADV_CA", advFromCode.trim()).putString("SAVE_LAST_CURRENCY_ADV_CB", advToCodeB.trim()).putString("SAVE_LAST_CURRENCY_ADV_CC", advToCodeC.trim()).putString("SAVE_LAST_CURRENCY_ADV_CD", advToCodeD.trim()) } else editor.putString("LastChoCur_From", fromCode.trim()).putString("LastChoCur_To", toCode.trim()).remove("CustomRate")
    editor.apply()
}

/**
 * Sets a code and its digit count together, which keeps recalculate's digit counts in step with
 * the codes; ids outside 10–13 are ignored.
 */
fun setAdvCurrency(id: Int, code: String) { when(id) { 10->{advFromCode=code; advDigitsA=CalculatorUtils.currencyDigits(code)}; 11->{advToCodeB=code; advDigitsB=CalculatorUtils.currencyDigits(code)}; 12->{advToCodeC=code; advDigitsC=CalculatorUtils.currencyDigits(code)}; 13->{advToCodeD=code; advDigitsD=CalculatorUtils.currencyDigits(code)} } }

}
