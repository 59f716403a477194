/*
 * Shows a fuel cost screen. It reads a trip distance, a fuel efficiency and a fuel price, each
 * with a unit index, from shared preferences, converts them to kilometres and kilometres per litre
 * with BigDecimal, and displays the trip cost and the fuel needed. onViewCreated must run first:
 * it loads preferences, the theme index, the regional default unit, the unit labels and the
 * currency, binds every view, then calls refreshDisplay. The show methods open keypad or picker
 * dialogs seeded from preferences and a unit index, and listener objects built from this fragment
 * and an integer handle their results. Fields ending in Current hold the currency being edited,
 * while localeTag, currencySymbol and decimalPlaces hold the applied one.
 */
package app.calculator.ui

import android.content.Context
import android.content.SharedPreferences
import android.content.res.ColorStateList
import android.os.Bundle
import android.telephony.TelephonyManager
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.activity.ComponentActivity
import androidx.appcompat.app.AppCompatActivity
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import com.braleria.dlcalculator.CSVAutoSizeTextView
import com.braleria.dlcalculator.R
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.firebase.analytics.FirebaseAnalytics
import preferences.PrefsHelper
import textutil.StringUtils
import java.math.BigDecimal
import java.math.MathContext
import java.text.NumberFormat
import java.util.Locale

/**
 * All screen state is kept in public mutable fields, so the listener and dialog objects built with
 * this fragment can read and change it and then call refreshDisplay.
 */
class ResultPanel : Fragment() {

    /**
     * Null until onViewCreated assigns it. loadLocale writes through it with !!, so it must be set
     * before a blank currency tag is handled.
     */
    var prefs: SharedPreferences? = null

    var headerText: TextView? = null
    var label1: TextView? = null
    var label2: TextView? = null
    var label3: TextView? = null
    var label4: TextView? = null
    var label5: TextView? = null
    var distanceView: CSVAutoSizeTextView? = null
    var fuelEffView: CSVAutoSizeTextView? = null
    var costView: CSVAutoSizeTextView? = null
    var resultFuelView: CSVAutoSizeTextView? = null
    var resultCostView: CSVAutoSizeTextView? = null
    var fab: FloatingActionButton? = null

    var fuelLayout: LinearLayout? = null
    var distLayout: LinearLayout? = null
    var costLayout: LinearLayout? = null
    var fuelEffLayout: LinearLayout? = null
    var resultLayout: LinearLayout? = null

    /**
     * These start from values built without a context. onViewCreated replaces both once the
     * context is attached.
     */
    var numberFormat: NumberFormat = CalculatorUtils2.getNumberFormat(null)
    var decimalSeparator: Char = CalculatorUtils2.getDecimalSeparator2(null)

    // Indices for dialogs
    var pendingDistUnit: Int = 0
    /**
     * These are snapshots of a unit index taken when a dialog opens. showFuelEffDialog(false) and
     * showCostDialog(false) label their keypad from these snapshots instead of the saved index.
     */
    var pendingFuelUnit: Int = 0
    var pendingCostUnit: Int = 0

    /**
     * Every value under these keys is stored as a string. refreshDisplay parses each one, and a
     * missing or unparsable number becomes 0.0 or a region-based unit default.
     */
    val distKey = "OilPrice_Dist"
    val distUnitKey = "OilPrice_Dist_Unit"
    val fuelEffKey = "OilPrice_FuEf"
    val fuelEffUnitKey = "OilPrice_FuEf_Unit"
    val costKey = "OilPrice_Cost"
    val costUnitKey = "OilPrice_Cost_Unit"
    val currencyKey = "OilPriceCurrency"

    // Placeholder tokens
    val kmPlaceholder = "[kmstr]"
    val miPlaceholder = "[mistr]"
    val currencyPlaceholder = "[crstr]"
    val currencyDataPlaceholder = "[crdata]"
    val litrePlaceholder = "[ltstr]"
    val gallonPlaceholder = "[gastr]"

    // Distance unit labels array and price patterns
    val distUnitLabels = arrayOf("[kmstr]", "[mistr]")
    /**
     * Index 0 is a price per litre and index 1 a price per gallon. Cost unit 0 selects index 0 and
     * every other cost unit selects index 1.
     */
    val pricePatterns = arrayOf(
        "[crstr] [crdata]/[ltstr]",
        "[crstr] [crdata]/[gastr]"
    )

    // Extracted unit labels
    var kmUnitLabel = ""
    /**
     * These stay empty until onViewCreated cuts them out of unitValues.
     */
    var miUnitLabel = ""
    var litreUnitLabel = ""
    var ukGallonUnitLabel = ""
    var usGallonUnitLabel = ""
    var imperialGallonLabel = ""

