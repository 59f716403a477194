package app.calculator.ui

import android.view.View
import android.widget.TextView
import com.braleria.dlcalculator.CSVGetValueEditText
import com.braleria.dlcalculator.R
import java.text.DecimalFormat
import java.util.Locale

/**
 * The currency converter's clicks, chosen by kind: 1 a keypad key; 2 the update-time line (fetch
 * the rates); 3 the rate line (custom rate); 4 and 5 the From and To currency; 6, 7, 8 and 0 the
 * currencies A to D.
 */
class ClickListener(private val fragment: CurrencyConverterFragment, private val kind: Int) : View.OnClickListener {
    override fun onClick(view: View) {
        when (kind) {
            1 -> {
                if (fragment.vibrateOnPress) PickerDialogHelper.performHapticFeedback(view)
                fragment.onKeyPressed(view.tag.toString())
            }
            2 -> fragment.checkNetworkAndFetch()
            3 -> fragment.showRateDialog()
            4 -> fragment.showCurrencyDialog(0)
            5 -> fragment.showCurrencyDialog(1)
            6 -> fragment.showCurrencyDialog(10)
            7 -> fragment.showCurrencyDialog(11)
            8 -> fragment.showCurrencyDialog(12)
            else -> fragment.showCurrencyDialog(13)
        }
    }
}

/**
 * Currency field actions, chosen by kind: 0 a long press on field [id] (copy menu); 1 the picker's
 * currency for slot [id] (10 to 13); 2 text pasted into field [id] from the copy menu; 3 the value
 * dialog's result for slot [id]. A pasted or dialog value makes its field the source.
 */
class CurrencyActionListener private constructor(
    private val fragment: CurrencyConverterFragment,
    private val id: Int,
    private val kind: Int,
    @Suppress("UNUSED_PARAMETER") order: Unit
) : (Any?) -> Any? {
    constructor(id: Int, fragment: CurrencyConverterFragment, kind: Int) : this(fragment, id, kind, Unit)
    constructor(fragment: CurrencyConverterFragment, id: Int, kind: Int) : this(fragment, id, kind, Unit)

    override fun invoke(p: Any?): Any? {
        when (kind) {
            0 -> {
                val field = p as CSVGetValueEditText
                val context = fragment.mContext ?: return Unit
                CalculatorUtils.showCopyMenu(context, field, field.getValueText(), 1, CurrencyActionListener(id, fragment, 2), null, 96)
            }
            1 -> {
                fragment.setAdvCurrency(id, p as String)
                fragment.savePreferences()
                fragment.recalculate()
            }
            else -> {
                val text = if (kind == 3) plainValueText(p as Double, 6)
                else CalculatorUtils.sanitizeNumber(p as String, fragment.decimalSeparator, true, false, false, 12, 6)
                when (id) {
                    0 -> fragment.inputFrom = text
                    1 -> fragment.inputTo = text
                    10 -> fragment.advInputA = text
                    11 -> fragment.advInputB = text
                    12 -> fragment.advInputC = text
                    13 -> fragment.advInputD = text
                }
                fragment.activeField = id
                fragment.recalculate()
            }
        }
        return Unit
    }
}

/** The value dialog's result for the From (0) or To (1) field, which becomes the source. */
class CurrencyPickerCallback(private val fragment: CurrencyConverterFragment, private val kind: Int) : (Any?) -> Any? {
    override fun invoke(p: Any?): Any? {
        val text = plainValueText(p as Double, 6)
        if (kind == 0) fragment.inputFrom = text else fragment.inputTo = text
        fragment.activeField = kind
        fragment.recalculate()
        return Unit
    }
}

/** After the currency tip: the picker for the From (0) or To (1) currency. */
class CurrencySelectCallback(private val fragment: CurrencyConverterFragment, private val kind: Int) : () -> Any? {
    override fun invoke(): Any? {
        val picker = AlertBuilder(fragment, if (kind == 0) fragment.fromCode else fragment.toCode)
        picker.onSelected = { code: Any? ->
            if (kind == 0) fragment.fromCode = code as String else fragment.toCode = code as String
            // The To field's digits follow the To currency.
            fragment.toDigits = CalculatorUtils.currencyDigits(fragment.toCode)
            fragment.savePreferences()
            fragment.recalculate()
        }
        picker.show(fragment.requireContext().getString(R.string.menu_clear_cur_msg))
        return Unit
    }
}

/**
 * One side of the custom-rate dialog ([side] 0 the From amount, 1 the To amount): the value dialog
 * edits it; a positive value is kept and shown.
 */
class RateRowClickListener(
    private val side: Int,
    private val valueView: TextView,
    private val format: DecimalFormat,
    private val state: EditorState,
    private val fragment: CurrencyConverterFragment
) : View.OnClickListener {
    override fun onClick(view: View?) {
        val value = if (side == 0) state.minValue else state.maxValue
        val title = if (side == 0) fragment.fromCode else fragment.toCode
        CalculatorUtils2.showValueEditor(fragment, title, DecimalValue(format.format(value)), PickerDialogHelper.inputLimit(12), DecimalValue.editorMode) { result: Double ->
            if (!result.isNaN() && result > 0.0) {
                if (side == 0) state.minValue = result else state.maxValue = result
                valueView.text = PickerDialogHelper.formatNumber(format.format(result), fragment.numberFormat, fragment.decimalSeparator, false)
            }
            Unit
        }
    }
}

/**
 * The custom-rate dialog's OK: the rate To / From is stored as the custom rate unless it equals the
 * current rate [currentRate]; then the screen is recalculated.
 */
class RateConfirmListener(
    private val state: EditorState,
    private val currentRate: Double,
    private val fragment: CurrencyConverterFragment
) : (Any?) -> Any? {
    override fun invoke(p: Any?): Any? {
        val rate = state.maxValue / state.minValue
        if (rate != currentRate) {
            fragment.prefs!!.edit().putString("CustomRate", String.format(Locale.US, "%.10f", rate)).apply()
        }
        fragment.recalculate()
        (p as AlertDialogFragment).dismissSafely()
        return Unit
    }
}
