package app.calculator.ui

import android.widget.EditText
import android.widget.TextView
import callback.DialogAction
import com.braleria.dlcalculator.CSVAutoSizeTextView
import com.braleria.dlcalculator.R
import java.util.Calendar

/**
 * The direction choice of the anniversary date calculation: "DAR" counts the days after the base
 * date, "DBF" before it; the field shows the choice and the result is recomputed.
 */
class DatePickerListener(
    private val calendar: Calendar,
    private val fragment: DateListFragment,
    private val state: EditorState,
    private val endCalendar: Calendar,
    private val dayInput: EditText,
    private val result: TextView,
    private val view: CSVAutoSizeTextView
) : DialogAction {

    override fun invoke(p: Any?): Any? {
        state.dirty = p == "DAR"
        view.text = fragment.hostContext?.getString(if (state.dirty) R.string.dat_pick_dar else R.string.dat_pick_dbf)
        fragment.parseDayInput(state, calendar, endCalendar, dayInput.text.toString(), result)
        return Unit
    }
}
