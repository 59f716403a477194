package app.calculator.ui

import android.content.Context
import android.content.res.ColorStateList
import android.database.sqlite.SQLiteDatabase
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.InputFilter
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.fragment.app.Fragment
import app.calc.store.CalcDatabase
import callback.DialogAction
import com.braleria.dlcalculator.CSVAutoSizeTextView
import com.braleria.dlcalculator.R
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.firebase.analytics.FirebaseAnalytics
import prefs.PrefsHelper
import java.text.DecimalFormat
import java.text.NumberFormat
import java.util.Locale

/**
 * The GPA calculator ("GPA", tag "CGPAFragment"): a list of courses (table gpadatum: name, credits,
 * grade points, memo, order) and, above it, the grade point average weighted by credits.
 */
class CurrencyScreen : Fragment() {
    var hostContext: Context? = null
    var addButton: FloatingActionButton? = null
    var listView: ListView? = null
    @JvmField var items: ArrayList<Any>? = null
    var adapter: RowAdapter? = null
    var resultValue: CSVAutoSizeTextView? = null
    var themeIndex = 0
    var numberFormat: NumberFormat = CalculatorUtils2.getNumberFormat(null)
    var decimalSeparator: Char = CalculatorUtils2.getDecimalSeparator(null)

    /** Reads the courses in their order on a worker thread, then shows them and the average. */
    fun loadItems() {
        Thread {
            val db = CalcDatabase(hostContext)
            db.openDatabase(1)
            val rows = ArrayList<Any>()
            val ids = ArrayList<Long>()
            val sorts = ArrayList<Int>()
            val cursor = db.queryGpaRecords()
            for (i in 0 until cursor.count) {
                val id = CalculatorUtils.parseLongOrZero(CalculatorUtils.getColumnString(cursor, "g_id"))
                // The stored order is renumbered 1..n where it differs, as the anniversary list does.
                if (CalculatorUtils.parseIntOrDefault(CalculatorUtils.getColumnString(cursor, "g_sort"), 0) != i + 1) {
                    ids.add(id)
                    sorts.add(i + 1)
                }
                rows.add(ResultItem(id, CalculatorUtils.getColumnString(cursor, "g_name"),
                    CalculatorUtils.parseDoubleOrDefault(CalculatorUtils.getColumnString(cursor, "g_credit"), 0.0),
                    CalculatorUtils.parseDoubleOrDefault(CalculatorUtils.getColumnString(cursor, "g_grade"), 0.0),
                    CalculatorUtils.getColumnString(cursor, "g_memo")))
                cursor.moveToNext()
            }
            cursor.close()
            if (ids.isNotEmpty()) db.runInTransaction(BulkUpdateTask(ids, db, sorts, 2))
            db.closeHelper()
            Handler(Looper.getMainLooper()).post {
                val list = items ?: return@post
                list.clear()
                list.addAll(rows)
                adapter?.notifyDataSetChanged()
                showAverage()
            }
        }.start()
    }

    /** The average of the grade points weighted by credits, and the credit total. */
    fun showAverage() {
        var credits = 0.0
        var points = 0.0
        for (item in items ?: return) {
            val row = item as ResultItem
            credits += row.credit
            points += row.credit * row.grade
        }
        val format = CalculatorUtils.createDecimalFormat(Locale.US, 0, 2)
        resultValue?.text = if (credits == 0.0) hostContext!!.getString(R.string.fiid_empty) else
            PickerDialogHelper.formatNumberPart(format.format(points / credits), numberFormat, decimalSeparator, false) +
                "  (" + hostContext!!.getString(R.string.gpa_total_credit) + " " +
                PickerDialogHelper.formatNumberPart(format.format(credits), numberFormat, decimalSeparator, false) + ")"
    }

    fun onItemClick(position: Int) = showEditDialog(position, false)

