/*
 * Shows a loan calculator screen: it reads the loan inputs stored as strings in SharedPreferences,
 * builds an amortization schedule from them and renders the inputs, two totals and up to a fixed
 * number of schedule rows. onAttach stores the host context. onViewCreated then binds and themes
 * every view and ends with refreshValues, which recomputes all derived fields and redraws. The
 * edit methods open keypads or a picker whose listeners receive this fragment, and openLoanDetail
 * forwards the fields last set by refreshValues to a detail activity. loadCurrency sets the
 * currency symbol, code, fraction digits and price formats that refreshValues and editAmount rely
 * on.
 */
package app.calculator.ui

import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.content.res.ColorStateList
import android.os.Bundle
import android.text.Html
import android.text.TextUtils
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.drawerlayout.widget.DrawerLayout
import androidx.fragment.app.Fragment
import androidx.appcompat.app.AppCompatActivity
import com.bytedance.sdk.component.IL.bg.IL.SharedHelpers
import com.braleria.dlcalculator.ActivityLoan
import com.braleria.dlcalculator.CSVAutoSizeTextView
import com.braleria.dlcalculator.R
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.firebase.analytics.FirebaseAnalytics
import java.text.DecimalFormat
import java.text.NumberFormat
import java.util.Locale
import settings.PrefsHelper
import strings.TextConcat

/**
 * Holds the loan inputs and derived totals in mutable fields that only refreshValues and
 * loadCurrency fill. Most methods dereference hostContext and prefs with !!, so they must run
 * after onAttach and onViewCreated.
 */
class LoanCalculatorFragment : Fragment() {
    var priceValue: CSVAutoSizeTextView? = null
    var rateValue: CSVAutoSizeTextView? = null
    var periodValue: CSVAutoSizeTextView? = null
    var graceValue: CSVAutoSizeTextView? = null
    var totalInterestValue: CSVAutoSizeTextView? = null
    var totalPaymentValue: CSVAutoSizeTextView? = null
    var methodValue: CSVAutoSizeTextView? = null
    /**
     * Assigned in onViewCreated; every read and write in this class goes through it, and the keys
     * below are its entries.
     */
    @JvmField var prefs: SharedPreferences? = null
    /**
     * Every key below stores its value as a string, which refreshValues parses back into numbers.
     */
    @JvmField val prefKeyRepayMethod = "Loan_RepayMethod"
    @JvmField val prefKeyRate = "Loan_Rate"
    @JvmField val prefKeyPrice = "Loan_Price"
    @JvmField val prefKeyCurrency = "Loan_Currency"
    @JvmField val prefKeyPeriod = "Loan_Period"
    @JvmField val prefKeyPeriodUnit = "Loan_Period_Unit"
    @JvmField val prefKeyGrace = "Loan_Grace"
    @JvmField val prefKeyGraceUnit = "Loan_Grace_Unit"

    /**
     * Caps the schedule rows drawn; for example, a 360-month schedule draws 60 rows plus one
     * ellipsis row.
     */
    val maxResultRows = 60

    /**
     * Formatted amounts without the currency symbol; each is empty when its source amount is 0.
     */
    var monthlyText: String = ""
    var totalInterestText: String = ""

    /**
     * currencySymbol and currencyCode hold the currency committed by loadCurrency(true), while
     * currencyFormat and currencyPref are working values that loadCurrency(false) can point at
     * another currency.
     */
    var currencySymbol = ""
    var currencyCode = ""
    var currencyFormat = ""
    @JvmField var currencyPref = ""
    /**
     * Kept in 0..2 by the modulo in refreshValues, and it matches the order of the three picker
     * items.
     */
    @JvmField var repayMethod = 0
    var rate = 0.0
    var price = 0.0
    var periodCount = 0
    /**
     * 0 means months; any other value means years and is multiplied by 12 wherever months are
     * needed. graceUnit follows the same rule.
     */
    @JvmField var periodUnit = 0
    var graceCount = 0
    @JvmField var graceUnit = 0
    /**
     * Fraction digits of the committed currency; displayFractionDigits is the working copy used by
     * the amount keypad.
     */
    var fractionDigits = 2

    var displayFractionDigits = 2

    /**
     * Sums of two schedule columns, set by refreshValues; both stay 0 while price, rate or period
     * is missing.
     */
    var monthlyPayment = 0.0
    var totalInterest = 0.0

    /**
     * Parsed from the "dlc_theme" preference and passed to every color and background helper.
     */
    var themeIndex = 0

