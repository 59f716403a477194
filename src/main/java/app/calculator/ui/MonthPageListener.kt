package app.calculator.ui

import androidx.viewpager.widget.ViewPager

typealias PageChangeHandler = MonthPageListener

typealias MonthPagerAdapter = CalendarPagerAdapter

/**
 * Month pager listener. A page is the month index (year * 12 + month - 1) of the owner's first page
 * plus the position: mode 0 a DatePickerPanel, mode 1 a LunarCalendarFragment, mode 2 a
 * CalendarFragment.
 */
class MonthPageListener(private val owner: Any, private val mode: Int) : ViewPager.OnPageChangeListener {

    override fun onPageSelected(position: Int) {
        when (mode) {
            0 -> {
                val panel = owner as DatePickerPanel
                val index = panel.pageIndex + position
                panel.displayedYear = index / 12
                panel.displayedMonth = index % 12 + 1
                panel.updateMonthTitle()
            }
            1 -> {
                val fragment = owner as LunarCalendarFragment
                val index = fragment.currentPage + position
                fragment.baseYear = index / 12
                fragment.baseMonth = index % 12 + 1
                fragment.updateHeader()
            }
            else -> {
                val fragment = owner as CalendarFragment
                val index = fragment.monthOffset + position
                fragment.startYear = index / 12
                fragment.startMonth = index % 12 + 1
                fragment.updateMonthLabels()
            }
        }
    }

    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}

    override fun onPageScrollStateChanged(state: Int) {}
}
