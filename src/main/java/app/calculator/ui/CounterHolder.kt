package app.calculator.ui

import android.content.Context
import android.content.SharedPreferences
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.fragment.app.Fragment
import com.braleria.dlcalculator.CSVAutoSizeTextView
import com.braleria.dlcalculator.R
import com.google.firebase.analytics.FirebaseAnalytics
import prefs.PrefsHelper
import java.text.DecimalFormat
import java.text.NumberFormat
import java.util.Locale

/**
 * The deposit and savings interest calculator ("IRA", tag "CInterestFragment"). Every input is a
 * preference, saved on a worker thread (PrefSaveRunnable, ActionRunnable kind 5) and then read back
 * by reload(): the type (0 a time deposit of one amount, 1 monthly installments), the amount
 * (field 0 the deposit, 1 the target at maturity), its currency, the yearly rate, the period
 * (unit 0 months, 1 years), the tax on interest and the interest plan (0 simple, 1..4 compounded
 * monthly, quarterly, half-yearly, yearly).
 */
class CounterHolder : Fragment() {
    @JvmField var hostContext: Context? = null
    @JvmField var prefs: SharedPreferences? = null
    @JvmField val typeKey = "Interest_Type"
    @JvmField val planKey = "Interest_Plan"
    @JvmField val countKey = "Interest_AmountField"
    @JvmField val dataKey = "Interest_Amount"
    @JvmField val timeKey = "Interest_Currency"
    @JvmField val primaryPrefKey = "Interest_Rate"
    @JvmField val headerPrefKey = "Interest_Period"
    @JvmField val countPrefKey = "Interest_Period_Unit"
    @JvmField val secondaryPrefKey = "Interest_Tax"

    @JvmField var typeCode = 0
    @JvmField var planCode = 0
    /** The period unit: 0 months, 1 years. */
    @JvmField var unitMode = 0
    var amountField = 0
    var amount = 0.0
    var rate = 0.0
    var periodCount = 0
    var taxRate = 0.0

    /** The stored currency, its symbol and fraction digits, and its format for amounts. */
    var currencyCode = ""
    var currencySymbol = ""
    var amountFormat: DecimalFormat = CalculatorUtils.createDecimalFormat(Locale.US, 2, 2)
    /** The working currency while the amount keypad is open, and its format for the saved amount. */
    @JvmField var timeValue = ""
    var workingSymbol = ""
    @JvmField var numberFormat: DecimalFormat = CalculatorUtils.createDecimalFormat(Locale.US, 2, 2)
    var displayFormat: NumberFormat = CalculatorUtils2.getNumberFormat(null)
    var decimalSeparator: Char = CalculatorUtils2.getDecimalSeparator(null)
    var themeIndex = 0

    var rowsContainer: LinearLayout? = null
    var typeValue: CSVAutoSizeTextView? = null
    var amountLabel: TextView? = null
    var amountValue: CSVAutoSizeTextView? = null
    var rateValue: CSVAutoSizeTextView? = null
    var periodValue: CSVAutoSizeTextView? = null
    var taxValue: CSVAutoSizeTextView? = null
    var planValue: CSVAutoSizeTextView? = null
    var depositRow: View? = null
    var depositLabel: TextView? = null
    var depositValue: CSVAutoSizeTextView? = null
    var principalValue: CSVAutoSizeTextView? = null
    var interestValue: CSVAutoSizeTextView? = null
    var taxAmountValue: CSVAutoSizeTextView? = null
    var afterTaxValue: CSVAutoSizeTextView? = null
    var maturityValue: CSVAutoSizeTextView? = null

