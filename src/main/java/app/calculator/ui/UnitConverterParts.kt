package app.calculator.ui

import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.os.Handler
import android.os.Looper
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.LinearLayout
import android.widget.TextView
import app.calc.store.CalcDatabase
import com.braleria.dlcalculator.CSVGetValueEditText
import com.braleria.dlcalculator.CSVReorderListView
import com.braleria.dlcalculator.R
import java.math.BigDecimal
import java.text.DecimalFormat
import java.text.DecimalFormatSymbols
import java.util.Locale
import kotlin.jvm.internal.Ref

/**
 * One row of the unit table (R.array.unit): the unit's code, its group key, display name, symbol
 * ("X" for none), the text the search matches and the two factors (one unit = first / second base
 * units). Group rows have the group "GROUP".
 */
class EntryItem(
    @JvmField val code: String,
    @JvmField val group: String,
    @JvmField val name: String,
    @JvmField val unit: String,
    @JvmField val searchName: String,
    @JvmField val firstFactor: BigDecimal,
    @JvmField val secondFactor: BigDecimal
)

/**
 * A row of the unit favourites (table unitfavo): its id and the from and to codes. The one row of an
 * empty list is not a conversion.
 */
class ValueRow(
    @JvmField val id: Long,
    @JvmField val fromCode: String,
    @JvmField val toCode: String,
    @JvmField val isConversion: Boolean
) {
    fun getIsConversion(): Boolean = isConversion
    fun getFromCode(): String = fromCode
    fun getToCode(): String = toCode
}

/** A value from the value dialog as the converters keep it: plain digits, "." and no grouping. */
internal fun plainValueText(value: Double, maxFraction: Int): String {
    if (value.isNaN() || value.isInfinite()) return ""
    val format = DecimalFormat()
    format.decimalFormatSymbols = DecimalFormatSymbols(Locale.US)
    format.isGroupingUsed = false
    format.minimumIntegerDigits = 1
    format.maximumFractionDigits = maxFraction
    return format.format(value)
}

/**
 * The unit converter's button clicks: 0 the from unit (search), 1 the to unit (list), 2 unit A
 * (search), 3 to 5 units B to D (list of A's group), 6 a keypad key.
 */
class KeyClickListener(private val kind: Int, private val fragment: UnitConverterFragment) : View.OnClickListener {
    override fun onClick(view: View) {
        when (kind) {
            0 -> fragment.onAlphaKey(0)
            1 -> fragment.onAlphaZ(fragment.toIndex)
            2 -> fragment.onAlphaKey(fragment.advIndexA)
            3 -> fragment.onAlphaZ(fragment.advIndexB)
            4 -> fragment.onAlphaZ(fragment.advIndexC)
            5 -> fragment.onAlphaZ(fragment.advIndexD)
            else -> {
                if (fragment.vibrateOnPress) PickerDialogHelper.performHapticFeedback(view)
                fragment.handleKey(view.tag.toString())
            }
        }
    }
}

/**
 * After the unit tip: kind 0 opens the search of all units for [section], kind 2 the list of the
 * from unit's group.
 */
class PromptListener(private val section: Int, private val kind: Int, private val fragment: UnitConverterFragment) : () -> Any? {
    override fun invoke(): Any? {
        if (kind == 0) fragment.showUnitSearchDialog(section) else fragment.showUnitListDialog(section)
        return Unit
    }
}

/**
 * The unit converter's dialog results: 0 the to value and 1 the from value from the value dialog
 * (the field becomes the source); 2 (search) and 4 (to list) the title icon, which opens the
 * favourites; 3 the search's cancel.
 */
class UnitDialogAction(private val kind: Int, private val fragment: UnitConverterFragment) : (Any?) -> Any? {
    override fun invoke(p: Any?): Any? {
        when (kind) {
            0 -> {
                fragment.toText = plainValueText(p as Double, 10)
                fragment.focusIndex = fragment.toIndex
                fragment.recalculate()
            }
            1 -> {
                fragment.fromText = plainValueText(p as Double, 10)
                fragment.focusIndex = 0
                fragment.recalculate()
            }
            2, 3 -> {
                fragment.hostContext.hideKeyboard(fragment.filterEdit)
                (p as AlertDialogFragment).dismissSafely()
                if (kind == 2) fragment.startBackgroundLoad()
            }
            else -> {
                (p as AlertDialogFragment).dismissSafely()
                fragment.startBackgroundLoad()
            }
        }
        return Unit
    }
}

/**
 * Unit field actions for [section]: 0 a long press on the field (copy menu), 1 the value dialog's
 * result for an advanced field, 2 the delete icon of the B to D list (the field loses its unit),
 * 3 text pasted from the copy menu (the field becomes the source).
 */
