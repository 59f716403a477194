/*
 * Persists one edited record from a dialog: mode 1 writes a GPA row and mode 0 an anniversary row,
 * taking credit and grade or year, month and day from the EditorState. Each path opens
 * DatabaseHelper, inserts or updates by row id, closes it, then refreshes the host's list on the
 * main looper with the dialog passed along. The GPA path runs its CycleRefreshTask directly when
 * already on the main looper and posts it otherwise; the anniversary path always posts a
 * CacheRefreshTask.
 */
package app.calculator.ui

import android.content.ContentValues
import android.database.sqlite.SQLiteDatabase
import android.os.Handler
import android.os.Looper
import androidx.fragment.app.Fragment
import java.text.DecimalFormat
import java.util.Locale
import store.DatabaseHelper

/**
 * Inserts or updates one row in the anniversary table (mode 0)
 * or the GPA table (mode 1), then refreshes the host on the main thread.
 */
class DatabaseWriteTask : Runnable {
    @JvmField val mode: Int // 0: DateListFragment, 1: GpaFragment
    @JvmField val host: Fragment
    /**
     * Position in the host's items list; mode 1 uses it only for updates, mode 0 checks it even
     * for inserts.
     */
    @JvmField val index: Int
    @JvmField val dialog: AlertDialogFragment
    /**
     * Mode 1 reads credit and grade from it, mode 0 year, month and day.
     */
    @JvmField val callback: EditorState
    @JvmField val isInsert: Boolean
    @JvmField val name: String?
    @JvmField val memo: String?

    constructor(host: DateListFragment, index: Int, isInsert: Boolean, name: String?, callback: EditorState, memo: String?, dialog: AlertDialogFragment) {
        this.mode = 0
        this.host = host
        this.index = index
        this.isInsert = isInsert
        this.name = name
        this.callback = callback
        this.memo = memo
        this.dialog = dialog
    }

    constructor(host: GpaFragment, isInsert: Boolean, name: String?, callback: EditorState, memo: String?, index: Int, dialog: AlertDialogFragment) {
        this.mode = 1
        this.host = host
        this.index = index
        this.isInsert = isInsert
        this.name = name
        this.callback = callback
        this.memo = memo
        this.dialog = dialog
    }

    override fun run() {
        if (this.mode != 0) {
            val fragment = this.host as GpaFragment
            val databaseHelper = DatabaseHelper(fragment.hostContext)
            databaseHelper.openDatabase(1)

            val locale = Locale.US
            val decimalFormat = DecimalFormat()
            com.bytedance.sdk.component.IL.bg.IL.SharedHelpers.configureDecimalFormat(locale, decimalFormat, false, 1, 2)
            // With no forced decimals, a credit of 3.0 is stored as the text 3.
            decimalFormat.minimumFractionDigits = 0
            if (isInsert) {
                val valueOf3 = decimalFormat.format(callback.credit)
                val valueOf4 = decimalFormat.format(callback.grade)
                val contentValues = ContentValues()
                contentValues.put("g_name", name)
                contentValues.put("g_credit", valueOf3)
                contentValues.put("g_grade", valueOf4)
                contentValues.put("g_memo", memo)
                // New rows get sort text 99999, the largest value the five-digit %05d format
                // holds.
                contentValues.put("g_sort", String.format(locale, "%05d", 99999))
                (databaseHelper.third as SQLiteDatabase).insert("gpadatum", null, contentValues)
            } else {
                val items = fragment.items
                if (items != null) {
                    // An index past the end skips the update, but the helper is still closed and
                    // the refresh still runs.
                    if (items.size > index) {
                        val row = (fragment.items!![index] as AmountRow).id
                        val valueOf3 = decimalFormat.format(callback.credit)
                        val valueOf4 = decimalFormat.format(callback.grade)
                        val contentValues2 = ContentValues()
                        contentValues2.put("g_name", name)
                        contentValues2.put("g_credit", valueOf3)
                        contentValues2.put("g_grade", valueOf4)
                        contentValues2.put("g_memo", memo)
                        (databaseHelper.third as SQLiteDatabase).update(
                            "gpadatum",
                            contentValues2,
                            "g_id=\"" + row + "\"",
                            null
                        )
                    }
                }
            }
            databaseHelper.closeHelper()
            val cycleRefreshTask = CycleRefreshTask(dialog, fragment, 1)

            // Running inline on the main looper avoids an extra post; from a worker the refresh is
            // wrapped in RunnableWrapper mode 0 and posted.
            if (Looper.myLooper() == Looper.getMainLooper()) {
                cycleRefreshTask.run()
            } else {
                Handler(Looper.getMainLooper()).post(RunnableWrapper(cycleRefreshTask, 0))
            }
        } else {
            // Created up front but used only when a row was written.
            val handler = Handler(Looper.getMainLooper())
            val fragment2 = this.host as DateListFragment
            val arrayList = fragment2.items

            if (arrayList != null) {
                // If items is null or index is out of range, nothing is written and no refresh is
                // posted, for inserts as well as updates.
                if (index < arrayList.size) {
                    // Only its id is used, to target the update.
                    val item = fragment2.items!![index] as AnniversaryRecord
                    val databaseHelper2 = DatabaseHelper(fragment2.hostContext)
                    databaseHelper2.openDatabase(1)
                    if (isInsert) {
                        val locale = Locale.US
                        // The date text comes from CalculatorUtils.formatDate with Locale.US and
                        // the EditorState's year, month and day.
                        val formatDate = CalculatorUtils.formatDate(
                            locale,
                            callback.year,
                            callback.month,
                            callback.day
                        )
                        val contentValues3 = ContentValues()
                        contentValues3.put("a_name", name)
                        contentValues3.put("a_date", formatDate)
                        contentValues3.put("a_memo", memo)
                        // Sort text 99999 as in the GPA path.
                        contentValues3.put("a_sort", String.format(locale, "%05d", 99999))
                        (databaseHelper2.third as SQLiteDatabase).insert("anniversarydatum", null, contentValues3)
                    } else {
                        val formatDate2 = CalculatorUtils.formatDate(
                            Locale.US,
                            callback.year,
                            callback.month,
                            callback.day
                        )
                        val contentValues4 = ContentValues()
                        contentValues4.put("a_name", name)
                        contentValues4.put("a_date", formatDate2)
                        contentValues4.put("a_memo", memo)
                        val res = StringBuilder()
                        res.append("a_id=\"")
                        res.append(item.id)
                        res.append("\"")
                        val whereClause = res.toString()
                        (databaseHelper2.third as SQLiteDatabase).update("anniversarydatum", contentValues4, whereClause, null)
                    }
                    databaseHelper2.closeHelper()
                    // Posted even when already on the main thread, so in that case the refresh
                    // runs after run returns.
                    handler.post(CacheRefreshTask(dialog, fragment2, 0))
                }
            }
        }
    }
}