    // Current settings
    var distance = 0.0
    /**
     * refreshDisplay reloads these from preferences on every call. A value of 0.0 counts as not
     * entered and hides the result and the FAB.
     */
    var fuelEfficiency = 0.0
    var fuelCost = 0.0
    var distUnitIndex = 0
    var fuelEffUnitIndex = 0
    var costUnitIndex = 0

    // Default fuel efficiency unit for the network country
    var regionUnitIndex = 0

    // Fuel efficiency unit labels, one per unit index
    var unitValues = Array(9) { "" }

    /**
     * localeTag, currencySymbol and decimalPlaces are the applied currency used for the result.
     * The Current pair is the working copy that the cost dialog and the unit picker show.
     */
    var localeTag = ""
    var currencySymbol = ""
    var decimalPlaces = 0
    var currencySymbolCurrent = ""
    var localeTagCurrent = ""
    /**
     * Set in onAttach, so onCreate and onViewCreated can use it. The !! reads elsewhere need the
     * fragment to still be attached.
     */
    @JvmField
    var context: Context? = null

    /**
     * Parsed from the dlc_theme preference and passed to every colour lookup. Values outside the
     * known cases fall back to the default colours.
     */
    var themeColorIndex: Int = 0

    /**
     * These hold the formatted numbers without the symbol or unit. Both are reset to "" whenever
     * any input is zero.
     */
    var tripCostText: String = ""
    var fuelNeededText: String = ""

