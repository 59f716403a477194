/*
 * Handles taps on the mileage screen. Each listener is built with a fragment and a mode, and
 * onClick reads that fragment's fields at tap time and calls its dialog methods, keeping no state
 * of its own. Mode 0 shares the computed result as text. Any other mode dispatches on the tapped
 * view's id: the input rows open their matching dialogs. The all-values row first sends the user
 * to the first missing input, then converts the per-unit rate into nine table rows and shows them
 * in a dialog.
 */
package app.calculator.ui

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.ScrollView
import com.bytedance.sdk.component.IL.bg.IL.SharedHelpers
import com.braleria.dlcalculator.CSVAutoSizeTextView
import com.braleria.dlcalculator.DLCalculatorActivity
import com.braleria.dlcalculator.R
import java.math.BigDecimal
import java.math.MathContext
import java.text.DecimalFormat
import java.util.Locale

/**
 * The fragment must be attached when a click arrives, because every branch calls requireContext,
 * which throws on a detached fragment.
 */
class CalculatorClickListener(
    val fragment: MileageFragment,
    val mode: Int
) : View.OnClickListener {

    /**
     * Mode 0 ignores v and shares whatever the fragment holds; every other mode reads only v.id
     * and ignores mode past this point.
     */
    override fun onClick(v: View) {
        when (mode) {
            0 -> {
                val f = fragment
                // Share the result
                if (f.mileageBefore != 0.0 && f.levelPercent != 0.0 && f.amountValue != 0.0 && f.mileageAfter != 0.0) {
                    val resultText = StringBuilder()
                    // requireContext throws rather than returning null, so ctx is non-null in
                    // practice even though it is declared nullable.
                    val ctx: Context? = f.requireContext()
                    // SharedHelpers.getLocale is only called with a non-null context. Its result can still be null,
                    // which is why the next line falls back again.
                    val locale = if (ctx == null) Locale.getDefault() else SharedHelpers.getLocale(ctx, 0)
                    val language = (locale ?: Locale.getDefault()).language
                    // Japanese and Chinese get a single full-width colon with no spaces, and every
                    // other language gets a colon with a space on each side.
                    val separator = if (language != "ja" && language != "zh") " : " else "\uff1a"
                    TextAppender.appendWithSeparator(f.labelDistUnit?.text, resultText, separator)
                    // The shared text is the result row's label, the separator, then the trimmed result value.
                    resultText.append(f.valueResult?.text.toString().trim())
                    // The fourth argument is true when the user is not subscribed, and the last
                    // one is a callback that calls purchaseTipsToast. The FFC preference string is
                    // read fresh on every share.
                    CalculatorUtils.showShareDialog(
                        f.requireContext(),
                        PickerDialogHelper.getPrefString(f.requireContext(), "FFC"),
                        resultText.toString(),
                        !SubscriptionManager.instance.isSubscribed,
                        { f.purchaseTipsToast() })
                }
            }

            else -> {
                val f = fragment
                when {
                    // The after-value row stays inert until before, level and amount are all
                    // non-zero, so the after dialog never opens without its three inputs.
                    v.id == R.id.LlMileageBNRA -> {
                        if (f.mileageBefore != 0.0 && f.levelPercent != 0.0 && f.amountValue != 0.0) {
                            f.showAfterDialog()
                        }
                    }

                    // The amount, before and level rows open their dialogs unconditionally,
                    // whatever the other values are.
                    v.id == R.id.LlMileageA -> {
                        f.showAmountDialog()
                    }

                    v.id == R.id.LlMileageB -> {
                        f.showBeforeDialog()
                    }

                    v.id == R.id.LlMileageL -> {
                        f.showLevelDialog()
                    }

                    // Checks run in the fixed order before, level, amount, after. The first value
                    // still at 0.0 opens its dialog and ends the tap, so the table below is built
                    // only when all four are set.
                    v.id == R.id.LlMileageDU -> {
                        // Show all values
                        if (f.mileageBefore == 0.0) {
                            f.showBeforeDialog()
                            return
                        }
                        if (f.levelPercent == 0.0) {
                            f.showLevelDialog()
                            return
                        }
                        if (f.amountValue == 0.0) {
                            f.showAmountDialog()
                            return
                        }
                        if (f.mileageAfter == 0.0) {
                            f.showAfterDialog()
                            return
                        }

                        // The fragment root's parent is passed only so the inflated layout gets
                        // layout params. attachToRoot is false because the view goes to the
                        // dialog, and the cast needs the layout root to be a ScrollView.
                        val dialogView = LayoutInflater.from(f.requireContext())
                            .inflate(R.layout.dlcalculator_tablet_table_view, (f.requireView().parent as ViewGroup?), false) as ScrollView
                        // There is one slot per table row, indexed 0 to 8 like the unit_layout,
                        // value_text and unit_text ids and the rateSettings entries.
                        val unitResult = arrayOfNulls<BigDecimal>(9)
                        val padding =
                            f.requireContext().resources.getDimensionPixelSize(R.dimen.padding_horizontal)
                        // Digits are formatted with US symbols here, and the resulting string is
                        // later passed to formatNumberPart with the fragment's numberFormat and
                        // decimalSeparator.
                        val format = DecimalFormat()
                        SharedHelpers.configureDecimalFormat(Locale.US, format, false, 1, 2)
                        // This is set after SharedHelpers.configureDecimalFormat, so it overrides any minimum that call sets; a
                        // value of 10 formats as "10.00".
                        format.minimumFractionDigits = 2

                        // This maps the two unit pickers to the row that holds the fragment's own
                        // rate. distUnitIndex picks within a pair and amountUnitIndex picks the
                        // group of three, e.g. distUnitIndex 1 with amountUnitIndex 2 gives row 7.
                        // Any other combination falls back to row 0, so the result is always 0, 1,
                        // 3, 4, 6 or 7.
                        val unitIndex = when {
                            f.distUnitIndex == 0 && f.amountUnitIndex == 0 -> 0
                            f.distUnitIndex == 1 && f.amountUnitIndex == 0 -> 1
                            f.distUnitIndex == 0 && f.amountUnitIndex == 1 -> 3
                            f.distUnitIndex == 1 && f.amountUnitIndex == 1 -> 4
                            f.distUnitIndex == 0 && f.amountUnitIndex == 2 -> 6
                            f.distUnitIndex == 1 && f.amountUnitIndex == 2 -> 7
                            else -> 0
                        }
                        // There is one factor per row, read for both the source row and the target
                        // row. Rows 4 and 5 share one value and rows 7 and 8 share another, so
                        // those pairs differ only in their per-100 scale.
                        val unitRatios =
                            doubleArrayOf(1.0, 0.621371192237334, 1.0, 4.54609, 2.824809363318222, 2.824809363318222, 3.785411784, 2.352145833333333, 2.352145833333333)
                        // Units 2, 5 and 8 are expressed per 100; a failed conversion leaves the entry null
                        for (ui in 0..8) {
                            // The source row keeps perUnitRate as it is; every other row is
                            // derived from it, rounding each division to 34 digits with
                            // DECIMAL128.
                            unitResult[ui] =
                                if (unitIndex == ui) f.perUnitRate
                                else {
                                    val fromScale = if (unitIndex == 2 || unitIndex == 5 || unitIndex == 8) 100.0 else 1.0
                                    val toScale = if (ui == 2 || ui == 5 || ui == 8) 100.0 else 1.0
                                    try {
                                        // Between two plain rows the rate is scaled by target
                                        // factor over source factor. With unitIndex 0, rate 10 and
                                        // target row 1 this gives 10 × 0.621371192237334 / 1.0 ≈
                                        // 6.2137.
                                        if (fromScale == toScale) {
                                            if (fromScale == 100.0)
                                                f.perUnitRate.multiply(BigDecimal(unitRatios[unitIndex])
                                                    .divide(BigDecimal(unitRatios[ui]), MathContext.DECIMAL128))
                                            else
                                                f.perUnitRate.multiply(BigDecimal(unitRatios[ui])
                                                    .divide(BigDecimal(unitRatios[unitIndex]), MathContext.DECIMAL128))
                                        } else if (fromScale > toScale) {
                                            // A per-100 source going to a plain row inverts the
                                            // rate: fromScale divided by (rate × source factor),
                                            // then multiplied by the target factor.
                                            BigDecimal(fromScale)
                                                .divide(f.perUnitRate.multiply(BigDecimal(unitRatios[unitIndex])), MathContext.DECIMAL128)
                                                .multiply(BigDecimal(unitRatios[ui]))
                                        } else {
                                            // A per-100 target is reached by inverting: toScale
                                            // divided by (rate / source factor), then divided by
                                            // the target factor. With unitIndex 0 and rate 20, row
                                            // 2 gets 100 / 20 / 1.0 = 5 and row 5 gets 5 /
                                            // 2.824809363318222 ≈ 1.77.
                                            BigDecimal(toScale)
                                                .divide(f.perUnitRate.divide(BigDecimal(unitRatios[unitIndex]), MathContext.DECIMAL128), MathContext.DECIMAL128)
                                                .divide(BigDecimal(unitRatios[ui]), MathContext.DECIMAL128)
                                        }
                                    } catch (e: Exception) {
                                        // A zero perUnitRate makes the inverting branches divide
                                        // by zero, and BigDecimal throws ArithmeticException. That
                                        // lands here and leaves the slot null, so that row keeps
                                        // the value text from the layout.
                                        null
                                    }
                                }
                        }

                        // Each of the nine row containers gets the same background call, with the
                        // fragment's themeIndex and the padding_horizontal dimension; only the
                        // view id changes.
                        var sv = dialogView.findViewById<LinearLayout>(R.id.unit_layout_0)
                        CalculatorUtils2.applyStateBackground(
                            f.requireContext(),
                            sv,
                            f.themeIndex,
                            padding,
                            0,
                            padding,
                            0,
                            false)
                        sv = dialogView.findViewById(R.id.unit_layout_1)
                        CalculatorUtils2.applyStateBackground(
                            f.requireContext(),
                            sv,
                            f.themeIndex,
                            padding,
                            0,
                            padding,
                            0,
                            false)
                        sv = dialogView.findViewById(R.id.unit_layout_2)
                        CalculatorUtils2.applyStateBackground(
                            f.requireContext(),
                            sv,
                            f.themeIndex,
                            padding,
                            0,
                            padding,
                            0,
                            false)
                        sv = dialogView.findViewById(R.id.unit_layout_3)
                        CalculatorUtils2.applyStateBackground(
                            f.requireContext(),
                            sv,
                            f.themeIndex,
                            padding,
                            0,
                            padding,
                            0,
                            false)
                        sv = dialogView.findViewById(R.id.unit_layout_4)
                        CalculatorUtils2.applyStateBackground(
                            f.requireContext(),
                            sv,
                            f.themeIndex,
                            padding,
                            0,
                            padding,
                            0,
                            false)
                        sv = dialogView.findViewById(R.id.unit_layout_5)
                        CalculatorUtils2.applyStateBackground(
                            f.requireContext(),
                            sv,
                            f.themeIndex,
                            padding,
                            0,
                            padding,
                            0,
                            false)
                        sv = dialogView.findViewById(R.id.unit_layout_6)
                        CalculatorUtils2.applyStateBackground(
                            f.requireContext(),
                            sv,
                            f.themeIndex,
                            padding,
                            0,
                            padding,
                            0,
                            false)
                        sv = dialogView.findViewById(R.id.unit_layout_7)
                        CalculatorUtils2.applyStateBackground(
                            f.requireContext(),
                            sv,
                            f.themeIndex,
                            padding,
                            0,
                            padding,
                            0,
                            false)
                        sv = dialogView.findViewById(R.id.unit_layout_8)
                        CalculatorUtils2.applyStateBackground(
                            f.requireContext(),
                            sv,
                            f.themeIndex,
                            padding,
                            0,
                            padding,
                            0,
                            false)

                        // Each row repeats the same steps: text color, weighted layout, the
                        // formatted value if its slot is non-null, then the unit label from
                        // rateSettings at the same index. rateSettings must therefore hold at
                        // least nine entries.
                        var valueView = dialogView.findViewById<View>(R.id.value_text_0) as CSVAutoSizeTextView
                        var unitView = dialogView.findViewById<View>(R.id.unit_text_0) as CSVAutoSizeTextView
                        // Only the row whose index equals unitIndex, the row holding the
                        // unconverted rate, is drawn with the highlight color.
                        var textColor =
                            if (unitIndex == 0) CalculatorUtils2.highlightTextColor(f.themeIndex)
                            else CalculatorUtils2.textColor(f.themeIndex, true)
                        valueView.setTextColor(textColor)
                        unitView.setTextColor(textColor)
                        MileageFragment.setWeightedLayout(valueView)
                        MileageFragment.setWeightedLayout(unitView)
                        var `val` = unitResult[0]
                        // A null slot skips the assignment, so a failed conversion shows no number
                        // from this code.
                        if (`val` != null)
                            valueView.apply {
                                text = PickerDialogHelper.formatNumberPart(format.format(`val`),
                                    f.numberFormat,
                                    f.decimalSeparator,
                                    false)
                            }
                        unitView.text = f.rateSettings[0]

                        valueView = dialogView.findViewById<View>(R.id.value_text_1) as CSVAutoSizeTextView
                        unitView = dialogView.findViewById<View>(R.id.unit_text_1) as CSVAutoSizeTextView
                        textColor =
                            if (unitIndex == 1) CalculatorUtils2.highlightTextColor(f.themeIndex)
                            else CalculatorUtils2.textColor(f.themeIndex, true)
                        valueView.setTextColor(textColor)
                        unitView.setTextColor(textColor)
                        MileageFragment.setWeightedLayout(valueView)
                        MileageFragment.setWeightedLayout(unitView)
                        `val` = unitResult[1]
                        if (`val` != null)
                            valueView.apply {
                                text = PickerDialogHelper.formatNumberPart(format.format(`val`),
                                    f.numberFormat,
                                    f.decimalSeparator,
                                    false)
                            }
                        unitView.text = f.rateSettings[1]

                        valueView = dialogView.findViewById<View>(R.id.value_text_2) as CSVAutoSizeTextView
                        unitView = dialogView.findViewById<View>(R.id.unit_text_2) as CSVAutoSizeTextView
                        // Rows 2, 5 and 8 always use the plain text color, since the unitIndex
                        // mapping never selects them as the source row.
                        textColor = CalculatorUtils2.textColor(f.themeIndex, true)
                        valueView.setTextColor(textColor)
                        unitView.setTextColor(textColor)
                        MileageFragment.setWeightedLayout(valueView)
                        MileageFragment.setWeightedLayout(unitView)
                        `val` = unitResult[2]
                        if (`val` != null)
                            valueView.apply {
                                text = PickerDialogHelper.formatNumberPart(format.format(`val`),
                                    f.numberFormat,
                                    f.decimalSeparator,
                                    false)
                            }
                        unitView.text = f.rateSettings[2]

                        valueView = dialogView.findViewById<View>(R.id.value_text_3) as CSVAutoSizeTextView
                        unitView = dialogView.findViewById<View>(R.id.unit_text_3) as CSVAutoSizeTextView
                        textColor =
                            if (unitIndex == 3) CalculatorUtils2.highlightTextColor(f.themeIndex)
                            else CalculatorUtils2.textColor(f.themeIndex, true)
                        valueView.setTextColor(textColor)
                        unitView.setTextColor(textColor)
                        MileageFragment.setWeightedLayout(valueView)
                        MileageFragment.setWeightedLayout(unitView)
                        `val` = unitResult[3]
                        if (`val` != null)
                            valueView.apply {
                                text = PickerDialogHelper.formatNumberPart(format.format(`val`),
                                    f.numberFormat,
                                    f.decimalSeparator,
                                    false)
                            }
                        unitView.text = f.rateSettings[3]

                        valueView = dialogView.findViewById<View>(R.id.value_text_4) as CSVAutoSizeTextView
                        unitView = dialogView.findViewById<View>(R.id.unit_text_4) as CSVAutoSizeTextView
                        textColor =
                            if (unitIndex == 4) CalculatorUtils2.highlightTextColor(f.themeIndex)
                            else CalculatorUtils2.textColor(f.themeIndex, true)
                        valueView.setTextColor(textColor)
                        unitView.setTextColor(textColor)
                        MileageFragment.setWeightedLayout(valueView)
                        MileageFragment.setWeightedLayout(unitView)
                        `val` = unitResult[4]
                        if (`val` != null)
                            valueView.apply {
                                text = PickerDialogHelper.formatNumberPart(format.format(`val`),
                                    f.numberFormat,
                                    f.decimalSeparator,
                                    false)
                            }
                        unitView.text = f.rateSettings[4]

                        valueView = dialogView.findViewById<View>(R.id.value_text_5) as CSVAutoSizeTextView
                        unitView = dialogView.findViewById<View>(R.id.unit_text_5) as CSVAutoSizeTextView
                        // Row 5 uses the plain color for the same reason as row 2.
                        textColor = CalculatorUtils2.textColor(f.themeIndex, true)
                        valueView.setTextColor(textColor)
                        unitView.setTextColor(textColor)
                        MileageFragment.setWeightedLayout(valueView)
                        MileageFragment.setWeightedLayout(unitView)
                        `val` = unitResult[5]
                        if (`val` != null)
                            valueView.apply {
                                text = PickerDialogHelper.formatNumberPart(format.format(`val`),
                                    f.numberFormat,
                                    f.decimalSeparator,
                                    false)
                            }
                        unitView.text = f.rateSettings[5]

                        valueView = dialogView.findViewById<View>(R.id.value_text_6) as CSVAutoSizeTextView
                        unitView = dialogView.findViewById<View>(R.id.unit_text_6) as CSVAutoSizeTextView
                        textColor =
                            if (unitIndex == 6) CalculatorUtils2.highlightTextColor(f.themeIndex)
                            else CalculatorUtils2.textColor(f.themeIndex, true)
                        valueView.setTextColor(textColor)
                        unitView.setTextColor(textColor)
                        MileageFragment.setWeightedLayout(valueView)
                        MileageFragment.setWeightedLayout(unitView)
                        `val` = unitResult[6]
                        if (`val` != null)
                            valueView.apply {
                                text = PickerDialogHelper.formatNumberPart(format.format(`val`),
                                    f.numberFormat,
                                    f.decimalSeparator,
                                    false)
                            }
                        unitView.text = f.rateSettings[6]

                        valueView = dialogView.findViewById<View>(R.id.value_text_7) as CSVAutoSizeTextView
                        unitView = dialogView.findViewById<View>(R.id.unit_text_7) as CSVAutoSizeTextView
                        textColor =
                            if (unitIndex == 7) CalculatorUtils2.highlightTextColor(f.themeIndex)
                            else CalculatorUtils2.textColor(f.themeIndex, true)
                        valueView.setTextColor(textColor)
                        unitView.setTextColor(textColor)
                        MileageFragment.setWeightedLayout(valueView)
                        MileageFragment.setWeightedLayout(unitView)
                        `val` = unitResult[7]
                        if (`val` != null)
                            valueView.apply {
                                text = PickerDialogHelper.formatNumberPart(format.format(`val`),
                                    f.numberFormat,
                                    f.decimalSeparator,
                                    false)
                            }
                        unitView.text = f.rateSettings[7]

                        valueView = dialogView.findViewById<View>(R.id.value_text_8) as CSVAutoSizeTextView
                        unitView = dialogView.findViewById<View>(R.id.unit_text_8) as CSVAutoSizeTextView
                        // Row 8 is the last per-100 row and also takes the plain color
                        // unconditionally.
                        textColor = CalculatorUtils2.textColor(f.themeIndex, true)
                        valueView.setTextColor(textColor)
                        unitView.setTextColor(textColor)
                        MileageFragment.setWeightedLayout(valueView)
                        MileageFragment.setWeightedLayout(unitView)
                        `val` = unitResult[8]
                        if (`val` != null)
                            valueView.apply {
                                text = PickerDialogHelper.formatNumberPart(format.format(`val`),
                                    f.numberFormat,
                                    f.decimalSeparator,
                                    false)
                            }
                        // Index 8 is the highest rateSettings entry read here.
                        unitView.text = f.rateSettings[8]

                        // The cast below needs the fragment's context to be a
                        // DLCalculatorActivity; any other host throws ClassCastException before
                        // the dialog is shown.
                        val builder = PickerDialogHelper.createDialogBuilder(f.requireContext())
                        builder.apply {
                            setTitleRes(R.string.dialog_title_all_values)
                            setCustomView(dialogView)
                            // OK is given a null listener, so no code of this class runs when it
                            // is pressed.
                            setPositiveButtonRes(android.R.string.ok, null)
                            showIn((f.requireContext() as DLCalculatorActivity).supportFragmentManager)
                        }
                    }
                }
            }
        }
    }
}
