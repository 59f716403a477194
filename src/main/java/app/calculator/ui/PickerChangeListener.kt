package app.calculator.ui

import android.widget.NumberPicker

typealias TimeValueListener = PickerChangeListener

/**
 * Wheel listener of a DatePickerPanel. Kinds 10-12 (day/month/year), 13-15 (month/day/year) and
 * 16, 0, 1 (year/month/day) follow pickerLayout; kinds 2-9 follow layoutOrder and isLtr, the
 * reverse of syncPickers.
 */
class PickerChangeListener(private val panel: DatePickerPanel, private val kind: Int) : NumberPicker.OnValueChangeListener {

    override fun onValueChange(picker: NumberPicker?, oldVal: Int, newVal: Int) {
        val p = panel
        when (kind) {
            10, 14, 1 -> setDate(p.currentYear, p.currentMonth, newVal + 1)
            11, 13, 0 -> setDate(p.currentYear, newVal + 1, p.currentDay)
            12, 15, 16 -> setDate(p.minYear + newVal, p.currentMonth, p.currentDay)
            2 -> if (p.isLtr) p.hour = p.hour / 12 * 12 + newVal else p.minute = newVal
            3 -> if (p.isLtr) p.minute = newVal else p.hour = p.hour / 12 * 12 + newVal
            4, 5 -> p.hour = p.hour % 12 + newVal * 12
            6 -> if (p.isLtr) p.hour = p.hour / 12 * 12 + newVal else p.minute = newVal
            7 -> if (p.isLtr) p.minute = newVal else p.hour = p.hour / 12 * 12 + newVal
            8 -> if (p.isLtr) p.hour = newVal else p.minute = newVal
            9 -> if (p.isLtr) p.minute = newVal else p.hour = newVal
        }
    }

    private fun setDate(year: Int, month: Int, day: Int) {
        panel.currentYear = year
        panel.currentMonth = month
        panel.currentDay = day
        panel.displayedYear = year
        panel.displayedMonth = month
        panel.updateMonthTitle()
    }
}
