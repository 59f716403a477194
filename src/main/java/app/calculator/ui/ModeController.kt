package app.calculator.ui

import android.content.Context
import android.content.SharedPreferences
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.drawerlayout.widget.DrawerLayout
import androidx.fragment.app.Fragment
import com.braleria.dlcalculator.CSVAutoSizeTextView
import com.braleria.dlcalculator.CSVGetValueEditText
import com.braleria.dlcalculator.R
import com.google.firebase.analytics.FirebaseAnalytics
import prefs.PrefsHelper
import java.text.DecimalFormat
import java.text.NumberFormat
import java.util.Locale

/**
 * The percent calculator ("PER", tag "CPercentFragment"), two lines of two inputs each.
 * Mode 0: "first % of second" and "third is what % of fourth". Mode 1: the change "from first to
 * second" in percent and "third changed by fourth %". Values are shown with decimalPlaces
 * (PercentDecimalPlacesV) and percents with calculatorRoundingPlaces (PercentDecimalPlacesP).
 */
class ModeController : Fragment() {
    var hostContext: Context? = null
    lateinit var prefs: SharedPreferences
    @JvmField var hapticEnabled = false
    @JvmField var mode = 0
    @JvmField var first = ""
    @JvmField var second = ""
    @JvmField var third = ""
    @JvmField var fourth = ""
    /** The input being typed into, 0..3. */
    @JvmField var state = 0
    /** A selection in the input being typed into (-1: none); cleared with the inputs. */
    @JvmField var start = -1
    @JvmField var end = -1
    var decimalPlaces = 2
    var calculatorRoundingPlaces = 2
    var valueFormat: DecimalFormat = DecimalFormat()
    var rateFormat: DecimalFormat = DecimalFormat()
    var numberFormat: NumberFormat = CalculatorUtils2.getNumberFormat(null)
    var decimalSeparator: Char = CalculatorUtils2.getDecimalSeparator(null)
    var themeIndex = 0

    var keypad: Keypad? = null
    var modeButtonA: TextView? = null
    var modeButtonB: TextView? = null
    var fields = arrayOfNulls<CSVGetValueEditText>(4)
    var textA: TextView? = null
    var textB: TextView? = null
    var resultA: CSVAutoSizeTextView? = null
    var resultB: CSVAutoSizeTextView? = null

