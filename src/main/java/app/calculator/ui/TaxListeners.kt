package app.calculator.ui

import com.braleria.dlcalculator.CSVGetValueEditText

/**
 * Long press on a tax row (0 rate, 1 before tax, 2 tax, 3 after tax). Kind 0 opens the copy/paste
 * menu for the row; kind 1 is that menu's paste: the pasted number becomes the row's text (within
 * the keypad's limits) and the amounts are worked out again.
 */
class FieldLongClickListener(private val fragment: TaxFragment, private val index: Int, private val kind: Int) : (Any?) -> Any? {
    override fun invoke(obj: Any?): Any? {
        val f = fragment
        when (kind) {
            0 -> {
                val field = obj as CSVGetValueEditText
                val context = f.hostContext ?: return Unit
                CalculatorUtils.showCopyMenu(context, field, field.getValueText(), 1, FieldLongClickListener(f, index, 1), null, 96)
            }
            else -> {
                val text = obj as String
                val value = CalculatorUtils.sanitizeNumber(text, f.decimalSeparator, true, false, false, if (index == 0) 5 else 12, 8)
                when (index) {
                    0 -> {
                        f.rateText = value
                        f.saveTaxRate()
                    }
                    1 -> f.fieldBValue = PickerDialogHelper.truncateDecimals(f.decimalPlaces, value)
                    2 -> f.fieldCValue = PickerDialogHelper.truncateDecimals(f.decimalPlaces, value)
                    3 -> f.fieldDValue = PickerDialogHelper.truncateDecimals(f.decimalPlaces, value)
                }
                if (index != 0) f.activeField = index
                f.focusedField = index
                f.calculate()
            }
        }
        return Unit
    }
}
