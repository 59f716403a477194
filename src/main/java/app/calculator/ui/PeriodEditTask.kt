package app.calculator.ui

import android.content.ContentValues
import android.os.Handler
import android.os.Looper
import android.widget.EditText
import app.calc.store.CalcDatabase
import java.util.Locale
import kotlin.jvm.internal.Ref

/**
 * Writes the memo of a day of the ovulation calendar (an ovuldatum row of kind 'memo' on that
 * date): inserts it, replaces it, or deletes it when the text is empty. memoId is the day's memo
 * row, 0 when not known yet. Afterwards the dialog (if any) is closed and the calendar refilled.
 */
class PeriodEditTask(
    private val input: EditText,
    private val owner: CalendarFragment,
    private val memoId: Ref.LongRef,
    private val year: Int,
    private val month: Int,
    private val day: Int,
    private val dialog: AlertDialogFragment?
) : Runnable {

    override fun run() {
        val handler = Handler(Looper.getMainLooper())
        val text = input.text.toString().trim()
        val date = formatDate(Locale.US, year, month, day)
        val db = CalcDatabase(owner.attachedContext)
        db.openDatabase(1)
        val sqlite = db.third!!
        if (memoId.element == 0L) {
            val cursor = sqlite.query("ovuldatum", arrayOf("o_id"), "o_kind='memo' AND o_datea=?", arrayOf(date), null, null, null)
            if (cursor.moveToFirst()) memoId.element = cursor.getLong(0)
            cursor.close()
        }
        val values = ContentValues()
        values.put("o_memo", text)
        if (memoId.element != 0L && text.isEmpty()) {
            sqlite.delete("ovuldatum", "o_id=?", arrayOf(memoId.element.toString()))
        } else if (memoId.element != 0L) {
            sqlite.update("ovuldatum", values, "o_id=?", arrayOf(memoId.element.toString()))
        } else if (text.isNotEmpty()) {
            values.put("o_kind", "memo")
            values.put("o_datea", date)
            values.put("o_dateb", date)
            sqlite.insert("ovuldatum", null, values)
        }
        db.closeHelper()
        if (dialog != null) {
            handler.post(DispatchRunnable2(9, owner, input, dialog, false))
        } else {
            handler.post { owner.refreshData(false) }
        }
    }
}