    var titleLabel: TextView? = null
    var methodLabel: TextView? = null
    var priceLabel: TextView? = null
    var rateLabel: TextView? = null
    var periodLabel: TextView? = null
    var graceLabel: TextView? = null
    var interestLabel: TextView? = null
    var totalLabel: TextView? = null
    /**
     * priceFormat uses a fixed digit count, and largeAmountFormat allows 0 up to the limit. Both
     * start at 2 or 3 digits until loadCurrency(true) rebuilds them from the currency.
     */
    var priceFormat: DecimalFormat = CalculatorUtils.createDecimalFormat(Locale.US, 2, 2)
    @JvmField var tempPriceFormat: DecimalFormat = CalculatorUtils.createDecimalFormat(Locale.US, 2, 2)
    var largeAmountFormat: DecimalFormat = CalculatorUtils.createDecimalFormat(Locale.US, 0, 3)
    /**
     * Start from the context-free variants and are replaced with context-based ones in
     * onViewCreated.
     */
    var numberFormat: NumberFormat = CalculatorUtils2.getNumberFormat(null)
    var decimalSeparator: Char = CalculatorUtils2.getDecimalSeparator(null)
    /**
     * Set in onAttach; most methods use it with !!, so calling them before attach throws.
     */
    @JvmField var hostContext: Context? = null

    var methodRow: LinearLayout? = null
    var priceRow: LinearLayout? = null
    var rateRow: LinearLayout? = null
    var periodRow: LinearLayout? = null
    var graceRow: LinearLayout? = null
    var interestRow: LinearLayout? = null
    var totalRow: LinearLayout? = null
    var resultsContainer: LinearLayout? = null

    var fabPrimary: FloatingActionButton? = null
    var fabSecondary: FloatingActionButton? = null

    // Shared click handler for the input rows
    val rowClickListener = ResultClickListener(this, 0)

