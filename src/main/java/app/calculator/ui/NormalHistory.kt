package app.calculator.ui

import android.content.ContentValues
import android.content.Context
import android.os.Handler
import android.os.Looper
import android.text.Html
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.ListView
import android.widget.TextView
import app.calc.store.CalcDatabase
import com.braleria.dlcalculator.R
import prefs.PrefsHelper

// The normal calculator's history. NORMAL entries live in the preferences: slot n holds the expression
// under CalculatorUtils2.getHistoryKey(n) and the time (ms, decimal string) under getHistoryTimeKey(n),
// and "NORHISMAP" lists the used slots, oldest first, space separated. PROTECTED entries are rows of
// table normalhis (h_id, h_formula, h_title, h_time, h_sort).

/** Slots of the preference history; "clear" (DialogCallback 1) removes slots 0..99. */
private const val HISTORY_SLOTS = 100

/** The result sink of "=" on the normal calculator: saves the expression as the newest NORMAL entry. */
class OkHandler2(private val fragment: NormalFragment) : (DecimalValue, String) -> Any? {
    override fun invoke(result: DecimalValue, expression: String): Any? {
        val prefs = PrefsHelper.getPreferences(fragment.requireContext().applicationContext)
        val slots = CalculatorUtils.splitToList(true, prefs.getStringPreference("NORHISMAP", ""), ' ')
        slots.removeAll { it.isEmpty() }
        val editor = prefs.edit()
        // A full history gives up its oldest entry.
        if (slots.size >= HISTORY_SLOTS) {
            val oldest = slots.removeAt(0).toIntOrNull() ?: 0
            editor.remove(CalculatorUtils2.getHistoryKey(oldest)).remove(CalculatorUtils2.getHistoryTimeKey(oldest))
        }
        val slot = (0 until HISTORY_SLOTS).first { it.toString() !in slots }
        slots.add(slot.toString())
        editor.putString(CalculatorUtils2.getHistoryKey(slot), expression)
            .putString(CalculatorUtils2.getHistoryTimeKey(slot), System.currentTimeMillis().toString())
            .putString("NORHISMAP", slots.joinToString(" "))
            .apply()
        return Unit
    }
}

/** The panel's "history" key (hardware Shift+Tab or the calculator key): opens the history. */
class Fr(private val fragment: NormalFragment) : () -> Unit {
    override fun invoke() {
        fragment.startTask()
    }
}

/** Kind 1: the decimal places (1..10) chosen in the options menu's list; saved, applied and the list closed. */
class DialogActionHandler2(private val fragment: NormalFragment, private val kind: Int) : (Any?, Any?) -> Any? {
    override fun invoke(dialog: Any?, which: Any?): Any? {
        if (kind == 1) {
            val places = (which as Int) + 1
            Thread(app.core.TaskRunnable(fragment, places, 5)).start()
            fragment.engine?.setPrecision(places)
            fragment.engine?.updateDisplay()
            (dialog as AlertDialogFragment).dismissSafely()
        }
        return Unit
    }
}

/**
 * The history dialog (runs on a worker thread): reads the NORMAL entries (newest first), then the
 * PROTECTED ones (by h_sort), and shows them in [dialog]. A tap inserts the entry's expression at the
 * cursor and closes the dialog; a long press opens the entry menu (ContextMenuBuilder); the top button
 * asks to clear the NORMAL entries.
 */
fun CalcCore.setupHelpDialog(context: Context, dialog: AlertDialogFragment, fragment: NormalFragment) {
    val entries = ArrayList<HistoryData>()
    val prefs = PrefsHelper.getPreferences(context.applicationContext)
    val slots = CalculatorUtils.splitToList(true, prefs.getStringPreference("NORHISMAP", ""), ' ')
    for (slotText in slots.reversed()) {
        val slot = slotText.toIntOrNull() ?: continue
        val expression = prefs.getStringPreference(CalculatorUtils2.getHistoryKey(slot), "")
        if (expression.isEmpty()) continue
        val time = prefs.getStringPreference(CalculatorUtils2.getHistoryTimeKey(slot), "").toLongOrNull() ?: 0L
        entries.add(HistoryData(this, slot.toLong(), EntryType.NORMAL, "", 0, time, expression))
    }
    val database = CalcDatabase(context)
    database.openDatabase(0)
    val cursor = database.third!!.query(
        "normalhis", arrayOf("h_id", "h_formula", "h_title", "h_time", "h_sort"), null, null, null, null, "h_sort ASC"
    )
    while (cursor.moveToNext()) {
        entries.add(
            HistoryData(
                this, cursor.getLong(0), EntryType.PROTECTED, cursor.getString(2),
                cursor.getString(4).toIntOrNull() ?: 0, cursor.getString(3).toLongOrNull() ?: 0L, cursor.getString(1)
            )
        )
    }
    cursor.close()
    database.closeHelper()

    Handler(Looper.getMainLooper()).post {
        val adapter = HistoryAdapter(this, context, entries)
        val callback = ItemCallback { adapter.notifyDataSetChanged() }
        val list = ListView(context)
        list.adapter = adapter
        list.setOnItemClickListener { _, _, position, _ ->
            insertFunction(entries[position].expression, true)
            dialog.dismissSafely()
        }
        list.setOnItemLongClickListener { _, _, position, _ ->
            ContextMenuBuilder(position, context, entries, dialog, this, callback).invoke()
            true
        }
        dialog.setCustomView(list)
        dialog.setTopButton(R.drawable.ic_delete) {
            val confirm = PickerDialogHelper.createColorDialog(context)
            confirm.setTitleRes(R.string.clear)
            confirm.setMessageRes(R.string.history_clear_msg)
            confirm.setPositiveButtonRes(android.R.string.ok, DialogCallback(confirm, context, entries, entries, dialog, callback))
            confirm.setNeutralButtonRes(android.R.string.cancel, null)
            confirm.showFromContext(context)
        }
        dialog.showFromContext(context)
    }
}

