package app.calculator.ui

import com.braleria.dlcalculator.CSVGetValueEditText
import java.util.Locale

/**
 * The value dialog's result for a discount row (2 added percentage, 3 price, 4 rate, 0 amount,
 * 1 final price): stored as the row's text, then the rows are worked out again.
 */
class DiscountInputCallback(private val fragment: DiscountFragment, private val kind: Int) : (Double) -> Any? {
    override fun invoke(value: Double): Any? {
        val f = fragment
        val money = DecimalValue.format(DecimalValue(value, false), f.decimalFormat)
        val percent = DecimalValue.format(DecimalValue(value, false), f.percentFormat)
        when (kind) {
            2 -> {
                f.discountText = percent
                f.saveDiscountText(percent)
            }
            3 -> {
                f.priceText = money
                f.addActiveMode(1)
            }
            4 -> {
                f.rateText = percent
                f.addActiveMode(2)
            }
            0 -> {
                f.amountText = money
                f.addActiveMode(3)
            }
            1 -> {
                f.resultText = money
                f.addActiveMode(4)
            }
        }
        f.recalculate()
        return Unit
    }
}

/**
 * Long press on a discount row. Kind 0 opens the copy/paste menu for the row; kind 1 is that
 * menu's paste: the pasted number becomes the row's text (within the keypad's limits).
 */
class LongPressListener(private val fragment: DiscountFragment, private val index: Int, private val kind: Int) : (Any?) -> Any? {
    override fun invoke(obj: Any?): Any? {
        val f = fragment
        when (kind) {
            0 -> {
                val field = obj as CSVGetValueEditText
                val context = f.ctx ?: return Unit
                CalculatorUtils.showCopyMenu(context, field, field.getValueText(), 1, LongPressListener(f, index, 1), null, 96)
            }
            else -> {
                val text = obj as String
                val maxLength = if (index == 0 || index == 2) 5 else 12
                var value = CalculatorUtils.sanitizeNumber(text, f.decimalSeparator, true, false, false, maxLength, 8)
                if (index != 0 && index != 2) value = PickerDialogHelper.truncateDecimals(f.decimalPlaces, value)
                when (index) {
                    0 -> {
                        f.discountText = value
                        f.saveDiscountText(value)
                    }
                    1 -> f.priceText = value
                    2 -> f.rateText = value
                    3 -> f.amountText = value
                    4 -> f.resultText = value
                }
                if (index != 0) f.addActiveMode(index)
                f.inputMode = index
                f.recalculate()
            }
        }
        return Unit
    }
}

/**
 * The decimal places list of the discount menu (kind 1; labels "0".."3"): the picked number of
 * money decimals is stored and the rows are worked out again.
 */
class DialogActionHandler(private val kind: Int, private val fragment: DiscountFragment, private val labels: Array<String>) : (Any?, Any?) -> Any? {
    override fun invoke(dialog: Any?, position: Any?): Any? {
        val f = fragment
        f.decimalPlaces = CalculatorUtils.parseIntOrDefault(labels[position as Int], 0)
        f.prefs?.edit()?.putString("DiscountDecimalPlaces", String.format(Locale.US, "%d", f.decimalPlaces))?.apply()
        f.decimalFormat = CalculatorUtils.createDecimalFormat(Locale.US, 0, f.decimalPlaces)
        f.recalculate()
        (dialog as AlertDialogFragment).dismissSafely()
        return Unit
    }
}
