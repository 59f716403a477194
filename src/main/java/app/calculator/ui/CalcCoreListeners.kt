package app.calculator.ui

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.view.Gravity
import android.view.View
import calc.mathTextRToCal

/**
 * Listeners of the calculator panel's views, by kind. 0: long press on the preview (its copy menu, as a
 * tap shows it); 1: the input field's text size mode (nothing depends on it); 2: long press on the input
 * field (copy, share, paste or clear the expression); 3: a hardware key, whose command goes to
 * CalcCore.handleKey (Enter and "=" send "exe", which the panel knows as "equal").
 */
class FieldListener(private val core: CalcCore, private val kind: Int) : (Any?) -> Any? {
    override fun invoke(arg: Any?): Any? {
        when (kind) {
            0 -> ButtonClickListener(core, 0).onClick(arg as View)
            1 -> {}
            2 -> {
                val field = core.inputField
                val text = field.text.toString().mathTextRToCal(field.minusSign, field.multiplySign).trim()
                CalculatorUtils.showCopyMenu(
                    core.context, field, text, Gravity.END,
                    { clip -> core.insertText(field.selStart, field.selEnd, clip as String); core.updateDisplay() },
                    { core.handleKey("clear") }, 112
                )
            }
            3 -> {
                val key = arg as String
                core.handleKey(if (key == "exe") "equal" else key)
            }
        }
        return Unit
    }
}

/**
 * The input field's selection (kind 0: selStart, selEnd, suppressChange) and paste (kind 1: start, end,
 * text) listeners. A selection moves the panel's cursor unless it only repeats the cursor's place, or
 * comes from the panel's own setText (suppressChange) at either end of the text.
 */
class InputListener(private val core: CalcCore, private val kind: Int) : (Any?, Any?, Any?) -> Any? {
    override fun invoke(first: Any?, second: Any?, third: Any?): Any? {
        val start = first as Int
        val end = second as Int
        when (kind) {
            0 -> {
                val suppress = third as Boolean
                if (start != end || if (suppress) end != 0 && end != core.inputField.length() && end != core.selectionIndex else end != core.selectionIndex) {
                    core.setCursor(end, false)
                }
            }
            1 -> {
                core.insertText(start, end, third as String)
                core.updateDisplay()
            }
        }
        return Unit
    }
}

/**
 * Bracket positions to highlight around the cursor (-1 = none): [a]/[c] the pair whose bracket is just
 * before the cursor, [b]/[d] the pair whose bracket is just after it, [e] the index past the "]" of a
 * bracketed value next to the cursor.
 */
class BracketHighlight {
    var a = -1
    var b = -1
    var c = -1
    var d = -1
    var e = -1
}

/** The engine a review prompt uses (remote setting "fbconfig_and_promo_review", first field). */
enum class ReviewMode(val code: String) {
    APP("APP"),
    SDK("SDK")
}

/** Buttons of the review prompt: kind 3 opens the app's store page; every kind closes the dialog. */
class ContextDialogAction(private val context: Context, private val kind: Int) : (Any?) -> Any? {
    override fun invoke(arg: Any?): Any? {
        (arg as AlertDialogFragment).dismissSafely()
        if (kind == 3) {
            try {
                context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + context.packageName)))
            } catch (_: Exception) {
            }
        }
        return Unit
    }
}