    override fun onAttach(context: Context) {
        super.onAttach(context)
        hostContext = context
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Logs one analytics event per fragment creation; it is skipped when no context was
        // attached.
        hostContext?.let { FirebaseAnalytics.getInstance(it).logEvent("user_open_calc_lon", null) }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflated without attaching, because the fragment manager adds the view itself.
        return inflater.inflate(R.layout.lon_layout, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // prefs must be assigned before refreshValues runs at the end of this method.
        prefs = PrefsHelper.sharedPrefs(hostContext!!.applicationContext)
        val context = hostContext!!
        var themeStr = ""
        // Any failure while reading the theme leaves themeStr empty, which the parse below turns
        // into 0.
        try {
            val appContext = context.applicationContext
            if (appContext != null) {
                val themePrefs = PrefsHelper.sharedPrefs(appContext)
                if (themePrefs != null) {
                    val storedTheme = themePrefs.getString("dlc_theme", "")
                    if (storedTheme != null) {
                        themeStr = storedTheme
                    }
                }
            }
        } catch (e: Exception) {
        }
        // For example, "3" gives theme 3, while "" or a non-number gives 0.
        themeIndex = try { themeStr.toInt() } catch (e: Exception) { 0 }
        // Set up the action bar for this fragment
        val hostActivity = context as AppCompatActivity
        val actionBar = hostActivity.supportActionBar
        if (actionBar != null) {
            actionBar.setTitle(PickerDialogHelper.getPrefString(context, "LON"))
            actionBar.setDisplayHomeAsUpEnabled(false)
            actionBar.setDisplayShowHomeEnabled(false)
        }
        // Ensure navigation drawer is unlocked
        val hostFragmentActivity = activity
        if (hostFragmentActivity != null) {
            // as? yields null when the tag is missing or holds another type, and the drawer is
            // then left unchanged.
            val menuFragment = hostFragmentActivity.supportFragmentManager.findFragmentByTag("MenuFragment") as? MenuFragment
            if (menuFragment != null) {
                val drawerLayout = menuFragment.drawerLayout
                if (drawerLayout != null) {
                    drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED)
                    // Throws if the drawer layout exists but drawerToggle is null.
                    menuFragment.drawerToggle!!.setDrawerIndicatorEnabled(true)
                    menuFragment.drawerToggle!!.syncState()
                }
            }
        }
        // Bound to viewLifecycleOwner so the menu provider is removed together with this view.
        activity?.addMenuProvider(FragmentMenuProvider(this, 9), viewLifecycleOwner)
        // Corner radius passed to applyCardBackground. Input rows pass it in the first and third
        // slots with 0 in the others, while the results container passes it in all four.
        val roundPx = context.resources.getDimensionPixelSize(R.dimen.cardRoundSize)

        numberFormat = CalculatorUtils2.getNumberFormat(hostContext!!)
        decimalSeparator = CalculatorUtils2.getDecimalSeparator(hostContext!!)

        val root = view.findViewById<CoordinatorLayout>(R.id.iloan_main_cl)
        root.setBackgroundColor(CalculatorUtils2.getHighlightColor(themeIndex))

        // Both buttons get identical styling; they differ only in the listener code.
        fabPrimary = view.findViewById(R.id.iloan_fab1)
        fabPrimary!!.isFocusable = true
        fabPrimary!!.backgroundTintList = ColorStateList.valueOf(CalculatorUtils2.getMainColor(themeIndex))
        fabPrimary!!.imageTintList = ColorStateList.valueOf(CalculatorUtils2.getWhiteColor(themeIndex))
        fabPrimary!!.setOnClickListener(ResultClickListener(this, 1))
        fabSecondary = view.findViewById(R.id.iloan_fab2)
        fabSecondary!!.isFocusable = true
        fabSecondary!!.backgroundTintList = ColorStateList.valueOf(CalculatorUtils2.getMainColor(themeIndex))
        fabSecondary!!.imageTintList = ColorStateList.valueOf(CalculatorUtils2.getWhiteColor(themeIndex))
        fabSecondary!!.setOnClickListener(ResultClickListener(this, 2))
        titleLabel = view.findViewById(R.id.iloan_header)
        titleLabel!!.setTextColor(CalculatorUtils2.getTextColorForTheme(themeIndex, true))
        titleLabel!!.setText(R.string.lon_header)
        methodRow = view.findViewById(R.id.iloan_methodlay)
        methodRow!!.isFocusable = true
        methodRow!!.setOnClickListener(rowClickListener)
        CalculatorUtils2.applyCardBackground(context, methodRow!!, themeIndex, roundPx, 0, roundPx, 0)
        priceRow = view.findViewById(R.id.iloan_pricelay)
        priceRow!!.setOnClickListener(rowClickListener)
        CalculatorUtils2.applyCardBackground(context, priceRow!!, themeIndex, roundPx, 0, roundPx, 0)
        priceRow!!.isFocusable = true
        rateRow = view.findViewById(R.id.iloan_ratelay)
        rateRow!!.setOnClickListener(rowClickListener)
        CalculatorUtils2.applyCardBackground(context, rateRow!!, themeIndex, roundPx, 0, roundPx, 0)
        rateRow!!.isFocusable = true
        periodRow = view.findViewById(R.id.iloan_periodlay)
        periodRow!!.setOnClickListener(rowClickListener)
        CalculatorUtils2.applyCardBackground(context, periodRow!!, themeIndex, roundPx, 0, roundPx, 0)
        periodRow!!.isFocusable = true
        graceRow = view.findViewById(R.id.iloan_gracelay)
        graceRow!!.setOnClickListener(rowClickListener)
        CalculatorUtils2.applyCardBackground(context, graceRow!!, themeIndex, roundPx, 0, roundPx, 0)
        graceRow!!.isFocusable = true
        interestRow = view.findViewById(R.id.iloan_interestlay)
        CalculatorUtils2.applyCardBackground(context, interestRow!!, themeIndex, roundPx, 0, roundPx, 0)
        interestRow!!.setOnClickListener(rowClickListener)
        // Only the interest and total rows react to long presses, with codes 0 and 1.
        interestRow!!.setOnLongClickListener(LoanLongClickListener(this, 0))
        totalRow = view.findViewById(R.id.iloan_totallay)
        CalculatorUtils2.applyCardBackground(context, totalRow!!, themeIndex, roundPx, 0, roundPx, 0)
        totalRow!!.setOnClickListener(rowClickListener)
        totalRow!!.setOnLongClickListener(LoanLongClickListener(this, 1))
        resultsContainer = view.findViewById(R.id.iloan_results_tl)
        // setOnClickListener makes a view clickable even with a null listener, so clickable must
        // be cleared after that call and not before.
        resultsContainer!!.setOnClickListener(null)
        CalculatorUtils2.applyCardBackground(context, resultsContainer!!, themeIndex, roundPx, roundPx, roundPx, roundPx)
        resultsContainer!!.isClickable = false
        methodLabel = view.findViewById(R.id.iloan_labelmethodvalue)
        // The method, interest and total labels may wrap to two lines; the other labels are cut to
        // one line with an ellipsis.
        CalculatorUtils.setMaxLinesEllipsize(methodLabel, 2, TextUtils.TruncateAt.END)
        methodLabel?.setTextColor(CalculatorUtils2.getTextColorForTheme(themeIndex, true))
        priceLabel = view.findViewById(R.id.iloan_labelpricevalue)
        CalculatorUtils.setMaxLinesEllipsize(priceLabel, 1, TextUtils.TruncateAt.END)
        priceLabel?.setTextColor(CalculatorUtils2.getTextColorForTheme(themeIndex, true))
        rateLabel = view.findViewById(R.id.iloan_labelratevalue)
        CalculatorUtils.setMaxLinesEllipsize(rateLabel, 1, TextUtils.TruncateAt.END)
        rateLabel?.setTextColor(CalculatorUtils2.getTextColorForTheme(themeIndex, true))
        periodLabel = view.findViewById(R.id.iloan_labelperiodvalue)
        CalculatorUtils.setMaxLinesEllipsize(periodLabel, 1, TextUtils.TruncateAt.END)
        periodLabel?.setTextColor(CalculatorUtils2.getTextColorForTheme(themeIndex, true))
        graceLabel = view.findViewById(R.id.iloan_labelgracevalue)
        CalculatorUtils.setMaxLinesEllipsize(graceLabel, 1, TextUtils.TruncateAt.END)
        graceLabel?.setTextColor(CalculatorUtils2.getTextColorForTheme(themeIndex, true))
        interestLabel = view.findViewById(R.id.iloan_labelinterestvalue)
        CalculatorUtils.setMaxLinesEllipsize(interestLabel, 2, TextUtils.TruncateAt.END)
        interestLabel?.setTextColor(CalculatorUtils2.getTextColorForTheme(themeIndex, true))
        totalLabel = view.findViewById(R.id.iloan_labeltotalvalue)
        CalculatorUtils.setMaxLinesEllipsize(totalLabel, 2, TextUtils.TruncateAt.END)
        totalLabel?.setTextColor(CalculatorUtils2.getTextColorForTheme(themeIndex, true))
        // Value views take the false variant of the theme text color, and labels take the true
        // variant.
        methodValue = view.findViewById(R.id.iloan_methodvalue)
        methodValue?.setTextColor(CalculatorUtils2.getTextColorForTheme(themeIndex, false))
        priceValue = view.findViewById(R.id.iloan_pricevalue)
        priceValue?.setTextColor(CalculatorUtils2.getTextColorForTheme(themeIndex, false))
        rateValue = view.findViewById(R.id.iloan_ratevalue)
        rateValue?.setTextColor(CalculatorUtils2.getTextColorForTheme(themeIndex, false))
        periodValue = view.findViewById(R.id.iloan_periodvalue)
        periodValue?.setTextColor(CalculatorUtils2.getTextColorForTheme(themeIndex, false))
        graceValue = view.findViewById(R.id.iloan_gracevalue)
        graceValue?.setTextColor(CalculatorUtils2.getTextColorForTheme(themeIndex, false))
        totalInterestValue = view.findViewById(R.id.iloan_interestvalue)
        totalInterestValue?.setTextColor(CalculatorUtils2.getTextColorForTheme(themeIndex, false))
        totalPaymentValue = view.findViewById(R.id.iloan_totalvalue)
        totalPaymentValue?.setTextColor(CalculatorUtils2.getTextColorForTheme(themeIndex, false))

        // Must run last: it writes into every view bound above and reads prefs.
        refreshValues()
    }

