package actions

import app.calculator.ui.CalculatorKeypad
import app.calculator.ui.KeyInputHandler

/**
 * Hardware keys of a value field, by kind: the command the field maps a key to goes to the owner's key
 * handler. Kind 1: CalculatorKeypad.pressKey (Enter and "=" send "exe", which the keypad knows as
 * "equal"). Other kinds ignore the key.
 */
class HardwareKeyListener(private val target: Any?, private val kind: Int) : KeyInputHandler {
    override fun onKeyInput(input: String) {
        when (kind) {
            1 -> (target as CalculatorKeypad).pressKey(if (input == "exe") "equal" else input)
        }
    }
}
