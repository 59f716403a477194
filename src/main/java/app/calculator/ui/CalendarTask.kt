package app.calculator.ui

import android.os.Handler
import android.os.Looper

/**
 * The menu's "today" on the ovulation calendar: on the main thread, the day actions of today
 * (mark is today's day state), as a tap on that day gives them.
 */
class CalendarTask(
    private val fragment: CalendarFragment,
    private val year: Int,
    private val month: Int,
    private val day: Int,
    private val mark: Int,
    private val kind: Int
) : Runnable {

    override fun run() {
        Handler(Looper.getMainLooper()).post { DayStateClickListener(fragment, mark, year, month, day).onClick(null) }
    }
}
