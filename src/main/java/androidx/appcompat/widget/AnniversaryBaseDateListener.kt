package androidx.appcompat.widget

import android.widget.EditText
import android.widget.TextView
import app.calculator.ui.CalculatorUtils2
import app.calculator.ui.DateListFragment
import app.calculator.ui.EditorState
import app.calculator.ui.OnBoundsChangedListener
import com.braleria.dlcalculator.CSVAutoSizeTextView
import java.util.Calendar

/**
 * The app's picker result (R8 placed it under this package name): the base date of the
 * anniversary date calculation. baseCalendar is the base calendar, resultCalendar the result
 * calendar, state the state, dayInput the day count field, dateText the result date and
 * baseDateView the base date field of the dialog.
 */
class AnniversaryBaseDateListener : OnBoundsChangedListener {
    @JvmField var baseCalendar: Calendar? = null
    @JvmField var state: EditorState? = null
    @JvmField var dateText: TextView? = null
    @JvmField var resultCalendar: Calendar? = null
    @JvmField var fragment: DateListFragment? = null
    @JvmField var dayInput: EditText? = null
    @JvmField var baseDateView: CSVAutoSizeTextView? = null

    override fun onBoundsChanged(year: Int, month: Int, day: Int, hour: Int, minute: Int) {
        val fragment = this.fragment!!
        baseCalendar!!.set(year, month - 1, day)
        baseDateView?.text = CalculatorUtils2.formatDate(fragment.hostContext, year, month, day, true, fragment.weekdayPattern)
        fragment.parseDayInput(state!!, baseCalendar!!, resultCalendar!!, dayInput!!.text.toString(), dateText!!)
    }
}
