package app.calculator.ui

import android.view.View
import java.util.Calendar

/**
 * Tap on a day of the ovulation calendar: selects the day and offers the period actions that fit
 * it (DateCalcRunnable reads the newest period and posts DateSelectTask). dayState is 1 on period
 * days, 2 on ovulation and fertile days, else 0.
 */
class DayStateClickListener(
    private val fragment: CalendarFragment,
    private val dayState: Int,
    private val year: Int,
    private val month: Int,
    private val day: Int
) : View.OnClickListener {

    override fun onClick(view: View?) {
        val c = Calendar.getInstance()
        c.set(year, month - 1, day, 0, 0, 0)
        fragment.selectedTime = c.timeInMillis
        Thread(DateCalcRunnable(fragment, dayState, year, month, day, 1)).start()
    }
}
