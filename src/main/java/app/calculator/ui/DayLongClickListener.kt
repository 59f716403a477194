package app.calculator.ui

import android.view.View

/**
 * Long press on a lunar-calendar day: selects the day and opens the lunar (or era) date entry
 * for it, as a tap on the lunar date in the header does.
 */
class DayLongClickListener(
    private val fragment: LunarCalendarFragment,
    private val year: Int,
    private val month: Int,
    private val day: Int,
    private val adapter: CalendarPagerAdapter
) : View.OnLongClickListener {

    override fun onLongClick(view: View?): Boolean {
        LunarCalendarFragment.updateSelection(fragment, year, month, day)
        fragment.dateClickListener.onClick(fragment.lunarDateView)
        return true
    }
}
