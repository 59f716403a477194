package app.calculator.ui

import android.text.InputFilter
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.EditText
import android.widget.LinearLayout
import app.calc.store.CalcDatabase
import com.braleria.dlcalculator.R
import java.util.Calendar
import java.util.Locale
import kotlin.jvm.internal.Ref

/**
 * The actions offered for a tapped day of the ovulation calendar, on the main thread: a period
 * starts that day (type 1, the only choice while nothing is recorded), the newest period starts a
 * day later (2, on its first day), ends a day earlier (3, on its last day) or a day later (4, on the
 * day after it), and the day's memo. A period action runs DateCalcRunnable with kind 0.
 */
class DateSelectTask(
    private val endCal: Calendar,
    private val fragment: CalendarFragment,
    private val type: Int,
    private val year: Int,
    private val month: Int,
    private val day: Int,
    private val isEmpty: Ref.BooleanRef,
    private val startCal: Calendar,
    private val startText: Ref.ObjectRef<String>,
    private val endText: Ref.ObjectRef<String>,
    private val nextText: Ref.ObjectRef<String>
) : Runnable {

    override fun run() {
        val ctx = fragment.attachedContext ?: return
        val date = formatDate(Locale.US, year, month, day)
        val menu = createPickerConfig(ctx)
        val inPeriod = !isEmpty.element && date >= startText.element && date <= endText.element
        if (!inPeriod) menu.addItemWithResource("1", MenuItemType.ITEM, 0, R.string.ldc_period_start)
        if (!isEmpty.element) {
            if (date == startText.element && startText.element < endText.element) menu.addItemWithResource("2", MenuItemType.ITEM, 0, R.string.ldc_start_later)
            if (date == endText.element && startText.element < endText.element) menu.addItemWithResource("3", MenuItemType.ITEM, 0, R.string.ldc_end_earlier)
            if (date == nextText.element) menu.addItemWithResource("4", MenuItemType.ITEM, 0, R.string.ldc_end_later)
        }
        menu.addItemWithResource("MEMO", MenuItemType.ITEM, 0, R.string.ldc_memo)
        val dialog = createBasicDialog(ctx)
        dialog.setTitle(CalculatorUtils2.formatDate(ctx, year, month, day, true, "EEEE"))
        dialog.setNeutralButtonRes(android.R.string.cancel, null)
        menu.show(dialog) { key ->
            if (key == "MEMO") showMemoDialog(date) else Thread(DateCalcRunnable(fragment, parseIntOrDefault(key as String, 1), year, month, day, 0)).start()
            Unit
        }
    }

    /** The memo of the day in the 20-character text dialog; an empty text removes it. */
    private fun showMemoDialog(date: String) {
        val ctx = fragment.attachedContext ?: return
        val memoId = Ref.LongRef()
        var memo = ""
        val db = CalcDatabase(ctx)
        db.openDatabase(0)
        val cursor = db.third!!.query("ovuldatum", arrayOf("o_id", "o_memo"), "o_kind='memo' AND o_datea=?", arrayOf(date), null, null, null)
        if (cursor.moveToFirst()) {
            memoId.element = cursor.getLong(0)
            memo = cursor.getString(1) ?: ""
        }
        cursor.close()
        db.closeHelper()

        val view = LayoutInflater.from(fragment.requireContext())
            .inflate(R.layout.dialog_input_text, fragment.requireView().parent as ViewGroup?, false) as LinearLayout
        val input = view.findViewById<EditText>(R.id.dialog_input_text)!!
        input.filters = arrayOf<InputFilter>(InputFilter.LengthFilter(20))
        input.setSingleLine(true)
        input.setText(memo)
        input.setSelection(input.length())
        val dialog = createDialogBuilder(ctx)
        dialog.setDismissOptions(true, false)
        dialog.setTitleRes(R.string.ldc_input_title)
        dialog.setCustomView(view)
        dialog.setPositiveButtonRes(android.R.string.ok, EditTextCallback(input, fragment, memoId, year, month, day))
        dialog.setNeutralButtonRes(android.R.string.cancel, KeyboardHider(fragment, input, 2))
        dialog.showFromContext(ctx)
    }
}
