package com.braleria.dlcalculator

import android.os.Bundle
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ListView
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ThemeAndScreenState
import app.calculator.ui.CalculatorUtils
import app.calculator.ui.CalculatorUtils2
import app.calculator.ui.LoanItem
import app.calculator.ui.MenuDispatcher
import app.calculator.ui.PickerDialogHelper
import app.calculator.ui.buildAmortizationSchedule
import app.calculator.ui.sumColumnC
import app.calculator.ui.sumColumnD
import java.text.DecimalFormat
import java.text.NumberFormat
import java.util.Locale

/**
 * The loan's whole repayment schedule (month, principal, balance, interest, payment), rebuilt from
 * the inputs LoanCalculatorFragment sends as extras. A long press starts selection mode: taps then
 * mark rows, and the toolbar shows the interest and payment of the marked rows. Up leaves selection
 * mode first (MenuDispatcher kind 1, which also offers "select all").
 */
class ActivityLoan : AppCompatActivity() {
    var themeIndex = 0
    var selectionMode = false
    val items = ArrayList<LoanItem>()
    var currencySymbol = ""
    var priceFormat: DecimalFormat = CalculatorUtils.createDecimalFormat(Locale.US, 2, 2)
    var numberFormat: NumberFormat = CalculatorUtils2.getNumberFormat(null)
    var decimalSeparator: Char = CalculatorUtils2.getDecimalSeparator(null)
    lateinit var adapter: BaseAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        themeIndex = CalculatorUtils2.getThemeIndex(applicationContext)
        setTheme(ThemeAndScreenState.activityStyle(themeIndex))
        setContentView(R.layout.activity_loan)
        setSupportActionBar(findViewById(R.id.toolbar_loan))
        supportActionBar?.setTitle(PickerDialogHelper.getPrefString(this, "LON"))
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        addMenuProvider(MenuDispatcher(this, 1), this)

        numberFormat = CalculatorUtils2.getNumberFormat(this)
        decimalSeparator = CalculatorUtils2.getDecimalSeparator(this)
        currencySymbol = intent.getStringExtra("ICrStr") ?: ""
        val fractionDigits = intent.getIntExtra("ICrFrac", 2)
        priceFormat = CalculatorUtils.createDecimalFormat(Locale.US, fractionDigits, fractionDigits)
        // Unit 0 counts months, any other unit years.
        val months = intent.getIntExtra("IPeriod", 0) * (if (intent.getIntExtra("IPeriodShow", 0) == 0) 1 else 12)
        val graceMonths = intent.getIntExtra("IGrace", 0) * (if (intent.getIntExtra("IGraceShow", 0) == 0) 1 else 12)
        items.addAll(
            CalculatorUtils2.buildAmortizationSchedule(
                intent.getIntExtra("IMethod", 0), intent.getDoubleExtra("IPrice", 0.0),
                intent.getDoubleExtra("IRate", 0.0), months, graceMonths, fractionDigits
            )
        )

        adapter = object : BaseAdapter() {
            override fun getCount(): Int = items.size
            override fun getItem(position: Int): Any = items[position]
            override fun getItemId(position: Int): Long = position.toLong()
            override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
                val item = items[position]
                val row = convertView ?: LayoutInflater.from(this@ActivityLoan).inflate(R.layout.tcal_history_item, parent, false)
                fillRow(row, String.format(Locale.US, "%01d", item.period), format(item.principal), format(item.balance), format(item.interest), format(item.total))
                row.setBackgroundColor(if (item.selected) CalculatorUtils2.getHighlightColor(themeIndex) else 0)
                return row
            }
        }
        val list = findViewById<ListView>(R.id.loan_list_view)
        list.setBackgroundColor(ThemeAndScreenState.backgroundColor(themeIndex))
        val header = LayoutInflater.from(this).inflate(R.layout.tcal_history_item, list, false)
        fillRow(header, "", getString(R.string.loan_col_principal), getString(R.string.loan_col_balance), getString(R.string.m_lcol1), getString(R.string.loan_col_payment))
        list.addHeaderView(header, null, false)
        list.adapter = adapter
        list.setOnItemClickListener { _, _, position, _ ->
            if (selectionMode) toggle(position - list.headerViewsCount)
        }
        list.setOnItemLongClickListener { _, _, position, _ ->
            if (!selectionMode) {
                selectionMode = true
                invalidateOptionsMenu()
            }
            toggle(position - list.headerViewsCount)
            true
        }
    }

    fun format(value: Double): String =
        PickerDialogHelper.formatNumberPart(priceFormat.format(value), numberFormat, decimalSeparator, false)

    /** Writes one schedule row: month, principal, balance, interest, payment. */
    fun fillRow(row: View, month: String, principal: String, balance: String, interest: String, payment: String) {
        val size = resources.getDimensionPixelSize(R.dimen.historyRowTextSize).toFloat()
        val color = CalculatorUtils2.getTextColorForTheme(themeIndex, true)
        val cells = arrayOf(
            R.id.th_pointer to month, R.id.th_expression to principal, R.id.th_answer to balance,
            R.id.th_total to interest, R.id.th_value to payment
        )
        for ((id, text) in cells) {
            val cell = row.findViewById<CSVAutoSizeTextView>(id)
            cell.visibility = View.VISIBLE
            cell.setTextSize(TypedValue.COMPLEX_UNIT_PX, size)
            cell.initTextSize()
            cell.setTextColor(color)
            cell.text = text
        }
    }

    fun toggle(index: Int) {
        val item = items.getOrNull(index) ?: return
        item.selected = !item.selected
        updateList()
    }

    /** Redraws the rows; in selection mode the toolbar shows the sums of the marked rows. */
    fun updateList() {
        adapter.notifyDataSetChanged()
        supportActionBar?.subtitle = if (!selectionMode) null else
            getString(R.string.m_lcol1) + " " + currencySymbol + " " + format(CalculatorUtils2.sumColumnC(items, true)) +
                " / " + getString(R.string.loan_col_payment) + " " + currencySymbol + " " + format(CalculatorUtils2.sumColumnD(items, true))
    }

    fun exitSelectionMode() {
        selectionMode = false
        for (item in items) item.selected = false
        invalidateOptionsMenu()
        updateList()
    }
}
