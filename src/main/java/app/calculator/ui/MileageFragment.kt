/*
 * Computes distance per unit of refuel amount from a before reading, an after reading and an
 * amount, all kept as strings in SharedPreferences. onViewCreated reads the theme, picks a default
 * unit index from the network country, builds unit labels from the refuel_defaults resource,
 * styles and binds every row, and then calls loadValues. loadValues re-reads all six stored keys,
 * renders each row, computes the result and shows the floating button only when a result exists.
 * The show*Dialog methods open a CalculatorKeypad seeded with the stored text and a unit label,
 * and attach handlers that are told apart by integer codes. loadValues needs the labels and the
 * fab that onViewCreated sets, so it must not run before the view exists.
 */
package app.calculator.ui

import com.braleria.dlcalculator.R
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
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.drawerlayout.widget.DrawerLayout
import androidx.fragment.app.Fragment
import app.calculator.ui.text.StringUtils
import com.braleria.dlcalculator.CSVAutoSizeTextView
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.firebase.analytics.FirebaseAnalytics
import androidx.appcompat.app.AppCompatActivity
import prefs.PrefsHelper
import java.math.BigDecimal
import java.text.NumberFormat
import java.util.Locale

/**
 * Keeps parsed inputs, unit choices, labels and view references in fields so that loadValues and
 * the dialog methods share them across the view's lifetime.
 */
class MileageFragment : Fragment() {

    /**
     * Parsed from preferences on each loadValues; a value of 0.0 means unset or unparseable, and
     * every output that needs it then shows a placeholder.
     */
    var mileageBefore = 0.0
    var levelPercent = 0.0
    var amountValue = 0.0
    var mileageAfter = 0.0

    /**
     * Only 0 selects firstDistUnitLabel; any other value selects secondDistUnitLabel.
     */
    var distUnitIndex = 0        // 0:first, 1:second
    /**
     * Set to distUnitIndex when the before or after keypad opens.
     */
    var levelDialogIndex = 0
    /**
     * Display mapping is 0 to firstAmountUnitLabel, 1 to thirdAmountUnitLabel, and any other value
     * to fourthAmountUnitLabel.
     */
    var amountUnitIndex = 0       // 0:first, 1:second and ...
    var amountDialogIndex = 0
    /**
     * loadValues turns it into unit defaults: 0 gives distance 0 and amount 0, 4 gives distance 1
     * and amount 1, 7 gives distance 1 and amount 2.
     */
    var defaultUnitIndex = 0     // 7 for a US network, 4 for a GB network, else 0
    var themeIndex = 0

    /**
     * Stored in onAttach and used by the share log and the copy action, so those need no live
     * view.
     */
    var hostContext: Context? = null

    /**
     * Null until onViewCreated; loadValues passes it straight to getStringPreference.
     */
    var prefs: SharedPreferences? = null

    /**
     * loadValues calls hide or show on it, so running loadValues before onViewCreated assigns it
     * throws UninitializedPropertyAccessException.
     */
    lateinit var fab: FloatingActionButton

    var rowBefore: LinearLayout? = null
    var rowDistUnit: LinearLayout? = null
    var rowLevel: LinearLayout? = null
    var rowAmount: LinearLayout? = null
    lateinit var rowAfter: LinearLayout

    var labelBefore: TextView? = null
    var labelDistUnit: TextView? = null
    var labelLevel: TextView? = null
    var labelAmount: TextView? = null
    var labelAfter: TextView? = null
    var labelTitle: TextView? = null

    var valueBefore: CSVAutoSizeTextView? = null
    var valueLevel: CSVAutoSizeTextView? = null
    var valueAmount: CSVAutoSizeTextView? = null
    var valueAfterText: TextView? = null
    var valueResult: CSVAutoSizeTextView? = null

    /**
     * Preference keys whose values are stored as strings and parsed again on every loadValues.
     */
    val keyBefore = "Mileage_Before"
    val keyDistUnit = "Mileage_Dist_Unit"
    val keyLevel = "Mileage_Level"
    val keyAmount = "Mileage_Amount"
    val keyAmountUnit = "Mileage_Amount_Unit"
    val keyAfter = "Mileage_After"

