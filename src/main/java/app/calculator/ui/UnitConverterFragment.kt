/*
 * Runs a unit converter screen with two layouts: a basic pair of from/to fields, and an advanced
 * set of four fields that show one quantity in different units of the same group. Keypad keys,
 * hardware keys and field buttons all go through handleKey and onKeyAction, which edit a plain
 * text buffer for the focused field. recalculate then derives every other field from that buffer
 * through convertValue, and updateDisplay writes buffers, unit labels, the formula line and the
 * swappable key icons to the views. loadUnits parses the unit table from string-array resources,
 * and the lookup helpers scan that table by code. focusIndex picks the source field for every
 * path, and SharedPreferences keep chosen units, the mode and, when SaveLast is on, the last
 * entered values across onPause and onResume.
 */
package app.calculator.ui

import android.content.Context
import android.content.SharedPreferences
import android.graphics.PorterDuff
import android.graphics.Typeface
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.text.InputFilter
import android.text.InputType
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.Button
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.TextView
import androidx.drawerlayout.widget.DrawerLayout
import androidx.fragment.app.Fragment
import androidx.appcompat.app.AppCompatActivity
import com.amazon.device.ads.UnitSearchTask
import com.bytedance.sdk.component.IL.bg.IL.SharedHelpers
import com.braleria.dlcalculator.CSVGetValueEditText
import com.braleria.dlcalculator.DLCalculatorActivity
import com.braleria.dlcalculator.R
import com.google.firebase.analytics.FirebaseAnalytics
import input.ClickListener
import keys.HardwareKeyListener
import settings.PrefsHelper
import strings.StringUtils
import java.math.BigDecimal
import java.math.MathContext
import java.text.DecimalFormat
import java.text.DecimalFormatSymbols
import java.text.Normalizer
import java.text.NumberFormat
import java.util.Locale

/**
 * All converter state lives in this instance. The views, prefs and hostContext are bound in
 * onAttach and onViewCreated, so the key, dialog and display methods must not run before those
 * callbacks. Several of them dereference hostContext and prefs with !!.
 */
class UnitConverterFragment : Fragment() {

    // ── UI / state fields ─────────────────────────────────────────────────────
    lateinit var basicLayout: LinearLayout
    lateinit var advancedLayout: LinearLayout
    lateinit var formulaText: TextView
    lateinit var fromButton: Button
    lateinit var toButton: Button
    lateinit var advButtonA: Button
    lateinit var advButtonB: Button
    lateinit var advButtonC: Button
    lateinit var advButtonD: Button
    /**
     * The value edits only show formatted copies of the text buffers. updateDisplay overwrites
     * their text each time it runs.
     */
    lateinit var fromValueEdit: CSVGetValueEditText
    lateinit var toValueEdit: CSVGetValueEditText
    lateinit var advValueEditA: CSVGetValueEditText
    lateinit var advValueEditB: CSVGetValueEditText
    lateinit var advValueEditC: CSVGetValueEditText
    lateinit var advValueEditD: CSVGetValueEditText

    // Filter dialog views
    var filterEdit: EditText? = null
    /**
     * These views are assigned only while showUnitSearchDialog builds its layout, and stay null
     * until the first search.
     */
    var filterList: ListView? = null
    var adapter: UnitAdapter? = null

    var themeIndex = 0
    var vibrateOnPress = false
    var unitsLoadStarted = false
    var dialog: DialogBuilder? = null
    var filterItems: ArrayList<*>? = null
    /**
     * ensureDialogReady treats a null or empty pendingTasks as not yet prepared and refuses to
     * open the search dialog in that case.
     */
    var pendingTasks: ArrayList<*>? = null
    /**
     * True while the four-field layout is shown. It is changed through setAdvancedMode so that
     * layout visibility, saved focus and the stored mode flag stay in step.
     */
    @JvmField var advancedMode = false
    /**
     * subclearCount and lastClearTime make up the clear-action counter that resetSubclearCounter
     * restarts once its time window has passed.
     */
    var subclearCount = 0
    var lastClearTime = 0L
    lateinit var keypad: KeypadView
    /**
     * Set in onAttach. It is cast to AppCompatActivity for the action bar and to
     * DLCalculatorActivity for showing dialogs, so the host must be such an activity for those
     * paths to work.
     */
    var hostContext: Context? = null
    var prefs: SharedPreferences? = null
    lateinit var keypadContainer: FrameLayout

    // Focus indices: 0 = from, toIndex = to (basic mode); advIndexA..advIndexD (advanced mode)
    val toIndex = 1
    /**
     * The advanced indices run from 10 to 13 without gaps, so the up and down keys can step and
     * wrap by simple arithmetic. The gap after toIndex keeps them apart from the basic indices 0
     * and 1.
     */
    val advIndexA = 10
    val advIndexB = 11
    val advIndexC = 12
    val advIndexD = 13

    // Formula templates and placeholders
    val formulaTemplate = "[A] [B]"
    /**
     * updateDisplay fills formulaTemplate with a from half and a to half. For example, labels X
     * and Y with a converted value of 100 become "* 1 X = 100 Y".
     */
    val formulaPartA = "[A]"
    val formulaPartB = "[B]"
    val fromPartTemplate = "* 1 [FromCode]"
    val toPartTemplate = "= [ToVal] [ToCode]"
    val fromCodePlaceholder = "[FromCode]"
    val toValuePlaceholder = "[ToVal]"
    val toCodePlaceholder = "[ToCode]"
    /**
     * showUnitListDialog uses this template for list rows. It falls back to the bare name
     * placeholder when an entry has a blank unit.
     */
    val nameUnitTemplate = "[name] ([unit])"
    val namePlaceholder = "[name]"
    val unitPlaceholder = "[unit]"
    val fromToTemplate = "[from] \u2192 [to]"
    val fromPlaceholder = "[from]"
    val toPlaceholder = "[to]"

    /**
     * Values smaller than 1e-10 in magnitude count as zero. Temperature results are snapped to 0,
     * and convertValue uses this bound when deciding whether a result counts as fitting.
     */
    val epsilon = BigDecimal("0.0000000001")
    /**
     * getOffsetFor passes these as the lowest value the value dialogs accept for the two
     * temperature codes it maps.
     */
    val celsiusZero = DecimalValue(-273.15, false)
    val fahrenheitZero = DecimalValue(-459.67, false)

    /**
     * These start from ThemeUtils with a null context. onViewCreated replaces both with the
     * context-based versions before any buffer is formatted.
     */
    var numberFormat: NumberFormat = ThemeUtils.getNumberFormat(null)
    var decimalSeparator: Char = ThemeUtils.getDecimalSeparator(null)
    @JvmField var filterQuery: String = ""
    /**
     * loadUnits fills this list. Every lookup below scans it linearly, and the first entry with a
     * matching code wins.
     */
    val units: ArrayList<EntryItem> = ArrayList()

    // Track which field has focus
    var focusIndex = 0
    /**
     * Each mode keeps its own last focus. setAdvancedMode saves the one it leaves and restores the
     * one it enters.
     */
    var savedBasicFocus = 0   // basic mode focus kept while advanced mode is shown
    var savedAdvFocus = 10    // advanced mode focus kept while basic mode is shown

    // Unit codes
    var fromUnit = "ULCMT"
    /**
     * These starting codes only hold until loadUnits restores the saved or language-based
     * defaults.
     */
    var toUnit = "ULINC"
    // Advanced unit codes
    var advUnitA = "ULCMT"
    var advUnitB = "ULINC"
    var advUnitC = "ULMTT"
    /**
     * An empty advanced code marks the field as unused. recalculate leaves that field blank, the
     * up/down keys skip it, and showAdvUnitDialog does nothing for it.
     */
    var advUnitD = ""

    // Display buffers
    var fromText = ""
    /**
     * The buffers hold raw text with '-' as the sign and '.' as the decimal point whatever the
     * locale, so BigDecimal can parse them. Only updateDisplay applies numberFormat and
     * decimalSeparator, and only for display. Typed digits are capped at 12 characters per buffer.
     */
    var toText = ""
    var advTextA = ""
    var advTextB = ""
    var advTextC = ""
    var advTextD = ""

    /**
     * One listener serves every keypad key, including the keys updateDisplay swaps in later. The
     * field buttons get their own KeyClickListener instances with ids 0 to 5.
     */
    val keyListener = KeyClickListener(6, this)
    val flipListener = TagLongClickListener(this, 9)

    // ── Lifecycle ─────────────────────────────────────────────────────────────

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Stored for the whole fragment. The lifecycle, display and dialog methods all read it.
        this.hostContext = context
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Analytics: user entered the unit converter
        hostContext?.let { FirebaseAnalytics.getInstance(it).logEvent(
            "user_open_calc_unt", null
        ) }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_unit_converter, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // prefs is first assigned here. setAdvancedMode and saveUnitSelection use it with !!, and
        // loadUnits reads it for saved codes, so none of them should run before this line.
        prefs = PrefsHelper.getPreferences(hostContext!!.applicationContext)
        // The theme is stored as a string. A missing, empty or non-numeric value ends up as theme
        // 0 through the two try blocks.
        val themeValue = try {
            val applicationContext = hostContext!!.applicationContext
            if (applicationContext != null) {
                PrefsHelper.getPreferences(applicationContext)?.getString("dlc_theme", "") ?: ""
            } else {
                ""
            }
        } catch (e: Exception) { "" }
        var theme = 0
        try { theme = Integer.parseInt(themeValue) } catch (e: Exception) {}
        themeIndex = theme
        // If the preference read fails, vibration stays off rather than the view setup aborting.
        vibrateOnPress = try { prefs?.getBoolean("VibrateOnPress", false) ?: false } catch (e: Exception) { false }

        (hostContext as AppCompatActivity).supportActionBar?.let { ab ->
            ab.setTitle(PickerDialogHelper.getModeTitle(hostContext, "UNT"))
            ab.setDisplayHomeAsUpEnabled(false)
            ab.setHomeButtonEnabled(false)
        }

