package app.calculator.ui

import android.content.Context
import android.view.View
import android.view.inputmethod.InputMethodManager
import java.math.BigDecimal

/** Keypad taps: kind 0 a key (its tag goes to pressKey, with haptic feedback if set); kind 1 the preview row (the tab key's action). */
class KeypadClickListener(private val keypad: CalculatorKeypad, private val kind: Int) : View.OnClickListener {
    override fun onClick(view: View) {
        when (kind) {
            0 -> {
                if (keypad.vibrateEnabled) {
                    PickerDialogHelper.performHapticFeedback(view)
                }
                keypad.pressKey(view.tag.toString())
            }
            1 -> keypad.handleKey(22)
        }
    }
}

/**
 * The keypad's callbacks, by kind. 0: long press on the display, its copy menu (a paste goes to kind 3);
 * 1: the dialog's close icon; 2: the dialog was dismissed, the display's keyboard is hidden; 3: pasted
 * text becomes the input; 4: the value dialog's result (a Double) becomes the input.
 */
class KeypadCallback(private val keypad: CalculatorKeypad, private val kind: Int) : (Any?) -> Any? {
    override fun invoke(arg: Any?): Any? {
        when (kind) {
            0 -> CalculatorUtils.showCopyMenu(keypad.context, keypad.display, keypad.display.getValueText(), 1, KeypadCallback(keypad, 3), null, 96)
            1 -> (arg as AlertDialogFragment).dismissSafely()
            2 -> (keypad.context.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager)
                ?.hideSoftInputFromWindow(keypad.display.windowToken, 0)
            3 -> {
                keypad.input = CalculatorUtils.sanitizeNumber(arg as String, keypad.decimalSeparator, keypad.allowDecimal, false, false, keypad.maxLength, 0)
                keypad.updateDisplay()
            }
            4 -> {
                val plain = BigDecimal.valueOf(arg as Double).stripTrailingZeros().toPlainString()
                // As for a preset value, a decimal value is dropped whole where decimals are not allowed.
                keypad.input = if (!keypad.allowDecimal && plain.contains(".")) "" else plain
                keypad.updateDisplay()
            }
        }
        return Unit
    }
}
