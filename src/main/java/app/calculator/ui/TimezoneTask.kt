/*
 * Runs timezone database work for a TimeZonePickerFragment and hands the outcome back on the main
 * thread. Mode 0 deletes the zone at index from the timezonedatum table and posts ZoneUpdateTask.
 * Any other mode reads all stored zones, gives each a label, and passes the list with index to
 * ActionRunnable.
 */
package app.calculator.ui

import android.os.Handler
import android.os.Looper
import app.calc.store.CalcDatabase
import actions.ActionRunnable

class TimezoneTask(val owner: TimeZonePickerFragment, val index: Int, val mode: Int) : Runnable {

    override fun run() {
        when (mode) {
            0 -> {
                // The handler is bound to the main looper, so ZoneUpdateTask runs there whichever
                // thread runs this task.
                val handler = Handler(Looper.getMainLooper())
                val database = CalcDatabase(owner.context)
                database.openDatabase(1)
                val item = owner.getZoneItems()[index]

                // The row is matched by z_id, taken from the item at index in getZoneItems, so
                // index must lie within that list.
                database.third!!.delete("timezonedatum", "z_id=\"${item.id}\"", null)

                database.closeHelper()
                handler.post(ZoneUpdateTask(owner, 4))
            }
            else -> {
                val database = CalcDatabase(owner.context)
                database.openDatabase(0)
                val items = ArrayList<DateEntry>()
                val cursor = database.queryTimezones()
                for (i in 0 until cursor.count) {
                    val idColumn = cursor.getColumnIndex("z_id")
                    // A missing column gives id 0, or an empty code passed to getCodeForName,
                    // instead of failing.
                    val id = if (idColumn < 0) 0L else cursor.getLong(idColumn)
                    val nameColumn = cursor.getColumnIndex("z_code")
                    val name = owner.getCodeForName(if (nameColumn < 0) "" else cursor.getString(nameColumn))
                    var label = ""
                    // The label is the trimmed second token of the first zone-name entry whose
                    // first ':'-separated token equals the mapped code; with no match it stays
                    // empty.
                    for (entry in owner.getZoneNames()!!) {
                        val tokens = CalculatorUtils.splitToArray(entry, ':', 4, false)
                        if (tokens[0] == name) {
                            label = tokens[1].trim()
                            break
                        }
                    }
                    items.add(DateEntry(id, label))
                    cursor.moveToNext()
                }
                cursor.close()
                database.closeHelper()
                val task = ActionRunnable(owner, items, index, 6)
                if (Looper.myLooper() == Looper.getMainLooper()) {
                    task.run()
                } else {
                    Handler(Looper.getMainLooper()).post(RunnableWrapper(task, 0))
                }
            }
        }
    }
}
