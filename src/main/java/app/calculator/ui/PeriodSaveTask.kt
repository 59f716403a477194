/*
 * Writes an ovulation period to the database off the calling thread, then notifies the calendar
 * fragment on the main thread. Mode 0 runs a mode 1 copy on a new thread and waits for it. Mode 1
 * opens the database, inserts or updates dates depending on periodType, closes the database and
 * posts DispatchRunnable to the main looper.
 */
package app.calculator.ui

import android.os.Handler
import android.os.Looper
import app.calc.store.DatabaseHelper
import java.util.Calendar
import java.util.Locale
import kotlin.jvm.internal.Ref

class PeriodSaveTask(
    val owner: CalendarFragment,
    val periodType: Int,
    val year: Int,
    val month: Int,
    val day: Int,
    val period: Ref.LongRef,
    val startDate: Calendar,
    val endDate: Calendar,
    val mode: Int
) : Runnable {

    override fun run() {
        when (mode) {
            0 -> {
                // Save on a separate thread and wait for it
                val c = PeriodSaveTask(owner, periodType, year, month, day, period, startDate, endDate, 1)
                val mT = Thread(c)
                mT.start()
                try {
                    mT.join()
                } catch (e: InterruptedException) {
                }
            }
            else -> {
                val handler = Handler(Looper.getMainLooper())
                val db = DatabaseHelper(owner.context)
                db.openDatabase(1)
                when (periodType) {
                    1 -> {
                        val cal = Calendar.getInstance()
                        // month is 1-based here and Calendar months are 0-based, so it is reduced
                        // by one; the formatted dates add it back.
                        cal.set(year, month - 1, day)
                        val endCal = cal.clone() as Calendar
                        val d = owner.prefs?.let { p ->
                            try { p.getString("OvulMenstrualPeriod", "4") ?: "4" } catch (e: Exception) { "4" }
                        } ?: "4"
                        val aD = try { Integer.parseInt(d) } catch (e: Exception) { 4 }
                        val add = aD - 1
                        // The end date is start plus length minus one, with at least one day
                        // added. For example, "4" gives day 1 to day 4, "1" still gives one extra
                        // day, and an unreadable value falls back to 4.
                        endCal.add(Calendar.DATE, if (add < 1) 1 else add)
                        db.insertOvulationPeriod(
                            CalculatorUtils.formatDate(Locale.US, cal[Calendar.YEAR], cal[Calendar.MONTH] + 1, cal[Calendar.DAY_OF_MONTH]),
                            CalculatorUtils.formatDate(Locale.US, endCal[Calendar.YEAR], endCal[Calendar.MONTH] + 1, endCal[Calendar.DAY_OF_MONTH])
                        )
                    }
                    // Any periodType other than 1 to 4 writes nothing, but the database is still
                    // closed and the callback is still posted.
                    2, 3, 4 -> {

                        db.updateOvulationDates(
                            CalculatorUtils.formatDate(Locale.US, startDate[Calendar.YEAR], startDate[Calendar.MONTH] + 1, startDate[Calendar.DAY_OF_MONTH]),
                            period.element,
                            CalculatorUtils.formatDate(Locale.US, endDate[Calendar.YEAR], endDate[Calendar.MONTH] + 1, endDate[Calendar.DAY_OF_MONTH])
                        )
                    }
                }
                db.closeHelper()
                // Handler was bound to the main looper, so the fragment callback runs there after
                // the write.
                handler.post(DispatchRunnable(owner, 1))
            }
        }
    }
}
