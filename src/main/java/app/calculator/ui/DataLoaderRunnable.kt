package app.calculator.ui

import android.os.Handler
import android.os.Looper
import app.calc.store.CalcDatabase

/**
 * Loads the anniversary list (kind 2): reads anniversarydatum in sort order, renumbers a_sort
 * 1..n where it differs, and on the main thread replaces the fragment's items (a placeholder
 * with id 0 when there are none) and redraws the list.
 */
class DataLoaderRunnable(private val fragment: DateListFragment, private val kind: Int) : Runnable {

    override fun run() {
        val db = CalcDatabase(fragment.hostContext)
        db.openDatabase(1)
        val rows = ArrayList<Any>()
        val ids = ArrayList<Long>()
        val sorts = ArrayList<Int>()
        val cursor = db.queryAnniversaries()
        for (i in 0 until cursor.count) {
            val id = CalculatorUtils.parseLongOrZero(CalculatorUtils.getColumnString(cursor, "a_id"))
            val date = CalculatorUtils.splitToArray(CalculatorUtils.getColumnString(cursor, "a_date"), '-', 3, false)
            if (CalculatorUtils.parseIntOrDefault(CalculatorUtils.getColumnString(cursor, "a_sort"), 0) != i + 1) {
                ids.add(id)
                sorts.add(i + 1)
            }
            rows.add(AnniversaryRecord(id, CalculatorUtils.getColumnString(cursor, "a_name"),
                CalculatorUtils.parseIntOrDefault(date[0], 2015), CalculatorUtils.parseIntOrDefault(date[1], 1),
                CalculatorUtils.parseIntOrDefault(date[2], 1), CalculatorUtils.getColumnString(cursor, "a_memo")))
            cursor.moveToNext()
        }
        cursor.close()
        if (ids.isNotEmpty()) db.runInTransaction(BulkUpdateTask(ids, db, sorts, 1))
        db.closeHelper()
        if (rows.isEmpty()) rows.add(AnniversaryRecord(0L, "", 0, 0, 0, ""))
        Handler(Looper.getMainLooper()).post {
            val items = fragment.items ?: return@post
            items.clear()
            items.addAll(rows)
            fragment.adapter?.notifyDataSetChanged()
        }
    }
}
