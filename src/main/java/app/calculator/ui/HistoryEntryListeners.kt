package app.calculator.ui

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.os.Handler
import android.os.Looper
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import app.calc.store.CalcDatabase
import prefs.PrefsHelper
import java.util.Calendar

// The listeners of the history entry actions (EntryActionHandler) and of the history clear
// (DialogCallback 1). NORMAL entries live in the preferences: slot `id` holds the expression under
// getHistoryKey(id) and the time under getHistoryTimeKey(id), and NORHISMAP lists the slots, space
// separated. PROTECTED entries are rows of table normalhis (id = h_id).

/** Shows the title field's clear button only while the field holds text. */
class ClearButtonWatcher(val button: View) : TextWatcher {
    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
    override fun afterTextChanged(s: Editable?) {
        button.visibility = if (s.isNullOrEmpty()) View.INVISIBLE else View.VISIBLE
    }
}

/**
 * Tap on the expression of the edit form: the clipboard menu for it. Copy takes the shown
 * expression; paste makes the clipboard text the new expression (MultiActionCallback 2 stores it
 * in [state] and redraws [preview] and [result]).
 */
class ExpressionClickListener(
    val historyDialog: AlertDialogFragment,
    val context: Context,
    val state: EditorState,
    val panel: CalcCore,
    val preview: TextView,
    val result: TextView,
    val kind: Int
) : View.OnClickListener {
    override fun onClick(v: View) {
        CalculatorUtils.showCopyMenu(
            context, v, preview.text.toString(), 8388613,
            MultiActionCallback(panel, state, preview, result, 2), null, 200
        )
    }
}

/** Tap on the date row of the edit form: date and time picker; the choice goes to [state] and [view] (CalcDatabase 19). */
class DateTimeClickListener(val context: Context, val state: EditorState, val view: TextView, val kind: Int) :
    View.OnClickListener {
    override fun onClick(v: View?) {
        val calendar = Calendar.getInstance()
        calendar.timeInMillis = state.timestamp
        val panel = PickerDialogHelper.buildPickerView(context, 0)
        panel.setDate(calendar[Calendar.YEAR], calendar[Calendar.MONTH] + 1, calendar[Calendar.DAY_OF_MONTH])
        panel.hour = calendar[Calendar.HOUR_OF_DAY]
        panel.minute = calendar[Calendar.MINUTE]
        panel.resultListener = CalcDatabase(19, state, view, context)
        panel.show((context as FragmentActivity).supportFragmentManager)
    }
}

private fun hideKeyboard(context: Context, view: View) {
    (context.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager)
        ?.hideSoftInputFromWindow(view.windowToken, 0)
}

private fun runOnMain(task: Runnable) {
    if (Looper.myLooper() == Looper.getMainLooper()) task.run()
    else Handler(Looper.getMainLooper()).post(RunnableWrapper(task, 0))
}

/**
 * OK of the edit form: the entry keeps the new title, expression and time as a protected entry
 * (ListSortTask stores it and puts it first among the protected ones), then the list redraws.
 */
class EditConfirmListener(
    val context: Context,
    val titleField: EditText,
    val entries: ArrayList<HistoryData>,
    val entry: HistoryData,
    val historyDialog: AlertDialogFragment,
    val state: EditorState,
    val panel: CalcCore,
    val position: Int,
    val callback: ItemCallback
) : (Any?) -> Any? {
    override fun invoke(dialog: Any?): Any? {
        hideKeyboard(context, titleField)
        (dialog as AlertDialogFragment).dismissSafely()
        val title = titleField.text.toString().trim()
        Thread(ListSortTask(entries, context, entry, title, state.label, state.timestamp, panel, position, callback, historyDialog)).start()
        return Unit
    }
}