    /**
     * Seeds a keypad with the stored price, formatted in the US locale with 0 to 3 fraction
     * digits, or an empty string when nothing is stored. When isCurrency is true, the working
     * currency fields are first reset to the committed ones. Otherwise the keypad shows
     * currencyFormat, which may belong to another currency chosen through loadCurrency(false).
     */
    fun editAmount(isCurrency: Boolean) {
        val priceValue = if (CalculatorUtils.isBlank(CalculatorUtils.getStringPreference(prefs!!, prefKeyPrice, ""))) "" else CalculatorUtils.createDecimalFormat(Locale.US, 0, 3).format(CalculatorUtils.parseDoubleOrDefault(CalculatorUtils.getStringPreference(prefs!!, prefKeyPrice, ""), 0.0))
        val unit = if (isCurrency) currencySymbol else currencyFormat
        val initialNumberPad = CalcRequest(priceValue, unit, 12)
        if (isCurrency) {
            this.currencyFormat = this.currencySymbol
            this.currencyPref = this.currencyCode
            // The reset happens after unit is chosen; in this branch unit is already
            // currencySymbol, so both agree.
            this.displayFractionDigits = this.fractionDigits
            this.tempPriceFormat = this.priceFormat
        }
        val title = hostContext!!.getString(R.string.tcap_aprice)
        // Decimal input is allowed only when the currency has fraction digits; a currency with 0
        // digits gets an integer-only keypad.
        val keypad = CalculatorKeypad(this, title, this.displayFractionDigits > 0, initialNumberPad)
        keypad.historyListener = CounterLabelUpdater(this, 1)
        keypad.resultListener = PreferenceUpdater2(this, 2)
        keypad.refreshPreview()
    }

    fun editRate() {
        val preferences = prefs!!
        // The raw stored rate string is used as the initial keypad text, and any read failure
        // starts the keypad empty.
        val rateNormal = try { preferences.getString(prefKeyRate, "") ?: "" } catch (e: Exception) { "" }
        val initialNumberPad = CalcRequest(rateNormal, "%", 6)
        val title = hostContext!!.getString(R.string.Lrate)
        // Rate input always allows decimals and is shown with a "%" unit.
        val keypad = CalculatorKeypad(this, title, true, initialNumberPad)
        keypad.resultListener = PreferenceUpdater2(this, 6)
        keypad.refreshPreview()
    }

