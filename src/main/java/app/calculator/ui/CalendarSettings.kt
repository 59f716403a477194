package app.calculator.ui

import android.content.Context
import java.util.Calendar
import java.util.TimeZone

/**
 * Holiday region of the calendars (the device's country) and the public holidays drawn in red:
 * South Korea (solar days and, from the lunar table, Seollal, Buddha's Birthday and Chuseok) and
 * the United States (federal holidays). Other regions have none.
 */
object CalendarSettings {

    @JvmStatic
    fun getCountryCode(context: Context?): String = getLocale(context).country.ifEmpty { "US" }

    @JvmStatic
    fun regionCode(context: Context?): String = getLocale(context).country.ifEmpty { "KR" }

    @JvmStatic
    fun isHoliday(country: String, year: Int, month: Int, day: Int): Boolean {
        val md = month * 100 + day
        return when (country) {
            "KR" -> md in intArrayOf(101, 301, 505, 606, 815, 1003, 1009, 1225) || isKoreanLunarHoliday(year, month, day)
            "US" -> {
                val c = Calendar.getInstance()
                c.set(year, month - 1, day)
                val dow = c.get(Calendar.DAY_OF_WEEK)
                val nth = (day - 1) / 7 + 1
                val last = day + 7 > c.getActualMaximum(Calendar.DAY_OF_MONTH)
                md in intArrayOf(101, 704, 1111, 1225) || (md == 619 && year >= 2021) ||
                    (dow == Calendar.MONDAY && ((month == 1 && nth == 3) || (month == 2 && nth == 3) ||
                        (month == 5 && last) || (month == 9 && nth == 1) || (month == 10 && nth == 2))) ||
                    (dow == Calendar.THURSDAY && month == 11 && nth == 4)
            }
            else -> false
        }
    }

    /** Seollal (lunar 12/last, 1/1, 1/2), Buddha's Birthday (4/8) and Chuseok (8/14-8/16). */
    private fun isKoreanLunarHoliday(year: Int, month: Int, day: Int): Boolean {
        val table = CalculatorUtils2.getLunarTable()
        val index = year - 1900
        if (index < 0 || index >= table.size) return false
        val date = solarDay(year, month, day)
        val newYear = lunarToSolarDay(table[index], 1, 1)
        val buddha = lunarToSolarDay(table[index], 4, 8)
        val chuseok = lunarToSolarDay(table[index], 8, 15)
        return date in newYear - 1..newYear + 1 || date == buddha || date in chuseok - 1..chuseok + 1
    }

    /** Days since 1970-01-01 of a solar date. */
    private fun solarDay(year: Int, month: Int, day: Int): Long {
        val c = Calendar.getInstance(TimeZone.getTimeZone("UTC"))
        c.clear()
        c.set(year, month - 1, day)
        return c.timeInMillis / 86400000L
    }

    /** Solar day of a regular lunar month and day, from a table entry "Y-M-D|L-LL-m1-...-m12". */
    private fun lunarToSolarDay(entry: String, month: Int, day: Int): Long {
        val parts = entry.splitToArray('|', 2, false)
        val start = parts[0].splitToArray('-', 3, false)
        val lengths = parts[1].splitToArray('-', 14, false)
        var days = 0
        for (m in 1 until month) days += parseIntOrDefault(lengths[m + 1], 29)
        if (parseIntOrDefault(lengths[0], 0) in 1 until month) days += parseIntOrDefault(lengths[1], 29)
        return solarDay(parseIntOrDefault(start[0], 1900), parseIntOrDefault(start[1], 1), parseIntOrDefault(start[2], 1)) + days + day - 1
    }
}
