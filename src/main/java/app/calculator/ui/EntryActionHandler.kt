/*
 * Handles the action chosen from a history entry's menu, dispatched on the string passed to
 * invoke. EDIT builds a themed edit dialog whose listeners share a copied EditorState, and PROTECT
 * starts a background toggle, limited for non-subscribers. REORDER shows a drag list of protected
 * entries, COPYFML and SHAREFML pass the entry to one helper with a flag, and DELETE asks for
 * confirmation. The entries list and position are passed on to each listener created, so both must
 * describe the list the caller shows. Unknown strings do nothing.
 */
package app.calculator.ui

import android.content.Context
import android.graphics.PorterDuff
import android.graphics.drawable.ColorDrawable
import android.text.Html
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.TextView
import callbacks.DialogAction
import com.braleria.dlcalculator.CSVReorderListView
import com.braleria.dlcalculator.R
import com.google.android.material.datepicker.KeyAndHeaderClickListener
import prefs.PrefsHelper
import java.text.DateFormat
import java.util.Date

/**
 * position indexes entries for EDIT, PROTECT, REORDER and DELETE, while COPYFML and SHAREFML read
 * entry directly. The two are supplied separately.
 */
internal class EntryActionHandler(
    private val context: Context,
    private val formatter: CalcCore,
    private val entry: HistoryData,
    private val dialog: AlertDialogFragment,
    private val entries: ArrayList<HistoryData>,
    private val listener: ItemCallback,
    private val position: Int
) : DialogAction {

    override fun invoke(o: Any?): Any? {
        // o must be a non-null String. A null or any other type throws on the cast.
        when (o as String) {
            "EDIT" -> {
                var themeValue = ""
                // Errors while reading the theme are swallowed, and an empty or unparseable value
                // gives theme 0.
                try {
                    val appContext = context.applicationContext
                    if (appContext != null) {
                        themeValue = CalculatorUtils.getStringPreference(PrefsHelper.getPreferences(appContext), "dlc_theme", "")
                    }
                } catch (e: Exception) {
                }
                val theme = themeValue.toIntOrNull() ?: 0
                val size = context.resources.getDimensionPixelSize(R.dimen.dlc_trans_size)
                val mainText = CalculatorUtils2.getTextColorForTheme(theme, true)
                val subText = CalculatorUtils2.getTextColorForTheme(theme, false)
                // entries[position] throws if position is out of range, because this branch has no
                // size check.
                val data = entries[position]
                val w = dialog.requireView().parent as ViewGroup
                val v = LayoutInflater.from(dialog.requireContext()).inflate(R.layout.dlg_menu_edit, w, false) as LinearLayout
                // Only the expression and timestamp are copied into this EditorState. The
                // expression, date and OK listeners share it, and this method never writes to the
                // entry itself.
                val temp = EditorState().apply {
                    label = data.expression
                    timestamp = data.timeStamp
                }
                CalculatorUtils2.applyStateBackground(context, v.findViewById<LinearLayout>(R.id.frmed), theme, 0, 0, 0, 0, false)
                val clr = v.findViewById<ImageButton>(R.id.clear).apply {
                    // The AND clears the colour's top bit, which roughly halves its alpha:
                    // 0xFF202020 becomes 0x7F202020, giving a half-transparent icon tinted by
                    // multiply.
                    setColorFilter(mainText and 0x7FFFFFFF, PorterDuff.Mode.MULTIPLY)
                    setBackgroundColor(0)
                    setImageResource(R.drawable.ic_close)
                }
                val et = v.findViewById<EditText>(R.id.title).apply {
                    setBackgroundColor(0)
                    imeOptions = EditorInfo.IME_ACTION_DONE
                    setHintTextColor(subText)
                    setTextColor(mainText)
                    setText(data.title.trim() as CharSequence)
                    // The title is capped at 100 characters, and the cursor is placed at the end
                    // of the existing text.
                    CalculatorUtils.setMaxLength(this, 100)
                    val length = length()
                    setSelection(if (length < 0) 0 else length) // selection
                    addTextChangedListener(ClearButtonWatcher(clr))
                }
                val fv = v.findViewById<TextView>(R.id.preview).apply {
                    setBackgroundColor(0)
                    setTextColor(mainText)
                    // formatExpression's output is parsed as HTML, so any markup it emits is
                    // rendered as styling in the preview.
                    text = Html.fromHtml(formatter.formatExpression(temp.label, true, false), Html.FROM_HTML_MODE_LEGACY)
                }
                val rv = v.findViewById<TextView>(R.id.result).apply {
                    setBackgroundColor(0)
                    setHintTextColor(subText)
                    setTextColor(CalculatorUtils2.getAccentColor(theme))
                    // Hyphens in the stored result are shown as the Unicode minus sign U+2212, so
                    // "-5" displays with a true minus.
                    text = Html.fromHtml(
                        data.result.replace("-", "\u2212"),
                        Html.FROM_HTML_MODE_LEGACY
                    )
                }
                v.findViewById<LinearLayout>(R.id.expression).apply {
                    CalculatorUtils2.applyStateBackground(this@EntryActionHandler.context, this, theme, size, size, size, size, true)
                    isFocusable = true
                    setOnClickListener(ExpressionClickListener(dialog, this@EntryActionHandler.context, temp, formatter, fv, rv, 2))
                }
                v.findViewById<TextView>(R.id.datetime).apply {
                    CalculatorUtils2.applyStateBackground(this@EntryActionHandler.context, this, theme, size, 0, size, 0, true)
                    setHintTextColor(subText)
                    setTextColor(mainText)
                    // The date uses the long style and the time the short style, in the locale
                    // from CalculatorUtils.getLocale, applied to the copied timestamp in
                    // milliseconds.
                    text = DateFormat.getDateTimeInstance(DateFormat.LONG,
                        DateFormat.SHORT, CalculatorUtils.getLocale(this@EntryActionHandler.context)
                    ).format(Date(temp.timestamp))
                    isFocusable = true
                    setOnClickListener(DateTimeClickListener(this@EntryActionHandler.context, temp, this, 0))
                }
                // This sets only the initial visibility. INVISIBLE, unlike GONE, keeps the
                // button's space, so the row doesn't shift when it appears.
                clr.visibility = if (et.text.isEmpty()) View.INVISIBLE else View.VISIBLE
                clr.setOnClickListener(
                    KeyAndHeaderClickListener(
                        et,
                        4
                    )
                )
                val dlg = PickerDialogHelper.createDialogBuilder(context)
                dlg.setDismissOptions(true, false)
                dlg.setTitleRes(R.string.MENU_EDIT)
                dlg.setCustomView(v)
                // OK hands the field, the list, the entry, the shared state and the position to
                // EditConfirmListener. Cancel goes through CallbackDispatcher mode 1 with the
                // field.
                dlg.setPositiveButtonRes(android.R.string.ok, EditConfirmListener(
                    context, et, entries, data, dialog, temp, formatter, position, listener
                ))
                dlg.setNeutralButtonRes(android.R.string.cancel, CallbackDispatcher(1, context, et))
                dlg.showFromContext(context)
            }

            "PROTECT" -> {
                // Counts the entries already protected. The hp < 0 check can only trip if the Int
                // wraps past Int.MAX_VALUE.
                var hp = 0
                if (entries != null) {
                    for (s in entries) {
                        if (s.type == EntryType.PROTECTED) {
                            hp++
                            if (hp < 0) throw ArithmeticException("Count overflow has happened.")
                        }
                    }
                }
                // Non-subscribers with three or more protected entries see a tip instead: hp 2
                // still starts the toggle, while hp 3 shows the tip. The check applies even if the
                // chosen entry is already protected.
                if (!SubscriptionManager.instance.isSubscribed && hp >= 3) {
                    CalculatorUtils2.showTipIfNeeded(dialog, R.string.TIP_MSG_ORG, "AAJ", true, TipActionListener(context, 1))
                } else {
                    // The toggle runs on a new thread, and ProtectToggleTask gets the list and
                    // position to act on.
                    Thread(ProtectToggleTask(position, context, entries, dialog, formatter, listener)).start()
                }
            }

            "REORDER" -> {
                // Only protected entries enter the reorder list. Each is labelled by its title, or
                // by the formatted expression when the title is empty.
                val l3 = ArrayList<ReorderItem>()
                var tptPos = 0
                for (i in 0 until entries.size) {
                    val s = entries[i]
                    if (s.type == EntryType.PROTECTED) {
                        l3.add(ReorderItem(s.id, s.title.ifEmpty {
                            Html.fromHtml(formatter.formatExpression(s.expression, false, false), Html.FROM_HTML_MODE_LEGACY)
                        }))
                        // tptPos records where the chosen entry lands in the filtered list. If
                        // that entry isn't protected, tptPos stays 0.
                        if (i == position) tptPos = l3.size - 1
                    }
                }
                var themeValue = ""
                try {
                    val appContext = context.applicationContext
                    if (appContext != null) {
                        val prefs = PrefsHelper.getPreferences(appContext)
                        if (prefs != null) {
                            val value = prefs.getString("dlc_theme", "")
                            if (value != null) {
                                themeValue = value
                            }
                        }
                    }
                } catch (e: Exception) {
                }
                val theme = themeValue.toIntOrNull() ?: 0
                val adp = ThemedItemAdapter(context, l3)
                val w = dialog.requireView().parent as ViewGroup
                val layout = LayoutInflater.from(dialog.requireContext()).inflate(R.layout.dlg_reorder, w, false) as LinearLayout
                layout.findViewById<CSVReorderListView>(R.id.list).apply {
                    setDropListener(ReorderDropListener(adp, 1))
                    // One DragController serves as both the float view manager and the touch
                    // listener, and it draws the dragged row in the theme's base colour.
                    val manager = DragController(this)
                    manager.floatColor = CalculatorUtils2.getBaseColor(theme)
                    setFloatViewManager(manager)
                    setOnTouchListener(manager)
                    setDragEnabled(true)
                    setAdapter(adp)
                    divider = ColorDrawable(CalculatorUtils2.getTitleColor(theme))
                    // The divider is 0.75dp but never thinner than 1px. At density 1.0 it
                    // truncates to 0 and becomes 1; at density 3.0 it is 2.
                    dividerHeight = Math.max(
                        TypedValue.applyDimension(
                            TypedValue.COMPLEX_UNIT_DIP, .75f, this@EntryActionHandler.context.resources.displayMetrics
                        ).toInt(), 1
                    )
                    // Starts the list two items above the chosen entry when possible: tptPos 5
                    // starts at item 3 and tptPos 1 at item 0, offset from the top by the control
                    // height.
                    setSelectionFromTop(
                        Math.max(0, tptPos - 2),
                        this@EntryActionHandler.context.resources.getDimensionPixelSize(R.dimen.dlc_control_height)
                    )
                }
                val dlg = PickerDialogHelper.createPickerDialog(context)
                dlg.setDismissOptions(true, false)
                dlg.setTitleRes(R.string.MENU_REORDER)
                dlg.setLeftIcon(R.drawable.ic_reload, ReorderIconListener(context, 0))
                dlg.setCustomView(layout)
                // The confirm listener receives both the item list that dragging rearranges and
                // the full entries list.
                dlg.setPositiveButtonRes(android.R.string.ok, ReorderConfirmListener(context, formatter, l3, entries, listener, 2))
                dlg.setNeutralButtonRes(android.R.string.cancel, null)
                dlg.showFromContext(context)
            }

            "COPYFML" -> {
                // Copy and share call the same helper and differ only in the final flag, which is
                // true here and false for SHAREFML.
                CalculatorUtils2.copyFormulaResult(
                    context, formatter,
                    entry.title,
                    entry.expression, entry.result, true
                )
            }

            "SHAREFML" -> {
                CalculatorUtils2.copyFormulaResult(
                    context, formatter,
                    entry.title,
                    entry.expression, entry.result,
                    false
                )
            }

            "DELETE" -> {
                // A position past the end of the list does nothing, and no dialog is shown.
                if (position < entries.size) {
                    val data = entries[position]
                    // An empty title falls back to the expression formatted as HTML, the same
                    // label REORDER uses.
                    val title = data.title.ifEmpty {
                        Html.fromHtml(formatter.formatExpression(data.expression, false, false), Html.FROM_HTML_MODE_LEGACY)
                    }
                    val dlg = PickerDialogHelper.createColorDialog(context)
                    dlg.setTitle(title)
                    dlg.setMessageRes(R.string.DELETE_MSG)
                    // Removal is left to DeleteConfirmListener, which runs only on OK. Cancel has
                    // no listener.
                    dlg.setPositiveButtonRes(android.R.string.ok, DeleteConfirmListener(context, dialog, entries, listener, position))
                    dlg.setNeutralButtonRes(android.R.string.cancel, null)
                    dlg.showFromContext(context)
                }
            }
        }
        return Unit
    }
}