    /**
     * Built from the double quotient, so it carries the full binary expansion until it is
     * formatted.
     */
    var perUnitRate: BigDecimal = BigDecimal.ZERO
    /**
     * Formatted rate; reset to empty whenever any input is zero, and this is the text a long press
     * copies.
     */
    var perUnitText = ""

    var firstDistUnitLabel = ""
    var secondDistUnitLabel = ""
    var firstAmountUnitLabel = ""
    var secondAmountUnitLabel = ""
    var thirdAmountUnitLabel = ""
    var fourthAmountUnitLabel = ""
    /**
     * Nine slots filled by code from refuel_defaults in onViewCreated; a code missing from the
     * resource leaves its slot empty.
     */
    var rateSettings: Array<String> = Array(9) { "" }

    /**
     * Built with a null context at construction, then replaced with the context-based format in
     * onViewCreated.
     */
    var numberFormat: NumberFormat =
        CalculatorUtils2.getNumberFormat(null)
    var decimalSeparator: Char =
        CalculatorUtils2.getDecimalSeparator2(null)

    // Row click listener.
    val rowClickListener = CalculatorClickListener(this, 1)


    /**
     * Keeps the context for the methods that run without a view.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        this.hostContext = context
    }

    /**
     * Logs the open event once each time the fragment is created, and skips it when no context is
     * available.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        context?.let { ctx ->
            FirebaseAnalytics.getInstance(ctx).logEvent("user_open_calc_ffc", null)
        }
    }

    /**
     * Inflated without attaching, because the fragment manager adds the view to the container
     * itself.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.f_mileage, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The !! throws if the fragment is not attached.
        prefs = PrefsHelper.getPreferences(context!!.applicationContext)
        // dlc_theme is stored as a string; a missing, empty or non-numeric value makes toInt
        // throw, and the catch turns that into theme 0.
        themeIndex = try {
            val prefs = context?.applicationContext
                ?.let { PrefsHelper.getPreferences(it) }
                ?.getString("dlc_theme", "") ?: ""
            prefs.toInt()
        } catch (e: Exception) {
            0
        }
        // The host must be an AppCompatActivity, otherwise this cast throws.
        val hostActivity = (context as AppCompatActivity)

        // Initialize action bar.
        hostActivity.supportActionBar?.run {
            // The title comes from PickerDialogHelper.getPrefString with the key FFC.
            setTitle(PickerDialogHelper.getPrefString(this@MileageFragment.context, "FFC"))
            setDisplayHomeAsUpEnabled(false)
            setDisplayShowHomeEnabled(false)
        }

        // Initialize navigation drawer.
        activity?.supportFragmentManager?.findFragmentByTag("MenuFragment")?.let {
            (it as? MenuFragment)?.run {
                // Unlocks the drawer and turns the hamburger indicator back on, then syncState
                // redraws it to match the drawer.
                drawerLayout?.let { layout ->
                    layout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED)
                    drawerToggle?.isDrawerIndicatorEnabled = true
                    drawerToggle?.syncState()
                }
            }
        }

        // Options menu.
        activity?.addMenuProvider(
            MenuDispatcher(this, 11),
            viewLifecycleOwner
        )

        // Horizontal padding that every card row below receives; vertical padding is zero.
        val padding = context!!.resources.getDimensionPixelSize(R.dimen.default_padding)

        // Get number format.
        numberFormat = CalculatorUtils2.getNumberFormat(context)
        // Both must be set before loadValues, which formats every number through them.
        decimalSeparator = CalculatorUtils2.getDecimalSeparator2(context)

        // Set default unit from the network country.
        defaultUnitIndex = 0
        (context!!.getSystemService(Context.TELEPHONY_SERVICE) as? TelephonyManager)
            ?.let { tm ->
                defaultUnitIndex = when (tm.networkCountryIso) {
                    "us" -> 7
                    "gb" -> 4
                    else -> 0
                }
        }

        // Get default settings.
        val defaultValues = context!!.resources.getStringArray(R.array.refuel_defaults)
        // Reset before filling, so entries from an earlier view creation do not survive.
        rateSettings = Array(9) { "" }
        // Each item is split on ':' into at most six fields; field 0 is the code and field 2,
        // trimmed, goes to the slot for that code. Items with other codes are ignored, and if a
        // code repeats, the later item wins.
        defaultValues.forEach { itm ->
            val entry: Array<String> =
                CalculatorUtils.splitToArray(itm, ':', 6, false)
            when (entry[0]) {
                "UFGPH" -> rateSettings[8] = entry[2].trim()
                "UFGPI" -> rateSettings[5] = entry[2].trim()
                "UFKPG" -> rateSettings[6] = entry[2].trim()
                "UFKPI" -> rateSettings[3] = entry[2].trim()
                "UFKPL" -> rateSettings[0] = entry[2].trim()
                "UFLPH" -> rateSettings[2] = entry[2].trim()
                "UFMPG" -> rateSettings[7] = entry[2].trim()
                "UFMPI" -> rateSettings[4] = entry[2].trim()
                "UFMPL" -> rateSettings[1] = entry[2].trim()
                else -> {}
            }
        }

        // Set unit labels.
        firstDistUnitLabel = CalculatorUtils.splitToArray(rateSettings[0], '/', 2, false)[0].trim()
        // Labels take the part before or after '/' in a slot: if slot 4 held "a/b",
        // thirdAmountUnitLabel would be "b". Distance labels come from slots 0 and 1, and amount
        // labels from slots 2, 4, 7 and 8.
        secondDistUnitLabel =
            CalculatorUtils.splitToArray(rateSettings[1], '/', 2, false)[0].trim()
        firstAmountUnitLabel =
            CalculatorUtils.splitToArray(rateSettings[2], '/', 2, false)[0].trim()
        thirdAmountUnitLabel =
            CalculatorUtils.splitToArray(rateSettings[4], '/', 2, false)[1].trim()
        fourthAmountUnitLabel =
            CalculatorUtils.splitToArray(rateSettings[7], '/', 2, false)[1].trim()
        secondAmountUnitLabel =
            CalculatorUtils.splitToArray(rateSettings[8], '/', 2, false)[0].trim()

        // Fragment background color.
        view.findViewById<CoordinatorLayout>(R.id.ClMileageFragment)?.run {
            // The fragment background uses the theme's highlight color, and the cards and fab use
            // its main color.
            setBackgroundColor(CalculatorUtils2.getHighlightColor(themeIndex))
        }

        // Initialize floating action button.
        fab = view.findViewById(R.id.FabMileage)
        fab.run {
            isFocusable = true
            backgroundTintList = ColorStateList.valueOf(CalculatorUtils2.getMainColor(themeIndex))
            imageTintList = ColorStateList.valueOf(CalculatorUtils2.getWhiteColor(themeIndex))
            // Listener code 0 handles fab presses.
            setOnClickListener(CalculatorClickListener(this@MileageFragment, 0))
        }

        // Initialize labels.
        labelTitle = view.findViewById(R.id.TvMileage)
        labelTitle?.run {
            setTextColor(CalculatorUtils2.getTextColorForTheme(themeIndex, true))
            setText(R.string.mileage_calculation)
        }

        // Initialize rows.
        rowBefore = view.findViewById(R.id.LlMileageB)
        // All four input rows and the after row share one listener built with code 1.
        rowBefore?.setOnClickListener(rowClickListener)
        // Styles the row as a card with horizontal padding only.
        CalculatorUtils2.applyCardBackground(
            context = context!!,
            view = rowBefore,
            theme = themeIndex,
            l = padding,
            t = 0,
            r = padding,
            b = 0
        )
        rowBefore?.isFocusable = true

        rowDistUnit = view.findViewById(R.id.LlMileageDU)
        rowDistUnit?.setOnClickListener(rowClickListener)
        CalculatorUtils2.applyCardBackground(
            context = context!!,
            view = rowDistUnit,
            theme = themeIndex,
            l = padding,
            t = 0,
            r = padding,
            b = 0
        )
        rowDistUnit?.isFocusable = true

        rowLevel = view.findViewById(R.id.LlMileageL)
        rowLevel?.setOnClickListener(rowClickListener)
        CalculatorUtils2.applyCardBackground(
            context = context!!,
            view = rowLevel,
            theme = themeIndex,
            l = padding,
            t = 0,
            r = padding,
            b = 0
        )
        rowLevel?.isFocusable = true

        rowAmount = view.findViewById(R.id.LlMileageA)
        rowAmount?.setOnClickListener(rowClickListener)
        CalculatorUtils2.applyCardBackground(
            context = context!!,
            view = rowAmount,
            theme = themeIndex,
            l = padding,
            t = 0,
            r = padding,
            b = 0
        )
        rowAmount?.isFocusable = true

        // Unlike the other rows, this one is lateinit and non-null, and it takes a long press as
        // well as a click.
        rowAfter = view.findViewById(R.id.LlMileageBNRA)
        CalculatorUtils2.applyCardBackground(
            context = context!!,
            view = rowAfter,
            theme = themeIndex,
            l = padding,
            t = 0,
            r = padding,
            b = 0
        )
        rowAfter.setOnClickListener(rowClickListener)
        // Code 5 selects the long-press action, which loadValues makes meaningful by filling
        // perUnitText.
        rowAfter.setOnLongClickListener(RowLongClickListener(this, 5))

        // Initialize labels.
        labelBefore = view.findViewById(R.id.TvMileageB)
        // Each label is limited to two lines and ends with an ellipsis when longer.
        CalculatorUtils.setMaxLinesEllipsize(labelBefore, 2, TextUtils.TruncateAt.END)
        labelBefore?.setTextColor(CalculatorUtils2.getTextColorForTheme(themeIndex, true))

        labelDistUnit = view.findViewById(R.id.TvMileageDU)
        CalculatorUtils.setMaxLinesEllipsize(labelDistUnit, 2, TextUtils.TruncateAt.END)
        labelDistUnit?.setTextColor(CalculatorUtils2.getTextColorForTheme(themeIndex, true))

        labelLevel = view.findViewById(R.id.TvMileageL)
        CalculatorUtils.setMaxLinesEllipsize(labelLevel, 2, TextUtils.TruncateAt.END)
        labelLevel?.setTextColor(CalculatorUtils2.getTextColorForTheme(themeIndex, true))

        labelAmount = view.findViewById(R.id.TvMileageA)
        CalculatorUtils.setMaxLinesEllipsize(labelAmount, 2, TextUtils.TruncateAt.END)
        labelAmount?.setTextColor(CalculatorUtils2.getTextColorForTheme(themeIndex, true))

        labelAfter = view.findViewById(R.id.TvMileageBNRA)
        CalculatorUtils.setMaxLinesEllipsize(labelAfter, 2, TextUtils.TruncateAt.END)
        labelAfter?.setTextColor(CalculatorUtils2.getTextColorForTheme(themeIndex, true))

        // Initialize values.
        valueBefore = view.findViewById(R.id.TvMileageBV)
        // Value texts take the second text color of the theme (flag false), and labels take the
        // first (flag true).
        valueBefore?.run { setTextColor(CalculatorUtils2.getTextColorForTheme(themeIndex, false)) }

        valueLevel = view.findViewById(R.id.TvMileageLV)
        valueLevel?.run { setTextColor(CalculatorUtils2.getTextColorForTheme(themeIndex, false)) }

        valueAmount = view.findViewById(R.id.TvMileageAV)
        valueAmount?.run { setTextColor(CalculatorUtils2.getTextColorForTheme(themeIndex, false)) }

        valueAfterText = view.findViewById(R.id.TvMileageBNRAV)
        // This plain TextView does not auto-size, so it is capped at two lines instead.
        CalculatorUtils.setMaxLinesEllipsize(valueAfterText, 2, TextUtils.TruncateAt.END)
        valueAfterText?.setTextColor(CalculatorUtils2.getTextColorForTheme(themeIndex, false))

        valueResult = view.findViewById(R.id.TvMileageRV)
        valueResult?.run { setTextColor(CalculatorUtils2.getTextColorForTheme(themeIndex, false)) }

        // Runs last because it needs the labels, views and fab set up above.
        loadValues()
    }

    /**
     * Reloads every input from preferences and redraws all rows, so after any stored value
     * changes, calling it brings the screen up to date. It computes the result only when all four
     * numeric inputs are nonzero, and shows the fab only in that case.
     */
    fun loadValues() {
        // A missing or unparseable value becomes 0.0, which the checks below treat as unset.
        mileageBefore =
            CalculatorUtils.parseDoubleOrDefault(
                CalculatorUtils.getStringPreference(
                    prefs,
                    keyBefore,
                    ""
                ),
                0.0
            )
        // A stored choice wins; otherwise a US or GB network picks the second distance unit and
        // any other network picks the first.
        distUnitIndex = CalculatorUtils.parseIntOrDefault(
            CalculatorUtils.getStringPreference(prefs, keyDistUnit, ""),
            if (defaultUnitIndex == 0) 0 else 1
        )
        levelPercent =
            CalculatorUtils.parseDoubleOrDefault(
                CalculatorUtils.getStringPreference(
                    prefs,
                    keyLevel,
                    ""
                ),
                0.0
            )
        amountValue =
            CalculatorUtils.parseDoubleOrDefault(
                CalculatorUtils.getStringPreference(
                    prefs,
                    keyAmount,
                    ""
                ),
                0.0
            )
        // Fallback example: defaultUnitIndex 4 gives 1 (third label), 7 gives 2 (fourth label),
        // and 0 gives 0.
        amountUnitIndex = CalculatorUtils.parseIntOrDefault(
            CalculatorUtils.getStringPreference(prefs, keyAmountUnit, ""),
            if (defaultUnitIndex == 0) 0 else if (defaultUnitIndex == 4) 1 else 2
        )
        mileageAfter =
            CalculatorUtils.parseDoubleOrDefault(
                CalculatorUtils.getStringPreference(
                    prefs,
                    keyAfter,
                    ""
                ),
                0.0
            )

        // Only exactly zero shows the placeholder; negative readings are formatted like any other
        // number.
        if (mileageBefore == 0.0) {
            valueBefore?.setText(R.string.default_byspace_value)
        } else {
            // Numbers are first formatted in US style and then passed through formatNumberPart
            // with the local format and separator. The format arguments are 0,2 for distances, 0,1
            // for the percentage, 0,3 for the amount and 2,2 for the result.
            valueBefore?.setText(
                PickerDialogHelper.formatNumberPart(
                    CalculatorUtils.createDecimalFormat(
                        Locale.US,
                        0,
                        2
                    ).format(mileageBefore),
                    numberFormat,
                    decimalSeparator,
                    false
                ) + " " + if (distUnitIndex == 0) firstDistUnitLabel else secondDistUnitLabel
            )
        }

        if (levelPercent == 0.0) {
            valueLevel?.setText(R.string.default_byspace_value)
        } else {
            valueLevel?.setText(
                PickerDialogHelper.formatNumberPart(
                    CalculatorUtils.createDecimalFormat(
                        Locale.US,
                        0,
                        1
                    ).format(levelPercent),
                    numberFormat,
                    decimalSeparator,
                    false
                ) + " %"
            )
        }

        if (amountValue == 0.0) {
            valueAmount?.setText(R.string.default_byspace_value)
        } else {
            valueAmount?.setText(
                PickerDialogHelper.formatNumberPart(
                    CalculatorUtils.createDecimalFormat(
                        Locale.US,
                        0,
                        3
                    ).format(amountValue),
                    numberFormat,
                    decimalSeparator,
                    false
                ) + " " + when (amountUnitIndex) { 0 -> firstAmountUnitLabel; 1 -> thirdAmountUnitLabel; else -> fourthAmountUnitLabel }
            )
        }

        // The after row needs the other three inputs. If only the after reading is missing, it
        // shows the by_per_formula text with [per] replaced by the formatted level.
        if (mileageBefore == 0.0 || levelPercent == 0.0 || amountValue == 0.0) {
            valueAfterText?.setText(R.string.default_byspace_value)
        } else {
            if (mileageAfter == 0.0) {
                valueAfterText?.setText(
                    context!!.getString(R.string.by_per_formula).replace(
                        "[per]",
                        PickerDialogHelper.formatNumberPart(
                            CalculatorUtils.createDecimalFormat(
                                Locale.US,
                                0,
                                1
                            ).format(levelPercent),
                            numberFormat,
                            decimalSeparator,
                            false
                        )
                    )
                )
            } else {
                valueAfterText?.setText(
                    PickerDialogHelper.formatNumberPart(
                        CalculatorUtils.createDecimalFormat(
                            Locale.US,
                            0,
                            2
                        ).format(mileageAfter),
                        numberFormat,
                        decimalSeparator,
                        false
                    ) + " " + if (distUnitIndex == 0) firstDistUnitLabel else secondDistUnitLabel
                )
            }
        }

        // The result needs all four inputs nonzero, and levelPercent also gates it even though the
        // formula below does not use it.
        if (mileageBefore == 0.0 || levelPercent == 0.0 || amountValue == 0.0 || mileageAfter == 0.0) {
            valueResult?.setText(R.string.default_result)
            valueResult?.setTextColor(CalculatorUtils2.getTextColorForTheme(themeIndex, false))
            perUnitText = ""
        } else {
            // Despite its name, after holds the stored before reading, read again from prefs.
            // mileageResult is the stored after reading minus it; for example, before 12000 and
            // after 12450 give 450.
            val after: Double =
                CalculatorUtils.parseDoubleOrDefault(
                    CalculatorUtils.getStringPreference(
                        prefs,
                        keyBefore,
                        ""
                    ), 0.0
                )
            val mileageResult: Double =
                CalculatorUtils.parseDoubleOrDefault(
                    CalculatorUtils.getStringPreference(
                        prefs,
                        keyAfter,
                        ""
                    ), 0.0
                ) - after

            // The 1.0 fallback cannot be reached here while prefs are unchanged, because
            // amountValue came from the same key with a 0.0 fallback and this branch requires it
            // to be nonzero.
            val amountResult: Double =
                CalculatorUtils.parseDoubleOrDefault(
                    CalculatorUtils.getStringPreference(
                        prefs,
                        keyAmount,
                        ""
                    ), 1.0
                )

            // For example, 450 over an amount of 30 gives 15.0. An after reading lower than the
            // before reading gives a negative rate, which is shown as is.
            perUnitRate = BigDecimal(mileageResult / amountResult)
            perUnitText =
                CalculatorUtils.createDecimalFormat(Locale.US, 2, 2).format(perUnitRate)
            // Shows bold text: the formatted rate, a space, then the distance unit and the amount
            // unit joined around '/'.
            valueResult?.run {
                setText(
                    CalculatorUtils.boldHtml(
                        perUnitText + " " + StringUtils.joinParts(
                            if (distUnitIndex == 0) firstDistUnitLabel else secondDistUnitLabel,
                            "/",
                            when (amountUnitIndex) { 0 -> firstAmountUnitLabel; 1 -> thirdAmountUnitLabel; else -> fourthAmountUnitLabel }
                        )
                    )
                )
            }
            // Themes 2 and 10 share a color, as do 6 and 7; index 0 and any index not listed use
            // the else value.
            valueResult?.setTextColor(
                when (themeIndex) {
                    1 -> 0XFF43A047.toInt()
                    2, 10 -> 0XFFC62828.toInt()
                    3 -> 0XFF7C4DFF.toInt()
                    4 -> 0XFFFF185B.toInt()
                    5 -> 0XFF304FFE.toInt()
                    6, 7 -> 0XFF2962FF.toInt()
                    8 -> 0XFF00897B.toInt()
                    9 -> 0XFFFF5722.toInt()
                    11 -> 0XFF92BDB8.toInt()
                    12 -> 0XFFEF6C00.toInt()
                    13 -> 0XFF689F38.toInt()
                    14 -> 0XFF6200EA.toInt()
                    else -> 0XFF0000FF.toInt()
                }
            )
        }

        // Hiding the fab until a result exists keeps its action out of reach while perUnitText is
        // empty.
        if (mileageBefore == 0.0 || levelPercent == 0.0 || amountValue == 0.0 ||
            mileageAfter == 0.0
        ) fab.hide() else fab.show()
    }

