package app.calculator.ui

import android.content.SharedPreferences
import java.util.Calendar
import java.util.Locale
import java.util.TimeZone

/**
 * Day arithmetic of the ovulation calendar on "YYYY-MM-DD" strings, and the cycle prediction: each
 * predicted period starts one cycle after the newest recorded start and lasts the period length,
 * ovulation is 14 days before a period start and the fertile days are the 5 days before ovulation
 * and the day after it.
 */
internal object OvulationCycle {

    /** Days since 1970-01-01 of a "YYYY-MM-DD" date (missing parts: 2015, 1, 1). */
    fun toDay(date: String): Long {
        val parts = date.trim().splitToArray('-', 3, false)
        return toDay(parseIntOrDefault(parts[0], 2015), parseIntOrDefault(parts[1], 1), parseIntOrDefault(parts[2], 1))
    }

    fun toDay(year: Int, month: Int, day: Int): Long {
        val c = Calendar.getInstance(TimeZone.getTimeZone("UTC"))
        c.clear()
        c.set(year, month - 1, day)
        return c.timeInMillis / 86400000L
    }

    fun format(day: Long): String {
        val c = Calendar.getInstance(TimeZone.getTimeZone("UTC"))
        c.timeInMillis = day * 86400000L
        return formatDate(Locale.US, c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1, c.get(Calendar.DAY_OF_MONTH))
    }

    fun cycleLength(prefs: SharedPreferences?): Int =
        try { prefs?.getString("OvulMenstrualCycle", "28")?.toInt() ?: 28 } catch (e: Exception) { 28 }

    fun periodLength(prefs: SharedPreferences?): Int =
        try { prefs?.getString("OvulMenstrualPeriod", "4")?.toInt() ?: 4 } catch (e: Exception) { 4 }

    /**
     * The marked days from firstDay to lastDay: status 1 period (recorded, or predicted from the
     * newest start), 2 ovulation, 3 fertile. periods are (start, end) day pairs, newest first.
     */
    fun markDays(periods: List<LongArray>, cycle: Int, length: Int, firstDay: Long, lastDay: Long): ArrayList<OvulationDateStatus> {
        val result = ArrayList<OvulationDateStatus>()
        for (p in periods) {
            for (d in maxOf(p[0], firstDay)..minOf(p[1], lastDay)) result.add(OvulationDateStatus(format(d), 1))
        }
        if (periods.isEmpty() || cycle <= 0) return result
        var start = periods[0][0]
        while (start - 14 <= lastDay) {
            val next = start + cycle
            if (start != periods[0][0]) {
                for (d in start until start + maxOf(length, 1)) if (d in firstDay..lastDay) result.add(OvulationDateStatus(format(d), 1))
            }
            val ovulation = next - 14
            for (d in ovulation - 5..ovulation + 1) {
                if (d in firstDay..lastDay) result.add(OvulationDateStatus(format(d), if (d == ovulation) 2 else 3))
            }
            start = next
        }
        return result
    }
}
