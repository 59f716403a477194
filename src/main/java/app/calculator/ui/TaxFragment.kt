/*
 * Implements a sales-tax calculator screen with four linked values: a rate percentage, an amount
 * before tax, the tax, and the total. Keypad presses arrive through handleKey, which turns tag
 * strings into numeric action codes for handleAction. Digit, separator and erase actions edit the
 * string of the focused field and, for the three amounts, record that field in activeField.
 * calculate then derives the other two amounts from that field and the rate, and updateDisplay
 * redraws all four fields. The values are kept as plain strings with '.' as separator and are
 * localized only when shown. onViewCreated loads the rate, decimal places and rounding mode from
 * SharedPreferences, and onPause/onResume save and restore the entered amounts and focus when
 * SaveLast is on.
 */
package app.calculator.ui

import android.content.Context
import android.content.SharedPreferences
import android.os.Bundle
import android.telephony.TelephonyManager
import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.core.math.MathUtils
import androidx.drawerlayout.widget.DrawerLayout
import androidx.fragment.app.Fragment
import com.bytedance.sdk.component.IL.bg.IL.SharedHelpers
import com.braleria.dlcalculator.CSVAutoSizeTextView
import com.braleria.dlcalculator.CSVGetValueEditText
import com.braleria.dlcalculator.R
import com.google.firebase.analytics.FirebaseAnalytics
import app.calculator.ui.CalculatorUtils.getStringPreference
import app.calculator.ui.CalculatorUtils.isExpired
import app.calculator.ui.CalculatorUtils2.applyStateBackground
import app.calculator.ui.CalculatorUtils2.getDecimalSeparator2
import app.calculator.ui.CalculatorUtils2.getHighlightColor
import app.calculator.ui.CalculatorUtils2.getNumberFormat
import app.calculator.ui.CalculatorUtils2.getTextColorForTheme
import app.calculator.ui.CalculatorUtils2.showAdviceDialog
import listeners.ClickListener
import settings.PrefsHelper
import strings.StringHelper
import java.math.MathContext
import java.text.DecimalFormat
import java.text.NumberFormat
import java.util.Currency
import java.util.Locale

/**
 * Holds all calculator state in mutable fields. onViewCreated must run before the keypad or field
 * methods, because it fills prefs, the formats and the view references that those methods read.
 */
class TaxFragment : Fragment() {

    /**
     * Built in onViewCreated on top of keypadFrame. Its keys report presses through keypadListener
     * and keypadLongListener.
     */
    var keypad: KeypadView? = null

    /**
     * Set in onAttach and used as the context for analytics and for showFullScreenAd. It stays
     * null until the fragment is attached, so the calls guarded by let are skipped before then.
     */
    var hostContext: Context? = null

    /**
     * Raw rate text as typed, with '.' as separator, limited to 5 characters by handleAction. It
     * is saved to prefs under SKEY_TAX_RATE_A on every change.
     */
    var rateText: String = ""
    /**
     * Raw amount strings for the before-tax, tax and after-tax fields, with '.' as separator and
     * at most 12 characters. Whichever field activeField does not name is rewritten by calculate
     * through valueFormat.
     */
    var fieldBValue: String = ""
    var fieldCValue: String = ""
    var fieldDValue: String = ""

    // 0=Rate, 1=Before(B), 2=Tax(C), 3=After(D)
    var activeField: Int = 0
    /**
     * Field that receives keypad input, using the same numbering as activeField. Here 0 is
     * reachable and means the rate field, while -1 appears only briefly after a failed restore in
     * onResume.
     */
    var focusedField: Int = 1

    /**
     * Parsed from the dlc_theme preference in onViewCreated. It falls back to 0 when the
     * preference is missing or not a number, and it selects colors and backgrounds.
     */
    var themeIndex: Int = 0
    var vibrateOnPress: Boolean = false
    /**
     * Number of fraction digits kept in the amounts. calculate clamps it to 0..3, and 0 also
     * blocks entry of a decimal point in the amount fields.
     */
    var decimalPlaces: Int = 0
    /**
     * Read from TaxDecimalRounding. When it is 1, every scale call in calculate gets 4 as its
     * second argument; any other value selects 3 for the tax path and 2 for the before-tax paths.
     */
    var roundingMode: Int = 0

    /**
     * Counts clears of non-empty amounts within the period checked by resetClearCounter. It is
     * passed to showFullScreenAd, and analytics are logged once it reaches 1.
     */
    var clearCount: Int = 0
    var lastClearTime: Long = 0

    var keypadFrame: FrameLayout? = null
    /**
     * Row containers looked up in onViewCreated. rowViewA is found by id, and each later row is
     * found through SharedHelpers.findRelativeView, starting from the row before it.
     */
    var rowViewA: View? = null // Rate
    var rowViewB: View? = null // Before Tax
    var rowViewC: View? = null // Tax
    var rowViewD: View? = null // After Tax

    /**
     * Captions for the four fields. Their text and theme color are set once in onViewCreated.
     */
    var labelRate: CSVAutoSizeTextView? = null
    var labelB: CSVAutoSizeTextView? = null
    var labelC: CSVAutoSizeTextView? = null
    var labelD: CSVAutoSizeTextView? = null
    /**
     * Editable views for the rate and the three amounts. setupField wires clicks and hardware keys
     * on them, and updateDisplay rewrites their text on each change.
     */
    var rateField: CSVGetValueEditText? = null
    var fieldB: CSVGetValueEditText? = null
    var fieldC: CSVGetValueEditText? = null
    var fieldD: CSVGetValueEditText? = null