    /**
     * Seeds the keypad with the raw stored before text, or an empty string if reading it throws,
     * such as when the key holds a non-string. It uses the current distance label and the number
     * 8, with confirm handler code 2 and OK handler code 4.
     */
    fun showBeforeDialog() {
        CalcRequest(
            try {
                prefs?.getString(keyBefore, "") ?: ""
            } catch (e: Exception) {
                ""
            },
            if (distUnitIndex == 0) firstDistUnitLabel else secondDistUnitLabel,
            8
        )
            .also { request ->
                levelDialogIndex = distUnitIndex
                CalculatorKeypad(
                    this,
                    context!!.getString(R.string.dialog_mileage_before),
                    true,
                    request
                ).apply {
                    historyListener = ConfirmHandler(this@MileageFragment, 2)
                    resultListener = OkHandler(this@MileageFragment, 4)
                    refreshPreview()
                }
            }
    }

    /**
     * Same as the before dialog but for keyAfter; it sets no history listener, and OK uses handler
     * code 2.
     */
    fun showAfterDialog() {
        CalcRequest(
            try {
                prefs?.getString(keyAfter, "") ?: ""
            } catch (e: Exception) {
                ""
            },
            if (distUnitIndex == 0) firstDistUnitLabel else secondDistUnitLabel,
            8
        )
            .also { request ->
                levelDialogIndex = distUnitIndex
                CalculatorKeypad(
                    this,
                    context!!.getString(R.string.dialog_mileage_after),
                    true,
                    request
                ).apply {
                    resultListener = OkHandler(this@MileageFragment, 2)
                    refreshPreview()
                }
            }
    }