/** PROTECT: the entry becomes a protected one with its title, expression and time unchanged. Runs on a worker thread. */
class ProtectToggleTask(
    val position: Int,
    val context: Context,
    val entries: ArrayList<HistoryData>,
    val historyDialog: AlertDialogFragment,
    val panel: CalcCore,
    val callback: ItemCallback
) : Runnable {
    override fun run() {
        val entry = entries[position]
        ListSortTask(entries, context, entry, entry.title, entry.expression, entry.timeStamp, panel, position, callback, historyDialog).run()
    }
}

/** The reorder dialog's reload icon: drops the moves made so far (the order is stored only by OK). */
class ReorderIconListener(val context: Context, val kind: Int) : (Any?) -> Any? {
    override fun invoke(dialog: Any?): Any? {
        (dialog as AlertDialogFragment).dismissSafely()
        return Unit
    }
}

/** OK of the reorder dialog: stores the new order of the protected entries ([items]) and applies it to [entries]. */
class ReorderConfirmListener(
    val context: Context,
    val panel: CalcCore,
    val items: ArrayList<DateEntry>,
    val entries: ArrayList<HistoryData>,
    val callback: ItemCallback,
    val kind: Int
) : (Any?) -> Any? {
    override fun invoke(dialog: Any?): Any? {
        val order = items.map { it.id }
        Thread {
            val db = CalcDatabase(context)
            db.openDatabase(1)
            order.forEachIndexed { index, id -> db.updateNormalHistorySort(index, id) }
            db.closeHelper()
            runOnMain {
                val protectedEntries = entries.filter { it.type == EntryType.PROTECTED }
                    .sortedBy { order.indexOf(it.id) }
                entries.removeAll { it.type == EntryType.PROTECTED }
                entries.addAll(protectedEntries)
                (dialog as AlertDialogFragment).dismissSafely()
                callback.onItemsChanged()
            }
        }.start()
        return Unit
    }
}

/** OK of the delete confirm: removes the entry from its store and from the list. */
class DeleteConfirmListener(
    val context: Context,
    val historyDialog: AlertDialogFragment,
    val entries: ArrayList<HistoryData>,
    val callback: ItemCallback,
    val position: Int
) : (Any?) -> Any? {
    override fun invoke(dialog: Any?): Any? {
        val entry = entries[position]
        Thread {
            if (entry.type == EntryType.PROTECTED) {
                val db = CalcDatabase(context)
                db.openDatabase(1)
                (db.third as SQLiteDatabase).delete("normalhis", "h_id=?", arrayOf(entry.id.toString()))
                db.closeHelper()
            } else {
                val prefs = PrefsHelper.getPreferences(context.applicationContext)
                val slot = entry.id.toInt()
                val slots = (prefs.getString("NORHISMAP", "") ?: "").split(" ").filter { it.isNotEmpty() && it != slot.toString() }
                prefs.edit()
                    .remove(CalculatorUtils2.getHistoryKey(slot))
                    .remove(CalculatorUtils2.getHistoryTimeKey(slot))
                    .putString("NORHISMAP", slots.joinToString(" "))
                    .apply()
            }
            runOnMain {
                entries.remove(entry)
                (dialog as AlertDialogFragment).dismissSafely()
                callback.onItemsChanged()
            }
        }.start()
        return Unit
    }
}

/** After the history clear (DialogCallback 1) removed the normal entries from [list]: redraws the list. */
class HistoryClearTask(
    val items: ArrayList<HistoryData>,
    val list: ArrayList<HistoryData>,
    val historyDialog: AlertDialogFragment,
    val callback: ItemCallback
) : () -> Any? {
    override fun invoke(): Any? {
        callback.onItemsChanged()
        return Unit
    }
}

/** A protected entry in the history reorder list: its h_id and its title (or shown expression). */
typealias ReorderItem = DateEntry

/** The tip shown on protecting a fourth entry without premium: its button opens the premium offer. */
class TipActionListener(val context: Context, val kind: Int) : () -> Any? {
    override fun invoke(): Any? {
        CalculatorUtils.showRemoveAds(context, true)
        return Unit
    }
}
