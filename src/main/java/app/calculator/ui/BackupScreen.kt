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
import callback.DialogAction
import com.braleria.dlcalculator.CSVAutoSizeTextView
import com.braleria.dlcalculator.R
import com.google.firebase.analytics.FirebaseAnalytics
import prefs.PrefsHelper
import java.text.DecimalFormat
import java.text.NumberFormat
import java.util.Locale

/**
 * The tip calculator ("TIP", tag "CTipFragment"). Inputs are preferences saved on a worker thread
 * by PreferenceSaver: the bill (lastKey) and its currency (previousKey), the tip in percent
 * (otherKey) or as an amount (primaryKey, which wins while set), the tax in percent (tertiaryKey)
 * or as an amount (quaternaryKey, likewise) and the number of people sharing (secondaryKey).
 * Shown: tip, tax, total and each person's share.
 */
class BackupScreen : Fragment() {
    @JvmField var hostContext: Context? = null
    @JvmField var prefs: SharedPreferences? = null
    val primaryKey = "Tip_TipAmount"
    val secondaryKey = "Tip_People"
    val tertiaryKey = "Tip_TaxRate"
    val quaternaryKey = "Tip_TaxAmount"
    val otherKey = "Tip_TipRate"
    val lastKey = "Tip_Bill"
    val previousKey = "Tip_Currency"
    /** The currency chosen while the bill keypad is open; saved with the bill. */
    @JvmField var pendingValue = ""

    var bill = 0.0
    var tipRate = 0.0
    var tipAmount = 0.0
    var taxRate = 0.0
    var taxAmount = 0.0
    var people = 1
    var currencyCode = ""
    var currencySymbol = ""
    var amountFormat: DecimalFormat = CalculatorUtils.createDecimalFormat(Locale.US, 2, 2)
    var pendingSymbol = ""
    var pendingFormat: DecimalFormat = CalculatorUtils.createDecimalFormat(Locale.US, 2, 2)
    var numberFormat: NumberFormat = CalculatorUtils2.getNumberFormat(null)
    var decimalSeparator: Char = CalculatorUtils2.getDecimalSeparator(null)
    var themeIndex = 0

    var rowsContainer: LinearLayout? = null
    var billValue: CSVAutoSizeTextView? = null
    var tipRateValue: CSVAutoSizeTextView? = null
    var tipAmountValue: CSVAutoSizeTextView? = null
    var taxRateValue: CSVAutoSizeTextView? = null
    var taxAmountValue: CSVAutoSizeTextView? = null
    var peopleValue: CSVAutoSizeTextView? = null
    var totalValue: CSVAutoSizeTextView? = null
    var perPersonValue: CSVAutoSizeTextView? = null