    override fun onAttach(context: Context) {
        super.onAttach(context)
        hostContext = context
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        hostContext?.let { FirebaseAnalytics.getInstance(it).logEvent("user_open_calc_per", null) }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(R.layout.fragment_percent, container, false)

    fun getInput(index: Int): String = when (index) {
        0 -> first
        1 -> second
        2 -> third
        else -> fourth
    }

    fun setInput(index: Int, text: String) {
        when (index) {
            0 -> first = text
            1 -> second = text
            2 -> third = text
            else -> fourth = text
        }
    }

    /**
     * A key of the keypad (its tag) or of a hardware keyboard (its command): digits, the decimal
     * point, sign, erase, clear (also a long press on erase) and moving between the inputs.
     */
    fun handleKey(key: String) {
        val text = getInput(state)
        when (key) {
            "0", "1", "2", "3", "4", "5", "6", "7", "8", "9" ->
                if (text.replace("-", "").replace(".", "").length < 12) setInput(state, PickerDialogHelper.normalizeZeroDigit(text + key))
            "dot", "colon_period", "colon_comma" ->
                if (!text.contains(".")) setInput(state, (if (text.isEmpty() || text == "-") text + "0" else text) + ".")
            "minus" -> setInput(state, if (text.startsWith("-")) text.substring(1) else "-$text")
            "erase" -> if (text.isNotEmpty()) setInput(state, text.substring(0, text.length - 1))
            "clear", "erase_long" -> {
                // A filled input is emptied first; clearing an empty one empties them all.
                if (text.isNotEmpty()) {
                    setInput(state, "")
                } else {
                    first = ""
                    second = ""
                    third = ""
                    fourth = ""
                    state = 0
                }
            }
            "prev", "cursor_up", "cursor_left" -> state = (state + 3) % 4
            "next", "tab", "exe", "equal", "cursor_down", "cursor_right" -> state = (state + 1) % 4
            else -> return
        }
        start = -1
        end = -1
        queryResult()
    }

    /** After a mode change: the line texts of the mode, then the results. */
    fun resetState() {
        textA?.setText(if (mode == 0) R.string.per_of else R.string.per_change_to)
        textB?.setText(if (mode == 0) R.string.per_is_what else R.string.per_change_by)
        CalculatorUtils2.applyStateBackground(hostContext, modeButtonA, themeIndex, 0, 0, 0, 0, true)
        CalculatorUtils2.applyStateBackground(hostContext, modeButtonB, themeIndex, 0, 0, 0, 0, true)
        CalculatorUtils2.applyButtonBackground(hostContext, if (mode == 0) modeButtonA else modeButtonB, themeIndex, 0, 0)
        queryResult()
    }

    fun number(text: String): Double? = if (text.isEmpty() || text == "-" || text == ".") null else text.toDoubleOrNull()

    fun showValue(value: Double?): String =
        if (value == null || value.isNaN() || value.isInfinite()) hostContext!!.getString(R.string.fiid_empty)
        else "= " + PickerDialogHelper.formatNumberPart(valueFormat.format(value), numberFormat, decimalSeparator, false)

    fun showRate(value: Double?): String =
        if (value == null || value.isNaN() || value.isInfinite()) hostContext!!.getString(R.string.fiid_empty)
        else "= " + PickerDialogHelper.formatNumberPart(rateFormat.format(value), numberFormat, decimalSeparator, false) + "%"

    /** Shows the inputs, marks the one being typed into, and computes both lines. */
    fun queryResult() {
        val a = number(first)
        val b = number(second)
        val c = number(third)
        val d = number(fourth)
        if (mode == 0) {
            resultA?.text = showValue(if (a == null || b == null) null else b * a / 100.0)
            resultB?.text = showRate(if (c == null || d == null || d == 0.0) null else c / d * 100.0)
        } else {
            resultA?.text = showRate(if (a == null || b == null || a == 0.0) null else (b - a) / Math.abs(a) * 100.0)
            resultB?.text = showValue(if (c == null || d == null) null else c * (1.0 + d / 100.0))
        }
        for (i in 0 until 4) {
            val field = fields[i] ?: continue
            field.setText(PickerDialogHelper.formatNumberPart(getInput(i), numberFormat, decimalSeparator, false))
            if (i == state) {
                CalculatorUtils2.applyButtonBackground(hostContext, field, themeIndex, 0, 0)
                field.requestFocus()
                LocaleUtils.moveCursorToEnd(field, field)
            } else {
                CalculatorUtils2.applyStateBackground(hostContext, field, themeIndex, 0, 0, 0, 0, false)
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val context = hostContext!!
        prefs = PrefsHelper.getPreferences(context.applicationContext)
        themeIndex = (try { prefs.getString("dlc_theme", "") } catch (e: Exception) { "" } ?: "").toIntOrNull() ?: 0
        hapticEnabled = try { prefs.getBoolean("VibrateOnPress", false) } catch (e: Exception) { false }
        numberFormat = CalculatorUtils2.getNumberFormat(context)
        decimalSeparator = CalculatorUtils2.getDecimalSeparator(context)
        decimalPlaces = (CalculatorUtils.getStringPreference(prefs, "PercentDecimalPlacesV", "").toIntOrNull() ?: 2).coerceIn(0, 6)
        calculatorRoundingPlaces = (CalculatorUtils.getStringPreference(prefs, "PercentDecimalPlacesP", "").toIntOrNull() ?: 2).coerceIn(0, 3)
        valueFormat = DecimalFormat().apply {
            com.bytedance.sdk.component.IL.bg.IL.SharedHelpers.configureDecimalFormat(Locale.US, this, false, 1, decimalPlaces)
            minimumFractionDigits = 0
        }
        rateFormat = DecimalFormat().apply {
            com.bytedance.sdk.component.IL.bg.IL.SharedHelpers.configureDecimalFormat(Locale.US, this, false, 1, calculatorRoundingPlaces)
            minimumFractionDigits = 0
        }

        (context as AppCompatActivity).supportActionBar?.apply {
            setTitle(PickerDialogHelper.getPrefString(context, "PER"))
            setDisplayHomeAsUpEnabled(false)
            setHomeButtonEnabled(false)
        }
        (activity?.supportFragmentManager?.findFragmentByTag("MenuFragment") as? MenuFragment)?.apply {
            drawerLayout?.apply {
                setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED)
                drawerToggle!!.setIndicatorEnabled(true)
                drawerToggle!!.syncState()
            }
        }
        activity?.addMenuProvider(MenuDispatcher(this, 15), viewLifecycleOwner)

        view.findViewById<LinearLayout>(R.id.per_main_ll)!!.setBackgroundColor(CalculatorUtils2.getHighlightColor(themeIndex))
        modeButtonA = view.findViewById(R.id.per_mode_a)
        modeButtonB = view.findViewById(R.id.per_mode_b)
        modeButtonA!!.setText(R.string.per_mode_a)
        modeButtonB!!.setText(R.string.per_mode_b)
        modeButtonA!!.setOnClickListener(ModeClickListener(this, 1))
        modeButtonB!!.setOnClickListener(ModeClickListener(this, 2))
        textA = view.findViewById(R.id.per_text1)
        textB = view.findViewById(R.id.per_text2)
        resultA = view.findViewById(R.id.per_result1)
        resultB = view.findViewById(R.id.per_result2)
        for (v in arrayOf(modeButtonA, modeButtonB, textA, textB, resultA, resultB)) {
            v?.setTextColor(CalculatorUtils2.getTextColorForTheme(themeIndex, true))
        }
        val ids = intArrayOf(R.id.per_first, R.id.per_second, R.id.per_third, R.id.per_fourth)
        for (i in 0 until 4) {
            val field = view.findViewById<CSVGetValueEditText>(ids[i])!!
            field.setTextColor(CalculatorUtils2.getTextColorForTheme(themeIndex, true))
            field.setSingleLine(true)
            field.setSimpleClickListener {
                state = i
                queryResult()
            }
            field.setHardwareKeyListener(ParcelFileAdapter(this, 4))
            fields[i] = field
        }

        val frame = view.findViewById<FrameLayout>(R.id.per_keypad_frame)
        keypad = Keypad(context, frame)
        val keys = ModeClickListener(this, 0)
        keypad!!.addIconKey("clear", 0, 0, R.drawable.eraser_bf, 1, keys)
        keypad!!.addIconKey("prev", 1, 0, R.drawable.backward_bf, 1, keys)
        keypad!!.addIconKey("next", 2, 0, R.drawable.forward_bf, 1, keys)
        keypad!!.addIconKey("erase", 3, 0, R.drawable.delete_bf, 1, keys)
        keypad!!.addLabeledKey("7", 0, 1, "7", keys)
        keypad!!.addLabeledKey("8", 1, 1, "8", keys)
        keypad!!.addLabeledKey("9", 2, 1, "9", keys)
        keypad!!.addLabeledKey("minus", 3, 1, "\u00B1", keys)
        keypad!!.addLabeledKey("4", 0, 2, "4", keys)
        keypad!!.addLabeledKey("5", 1, 2, "5", keys)
        keypad!!.addLabeledKey("6", 2, 2, "6", keys)
        keypad!!.addLabeledKey("dot", 3, 2, decimalSeparator.toString(), keys)
        keypad!!.addLabeledKey("1", 0, 3, "1", keys)
        keypad!!.addLabeledKey("2", 1, 3, "2", keys)
        keypad!!.addLabeledKey("3", 2, 3, "3", keys)
        keypad!!.addLabeledKey("0", 3, 3, "0", keys)
        keypad!!.setLongClickListener("erase") { v ->
            handleKey(v.tag.toString() + "_long")
            true
        }
        keypad!!.build()
        resetState()
    }
}