    fun editPeriod() {
        val preferences = prefs!!
        // A read failure starts the keypad empty, as in editRate.
        val periodNormal = try { preferences.getString(prefKeyPeriod, "") ?: "" } catch (e: Exception) { "" }
        // Turns the month or year format resource into a bare unit word by removing the "%d"
        // placeholder and any colon, then trimming.
        val unit = hostContext!!.getString(if (periodUnit == 0) R.string.MONTHUNIT else R.string.YEARUNIT).replace("%d", "").replace(":", "").trim()
        val initialNumberPad = CalcRequest(periodNormal, unit, 3)
        val title = hostContext!!.getString(R.string.Lperiod)
        // Periods are whole numbers, so decimals are disabled.
        val keypad = CalculatorKeypad(this, title, false, initialNumberPad)
        keypad.historyListener = CounterLabelUpdater(this, 2)
        keypad.resultListener = PreferenceUpdater2(this, 5)
        keypad.refreshPreview()
    }

    fun showRepayMethodDialog() {
        val listBuilder = PickerDialogHelper.createPickerConfig(hostContext!!)
        // The three items are added in the order matching repayMethod values 0, 1 and 2 used in
        // refreshValues.
        listBuilder.addItemWithResource("WRKREPAY", MenuItemType.ITEM, 0, R.string.m_loanwrkrepay)
        listBuilder.addItemWithResource("WGKREPAY", MenuItemType.ITEM, 0, R.string.m_loanwgkrepay)
        listBuilder.addItemWithResource("MISREPAY", MenuItemType.ITEM, 0, R.string.m_loanmisrepay)
        val dialogBuilder = PickerDialogHelper.createBasicDialog(hostContext!!).apply {
            setTitleRes(R.string.Lrepaymethod)
            // A neutral cancel button with a null listener only dismisses the dialog.
            setNeutralButtonRes(android.R.string.cancel, null)
        }
        listBuilder.show(dialogBuilder, PreferenceUpdater2(this, 4))
    }