    override fun onAttach(context: Context) {
        super.onAttach(context)
        hostContext = context
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        hostContext?.let { FirebaseAnalytics.getInstance(it).logEvent("user_open_calc_tip", null) }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(R.layout.fragment_value_rows, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val context = hostContext!!
        prefs = PrefsHelper.getPreferences(context.applicationContext)
        themeIndex = (try { prefs?.getString("dlc_theme", "") } catch (e: Exception) { "" } ?: "").toIntOrNull() ?: 0
        numberFormat = CalculatorUtils2.getNumberFormat(context)
        decimalSeparator = CalculatorUtils2.getDecimalSeparator(context)
        (context as AppCompatActivity).supportActionBar?.apply {
            setTitle(PickerDialogHelper.getPrefString(context, "TIP"))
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
        activity?.addMenuProvider(MenuDispatcher(this, 18), viewLifecycleOwner)
        view.findViewById<CoordinatorLayout>(R.id.rows_main_cl)!!.setBackgroundColor(CalculatorUtils2.getHighlightColor(themeIndex))
        rowsContainer = view.findViewById(R.id.rows_container)

        billValue = addRow(R.string.tip_bill) { editBill(true) }
        tipRateValue = addRow(R.string.tip_rate) { editNumber(R.string.tip_rate, "%", tipRate, 4) }
        tipAmountValue = addRow(R.string.tip_amount) { editNumber(R.string.tip_amount, currencySymbol, tipAmount, 0) }
        taxRateValue = addRow(R.string.tip_tax_rate) { editNumber(R.string.tip_tax_rate, "%", taxRate, 3) }
        taxAmountValue = addRow(R.string.tip_tax) { editNumber(R.string.tip_tax, currencySymbol, taxAmount, 5) }
        peopleValue = addRow(R.string.tip_people) { editNumber(R.string.tip_people, "", people.toDouble(), 2) }
        totalValue = addRow(R.string.tip_total, null)
        perPersonValue = addRow(R.string.tip_per_person, null)
        refreshValues()
    }

    /** Adds a card with a label and a value; a row with an action opens its keypad when tapped. */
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

    /**
     * The bill keypad. With reset the currency goes back to the saved one; tapping the keypad's
     * unit opens the currency picker (CalendarViewUpdater 4), which reopens it in the chosen one.
     */
    fun editBill(reset: Boolean) {
        if (reset) {
            pendingValue = currencyCode
            pendingSymbol = currencySymbol
            pendingFormat = amountFormat
        }
        val keypad = CalculatorKeypad(this, hostContext!!.getString(R.string.tip_bill), pendingFormat.maximumFractionDigits > 0,
            CalcRequest(plainText(bill), pendingSymbol, 12))
        keypad.historyListener = CalendarViewUpdater(this, 4)
        keypad.resultListener = { value -> Thread(PreferenceSaver(this, amountText(value, pendingFormat), 1)).start() }
        keypad.refreshPreview()
    }

    /** A keypad for one value; the result is saved under the key of PreferenceSaver's mode. */
    fun editNumber(titleRes: Int, unit: String, current: Double, mode: Int) {
        val keypad = CalculatorKeypad(this, hostContext!!.getString(titleRes), mode != 2, CalcRequest(plainText(current), unit, if (mode == 2) 3 else 12))
        keypad.resultListener = { value ->
            val text = when (mode) {
                // Percentages are kept within 0..100, the number of people within 1..999.
                3, 4 -> if (value.isNaN() || value == 0.0) "" else plainText(value.coerceIn(0.0, 100.0))
                2 -> if (value.isNaN() || value.toInt() == 0) "" else value.toInt().coerceIn(1, 999).toString()
                else -> amountText(value, amountFormat)
            }
            Thread(PreferenceSaver(this, text, mode)).start()
        }
        keypad.refreshPreview()
    }

    fun plainText(value: Double): String = if (value == 0.0) "" else CalculatorUtils.createDecimalFormat(Locale.US, 0, 3).format(value)

    /** An amount as saved: "" for none, else within 0.001..9.9999999999999E11 in the currency's digits. */
    fun amountText(value: Double, format: DecimalFormat): String =
        if (value.isNaN() || value == 0.0) "" else format.format(value.coerceIn(0.001, 9.9999999999999E11))

    /** The currency: with isDefault the saved one (or the device's) for both; else the pending one only. */
    fun loadCurrency(isDefault: Boolean) {
        if (isDefault) pendingValue = CalculatorUtils.getStringPreference(prefs, previousKey, "")
        if (CalculatorUtils.isBlank(pendingValue)) pendingValue = CalculatorUtils.getCurrencyCode2(CalculatorUtils.getLocale(hostContext!!))
        val digits = CalculatorUtils.getCurrencyFractionDigits(pendingValue)
        pendingSymbol = CalculatorUtils.getCurrencySymbol(pendingValue)
        pendingFormat = CalculatorUtils.createDecimalFormat(Locale.US, digits, digits)
        if (isDefault) {
            currencyCode = pendingValue
            currencySymbol = pendingSymbol
            amountFormat = pendingFormat
        }
    }

    /** Reads every input back, computes tip, tax, total and share, and redraws the rows. */
    fun refreshValues() {
        val p = prefs ?: return
        val context = hostContext ?: return
        bill = CalculatorUtils.parseDoubleOrDefault(CalculatorUtils.getStringPreference(p, lastKey, ""), 0.0)
        loadCurrency(true)
        tipRate = CalculatorUtils.parseDoubleOrDefault(CalculatorUtils.getStringPreference(p, otherKey, ""), 0.0)
        tipAmount = CalculatorUtils.parseDoubleOrDefault(CalculatorUtils.getStringPreference(p, primaryKey, ""), 0.0)
        taxRate = CalculatorUtils.parseDoubleOrDefault(CalculatorUtils.getStringPreference(p, tertiaryKey, ""), 0.0)
        taxAmount = CalculatorUtils.parseDoubleOrDefault(CalculatorUtils.getStringPreference(p, quaternaryKey, ""), 0.0)
        people = CalculatorUtils.parseIntOrDefault(CalculatorUtils.getStringPreference(p, secondaryKey, ""), 1).coerceAtLeast(1)
        val tip = if (tipAmount != 0.0) tipAmount else bill * tipRate / 100.0
        val tax = if (taxAmount != 0.0) taxAmount else bill * taxRate / 100.0
        val total = bill + tip + tax
        val empty = context.getString(R.string.tcal_empty)
        billValue?.text = if (bill == 0.0) empty else money(bill)
        tipRateValue?.text = if (tipAmount != 0.0 && bill != 0.0) percent(tip / bill * 100.0) else if (tipRate == 0.0) empty else percent(tipRate)
        tipAmountValue?.text = if (tip == 0.0) empty else money(tip)
        taxRateValue?.text = if (taxAmount != 0.0 && bill != 0.0) percent(tax / bill * 100.0) else if (taxRate == 0.0) empty else percent(taxRate)
        taxAmountValue?.text = if (tax == 0.0) empty else money(tax)
        peopleValue?.text = people.toString()
        totalValue?.text = if (total == 0.0) context.getString(R.string.fiid_empty) else money(total)
        perPersonValue?.text = if (total == 0.0) context.getString(R.string.fiid_empty) else money(total / people)
    }

    fun money(value: Double): String =
        currencySymbol + " " + PickerDialogHelper.formatNumberPart(amountFormat.format(value), numberFormat, decimalSeparator, false)

    fun percent(value: Double): String =
        PickerDialogHelper.formatNumberPart(CalculatorUtils.createDecimalFormat(Locale.US, 0, 3).format(value), numberFormat, decimalSeparator, false) + "%"
}

/** After PreferenceSaver has stored a value (kinds 0..5, one per saved key): the screen redraws. */
class SettingsRefresher(private val screen: BackupScreen, private val kind: Int) : Runnable {
    override fun run() = screen.refreshValues()
}

/** OK of the tip screen's "clear all" confirm (kind 0): removes every input and closes the dialog. */
class BackupScreenListener(private val screen: BackupScreen, private val kind: Int) : DialogAction {
    override fun invoke(p: Any?): Any? {
        screen.prefs!!.edit().remove(screen.lastKey).remove(screen.previousKey).remove(screen.primaryKey)
            .remove(screen.secondaryKey).remove(screen.tertiaryKey).remove(screen.quaternaryKey).remove(screen.otherKey).apply()
        screen.refreshValues()
        (p as AlertDialogFragment).dismissSafely()
        val context = screen.hostContext
        if (context != null) FirebaseAnalytics.getInstance(context).logEvent("user_action_topclear_tip", null)
        PickerDialogHelper.showFullScreenAd(context, "topclear", 0, null)
        return Unit
    }
}

/** The bill's currency picker (CalendarViewUpdater 4): a pick (kind 4) becomes the pending currency; both reopen the bill keypad. */
class DialogOkListener(private val screen: BackupScreen, private val kind: Int) : DialogAction {
    override fun invoke(p: Any?): Any? {
        screen.pendingValue = p as String
        screen.loadCurrency(false)
        screen.editBill(false)
        return Unit
    }
}

class DialogCancelListener(private val screen: BackupScreen, private val kind: Int) : () -> Any? {
    override fun invoke(): Any? {
        screen.editBill(false)
        return Unit
    }
}
