/*
 * Runs one calculator panel command, chosen by an integer code, against a shared CalculatorPanel.
 * The evaluate path parses the current expression with ExpressionEvaluator, formats the number,
 * and then either shows a throttled toast or writes the outcome back into the panel: history
 * callback, last answer, bracket-normalised expression, result flag and cursor. The result-shown
 * branch evaluates only the trailing operator and operand of a bracketed result. The expression
 * branch inserts multiplication signs and tags trig functions with the angle unit. The other codes
 * open help, close the menu drawer, move the cursor or toggle evaluation.
 */
package app.calculator.ui

import android.widget.Toast
import com.braleria.dlcalculator.DLCalculatorActivity
import com.braleria.dlcalculator.R
import util.trimTrailingToken
import app.calculator.ui.CalculatorUtils2.lastCheckTime
import app.calculator.ui.CalculatorUtils2.logExecClearIfDue

/**
 * Action chosen by actionType: 0 reports whether the display field has a selection, 1 moves the
 * cursor, 2 evaluates, 3 opens the help screen, 4 closes the menu, 5 enables evaluation and
 * any other value disables it.
 */
class CalculatorAction(
    val calculator: CalculatorPanel,
    val actionType: Int
) : Function0<Any> {
    /**
     * Returns a Boolean only for code 0; every other code returns Unit, including the early exit
     * for a plain number.
     */
    override fun invoke(): Any {
        val c = calculator
        val expr = c.expression
        when (actionType) {
            0 -> {
                return c.expressionView.hasSelection()
            }
            1 -> {
                // Passing true together with the field's current selection start syncs the panel
                // cursor to where the user tapped.
                c.setCursor(c.inputField.selectionStart, true)
            }
            2 -> {
                if (expr.isNotEmpty()) {
                    // A plain number has nothing to evaluate
                    if (!c.tipsDisabled && !c.resultShown) {
                        // A parse failure maps to -1.0, so the next check lets every non-numeric
                        // expression through to evaluation.
                        val plainNum = try { expr.toDouble() } catch (e: Exception) { -1.0 }
                        if (plainNum != -1.0) return Unit

                    }
                    // Read before any write, so this run takes one branch even though both
                    // branches set resultShown to true.
                    val showResult = c.resultShown
                    val decSep = c.decimalSeparator
                    val sciMode = c.numberFormat
                    val ctx = c.context

                    if (showResult) {
                        // Take the trailing top-level operator and operand of a bracketed result, e.g. "[a+b]" gives "+b"
                        val a = c.expression
                        val aSize = a.length
                        var aText = ""
                        // The text needs at least three characters, one bracket at each end and
                        // content between them.
                        if (aSize > 2 && a[0] == '[' && a[aSize - 1] == ']') {
                            val inner = a.substring(1, aSize - 1)
                            var offset = inner.length - 1
                            var depth = 0
                            var operatorFound = false
                            // Scans right to left, prepending each character; ')' raises depth and
                            // '(' lowers it, so only operators outside parentheses stop the scan.
                            // For "[a+(b-c)]", the '-' sits at depth 1 and the scan stops at '+',
                            // giving "+(b-c)".
                            while (offset >= 0 && !operatorFound) {
                                val ch = inner[offset]
                                aText = "$ch$aText"
                                if (depth == 0 && (ch == '+' || ch == '-' || ch == '*' || ch == '/' || ch == '^')) {
                                    operatorFound = true
                                } else if (ch == ')') {
                                    depth++
                                } else if (ch == '(') {
                                    depth--
                                }
                                offset--
                            }
                            // With no top-level operator nothing is evaluated and the panel is
                            // left unchanged.
                            if (!operatorFound) aText = ""
                        }

                        if (aText.isNotEmpty()) {
                            var trimmed = trimTrailingToken(a, aText)
                            // The evaluator's status and result are read straight after
                            // construction; any status other than NORMAL goes to showErrorToast.
                            val r = ExpressionEvaluator(trimmed, c.trigoIsRad)
                            if (r.status == EvalStatus.NORMAL) {
                                val scientific = formatScientificOrPlain(r.result, c.shortFormat, c.longFormat)
                                val displayStr = formatNumberPart(scientific, sciMode, decSep, true)
                                // This comparison against a fixed marker string replaces the
                                // history update with a throttled toast.
                                if (displayStr == "bGBr") {
                                    // Toast at most once every two seconds
                                    var msg = ""
                                    if (ctx != null) { val s = ctx.getString(R.string.error_target_number); if (s != null) msg = s }
                                    if (ctx != null && msg.isNotEmpty()) {
                                        val now = System.currentTimeMillis()
                                        // lastCheckTime lives in CalculatorUtils2, so both
                                        // branches share one two-second throttle; a failed or
                                        // empty string lookup skips the toast.
                                        if (lastCheckTime + 2000L < now) { Toast.makeText(ctx, msg, Toast.LENGTH_SHORT).show(); lastCheckTime = now }
                                    }
                                } else {
                                    // The history callback is optional and gets the numeric result
                                    // with the text that was evaluated.
                                    c.historyHolder?.invoke(r.result, trimmed)
                                    c.lastAnswer = trimmed
                                    val newExpr = CalculatorPanel.normalizeBrackets(trimmed)
                                    c.expression = newExpr
                                    c.resultShown = true
                                    c.cursorPos = newExpr.length       // place cursor at end of result
                                }
                            } else {
                                c.showErrorToast(r.status)
                            }
                        }
                    } else {
                        // Expression mode: evaluate the expression
                        val apost = normalizeMinusSigns(c.expression)
                        val insertTrigMode = false
                        // Implicit multiplication signs are inserted with the flag false for
                        // evaluation; the same text is processed again with true after trig
                        // tagging.
                        val withImplicit = insertMultiplySigns(apost, insertTrigMode)
                        val r = ExpressionEvaluator(withImplicit, c.trigoIsRad)
                        if (r.status == EvalStatus.NORMAL) {
                            val scientific = formatScientificOrPlain(r.result, c.shortFormat, c.longFormat)
                            val displayStr = formatNumberPart(scientific, sciMode, decSep, true)
                            if (displayStr == "bGBr") {
                                var msg = ""
                                if (ctx != null) { val s = ctx.getString(R.string.error_target_number); if (s != null) msg = s }
                                if (ctx != null && msg.isNotEmpty()) {
                                    val now = System.currentTimeMillis()
                                    if (lastCheckTime + 2000L < now) { Toast.makeText(ctx, msg, Toast.LENGTH_SHORT).show(); lastCheckTime = now }
                                }
                            } else {
                                val trigoSuffix = if (c.trigoIsRad) "rad" else "deg"
                                // Tag the trigonometric functions with the angle unit
                                val withMarkers = apost
                                    .replace("<sin>", "<sin_$trigoSuffix>")
                                    .replace("<cos>", "<cos_$trigoSuffix>")
                                    .replace("<tan>", "<tan_$trigoSuffix>")
                                    .replace("<asi>", "<asi_$trigoSuffix>")
                                    .replace("<aco>", "<aco_$trigoSuffix>")
                                    .replace("<ata>", "<ata_$trigoSuffix>")
                                // This second pass builds the history entry and the new display
                                // text, not the value that was computed.
                                val processed = insertMultiplySigns(withMarkers, true)
                                c.historyHolder?.invoke(r.result, processed)
                                // Unlike the result-shown branch, the pre-evaluation expression
                                // becomes lastAnswer here.
                                c.lastAnswer = c.expression
                                val newExpr = CalculatorPanel.normalizeBrackets(processed)
                                c.expression = newExpr
                                c.resultShown = true
                                c.cursorPos = c.expression.length  // place cursor at end of result
                                // When tips are disabled, the next refresh is flagged to be
                                // skipped; otherwise logExecClearIfDue gets the context.
                                if (c.tipsDisabled) {
                                    c.skipNextRefresh = true
                                } else {
                                    logExecClearIfDue(ctx)
                                }
                            }
                        } else {
                            c.showErrorToast(r.status)
                        }
                    }
                }
            }
            3 -> {
                // The cast fails with ClassCastException if the panel's context is not a
                // DLCalculatorActivity.
                openHelp(c.context as DLCalculatorActivity)
            }
            4 -> {
                // The safe cast makes a missing or differently typed fragment a no-op.
                val fragment = (c.context as DLCalculatorActivity).supportFragmentManager.findFragmentByTag("MenuFragment")
                (fragment as? MenuFragment)?.closeDrawerIfOpen()
            }
            5 -> {
                c.evaluateEnabled = true
            }
            else -> {
                c.evaluateEnabled = false
            }
        }
        return Unit
    }
}