    fun refreshValues() {
        // The modulo maps stored values into the method range; for example, a stored "4" becomes
        // method 1.
        repayMethod = CalculatorUtils.parseIntOrDefault(CalculatorUtils.getStringPreference(prefs!!, prefKeyRepayMethod, ""), 0) % 3
        rate = CalculatorUtils.parseDoubleOrDefault(CalculatorUtils.getStringPreference(prefs!!, prefKeyRate, ""), 0.0)
        price = CalculatorUtils.parseDoubleOrDefault(CalculatorUtils.getStringPreference(prefs!!, prefKeyPrice, ""), 0.0)
        // Must run before the schedule is built, because it sets fractionDigits and priceFormat.
        loadCurrency(true)
        periodCount = CalculatorUtils.parseIntOrDefault(CalculatorUtils.getStringPreference(prefs!!, prefKeyPeriod, ""), 0)
        periodUnit = CalculatorUtils.parseIntOrDefault(CalculatorUtils.getStringPreference(prefs!!, prefKeyPeriodUnit, ""), 0)
        graceCount = CalculatorUtils.parseIntOrDefault(CalculatorUtils.getStringPreference(prefs!!, prefKeyGrace, ""), 0)
        graceUnit = CalculatorUtils.parseIntOrDefault(CalculatorUtils.getStringPreference(prefs!!, prefKeyGraceUnit, ""), 0)

        // Repayment method 2 takes the grace period from the whole loan period
        if (repayMethod == 2) {
            graceCount = periodCount
            graceUnit = periodUnit
        } else {
            // Compares grace and period in months. For example, a 1-year grace (12) against a
            // 12-month period (12) gives 12 >= 12, so grace is cleared, takes the period unit, and
            // that is saved back to prefs.
            val gracePeriods = graceCount * (if (graceUnit == 0) 1 else 12)
            val totalPeriods = periodCount * (if (periodUnit == 0) 1 else 12)
            if (gracePeriods >= totalPeriods) {
                graceCount = 0
                graceUnit = periodUnit
                prefs!!.edit()
                    ?.remove(prefKeyGrace)
                    ?.putString(prefKeyGraceUnit, graceUnit.toString())
                    ?.apply()
            }
        }

        var schedule: ArrayList<LoanItem> = ArrayList()
        // A schedule is attempted only when price, rate and period are all nonzero; otherwise both
        // totals are reset to 0.
        if (price != 0.0 && rate != 0.0 && periodCount != 0) {
            // Shorten the period until a schedule can be built
            while (schedule.isEmpty() && periodCount > 0) {
                schedule = CalculatorUtils2.buildAmortizationSchedule(
                    repayMethod,
                    price,
                    rate,
                    periodCount * (if (periodUnit == 0) 1 else 12),
                    graceCount * (if (graceUnit == 0) 1 else 12),
                    fractionDigits
                )
                if (schedule.isEmpty()) periodCount--
            }
            // Both sums are taken after the loop, so an empty schedule is summed as well.
            monthlyPayment = CalculatorUtils2.sumColumnC(schedule, false)
            totalInterest = CalculatorUtils2.sumColumnD(schedule, false)
        } else {
            monthlyPayment = 0.0
            totalInterest = 0.0
        }

        // Pixel size applied to the header and each data row with COMPLEX_UNIT_PX.
        val resultTextSize = hostContext!!.resources.getDimensionPixelSize(R.dimen.historyRowTextSize).toFloat()
        // The results card is hidden whenever there is no schedule, including when inputs are
        // incomplete.
        if (schedule.size == 0) {
            resultsContainer!!.visibility = View.GONE
        } else {
            resultsContainer!!.visibility = View.VISIBLE
            // Clears earlier rows so repeated refreshes do not stack duplicates.
            resultsContainer!!.removeAllViewsInLayout()

            val layoutInflater = LayoutInflater.from(requireContext())
            // Header row
            val headerRow = layoutInflater.inflate(R.layout.tcal_history_item, (requireView().parent as ViewGroup), false)
            val headerLayout = headerRow as LinearLayout

            val indexView = headerLayout.findViewById<CSVAutoSizeTextView>(R.id.th_pointer)
            val prinView = headerLayout.findViewById<CSVAutoSizeTextView>(R.id.th_expression)
            val totalView = headerLayout.findViewById<CSVAutoSizeTextView>(R.id.th_answer)
            val interestView = headerLayout.findViewById<CSVAutoSizeTextView>(R.id.th_total)
            val balanceView = headerLayout.findViewById<CSVAutoSizeTextView>(R.id.th_value)

            // Only the index and two amount columns are shown
            prinView.visibility = View.GONE
            totalView.visibility = View.GONE

            // Each visible cell gets the same pixel size before initTextSize is called on it.
            indexView.setTextSize(TypedValue.COMPLEX_UNIT_PX, resultTextSize)
            interestView.setTextSize(TypedValue.COMPLEX_UNIT_PX, resultTextSize)
            balanceView.setTextSize(TypedValue.COMPLEX_UNIT_PX, resultTextSize)

            indexView.initTextSize()
            interestView.initTextSize()
            balanceView.initTextSize()

            interestView.setTextColor(CalculatorUtils2.getTextColorForTheme(themeIndex, true))
            balanceView.setTextColor(CalculatorUtils2.getTextColorForTheme(themeIndex, true))
            indexView.setTextColor(CalculatorUtils2.getTextColorForTheme(themeIndex, true))
            indexView.setText("")
            // Column headers come from m_lcol1 and m_lcol2, and the index column is left blank.
            interestView.setText(R.string.m_lcol1)
            balanceView.setText(R.string.m_lcol2)
            resultsContainer!!.addView(headerLayout)

            // Takes at most maxResultRows items; shorter schedules are drawn in full.
            val itemCount = minOf(maxResultRows, schedule.size)
            for (i in 0 until itemCount) {
                val row = layoutInflater.inflate(R.layout.tcal_history_item, (requireView().parent as ViewGroup), false)
                val rowLayout = row as LinearLayout
                val indexNode = rowLayout.findViewById<CSVAutoSizeTextView>(R.id.th_pointer)
                val prinNode = rowLayout.findViewById<CSVAutoSizeTextView>(R.id.th_expression)
                val totalNode = rowLayout.findViewById<CSVAutoSizeTextView>(R.id.th_answer)
                val interestNode = rowLayout.findViewById<CSVAutoSizeTextView>(R.id.th_total)
                val balanceNode = rowLayout.findViewById<CSVAutoSizeTextView>(R.id.th_value)

                // Hide the unused columns
                prinNode.visibility = View.GONE
                totalNode.visibility = View.GONE

                indexNode.setTextColor(CalculatorUtils2.getTextColorForTheme(themeIndex, true))
                interestNode.setTextColor(CalculatorUtils2.getTextColorForTheme(themeIndex, true))
                balanceNode.setTextColor(CalculatorUtils2.getTextColorForTheme(themeIndex, true))

                indexNode.setTextSize(TypedValue.COMPLEX_UNIT_PX, resultTextSize)
                interestNode.setTextSize(TypedValue.COMPLEX_UNIT_PX, resultTextSize)
                balanceNode.setTextSize(TypedValue.COMPLEX_UNIT_PX, resultTextSize)
                indexNode.initTextSize()
                interestNode.initTextSize()
                balanceNode.initTextSize()

                val item = schedule[i]
                // "%01d" prints the period number without padding, for example 7 as "7".
                indexNode.text = String.format(Locale.US, "%01d", item.period)
                // Amounts are formatted with the currency's fixed digit count and then passed
                // through formatNumberPart with the locale number format and separator.
                interestNode.text = PickerDialogHelper.formatNumberPart(priceFormat.format(item.interest), numberFormat, decimalSeparator, false)
                balanceNode.text = PickerDialogHelper.formatNumberPart(priceFormat.format(item.total), numberFormat, decimalSeparator, false)
                resultsContainer!!.addView(rowLayout)
            }

            // Added only when rows were cut off; the row shows just an ellipsis and is tappable
            // with code 3.
            if (schedule.size > maxResultRows) {
                val row = layoutInflater.inflate(R.layout.tcal_history_item, (requireView().parent as ViewGroup), false)
                val rowLayout = row as LinearLayout
                val indexNode = rowLayout.findViewById<CSVAutoSizeTextView>(R.id.th_pointer)
                val prinNode = rowLayout.findViewById<CSVAutoSizeTextView>(R.id.th_expression)
                val totalNode = rowLayout.findViewById<CSVAutoSizeTextView>(R.id.th_answer)
                val interestNode = rowLayout.findViewById<CSVAutoSizeTextView>(R.id.th_total)
                val balanceNode = rowLayout.findViewById<CSVAutoSizeTextView>(R.id.th_value)

                // Only the ellipsis is shown in the overflow row
                prinNode.visibility = View.GONE
                totalNode.visibility = View.GONE
                interestNode.visibility = View.GONE
                balanceNode.visibility = View.GONE
                rowLayout.setOnClickListener(ResultClickListener(this, 3))

                // Uses the false text color variant, unlike the data rows.
                indexNode.setTextColor(CalculatorUtils2.getTextColorForTheme(themeIndex, false))
                indexNode.setTextSize(TypedValue.COMPLEX_UNIT_PX, resultTextSize)
                indexNode.initTextSize()
                indexNode.text = "…"
                resultsContainer!!.addView(rowLayout)
            }
        }

        // Labels are set again on every refresh along with their values.
        methodLabel?.setText(R.string.Lrepaymethod)
        methodValue?.setText(when (repayMethod) {
            0 -> R.string.m_loanwrkrepay
            1 -> R.string.m_loanwgkrepay
            else -> R.string.m_loanmisrepay
        })
        priceLabel?.setText(R.string.tcap_aprice)
        // Amounts of 1000 or more use largeAmountFormat, which drops trailing zeros, so 1500.5
        // keeps one fraction digit; smaller amounts keep the fixed count, so 999.5 with 2 digits
        // shows "999.50". The currency symbol is joined in front with a space.
        priceValue?.text = if (price == 0.0) hostContext!!.getString(R.string.tcal_empty) else TextConcat.joinParts(currencySymbol, " ", PickerDialogHelper.formatNumberPart(if (price >= 1000.0) largeAmountFormat.format(price) else priceFormat.format(price), numberFormat, decimalSeparator, false))
        rateLabel?.setText(R.string.Lrate)
        rateValue?.text = if (rate == 0.0) hostContext!!.getString(R.string.tcal_empty) else {
            val rateFormat = DecimalFormat()
            SharedHelpers.configureDecimalFormat(Locale.US, rateFormat, false, 1, 3)
            // The minimum fraction digits are forced to 0 after configuration, so a rate of 5.0 is
            // shown as "5%".
            rateFormat.minimumFractionDigits = 0
            TextConcat.appendSuffix(PickerDialogHelper.formatNumberPart(rateFormat.format(rate), numberFormat, decimalSeparator, false), "%")
        }
        periodLabel?.setText(R.string.Lperiod)
        // The count replaces "%d" in the month or year format resource; a count of 0 shows the
        // empty placeholder instead.
        periodValue?.text = if (periodCount == 0) hostContext!!.getString(R.string.tcal_empty) else hostContext!!.getString(if (periodUnit == 0) R.string.MONTHUNIT else R.string.YEARUNIT).replace("%d", String.format(Locale.US, "%01d", periodCount))
        graceLabel?.setText(R.string.Lgrace)
        graceValue?.text = if (graceCount == 0) hostContext!!.getString(R.string.tcal_empty) else hostContext!!.getString(if (graceUnit == 0) R.string.MONTHUNIT else R.string.YEARUNIT).replace("%d", String.format(Locale.US, "%01d", graceCount))
        // These texts feed the two result rows below.
        monthlyText = if (monthlyPayment == 0.0) "" else PickerDialogHelper.formatNumberPart(priceFormat.format(monthlyPayment), numberFormat, decimalSeparator, false)
        totalInterestText = if (totalInterest == 0.0) "" else PickerDialogHelper.formatNumberPart(priceFormat.format(totalInterest), numberFormat, decimalSeparator, false)

        interestLabel?.setText(R.string.LabTInterest)
        // Bold text with the currency symbol in front, or the fiid_empty string when the amount is
        // 0.
        totalInterestValue?.text = if (monthlyPayment == 0.0) hostContext!!.getString(R.string.fiid_empty) else Html.fromHtml("<b>" + TextConcat.joinParts(currencySymbol, " ", monthlyText) + "</b>", 0)
        // Fixed opaque ARGB per themeIndex, with a default for unlisted themes; themes 2 and 10
        // share a color, as do 6 and 7. The Long literals are converted with toInt to form color
        // ints.
        totalInterestValue?.setTextColor(if (monthlyPayment == 0.0) CalculatorUtils2.getTextColorForTheme(themeIndex, false) else when (themeIndex) {
            1 -> 0xFF43A047
            2, 10 -> 0xFFC62828
            3 -> 0xFF7C4DFF
            4 -> 0xFFFF185B
            5 -> 0xFF304FFE
            6, 7 -> 0xFF2962FF
            8 -> 0xFF00897B
            9 -> 0xFFFF5722
            11 -> 0xFF92BDB8
            12 -> 0xFFEF6C00
            13 -> 0xFF689F38
            14 -> 0xFF6200EA
            else -> 0xFF0000FF
        }.toInt())
        totalLabel?.setText(R.string.LabTPriceI)
        totalPaymentValue?.text = if (totalInterest == 0.0) hostContext!!.getString(R.string.fiid_empty) else Html.fromHtml("<b>" + TextConcat.joinParts(currencySymbol, " ", totalInterestText) + "</b>", 0)
        // Same theme color table as the row above; keep the two in step when changing either.
        totalPaymentValue?.setTextColor(if (totalInterest == 0.0) CalculatorUtils2.getTextColorForTheme(themeIndex, false) else when (themeIndex) {
            1 -> 0xFF43A047
            2, 10 -> 0xFFC62828
            3 -> 0xFF7C4DFF
            4 -> 0xFFFF185B
            5 -> 0xFF304FFE
            6, 7 -> 0xFF2962FF
            8 -> 0xFF00897B
            9 -> 0xFFFF5722
            11 -> 0xFF92BDB8
            12 -> 0xFFEF6C00
            13 -> 0xFF689F38
            14 -> 0xFF6200EA
            else -> 0xFF0000FF
        }.toInt())
        // Uses the same condition as openLoanDetail. A periodCount shortened to 0 by the loop
        // above also hides both buttons.
        if (price == 0.0 || rate == 0.0 || periodCount == 0) {
            fabPrimary!!.hide()
            fabSecondary!!.hide()
        } else {
            fabPrimary!!.show()
            fabSecondary!!.show()
        }
    }