    var prefs: SharedPreferences? = null

    /**
     * Placeholder inside percentTemplate. updateDisplay replaces it with the formatted rate, so a
     * rate of "7.5" is shown as the formatted number followed by "%".
     */
    val rateTemplate = "[rate]"
    val percentTemplate = "[rate]%"

    /**
     * Locale-dependent display helpers. They start from null-context defaults and are replaced
     * with context-based ones in onViewCreated, before any values are drawn.
     */
    var numberFormat: NumberFormat = getNumberFormat(null)
    var decimalSeparator: Char = getDecimalSeparator2(null)
    /**
     * Initial US-locale amount format with no minimum fraction digits. onViewCreated replaces it
     * with one capped at decimalPlaces.
     */
    var valueFormat: DecimalFormat = DecimalFormat().also {
        SharedHelpers.configureDecimalFormat(Locale.US, it, false, 1, 2)
        it.minimumFractionDigits = 0
    }
    /**
     * US-locale format for the rate. onViewCreated replaces it with one that allows up to 2
     * fraction digits.
     */
    var rateFormat: DecimalFormat = DecimalFormat().also {
        SharedHelpers.configureDecimalFormat(Locale.US, it, false, 1, 2)
        it.minimumFractionDigits = 0
    }

    /**
     * Forwards a keypad press to handleKey using the key's tag. Keys without a tag are ignored,
     * and any tag that is not a String would fail the cast.
     */
    inner class KeypadClickListener(private val fragmentContext: TaxFragment) : View.OnClickListener {
        override fun onClick(key: View) {
            if (key.tag != null) {
                fragmentContext.handleKey(key.tag as String)
            }
        }
    }

    /**
     * One shared instance, passed to every key added in onViewCreated.
     */
    val keypadListener = KeypadClickListener(this)

    inner class KeypadLongClickListener(private val fragmentContext: TaxFragment) : View.OnLongClickListener {
        // Returning true consumes the long press, so no click follows it. The key's tag plus
        // "_long" reaches the "erase_long" and "next_long" cases of handleKey.
        override fun onLongClick(key: View): Boolean {
            fragmentContext.handleKey(key.tag as String + "_long")
            return true
        }
    }

    /**
     * Registered only on the next and erase keys, so only "next_long" and "erase_long" reach
     * handleKey from long presses.
     */
    val keypadLongListener = KeypadLongClickListener(this)

    /**
     * Maps a key tag to an action code. Digits map to 0..9, "00" to 10, the separator to 11, erase
     * to 12, calc to 19, up to 21, down/next to 22, next_long to 32, and both clear and erase_long
     * to 30. Unknown tags leave -1, so nothing happens. colon_period and colon_comma take effect
     * only when they match the current decimalSeparator.
     */
    fun handleKey(action: String) {
        var actionResult = -1
        when (action) {
            "0" -> actionResult = 0
            "00" -> actionResult = 10
            "1" -> actionResult = 1
            "2" -> actionResult = 2
            "3" -> actionResult = 3
            "4" -> actionResult = 4
            "5" -> actionResult = 5
            "6" -> actionResult = 6
            "7" -> actionResult = 7
            "8" -> actionResult = 8
            "9" -> actionResult = 9
            "colon" -> actionResult = 11
            "erase" -> actionResult = 12
            "erase_long" -> actionResult = 30
            "clear" -> actionResult = 30
            "calc" -> actionResult = 19
            "cursor_up" -> actionResult = 21
            "next", "cursor_down", "tab", "equal" -> actionResult = 22
            "next_long" -> actionResult = 32
            "colon_period" -> if (decimalSeparator == '.') actionResult = 11
            "colon_comma" -> if (decimalSeparator != '.') actionResult = 11
        }
        if (actionResult != -1) {
            handleAction(actionResult)
        }
    }

