package app.calculator.ui

import android.os.Handler
import android.os.Looper
import app.calc.store.CalcDatabase
import kotlin.math.roundToInt

/**
 * Refills the ovulation calendar's day lists from ovuldatum and the settings, for the months the
 * pager can show: monthPages (period days), weekLabels (ovulation days), selectedDays (fertile
 * days) and eventList (days with a memo). With auto-calculation on and two or more recorded
 * periods, the cycle and period lengths are the recorded averages. The pages are then redrawn;
 * forcePageRefresh also moves the pager back to today's month.
 */
class BackgroundLoader(private val fragment: CalendarFragment, private val forcePageRefresh: Boolean) : Runnable {

    override fun run() {
        val ctx = fragment.attachedContext ?: return
        val db = CalcDatabase(ctx)
        db.openDatabase(0)
        val periods = ArrayList<LongArray>()
        val cursor = db.queryOvulationPeriods()
        for (i in 0 until cursor.count) {
            val start = OvulationCycle.toDay(CalculatorUtils.getColumnString(cursor, "o_datea"))
            periods.add(longArrayOf(start, maxOf(start, OvulationCycle.toDay(CalculatorUtils.getColumnString(cursor, "o_dateb")))))
            cursor.moveToNext()
        }
        cursor.close()
        val memos = ArrayList<String>()
        val memoCursor = db.queryOvulationMemos()
        for (i in 0 until memoCursor.count) {
            memos.add(CalculatorUtils.getColumnString(memoCursor, "o_datea"))
            memoCursor.moveToNext()
        }
        memoCursor.close()
        db.closeHelper()

        val prefs = fragment.prefs
        var cycle = OvulationCycle.cycleLength(prefs)
        var length = OvulationCycle.periodLength(prefs)
        val auto = try { prefs?.getBoolean("OvulAutoCalc", false) ?: false } catch (e: Exception) { false }
        fragment.autoCycleLength = 0.0
        fragment.autoPeriodLength = 0.0
        if (auto && periods.size >= 2) {
            fragment.autoCycleLength = (periods[0][0] - periods[periods.size - 1][0]).toDouble() / (periods.size - 1)
            fragment.autoPeriodLength = periods.sumOf { it[1] - it[0] + 1 }.toDouble() / periods.size
            cycle = fragment.autoCycleLength.roundToInt()
            length = fragment.autoPeriodLength.roundToInt()
        }

        val firstMonth = fragment.monthOffset
        val lastMonth = fragment.monthOffset + fragment.pageCount
        val marks = OvulationCycle.markDays(periods, cycle, length,
            OvulationCycle.toDay(firstMonth / 12, firstMonth % 12 + 1, 1) - 7,
            OvulationCycle.toDay(lastMonth / 12, lastMonth % 12 + 1, 1) + 7)
        fragment.monthPages.clear()
        fragment.weekLabels.clear()
        fragment.selectedDays.clear()
        fragment.eventList.clear()
        for (mark in marks) {
            when (mark.status) {
                1 -> fragment.monthPages.add(mark.date)
                2 -> fragment.weekLabels.add(mark.date)
                else -> fragment.selectedDays.add(mark.date)
            }
        }
        fragment.eventList.addAll(memos)

        Handler(Looper.getMainLooper()).post {
            if (forcePageRefresh) {
                fragment.startYear = fragment.todayYear
                fragment.startMonth = fragment.todayMonth
                CalendarFragment.scrollToMonth(fragment, fragment.todayYear, fragment.todayMonth)
            } else {
                fragment.viewPager?.adapter?.notifyDataSetChanged()
            }
            fragment.updateMonthLabels()
        }
    }
}