    override fun onAttach(context: Context) {
        super.onAttach(context)
        hostContext = context
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        hostContext?.let { FirebaseAnalytics.getInstance(it).logEvent("user_open_calc_ira", null) }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(R.layout.fragment_value_rows, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val context = hostContext!!
        prefs = PrefsHelper.getPreferences(context.applicationContext)
        themeIndex = (try { prefs?.getString("dlc_theme", "") } catch (e: Exception) { "" } ?: "").toIntOrNull() ?: 0
        displayFormat = CalculatorUtils2.getNumberFormat(context)
        decimalSeparator = CalculatorUtils2.getDecimalSeparator(context)
        (context as AppCompatActivity).supportActionBar?.apply {
            setTitle(PickerDialogHelper.getPrefString(context, "IRA"))
            setDisplayHomeAsUpEnabled(false)
            setHomeButtonEnabled(false)
        }
        (activity?.supportFragmentManager?.findFragmentByTag("MenuFragment") as? MenuFragment)?.apply {
            drawerLayout?.apply {
                setDrawerLockMode(0)
                drawerToggle!!.setIndicatorEnabled(true)
                drawerToggle!!.syncState()
            }
        }
        activity?.addMenuProvider(MenuDispatcher(this, 8), viewLifecycleOwner)
        view.findViewById<CoordinatorLayout>(R.id.rows_main_cl)!!.setBackgroundColor(CalculatorUtils2.getHighlightColor(themeIndex))
        rowsContainer = view.findViewById(R.id.rows_container)

        typeValue = addRow(R.string.ira_type) { showChoice(R.string.ira_type, arrayOf("YEGUM", "JUKGUM"), intArrayOf(R.string.ira_yegum, R.string.ira_jukgum), 4) }
        amountValue = addRow(R.string.ira_amount) { showChoice(R.string.ira_amount, arrayOf("AMOUNT", "TARGET"), intArrayOf(if (typeCode == 0) R.string.mark_char_title else R.string.mark_digit_title, R.string.mark_group_title), 1) }
        amountLabel = (amountValue!!.parent as View).findViewById(R.id.row_value_label)
        rateValue = addRow(R.string.Lrate) { editPercent(R.string.Lrate, primaryPrefKey, 0) }
        periodValue = addRow(R.string.ira_period) { editPeriod() }
        taxValue = addRow(R.string.ira_tax) { editPercent(R.string.ira_tax, secondaryPrefKey, 3) }
        planValue = addRow(R.string.ira_plan) {
            showChoice(R.string.ira_plan, arrayOf("DANRI", "BOKRI_A", "BOKRI_B", "BOKRI_C", "BOKRI_D"),
                intArrayOf(R.string.ira_danri, R.string.ira_bokri_a, R.string.ira_bokri_b, R.string.ira_bokri_c, R.string.ira_bokri_d), 6)
        }
        depositValue = addRow(R.string.mark_char_title, null)
        depositRow = depositValue!!.parent as View
        depositLabel = depositRow!!.findViewById(R.id.row_value_label)
        principalValue = addRow(R.string.ira_principal, null)
        interestValue = addRow(R.string.ira_interest, null)
        taxAmountValue = addRow(R.string.ira_tax_amount, null)
        afterTaxValue = addRow(R.string.ira_after_tax, null)
        maturityValue = addRow(R.string.ira_maturity, null)
        reload()
    }

    /** Adds a card with a label and a value; a row with an action opens its input when tapped. */
    fun addRow(labelRes: Int, action: (() -> Unit)?): CSVAutoSizeTextView {
        val context = hostContext!!
        val row = LayoutInflater.from(context).inflate(R.layout.row_value, rowsContainer, false)
        val roundPx = context.resources.getDimensionPixelSize(R.dimen.cardRoundSize)
        CalculatorUtils2.applyCardBackground(context, row, themeIndex, roundPx, 0, roundPx, 0)
        row.findViewById<TextView>(R.id.row_value_label)!!.apply {
            setText(labelRes)
            setTextColor(CalculatorUtils2.getTextColorForTheme(themeIndex, true))
        }
        if (action != null) row.setOnClickListener { action() } else row.isClickable = false
        rowsContainer!!.addView(row)
        return row.findViewById<CSVAutoSizeTextView>(R.id.row_value_text)!!.apply {
            setTextColor(CalculatorUtils2.getTextColorForTheme(themeIndex, action == null))
        }
    }

    /** A list of keys to choose from; the chosen key goes to PreferenceUpdater of that kind. */
    fun showChoice(titleRes: Int, keys: Array<String>, labels: IntArray, kind: Int) {
        val list = PickerDialogHelper.createPickerConfig(hostContext!!)
        for (i in keys.indices) list.addItemWithResource(keys[i], MenuItemType.ITEM, 0, labels[i])
        val dialog = PickerDialogHelper.createBasicDialog(hostContext!!)
        dialog.setTitleRes(titleRes)
        dialog.setNeutralButtonRes(android.R.string.cancel, null)
        list.show(dialog, PreferenceUpdater(this, kind))
    }

    fun editPercent(titleRes: Int, key: String, kind: Int) {
        val keypad = CalculatorKeypad(this, hostContext!!.getString(titleRes), true,
            CalcRequest(CalculatorUtils.getStringPreference(prefs, key, ""), "%", 6))
        keypad.resultListener = PreferenceUpdater(this, kind)
        keypad.refreshPreview()
    }

    /** The period keypad; tapping its unit label switches months and years (CalendarViewUpdater 3). */
    fun editPeriod() {
        val unit = unitWord(unitMode)
        val keypad = CalculatorKeypad(this, hostContext!!.getString(R.string.ira_period), false,
            CalcRequest(CalculatorUtils.getStringPreference(prefs, headerPrefKey, ""), unit, 3))
        keypad.historyListener = CalendarViewUpdater(this, 3)
        keypad.resultListener = PreferenceUpdater(this, 2)
        keypad.refreshPreview()
    }

    fun unitWord(unit: Int): String =
        hostContext!!.getString(if (unit == 0) R.string.MONTHUNIT else R.string.YEARUNIT).replace("%d", "").replace(":", "").trim()

    /**
     * Opens the amount keypad of field index (0 the deposit, 1 the target). With reset the working
     * currency goes back to the stored one; tapping the keypad's unit picks another (ShowDialogAction).
     */
    fun selectField(index: Int, reset: Boolean) {
        if (reset) {
            timeValue = currencyCode
            workingSymbol = currencySymbol
            numberFormat = amountFormat
        }
        val value = if (amountField == index && amount != 0.0) CalculatorUtils.createDecimalFormat(Locale.US, 0, 3).format(amount) else ""
        val title = hostContext!!.getString(if (index != 0) R.string.mark_group_title else if (typeCode == 0) R.string.mark_char_title else R.string.mark_digit_title)
        val keypad = CalculatorKeypad(this, title, numberFormat.maximumFractionDigits > 0, CalcRequest(value, workingSymbol, 12))
        keypad.historyListener = ShowDialogAction(this, index)
        keypad.resultListener = ValueFormatAction(this, index, 0)
        keypad.refreshPreview()
    }

    /**
     * Loads the currency. With isDefault the stored one (or the device's, which is then stored)
     * becomes both the stored and the working currency; without, only the working one follows
     * timeValue.
     */
    fun applyChanges(isDefault: Boolean) {
        if (isDefault) timeValue = CalculatorUtils.getStringPreference(prefs, timeKey, "")
        if (CalculatorUtils.isBlank(timeValue)) {
            timeValue = CalculatorUtils.getCurrencyCode2(CalculatorUtils.getLocale(hostContext!!))
            prefs!!.edit().putString(timeKey, timeValue).apply()
        }
        val digits = CalculatorUtils.getCurrencyFractionDigits(timeValue)
        workingSymbol = CalculatorUtils.getCurrencySymbol(timeValue)
        numberFormat = CalculatorUtils.createDecimalFormat(Locale.US, digits, digits)
        if (isDefault) {
            currencyCode = timeValue
            currencySymbol = workingSymbol
            amountFormat = numberFormat
        }
    }

    /** The value of 1 after months, under the plan: simple, or compounded every 1, 3, 6 or 12 months. */
    fun growth(months: Int): Double {
        val yearly = rate / 100.0
        if (planCode == 0) return 1.0 + yearly * months / 12.0
        val step = intArrayOf(1, 3, 6, 12)[planCode - 1]
        return Math.pow(1.0 + yearly * step / 12.0, months.toDouble() / step)
    }

    /**
     * Principal paid in and interest before tax for a deposit (or monthly installment) of one unit:
     * a time deposit grows over the whole period; installment k of n grows over n - k + 1 months.
     */
    fun unitResult(months: Int): Pair<Double, Double> {
        if (typeCode == 0) return Pair(1.0, growth(months) - 1.0)
        var interest = 0.0
        for (k in 1..months) interest += growth(months - k + 1) - 1.0
        return Pair(months.toDouble(), interest)
    }

    /** Reads every input back and redraws the rows and the results. */
    fun reload() {
        val p = prefs ?: return
        typeCode = CalculatorUtils.parseIntOrDefault(CalculatorUtils.getStringPreference(p, typeKey, ""), 0) % 2
        planCode = CalculatorUtils.parseIntOrDefault(CalculatorUtils.getStringPreference(p, planKey, ""), 0) % 5
        amountField = CalculatorUtils.parseIntOrDefault(CalculatorUtils.getStringPreference(p, countKey, ""), 0) % 2
        amount = CalculatorUtils.parseDoubleOrDefault(CalculatorUtils.getStringPreference(p, dataKey, ""), 0.0)
        applyChanges(true)
        rate = CalculatorUtils.parseDoubleOrDefault(CalculatorUtils.getStringPreference(p, primaryPrefKey, ""), 0.0)
        periodCount = CalculatorUtils.parseIntOrDefault(CalculatorUtils.getStringPreference(p, headerPrefKey, ""), 0)
        unitMode = CalculatorUtils.parseIntOrDefault(CalculatorUtils.getStringPreference(p, countPrefKey, ""), 0) % 2
        taxRate = CalculatorUtils.parseDoubleOrDefault(CalculatorUtils.getStringPreference(p, secondaryPrefKey, ""), 0.0)
        val context = hostContext ?: return
        val empty = context.getString(R.string.tcal_empty)

        typeValue?.setText(if (typeCode == 0) R.string.ira_yegum else R.string.ira_jukgum)
        val depositTitle = if (typeCode == 0) R.string.mark_char_title else R.string.mark_digit_title
        amountLabel?.setText(if (amountField == 0) depositTitle else R.string.mark_group_title)
        amountValue?.text = if (amount == 0.0) empty else money(amount)
        rateValue?.text = if (rate == 0.0) empty else plain(rate) + "%"
        periodValue?.text = if (periodCount == 0) empty else context.getString(if (unitMode == 0) R.string.MONTHUNIT else R.string.YEARUNIT).replace("%d", String.format(Locale.US, "%01d", periodCount))
        taxValue?.text = if (taxRate == 0.0) empty else plain(taxRate) + "%"
        planValue?.setText(intArrayOf(R.string.ira_danri, R.string.ira_bokri_a, R.string.ira_bokri_b, R.string.ira_bokri_c, R.string.ira_bokri_d)[planCode])

        val months = periodCount * (if (unitMode == 0) 1 else 12)
        val unit = unitResult(months)
        // The maturity amount is in proportion to the deposit, so a target gives the deposit back
        // as target / (maturity of one unit).
        val unitMaturity = unit.first + unit.second * (1.0 - taxRate / 100.0)
        val ready = amount != 0.0 && months != 0
        val deposit = if (!ready) 0.0 else if (amountField == 0) amount else amount / unitMaturity
        val principal = deposit * unit.first
        val interest = deposit * unit.second
        val tax = interest * taxRate / 100.0
        depositRow?.visibility = if (amountField == 1) View.VISIBLE else View.GONE
        depositLabel?.setText(depositTitle)
        depositValue?.text = if (!ready) context.getString(R.string.fiid_empty) else money(deposit)
        principalValue?.text = if (!ready) context.getString(R.string.fiid_empty) else money(principal)
        interestValue?.text = if (!ready) context.getString(R.string.fiid_empty) else money(interest)
        taxAmountValue?.text = if (!ready) context.getString(R.string.fiid_empty) else money(tax)
        afterTaxValue?.text = if (!ready) context.getString(R.string.fiid_empty) else money(interest - tax)
        maturityValue?.text = if (!ready) context.getString(R.string.fiid_empty) else money(principal + interest - tax)
    }

    fun money(value: Double): String =
        currencySymbol + " " + PickerDialogHelper.formatNumberPart(amountFormat.format(value), displayFormat, decimalSeparator, false)

    fun plain(value: Double): String =
        PickerDialogHelper.formatNumberPart(CalculatorUtils.createDecimalFormat(Locale.US, 0, 3).format(value), displayFormat, decimalSeparator, false)
}