    /**
     * Recomputes the two amounts that were not entered, based on activeField and the rate, and
     * then redraws. With rate 10, entering before-tax 200 gives tax 200×10/100 = 20 and total 220.
     * Entering tax 15 gives before-tax 15×100/10 = 150 and total 165. Entering total 110 gives
     * before-tax 110×100/110 = 100 and tax 10. Division uses MathContext.DECIMAL128, and the
     * results are then passed through scale with decimalPlaces.
     */
    fun calculate() {
        // Keeps decimalPlaces within 0..3 even if it was loaded or set outside that range.
        decimalPlaces = MathUtils.clamp(decimalPlaces, 0, 3)

        // Empty or unparsable strings become ZERO through the fallback argument. The rate is left
        // unscaled, while the amounts are scaled to decimalPlaces.
        val rate = DecimalValue(rateText, DecimalValue.ZERO)
        val before = DecimalValue(fieldBValue, DecimalValue.ZERO).scale(decimalPlaces, 4, false)
        val tax = DecimalValue(fieldCValue, DecimalValue.ZERO).scale(decimalPlaces, 4, false)
        val after = DecimalValue(fieldDValue, DecimalValue.ZERO).scale(decimalPlaces, 4, false)

        var resultTax = tax
        var resultAfter = after
        var resultBefore = before
        var resultRate = rate

        // Deriving from the tax field divides by the rate, so a zero rate there clears all amounts
        // and deselects the entered field instead of dividing by zero.
        if (rate == DecimalValue.ZERO && isActiveField(2)) {
            fieldBValue = ""
            fieldCValue = ""
            fieldDValue = ""
            activeField = -1
            updateDisplay()
            return
        }

        // Only the branch matching activeField runs. When activeField is -1 none runs, and the
        // amounts are redrawn unchanged.
        if (isActiveField(1)) {
            resultTax = resultBefore.multiply(resultRate).divide(DecimalValue.HUNDRED, MathContext.DECIMAL128)
                .scale(decimalPlaces, if (roundingMode != 1) 3 else 4, false)
            // The total is the sum of before-tax and the already scaled tax, so the displayed
            // values always add up.
            resultAfter = resultBefore.add(resultTax)
            fieldCValue = DecimalValue.format(resultTax, valueFormat)
            fieldDValue = DecimalValue.format(resultAfter, valueFormat)
        } else if (isActiveField(2)) {
            resultBefore = resultTax.multiply(DecimalValue.HUNDRED)
                .divide(resultRate, MathContext.DECIMAL128)
                .scale(decimalPlaces, if (roundingMode != 1) 2 else 4, false)
            // Before-tax is scaled first and the total is then derived from it, so before + tax =
            // total holds for the shown values.
            resultAfter = resultBefore.add(resultTax)
            fieldBValue = DecimalValue.format(resultBefore, valueFormat)
            fieldDValue = DecimalValue.format(resultAfter, valueFormat)
        } else if (isActiveField(3)) {
            resultBefore = resultAfter.multiply(DecimalValue.HUNDRED)
                .divide(DecimalValue.HUNDRED.add(resultRate), MathContext.DECIMAL128)
                .scale(decimalPlaces, if (roundingMode != 1) 2 else 4, false)
            // Tax is taken as the remainder after scaling before-tax, so rounding lands in the tax
            // rather than breaking the sum.
            resultTax = resultAfter.subtract(resultBefore)
            fieldBValue = DecimalValue.format(resultBefore, valueFormat)
            fieldCValue = DecimalValue.format(resultTax, valueFormat)
        }

        // An entered amount of zero leaves the other two fields blank and sets activeField to -1,
        // which shows all three amounts as computed.
        if (isActiveField(1) && resultBefore == DecimalValue.ZERO) {
            fieldCValue = ""
            fieldDValue = ""
            activeField = -1
        } else if (isActiveField(2) && resultTax == DecimalValue.ZERO) {
            fieldBValue = ""
            fieldDValue = ""
            activeField = -1
        } else if (isActiveField(3) && resultAfter == DecimalValue.ZERO) {
            fieldBValue = ""
            fieldCValue = ""
            activeField = -1
        }
        updateDisplay()
    }

    /**
     * Clears the three amounts but keeps the rate. When any amount was non-empty, it first updates
     * the clear counter, logs analytics and calls showFullScreenAd with the counter.
     */
    fun clearAll() {
        if (fieldBValue.isNotEmpty() || fieldCValue.isNotEmpty() || fieldDValue.isNotEmpty()) {
            // When the window has expired, this resets clearCount to -1 (amounts present), so the
            // increment below yields 0 and no event is logged. A second clear with values inside
            // the window reaches 1 and logs.
            resetClearCounter()
            clearCount++
            if (clearCount >= 1) {
                hostContext?.let { ctx ->
                    val analytics = FirebaseAnalytics.getInstance(ctx)
                    analytics.logEvent("user_action_subclear_tax", null)
                }
            }
            showFullScreenAd(hostContext, "subclear", clearCount, null)
        }

        fieldBValue = ""
        fieldCValue = ""
        fieldDValue = ""
        activeField = -1

        // With no rate, focus moves to the rate field. Otherwise focus leaves the rate field for
        // before-tax, and a focused amount field keeps its focus.
        if (rateText.isEmpty()) focusedField = 0
        else if (focusedField == 0) focusedField = 1

        updateDisplay()
    }

    /**
     * Opens a value-entry dialog for the given field, passing its current value,
     * createNinesValue(5) for the rate or createNinesValue(12) for an amount, and ZERO. The
     * callback stores the formatted result and recalculates. activeField is not changed, so
     * calculate still derives from whichever field was last typed in.
     */
    fun showInputDialog(action: Int) {
        when (action) {
            0 -> showAdviceDialog(
                this,
                getString(R.string.tax_rate_label),
                DecimalValue(rateText), createNinesValue(5), DecimalValue.ZERO
            ) { value -> rateText = DecimalValue.format(DecimalValue(value, false), rateFormat); calculate() }
            1 -> showAdviceDialog(
                this,
                getString(R.string.tax_base_label),
                DecimalValue(fieldBValue), createNinesValue(12), DecimalValue.ZERO
            ) { value -> fieldBValue = DecimalValue.format(DecimalValue(value, false), valueFormat); calculate() }
            2 -> showAdviceDialog(
                this,
                getString(R.string.tax_amount_label),
                DecimalValue(fieldCValue), createNinesValue(12), DecimalValue.ZERO
            ) { value -> fieldCValue = DecimalValue.format(DecimalValue(value, false), valueFormat); calculate() }
            3 -> showAdviceDialog(
                this,
                getString(R.string.tax_total_label),
                DecimalValue(fieldDValue), createNinesValue(12), DecimalValue.ZERO
            ) { value -> fieldDValue = DecimalValue.format(DecimalValue(value, false), valueFormat); calculate() }
        }
    }

