/*
 * Turns clicks on calculator panel views into CalculatorPanel actions, chosen by the mode fixed at
 * construction. Mode 0 offers a copy menu for the shown expression. Mode 1 moves the panel cursor
 * to a collapsed input-field selection. Mode 2 passes the view's tag to handleKey. Any other mode
 * maps an integer tag to a constant or function name, inserts it at the cursor, then dismisses the
 * panel's dialog and redraws. Modes other than 0 and 1 give haptic feedback only when
 * vibrateOnPress is set.
 */
package app.calculator.ui

import android.view.View

class ButtonClickListener(
    val engine: CalculatorPanel,
    val mode: Int
) : View.OnClickListener {

    override fun onClick(view: View) {
        val b = this.engine
        when (mode) {
            0 -> {
                val textResult = b.expressionView.text.toString()
                // Trimming means a blank or whitespace-only expression opens no menu.
                val text = textResult.trim()
                if (text.isNotEmpty()) {
                    CalculatorUtils.showCopyMenu(b.context, b.expressionView, text, 8388613, null, null, 112)
                }
            }

            1 -> {
                // Move the cursor only when no text range is selected
                if (b.inputField.selectionStart == b.inputField.selectionEnd) {
                    b.setCursor(b.inputField.selectionStart, true)
                }
            }

            2 -> {
                if (b.vibrateOnPress) {
                    PickerDialogHelper.performHapticFeedback(view)
                }
                // Kotlin's toString on a null tag yields the string "null", so an untagged view
                // still reaches handleKey.
                b.handleKey(view.tag.toString())
            }

            else -> {
                if (b.vibrateOnPress) {
                    PickerDialogHelper.performHapticFeedback(view)
                }
                // Tags 1 to 3 insert constants through insertBraces, and tags 4 to 21 insert
                // function names through insertTagged. A tag outside 1..21, or one that is not an
                // Int, inserts nothing, yet the dialog is still dismissed and the display updated.
                when (view.tag) {
                    1 -> b.insertBraces(b.cursorPos, "pi")
                    2 -> b.insertBraces(b.cursorPos, "e")
                    3 -> b.insertBraces(b.cursorPos, "phi")
                    4 -> b.insertTagged(b.cursorPos, "log")
                    5 -> b.insertTagged(b.cursorPos, "ln")
                    6 -> b.insertTagged(b.cursorPos, "lb")
                    7 -> b.insertTagged(b.cursorPos, "sqrt")
                    8 -> b.insertTagged(b.cursorPos, "cbrt")
                    9 -> b.insertTagged(b.cursorPos, "abs")
                    10 -> b.insertTagged(b.cursorPos, "sin")
                    11 -> b.insertTagged(b.cursorPos, "cos")
                    12 -> b.insertTagged(b.cursorPos, "tan")
                    13 -> b.insertTagged(b.cursorPos, "asi")
                    14 -> b.insertTagged(b.cursorPos, "aco")
                    15 -> b.insertTagged(b.cursorPos, "ata")
                    16 -> b.insertTagged(b.cursorPos, "sih")
                    17 -> b.insertTagged(b.cursorPos, "coh")
                    18 -> b.insertTagged(b.cursorPos, "tah")
                    19 -> b.insertTagged(b.cursorPos, "ash")
                    20 -> b.insertTagged(b.cursorPos, "ach")
                    21 -> b.insertTagged(b.cursorPos, "ath")
                }
                b.dialog?.dismissSafely()
                b.updateDisplay()
            }
        }
    }
}