/** Rows of the history list: the expression, then the title (if any) and the result. */
class HistoryAdapter(private val core: CalcCore, context: Context, items: ArrayList<HistoryData>) :
    ArrayAdapter<HistoryData>(context, android.R.layout.simple_list_item_2, android.R.id.text1, items) {
    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val row = super.getView(position, convertView, parent)
        val item = getItem(position)!!
        row.findViewById<TextView>(android.R.id.text1).apply {
            setTextColor(CalculatorUtils2.getTextColorForTheme(core.themeIndex, true))
            setText(Html.fromHtml(core.formatExpression(item.expression, true, false), Html.FROM_HTML_MODE_LEGACY))
        }
        row.findViewById<TextView>(android.R.id.text2).apply {
            setTextColor(CalculatorUtils2.getAccentColor(core.themeIndex))
            val title = if (item.title.isEmpty()) "" else TextUtils.htmlEncode(item.title) + "  "
            setText(Html.fromHtml(title + "= " + item.result.replace("-", "\u2212"), Html.FROM_HTML_MODE_LEGACY))
        }
        return row
    }
}

/**
 * Inside ListSortTask's transaction: stores [entry] as a protected entry with the given title, expression
 * and time (a new normalhis row, or its own row updated), puts it first among the protected entries of
 * [entries] (a copy of the list, whose first protected entry is at [location]) and renumbers their h_sort.
 */
class ListReorderRunnable(
    private val entry: HistoryData,
    private val database: CalcDatabase,
    private val title: String,
    private val expression: String,
    private val time: Long,
    private val entries: ArrayList<HistoryData>,
    private val location: Int,
    private val core: CalcCore,
    private val index: Int
) : () -> Unit {
    override fun invoke() {
        val id = if (entry.type == EntryType.PROTECTED) {
            val values = ContentValues()
            values.put("h_formula", expression)
            values.put("h_title", title)
            values.put("h_time", time)
            database.third!!.update("normalhis", values, "h_id=?", arrayOf(entry.id.toString()))
            entry.id
        } else {
            database.insertNormalHistory(expression, time, title)
        }
        entries.removeAt(index)
        entries.add(if (index < location) location - 1 else location, HistoryData(core, id, EntryType.PROTECTED, title, 0, time, expression))
        var sort = 0
        for (item in entries) {
            if (item.type == EntryType.PROTECTED) database.updateNormalHistorySort(sort++, item.id)
        }
    }
}

/**
 * After ListReorderRunnable, on the main thread: a NORMAL [entry] leaves its preference slot, the shown
 * list takes the new order and the history list redraws.
 */
class ListSaveRunnable(
    private val entries: ArrayList<HistoryData>,
    private val updated: ArrayList<HistoryData>,
    private val callback: ItemCallback,
    private val entry: HistoryData,
    private val context: Context,
    private val dialog: AlertDialogFragment,
    private val location: Int
) : Runnable {
    override fun run() {
        if (entry.type == EntryType.NORMAL) {
            val prefs = PrefsHelper.getPreferences(context.applicationContext)
            val slot = entry.id.toInt()
            val slots = CalculatorUtils.splitToList(true, prefs.getStringPreference("NORHISMAP", ""), ' ')
                .filter { it.isNotEmpty() && it != slot.toString() }
            prefs.edit()
                .remove(CalculatorUtils2.getHistoryKey(slot))
                .remove(CalculatorUtils2.getHistoryTimeKey(slot))
                .putString("NORHISMAP", slots.joinToString(" "))
                .apply()
        }
        entries.clear()
        entries.addAll(updated)
        callback.onItemsChanged()
    }
}