class UnitClickListener(private val section: Int, private val kind: Int, private val fragment: UnitConverterFragment) : (Any?) -> Any? {
    override fun invoke(p: Any?): Any? {
        when (kind) {
            0 -> {
                val field = p as CSVGetValueEditText
                val context = fragment.hostContext ?: return Unit
                CalculatorUtils.showCopyMenu(context, field, field.getValueText(), 1, UnitClickListener(section, 3, fragment), null, 96)
            }
            1, 3 -> {
                val text = if (kind == 1) plainValueText(p as Double, 10)
                else CalculatorUtils.sanitizeNumber(p as String, fragment.decimalSeparator, true,
                    UnitConverterFragment.isSpecialUnit(fragment.getUnitCodeAt(section)), false, 12, 10)
                when (section) {
                    0 -> fragment.fromText = text
                    fragment.toIndex -> fragment.toText = text
                    fragment.advIndexA -> fragment.advTextA = text
                    fragment.advIndexB -> fragment.advTextB = text
                    fragment.advIndexC -> fragment.advTextC = text
                    fragment.advIndexD -> fragment.advTextD = text
                }
                fragment.focusIndex = section
                fragment.recalculate()
            }
            else -> {
                when (section) {
                    fragment.advIndexB -> fragment.advUnitB = ""
                    fragment.advIndexC -> fragment.advUnitC = ""
                    fragment.advIndexD -> fragment.advUnitD = ""
                }
                // A field without a unit cannot be the source, so the focus goes back to A.
                if (fragment.focusIndex == section) fragment.focusIndex = fragment.advIndexA
                fragment.saveUnitSelection()
                fragment.recalculate()
                (p as AlertDialogFragment).dismissSafely()
            }
        }
        return Unit
    }
}

/**
 * A row picked in a unit list. With codes: the to unit (list of the from unit's group). With the
 * favourite rows: the pair becomes from and to.
 */
class UnitChoiceListener private constructor(
    private val fragment: UnitConverterFragment,
    private val codes: ArrayList<String>?,
    private val rows: ArrayList<*>?
) : (Any?, Any?) -> Any? {
    constructor(fragment: UnitConverterFragment, codes: ArrayList<String>) : this(fragment, codes, null)
    constructor(rows: ArrayList<*>, fragment: UnitConverterFragment) : this(fragment, null, rows)

    override fun invoke(dialog: Any?, position: Any?): Any? {
        val index = position as Int
        if (codes != null) {
            fragment.toUnit = codes[index]
        } else {
            val row = rows!![index] as ValueRow
            // The row of an empty list only closes the dialog.
            if (row.isConversion) {
                fragment.fromUnit = row.fromCode
                fragment.toUnit = row.toCode
            }
        }
        fragment.saveUnitSelection()
        fragment.recalculate()
        (dialog as AlertDialogFragment).dismissSafely()
        return Unit
    }
}

/** A unit picked in the list of unit A's group for advanced field [section] (B to D). */
class AdvUnitChoiceListener(
    private val section: Int,
    private val fragment: UnitConverterFragment,
    private val codes: ArrayList<String>
) : (Any?, Any?) -> Any? {
    override fun invoke(dialog: Any?, position: Any?): Any? {
        val code = codes[position as Int]
        when (section) {
            fragment.advIndexB -> fragment.advUnitB = code
            fragment.advIndexC -> fragment.advUnitC = code
            fragment.advIndexD -> fragment.advUnitD = code
        }
        fragment.saveUnitSelection()
        fragment.recalculate()
        (dialog as AlertDialogFragment).dismissSafely()
        return Unit
    }
}

/** The unit search's clear button: empties the query (the watcher then refreshes the list). */
class SearchClearListener(
    private val fragment: UnitConverterFragment,
    @Suppress("UNUSED_PARAMETER") section: Int,
    @Suppress("UNUSED_PARAMETER") kind: Int
) : View.OnClickListener {
    override fun onClick(view: View?) {
        fragment.filterEdit?.setText("")
    }
}

/**
 * Kind 5: the favourites dialog's reorder icon. It closes that dialog and opens the reorder list of
 * its pairs; OK saves the order (CallbackDispatcher, then DispatchRunnable2 kind 15).
 */
