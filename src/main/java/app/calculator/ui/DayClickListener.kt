package app.calculator.ui

import android.view.View

/**
 * Tap on a day cell: mode 0 selects it in a DatePickerPanel, mode 1 in a LunarCalendarFragment.
 */
class DayClickListener(
    private val owner: Any,
    private val year: Int,
    private val month: Int,
    private val day: Int,
    private val mode: Int
) : View.OnClickListener {

    override fun onClick(view: View?) {
        when (mode) {
            0 -> {
                val panel = owner as DatePickerPanel
                panel.currentYear = year
                panel.currentMonth = month
                panel.currentDay = day
                panel.pager.adapter?.notifyDataSetChanged()
                panel.updateMonthTitle()
            }
            else -> LunarCalendarFragment.updateSelection(owner as LunarCalendarFragment, year, month, day)
        }
    }
}
