/*
 * Runs a reorder for one history entry. It copies targetList, finds where the protected entries
 * begin, runs ListReorderRunnable in a database transaction with that copy and location, then
 * closes the database. ListSaveRunnable then gets the original list, the copy and the same
 * location, and runs on the main thread, directly or by posting.
 */
package app.calculator.ui

import android.content.Context
import android.os.Handler
import android.os.Looper
import app.calc.store.CalcDatabase

class ListSortTask(
    val targetList: ArrayList<HistoryData>,
    val context: Context,
    val entry: HistoryData,
    val firstText: String,
    val secondText: String,
    val timeValue: Long,
    val core: CalcCore,
    val index: Int,
    val callback: ItemCallback,
    val dialog: DialogBuilder
    ) : Runnable {

    override fun run() {
        val listCopy = ArrayList<HistoryData>()
        listCopy.addAll(targetList)

        // 첫 번째 PROTECTED 항목의 위치, 없으면 목록 크기
        val size = listCopy.size
        var location = 0
        while (true) {
            // Reached only for an empty list, since the last-index check below ends the loop
            // first; location is then 0. Example: types [other, PROTECTED, other] give 1, and
            // three unprotected items give 3.
            if (location >= size) {
                location = 0
                break
            }
            if (listCopy[location].type == EntryType.PROTECTED) {
                break
            }
            if (location == listCopy.size - 1) {
                location = listCopy.size
                break
            }
            location++
        }

        val database = CalcDatabase(context)
        database.openDatabase(1)
        database.runInTransaction(
            ListReorderRunnable(
                entry, database, firstText, secondText, timeValue, listCopy, location, core, index
            )
        )
        database.closeHelper()

        val saveTask = ListSaveRunnable(
            targetList, listCopy, callback, entry, context, dialog, location
        )
        if (Looper.myLooper() == Looper.getMainLooper()) {
            saveTask.run()
        } else {
            Handler(Looper.getMainLooper()).post(RunnableWrapper(saveTask, 0))
        }
    }
}