    /** Adds a course (isNew) or edits the one at position; OK saves it through DatabaseWriteTask. */
    fun showEditDialog(position: Int, isNew: Boolean) {
        val list = items ?: return
        if (!isNew && position >= list.size) return
        val record = if (isNew) null else list[position] as ResultItem
        val ctx = hostContext!!
        val dialogView = LayoutInflater.from(requireContext())
            .inflate(R.layout.dialog_gpa_add, requireView().parent as ViewGroup?, false) as LinearLayout
        val padding = ctx.resources.getDimensionPixelSize(R.dimen.editbox_padding)
        val state = EditorState()
        state.credit = record?.credit ?: 0.0
        state.grade = record?.grade ?: 0.0
        val nameInput = dialogView.findViewById<EditText>(R.id.gpa_add_name)!!.apply {
            setText(record?.label ?: "")
            setSelection(length())
            filters = arrayOf<InputFilter>(InputFilter.LengthFilter(50))
            setSingleLine(true)
        }
        val memoInput = dialogView.findViewById<EditText>(R.id.gpa_add_memo)!!.apply {
            setText(record?.memo ?: "")
            setSelection(length())
            filters = arrayOf<InputFilter>(InputFilter.LengthFilter(70))
            setSingleLine(true)
        }
        val creditView = dialogView.findViewById<CSVAutoSizeTextView>(R.id.gpa_add_credit)!!
        val gradeView = dialogView.findViewById<CSVAutoSizeTextView>(R.id.gpa_add_grade)!!
        for (id in intArrayOf(R.id.gpa_add_name_label, R.id.gpa_add_credit_label, R.id.gpa_add_grade_label, R.id.gpa_add_memo_label)) {
            dialogView.findViewById<TextView>(id)!!.setTextColor(CalculatorUtils2.getTextColorForTheme(themeIndex, true))
        }
        for (input in arrayOf(nameInput, memoInput)) {
            CalculatorUtils2.applyStateBackground(ctx, input, themeIndex, padding, 0, padding, 0, false)
            input.setHintTextColor(CalculatorUtils2.getTextColorForTheme(themeIndex, false))
            input.setTextColor(CalculatorUtils2.getTextColorForTheme(themeIndex, true))
        }
        for (valueView in arrayOf(creditView, gradeView)) {
            CalculatorUtils2.applyStateBackground(ctx, valueView, themeIndex, padding, 0, padding, 0, true)
            valueView.setTextColor(CalculatorUtils2.getTextColorForTheme(themeIndex, true))
        }
        creditView.text = formatValue(state.credit)
        gradeView.text = formatValue(state.grade)
        creditView.setOnClickListener {
            val keypad = CalculatorKeypad(this, ctx.getString(R.string.sort_key_gpa_c), true, CalcRequest(plainValue(state.credit), "", 6))
            keypad.resultListener = { value -> state.credit = if (value.isNaN()) 0.0 else value; creditView.text = formatValue(state.credit) }
            keypad.refreshPreview()
        }
        gradeView.setOnClickListener {
            val keypad = CalculatorKeypad(this, ctx.getString(R.string.gpa_grade_points), true, CalcRequest(plainValue(state.grade), "", 6))
            keypad.resultListener = { value -> state.grade = if (value.isNaN()) 0.0 else value; gradeView.text = formatValue(state.grade) }
            keypad.refreshPreview()
        }
        val builder = PickerDialogHelper.createDialogBuilder(ctx)
        builder.setTitleRes(if (isNew) R.string.gpa_add_title else R.string.edit_txt)
        builder.setCustomView(dialogView)
        builder.setPositiveButtonRes(android.R.string.ok, { dialog ->
            Thread(DatabaseWriteTask(this, isNew, nameInput.text.toString().trim(), state, memoInput.text.toString().trim(), position, dialog as AlertDialogFragment)).start()
            Unit
        })
        builder.setNeutralButtonRes(android.R.string.cancel, MultiActionCallback(this, nameInput, memoInput, builder, 3))
        builder.showFromContext(ctx)
    }

    fun formatValue(value: Double): String =
        PickerDialogHelper.formatNumberPart(CalculatorUtils.createDecimalFormat(Locale.US, 0, 2).format(value), numberFormat, decimalSeparator, false)

    fun plainValue(value: Double): String = if (value == 0.0) "" else CalculatorUtils.createDecimalFormat(Locale.US, 0, 2).format(value)

    /** The long-press menu of a course: delete it, or reorder the list (MenuActionHandler). */
    fun showItemMenu(position: Int) {
        val list = items
        if (list == null || position >= list.size) return
        val record = list[position] as ResultItem
        val menu = PickerDialogHelper.createMenuBuilder(hostContext!!)
        menu.addItemWithResource("DELETE", MenuItemType.ITEM, R.drawable.ic_delete, R.string.delete_txt)
        menu.addItemWithResource("REORDER", MenuItemType.ITEM, R.drawable.ic_reorder, R.string.reorder_txt)
        val dialog = PickerDialogHelper.createBasicDialog(hostContext!!)
        dialog.setTitle(record.label)
        dialog.setNeutralButtonRes(android.R.string.cancel, null)
        menu.show(dialog, MenuActionHandler(this, position, 1))
    }