        // When a MenuFragment with a drawer is present, its drawer is unlocked and its indicator
        // re-synced for this screen.
        activity?.let { act ->
            (act.supportFragmentManager.findFragmentByTag("MenuFragment") as? MenuFragment)?.let { mf ->
                mf.drawerLayout?.let { dl ->
                    dl.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED)
                    mf.drawerToggle!!.setIndicatorEnabled(true)
                    mf.drawerToggle!!.syncState()
                }
            }
        }
        // Because the menu provider is tied to viewLifecycleOwner, it is dropped together with
        // this view.
        activity?.addMenuProvider(
            MenuProviderAdapter(this, 20),
            viewLifecycleOwner,
        )

        // ── Value fields ──
        val pad = hostContext!!.resources.getDimensionPixelSize(R.dimen.edit_padding_horizontal)

        // The buffers and the load flag are reset so a recreated view starts empty and may start
        // the background task again. Saved values return later in onResume.
        fromText = ""
        toText = ""
        unitsLoadStarted = false

        numberFormat   = ThemeUtils.getNumberFormat(hostContext)
        decimalSeparator = ThemeUtils.getDecimalSeparator(hostContext)

        // In the code shown, the stored focus only records the mode: setAdvancedMode writes 0 for
        // basic and advIndexA for advanced. The when below turns that back into advancedMode, and
        // a missing or non-numeric value parses to 0.
        val savedFocus = CalculatorUtils.getPrefString(prefs, "SAVE_LAST_UNIT_FOCUS", "")
        focusIndex = CalculatorUtils.parseIntOr(savedFocus, 0)

        // Root background
        view.findViewById<LinearLayout>(R.id.layroot_unt)
            .setBackgroundColor(ThemeUtils.getBackgroundColor(themeIndex))

        basicLayout    = view.findViewById(R.id.layfrom_unt)
        advancedLayout = view.findViewById(R.id.layadv_unt)
        keypadContainer = view.findViewById(R.id.stru_numpad_scv)

        // Keys sit on a four-column grid addressed by column and row. The slots at column 3, rows
        // 1 and 2 are replaced by updateDisplay: next or flip, and minus or calc, depending on the
        // mode and the focused unit.
        keypad = KeypadView(hostContext, keypadContainer)
        val keypadListener = keyListener
        keypad.addTextKey("7", 0, 0, "7", keypadListener)
        keypad.addTextKey("8", 1, 0, "8", keypadListener)
        keypad.addTextKey("9", 2, 0, "9", keypadListener)
        keypad.addIconKey("erase", 3, 0, R.drawable.ic_key_erase, 1, keypadListener)
        keypad.addTextKey("4", 0, 1, "4", keypadListener)
        keypad.addTextKey("5", 1, 1, "5", keypadListener)
        keypad.addTextKey("6", 2, 1, "6", keypadListener)
        keypad.addIconKey("flip", 3, 1, R.drawable.ic_key_flip, 1, keypadListener)
        keypad.addTextKey("1", 0, 2, "1", keypadListener)
        keypad.addTextKey("2", 1, 2, "2", keypadListener)
        keypad.addTextKey("3", 2, 2, "3", keypadListener)
        keypad.addIconKey("calc", 3, 2, R.drawable.ic_key_calc, 1, keypadListener)
        keypad.addTextKey("0", 0, 3, "0", keypadListener)
        keypad.addTextKey("00", 1, 3, "00", keypadListener)
        // The key face shows the locale separator, but its tag "colon" always makes appendDecimal
        // add '.' to the buffer.
        keypad.addTextKey("colon", 2, 3, decimalSeparator.toString(), keypadListener)
        keypad.addIconKey("clear", 3, 3, R.drawable.ic_key_clear, 1, keypadListener)
        // Long presses on erase and flip go to flipListener instead of the shared keyListener.
        keypad.setKeyLongClickListener("erase", flipListener)
        keypad.setKeyLongClickListener("flip", flipListener)

        // Layout and styling run only after all sixteen keys are added.
        keypad.layoutKeys()
        keypad.applyKeyStyle()

        // Formula text
        view.findViewById<TextView>(R.id.lbl_from_untf).setTextColor(ThemeUtils.getTextColor(themeIndex, true))
        view.findViewById<TextView>(R.id.lbl_to_untf).setTextColor(ThemeUtils.getTextColor(themeIndex, true))
        formulaText = view.findViewById<TextView>(R.id.lbl_frm_unt)
        formulaText.setTextColor(ThemeUtils.getTextColor(themeIndex, true))
        // The formula line is limited to two lines. updateDisplay keeps each half of it unbroken.
        CalculatorUtils.setLineLimit(formulaText, 2, null)

        // ── Basic mode views ──
        fromButton = view.findViewById<Button>(R.id.but_from_unt)
        CalculatorUtils.setLineLimit(fromButton, 1, TextUtils.TruncateAt.END)
        // Each field button reports its own id (0 and 1 here, 2 to 5 for the advanced buttons).
        // The buttons are not focusable, so keyboard focus stays with the value edits.
        fromButton.setOnClickListener(KeyClickListener(0, this))
        ThemeUtils.applyBackground(hostContext, fromButton, themeIndex, pad, 0, pad, 0, true)
        fromButton.setTextColor(ThemeUtils.getTextColor(themeIndex, true))
        fromButton.setFocusable(false)
        // The tint is cleared so the background that ThemeUtils.applyBackground set is drawn
        // without tint.
        fromButton.setBackgroundTintList(null)
        fromButton.setBackgroundTintMode(null)
        fromButton.setTypeface(Typeface.DEFAULT, Typeface.NORMAL)

        toButton = view.findViewById<Button>(R.id.but_to_unt)
        CalculatorUtils.setLineLimit(toButton, 1, TextUtils.TruncateAt.END)
        toButton.setOnClickListener(KeyClickListener(1, this))
        ThemeUtils.applyBackground(hostContext, toButton, themeIndex, pad, 0, pad, 0, true)
        toButton.setTextColor(ThemeUtils.getTextColor(themeIndex, true))
        toButton.setFocusable(false)
        toButton.setBackgroundTintList(null)
        toButton.setBackgroundTintMode(null)
        toButton.setTypeface(Typeface.DEFAULT, Typeface.NORMAL)

        // ── Advanced mode views ──
        advButtonA = view.findViewById<Button>(R.id.but_advf_unt)
        // The advanced buttons get the same styling as the basic ones, with listener ids 2 to 5 in
        // order A to D.
        CalculatorUtils.setLineLimit(advButtonA, 1, TextUtils.TruncateAt.END)
        ThemeUtils.applyBackground(hostContext, advButtonA, themeIndex, pad, 0, pad, 0, true)
        advButtonA.setTextColor(ThemeUtils.getTextColor(themeIndex, true))
        advButtonA.setFocusable(false)
        advButtonA.setOnClickListener(KeyClickListener(2, this))
        advButtonA.setBackgroundTintList(null)
        advButtonA.setBackgroundTintMode(null)
        advButtonA.setTypeface(Typeface.DEFAULT, Typeface.NORMAL)

        advButtonB = view.findViewById<Button>(R.id.but_advt_unt)
        CalculatorUtils.setLineLimit(advButtonB, 1, TextUtils.TruncateAt.END)
        ThemeUtils.applyBackground(hostContext, advButtonB, themeIndex, pad, 0, pad, 0, true)
        advButtonB.setTextColor(ThemeUtils.getTextColor(themeIndex, true))
        advButtonB.setFocusable(false)
        advButtonB.setOnClickListener(KeyClickListener(3, this))
        advButtonB.setBackgroundTintList(null)
        advButtonB.setBackgroundTintMode(null)
        advButtonB.setTypeface(Typeface.DEFAULT, Typeface.NORMAL)

        advButtonC = view.findViewById<Button>(R.id.but_advc_unt)
        CalculatorUtils.setLineLimit(advButtonC, 1, TextUtils.TruncateAt.END)
        ThemeUtils.applyBackground(hostContext, advButtonC, themeIndex, pad, 0, pad, 0, true)
        advButtonC.setTextColor(ThemeUtils.getTextColor(themeIndex, true))
        advButtonC.setFocusable(false)
        advButtonC.setOnClickListener(KeyClickListener(4, this))
        advButtonC.setBackgroundTintList(null)
        advButtonC.setBackgroundTintMode(null)
        advButtonC.setTypeface(Typeface.DEFAULT, Typeface.NORMAL)

        advButtonD = view.findViewById<Button>(R.id.but_advfd_unt)
        CalculatorUtils.setLineLimit(advButtonD, 1, TextUtils.TruncateAt.END)
        ThemeUtils.applyBackground(hostContext, advButtonD, themeIndex, pad, 0, pad, 0, true)
        advButtonD.setTextColor(ThemeUtils.getTextColor(themeIndex, true))
        advButtonD.setFocusable(false)
        advButtonD.setOnClickListener(KeyClickListener(5, this))
        advButtonD.setBackgroundTintList(null)
        advButtonD.setBackgroundTintMode(null)
        advButtonD.setTypeface(Typeface.DEFAULT, Typeface.NORMAL)

        // Setup value edits
        val editList = listOf(
            view.findViewById<CSVGetValueEditText>(R.id.val_from_unt).also { fromValueEdit = it } to 0,
            view.findViewById<CSVGetValueEditText>(R.id.val_to_unt).also { toValueEdit = it } to toIndex,
            view.findViewById<CSVGetValueEditText>(R.id.val_advf_unt).also { advValueEditA = it } to advIndexA,
            view.findViewById<CSVGetValueEditText>(R.id.val_advt_unt).also { advValueEditB = it } to advIndexB,
            view.findViewById<CSVGetValueEditText>(R.id.val_advc_unt).also { advValueEditC = it } to advIndexC,
            view.findViewById<CSVGetValueEditText>(R.id.val_advfd_unt).also { advValueEditD = it } to advIndexD,
        )
        // Each edit is paired with its focus index, so setupValueEdit can bind listeners that tell
        // which field was touched.
        editList.forEach { (edit, focusIdx) ->
            edit.setTextColor(ThemeUtils.getTextColor(themeIndex, true))
            setupValueEdit(edit, focusIdx)
        }

        // loadUnits runs before the mode is chosen because it restores the advanced codes that the
        // when below checks for emptiness.
        loadUnits()
        // The flag ensures the background task starts at most once per view. ensureDialogReady
        // checks the same flag before starting it.
        if (!unitsLoadStarted) {
            unitsLoadStarted = true
            Thread(BackgroundTask(2, this)).start()
        }

        // Determine initial mode from focus index
        when (focusIndex) {
            // A stored 0 or 1 means basic mode. Stored 10 to 13 mean advanced mode, with an empty
            // code replaced by "ULCMT" for that field.
            0, toIndex -> {
                advancedMode = false
            }
            advIndexA -> {
                advancedMode = true
                if (advUnitA.isEmpty()) advUnitA = "ULCMT"
            }
            advIndexB -> {
                advancedMode = true
                if (advUnitB.isEmpty()) advUnitB = "ULCMT"
            }
            advIndexC -> {
                advancedMode = true
                if (advUnitC.isEmpty()) advUnitC = "ULCMT"
            }
            advIndexD -> {
                advancedMode = true
                if (advUnitD.isEmpty()) advUnitD = "ULCMT"
            }
            else -> {
                advancedMode = false
                // Any other stored number falls back to basic mode with the from field focused.
                focusIndex = 0
            }
        }
        // setAdvancedMode applies layout visibility, restores the focus for the mode and
        // recalculates, which also performs the first updateDisplay.
        setAdvancedMode(advancedMode)
    }

    override fun onResume() {
        super.onResume()
        try {
            // Values are restored only when the SaveLast preference is on. Each preference read
            // falls back to a default if it throws.
            val enterWithSaved = try { prefs?.getBoolean("SaveLast", false) ?: false } catch (e: Exception) { false }
            if (enterWithSaved) {
                val savedRefer = try { prefs?.getString("SAVE_LAST_UNIT_ADV_REFER", "") ?: "" } catch (e: Exception) { "" }
                // A missing or non-numeric index falls back to advIndexA, and so does any number
                // outside 10 to 13. The restored advanced value therefore always lands in one of
                // the four advanced buffers.
                var referIndex = try { Integer.parseInt(savedRefer) } catch (e: Exception) { advIndexA }
                if (referIndex != advIndexA && referIndex != advIndexB && referIndex != advIndexC && referIndex != advIndexD) referIndex = advIndexA
                val advValue = try { prefs?.getString("SAVE_LAST_UNIT_ADV_VALUE", "") ?: "" } catch (e: Exception) { "" }
                when (referIndex) {
                    advIndexA -> advTextA = advValue
                    advIndexB -> advTextB = advValue
                    advIndexC -> advTextC = advValue
                    advIndexD -> advTextD = advValue
                }
                // In advanced mode the restored field becomes the source for recalculate. In basic
                // mode it is only remembered for the next switch to advanced.
                if (advancedMode) focusIndex = referIndex else savedAdvFocus = referIndex

                var savedValue = ""
                try {
                    val string = prefs?.getString("SAVE_LAST_UNIT_VALUE", "")
                    if (string != null) savedValue = string
                } catch (e: Exception) {}
                // Only the from value is kept for basic mode. When focus is on the from field,
                // recalculate rebuilds the to value from it.
                fromText = savedValue
                recalculate()
            }
        } catch (ignored: Exception) {
        } finally {
            // The counter check runs in finally, so it happens even when restoring throws.
            resetSubclearCounter()
        }
        // The display is refreshed on every resume, whether or not anything was restored.
        updateDisplay()
    }

    override fun onPause() {
        try {
            val edit = prefs!!.edit()
            // In basic mode, the advanced field to save is the one remembered in savedAdvFocus.
            // Any index outside 10 to 13 becomes advIndexA, the same rule onResume applies.
            var focusRefer = if (advancedMode) focusIndex else savedAdvFocus
            if (focusRefer != advIndexA && focusRefer != advIndexB && focusRefer != advIndexC && focusRefer != advIndexD) focusRefer = advIndexA
            val currentAdvValue = when (focusRefer) {
                advIndexA -> advTextA
                advIndexB -> advTextB
                advIndexC -> advTextC
                else -> advTextD
            }
            val saveLast = try { prefs?.getBoolean("SaveLast", false) ?: false } catch (e: Exception) { false }
            // With SaveLast on, the from buffer and one advanced buffer with its index are
            // written. With it off, those three keys are removed so a later resume restores
            // nothing stale.
            if (saveLast) {
                edit.putString("SAVE_LAST_UNIT_VALUE", fromText)
                    .putString("SAVE_LAST_UNIT_ADV_REFER", focusRefer.toString())
                    .putString("SAVE_LAST_UNIT_ADV_VALUE", currentAdvValue)
            } else {
                edit.remove("SAVE_LAST_UNIT_VALUE").remove("SAVE_LAST_UNIT_ADV_REFER").remove("SAVE_LAST_UNIT_ADV_VALUE")
            }
            // apply writes asynchronously, so pausing is not blocked on storage. Any failure, such
            // as prefs being null, is swallowed.
            edit.apply()
        } catch (ignored: Exception) {}
        super.onPause()
    }

    // ── Key dispatch ──────────────────────────────────────────────────────────

    // Maps keypad key tags to action codes
    fun handleKey(k: String) {
        // Turns key tags from the keypad and hardware keys into the numeric action codes of
        // onKeyAction. The alpha keys act only in basic mode, and unknown tags are ignored.
        when (k) {
            "0"  -> onKeyAction(0)
            "00" -> onKeyAction(10)
            "1"  -> onKeyAction(1)
            "2"  -> onKeyAction(2)
            "3"  -> onKeyAction(3)
            "4"  -> onKeyAction(4)
            "5"  -> onKeyAction(5)
            "6"  -> onKeyAction(6)
            "7"  -> onKeyAction(7)
            "8"  -> onKeyAction(8)
            "9"  -> onKeyAction(9)
            "colon" -> onKeyAction(11)
            "erase" -> onKeyAction(12)
            "flip", "tab" -> onKeyAction(13)
            "clear", "erase_long" -> onKeyAction(14)
            "minus" -> onKeyAction(17)
            "calc" -> onKeyAction(19)
            "flip_long" -> onKeyAction(25)
            "colon_period" -> {
                // The two separator tags let a hardware period or comma key act as the decimal key
                // only when it matches the locale separator. The other character is ignored.
                if (decimalSeparator.toString() == ".") onKeyAction(11)
            }
            "colon_comma" -> {
                if (decimalSeparator.toString() != ".") onKeyAction(11)
            }
            "cursor_up" -> onKeyAction(21)
            "next", "cursor_down" -> onKeyAction(22)
            "alpha_a" -> if (!advancedMode) onAlphaKey(0)
            "alpha_f" -> if (!advancedMode) startBackgroundLoad()
            "alpha_z" -> if (!advancedMode) onAlphaZ(toIndex)
        }
    }

    fun onKeyAction(keyCode: Int) {
        // Codes 0 to 10 append digits, 11 adds the point, 12 erases, 13 swaps units, 14 clears, 17
        // starts a negative value, 19 opens the value dialog, 21 and 22 move focus, and 25 swaps
        // values together with units. Every case edits only the buffer chosen by focusIndex, or
        // the whole current mode.
        when (keyCode) {
            in 0..10 -> {
                // Code 10 comes from the "00" key. CalculatorUtils.digitString turns the code into
                // the text that appendDigit adds.
                val digit = CalculatorUtils.digitString(keyCode, 10)
                when (focusIndex) {
                    0 -> {
                        // The sign is taken off before appendDigit and put back afterwards. For
                        // example, "-12" with digit 3 sends "12" to appendDigit and, if that
                        // returns "123", becomes "-123". Only a leading '-' is kept.
                        val sign = if (fromText.startsWith("-")) "-" else ""
                        fromText = StringUtils.concat(sign, SharedHelpers.appendDigit(fromText.replace("-", ""), digit, false))
                        // The 12-character cap counts the sign, so a negative value keeps one
                        // digit fewer than a positive one.
                        if (fromText.length > 12) fromText = fromText.substring(0, 12)
                        recalculate()
                    }
                    toIndex -> {
                        val sign = if (toText.startsWith("-")) "-" else ""
                        toText = StringUtils.concat(sign, SharedHelpers.appendDigit(toText.replace("-", ""), digit, false))
                        if (toText.length > 12) toText = toText.substring(0, 12)
                        recalculate()
                    }
                    advIndexA -> {
                        val sign = if (advTextA.startsWith("-")) "-" else ""
                        advTextA = StringUtils.concat(sign, SharedHelpers.appendDigit(advTextA.replace("-", ""), digit, false))
                        if (advTextA.length > 12) advTextA = advTextA.substring(0, 12)
                        recalculate()
                    }
                    advIndexB -> {
                        val sign = if (advTextB.startsWith("-")) "-" else ""
                        advTextB = StringUtils.concat(sign, SharedHelpers.appendDigit(advTextB.replace("-", ""), digit, false))
                        if (advTextB.length > 12) advTextB = advTextB.substring(0, 12)
                        recalculate()
                    }
                    advIndexC -> {
                        val sign = if (advTextC.startsWith("-")) "-" else ""
                        advTextC = StringUtils.concat(sign, SharedHelpers.appendDigit(advTextC.replace("-", ""), digit, false))
                        if (advTextC.length > 12) advTextC = advTextC.substring(0, 12)
                        recalculate()
                    }
                    advIndexD -> {
                        val sign = if (advTextD.startsWith("-")) "-" else ""
                        advTextD = StringUtils.concat(sign, SharedHelpers.appendDigit(advTextD.replace("-", ""), digit, false))
                        if (advTextD.length > 12) advTextD = advTextD.substring(0, 12)
                        recalculate()
                    }
                }
            }
            // A trailing point does not change the value, so only the display is refreshed and the
            // other fields are not converted again.
            11 -> when (focusIndex) {
                0 -> { fromText = appendDecimal(fromText); updateDisplay() }
                toIndex -> { toText = appendDecimal(toText); updateDisplay() }
                advIndexA -> { advTextA = appendDecimal(advTextA); updateDisplay() }
                advIndexB -> { advTextB = appendDecimal(advTextB); updateDisplay() }
                advIndexC -> { advTextC = appendDecimal(advTextC); updateDisplay() }
                advIndexD -> { advTextD = appendDecimal(advTextD); updateDisplay() }
            }
            // The focused buffer is shortened through StringUtils.dropChars. recalculate runs even
            // when the buffer was already empty, and then it clears the dependent fields.
            12 -> when (focusIndex) {
                0 -> { if (fromText.isNotEmpty()) { fromText = StringUtils.dropChars(1, 0, fromText) }; recalculate() }
                toIndex -> { if (toText.isNotEmpty()) { toText = StringUtils.dropChars(1, 0, toText) }; recalculate() }
                advIndexA -> { if (advTextA.isNotEmpty()) { advTextA = StringUtils.dropChars(1, 0, advTextA) }; recalculate() }
                advIndexB -> { if (advTextB.isNotEmpty()) { advTextB = StringUtils.dropChars(1, 0, advTextB) }; recalculate() }
                advIndexC -> { if (advTextC.isNotEmpty()) { advTextC = StringUtils.dropChars(1, 0, advTextC) }; recalculate() }
                advIndexD -> { if (advTextD.isNotEmpty()) { advTextD = StringUtils.dropChars(1, 0, advTextD) }; recalculate() }
            }
            // Only the unit codes swap, and the typed value stays in its field. recalculate then
            // converts it again from the focused side. Advanced mode ignores this key.
            13 -> {
                if (!advancedMode) {
                    // Swap units only
                    val tmpUnit = fromUnit
                    fromUnit = toUnit; toUnit = tmpUnit
                    saveUnitSelection()
                    recalculate()
                }
            }
            14 -> {
                // The count and analytics depend on fromText even in advanced mode. If the window
                // has expired, resetSubclearCounter sets the count to -1, so the increment gives 0
                // and no event is sent. A second clear within the window, with fromText filled
                // again, gives 1 and logs the event. logAction is called on every counted clear.
                if (fromText.length != 0) {
                    resetSubclearCounter()
                    subclearCount++
                    if (subclearCount >= 1) hostContext?.let { FirebaseAnalytics.getInstance(it).logEvent("user_action_subclear_unt", null) }
                    PickerDialogHelper.logAction(hostContext, "subclear", subclearCount, null)
                }
                // Clearing empties every buffer of the current mode. The buffers of the other mode
                // keep their text.
                if (advancedMode) { advTextA = ""; advTextB = ""; advTextC = ""; advTextD = "" }
                else { fromText = ""; toText = "" }
                updateDisplay()
            }
            // A minus goes only into an empty buffer. recalculate treats a lone "-" as no value,
            // so the dependent fields are blanked. updateDisplay later removes '-' from fields
            // whose unit is not special.
            17 -> when (focusIndex) {
                0 -> { if (fromText.isEmpty()) fromText = "-"; recalculate() }
                toIndex -> { if (toText.isEmpty()) toText = "-"; recalculate() }
                advIndexA -> { if (advTextA.isEmpty()) advTextA = "-"; recalculate() }
                advIndexB -> { if (advTextB.isEmpty()) advTextB = "-"; recalculate() }
                advIndexC -> { if (advTextC.isEmpty()) advTextC = "-"; recalculate() }
                advIndexD -> { if (advTextD.isEmpty()) advTextD = "-"; recalculate() }
            }
            // updateDisplay shows the minus key in the calc key's slot for special units, so this
            // action is only reached from the keypad while the focused unit is not special.
            19 -> {
                when (focusIndex) {
                    0 -> showFromUnitDialog()
                    toIndex -> showToUnitDialog()
                    advIndexA -> showAdvUnitDialog(advIndexA)
                    advIndexB -> showAdvUnitDialog(advIndexB)
                    advIndexC -> showAdvUnitDialog(advIndexC)
                    advIndexD -> showAdvUnitDialog(advIndexD)
                }
            }
            // In basic mode, up always selects the from field.
            21 -> {
                if (advancedMode) {
                    // Move focus up, wrapping around and skipping fields without a unit
                    do {
                        // Worked trace: from 10, the index drops to 9 and wraps to 13. If advUnitD
                        // is empty the loop continues to 12, and it stops there if advUnitC is
                        // set. A always stops the loop, so it ends even when B, C and D are all
                        // unused.
                        focusIndex--
                        if (focusIndex == advIndexA - 1) focusIndex = advIndexD
                    } while ((focusIndex != advIndexD || advUnitD.length <= 0) && (focusIndex != advIndexC || advUnitC.length <= 0)
                        && (focusIndex != advIndexB || advUnitB.length <= 0) && focusIndex != advIndexA)
                } else focusIndex = 0
                updateDisplay()
            }
            // In basic mode, down always selects the to field.
            22 -> {
                if (advancedMode) {
                    // Move focus down, wrapping around and skipping fields without a unit
                    var next: Int
                    do {
                        // Worked trace: from 10 with advUnitB empty, the index moves to 11 and
                        // goes on to 12, where it stops if advUnitC is set. From 13, next is 14,
                        // which wraps to advIndexA and leaves the loop at once.
                        next = focusIndex + 1
                        focusIndex = next
                        if (next > advIndexD) {
                            focusIndex = advIndexA
                            break
                        }
                    } while ((next != advIndexB || advUnitB.length <= 0) && (focusIndex != advIndexC || advUnitC.length <= 0)
                        && (focusIndex != advIndexD || advUnitD.length <= 0))
                } else focusIndex = toIndex
                updateDisplay()
            }
            // Values move together with their units, so each field still shows a matching pair and
            // no conversion is needed, only a saved selection and a redraw.
            25 -> {
                if (!advancedMode) {
                    val tmp = fromText
                    fromText = toText; toText = tmp
                    // Swap units too
                    val tmpUnit = fromUnit
                    fromUnit = toUnit; toUnit = tmpUnit
                    saveUnitSelection()
                    updateDisplay()
                }
            }
        }
    }

    /**
     * Examples: "" becomes "0.", "-" becomes "-0.", "12" becomes "12.", and "1.5" stays unchanged.
     * A buffer of 12 characters also stays unchanged, so the point never pushes it past the digit
     * cap.
     */
    private fun appendDecimal(current: String): String {
        if (SharedHelpers.trimmedLength(current) == 0) return "0."
        return when {
            current == "-" -> "-0."
            // Mapping '.' to "colon" and then searching for it amounts to asking whether the
            // buffer already holds a point.
            current.isNotEmpty() && !current.replace(".", "colon").contains("colon") && current.length < 12 -> StringUtils.concat(current, ".")
            else -> current
        }
    }

    // ── Advanced toggle ───────────────────────────────────────────────────────

    fun setAdvancedMode(adv: Boolean) {
        // The focus for the mode being left is saved only if it belongs to that mode. The focus
        // saved for the mode being entered is then restored.
        advancedMode = adv
        // The menu is rebuilt because its content can depend on advancedMode.
        activity?.invalidateMenu()
        var storedFocus = advIndexA
        if (advancedMode) {
            if (focusIndex == 0 || focusIndex == toIndex) savedBasicFocus = focusIndex
            advancedLayout.visibility = View.VISIBLE
            basicLayout.visibility    = View.GONE
            focusIndex = savedAdvFocus
        } else {
            if (focusIndex == advIndexA || focusIndex == advIndexB || focusIndex == advIndexC || focusIndex == advIndexD) savedAdvFocus = focusIndex
            basicLayout.visibility    = View.VISIBLE
            advancedLayout.visibility = View.GONE
            focusIndex = savedBasicFocus
            storedFocus = 0
        }
        // The stored value records the mode only: advIndexA for advanced, 0 for basic, whatever
        // field is focused. onViewCreated reads it back to choose the mode.
        prefs!!.edit()
            .putString("SAVE_LAST_UNIT_FOCUS", String.format(Locale.US, "%d", storedFocus))
            .apply()
        // The restored focus field becomes the source, and the other fields of this mode are
        // converted again from it.
        recalculate()
    }

    // ── Display update ────────────────────────────────────────────────────────

    fun getUnitCodeAt(idx: Int): String = when (idx) {
        // Any other index yields "", which isSpecialUnit rejects.
        0 -> fromUnit
        toIndex -> toUnit
        advIndexA -> advUnitA
        advIndexB -> advUnitB
        advIndexC -> advUnitC
        advIndexD -> advUnitD
        else -> ""
    }

    fun focusCurrentField() {
        // Focus is requested only while the fragment is resumed, so updates made during
        // onViewCreated do not move keyboard focus.
        if (!isResumed) return
        when (focusIndex) {
            0 -> fromValueEdit.requestFocus()
            toIndex -> toValueEdit.requestFocus()
            advIndexA -> advValueEditA.requestFocus()
            advIndexB -> advValueEditB.requestFocus()
            advIndexC -> advValueEditC.requestFocus()
            advIndexD -> advValueEditD.requestFocus()
        }
    }

    fun updateDisplay() {
        // Rebuilds everything from the buffers and unit codes. Callers change buffers first and
        // call this last.
        val pad = hostContext!!.resources.getDimensionPixelSize(R.dimen.edit_padding_horizontal)
        val currentFieldUnit = getUnitCodeAt(focusIndex)
        focusCurrentField()
        // The calc key becomes the minus key only when the focused unit is special, so negative
        // input is offered only where isSpecialUnit allows it.
        if (isSpecialUnit(currentFieldUnit)) {
            keypad.addIconKey("minus", 3, 2, R.drawable.ic_key_minus, 1, keyListener)
        } else {
            keypad.addIconKey("calc", 3, 2, R.drawable.ic_key_calc, 1, keyListener)
        }

        if (advancedMode) {
            // A buffer holding '-' under a unit that is not special is cleared. This drops a minus
            // that was typed before the unit changed.
            if (!isSpecialUnit(advUnitA) && advTextA.contains("-")) advTextA = ""
            if (!isSpecialUnit(advUnitB) && advTextB.contains("-")) advTextB = ""
            if (!isSpecialUnit(advUnitC) && advTextC.contains("-")) advTextC = ""
            if (!isSpecialUnit(advUnitD) && advTextD.contains("-")) advTextD = ""
            // Advanced mode puts a next key without a long press in the flip slot. The basic
            // branch puts flip and its long-press listener back.
            keypad.addIconKey("next", 3, 1, R.drawable.ic_key_next, 1, keyListener)
            keypad.setKeyLongClickListener("next", null)
            advButtonA.text = getUnitLabel(advUnitA)
            advButtonB.text = getUnitLabel(advUnitB)
            advButtonC.text = getUnitLabel(advUnitC)
            advButtonD.text = getUnitLabel(advUnitD)
            // A lone "-" shows as U+2212. Other buffers go through formatNumber, and any ASCII '-'
            // in the result is then replaced with U+2212.
            val formattedA = if (advTextA == "-") "\u2212" else PickerDialogHelper.formatNumber(advTextA, numberFormat, decimalSeparator, false)
            // When formatNumber returns exactly the literal "bGBr", the field is shown empty.
            advValueEditA.setText(if (formattedA == "bGBr") "" else formattedA.replace("-", "\u2212"))
            // The cursor is moved to the end after each setText, so the next typed digit appears
            // where it is appended.
            SharedHelpers.moveCursorToEnd(advValueEditA, advValueEditA)
            val formattedB = if (advTextB == "-") "\u2212" else PickerDialogHelper.formatNumber(advTextB, numberFormat, decimalSeparator, false)
            advValueEditB.setText(if (formattedB == "bGBr") "" else formattedB.replace("-", "\u2212"))
            SharedHelpers.moveCursorToEnd(advValueEditB, advValueEditB)
            val formattedC = if (advTextC == "-") "\u2212" else PickerDialogHelper.formatNumber(advTextC, numberFormat, decimalSeparator, false)
            advValueEditC.setText(if (formattedC == "bGBr") "" else formattedC.replace("-", "\u2212"))
            SharedHelpers.moveCursorToEnd(advValueEditC, advValueEditC)
            val formattedD = if (advTextD == "-") "\u2212" else PickerDialogHelper.formatNumber(advTextD, numberFormat, decimalSeparator, false)
            advValueEditD.setText(if (formattedD == "bGBr") "" else formattedD.replace("-", "\u2212"))
            SharedHelpers.moveCursorToEnd(advValueEditD, advValueEditD)
            // All four edits get the plain background first, then only the focused one gets the
            // focus background. Exactly one field is highlighted whenever the focus is in 10 to
            // 13.
            ThemeUtils.applyBackground(hostContext, advValueEditA, themeIndex, pad, 0, pad, 0, false)
            ThemeUtils.applyBackground(hostContext, advValueEditB, themeIndex, pad, 0, pad, 0, false)
            ThemeUtils.applyBackground(hostContext, advValueEditC, themeIndex, pad, 0, pad, 0, false)
            ThemeUtils.applyBackground(hostContext, advValueEditD, themeIndex, pad, 0, pad, 0, false)
            when (focusIndex) {
                advIndexA->ThemeUtils.applyFocusBackground(hostContext, advValueEditA, themeIndex, pad, pad)
                advIndexB->ThemeUtils.applyFocusBackground(hostContext, advValueEditB, themeIndex, pad, pad)
                advIndexC->ThemeUtils.applyFocusBackground(hostContext, advValueEditC, themeIndex, pad, pad)
                advIndexD->ThemeUtils.applyFocusBackground(hostContext, advValueEditD, themeIndex, pad, pad)
            }
        } else {
            val codeA = fromUnit
            val codeB = toUnit
            val labelA = getUnitLabel(codeA)
            val labelB = getUnitLabel(codeB)
            val nameA = getUnitGroup(codeA)
            if (!isSpecialUnit(codeA) && fromText.contains("-")) fromText = ""
            if (!isSpecialUnit(codeB) && toText.contains("-")) toText = ""
            keypad.addIconKey("flip", 3, 1, R.drawable.ic_key_flip, 1, keyListener)
            keypad.setKeyLongClickListener("flip", flipListener)
            fromButton.text = labelA
            toButton.text = labelB
            // The formula line is left empty for the GTEMP and GFEFC groups and for the two dB
            // codes. convertValue handles those through offsets, reciprocals or logarithms, so a
            // single ratio does not describe them.
            if (nameA == "GTEMP" || nameA == "GFEFC" || codeA == "UODBM" || codeA == "UODBW" || codeB == "UODBM" || codeB == "UODBW") {
                formulaText.text = ""
            } else {
                // Formula of the form "* 1 <from> = <value> <to>" with non-breaking spaces
                val fromPart = fromPartTemplate.replace(fromCodePlaceholder, labelA)
                // The formula shows what one unit of the from code converts to, computed by the
                // same convertValue the fields use.
                val outputVal = PickerDialogHelper.formatNumber(convertValue("1", codeA, codeB), numberFormat, decimalSeparator, false)
                val toPart = toPartTemplate.replace(toValuePlaceholder, outputVal).replace(toCodePlaceholder, labelB)
                // Spaces inside each half become non-breaking spaces, so the formula can wrap only
                // at the single ordinary space between the halves.
                formulaText.text = formulaTemplate.replace(formulaPartA, fromPart.replace(" ", "\u00a0")).replace(formulaPartB, toPart.replace(" ", "\u00a0"))
            }
            val formattedFrom = if (fromText == "-") "\u2212" else PickerDialogHelper.formatNumber(fromText, numberFormat, decimalSeparator, false)
            fromValueEdit.setText(if (formattedFrom == "bGBr") "" else formattedFrom.replace("-", "\u2212"))
            SharedHelpers.moveCursorToEnd(fromValueEdit, fromValueEdit)
            val formattedTo = if (toText == "-") "\u2212" else PickerDialogHelper.formatNumber(toText, numberFormat, decimalSeparator, false)
            toValueEdit.setText(if (formattedTo == "bGBr") "" else formattedTo.replace("-", "\u2212"))
            SharedHelpers.moveCursorToEnd(toValueEdit, toValueEdit)
            ThemeUtils.applyBackground(hostContext, fromValueEdit, themeIndex, pad, 0, pad, 0, false)
            ThemeUtils.applyBackground(hostContext, toValueEdit, themeIndex, pad, 0, pad, 0, false)
            when (focusIndex) {
                0->ThemeUtils.applyFocusBackground(hostContext, fromValueEdit, themeIndex, pad, pad)
                toIndex->ThemeUtils.applyFocusBackground(hostContext, toValueEdit, themeIndex, pad, pad)
            }
        }
    }

    fun recalculate() {
        when (focusIndex) {
            // The focused field is the source and the other field is derived from it. An empty
            // source or a lone "-" clears the other field.
            0 -> toText = if (fromText.length > 0 && fromText != "-") convertValue(fromText, fromUnit, toUnit) else ""
            toIndex -> fromText = if (toText.length > 0 && toText != "-") convertValue(toText, toUnit, fromUnit) else ""
            advIndexA -> {
                // Each other advanced field is converted straight from the source, not through a
                // chain. A field without a unit, or a source that is empty or just "-", gets an
                // empty buffer.
                advTextB = if (advUnitB.length > 0 && advTextA.length > 0 && advTextA != "-") convertValue(advTextA, advUnitA, advUnitB) else ""
                advTextC = if (advUnitC.length > 0 && advTextA.length > 0 && advTextA != "-") convertValue(advTextA, advUnitA, advUnitC) else ""
                advTextD = if (advUnitD.length > 0 && advTextA.length > 0 && advTextA != "-") convertValue(advTextA, advUnitA, advUnitD) else ""
            }
            advIndexB -> {
                advTextA = if (advUnitA.length > 0 && advTextB.length > 0 && advTextB != "-") convertValue(advTextB, advUnitB, advUnitA) else ""
                advTextC = if (advUnitC.length > 0 && advTextB.length > 0 && advTextB != "-") convertValue(advTextB, advUnitB, advUnitC) else ""
                advTextD = if (advUnitD.length > 0 && advTextB.length > 0 && advTextB != "-") convertValue(advTextB, advUnitB, advUnitD) else ""
            }
            advIndexC -> {
                advTextA = if (advUnitA.length > 0 && advTextC.length > 0 && advTextC != "-") convertValue(advTextC, advUnitC, advUnitA) else ""
                advTextB = if (advUnitB.length > 0 && advTextC.length > 0 && advTextC != "-") convertValue(advTextC, advUnitC, advUnitB) else ""
                advTextD = if (advUnitD.length > 0 && advTextC.length > 0 && advTextC != "-") convertValue(advTextC, advUnitC, advUnitD) else ""
            }
            advIndexD -> {
                advTextA = if (advUnitA.length > 0 && advTextD.length > 0 && advTextD != "-") convertValue(advTextD, advUnitD, advUnitA) else ""
                advTextB = if (advUnitB.length > 0 && advTextD.length > 0 && advTextD != "-") convertValue(advTextD, advUnitD, advUnitB) else ""
                advTextC = if (advUnitC.length > 0 && advTextD.length > 0 && advTextD != "-") convertValue(advTextD, advUnitD, advUnitC) else ""
            }
        }
        updateDisplay()
    }

    // ── Subclear counter ─────────────────────────────────────────────────────
    fun resetSubclearCounter() {
        // Once CalculatorUtils.hasElapsed reports that 60 has passed since lastClearTime, the
        // count restarts at -1 if fromText holds text, otherwise at 0, and the window restarts
        // from now.
        if (CalculatorUtils.hasElapsed(lastClearTime, 60L)) {
            subclearCount = if (fromText.length > 0) -1 else 0
            lastClearTime = System.currentTimeMillis()
        }
    }

    // ── Unit lookup ───────────────────────────────────────────────────────────

    fun indexOfUnit(code: String): Int {
        // Returns -1 when no entry has the code.
        for (i in units.indices) if (units[i].code == code) return i
        return -1
    }

    /**
     * Returns the trimmed name of the first entry with this code, or "" when there is none.
     * getUnitGroup returns the group, and two codes are compatible when their groups match.
     */
    fun getUnitLabel(code: String): String {
        for (e in units) if (e.code == code) return e.name.trim()
        return ""
    }

    fun getUnitGroup(code: String): String {
        for (e in units) if (e.code == code) return e.group.trim()
        return ""
    }

    fun getFirstFactor(code: String): BigDecimal {
        // Both factor getters return BigDecimal.ONE for an unknown code, so the generic conversion
        // then uses a ratio of 1 for that side.
        for (e in units) if (e.code == code) return e.firstFactor
        return BigDecimal.ONE
    }

    fun getSecondFactor(code: String): BigDecimal {
        for (e in units) if (e.code == code) return e.secondFactor
        return BigDecimal.ONE
    }

    // Lowest value accepted for a unit (absolute zero for temperatures)
    fun getOffsetFor(code: String): DecimalValue {
        // Only the two temperature codes get a specific lower limit. Every other code gets
        // DecimalValue.DEFAULT_LIMIT.
        return when (code) {
            "UECST" -> celsiusZero
            "UEFHT" -> fahrenheitZero
            else -> DecimalValue.DEFAULT_LIMIT
        }
    }

    // ── Dialogs ───────────────────────────────────────────────────────────────

    fun showFromUnitDialog() {
        // The upper limit comes from 12 digits, the same cap the typed buffers use. The lower
        // limit depends on the unit.
        val maxVal = PickerDialogHelper.maxValueOfDigits(12)
        val minVal = getOffsetFor(fromUnit)
        // The from dialog reports through UnitDialogAction id 1, and the to dialog through id 0.
        ThemeUtils.showValueDialog(this, getUnitLabel(fromUnit), DecimalValue(fromText), maxVal, minVal, UnitDialogAction(1, this))
    }

    fun showToUnitDialog() {
        val maxVal = PickerDialogHelper.maxValueOfDigits(12)
        val minVal = getOffsetFor(toUnit)
        ThemeUtils.showValueDialog(this, getUnitLabel(toUnit), DecimalValue(toText), maxVal, minVal, UnitDialogAction(0, this))
    }

    fun showAdvUnitDialog(section: Int) {
        val maxVal = PickerDialogHelper.maxValueOfDigits(12)
        // The lower limit is worked out before the unit check, but a field with an empty code
        // returns before any dialog is shown.
        val offset = when (section) {
            advIndexA -> getOffsetFor(advUnitA)
            advIndexB -> getOffsetFor(advUnitB)
            advIndexC -> getOffsetFor(advUnitC)
            advIndexD -> getOffsetFor(advUnitD)
            else -> DecimalValue.DEFAULT_LIMIT
        }
        val label: String
        val currentValue: DecimalValue
        when (section) {
            advIndexA -> { if (advUnitA.isEmpty()) return; label = getUnitLabel(advUnitA); currentValue = DecimalValue(advTextA) }
            advIndexB -> { if (advUnitB.isEmpty()) return; label = getUnitLabel(advUnitB); currentValue = DecimalValue(advTextB) }
            advIndexC -> { if (advUnitC.isEmpty()) return; label = getUnitLabel(advUnitC); currentValue = DecimalValue(advTextC) }
            advIndexD -> { if (advUnitD.isEmpty()) return; label = getUnitLabel(advUnitD); currentValue = DecimalValue(advTextD) }
            else -> return
        }
        // The advanced value dialog reports through a UnitClickListener that carries the section
        // index and mode 1.
        ThemeUtils.showValueDialog(this, label, currentValue, maxVal, offset, UnitClickListener(section, 1, this))
    }

    fun setupValueEdit(edit: CSVGetValueEditText, focusIdx: Int) {
        // The edits are focusable single-line fields without suggestions. The listeners below
        // receive the field's focus index.
        edit.setInputType(InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS)
        edit.setFocusable(true)
        edit.setSingleLine(true)
        edit.setSimpleClickListener(ClickListener(focusIdx, this, 12))
        // A long press goes to UnitClickListener with mode 0 for that field, while hardware keys
        // share a HardwareKeyListener.
        edit.setLongClickListener(UnitClickListener(focusIdx, 0, this))
        edit.setHardwareKeyListener(HardwareKeyListener(this, 7))
    }

    fun loadUnits() {
        // The unit list and the lookup maps are rebuilt from scratch on each call, so calling it
        // again does not add duplicate entries.
        val cutList = ArrayList<String>()
        val groupMap = HashMap<String, String>()
        val baseGroupMap = HashMap<String, String>()
        units.clear(); cutList.clear(); groupMap.clear(); baseGroupMap.clear()
        // Without a context the method returns before reading resources. units is already cleared
        // at that point, and the unit codes are left as they were.
        val unitArray = hostContext?.resources?.getStringArray(R.array.unit) ?: return
        val cutArray = hostContext?.resources?.getStringArray(R.array.unit_cut) ?: return
        for (cut in cutArray) cutList.add(cut)

        for (s in unitArray) {
            // Each row is split on ':' into 7 fields for unit rows and 5 for cut rows. The fixed
            // indices below rely on splitFields returning that many fields.
            val sp = CalculatorUtils.splitFields(s, ':', 7, false)
            // Rows whose second field is "GROUP" define a group name, keyed by their first field.
            // Spaces are removed from the name, and a suffix field of "X" counts as empty.
            if (sp[1] == "GROUP") {
                val key = sp[0]
                val name = sp[2].replace(" ", "")
                val suffix = if (sp[4] == "X") "" else sp[4]
                groupMap[key] = "$name $suffix".trim()
            }
        }
        for (s in cutArray) {
            val sp = CalculatorUtils.splitFields(s, ':', 5, false)
            if (sp[1] == "GROUP") {
                val key = sp[0]
                val name = sp[2].replace(" ", "")
                val suffix = if (sp[4] == "X") "" else sp[4]
                baseGroupMap[key] = "$name $suffix".trim()
            }
        }

        // Every row of the unit array becomes an entry, with a search name built from its group,
        // its own fields and any matching cut row.
        for (s in unitArray) {
            val sp = CalculatorUtils.splitFields(s, ':', 7, false)
            var cutGroup = ""
            // The first cut row whose first field equals the unit code gives the extra cut words.
            // That row is then removed, so each cut row is used at most once.
            for (ci in cutList.indices) {
                val cut = CalculatorUtils.splitFields(cutList[ci], ':', 5, false)
                if (cut[0].trim() == sp[0].trim()) {
                    val baseGroup = baseGroupMap[cut[1]] ?: ""
                    // The cut text is the base group name, followed by cut fields 2, 3 and 4, with
                    // spaces squeezed out of fields 2 and 3 and "X" treated as empty.
                    cutGroup = ("$baseGroup ${cut[2].replace(" ", "").trim()} ${if (cut[3] == "X") "" else cut[3].replace(" ", "")}".trim() +
                        " " + (if (cut[4] == "X") "" else cut[4])).trim()
                    cutList.removeAt(ci); break
                }
            }
            val group = groupMap[sp[1]] ?: ""
            // The full name joins the group name, field 2, field 3 and field 4, using the same "X"
            // and space rules as the cut text.
            var fullName = ("$group ${sp[2].replace(" ", "")} ${if (sp[3] == "X") "" else sp[3].replace(" ", "")}".trim() +
                " " + (if (sp[4] == "X") "" else sp[4])).trim()
            // Add the accent-free spelling and the matching cut entry as extra search words
            val normalized = Normalizer.normalize(fullName, Normalizer.Form.NFD)
            // NFD splits accented letters into base letter plus combining marks. Removing the
            // marks and recomposing gives an accent-free spelling, so searches typed without
            // accents still match.
            val stripped = Regex("\\p{InCombiningDiacriticalMarks}+").replace(normalized, "")
            val recomposed = Normalizer.normalize(stripped, Normalizer.Form.NFC)
            val extras = CalculatorUtils.splitWords(false, "${recomposed.trim()} $cutGroup".trim(), ' ')
            // Only words not already contained in the full name are appended, so plain ASCII names
            // get no duplicates.
            for (ei in extras.indices) if (!fullName.contains(extras[ei])) fullName = fullName + " " + extras[ei]
            // Dots are removed from the final search name.
            fullName = fullName.replace(".", "").trim()
            val code = sp[0].trim(); val cat = sp[1].trim(); val lab = sp[2].trim(); val nm = sp[3].trim()
            val ms = sp[5].trim()
            // The two factors come from fields 5 and 6. An empty or non-numeric field leaves the
            // factor at 1.
            var factor = BigDecimal(1); try { factor = BigDecimal(ms) } catch (e: Exception) {}
            val ms2 = sp[6].trim()
            var factor2 = BigDecimal(1); try { factor2 = BigDecimal(ms2) } catch (e: Exception) {}
            units.add(EntryItem(code, cat, lab, nm, fullName, factor, factor2))
        }
        // Basic codes are restored from LastChoUni_From and LastChoUni_To, with the language-based
        // defaults used when a key is missing.
        var defFrom = getDefaultUnits().first
        try { prefs?.getString("LastChoUni_From", defFrom)?.let { defFrom = it } } catch (e: Exception) {}
        fromUnit = defFrom
        var defTo = getDefaultUnits().second
        try { prefs?.getString("LastChoUni_To", defTo)?.let { defTo = it } } catch (e: Exception) {}
        toUnit = defTo
        var fromValid = false; var toValid = false
        for (e in units) {
            val c = e.code
            if (!fromValid && c == fromUnit) fromValid = true
            if (!toValid && c == toUnit) toValid = true
            if (fromValid && toValid) break
        }
        // If either code is absent from the table, or the two codes belong to different groups,
        // both go back to the defaults and the defaults are saved.
        if (!fromValid || !toValid || getUnitGroup(fromUnit) != getUnitGroup(toUnit)) {
            fromUnit = getDefaultUnits().first; toUnit = getDefaultUnits().second; saveUnitSelection()
        }
        // Advanced A to C default to the three language-based codes. D defaults to empty, meaning
        // that field is unused.
        var defAdvA = getDefaultUnits().first
        try { prefs?.getString("SAVE_LAST_UNIT_ADV_CA", defAdvA)?.let { defAdvA = it } } catch (e: Exception) {}
        advUnitA = defAdvA
        var defAdvB = getDefaultUnits().second
        try { prefs?.getString("SAVE_LAST_UNIT_ADV_CB", defAdvB)?.let { defAdvB = it } } catch (e: Exception) {}
        advUnitB = defAdvB

        var defAdvC = getDefaultUnits().third
        try { prefs?.getString("SAVE_LAST_UNIT_ADV_CC", defAdvC)?.let { defAdvC = it } } catch (e: Exception) {}
        advUnitC = defAdvC
        val defAdvD = try { prefs?.getString("SAVE_LAST_UNIT_ADV_CD", "") ?: "" } catch (e: Exception) { "" }
        advUnitD = defAdvD
        var advAValid = false; var advBValid = false; var advCValid = false; var advDValid = false
        for (e in units) {
            val c = e.code
            if (!advAValid && c == advUnitA) advAValid = true
            if (!advBValid && c == advUnitB) advBValid = true
            if (!advCValid && c == advUnitC) advCValid = true
            if (!advDValid && c == advUnitD) advDValid = true
            if (advAValid && advBValid && advCValid && advDValid) break
        }
        val advANameBase = getUnitGroup(advUnitA); val advBNameBase = getUnitGroup(advUnitB); val advCNameBase = getUnitGroup(advUnitC); val advDNameBase = getUnitGroup(advUnitD)
        // The four advanced codes are reset together when any non-empty code is unknown, or when
        // B, C or D has a group that differs from A's. An unknown code has group "", so the first
        // checks catch it.
        if ((advUnitA != "" && !advAValid) || (advUnitB != "" && !advBValid) || (advUnitC != "" && !advCValid) || (advUnitD != "" && !advDValid) || (advBNameBase != "" && advANameBase != advBNameBase) || (advCNameBase != "" && advANameBase != advCNameBase) || (advDNameBase != "" && advANameBase != advDNameBase)) {
            advUnitA = getDefaultUnits().first; advUnitB = getDefaultUnits().second; advUnitC = getDefaultUnits().third; advUnitD = ""; saveUnitSelection()
        }
    }

    // Default units depend on the display language
    fun getDefaultUnits(): Triple<String, String, String> {
        // The language comes from SharedHelpers.getLocale when a context exists. It falls back to
        // the default locale when there is no context or the lookup gives null.
        val ctx = hostContext
        val locale = if (ctx == null) Locale.getDefault() else SharedHelpers.getLocale(ctx, 0)
        val lang = (locale ?: Locale.getDefault()).language
        // Only "ko" and "ja" get their own triples. Every other language uses the same default
        // codes.
        return when (lang) {
            "ko" -> Triple("UASQM", "UAPYN", "UASFT")
            "ja" -> Triple("UASQM", "UAJYU", "UAPYN")
            else -> Triple("ULCMT", "ULINC", "ULMTT")
        }
    }

    /**
     * Only the codes of the current mode are written, trimmed. The other mode's stored codes stay
     * as they were.
     */
    fun saveUnitSelection() {
        prefs!!.edit().also { ed ->
            if (advancedMode) ed.putString("SAVE_LAST_UNIT_ADV_CA", advUnitA.trim())
                .putString("SAVE_LAST_UNIT_ADV_CB", advUnitB.trim())
                .putString("SAVE_LAST_UNIT_ADV_CC", advUnitC.trim())
                .putString("SAVE_LAST_UNIT_ADV_CD", advUnitD.trim())
            else ed.putString("LastChoUni_From", fromUnit.trim())
                .putString("LastChoUni_To", toUnit.trim())
        }.apply()
    }

    /**
     * Section 0 opens a text prompt reported to PromptListener in mode 0. advIndexA opens the
     * search dialog, and any other section does nothing.
     */
    fun onAlphaKey(section: Int) {
        if (section == 0) {
            ThemeUtils.showPrompt(this, R.string.unit_prompt_msg, "ABF", false, PromptListener(section, 0, this))
        } else if (section == advIndexA) {
            showUnitSearchDialog(section)
        }
    }

    fun onAlphaZ(section: Int) {
        // The to field opens a prompt in mode 2. Any other section goes to the unit list, which
        // itself accepts only B, C and D.
        if (section == toIndex) {
            ThemeUtils.showPrompt(this, R.string.unit_prompt_msg, "ABF", false, PromptListener(section, 2, this))
        } else {
            showUnitListDialog(section)
        }
    }

    fun showUnitListDialog(section: Int) {
        // The dialog is created before the section check, so an unsupported section returns with
        // the dialog never shown.
        val alert = PickerDialogHelper.createDialog(hostContext!!)
        val labels = ArrayList<String>()
        val codes = ArrayList<String>()
        // The list offers only units in the same group as the anchor code: the from unit for the
        // to field, and advanced A for B, C and D. This keeps every pair convertible.
        val openGroup = if (section == toIndex) fromUnit else if (section == advIndexB || section == advIndexC || section == advIndexD) advUnitA else return
        val group = getUnitGroup(openGroup)
        for (entry in units) {
            if (entry.group == group) {
                val unit = entry.unit
                // Entries with a blank unit text are listed by name alone, otherwise as "name
                // (unit)".
                val template = if (SharedHelpers.trimmedLength(unit) != 0) nameUnitTemplate else namePlaceholder
                labels.add(template.replace(namePlaceholder, entry.name).replace(unitPlaceholder, unit))
                codes.add(entry.code)
            }
        }
        val arr = Array<CharSequence>(labels.size) { "" }
        // The row of the field's current code is preselected. If that code is not in the list, row
        // 0 is preselected.
        var selectedIdx = 0
        for (i in arr.indices) {
            arr[i] = labels[i]
            if (codes[i] == getUnitCodeAt(section)) selectedIdx = i
        }
        // The to field and the advanced fields use different titles, title icons and choice
        // listeners. Each choice listener receives the codes list in the same order as the rows.
        if (section == toIndex) {
            alert.setTitle(R.string.unit_to_title)
            alert.setTitleIcon(R.drawable.ic_unit_title, UnitDialogAction(4, this))
            alert.setSingleChoiceItems(arr, selectedIdx, UnitChoiceListener(this, codes))
        } else {
            alert.setTitle(R.string.unit_list_title)
            alert.setTitleIcon(R.drawable.ic_delete, UnitClickListener(section, 2, this))
            alert.setSingleChoiceItems(arr, selectedIdx, AdvUnitChoiceListener(section, this, codes))
        }
        alert.setNegativeButton(android.R.string.cancel, null)
        // The dialog is shown through the host activity's fragment manager, so hostContext must be
        // a DLCalculatorActivity.
        alert.show((hostContext as DLCalculatorActivity).supportFragmentManager)
    }

    fun ensureDialogReady(section: Int, isList: Boolean): Boolean {
        // Returns false while no pending task list is ready, starting the background load if it
        // has not run yet. Otherwise it starts a UnitSearchTask thread for the section and returns
        // true.
        val tasks = pendingTasks
        if (tasks == null || tasks.size == 0) {
            if (!unitsLoadStarted) {
                unitsLoadStarted = true
                Thread(BackgroundTask(2, this)).start()
            }
            return false
        }
        Thread(UnitSearchTask(this, isList, section)).start()
        return true
    }

    fun showUnitSearchDialog(section: Int) {
        // The search layout is inflated with the fragment view's parent for layout parameters but
        // not attached. It is added only through the dialog's setView.
        val dialogView = LayoutInflater.from(requireContext()).inflate(R.layout.dialog_text_search_with_system_icon, requireView().parent as ViewGroup?, false) as LinearLayout
        val filterLayout = dialogView.findViewById<LinearLayout>(R.id.dialogRootLayout)
        val clearButton = dialogView.findViewById<ImageButton>(R.id.searchButton)
        // Masking with 0x7FFFFFFF clears the top bit of the alpha, so an opaque 0xFF alpha becomes
        // 0x7F and the close icon is drawn at about half strength.
        clearButton.setColorFilter(ThemeUtils.getTextColor(themeIndex, true) and 0x7FFFFFFF, PorterDuff.Mode.MULTIPLY)
        clearButton.setImageResource(R.drawable.ic_close)
        val listPadding = hostContext!!.resources.getDimensionPixelSize(R.dimen.search_list_padding)
        // The result list and query are reset for each new dialog, so earlier search text does not
        // carry over.
        filterItems = ArrayList<Any>()
        filterQuery = ""
        ThemeUtils.applyBackground(hostContext, filterLayout, themeIndex, 0, 0, 0, 0, false)
        filterEdit = dialogView.findViewById(R.id.dialogInputBox)
        filterEdit?.setImeOptions(EditorInfo.IME_ACTION_DONE)
        filterEdit?.setText("")
        filterEdit?.setHintTextColor(ThemeUtils.getTextColor(themeIndex, false))
        filterEdit?.setTextColor(ThemeUtils.getTextColor(themeIndex, true))
        // The search text is limited to 30 characters.
        filterEdit?.setFilters(arrayOf<InputFilter>(InputFilter.LengthFilter(30)))
        filterEdit?.setSingleLine(true)
        // The text watcher and the clear button both get the section, so their results go to the
        // field that opened the search.
        filterEdit?.addTextChangedListener(SearchTextWatcher(this, clearButton, section))
        clearButton.setOnClickListener(SearchClearListener(this, section, 5))
        clearButton.setBackgroundColor(0)
        filterList = dialogView.findViewById(R.id.searchResults)
        ThemeUtils.applyBackground(hostContext, filterList, themeIndex, listPadding, listPadding, listPadding, listPadding, false)
        filterList?.setDivider(ColorDrawable(ThemeUtils.getDividerColor(themeIndex)))
        filterList?.setDividerHeight(1)
        // If the data is not ready, the method returns here and the prepared view is discarded, so
        // the dialog never opens half-filled.
        if (!ensureDialogReady(section, true)) return
        val builder = PickerDialogHelper.createFullDialog(hostContext!!)
        // Width and height are both set to -1 on the full dialog builder.
        builder.width = -1
        builder.height = -1
        dialog = builder
        builder.setCancelOptions(true, false)
        // Only the basic search, section 0, gets the title icon. The title text also depends on
        // whether the section is 0.
        if (section == 0) dialog?.setTitleIcon(R.drawable.ic_unit_title, UnitDialogAction(2, this))
        dialog?.let {
            it.setTitle(if (section == 0) R.string.unit_search_title else R.string.unit_list_title)
            it.setView(dialogView)
            it.setNegativeButton(android.R.string.cancel, UnitDialogAction(3, this))
        }
        dialog?.show((hostContext as DLCalculatorActivity).supportFragmentManager)
    }

    fun startBackgroundLoad() {
        // Background loading is not started in advanced mode. edit below also uses this method.
        if (advancedMode) return
        Thread(BackgroundTask(0, this)).start()
    }

    // The options menu's name for the favourites list.
    fun edit() = startBackgroundLoad()

    // ── Conversion logic ──────────────────────────────────────────────────────
    fun convertValue(n1: String, unitCode1: String, unitCode2: String): String {
        // Converts the text n1 from unitCode1 to unitCode2 and returns formatted text, or "" on
        // any failure. A source group of GTEMP, GPWER or GFEFC has its own formula. Every other
        // group uses value × first1 × second2 ÷ second1 ÷ first2, so with first1 = 100 and all
        // other factors 1, an input of 3 gives 300. Any exception, such as division by zero, also
        // ends in "".
        val factor = doubleArrayOf(1.0, 1.8, 1.0, 1.8, 273.15, 459.67, 0.0, 0.0)
        val fuelFactor = doubleArrayOf(1.0, 0.621371192237334, 1.0, 4.54609, 2.824809363318222, 2.824809363318222, 3.785411784, 2.352145833333333, 2.352145833333333)
        val unitNo1 = getUnitGroup(unitCode1)
        val second1 = getSecondFactor(unitCode1); val first1 = getFirstFactor(unitCode1)
        val second2 = getSecondFactor(unitCode2); val first2 = getFirstFactor(unitCode2)
        var n1Big: BigDecimal? = null
        // Text that BigDecimal cannot parse, such as "-" or "", makes the method return "" at
        // once.
        try { n1Big = BigDecimal(n1) } catch (e: Exception) {}
        if (n1Big == null) return ""
        val eps = epsilon
        try {
            var n2: BigDecimal?
            when (unitNo1) {
                "GTEMP" -> {
                    // Codes other than the three named here map to index 0. Each result is
                    // computed as (n + factor[from + 4]) ÷ factor[from] × factor[to] − factor[to +
                    // 4].
                    val from = when (unitCode1) { "UEAST" -> 2; "UEFHT" -> 1; "UERNK" -> 3; else -> 0 }
                    val to = when (unitCode2) { "UEAST" -> 2; "UEFHT" -> 1; "UERNK" -> 3; else -> 0 }
                    // Worked trace, from index 0 to index 1 with n = 100: (100 + 273.15) ÷ 1.0 =
                    // 373.15, times 1.8 gives 671.67, minus 459.67 gives 212. BigDecimal(double)
                    // keeps the binary error of 1.8, so the exact sum carries a tiny tail that
                    // formatting later rounds away.
                    var temp = n1Big.add(BigDecimal(factor[from + 4])).divide(BigDecimal(factor[from]), MathContext.DECIMAL128).multiply(BigDecimal(factor[to])).subtract(BigDecimal(factor[to + 4]))
                    // Results within 1e-10 of zero are set to exactly zero, so a conversion back
                    // and forth does not show a tiny negative residue.
                    if (temp.abs().compareTo(eps) < 0) temp = BigDecimal.ZERO
                    n2 = temp
                }
                "GPWER" -> {
                    // The two dB codes first turn their input into a linear value, 10^(n/10),
                    // divided by 1000 for UODBM. For example, UODBW 30 gives 1000. A null from
                    // CalculatorUtils.pow leaves n2 null and the method returns "".
                    val base: BigDecimal? = when (unitCode1) {
                        "UODBM" -> CalculatorUtils.pow(BigDecimal.TEN, n1Big.divide(BigDecimal.TEN, MathContext.DECIMAL128))?.divide(BigDecimal(1000), MathContext.DECIMAL128)
                        "UODBW" -> CalculatorUtils.pow(BigDecimal.TEN, n1Big.divide(BigDecimal.TEN, MathContext.DECIMAL128))
                        else -> n1Big
                    }
                    if (base == null) {
                        n2 = null
                    } else {
                        // The linear value is converted with the same factor ratio as the generic
                        // case. It is turned back into dB only when the target is a dB code.
                        var power = base.multiply(first1).multiply(second2).divide(second1, MathContext.DECIMAL128).divide(first2, MathContext.DECIMAL128)
                        // Worked trace: UODBW 30 gives 1000, and to UODBM with all factors 1 this
                        // gives 10 × log10(1000 × 1000) = 60. A zero or negative power gives a
                        // non-finite log, BigDecimal rejects it, and the catch returns "".
                        when (unitCode2) {
                            "UODBM" -> power = BigDecimal.TEN.multiply(BigDecimal(Math.log10(power.toDouble() * 1000.0)))
                            "UODBW" -> power = BigDecimal.TEN.multiply(BigDecimal(Math.log10(power.toDouble())))
                        }
                        n2 = power
                        n1Big = base
                    }
                }
                "GFEFC" -> {
                    // liA and liB are 100 for the three codes listed and 1 for the others. The
                    // indices pick each code's entry in fuelFactor, and unknown codes use index 0.
                    val liA = when (unitCode1) { "UFLPH", "UFGPI", "UFGPH" -> 100.0; else -> 1.0 }
                    val liB = when (unitCode2) { "UFLPH", "UFGPI", "UFGPH" -> 100.0; else -> 1.0 }
                    val i1 = when (unitCode1) { "UFKPL" -> 0; "UFMPL" -> 1; "UFLPH" -> 2; "UFKPI" -> 3; "UFMPI" -> 4; "UFGPI" -> 5; "UFKPG" -> 6; "UFMPG" -> 7; "UFGPH" -> 8; else -> 0 }
                    val i2 = when (unitCode2) { "UFKPL" -> 0; "UFMPL" -> 1; "UFLPH" -> 2; "UFKPI" -> 3; "UFMPI" -> 4; "UFGPI" -> 5; "UFKPG" -> 6; "UFMPG" -> 7; "UFGPH" -> 8; else -> 0 }
                    // Matching li values scale proportionally, while differing li values use the
                    // reciprocal. For example, UFKPL to UFLPH with n = 20 gives 100 ÷ (20 ÷ 1.0) ÷
                    // 1.0 = 5. An input of 0 in a reciprocal case divides by zero and ends in "".
                    n2 = when {
                        liA == liB -> if (liA == 100.0) n1Big.multiply(BigDecimal(fuelFactor[i1]).divide(BigDecimal(fuelFactor[i2]), MathContext.DECIMAL128)) else n1Big.multiply(BigDecimal(fuelFactor[i2]).divide(BigDecimal(fuelFactor[i1]), MathContext.DECIMAL128))
                        liA > liB -> BigDecimal(liA).divide(n1Big.multiply(BigDecimal(fuelFactor[i1])), MathContext.DECIMAL128).multiply(BigDecimal(fuelFactor[i2]))
                        else -> BigDecimal(liB).divide(n1Big.divide(BigDecimal(fuelFactor[i1]), MathContext.DECIMAL128), MathContext.DECIMAL128).divide(BigDecimal(fuelFactor[i2]), MathContext.DECIMAL128)
                    }
                }
                else -> n2 = n1Big.multiply(first1).multiply(second2).divide(second1, MathContext.DECIMAL128).divide(first2, MathContext.DECIMAL128)
            }
            // Formatting uses US symbols without grouping, so the result text always uses '.' like
            // the input buffers. It tries 6 to 10 fraction digits and keeps the first text that
            // PickerDialogHelper.isWithinDigits(6, …) accepts.
            if (n2 != null) {
                // Use the fewest fraction digits (6..10) that give an acceptable result
                var formatted = ""
                var fractionDigits = 6
                var fits: Boolean
                while (true) {
                    // After the 10-digit attempt fails, fits is false and formatted keeps that
                    // 10-digit text.
                    if (fractionDigits >= 11) { fits = false; break }
                    val df = DecimalFormat(); df.decimalFormatSymbols = DecimalFormatSymbols(Locale.US); df.isGroupingUsed = false; df.minimumIntegerDigits = 1; df.maximumFractionDigits = fractionDigits; df.minimumFractionDigits = 0
                    formatted = df.format(n2)
                    if (PickerDialogHelper.isWithinDigits(6, formatted)) { fits = true; break }
                    fractionDigits++
                }
                // For GTEMP, an input below the source unit's second factor blanks the result. The
                // blank stands unless the check below sends the value to formatDecimal.
                if (unitNo1 == "GTEMP" && n1Big.compareTo(second1) == -1) formatted = ""
                val maxDec = DecimalValue(n2, false)
                // These checks override the loop's verdict. Any result at or above
                // MAX_DISPLAY_VALUE goes to formatDecimal, and any other result of at least 1e-10
                // in magnitude counts as fitting. The loop's verdict therefore stands only for
                // results closer to zero than that.
                if (maxDec.compareTo(PickerDialogHelper.MAX_DISPLAY_VALUE) >= 0) fits = false
                else if (n2.abs().compareTo(eps) >= 0) fits = true
                // A result that does not fit is formatted again by
                // PickerDialogHelper.formatDecimal with up to 10 fraction digits.
                if (!fits) { val v = DecimalValue(n2, false); formatted = PickerDialogHelper.formatDecimal(v, DecimalFormat().apply { decimalFormatSymbols = DecimalFormatSymbols(Locale.US); isGroupingUsed = false; minimumIntegerDigits = 1; maximumFractionDigits = 10; minimumFractionDigits = 0 }, null) }
                // A text starting with "S" is not returned and falls through to the empty result.
                if (!formatted.startsWith("S")) return formatted
            }
        } catch (e: Exception) {}
        return ""
    }

    /**
     * isSpecialUnit lists the four codes whose fields may hold a negative value. updateDisplay
     * uses it both to offer the minus key and to decide which buffers lose a '-'.
     */
    companion object {
        // Units whose values may be negative
        @JvmStatic
        fun isSpecialUnit(code: String) = code == "UECST" || code == "UEFHT" || code == "UODBM" || code == "UODBW"
    }
}
