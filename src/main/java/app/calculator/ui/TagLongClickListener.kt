package app.calculator.ui

import android.view.View

/** Long press on a key: sends the key's tag plus "_long" to the owner's key handler. */
class TagLongClickListener(private val target: Any, private val kind: Int) : View.OnLongClickListener {
    override fun onLongClick(view: View): Boolean {
        val tag = view.tag.toString() + "_long"
        when (kind) {
            0 -> (target as CalcCore).handleKey(tag)
            1 -> (target as CalculatorKeypad).pressKey(tag)
            2 -> (target as CurrencyConverterFragment).onKeyPressed(tag)
            3 -> (target as DiscountFragment).handleKeyTag(tag)
            8 -> (target as UnitPriceFragment).handleKey(tag)
            9 -> (target as UnitConverterFragment).handleKey(tag)
            else -> return false
        }
        return true
    }
}