    /**
     * Starts a new counting window when isExpired reports lastClearTime as older than 60. It sets
     * clearCount to -1 if amounts are present or to 0 if not, and restarts the timer. Inside the
     * window it changes nothing.
     */
    fun resetClearCounter() {
        if (isExpired(lastClearTime, 60L)) {
            clearCount = if (fieldBValue.isNotEmpty() || fieldCValue.isNotEmpty() || fieldDValue.isNotEmpty()) -1 else 0
            lastClearTime = System.currentTimeMillis()
        }
    }

/**
 * Applies one action code from handleKey to the focused field. Digit and erase actions end with
 * calculate, and the separator and navigation actions end with updateDisplay. Code 19 opens the
 * dialog for the focused field, and code 30 clears.
 */
fun handleAction(action: Int) {
    // Code 10 is the "00" key. Its text comes from digitToString and is then appended like a
    // single digit.
    if (action in 0..10) {
        var digitStr = digitToString(action, 10)
        // Typing into the tax field is blocked while the rate is zero or unparsable, because the
        // empty digit string leaves the text unchanged.
        if (focusedField == 2) {
            val rate = try { rateText.toDouble() } catch (e: Exception) { 0.0 }
            if (rate == 0.0) digitStr = ""
        }

        when (focusedField) {
            0 -> {
                val next = SharedHelpers.appendDigit(rateText, digitStr, false)
                // The rate is cut to 5 characters, and it is saved only when the text actually
                // changed.
                val limited = if (next.length > 5) next.substring(0, 5) else next
                if (rateText != limited) {
                    rateText = limited
                    saveTaxRate()
                }
            }
            1 -> {
                val next = SharedHelpers.appendDigit(fieldBValue, digitStr, false)
                // Each amount is cut to 12 characters and then passed through truncateDecimals
                // with decimalPlaces. The field becomes the entered one only when its text
                // changed, so a rejected key keeps the current activeField.
                val limited = if (next.length > 12) next.substring(0, 12) else next
                val truncated = truncateDecimals(decimalPlaces, limited)
                if (fieldBValue != truncated) {
                    fieldBValue = truncated
                    activeField = 1
                }
            }
            2 -> {
                val next = SharedHelpers.appendDigit(fieldCValue, digitStr, false)
                val limited = if (next.length > 12) next.substring(0, 12) else next
                val truncated = truncateDecimals(decimalPlaces, limited)
                if (fieldCValue != truncated) {
                    fieldCValue = truncated
                    activeField = 2
                }
            }
            3 -> {
                val next = SharedHelpers.appendDigit(fieldDValue, digitStr, false)
                val limited = if (next.length > 12) next.substring(0, 12) else next
                val truncated = truncateDecimals(decimalPlaces, limited)
                if (fieldDValue != truncated) {
                    fieldDValue = truncated
                    activeField = 3
                }
            }
        }
        calculate()
    } else if (action == 11) { // Colon (Dot)
        when (focusedField) {
            0 -> {
                if (rateText.isEmpty()) {
                    // An empty rate becomes "0." so the separator always follows a digit.
                    rateText = "0." 
                    saveTaxRate()
                } else {
                    val start = rateText
                    if (start.length > 0 && !start.replace(".", "colon").contains("colon") && start.length < 5) {
                        rateText = StringHelper.append(start, ".")
                        saveTaxRate()
                    }
                }
            }
            1 -> {
                if (fieldBValue.isEmpty()) {
                    // With decimalPlaces 0 no separator is added, but the field still becomes the
                    // entered one. The non-empty branch below needs decimalPlaces != 0 and fewer
                    // than 12 characters.
                    if (decimalPlaces != 0) fieldBValue = "0." 
                    activeField = 1
                } else {
                    val start = fieldBValue
                    if (start.length > 0 && !start.replace(".", "colon").contains("colon") && start.length < 12 && decimalPlaces != 0) {
                        fieldBValue = StringHelper.append(start, ".")
                        activeField = 1
                    }
                }
            }
            2 -> {
                if (fieldCValue.isEmpty()) {
                    // The tax field accepts a separator only when the rate is positive. It is
                    // still marked as entered, matching the digit rule that blocks input under a
                    // zero rate.
                    val rate = try { rateText.toDouble() } catch (e: Exception) { 0.0 }
                    if (rate > 0) {
                        if (decimalPlaces != 0) fieldCValue = "0." 
                    }
                    activeField = 2
                } else {
                    val start = fieldCValue
                    if (start.length > 0 && !start.replace(".", "colon").contains("colon") && start.length < 12 && decimalPlaces != 0) {
                        val rate = try { rateText.toDouble() } catch (e: Exception) { 0.0 }
                        if (rate > 0) {
                            fieldCValue = StringHelper.append(start, ".")
                        }
                        activeField = 2
                    }
                }
            }
            3 -> {
                if (fieldDValue.isEmpty()) {
                    if (decimalPlaces != 0) fieldDValue = "0." 
                    activeField = 3
                } else {
                    val start = fieldDValue
                    if (start.length > 0 && !start.replace(".", "colon").contains("colon") && start.length < 12 && decimalPlaces != 0) {
                        fieldDValue = StringHelper.append(start, ".")
                        activeField = 3
                    }
                }
            }
        }
        // The separator only changes how the text is shown, so the display is redrawn without
        // recalculating.
        updateDisplay()
    } else if (action == 12) { // Erase
        when (focusedField) {
            0 -> {
                // The rate is saved even when it was already empty, and it does not set
                // activeField.
                if (rateText.isNotEmpty()) rateText = StringHelper.deleteChars(1, 0, rateText)
                saveTaxRate()
            }
            1 -> {
                if (fieldBValue.isNotEmpty()) {
                    fieldBValue = StringHelper.deleteChars(1, 0, fieldBValue)
                    activeField = 1
                }
            }
            2 -> {
                if (fieldCValue.isNotEmpty()) {
                    fieldCValue = StringHelper.deleteChars(1, 0, fieldCValue)
                    activeField = 2
                }
            }
            3 -> {
                if (fieldDValue.isNotEmpty()) {
                    fieldDValue = StringHelper.deleteChars(1, 0, fieldDValue)
                    activeField = 3
                }
            }
        }
        calculate()
    } else if (action == 30) { // Clear All
        if (focusedField == 0 && rateText.isEmpty()) {
            clearAll()
        } else if (focusedField == 0) {
            rateText = ""
            saveTaxRate()
            calculate()
        } else {
            clearAll()
        }
    } else if (action == 19) { showInputDialog(focusedField) }
    else if (action == 21) { // Cursor Up
        // Up wraps from the rate field to the total.
        if (focusedField > 0) focusedField--
        else if (focusedField == 0) focusedField = 3
        updateDisplay()
    } else if (action == 22) { // Cursor Down
        // Down cycles through the amounts and wraps from the total back to before-tax, skipping
        // the rate, which is reached again only by moving up from before-tax.
        if (focusedField < 3) focusedField++
        else if (focusedField == 3) focusedField = 1
        updateDisplay()
    } else if (action == 32) { // Next Field
        when (focusedField) {
            0 -> focusedField = 1
            1 -> focusedField = 3
            2 -> focusedField = 3
            3 -> focusedField = 1
        }
        updateDisplay()
    }
}