    fun openLoanDetail() {
        // Returns early on incomplete inputs, mirroring the hidden buttons.
        if (price == 0.0 || rate == 0.0 || periodCount == 0) return
        hostContext?.let { FirebaseAnalytics.getInstance(it).logEvent("user_action_click_loandetail", null) }
        // SINGLE_TOP reuses an ActivityLoan instance already on top instead of stacking a new one.
        val intent = Intent(hostContext!!, ActivityLoan::class.java)
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
        // Every extra comes from the fields last set by refreshValues, including any shortened
        // periodCount.
        intent.putExtra("ICrStr", currencySymbol)
        intent.putExtra("ICrCode", currencyCode)
        intent.putExtra("IMethod", repayMethod)
        intent.putExtra("IPeriod", periodCount)
        intent.putExtra("IGrace", graceCount)
        intent.putExtra("IPeriodShow", periodUnit)
        intent.putExtra("IGraceShow", graceUnit)
        intent.putExtra("ICrFrac", fractionDigits)
        intent.putExtra("IPrice", price)
        intent.putExtra("IRate", rate)
        hostContext!!.startActivity(intent)
    }

    /**
     * With isDefault true, reads the stored currency and commits it to currencySymbol,
     * currencyCode, fractionDigits and both price formats. With false, it uses whatever
     * currencyPref already holds and updates only the working symbol, digits and tempPriceFormat.
     */
    fun loadCurrency(isDefault: Boolean) {
        if (isDefault) {
            val preferences = prefs!!
            currencyPref = try { preferences.getString(prefKeyCurrency, "") ?: "" } catch (e: Exception) { "" }
        }
        // A blank currency is replaced by the locale's currency and saved, even when isDefault is
        // false.
        if (CalculatorUtils.isBlank(currencyPref)) {
            currencyPref = CalculatorUtils.getCurrencyCode2(CalculatorUtils.getLocale(hostContext!!))
            prefs!!.edit().putString(prefKeyCurrency, currencyPref).apply()
        }
        currencyFormat = CalculatorUtils.getCurrencySymbol(currencyPref)
        val tempDisplayDigits = CalculatorUtils.getCurrencyFractionDigits(currencyPref)
        displayFractionDigits = tempDisplayDigits
        if (isDefault) {
            currencyCode = currencyPref
            currencySymbol = currencyFormat
            fractionDigits = tempDisplayDigits
        }
        if (isDefault) {
            // For example, 2 digits makes priceFormat print "12.30", while largeAmountFormat
            // prints up to 2 digits.
            priceFormat = CalculatorUtils.createDecimalFormat(Locale.US, fractionDigits, fractionDigits)
            largeAmountFormat = CalculatorUtils.createDecimalFormat(Locale.US, 0, fractionDigits)
        } else {
            // Only the working format changes, so committed amounts keep formatting with the
            // stored currency.
            tempPriceFormat = CalculatorUtils.createDecimalFormat(Locale.US, tempDisplayDigits, tempDisplayDigits)
        }
    }
}
