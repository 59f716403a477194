/*
 * Reads the ovulation period rows from CalcDatabase on whichever thread runs it and turns their
 * stored "year-month-day" columns into Calendar values. It then posts a follow-up task to the main
 * looper with the results. When kind is 0 it builds start and end calendars, shifted by mode, and
 * posts PeriodSaveTask. Any other kind also keeps the raw date strings and the day after the end
 * date, and posts DateSelectTask. The database and cursor are opened and closed inside run, so the
 * posted tasks get only the calendars and Ref holders.
 */
package app.calculator.ui

import android.os.Handler
import android.os.Looper
import app.calc.store.CalcDatabase
import kotlin.jvm.internal.Ref
import java.util.Calendar
import java.util.Locale

/**
 * startMonth, startDay and startYear are never read here and are handed unchanged to the posted
 * task.
 */
class DateCalcRunnable(
    private val source: CalendarFragment,
    private val mode: Int, // Decides which period bound is shifted by a day
    private val startMonth: Int,
    private val startDay: Int,
    private val startYear: Int,
    private val kind: Int
) : Runnable {

    override fun run() = when (kind) {
        0 -> {
            val handler = Handler(Looper.getMainLooper())
            // periodId stays 0 when there are no rows, and the posted task reads it through the
            // shared holder.
            val periodId = Ref.LongRef()
            val db = CalcDatabase(source.context)
            db.openDatabase(0)

            val cursor = db.queryOvulationPeriods()
            val calStart = Calendar.getInstance()
            val calEnd = Calendar.getInstance()

            // With no rows, both calendars keep the current date and time, and no mode shift is
            // applied.
            if (cursor.count != 0) {
                periodId.element = CalculatorUtils.parseLongOrZero(CalculatorUtils.getColumnString(cursor, "o_id"))
                
                // Parse start date
                val parts = CalculatorUtils.splitToArray(
                    CalculatorUtils.getColumnString(cursor, "o_datea").trim().toString(), '-', 3, false
                )
                // The column is split on '-' into three parts, and toIntOrDefault is given 2015, 1
                // and 1 as defaults. Month subtracts 1 because Calendar months are zero-based, so
                // "2023-05-14" sets YEAR 2023, MONTH 4, DATE 14.
                calStart[Calendar.YEAR] = CalculatorUtils.toIntOrDefault(parts[0], 2015)
                calStart[Calendar.MONTH] = CalculatorUtils.toIntOrDefault(parts[1], 1) - 1
                calStart[Calendar.DATE] = CalculatorUtils.toIntOrDefault(parts[2], 1)
                
                // Calendar.add rolls over month ends, so a start of 2023-05-31 becomes 2023-06-01.
                if (mode == 2) calStart.add(Calendar.DATE, 1)

                // Parse end date
                val partsEnd = CalculatorUtils.splitToArray(
                    CalculatorUtils.getColumnString(cursor, "o_dateb").trim().toString(), '-', 3, false
                )
                calEnd[Calendar.YEAR] = CalculatorUtils.toIntOrDefault(partsEnd[0], 2015)
                calEnd[Calendar.MONTH] = CalculatorUtils.toIntOrDefault(partsEnd[1], 1) - 1
                calEnd[Calendar.DATE] = CalculatorUtils.toIntOrDefault(partsEnd[2], 1)
                
                // Mode 3 moves the end one day earlier and mode 4 one day later. Other modes,
                // including 2, leave it as stored.
                when (mode) {
                    3 -> calEnd.add(Calendar.DATE, -1)
                    4 -> calEnd.add(Calendar.DATE, 1)
                }
            }

            // Both are released before posting, so the main-thread task never touches the
            // database.
            cursor.close()
            db.closeHelper()

            handler.post(
                PeriodSaveTask(
                    source, mode, startMonth, startDay, startYear, periodId,
                    calStart, calEnd, 0
                )
            )
            Unit
        }
        else -> {
            val handler = Handler(Looper.getMainLooper())
            val db = CalcDatabase(source.context)
            db.openDatabase(0)

            val endDateText = Ref.ObjectRef<String>().apply { element = "" }
            val nextDateText = Ref.ObjectRef<String>().apply { element = "" }
            val startDateText = Ref.ObjectRef<String>().apply { element = "" }
            
            val cursor = db.queryOvulationPeriods()
            val startCal = Calendar.getInstance()
            val endCal = Calendar.getInstance()
            val isEmpty = Ref.BooleanRef()

            // This flag lets DateSelectTask tell an empty table apart from real dates, because the
            // calendars then hold the current date.
            if (cursor.count == 0) isEmpty.element = true

            // Only the pass with i equal to 0 does any work, so a single row's values are used
            // however many rows exist.
            for (i in 0 until cursor.count) {
                if (i == 0) {
                    val startDate = CalculatorUtils.getColumnString(cursor, "o_datea").also { startDateText.element = it }
                    val startParts = CalculatorUtils.splitToArray(startDate, '-', 3, false)
                    // This set overload changes only year, month and day, and the time-of-day
                    // fields keep their current values.
                    startCal.set(
                        CalculatorUtils.toIntOrDefault(startParts[0], 2015),
                        CalculatorUtils.toIntOrDefault(startParts[1], 1) - 1,
                        CalculatorUtils.toIntOrDefault(startParts[2], 1)
                    )
                    
                    val endDate = CalculatorUtils.getColumnString(cursor, "o_dateb").also { endDateText.element = it }
                    val endParts = CalculatorUtils.splitToArray(endDate, '-', 3, false)
                    endCal.set(
                        CalculatorUtils.toIntOrDefault(endParts[0], 2015),
                        CalculatorUtils.toIntOrDefault(endParts[1], 1) - 1,
                        CalculatorUtils.toIntOrDefault(endParts[2], 1)
                    )
                    
                    // The shift changes endCal itself, so DateSelectTask receives the day after
                    // the stored end. endDateText still holds the unshifted text. For example,
                    // "2023-02-28" gives endCal 2023-03-01.
                    endCal.add(Calendar.DATE, 1)
                    // The month is turned back to 1-based for formatDate, so the example above
                    // passes 2023, 3, 1.
                    nextDateText.element = CalculatorUtils.formatDate(Locale.US, endCal[Calendar.YEAR], endCal[Calendar.MONTH] + 1, endCal[Calendar.DATE])
                }
            }

            cursor.close()
            db.closeHelper()

            handler.post(
                DateSelectTask(
                    endCal, source, mode, startMonth, startDay, startYear, isEmpty,
                    startCal, startDateText, endDateText, nextDateText
                )
            )
            Unit
        }
    }
}
