package app.calculator.ui

import android.os.Handler
import android.os.Looper
import java.util.Calendar

/**
 * Selects a recorded date (from the title's list of period starts) and shows its month.
 */
class DateLoadTask(
    private val fragment: CalendarFragment,
    private val year: Int,
    private val month: Int,
    private val day: Int
) : Runnable {

    override fun run() {
        Handler(Looper.getMainLooper()).post {
            val c = Calendar.getInstance()
            c.set(year, month - 1, day, 0, 0, 0)
            fragment.selectedTime = c.timeInMillis
            fragment.startYear = year
            fragment.startMonth = month
            CalendarFragment.scrollToMonth(fragment, year, month)
            fragment.updateMonthLabels()
        }
    }
}
