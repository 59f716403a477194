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
 * anniversary date calculation. a is the base calendar, d the result calendar, b the state, f
 * the day count field, c the result date and g the base date field of the dialog.
 */
class v1_2 : OnBoundsChangedListener {
    @JvmField var a: Calendar? = null
    @JvmField var b: EditorState? = null
    @JvmField var c: TextView? = null
    @JvmField var d: Calendar? = null
    @JvmField var e: DateListFragment? = null
    @JvmField var f: EditText? = null
    @JvmField var g: CSVAutoSizeTextView? = null

    override fun onBoundsChanged(year: Int, month: Int, day: Int, hour: Int, minute: Int) {
        val fragment = e!!
        a!!.set(year, month - 1, day)
        g?.text = CalculatorUtils2.formatDate(fragment.hostContext, year, month, day, true, fragment.weekdayPattern)
        fragment.parseDayInput(b!!, a!!, d!!, f!!.text.toString(), c!!)
    }
}