    override fun onAttach(ctx: Context) {
        super.onAttach(ctx)
        hostContext = ctx
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        hostContext?.let { FirebaseAnalytics.getInstance(it).logEvent("user_open_calc_gpa", null) }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_calculator_date, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val ctx = hostContext!!
        val themeValue = try {
            PrefsHelper.getPrefs(ctx.applicationContext)?.getString("dlc_theme", "") ?: ""
        } catch (e: Exception) {
            ""
        }
        themeIndex = themeValue.toIntOrNull() ?: 0
        numberFormat = CalculatorUtils2.getNumberFormat(ctx)
        decimalSeparator = CalculatorUtils2.getDecimalSeparator(ctx)

        (ctx as AppCompatActivity).supportActionBar?.apply {
            setTitle(PickerDialogHelper.getPrefString(ctx, "GPA"))
            setDisplayHomeAsUpEnabled(false)
            setDisplayShowHomeEnabled(false)
        }
        (activity?.supportFragmentManager?.findFragmentByTag("MenuFragment") as? MenuFragment)?.apply {
            drawerLayout?.apply {
                setDrawerLockMode(0)
                drawerToggle!!.setIndicatorEnabled(true)
                drawerToggle!!.syncState()
            }
        }
        activity?.addMenuProvider(MenuDispatcher(this, 5), viewLifecycleOwner)

        view.findViewById<CoordinatorLayout>(R.id.fragment_calculator_list)!!
            .setBackgroundColor(CalculatorUtils2.getHighlightColor(themeIndex))
        addButton = view.findViewById(R.id.alarm_add_fab)
        addButton!!.backgroundTintList = ColorStateList.valueOf(CalculatorUtils2.getMainColor(themeIndex))
        addButton!!.imageTintList = ColorStateList.valueOf(CalculatorUtils2.getWhiteColor(themeIndex))
        addButton!!.setOnClickListener { showEditDialog(0, true) }

        listView = view.findViewById(R.id.historyList)
        // The average sits in a header row above the courses; the adapter's positions stay the
        // list's indexes.
        val header = LayoutInflater.from(ctx).inflate(R.layout.row_value, listView, false)
        CalculatorUtils2.applyCardBackground(ctx, header, themeIndex, 0, 0, 0, 0)
        header.findViewById<TextView>(R.id.row_value_label)!!.apply {
            setText(R.string.gpa_average)
            setTextColor(CalculatorUtils2.getTextColorForTheme(themeIndex, true))
        }
        resultValue = header.findViewById(R.id.row_value_text)
        resultValue!!.setTextColor(CalculatorUtils2.getTextColorForTheme(themeIndex, true))
        listView!!.addHeaderView(header, null, false)
        PickerDialogHelper.setKeepScreenOn(ctx, listView, 6)

        items = ArrayList()
        adapter = RowAdapter(this, ctx, items!!)
        listView!!.adapter = adapter
        loadItems()
    }
}

// Other names of the GPA screen in the tree.
typealias GpaFragment = CurrencyScreen
typealias AmountModel = CurrencyScreen

/** One saved course of the GPA list: its row id, name, credits, grade points and memo. */
class ResultItem(@JvmField val id: Long, @JvmField val label: String, @JvmField val credit: Double, @JvmField val grade: Double, @JvmField val memo: String) {
    fun getLabel(): String = label
    fun getValueA(): Double = credit
    fun getValueB(): Double = grade
}

typealias AmountRow = ResultItem

/**
 * After a GPA change, on the main thread: closes the dialog and reloads the list (mode 1 saved,
 * 3 deleted, 4 reordered). The two-argument form (mode 0) is the "clear all" confirm's task, run
 * on a worker thread: it deletes every course, then posts mode 2, which also logs the clear.
 */
class CycleRefreshTask(private val dialog: AlertDialogFragment?, private val screen: CurrencyScreen, private val mode: Int) : Runnable {
    constructor(screen: CurrencyScreen, dialog: AlertDialogFragment) : this(dialog, screen, 0)

    override fun run() {
        if (mode == 0) {
            val db = CalcDatabase(screen.hostContext)
            db.openDatabase(1)
            (db.third as SQLiteDatabase).delete("gpadatum", null, null)
            db.closeHelper()
            Handler(Looper.getMainLooper()).post(CycleRefreshTask(dialog, screen, 2))
            return
        }
        dialog?.dismissSafely()
        screen.loadItems()
        if (mode == 2) {
            val ctx = screen.hostContext
            if (ctx != null) FirebaseAnalytics.getInstance(ctx).logEvent("user_action_topclear_gpa", null)
            PickerDialogHelper.showFullScreenAd(ctx, "topclear", 0, null)
        }
    }
}

/** OK of the GPA sort picker (kind 9): sorts by the chosen key and order, then closes. */
class PickerClickListener(private val screen: CurrencyScreen, private val picker: ChoiceData, private val dialog: AlertDialogFragment, private val kind: Int) : DialogAction {
    override fun invoke(p: Any?): Any? {
        Thread(MoveItemTask(screen, picker.fromPosition, picker.toPosition, 1)).start()
        dialog.dismiss()
        return Unit
    }
}
