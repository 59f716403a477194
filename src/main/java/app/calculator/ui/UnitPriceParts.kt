package app.calculator.ui

import com.braleria.dlcalculator.CSVGetValueEditText
import java.text.DecimalFormat

/**
 * The value dialog's result for one unit-price cell, chosen by kind: A 7/10/11, B 0/1/2, C 3/4/5,
 * D 6/8/9 (price, quantity, unit price). The value, formatted with [format], counts as typed.
 */
class CellClickListener(private val fragment: UnitPriceFragment, private val format: DecimalFormat, private val kind: Int) :
    (Any?) -> Any? {
    override fun invoke(p: Any?): Any? {
        val value = p as Double
        val text = if (value.isNaN()) "" else format.format(value)
        when (kind) {
            7 -> { fragment.priceA = text; fragment.setDigit(0, 1) }
            10 -> { fragment.quantityA = text; fragment.setDigit(0, 2) }
            11 -> { fragment.unitPriceA = text; fragment.setDigit(0, 3) }
            0 -> { fragment.priceB = text; fragment.setDigit(1, 1) }
            1 -> { fragment.quantityB = text; fragment.setDigit(1, 2) }
            2 -> { fragment.unitPriceB = text; fragment.setDigit(1, 3) }
            3 -> { fragment.priceC = text; fragment.setDigit(2, 1) }
            4 -> { fragment.quantityC = text; fragment.setDigit(2, 2) }
            5 -> { fragment.unitPriceC = text; fragment.setDigit(2, 3) }
            6 -> { fragment.priceD = text; fragment.setDigit(3, 1) }
            8 -> { fragment.quantityD = text; fragment.setDigit(3, 2) }
            else -> { fragment.unitPriceD = text; fragment.setDigit(3, 3) }
        }
        fragment.recalculate()
        return Unit
    }
}

/**
 * Kind 0: a long press on the unit-price cell at [position] opens the copy menu for its text.
 * Kind 1: text pasted into that cell from the menu counts as typed.
 */
class CellLongClickListener(private val fragment: UnitPriceFragment, private val position: Int, private val kind: Int) :
    (Any?) -> Any? {
    override fun invoke(p: Any?): Any? {
        if (kind == 0) {
            val field = p as CSVGetValueEditText
            val context = fragment.attachedContext ?: return Unit
            CalculatorUtils.showCopyMenu(context, field, field.getValueText(), 1, CellLongClickListener(fragment, position, 1), null, 96)
            return Unit
        }
        // Quantities keep 8 characters, prices and unit prices 12 (as typed).
        val text = CalculatorUtils.sanitizeNumber(p as String, fragment.decimalSeparator, true, false, false,
            if (position % 3 == 1) 8 else 12, 6)
        val row = position / 3
        when (position) {
            0 -> fragment.priceA = text
            1 -> fragment.quantityA = text
            2 -> fragment.unitPriceA = text
            3 -> fragment.priceB = text
            4 -> fragment.quantityB = text
            5 -> fragment.unitPriceB = text
            6 -> fragment.priceC = text
            7 -> fragment.quantityC = text
            8 -> fragment.unitPriceC = text
            9 -> fragment.priceD = text
            10 -> fragment.quantityD = text
            else -> fragment.unitPriceD = text
        }
        fragment.cursorPos = position
        fragment.setDigit(row, position % 3 + 1)
        fragment.recalculate()
        return Unit
    }
}