    /**
     * The level keypad uses the unit "%" and the number 5, with confirm code 1 and OK code 3.
     */
    fun showLevelDialog() {
        CalcRequest(
            try {
                prefs?.getString(keyLevel, "") ?: ""
            } catch (e: Exception) {
                ""
            },
            "%",
            5
        )
            .also { request ->
                CalculatorKeypad(
                    this,
                    context!!.getString(R.string.dialog_level),
                    true,
                    request
                ).apply {
                    historyListener = ConfirmHandler(this@MileageFragment, 1)
                    resultListener = OkHandler(this@MileageFragment, 3)
                    refreshPreview()
                }
            }
    }

    // Dialog amount
    fun showAmountDialog() {
        // The amount keypad uses the same label mapping as loadValues, records amountUnitIndex in
        // amountDialogIndex, and is the only one that also gets a calcListener.
        CalcRequest(
            try {
                prefs?.getString(keyAmount, "") ?: ""
            } catch (e: Exception) {
                ""
            },
            when (amountUnitIndex) {
                0 -> firstAmountUnitLabel
                1 -> thirdAmountUnitLabel
                else -> fourthAmountUnitLabel
            },
            6
        )
            .also { request ->
                EditorState().also { calcHandler ->
                    amountDialogIndex = amountUnitIndex

                    CalculatorKeypad(
                        this,
                        context!!.getString(R.string.dialog_mileage_amount),
                        true,
                        request
                    ).apply {
                        historyListener = ConfirmHandler(this@MileageFragment, 0)
                        // A new EditorState is created for each opening, so nothing is carried
                        // over between amount dialogs.
                        calcListener = CallbackDispatcher(13, calcHandler, this@MileageFragment)
                        resultListener = OkHandler(this@MileageFragment, 0)
                        refreshPreview()
                    }
                }
            }
    }

    /** After a share of the result: logs the share event, as the loan screen does. */
    fun purchaseTipsToast() {
        // Does nothing if the fragment was never attached.
        hostContext?.let { FirebaseAnalytics.getInstance(it).logEvent("user_action_share_ffc", null) }
    }

    /** Long press on the after row: copies the result. */
    fun onItemLongClick() {
        // With no result, perUnitText is empty and that empty text is what gets passed.
        hostContext?.let { copyResult(it, perUnitText) }
    }

    companion object {
        // Gives the view zero width, full height and a layout weight of 1.
        @JvmStatic
        fun setWeightedLayout(view: CSVAutoSizeTextView) {
            // In a horizontal LinearLayout a zero width lets the weight split the spare space
            // among weighted children.
            view.layoutParams = LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1f)
        }
    }
}