    /**
     * One instance is shared by the fuel, distance, cost, efficiency and result layouts. The FAB
     * gets its own instance built with 0.
     */
    val clickListener = ResultClickListener2(this, 1)

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Kept so the lifecycle methods that follow can reach resources, services and preferences.
        this.context = context
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // onAttach has run by now, so context is normally set. The analytics event is skipped if
        // it is null.
        context?.let { ctx ->
            FirebaseAnalytics.getInstance(ctx)
                .logEvent("user_open_calc_fcs", null)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Only inflates the layout. All binding is done in onViewCreated, where the view tree
        // exists.
        return inflater.inflate(R.layout.frgclay5, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // prefs must be assigned before loadLocale(true) further down, which reads the currency
        // from it and may write a default back.
        prefs = PrefsHelper.getDefaultPreferences(context!!.applicationContext)

        // A missing preference, an exception or a non-numeric string all lead to theme index 0.
        // For example, "" makes toInt throw, so the index becomes 0.
        val theme = try {
            val themePrefs = context?.applicationContext?.let { PrefsHelper.getDefaultPreferences(it) }
            themePrefs?.getString("dlc_theme", "") ?: ""
        } catch (e: Exception) {
            ""
        }
        themeColorIndex = try { theme.toInt() } catch (e: Exception) { 0 }

        // The host must be an AppCompatActivity. Any other activity throws ClassCastException here.
        val activity = context as AppCompatActivity
        val toolbarTitle = activity.supportActionBar
        toolbarTitle?.let {
            // If the activity has no support action bar, the title and home-button setup is
            // skipped.
            it.setTitle(PickerDialogHelper.getHistoryKey(context, "FCS"))
            it.setHomeButtonEnabled(false)
            it.setDisplayHomeAsUpEnabled(false)
        }

        // The drawer is touched only when a fragment tagged "MenuFragment" exists and is a
        // MenuFragment. Otherwise this step is skipped.
        val ctx = getActivity() as? FragmentActivity
        ctx?.let {
            val fragment = it.supportFragmentManager.findFragmentByTag("MenuFragment") as? MenuFragment
            if (fragment != null) {
                fragment.drawerLayout?.let { dl ->
                    dl.setDrawerLockMode(0)
                    // This assumes the menu fragment sets drawerToggle whenever it sets
                    // drawerLayout, because !! throws otherwise. Drawer lock mode 0 leaves the
                    // drawer unlocked.
                    fragment.drawerToggle!!.setIndicatorEnabled(true)
                    fragment.drawerToggle!!.syncState()
                }
            }
        }

        (getActivity() as? ComponentActivity)?.addMenuProvider(MenuDispatcher(this, 13), viewLifecycleOwner)

        // One radius value is used for the first and third corner arguments of every card
        // background below.
        val cornerRadius = context!!.resources.getDimensionPixelSize(R.dimen.dlcradius100)
        numberFormat = CalculatorUtils2.getNumberFormat(context)
        decimalSeparator = CalculatorUtils2.getDecimalSeparator2(context)

        // Default fuel efficiency unit: 7 for the US, 4 for the UK, else 0
        val tm = context!!.getSystemService(Context.TELEPHONY_SERVICE) as? TelephonyManager
        regionUnitIndex = tm?.let {
            val iso = it.networkCountryIso
            // This value only seeds defaults in refreshDisplay: 7 gives distance unit 1 and cost
            // unit 2, 4 gives distance unit 1 and cost unit 1, and 0 gives 0 for both.
            if (iso == "us") 7 else if (iso == "gb") 4 else 0
        } ?: 0
        val data = context!!.resources.getStringArray(R.array.unit)
        // The array is rebuilt on each view creation, so a slot whose code is absent from the
        // resource stays "".
        this.unitValues = Array(9) { "" }
        for (s0 in data) {
            // Field 0 of each colon-separated entry is the code matched below and field 2 is the
            // label stored. Entries with other codes are ignored.
            val px = CalculatorUtils.splitToArray(s0, ':', 6, false)
            when (px[0].trim()) {
                "UFKPL" -> unitValues[0] = px[2].trim()
                "UFMPL" -> unitValues[1] = px[2].trim()
                "UFLPH" -> unitValues[2] = px[2].trim()
                "UFKPI" -> unitValues[3] = px[2].trim()
                "UFMPI" -> unitValues[4] = px[2].trim()
                "UFGPI" -> unitValues[5] = px[2].trim()
                "UFKPG" -> unitValues[6] = px[2].trim()
                "UFMPG" -> unitValues[7] = px[2].trim()
                "UFGPH" -> unitValues[8] = px[2].trim()
            }
        }
        // Each short label is one side of a slash in a full efficiency label. For a label "A/B",
        // slots 0, 1, 2 and 8 give A and slots 4 and 7 give B.
        kmUnitLabel = CalculatorUtils.splitToArray(unitValues[0].trim(), '/', 2, false)[0].trim()
        miUnitLabel = CalculatorUtils.splitToArray(unitValues[1].trim(), '/', 2, false)[0].trim()
        litreUnitLabel = CalculatorUtils.splitToArray(unitValues[2].trim(), '/', 2, false)[0].trim()
        usGallonUnitLabel = CalculatorUtils.splitToArray(unitValues[4].trim(), '/', 2, false)[1].trim()
        imperialGallonLabel = CalculatorUtils.splitToArray(unitValues[7].trim(), '/', 2, false)[1].trim()
        ukGallonUnitLabel = CalculatorUtils.splitToArray(unitValues[8].trim(), '/', 2, false)[0].trim()
        // Passing true copies the resolved currency into the applied fields, so decimalPlaces is
        // ready before refreshDisplay formats the cost.
        loadLocale(true)
        val mainLayout = view.findViewById<CoordinatorLayout>(R.id.mainlayout)
        mainLayout!!.setBackgroundColor(CalculatorUtils2.getHighlightColor(themeColorIndex))
        this.fab = view.findViewById(R.id.floatingActionButton)
        this.fab!!.setFocusable(true)
        this.fab!!.backgroundTintList = ColorStateList.valueOf(CalculatorUtils2.getMainColor(themeColorIndex))
        this.fab!!.imageTintList = ColorStateList.valueOf(CalculatorUtils2.getWhiteColor(themeColorIndex))
        // The FAB's listener is a separate ResultClickListener2 instance built with 0, distinct
        // from the shared clickListener.
        this.fab!!.setOnClickListener(ResultClickListener2(this, 0))
        this.headerText = view.findViewById(R.id.textViewTitle)
        this.headerText?.setTextColor(CalculatorUtils2.getTextColorForTheme(themeColorIndex, true))
        this.headerText?.setText(R.string.last_fuel_calc)
        this.fuelLayout = view.findViewById(R.id.fuelCostLayout)
        this.fuelLayout?.setOnClickListener(clickListener)
        // Every card gets the same theme and corner arguments, so changing the radius here changes
        // all five cards.
        CalculatorUtils2.applyCardBackground(context, fuelLayout, themeColorIndex, cornerRadius, 0, cornerRadius, 0)
        this.fuelLayout?.setFocusable(true)
        this.distLayout = view.findViewById(R.id.distLayout)
        this.distLayout?.setOnClickListener(this.clickListener)
        CalculatorUtils2.applyCardBackground(context, distLayout, themeColorIndex, cornerRadius, 0, cornerRadius, 0)
        this.distLayout?.setFocusable(true)
        this.costLayout = view.findViewById(R.id.costLayout)
        this.costLayout?.setOnClickListener(clickListener)
        CalculatorUtils2.applyCardBackground(context, costLayout, themeColorIndex, cornerRadius, 0, cornerRadius, 0)
        this.costLayout?.setFocusable(true)
        this.fuelEffLayout = view.findViewById(R.id.fuelEffLayouts)
        CalculatorUtils2.applyCardBackground(context, fuelEffLayout, themeColorIndex, cornerRadius, 0, cornerRadius, 0)
        this.fuelEffLayout!!.setOnClickListener(clickListener)
        // Only the efficiency and result cards accept long clicks, each through its own
        // LongClickListener2 index.
        this.fuelEffLayout!!.setOnLongClickListener(LongClickListener2(this, 0))
        this.resultLayout = view.findViewById(R.id.resultLayout)
        CalculatorUtils2.applyCardBackground(context, resultLayout, themeColorIndex, cornerRadius, 0, cornerRadius, 0)
        this.resultLayout!!.setOnClickListener(clickListener)
        this.resultLayout!!.setOnLongClickListener(LongClickListener2(this, 1))
        this.label1 = view.findViewById(R.id.label1)
        // Each label wraps to at most two lines and is cut off at the end.
        CalculatorUtils.setMaxLinesEllipsize(this.label1, 2, TextUtils.TruncateAt.END)
        this.label1?.setTextColor(CalculatorUtils2.getTextColorForTheme(themeColorIndex, true))
        this.label2 = view.findViewById(R.id.label2)
        CalculatorUtils.setMaxLinesEllipsize(this.label2, 2, TextUtils.TruncateAt.END)
        this.label2?.setTextColor(CalculatorUtils2.getTextColorForTheme(themeColorIndex, true))
        this.label3 = view.findViewById(R.id.label3)
        CalculatorUtils.setMaxLinesEllipsize(this.label3, 2, TextUtils.TruncateAt.END)
        this.label3?.setTextColor(CalculatorUtils2.getTextColorForTheme(themeColorIndex, true))
        this.label4 = view.findViewById(R.id.label4)
        CalculatorUtils.setMaxLinesEllipsize(this.label4, 2, TextUtils.TruncateAt.END)
        this.label4?.setTextColor(CalculatorUtils2.getTextColorForTheme(themeColorIndex, true))
        this.label5 = view.findViewById(R.id.label5)
        CalculatorUtils.setMaxLinesEllipsize(this.label5, 2, TextUtils.TruncateAt.END)
        this.label5?.setTextColor(CalculatorUtils2.getTextColorForTheme(themeColorIndex, true))
        this.distanceView = view.findViewById(R.id.distanceView)
        this.distanceView?.setTextColor(CalculatorUtils2.getTextColorForTheme(themeColorIndex, false))
        this.fuelEffView = view.findViewById(R.id.fuelEffView)
        this.fuelEffView?.setTextColor(CalculatorUtils2.getTextColorForTheme(themeColorIndex, false))
        this.costView = view.findViewById(R.id.costView)
        this.costView?.setTextColor(CalculatorUtils2.getTextColorForTheme(themeColorIndex, false))
        this.resultFuelView = view.findViewById(R.id.resultFuelView)
        this.resultFuelView?.setTextColor(CalculatorUtils2.getTextColorForTheme(themeColorIndex, false))
        this.resultCostView = view.findViewById(R.id.resultCostView)
        this.resultCostView?.setTextColor(CalculatorUtils2.getTextColorForTheme(themeColorIndex, false))
        // This fills the views from stored values. FAB visibility is also set here, which needs
        // fab to be bound above.
        refreshDisplay()
    }

    /**
     * Rereads all six preferences, then updates the three input cards, computes the two results
     * and shows or hides the FAB. It dereferences fab with !!, so it must run only after
     * onViewCreated.
     */
    fun refreshDisplay() {
        distance = CalculatorUtils.parseDoubleOrDefault(
            CalculatorUtils.getStringPreference(prefs, distKey, ""), 0.0
        )
        // With no stored unit, the distance unit is 0 only when the region default is 0, and 1 for
        // both the US and UK defaults.
        distUnitIndex = CalculatorUtils.parseIntOrDefault(
            CalculatorUtils.getStringPreference(prefs, distUnitKey, ""),
            if (this.regionUnitIndex == 0) 0 else 1
        )
        fuelEfficiency = CalculatorUtils.parseDoubleOrDefault(
            CalculatorUtils.getStringPreference(prefs, fuelEffKey, ""), 0.0
        )
        fuelEffUnitIndex = CalculatorUtils.parseIntOrDefault(
            CalculatorUtils.getStringPreference(prefs, fuelEffUnitKey, ""),
            this.regionUnitIndex
        )
        fuelCost = CalculatorUtils.parseDoubleOrDefault(
            CalculatorUtils.getStringPreference(prefs, costKey, ""), 0.0
        )
        // Defaults: region 0 gives cost unit 0, region 4 gives 1, and region 7 gives 2.
        costUnitIndex = CalculatorUtils.parseIntOrDefault(
            CalculatorUtils.getStringPreference(prefs, costUnitKey, ""),
            if (this.regionUnitIndex == 0) 0 else if (this.regionUnitIndex == 4) 1 else 2
        )

        // --- Distance ---
        if (distance == 0.0) {
            distanceView?.setText(R.string.none)
        } else {
            distanceView?.let { tv ->
                val formatted = PickerDialogHelper.formatNumberPart(
                    CalculatorUtils.createDecimalFormat(Locale.US, 0, 3).format(distance),
                    numberFormat, decimalSeparator, false
                )
                // The modulo keeps a stored index inside the two labels. For example, a stored 3
                // picks index 1.
                val distUnitLabelA = distUnitLabels[distUnitIndex % distUnitLabels.size]
                    .replace(kmPlaceholder, kmUnitLabel)
                    .replace(miPlaceholder, miUnitLabel)
                tv.text = formatted + " " + distUnitLabelA
            }
        }

        // --- Fuel Efficiency ---
        if (fuelEfficiency == 0.0) {
            fuelEffView?.setText(R.string.none)
        } else {
            fuelEffView?.let { tv ->
                val formatted = PickerDialogHelper.formatNumberPart(
                    CalculatorUtils.createDecimalFormat(Locale.US, 0, 3).format(fuelEfficiency),
                    numberFormat, decimalSeparator, false
                )
                // The label lookup wraps with %, but the calculation below indexes distFactors
                // directly, so that part expects an index from 0 to 8.
                val effUnitLabel = unitValues[fuelEffUnitIndex % unitValues.size]
                tv.text = formatted + " " + effUnitLabel
            }
        }

        // --- Fuel Cost ---
        if (fuelCost == 0.0) {
            costView?.setText(R.string.none)
        } else {
            costView?.let { tv ->
                val patternIdx = if (costUnitIndex == 0) 0 else 1
                val pattern = pricePatterns[patternIdx]
                val formatted = PickerDialogHelper.formatNumberPart(
                    CalculatorUtils.createDecimalFormat(Locale.US, 0, 3).format(fuelCost),
                    numberFormat, decimalSeparator, false
                )
                var result = pattern
                // The number is substituted before the currency token. After [crdata] is replaced,
                // only the symbol and unit tokens remain.
                result = result.replace(currencyDataPlaceholder, formatted)
                result = result.replace(currencyPlaceholder, currencySymbol)
                result = result.replace(litrePlaceholder, litreUnitLabel)
                // Cost unit 1 uses usGallonUnitLabel and every other per-gallon unit uses
                // imperialGallonLabel. This matches the unit shown under the result.
                val gallonLabel = if (costUnitIndex == 1) usGallonUnitLabel else imperialGallonLabel
                result = result.replace(gallonPlaceholder, gallonLabel)
                tv.text = result
            }
        }

        // --- Result calculation ---
        if (distance == 0.0 || fuelEfficiency == 0.0 || fuelCost == 0.0) {
            // If any input is missing, both results show the prompt text in the normal colour and
            // the cached result strings are cleared.
            resultFuelView?.setText(R.string.enter_correct_value)
            resultFuelView?.setTextColor(CalculatorUtils2.getTextColorForTheme(themeColorIndex, false))
            resultCostView?.setText(R.string.enter_correct_value)
            resultCostView?.setTextColor(CalculatorUtils2.getTextColorForTheme(themeColorIndex, false))
            this.tripCostText = ""
            this.fuelNeededText = ""
        } else {
            // The trip cost uses exactly the currency's fraction digits from loadLocale. The fuel
            // amount uses the 0 to 3 format shared with the input cards.
            val displayFormat = CalculatorUtils.createDecimalFormat(Locale.US, this.decimalPlaces, this.decimalPlaces)
            val calcFormat = CalculatorUtils.createDecimalFormat(Locale.US, 0, 3)

            // Factors relating each fuel efficiency unit to kilometres per litre
            val distFactors = doubleArrayOf(1.0, 0.621371192237334, 1.0, 4.54609, 2.824809363318222, 2.824809363318222, 3.785411784, 2.352145833333333, 2.352145833333333)
            // BigDecimal(double) keeps the exact binary value of each constant. Every division
            // below passes DECIMAL128, because a non-terminating quotient would otherwise throw
            // ArithmeticException.
            val miToKm = BigDecimal(1.609344)
            val litreToUsGallon = BigDecimal(4.54609)
            val litreToUkGallon = BigDecimal(3.785411784)

            // Calculate distance in km
            val distKm = BigDecimal(distance).multiply(
                if (distUnitIndex == 1) miToKm else BigDecimal.ONE
            )

            // Calculate fuel efficiency in km/L
            val effValue = BigDecimal(fuelEfficiency)
            val fuelCostValue = BigDecimal(fuelCost)
            var consumptionFactor = 1.0
            // Units 2, 5 and 8 are treated as an amount per 100 distance units and take the
            // inverse branch. All other units are a distance per amount and are scaled directly.
            when (fuelEffUnitIndex) {
                2 -> consumptionFactor = 100.0
                5 -> consumptionFactor = 100.0
                8 -> consumptionFactor = 100.0
                else -> consumptionFactor = 1.0
            }

            val consumptionKmPerL: BigDecimal
            if (consumptionFactor == 1.0) {
                // Direct branch: unit 0 with 20 gives 20 × 1/1 = 20 km/L. Unit 1 with 10 gives 10
                // / 0.621371192237334 ≈ 16.09.
                consumptionKmPerL = effValue.multiply(
                    BigDecimal(distFactors[0]).divide(BigDecimal(distFactors[fuelEffUnitIndex]), MathContext.DECIMAL128)
                )
            } else {
                // Inverse branch: unit 2 with 5 gives 100 / (5 × 1.0) × 1.0 = 20 km/L. A larger
                // value per 100 means fewer kilometres per litre.
                consumptionKmPerL = BigDecimal(consumptionFactor)
                    .divide(effValue.multiply(BigDecimal(distFactors[fuelEffUnitIndex])), MathContext.DECIMAL128)
                    .multiply(BigDecimal(distFactors[0]))
            }

            // Cost = distance * price / efficiency, fuel used = distance / efficiency
            val tripCostValue = distKm.multiply(fuelCostValue).divide(consumptionKmPerL, MathContext.DECIMAL128)
            val fuelUsedInLitres = distKm.divide(consumptionKmPerL, MathContext.DECIMAL128)

            // Prices per gallon: convert litres to gallons
            var tripCostDisplay = tripCostValue
            var fuelNeededDisplay = fuelUsedInLitres
            // Per-gallon units divide both results by a volume factor: cost unit 2 uses
            // 3.785411784 and cost unit 1 uses 4.54609. For example, 5 litres / 4.54609 ≈ 1.1.
            if (costUnitIndex == 1 || costUnitIndex == 2) {
                val divisor = if (costUnitIndex == 2) litreToUkGallon else litreToUsGallon
                tripCostDisplay = tripCostDisplay.divide(divisor, MathContext.DECIMAL128)
                fuelNeededDisplay = fuelNeededDisplay.divide(divisor, MathContext.DECIMAL128)
            }

            // The results go back to double only for formatting, after all arithmetic has been
            // done in BigDecimal.
            val tripCost = tripCostDisplay.toDouble()
            val fuelNeeded = fuelNeededDisplay.toDouble()

            // Both numbers are formatted in Locale.US first, then passed with the device number
            // format and separator to formatNumberPart for display.
            this.tripCostText = PickerDialogHelper.formatNumberPart(displayFormat.format(tripCost), numberFormat, decimalSeparator, false)
            this.fuelNeededText = PickerDialogHelper.formatNumberPart(calcFormat.format(fuelNeeded), numberFormat, decimalSeparator, false)

            resultFuelView?.let { tv ->
                val text = currencySymbol + " " + this.tripCostText
                tv.text = CalculatorUtils.formatForDisplay(text)
            }
            // The result colour is a fixed value per theme index. Indexes 2 and 10 share one
            // colour, 6 and 7 share another, and unlisted indexes use the else value.
            resultFuelView?.let { tv ->
                when (themeColorIndex) {
                    1 -> tv.setTextColor(-12345273)
                    2, 10 -> tv.setTextColor(-3790808)
                    3 -> tv.setTextColor(-8630785)
                    4 -> tv.setTextColor(-59301)
                    5 -> tv.setTextColor(-13611010)
                    6, 7 -> tv.setTextColor(-14064897)
                    8 -> tv.setTextColor(-16742021)
                    9 -> tv.setTextColor(-43230)
                    11 -> tv.setTextColor(-7160392)
                    12 -> tv.setTextColor(-1086464)
                    13 -> tv.setTextColor(-9920712)
                    14 -> tv.setTextColor(-10354454)
                    else -> tv.setTextColor(-16776961)
                }
            }
            // The fuel-needed unit follows the cost unit, not the efficiency unit, because the
            // volume was converted above by the cost unit's factor.
            resultCostView?.let { tv ->
                val costUnit = when (costUnitIndex) {
                    0 -> litreUnitLabel
                    1 -> usGallonUnitLabel
                    else -> imperialGallonLabel
                }
                val text = this.fuelNeededText + " " + costUnit
                tv.text = CalculatorUtils.formatForDisplay(text)
            }
            // This is the same per-theme table as the trip cost result, so both result lines
            // always share a colour.
            resultCostView?.let { tv ->
                when (themeColorIndex) {
                    1 -> tv.setTextColor(-12345273)
                    2, 10 -> tv.setTextColor(-3790808)
                    3 -> tv.setTextColor(-8630785)
                    4 -> tv.setTextColor(-59301)
                    5 -> tv.setTextColor(-13611010)
                    6, 7 -> tv.setTextColor(-14064897)
                    8 -> tv.setTextColor(-16742021)
                    9 -> tv.setTextColor(-43230)
                    11 -> tv.setTextColor(-7160392)
                    12 -> tv.setTextColor(-1086464)
                    13 -> tv.setTextColor(-9920712)
                    14 -> tv.setTextColor(-10354454)
                    else -> tv.setTextColor(-16776961)
                }
            }
        }

        // The FAB is shown only when all three inputs are non-zero, which is the same condition
        // that produces a computed result.
        val fab = this.fab!!
        if (distance == 0.0 || fuelEfficiency == 0.0 || fuelCost == 0.0) {
            fab.hide()
        } else {
            fab.show()
        }
    }

    /**
     * Opens the keypad for distance, seeded with the raw stored string and the current distance
     * unit label. Its history and result callbacks are wired with indexes 0.
     */
    fun showDistanceDialog() {
        var rawDist = ""
        if (prefs != null) {
            // A read failure, such as a non-string value under the key, leaves the seed empty.
            try {
                rawDist = prefs!!.getString(distKey, "") as String
            } catch (e: Exception) {
            }
        }
        val unitLabel = distUnitLabels[distUnitIndex % distUnitLabels.size]
        var label = unitLabel.replace(kmPlaceholder, kmUnitLabel)
        label = label.replace(miPlaceholder, miUnitLabel)
        val request = CalcRequest(rawDist, label, 8)
        // The dialog may change the unit, so the unit in effect at opening is kept in
        // pendingDistUnit for its callbacks.
        pendingDistUnit = distUnitIndex
        val dialog = CalculatorKeypad(this, context!!.getString(R.string.distance), true, request)
        dialog.historyListener = ScreenActionHandler(this, 0)
        dialog.resultListener = DismissCallback(this, 0)
        dialog.refreshPreview()
    }

    /**
     * Opens the efficiency keypad. useActual true labels it with the saved unit and resets
     * pendingFuelUnit to that unit. false keeps the pending unit chosen earlier.
     */
    fun showFuelEffDialog(useActual: Boolean) {
        var rawFuel = ""
        try {
            rawFuel = prefs?.getString(fuelEffKey, "") ?: ""
        } catch (e: Exception) {
        }
        val index = if (useActual) fuelEffUnitIndex else pendingFuelUnit
        var unit = unitValues[index % unitValues.size]
        if (unit.isNotEmpty()) {
            // Cut the label at its first "("
            var end = unit.length
            var parenCount = 0
            for (i in unit.indices) {
                // "(" has a single character and parenCount is 0 at each test, so the loop stops
                // at the first '('. For example, "x/y (z)" becomes "x/y " with its trailing space
                // kept. A label without '(' stays whole.
                if (unit[i] == "(".get(parenCount)) {
                    parenCount++
                    if (parenCount == 1) {
                        end = i
                        break
                    }
                } else if (unit[i] == "(".get(0)) {
                    parenCount = 1
                } else {
                    parenCount = 0
                }
            }
            // end is still the full length when no '(' was found, so substring then returns the
            // label unchanged.
            unit = unit.substring(0, end)
        }
        val request = CalcRequest(rawFuel, unit, 6)
        if (useActual) {
            pendingFuelUnit = fuelEffUnitIndex
        }
        val dialog = CalculatorKeypad(this, context!!.getString(R.string.fuel_efficiency), true, request)
        dialog.historyListener = ScreenActionHandler(this, 2)
        dialog.resultListener = DismissCallback(this, 5)
        dialog.refreshPreview()
    }

    /**
     * Resolves the currency code and derives its symbol and fraction digits. true reads the code
     * from preferences and applies it. false reuses localeTagCurrent and updates only the Current
     * fields.
     */
    fun loadLocale(saveToCurrent: Boolean) {
        val p = prefs
        val value = if (saveToCurrent) {
            try { p?.getString(currencyKey, "") ?: "" } catch (e: Exception) { "" }
        } else {
            localeTagCurrent
        }
        localeTagCurrent = value!!
        // A blank code is replaced by the currency of the context's locale, or of the default
        // locale, and is saved to preferences so later loads find it.
        if (value == null || com.bytedance.sdk.component.IL.bg.IL.SharedHelpers.trimmedLength(value) == 0) {
            val locale = if (context == null) {
                Locale.getDefault()
            } else {
                com.bytedance.sdk.component.IL.bg.IL.SharedHelpers.getLocale(context!!, 0)
            }
            val defaultCurrency = CalculatorUtils.getCurrencyCode2(locale ?: Locale.getDefault())
            localeTagCurrent = defaultCurrency
            // p is dereferenced with !!, so this branch needs prefs to have been assigned.
            p!!.edit().putString(currencyKey, defaultCurrency).apply()
        }
        currencySymbolCurrent = CalculatorUtils.getCurrencySymbol(localeTagCurrent)
        val currDecPlaces = CalculatorUtils.getCurrencyFractionDigits(localeTagCurrent)
        // Only a true call changes the applied fields, so refreshDisplay keeps using the old
        // currency until a load with true.
        if (saveToCurrent) {
            localeTag = localeTagCurrent
            currencySymbol = currencySymbolCurrent
            this.decimalPlaces = currDecPlaces
        }
    }

    /**
     * Opens the price keypad with the unit text alone, because the number token is blanked.
     * useCurrent true first resets the pending unit and the Current currency to the applied ones.
     */
    fun showCostDialog(useCurrent: Boolean) {
        var rawCost = ""
        try {
            rawCost = prefs?.getString(costKey, "") ?: ""
        } catch (e: Exception) {
        }
        val index = if (useCurrent) costUnitIndex else pendingCostUnit
        // Cost unit 0 takes the per-litre pattern and any other unit takes the per-gallon pattern,
        // the same choice refreshDisplay makes.
        val patternIdx = if (index == 0) 0 else 1
        var pattern = pricePatterns[patternIdx]
        pattern = pattern.replace(currencyDataPlaceholder, "")
        val sym = if (useCurrent) currencySymbol else currencySymbolCurrent
        // The replacement key is built by StringUtils from the currency token and a space, and it
        // is swapped for the chosen symbol.
        pattern = pattern.replace(StringUtils.joinWith(StringBuilder(), currencyPlaceholder, " "), sym)
        pattern = pattern.replace(litrePlaceholder, litreUnitLabel)
        // In this dialog the gallon token always becomes ukGallonUnitLabel, whichever per-gallon
        // unit is selected.
        pattern = pattern.replace(gallonPlaceholder, ukGallonUnitLabel)
        val unit = pattern.trim()
        val request = CalcRequest(rawCost, unit, 8)
        // The pending unit and working currency are reset only here, which happens after the label
        // above has already been built from the values chosen before the reset.
        if (useCurrent) {
            pendingCostUnit = costUnitIndex
            localeTagCurrent = this.localeTag
            currencySymbolCurrent = this.currencySymbol
        }
        val dialog = CalculatorKeypad(this, context!!.getString(R.string.fuel_cost), true, request)
        dialog.historyListener = ScreenActionHandler(this, 1)
        dialog.resultListener = DismissCallback(this, 4)
        dialog.refreshPreview()
    }

    /**
     * Builds a picker titled with the fuel cost string, offering three price units labelled with
     * the working currency symbol. The selection goes to ResultCallback built with 2, and
     * dismissal goes to DismissCallback built with 3.
     */
    fun showShareDialog() {
        val dialog = PickerDialogHelper.createBasicDialog(requireContext())
        dialog.setTitleRes(R.string.fuel_cost)
        dialog.setNeutralButtonRes(android.R.string.cancel, ButtonListener(dialog, this, 1))
        val builder = PickerDialogHelper.createPickerConfig(requireContext())
        val share1 = MenuItemType.ITEM
        val cost0 = pricePatterns[0].replace(currencyDataPlaceholder, "")
        val costStr1 = cost0.replace(StringUtils.joinWith(StringBuilder(), currencyPlaceholder, " "),
            currencySymbolCurrent)
        val costStr2 = costStr1.replace(litrePlaceholder, litreUnitLabel)
        val costStr3 = costStr2.replace(gallonPlaceholder, ukGallonUnitLabel)
        val trimmed1 = costStr3.trim()
        // The per-litre pattern has no gallon token, so the gallon replacement above leaves it
        // unchanged.
        builder.addItem("PERLITER", share1, trimmed1)
        val cost1 = pricePatterns[1].replace(currencyDataPlaceholder, "")
        val costStr1b = cost1.replace(StringUtils.concat(currencyPlaceholder, " "), currencySymbolCurrent)
        val costStr2b = costStr1b.replace(litrePlaceholder, litreUnitLabel)
        val costStr3b = costStr2b.replace(gallonPlaceholder, usGallonUnitLabel)
        val trimmed2 = costStr3b.trim()
        // Both gallon entries come from the same per-gallon pattern and differ only in the gallon
        // label substituted.
        builder.addItem("PERGALLONUK", share1, trimmed2)
        val cost2 = pricePatterns[1].replace(currencyDataPlaceholder, "")
        val costStr1c = cost2.replace(StringUtils.concat(currencyPlaceholder, " "), currencySymbolCurrent)
        val costStr2c = costStr1c.replace(litrePlaceholder, litreUnitLabel)
        val costStr3c = costStr2c.replace(gallonPlaceholder, imperialGallonLabel)
        val trimmed3 = costStr3c.trim()
        builder.addItem("PERGALLONUS", share1, trimmed3)
        // The callback must be attached before show, which receives the dialog created above and
        // the dismissal handler.
        builder.onSelected = ResultCallback(this, 2)
        builder.show(dialog, DismissCallback(this, 3))
    }
}