    fun isActiveField(field: Int): Boolean {
        return activeField == field
    }

    /**
     * Gives Android focus to the view matching focusedField. Any value outside 0..3 focuses
     * nothing.
     */
    fun requestFocusOnField() {
        when (focusedField) {
            0 -> rateField?.requestFocus()
            1 -> fieldB?.requestFocus()
            2 -> fieldC?.requestFocus()
            3 -> fieldD?.requestFocus()
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        hostContext = context
    }

    /**
     * Logs the screen-open event. This needs hostContext, which onAttach has set by this point in
     * the lifecycle.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        hostContext?.let { ctx ->
            val analytics = FirebaseAnalytics.getInstance(ctx)
            analytics.logEvent("user_open_calc_tax", null)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.tax_calculator_2, container, false)
    }

    /**
     * Always saves focusedField. The amounts and activeField (under SAVE_LAST_LTA) are saved when
     * SaveLast is on and removed when it is off, so onResume never restores stale amounts.
     * Preference errors are swallowed so that super.onPause still runs.
     */
    override fun onPause() {
        try {
            val saveLast = try {
                prefs?.getBoolean("SaveLast", false) ?: false
            } catch (e: Exception) {
                false
            }
            if (saveLast) {
                prefs?.edit()
                    ?.putString(SKEY_SAVELAST_TAX_B, fieldBValue)
                    ?.putString(SKEY_SAVELAST_TAX_C, fieldCValue)
                    ?.putString(SKEY_SAVELAST_TAX_D, fieldDValue)
                    ?.putString(SKEY_SAVELAST_LTA, String.format(Locale.US, "%d", activeField))
                    ?.putString(SKEY_TAX_FOCUSED, String.format(Locale.US, "%d", focusedField))
                    ?.apply()
            } else {
                prefs?.edit()
                    ?.remove(SKEY_SAVELAST_TAX_B)
                    ?.remove(SKEY_SAVELAST_TAX_C)
                    ?.remove(SKEY_SAVELAST_TAX_D)
                    ?.remove(SKEY_SAVELAST_LTA)
                    ?.putString(SKEY_TAX_FOCUSED, String.format(Locale.US, "%d", focusedField))
                    ?.apply()
            }
        } catch (e: Exception) {
            // Ignore preference errors
        }
        super.onPause()
    }

    /**
     * Runs after onViewCreated, so the restored values override the reset done there. A missing or
     * unparsable focus becomes -1.
     */
    override fun onResume() {
        super.onResume()
        try {
            val saveLast = try {
                prefs?.getBoolean("SaveLast", false) ?: false
            } catch (e: Exception) {
                false
            }
            if (saveLast) {
                fieldBValue = getStringPreference(prefs, SKEY_SAVELAST_TAX_B, "")
                fieldCValue = getStringPreference(prefs, SKEY_SAVELAST_TAX_C, "")
                fieldDValue = getStringPreference(prefs, SKEY_SAVELAST_TAX_D, "")
                activeField = parseIntOrDefault(getStringPreference(prefs, SKEY_SAVELAST_LTA, ""), -1)
                focusedField = parseIntOrDefault(getStringPreference(prefs, SKEY_TAX_FOCUSED, ""), -1)
            } else {
                val focusStr = try {
                    prefs?.getString(SKEY_TAX_FOCUSED, "") ?: ""
                } catch (e: Exception) {
                    ""
                }
                val focusInt = try {
                    focusStr.toInt()
                } catch (e: Exception) {
                    -1
                }
                focusedField = focusInt
            }

            // A restored amount field keeps its focus. Anything else, including the rate field
            // (0), falls back to the entered field or to before-tax.
            if (focusedField in 1..3) {
                resetClearCounter()
                updateDisplay()
                return
            }

            focusedField = if (activeField in 1..3) activeField else 1
            resetClearCounter()
            updateDisplay()
        } catch (e: Exception) {
            // Recover a valid focus and refresh the display
            if (focusedField !in 1..3) {
                focusedField = if (activeField in 1..3) activeField else 1
            }
            resetClearCounter()
            updateDisplay()
        } catch (e: Throwable) {
            if (focusedField !in 1..3) {
                focusedField = if (activeField in 1..3) activeField else 1
            }
            resetClearCounter()
            throw e
        }
    }

    /**
     * Builds the screen: action bar and drawer, menu, preferences, default rate, decimal settings,
     * formats, keypad, backgrounds and fields. The fields are wired last, after the formats and
     * separator they depend on are ready.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        (context as AppCompatActivity).supportActionBar?.let { controller ->
            controller.setTitle(getPrefString(context, "TAX"))
            controller.setDisplayHomeAsUpEnabled(false)
            controller.setDisplayShowHomeEnabled(false)
        }
        (activity?.supportFragmentManager?.findFragmentByTag("MenuFragment") as? MenuFragment)?.let { menu ->
            if (menu.drawerLayout != null) {
                menu.drawerLayout?.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED)
                menu.drawerToggle?.isDrawerIndicatorEnabled = true
                menu.drawerToggle?.syncState()
            }
        }

        activity?.addMenuProvider(FragmentMenuProvider(this, 16), viewLifecycleOwner)

        val displayHeight = requireContext().resources.getDimensionPixelSize(R.dimen.df_display_height)

        // Resets the state to empty before loading, so no values from a previous view survive.
        // onResume later restores the saved amounts if SaveLast is on.
        rateText = ""
        fieldBValue = ""
        fieldCValue = ""
        fieldDValue = ""
        focusedField = 1
        activeField = -1

        prefs = PrefsHelper.getPrefs(requireContext().applicationContext)

        // A missing or non-numeric theme preference leaves tIndex at 0.
        var tIndex = 0
        try {
            val appContext = context?.applicationContext
            val themeStr = if (appContext != null) getStringPreference(PrefsHelper.getPrefs(appContext), "dlc_theme", "") else ""
            tIndex = themeStr.toInt()
        } catch (e: Exception) {
        }
        themeIndex = tIndex
        vibrateOnPress = try {
            prefs?.getBoolean("VibrateOnPress", false) ?: false
        } catch (e: Exception) {
            false
        }

        rateText = try {
            prefs?.getString(SKEY_TAX_RATE_A, "") ?: ""
        } catch (e: Exception) {
            ""
        }

        val tm =
            requireContext().getSystemService(Context.TELEPHONY_SERVICE) as? TelephonyManager
        val isSetDefTaxRate = try {
            prefs?.getBoolean(SKEY_TAX_SET_DEF_RATE, false) ?: false
        } catch (e: Exception) {
            false
        }

        // Runs once per install. It picks a rate from the network country code and stores both the
        // rate and a flag, so an emptied rate is not refilled later. With no network country the
        // code is "", which gives 7.5.
        if (!isSetDefTaxRate) {
            val country = tm?.networkCountryIso?.uppercase(Locale.US) ?: ""
            val taxRate = when (country) {
                "AU" -> "10"; "BR" -> "10"; "CA" -> "13"; "CN" -> "17"; "CZ" -> "21"; "DE" -> "19";
                "ES" -> "21"; "FR" -> "20"; "HU" -> "27"; "ID" -> "10"; "IN" -> "18"; "IT" -> "22";
                "JP" -> "10"; "KR" -> "10"; "MY" -> "6"; "NL" -> "21"; "PL" -> "23"; "PT" -> "23";
                "RU" -> "18"; "SG" -> "7"; "TH" -> "7"; "TR" -> "18"; "TW" -> "5"; "VN" -> "10";
                else -> "7.5"
            }
            rateText = taxRate
            prefs?.edit()?.putString(SKEY_TAX_RATE_A, taxRate)?.putBoolean(SKEY_TAX_SET_DEF_RATE, true)?.apply()
        }

        // A missing TaxDecimalPlaces gives -1. Any value outside 0..3 is replaced with the default
        // fraction digits of the locale's currency, for example 2 for the euro, or 2 if lookup
        // fails. The result is clamped and persisted.
        decimalPlaces = parseIntOrDefault(getStringPreference(prefs, SKEY_TAX_DECIMAL_PLACES, ""), -1)
        roundingMode = parseIntOrDefault(getStringPreference(prefs, SKEY_TAX_ROUNDING, ""), 0)

        if (decimalPlaces < 0 || decimalPlaces >= 4) {
            val locale = getLocale(requireContext())
            decimalPlaces = try {
                Currency.getInstance(locale).defaultFractionDigits
            } catch (e: Exception) {
                2
            }
            decimalPlaces = MathUtils.clamp(decimalPlaces, 0, 3)
            prefs?.edit()?.putString(SKEY_TAX_DECIMAL_PLACES, String.format(Locale.US, "%d", decimalPlaces))?.apply()
        }

        // Amounts are formatted with '.' and at most decimalPlaces fraction digits, and the rate
        // with at most 2, matching the raw-string convention.
        valueFormat = createDecimalFormat(Locale.US, 0, decimalPlaces)
        rateFormat = createDecimalFormat(Locale.US, 0, 2)
        numberFormat = getNumberFormat(requireContext())
        decimalSeparator = getDecimalSeparator2(requireContext())

        val highlightColor = getHighlightColor(themeIndex)
        view.findViewById<LinearLayout>(R.id.tax_mode_panel)?.setBackgroundColor(highlightColor)

        keypadFrame = view.findViewById(R.id.tax_keypad)
        // The keypad is a 4×4 grid. Columns 0–2 hold the digits, "00" and the separator, and
        // column 3 holds erase, next, calc and clear.
        keypad = KeypadView(requireContext(), keypadFrame)

        // Layout: 4 cols x 4 rows
        keypad?.addKey("7", 0, 0, "7", keypadListener)
        keypad?.addKey("8", 1, 0, "8", keypadListener)
        keypad?.addKey("9", 2, 0, "9", keypadListener)
        keypad?.addIconKey("erase", 3, 0, R.drawable.keypad_erase, 1, keypadListener)

        keypad?.addKey("4", 0, 1, "4", keypadListener)
        keypad?.addKey("5", 1, 1, "5", keypadListener)
        keypad?.addKey("6", 2, 1, "6", keypadListener)
        keypad?.addIconKey("next", 3, 1, R.drawable.keypad_next, 1, keypadListener)

        keypad?.addKey("1", 0, 2, "1", keypadListener)
        keypad?.addKey("2", 1, 2, "2", keypadListener)
        keypad?.addKey("3", 2, 2, "3", keypadListener)
        keypad?.addIconKey("calc", 3, 2, R.drawable.keypad_calc, 1, keypadListener)

        keypad?.addKey("0", 0, 3, "0", keypadListener)
        keypad?.addKey("00", 1, 3, "00", keypadListener)
        // The separator key shows the local character but keeps the tag "colon", which handleKey
        // always maps to code 11.
        keypad?.addKey("colon", 2, 3, decimalSeparator.toString(), keypadListener)
        keypad?.addIconKey("clear", 3, 3, R.drawable.keypad_clear, 1, keypadListener)

        keypad?.setLongPressListener("next", keypadLongListener)
        keypad?.setLongPressListener("erase", keypadLongListener)
        // build must follow every addKey and setLongPressListener call so the keys and long-press
        // hooks exist when the keypad is built.
        keypad?.build()

        keypad?.refresh()

        val rowA = view.findViewById<LinearLayout>(R.id.keypad_row_a)
        // All four rows receive the same themed background sized by displayHeight.
        applyStateBackground(
            requireContext(),
            rowA,
            themeIndex,
            displayHeight,
            0,
            displayHeight,
            0,
            false
        )
        val rowB = view.findViewById<LinearLayout>(R.id.keypad_row_b)
        applyStateBackground(
            requireContext(),
            rowB,
            themeIndex,
            displayHeight,
            0,
            displayHeight,
            0,
            false
        )
        val rowC = view.findViewById<LinearLayout>(R.id.keypad_row_c)
        applyStateBackground(
            requireContext(),
            rowC,
            themeIndex,
            displayHeight,
            0,
            displayHeight,
            0,
            false
        )
        val rowKeypad = view.findViewById<LinearLayout>(R.id.keypad_row_keypad)
        applyStateBackground(
            requireContext(),
            rowKeypad,
            themeIndex,
            displayHeight,
            0,
            displayHeight,
            0,
            false
        )

        // Each later lookup passes the previously found view to SharedHelpers.findRelativeView, so
        // the order of these calls matters.
        rowViewA = view.findViewById(R.id.tax_rate_row)
        rowViewB = SharedHelpers.findRelativeView(rowViewA, view, themeIndex, R.id.tax_before_row)
        rowViewC = SharedHelpers.findRelativeView(rowViewB, view, themeIndex, R.id.tax_rate_result_row)
        rowViewD = SharedHelpers.findRelativeView(rowViewC, view, themeIndex, R.id.tax_after_row)

        labelRate = SharedHelpers.findRelativeView(rowViewD, view, themeIndex, R.id.tax_rate_label) as CSVAutoSizeTextView
        labelRate?.setText(R.string.tax_rate_label)
        labelRate?.setTextColor(getTextColorForTheme(themeIndex, true))

        labelB = view.findViewById(R.id.tax_before_label)
        labelB?.setText(R.string.tax_base_label)
        labelB?.setTextColor(getTextColorForTheme(themeIndex, true))

        labelC = view.findViewById(R.id.tax_result_label)
        labelC?.setText(R.string.tax_amount_label)
        labelC?.setTextColor(getTextColorForTheme(themeIndex, true))

        labelD = view.findViewById(R.id.tax_after_label)
        labelD?.setText(R.string.tax_total_label)
        labelD?.setTextColor(getTextColorForTheme(themeIndex, true))

        rateField = view.findViewById(R.id.tax_rate)
        rateField?.setTextColor(getTextColorForTheme(themeIndex, true))
        setupField(rateField, 0)

        fieldB = view.findViewById(R.id.tax_before)
        fieldB?.setTextColor(getTextColorForTheme(themeIndex, true))
        setupField(fieldB, 1)

        fieldC = view.findViewById(R.id.tax_result)
        fieldC?.setTextColor(getTextColorForTheme(themeIndex, true))
        setupField(fieldC, 2)

        fieldD = view.findViewById(R.id.tax_after)
        fieldD?.setTextColor(getTextColorForTheme(themeIndex, true))
        setupField(fieldD, 3)
    }

    /**
     * Makes the field focusable and single-line, and routes its clicks, long clicks and hardware
     * keys to listeners carrying this fragment and the field index.
     */
    fun setupField(field: CSVGetValueEditText?, index: Int) {
        field?.inputType = 524288 
        field?.isFocusable = true
        field?.isSingleLine = true

        field?.setSimpleClickListener(ClickListener(this, index, 10))
        field?.setLongClickListener(FieldLongClickListener(this, index, 0))
        field?.setHardwareKeyListener(ParcelFileAdapter(this, 6))
    }

    /**
     * Redraws all four fields from the raw strings, after moving focus to focusedField. The
     * entered amount is drawn plainly in the normal text color. The computed ones are wrapped in
     * <b> and drawn with getHighlightTextColor, and when activeField is -1 all three are shown
     * that way.
     */
    fun updateDisplay() {
        requestFocusOnField()

        if (rateText.isEmpty()) {
            rateField?.setText("")
        } else {
            val displayRate = formatNumberPart(rateText, numberFormat, decimalSeparator, false)
            val rateStr = percentTemplate.replace(rateTemplate, displayRate)
            rateField?.setText(rateStr)
            // Places the cursor before the trailing "%".
            rateField?.let { it.setSelection(it.getPlainText().length - 1) }
        }

        val sBefore = if (isActiveField(1)) {
            formatNumberPart(fieldBValue, numberFormat, decimalSeparator, false)
        } else Html.fromHtml(
            "<b>${
                formatNumberPart(fieldBValue, numberFormat, decimalSeparator, false)
            }</b>", 0
        )
        fieldB?.setText(sBefore)
        SharedHelpers.moveCursorToEnd(fieldB, fieldB)
        fieldB?.setTextColor(
            if (isActiveField(1)) getTextColorForTheme(themeIndex, true)
            else getHighlightTextColor(themeIndex)
        )

        val sTaxResult = if (isActiveField(2)) {
            formatNumberPart(fieldCValue, numberFormat, decimalSeparator, false)
        } else Html.fromHtml(
            "<b>${
                formatNumberPart(fieldCValue, numberFormat, decimalSeparator, false)
            }</b>", 0
        )
        fieldC?.setText(sTaxResult)
        SharedHelpers.moveCursorToEnd(fieldC, fieldC)
        fieldC?.setTextColor(
            if (isActiveField(2)) getTextColorForTheme(themeIndex, true)
            else getHighlightTextColor(themeIndex)
        )

