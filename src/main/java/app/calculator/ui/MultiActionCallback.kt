/*
 * One DialogAction class covers many dialog responses: it stores four untyped slots and a kind,
 * and invoke casts the slots to whatever that kind expects. The kinds cover a copy/share/paste
 * menu, sharing built text and showing a history entry. They also close the currency dialog,
 * convert a lunar date to a solar one, insert a sub-calculator result, save percent and tax
 * decimal settings, and run a two-step delete. Each creator must fill the slots in the order its
 * kind reads them; wrong types only fail as a ClassCastException when invoke runs. Kind 8 opens a
 * confirmation dialog whose OK button is a new kind 9 instance, and kind 9 starts a background
 * thread.
 */
package app.calculator.ui

import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.text.Html
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.Fragment
import callback.DialogAction
import com.braleria.dlcalculator.CSVAutoSizeTextView
import com.braleria.dlcalculator.R
import com.google.firebase.analytics.FirebaseAnalytics
import androidx.core.math.MathUtils
import kotlin.jvm.internal.Ref
import text.StringFormatter
import java.text.DecimalFormat
import java.util.Calendar
import java.util.Locale

/**
 * The slots are not checked at construction, and their meaning changes with kind.
 */
class MultiActionCallback(
    private val first: Any?,
    private val second: Any?,
    private val third: Any?,
    private val fourth: Any?,
    private val kind: Int
) : DialogAction {

    /**
     * The arguments are reordered so the slots hold context, text, builder and consumer, which is
     * the order the kind 1 branch reads them in.
     */
    constructor(builder: StringBuilder, context: Context, text: String, consumer: (() -> Unit)?) : this(
        context,
        text,
        builder,
        consumer,
        1
    )

    /**
     * The slots become context, panel, value and fragment, matching the kind 5 branch. The panel
     * is in the second slot, not the first.
     */
    constructor(calculatorPanel: CalculatorPanel, value: DecimalValue, fragment: Fragment, context: Context) : this(
        context,
        calculatorPanel,
        value,
        fragment,
        5
    )

    /**
     * arg is what the dialog passes back: a menu index for kind 0, a String for kind 2 and the
     * dialog itself for the rest. Every branch returns Unit.
     */
    override fun invoke(arg: Any?): Any? =
        when (kind) {
            // The menu indexes are 0 copy, 1 share, 2 paste and 3 the extra action. Any other
            // index does nothing.
            0 -> {
                val context = first as Context
                val text = second as String
                when (arg as Int) {
                    0 -> CalculatorUtils.copyToClipboard(context, text)
                    // Empty text shares nothing, and an exception from starting the chooser is
                    // swallowed with no feedback.
                    1 -> if (text.isNotEmpty()) {
                        val shareText = CalculatorUtils.formatForShare(context, text, true)
                        try {
                            val intent = Intent("android.intent.action.SEND")
                            intent.putExtra("android.intent.extra.TEXT", shareText)
                            intent.type = "text/plain"
                            context.startActivity(Intent.createChooser(intent, context.getString(R.string.app_name)))
                        } catch (e: Exception) {
                        }
                    }
                    2 -> {
                        // Only the first clip item is read. Its text goes as a String to the
                        // DialogAction in the third slot, and nothing happens when the clipboard
                        // is empty or its item has no text.
                        val primaryClip = (context.getSystemService("clipboard") as ClipboardManager).primaryClip
                        val clipText = primaryClip?.getItemAt(0)?.text
                        if (clipText != null) {
                            (third as DialogAction?)?.invoke(clipText.toString())
                        }
                    }
                    // The fourth slot is an optional no-argument action, and when it is null
                    // nothing runs.
                    3 -> (fourth as (() -> Unit)?)?.invoke()
                }
                Unit
            }
            // The dialog is dismissed before sharing is attempted, so it closes even when the
            // share fails.
            1 -> {
                val context = first as Context
                val value = second as String
                val builder = third as StringBuilder
                (arg as AlertDialogFragment).dismissSafely()
                val shared = try {
                    val intent = Intent("android.intent.action.SEND")
                    intent.putExtra("android.intent.extra.TEXT", builder.trim())
                    intent.type = "text/plain"
                    context.startActivity(Intent.createChooser(intent, value))
                    true
                } catch (e: Exception) {
                    false
                }
                // shared becomes true once the chooser starts, not when the user picks a target,
                // so the consumer also runs if the chooser is cancelled. Exceptions from the
                // consumer are swallowed.
                if (shared) {
                    val consumer = fourth as (() -> Unit)?
                    if (consumer != null) {
                        try {
                            consumer.invoke()
                        } catch (e: Exception) {
                        }
                    }
                }
                Unit
            }
            // The history entry is built with zero ids only to compute its formatted result from
            // the panel. The result text swaps every ASCII hyphen for U+2212 so negatives show a
            // true minus sign.
            2 -> {
                val input = arg as String
                val entry = HistoryData(0, 0L, input)
                val panel = first as CalculatorPanel
                entry.formatResult(panel)
                (second as EditorState).label = input
                (third as TextView).text = Html.fromHtml(panel.formatExpression(input, true, false), 0)
                (fourth as TextView).text = Html.fromHtml(entry.result.replace("-", "\u2212"), 0)
                Unit
            }
            // Inside this branch, first and second name the local EditText and dialog, shadowing
            // the class slots of the same names.
            3 -> {
                val dialog = arg as AlertDialogFragment
                val fragment = first as CurrencyScreen
                val swapEdit = second as EditText?
                val first = third as EditText?
                val second = fourth as AlertDialogFragment
                
                // If the fragment has no context or the service is missing, the keyboard hiding is
                // skipped and the dialog is still dismissed.
                val inputManager = (fragment.context?.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager)
                arrayOf<EditText?>(swapEdit, first).forEach { view ->
                    if (view != null) inputManager?.hideSoftInputFromWindow(view.getWindowToken(), 0)
                }
                second.dismissSafely()
                Unit
            }
            // A month label that contains leapPrefix marks a leap month. The prefix is stripped
            // before parsing, so a label made of leapPrefix followed by 4 gives month 4 with
            // isLeap true.
            4 -> {
                val dialog = arg as AlertDialogFragment
                val view = first as CSVAutoSizeTextView
                val fragment = second as LunarCalendarFragment
                val btnYear = third as CSVAutoSizeTextView
                val btnDay = fourth as CSVAutoSizeTextView

                val isLeap = view.text.toString().contains(fragment.leapPrefix)
                val year = CalculatorUtils.toIntOrDefault(btnYear.text.toString(), 1970)
                val month = CalculatorUtils.toIntOrDefault(view.text.toString().replace(fragment.leapPrefix, "").trim().toString(), 1)
                val day = CalculatorUtils.toIntOrDefault(btnDay.text.toString(), 1)

                val lunar = LunarDate(year, month, day, isLeap)
                
                // Logic to convert Lunar to Solar using the table
                val lunarTableData = CalculatorUtils.splitToArray(CalculatorUtils2.getLunarTable()[year - 1900], '|', 2, false)
                // From how its fields are used, each table entry holds a solar start date and a
                // '-' list of numbers. Field 0 of the list is the leap month, field 1 is the leap
                // month's length, and field i+2 is the length of month i+1.
                val startSolar = CalculatorUtils.splitToArray(lunarTableData[0], '-', 3, false)
                val leapData = lunarTableData[1]
                // The start date is lunar month 1 day 1, since that case adds no days. Time fields
                // and milliseconds are zeroed so the day arithmetic starts at midnight.
                val cal = Calendar.getInstance().apply {
                    set(
                        CalculatorUtils.toIntOrDefault(startSolar[0], 0),
                        CalculatorUtils.toIntOrDefault(startSolar[1], 0) - 1,
                        CalculatorUtils.toIntOrDefault(startSolar[2], 0),
                        0,
                        0,
                        0
                    )
                    set(Calendar.MILLISECOND, 0)
                }

                val table = CalculatorUtils.splitToArray(leapData, '-', 14, false)
                var daysToAdd = 0
                
                // A leap month follows its regular month, so the lengths of months 1 through month
                // are all summed. For leap 4, day 10, that is the lengths of months 1 to 4 plus 9
                // days.
                if (isLeap && CalculatorUtils.toIntOrDefault(table[0], 0) == month) {
                    for (i in 0 until month) {
                        daysToAdd += try { table[i + 2].toInt() } catch (e: Exception) { 29 }
                    }
                } else {
                    // A regular month sums the months before it and adds field 1 when field 0 is
                    // below month. A length field that cannot be parsed counts as 29 days, and a
                    // leap field that cannot be parsed counts as 0.
                    for (i in 0 until month - 1) {
                        daysToAdd += try { table[i + 2].toInt() } catch (e: Exception) { 29 }
                    }
                    val leapMonth = try { table[0].toInt() } catch (e: Exception) { 0 }
                    if (leapMonth < month) {
                        daysToAdd += try { table[1].toInt() } catch (e: Exception) { 29 }
                    }
                }
                // day minus 1 is used because day 1 falls on the last summed offset itself.
                cal.add(Calendar.DATE, daysToAdd + (lunar.day - 1))

                // Selected and base dates are both set before scrollToDate and updateHeader, since
                // those read the base values. The dialog is dismissed last.
                fragment.selectedYear = cal.get(Calendar.YEAR)
                fragment.selectedMonth = cal.get(Calendar.MONTH) + 1
                fragment.selectedDay = cal.get(Calendar.DAY_OF_MONTH)
                fragment.baseYear = fragment.selectedYear
                fragment.baseMonth = fragment.selectedMonth
                fragment.scrollToDate(fragment.baseYear, fragment.baseMonth)
                fragment.updateHeader()
                dialog.dismissSafely()
                Unit
            }
            // The result is inserted only when it is not empty. The tip and the analytics event
            // run either way.
            5 -> {
                val dialogFragment = arg as AlertDialogFragment
                val controller = second as CalculatorPanel
                val result = third as DecimalValue
                
                if (!result.isEmpty) {
                    val panelContext = controller.context
                    // Localized digits are used only when the app setting asks for them, and
                    // otherwise Locale.US is used.
                    val calculatedLocale = if (CalculatorUtils2.usesLocalizedDigits(panelContext)) CalculatorUtils2.getLocale(panelContext) else Locale.US
                    
                    val calculatedFormat = DecimalFormat()
                    com.bytedance.sdk.component.IL.bg.IL.SharedHelpers.configureDecimalFormat(calculatedLocale, calculatedFormat, false, 1, 10)
                    // A minimum of zero fraction digits keeps whole results free of trailing
                    // decimals.
                    calculatedFormat.setMinimumFractionDigits(0)
                    
                    controller.insertText(0, 0, DecimalValue.formatValue(result, calculatedFormat))
                    // If the expression has more "(" than ")", one ")" is added and the cursor moves
                    // one step so that it stays after it.
                    if (controller.expression.count { it == '(' } > controller.expression.count { it == ')' }) {
                        controller.expression = StringFormatter.concat(controller.expression, ")")
                        controller.cursorPos = controller.cursorPos + 1
                    }
                    controller.updateDisplay()
                }
                
                CalculatorUtils2.showTipIfNeeded(fourth as Fragment, R.string.app_name, "AAA", false, null)
                FirebaseAnalytics.getInstance(first as Context).logEvent("user_action_subcalc_open", null)
                Unit
            }
            // Both chosen indexes are clamped into their array bounds, so firstIndex 7 with five
            // units gives 4 and a negative index gives 0. The clamped index is stored as the place
            // count.
            6 -> {
                val dialog = arg as AlertDialogFragment
                val choice = second as ChoiceData
                val units = third as Array<String>
                val keys = fourth as Array<String>
                
                val calculatorValueIndex = MathUtils.clamp(choice.firstIndex, 0, units.size - 1)
                val percentCalculator = first as ModeController
                percentCalculator.decimalPlaces = calculatorValueIndex
                percentCalculator.calculatorRoundingPlaces = MathUtils.clamp(choice.secondIndex, 0, keys.size - 1)
                
                // Both formats are rebuilt from the new counts so that queryResult, called below,
                // already uses them.
                val placesValue = percentCalculator.decimalPlaces
                percentCalculator.valueFormat = DecimalFormat().apply {
                    com.bytedance.sdk.component.IL.bg.IL.SharedHelpers.configureDecimalFormat(Locale.US, this, false, 1, placesValue)
                    setMinimumFractionDigits(0)
                }
                
                val placesRate = percentCalculator.calculatorRoundingPlaces
                percentCalculator.rateFormat = DecimalFormat().apply {
                    com.bytedance.sdk.component.IL.bg.IL.SharedHelpers.configureDecimalFormat(Locale.US, this, false, 1, placesRate)
                    setMinimumFractionDigits(0)
                }
                
                // The counts are stored as strings with apply, so the write to disk happens in the
                // background.
                percentCalculator.prefs.edit()
                    .putString("PercentDecimalPlacesV", percentCalculator.decimalPlaces.toString())
                    .putString("PercentDecimalPlacesP", percentCalculator.calculatorRoundingPlaces.toString())
                    .apply()
                
                percentCalculator.queryResult()
                dialog.dismissSafely()
                Unit
            }
            // This mirrors kind 6 for the tax screen, except that the rate format always gets 2 in
            // place of a chosen value.
            7 -> {
                val dialog = arg as AlertDialogFragment
                val choice = second as ChoiceData
                val units = third as Array<String>
                val keys = fourth as Array<String>
                
                val taxDecCount = MathUtils.clamp(choice.firstIndex, 0, units.size - 1)
                val taxFragment = first as TaxFragment
                taxFragment.decimalPlaces = taxDecCount
                taxFragment.roundingMode = MathUtils.clamp(choice.secondIndex, 0, keys.size - 1)
                
                val placesValue = taxFragment.decimalPlaces
                taxFragment.valueFormat = DecimalFormat().apply {
                    com.bytedance.sdk.component.IL.bg.IL.SharedHelpers.configureDecimalFormat(Locale.US, this, false, 1, placesValue)
                    setMinimumFractionDigits(0)
                }
                taxFragment.rateFormat = DecimalFormat().apply {
                    com.bytedance.sdk.component.IL.bg.IL.SharedHelpers.configureDecimalFormat(Locale.US, this, false, 1, 2)
                    setMinimumFractionDigits(0)
                }
                
                // prefs!! throws if the tax screen has no preferences, and in that case calculate
                // and the dismissal do not run.
                taxFragment.prefs!!.edit()
                    .putString("TaxDecimalPlaces", String.format(Locale.US, "%d", taxFragment.decimalPlaces))
                    .putString("TaxDecimalRounding", String.format(Locale.US, "%d", taxFragment.roundingMode))
                    .apply()
                
                taxFragment.calculate()
                dialog.dismissSafely()
                Unit
            }
            // This shows a confirmation dialog titled with the second slot's text, and only its OK
            // button carries on to kind 9. context!! throws when the fragment is not attached.
            8 -> {
                val dialog = arg as AlertDialogFragment
                val current = PickerDialogHelper.encodedIds
                val fragment = first as UnitConverterFragment
                val index = second as String
                val cal = third as Ref.LongRef
                val dismiss = fourth as AlertDialogFragment
                
                PickerDialogHelper.createColorDialog(fragment.context!!).apply {
                    setTitle(index)
                    setMessageRes(R.string.delete_confirm_msg)
                    // The new dialog is passed as the third slot so that kind 9 receives it
                    // alongside the original dialog.
                    setPositiveButtonRes(android.R.string.ok, MultiActionCallback(fragment, cal, this, dismiss, 9))
                    setNeutralButtonRes(android.R.string.cancel, null)
                    showFromContext(fragment.context)
                }
                Unit
            }
            else -> { // 9
                // Kind 9, and any kind not matched above, starts BackgroundJob on a new thread
                // with the fragment, the id holder and both dialogs. No dialog is dismissed here.
                val dialog = arg as AlertDialogFragment
                val diff = second as Ref.LongRef
                val picker = third as AlertDialogFragment
                val refresh = fourth as AlertDialogFragment
                val fragment = first as UnitConverterFragment
                
                Thread(com.amazon.aps.shared.util.BackgroundJob(fragment, diff, picker, refresh, 10)).start()
                Unit
            }
        }
}

// CalculatorUtils names this class ClickHandler, and MenuDispatcher DecimalPlacesListener.
typealias ClickHandler = MultiActionCallback
typealias DecimalPlacesListener = MultiActionCallback
