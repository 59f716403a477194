/*
 * Dispatches clicks on a loan calculator screen according to a mode fixed at construction. Mode 0
 * routes each tapped row to the editor for that input. Mode 1 and any unlisted mode open the loan
 * detail. Mode 2 assembles a plain-text summary from the panel's label and value views and hands
 * it to a share dialog. All state is read from or acted on through the panel.
 */
package app.calculator.ui

import android.view.View
import com.braleria.dlcalculator.R
import com.bytedance.sdk.component.IL.bg.IL.SharedHelpers
import java.util.Locale

class ResultClickListener(
    val panel: LoanCalculatorFragment,
    val mode: Int,
) : View.OnClickListener {
    override fun onClick(view: View) {
        when (mode) {
            0 -> when (view.id) {
                // Tapping a result row prompts for the first missing input, checked in this order:
                // repayment method, amount, rate, period. If all are set, the click does nothing.
                R.id.iloan_totallay, R.id.iloan_interestlay -> {
                    // Opens the first input that is still missing
                    val methodType = panel.repayMethod
                    // Any method value other than 0, 1 or 2 counts as unchosen, so the method
                    // dialog opens before any numeric input is checked.
                    if (methodType != 0 && methodType != 1 && methodType != 2) {
                        panel.showRepayMethodDialog()
                    } else if (panel.price == 0.0) {
                        panel.editAmount(true)
                    } else if (panel.rate == 0.0) {
                        panel.editRate()
                    } else if (panel.periodCount == 0) {
                        panel.editPeriod()
                    }
                }
                R.id.iloan_gracelay -> {
                    val prefs = panel.prefs
                    // A missing prefs object, a null stored value or an exception while reading
                    // all fall back to empty text, so the keypad opens blank.
                    val savedText =
                        if (prefs != null) {
                            try {
                                prefs.getString(panel.prefKeyGrace, "") ?: ""
                            } catch (e: Exception) {
                                ""
                            }
                        } else ""
                    // The unit string has "%d" and colons removed and is trimmed. For example, "%d
                    // months:" would become "months". The !! throws if the panel has no host
                    // context.
                    val label = panel.hostContext!!
                        .getString(if (panel.graceUnit == 0) R.string.MONTHUNIT else R.string.YEARUNIT)
                        .replace("%d", "")
                        .replace(":", "")
                        .trim()
                    val field = CalcRequest(savedText, label, 3)
                    val dialogTitle = panel.hostContext!!.getString(R.string.grace_title)
                    // Both listeners are attached before refreshPreview runs, so the preview
                    // starts with callbacks already in place.
                    val dialog = CalculatorKeypad(panel, dialogTitle, false, field)
                    dialog.resultListener = PreferenceUpdater2(panel, 0)
                    dialog.historyListener = CounterLabelUpdater(panel, 0)
                    dialog.refreshPreview()
                }
                R.id.iloan_periodlay -> panel.editPeriod()
                R.id.iloan_pricelay -> panel.editAmount(true)
                R.id.iloan_ratelay -> panel.editRate()
                R.id.iloan_methodlay -> panel.showRepayMethodDialog()
                else -> {}
            }
            1 -> panel.openLoanDetail()
            2 -> {
                // Sharing happens only when amount, rate and period are all non-zero. Otherwise
                // the click does nothing.
                if (panel.price != 0.0 && panel.rate != 0.0 && panel.periodCount != 0) {
                    // Builds the summary text that is shared
                    val builder = StringBuilder()
                    val hostContext = panel.hostContext
                    // A null context uses the default locale, and a null result from the helper
                    // falls back to the default too.
                    val locale =
                        if (hostContext == null) Locale.getDefault()
                        else SharedHelpers.getLocale(hostContext, 0)
                    val language = (locale ?: Locale.getDefault()).language
                    // Japanese and Chinese use a full-width colon with no spaces. Every other
                    // language gets " : ".
                    val separator =
                        if (language == "ja" || language == "zh") "："
                        else " : "
                    SpannableBuilders.appendWithSuffix(panel.methodLabel?.text, builder, separator)
                    SpannableBuilders.appendWithSuffix(panel.methodValue?.text, builder, "\n")
                    SpannableBuilders.appendWithSuffix(panel.priceLabel?.text, builder, separator)
                    SpannableBuilders.appendWithSuffix(panel.priceValue?.text, builder, "\n")
                    SpannableBuilders.appendWithSuffix(panel.rateLabel?.text, builder, separator)
                    SpannableBuilders.appendWithSuffix(panel.rateValue?.text, builder, "\n")
                    SpannableBuilders.appendWithSuffix(panel.periodLabel?.text, builder, separator)
                    SpannableBuilders.appendWithSuffix(panel.periodValue?.text, builder, "\n")
                    // The grace row is added only when a grace count is set, so summaries without
                    // grace skip that line.
                    if (panel.graceCount != 0) {
                        SpannableBuilders.appendWithSuffix(panel.graceLabel?.text, builder, separator)
                        SpannableBuilders.appendWithSuffix(panel.graceValue?.text, builder, "\n")
                    }
                    // This extra newline leaves a blank line between the inputs and the results.
                    builder.append("\n")
                    SpannableBuilders.appendWithSuffix(panel.interestLabel?.text, builder, separator)
                    SpannableBuilders.appendWithSuffix(panel.totalInterestValue?.text, builder, "\n")
                    SpannableBuilders.appendWithSuffix(panel.totalLabel?.text, builder, separator)
                    // The total is appended last and trimmed, with no trailing newline, so the
                    // payload ends on the total value.
                    builder.append(
                        panel.totalPaymentValue?.text
                            .toString()
                            .trim()
                    )

                    val entryKey = CalcUtils.getPrefString(panel.hostContext, "LON")
                    val sharePayload = builder.toString()
                    CalculatorUtils.showShareDialog(
                        panel.hostContext,
                        entryKey,
                        sharePayload,
                        false,
                        ShareLoanTask(panel, 0)
                    )
                }
            }
            else -> panel.openLoanDetail()
        }
    }
}
