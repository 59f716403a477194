package app.calculator.ui

import android.view.View
import app.calc.store.CalcDatabase
import com.braleria.dlcalculator.CSVAutoSizeTextView
import com.braleria.dlcalculator.DLCalculatorActivity

/** The anniversary dialog's date field: the date picker, whose result CalcDatabase kind 20 stores. */
class DateClickListener(
    private val fragment: DateListFragment,
    private val state: EditorState,
    private val view: CSVAutoSizeTextView,
    private val kind: Int
) : View.OnClickListener {

    override fun onClick(v: View?) {
        val ctx = fragment.hostContext ?: return
        val panel = buildPickerView(ctx, 1)
        panel.setDate(state.year, state.month, state.day)
        panel.resultListener = CalcDatabase(20, state, view, fragment)
        panel.show((ctx as DLCalculatorActivity).supportFragmentManager)
    }
}
