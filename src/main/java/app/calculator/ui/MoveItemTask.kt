package app.calculator.ui

import android.os.Handler
import android.os.Looper
import app.calc.store.CalcDatabase
import java.text.Collator
import java.util.TimeZone

/**
 * Sorts a list screen's stored rows and rewrites their sort column, then reloads the screen.
 * Mode 0 is the anniversary list (key 0 name, 1 date), mode 2 the world clock (key 0 city, 1 UTC
 * offset now); order 0 is ascending, 1 descending.
 */
class MoveItemTask(private val fragment: Any, private val key: Int, private val order: Int, private val mode: Int) : Runnable {

    override fun run() {
        val handler = Handler(Looper.getMainLooper())
        val collator = Collator.getInstance()
        when (mode) {
            0 -> {
                val screen = fragment as DateListFragment
                val db = CalcDatabase(screen.hostContext)
                db.openDatabase(1)
                val rows = ArrayList<Pair<Long, String>>()
                val cursor = db.queryAnniversaries()
                for (i in 0 until cursor.count) {
                    val date = CalculatorUtils.splitToArray(CalculatorUtils.getColumnString(cursor, "a_date"), '-', 3, false)
                    val sortKey = if (key == 0) CalculatorUtils.getColumnString(cursor, "a_name")
                        else CalculatorUtils.formatDate(java.util.Locale.US, CalculatorUtils.parseIntOrDefault(date[0], 2015),
                            CalculatorUtils.parseIntOrDefault(date[1], 1), CalculatorUtils.parseIntOrDefault(date[2], 1))
                    rows.add(Pair(CalculatorUtils.parseLongOrZero(CalculatorUtils.getColumnString(cursor, "a_id")), sortKey))
                    cursor.moveToNext()
                }
                cursor.close()
                rows.sortWith { a, b -> if (key == 0) collator.compare(a.second, b.second) else a.second.compareTo(b.second) }
                if (order == 1) rows.reverse()
                db.beginTransaction2()
                try {
                    for (i in rows.indices) db.updateAnniversarySort(i + 1, rows[i].first)
                    db.setTransactionSuccessful2()
                } finally {
                    db.endTransaction2()
                }
                db.closeHelper()
                handler.post { screen.loadItems() }
            }
            // Mode 1, the GPA list: key 0 name, 1 grade points, 2 credits.
            1 -> {
                val screen = fragment as CurrencyScreen
                val db = CalcDatabase(screen.hostContext)
                db.openDatabase(1)
                val rows = ArrayList<Triple<Long, String, Double>>()
                val cursor = db.queryGpaRecords()
                for (i in 0 until cursor.count) {
                    val number = CalculatorUtils.getColumnString(cursor, if (key == 1) "g_grade" else "g_credit")
                    rows.add(Triple(CalculatorUtils.parseLongOrZero(CalculatorUtils.getColumnString(cursor, "g_id")),
                        CalculatorUtils.getColumnString(cursor, "g_name"), CalculatorUtils.parseDoubleOrDefault(number, 0.0)))
                    cursor.moveToNext()
                }
                cursor.close()
                rows.sortWith { a, b -> if (key == 0) collator.compare(a.second, b.second) else a.third.compareTo(b.third) }
                if (order == 1) rows.reverse()
                db.beginTransaction2()
                try {
                    for (i in rows.indices) db.updateGpaSort(i + 1, rows[i].first)
                    db.setTransactionSuccessful2()
                } finally {
                    db.endTransaction2()
                }
                db.closeHelper()
                handler.post { screen.loadItems() }
            }
            else -> {
                val screen = fragment as TimeZonePickerFragment
                val db = CalcDatabase(screen.context)
                db.openDatabase(1)
                val now = System.currentTimeMillis()
                val rows = ArrayList<Triple<Long, String, Int>>()
                val cursor = db.queryTimezones()
                for (i in 0 until cursor.count) {
                    val zone = CalculatorUtils.getColumnString(cursor, "z_code")
                    val city = screen.codeToCityMap?.get(screen.getCodeForName(zone)) ?: zone
                    val offset = TimeZone.getTimeZone(TimeZonePickerFragment.normalizeZoneId(zone)).getOffset(now)
                    rows.add(Triple(CalculatorUtils.parseLongOrZero(CalculatorUtils.getColumnString(cursor, "z_id")), city, offset))
                    cursor.moveToNext()
                }
                cursor.close()
                rows.sortWith { a, b -> if (key == 0) collator.compare(a.second, b.second) else a.third.compareTo(b.third) }
                if (order == 1) rows.reverse()
                db.beginTransaction2()
                try {
                    for (i in rows.indices) db.updateTimezoneSort(i + 1, rows[i].first)
                    db.setTransactionSuccessful2()
                } finally {
                    db.endTransaction2()
                }
                db.closeHelper()
                handler.post { screen.loadZoneData() }
            }
        }
    }
}