        val sAfter = if (isActiveField(3)) {
            formatNumberPart(fieldDValue, numberFormat, decimalSeparator, false)
        } else Html.fromHtml(
            "<b>${
                formatNumberPart(fieldDValue, numberFormat, decimalSeparator, false)
            }</b>", 0
        )
        fieldD?.setText(sAfter)

        SharedHelpers.moveCursorToEnd(fieldD, fieldD)

        fieldD?.setTextColor(
            if (isActiveField(3)) getTextColorForTheme(themeIndex, true) else getHighlightTextColor(
                themeIndex
            )
        )

    }

    // Text color of a computed (not directly entered) field for each theme
    private fun getHighlightTextColor(theme: Int): Int {
        // Themes without their own case, including 0, use the final default color.
        return when (theme) {
            1 -> 4282622023L.toInt()
            2, 10 -> 4291176488L.toInt()
            3 -> 4286336511L.toInt()
            4 -> 4294907995L.toInt()
            5 -> 4281356286L.toInt()
            6, 7 -> 4280902399L.toInt()
            8 -> 4278225275L.toInt()
            9 -> 4294924066L.toInt()
            11 -> 4287806904L.toInt()
            12 -> 4293880832L.toInt()
            13 -> 4285046584L.toInt()
            14 -> 4284612842L.toInt()
            else -> 4278190335L.toInt()
        }
    }

    /**
     * Removes the key when the rate is empty rather than storing "". onViewCreated then reads "",
     * and because the default-rate flag is already set it does not refill the rate.
     */
    fun saveTaxRate() {
        if (rateText.isEmpty()) {
            prefs?.edit()?.remove(SKEY_TAX_RATE_A)?.apply()
        } else {
            prefs?.edit()?.putString(SKEY_TAX_RATE_A, rateText)?.apply()
        }
    }

    companion object {

        private const val SKEY_TAX_RATE_A = "Tax_Rate_A"
        private const val SKEY_TAX_DECIMAL_PLACES = "TaxDecimalPlaces"
        private const val SKEY_TAX_ROUNDING = "TaxDecimalRounding"
        /**
         * Preference key under which onPause stores activeField as a decimal string.
         */
        private const val SKEY_SAVELAST_LTA = "SAVE_LAST_LTA"
        private const val SKEY_SAVELAST_TAX_B = "SAVE_LAST_TAX_B"
        private const val SKEY_SAVELAST_TAX_C = "SAVE_LAST_TAX_C"
        private const val SKEY_SAVELAST_TAX_D = "SAVE_LAST_TAX_D"
        /**
         * Stored in both SaveLast modes, so focus on an amount field survives even when the
         * amounts are not kept.
         */
        private const val SKEY_TAX_FOCUSED = "TAX_FOCUSED"
        private const val SKEY_TAX_SET_DEF_RATE = "Tax_SetDefTaxRate"
    }
}