class ClickListener2(@Suppress("UNUSED_PARAMETER") kind: Int, private val fragment: UnitConverterFragment) : (Any?) -> Any? {
    override fun invoke(p: Any?): Any? {
        val favourites = p as AlertDialogFragment
        val rows = favourites.listAdapter
        val list = ArrayList<DateEntry>()
        if (rows != null) {
            for (i in 0 until rows.count) {
                val row = rows.getItem(i) as ValueRow
                if (!row.isConversion) continue
                list.add(DateEntry(row.id, fragment.fromToTemplate
                    .replace(fragment.fromPlaceholder, fragment.getUnitLabel(row.fromCode))
                    .replace(fragment.toPlaceholder, fragment.getUnitLabel(row.toCode))))
            }
        }
        favourites.dismissSafely()
        val context = fragment.hostContext ?: return Unit
        val adapter = ThemedItemAdapter(context, list)
        val container = LayoutInflater.from(fragment.requireContext())
            .inflate(R.layout.edit_listview, fragment.requireView().parent as ViewGroup?, false) as LinearLayout
        val listView = container.findViewById<CSVReorderListView>(R.id.dlc_listview)
        listView.setDropListener(DropListener(adapter, 5))
        val dragController = DragController(listView)
        dragController.floatBackgroundColor = CalculatorUtils2.getBaseColor(fragment.themeIndex)
        listView.setFloatViewManager(dragController)
        listView.setOnTouchListener(dragController)
        listView.setDragEnabled(true)
        listView.setAdapter(adapter)
        listView.setDivider(ColorDrawable(CalculatorUtils2.getTitleColor(fragment.themeIndex)))
        listView.setDividerHeight(1)
        val dialog = PickerDialogHelper.createPickerDialog(context)
        dialog.setDismissOptions(true, false)
        dialog.setTitleRes(R.string.limit_repeat)
        dialog.setCustomView(container)
        dialog.setPositiveButtonRes(android.R.string.ok, CallbackDispatcher(23, fragment, list))
        dialog.setNeutralButtonRes(android.R.string.cancel, null)
        dialog.showFromContext(context)
        return Unit
    }
}

/** The rows of the unit search: "name (symbol)" of each unit. */
class UnitAdapter(private val fragment: UnitConverterFragment, ctx: Context?, private val items: ArrayList<*>?) :
    ArrayAdapter<Any?>(ctx!!, 0, @Suppress("UNCHECKED_CAST") (items as ArrayList<Any?>)) {

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val row = (convertView as TextView?) ?: TextView(context).also {
            val pad = context.resources.getDimensionPixelSize(R.dimen.search_list_padding)
            it.setPadding(pad * 2, pad * 2, pad * 2, pad * 2)
            it.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f)
        }
        val item = getItem(position) as EntryItem
        val template = if (com.bytedance.sdk.component.IL.bg.IL.SharedHelpers.trimmedLength(item.unit) != 0) fragment.nameUnitTemplate else fragment.namePlaceholder
        row.text = template.replace(fragment.namePlaceholder, item.name).replace(fragment.unitPlaceholder, item.unit)
        row.setTextColor(CalculatorUtils2.getTextColorForTheme(fragment.themeIndex, true))
        return row
    }
}

/**
 * The unit converter's background jobs: 2 lists the units for the search (group rows left out);
 * 0 loads the favourites (seeding the defaults once) and shows them (DispatchRunnable2 kind 14).
 */
class BackgroundTask(private val kind: Int, private val fragment: UnitConverterFragment) : Runnable {
    override fun run() {
        val handler = Handler(Looper.getMainLooper())
        if (kind == 2) {
            val list = ArrayList<EntryItem>()
            for (item in ArrayList(fragment.units)) if (item.group != "GROUP") list.add(item)
            handler.post { fragment.pendingTasks = list }
            return
        }
        val db = CalcDatabase(fragment.hostContext)
        db.openDatabase(1)
        if (db.getPreference("FavoUnit_AddDef", "") != "true") db.runInTransaction(InitAction(2, fragment, db))
        val rows = ArrayList<ValueRow>()
        // The id of the favourite that is the current pair, or -1.
        val current = Ref.LongRef()
        current.element = -1L
        val cursor = db.queryUnitFavorites()
        for (i in 0 until cursor.count) {
            val id = CalculatorUtils.toLongOrZero(CalculatorUtils.getColumnString(cursor, "u_id"))
            val from = CalculatorUtils.getColumnString(cursor, "u_from")
            val to = CalculatorUtils.getColumnString(cursor, "u_to")
            rows.add(ValueRow(id, from, to, true))
            if (from == fragment.fromUnit && to == fragment.toUnit) current.element = id
            cursor.moveToNext()
        }
        cursor.close()
        db.closeHelper()
        if (rows.isEmpty()) rows.add(ValueRow(-1L, "", "", false))
        handler.post(DispatchRunnable2(14, fragment, current, rows, false))
    }
}
