package listeners

import android.view.View
import app.calculator.ui.CurrencyConverterFragment
import app.calculator.ui.DiscountFragment
import app.calculator.ui.TaxFragment
import app.calculator.ui.UnitConverterFragment
import app.calculator.ui.UnitPriceFragment

/**
 * A touch on a value field makes it the focused one, chosen by kind: 6 currency converter,
 * 7 discount, 10 tax, 11 unit price, 12 unit converter ([index] is the field's focus index, row or
 * cell position).
 */
class ClickListener(private val target: Any?, private val index: Int, private val kind: Int) : (View) -> Any? {
    constructor(index: Int, target: Any?, kind: Int) : this(target, index, kind)

    override fun invoke(view: View): Any? {
        when (kind) {
            6 -> {
                val fragment = target as CurrencyConverterFragment
                fragment.activeField = index
                fragment.updateDisplay()
            }
            7 -> {
                val fragment = target as DiscountFragment
                fragment.inputMode = index
                fragment.refreshDisplay()
            }
            10 -> {
                val fragment = target as TaxFragment
                fragment.focusedField = index
                fragment.updateDisplay()
            }
            11 -> {
                val fragment = target as UnitPriceFragment
                fragment.cursorPos = index
                fragment.updateDisplay()
            }
            12 -> {
                val fragment = target as UnitConverterFragment
                fragment.focusIndex = index
                fragment.updateDisplay()
            }
        }
        return Unit
    }
}

// The currency converter's name for it.
typealias FieldClickListener = ClickListener
