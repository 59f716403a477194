/*
 * Runs a discount calculator with five rows: a percentage kept in preferences (row 0) and price,
 * rate, amount and result (rows 1–4), of which the user enters two and the other two are derived.
 * handleKeyTag turns key tags into numeric codes for handleKeyCode. handleKeyCode edits the row
 * chosen by inputMode, records the two latest edited rows in activeModeA and activeModeB, and
 * calls recalculate, which fills the derived rows and ends in refreshDisplay. Row texts stay plain
 * strings with "." as the point until they are displayed. onResume and onPause restore and store
 * the rows when SaveLast is on.
 */
package app.calculator.ui

import android.content.Context
import android.content.SharedPreferences
import android.os.Bundle
import android.text.Html
import android.text.InputType
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import androidx.activity.ComponentActivity
import androidx.drawerlayout.widget.DrawerLayout
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.appcompat.app.ActionBar
import androidx.appcompat.app.AppCompatActivity
import com.bytedance.sdk.component.IL.bg.IL.SharedHelpers
import com.braleria.dlcalculator.CSVAutoSizeTextView
import com.braleria.dlcalculator.CSVGetValueEditText
import com.braleria.dlcalculator.R
import com.google.android.material.datepicker.KeyAndHeaderClickListener
import com.google.firebase.analytics.FirebaseAnalytics
import listeners.ClickListener
import androidx.core.math.MathUtils
import prefs.PrefsHelper
import strings.StringUtils
import java.math.MathContext
import java.text.DecimalFormat
import java.text.NumberFormat
import java.util.Currency
import java.util.Locale

/**
 * Holds all calculator state in mutable fields. The view references stay null until onViewCreated
 * and are dereferenced with !!, so handleKeyCode, recalculate and refreshDisplay can only run once
 * the view is built.
 */
public class DiscountFragment : Fragment() {

    // STATI INTERNI
    var keypad: Keypad? = null

    /**
     * Set in onAttach. onCreate and onViewCreated read it, and onViewCreated also casts it to
     * AppCompatActivity.
     */
    var ctx: Context? = null
    /**
     * Loaded in onViewCreated and null before that. The SaveLast reads in onResume and onPause
     * check it for null first.
     */
    var prefs: SharedPreferences? = null
    /**
     * Container passed to the Keypad that builds the buttons.
     */
    var keypadLayout: FrameLayout? = null

    // COMPONENTI UI - Righe Principali (Container)
    var panelA: View? = null
    /**
     * Panels B to E are resolved in a chain in onViewCreated, each lookup receiving the panel
     * found before it.
     */
    var panelB: View? = null
    var panelC: View? = null
    var panelD: View? = null
    var panelE: View? = null
    // Titoli delle righe
    var titleDiscount: CSVAutoSizeTextView? = null
    var titlePrice: CSVAutoSizeTextView? = null
    var titleRate: CSVAutoSizeTextView? = null
    var titleAmount: CSVAutoSizeTextView? = null
    var titleResult: CSVAutoSizeTextView? = null

    /**
     * Row fields in the same numbering as inputMode and the active slots: 0 discount, 1 price, 2
     * rate, 3 amount, 4 result.
     */
    var discountField: CSVGetValueEditText? = null
    var priceField: CSVGetValueEditText? = null
    var rateField: CSVGetValueEditText? = null
    var amountField: CSVGetValueEditText? = null
    var resultField: CSVGetValueEditText? = null

    // STATO IMPOSTAZIONI
    var themeIndex = 0
    /**
     * Decimals kept for price, amount and result. It is 0 during construction, then read from
     * preferences or derived from the locale currency in onViewCreated, and lies within 0..3 after
     * that.
     */
    var decimalPlaces = 0
    /**
     * Taken from the VibrateOnPress preference; false when prefs is null or the read throws.
     */
    var vibrateOnPress = false
    /**
     * Formats derived price, amount and result texts. Built with decimalPlaces as its last
     * argument and rebuilt in onViewCreated once that value is known.
     */
    var decimalFormat: DecimalFormat
    /**
     * Formats derived rate texts and the value written when the rate is capped at 100. Built with
     * 2 as its decimal argument.
     */
    var percentFormat: DecimalFormat
    var numberFormat: NumberFormat
    /**
     * Passed to formatForDisplay for every row. It also labels the separator key and decides which
     * of the colon_period and colon_comma tags has an effect.
     */
    var decimalSeparator: Char

    // VARIABILI DI STATO STRINGA
    var discountText: String = ""

    // STATO STRINGHE
    var priceText: String = ""
    /**
     * Each value row text stores digits with "." as the point whatever the locale, and an empty
     * string means a blank row. On input, rate is cut to 5 characters and price, amount and result
     * to 12.
     */
    var rateText: String = ""
    var amountText: String = ""
    var resultText: String = ""

    // STATO NAVIGAZIONE E SLOT MEMORIA
    // Riga in modifica (0..4)
    var inputMode: Int = 1
    // Le due righe inserite dall'utente, da cui si ricavano le altre
    var activeModeA: Int = -1
    /**
     * -1 marks an empty slot. addActiveMode keeps the older of the two edited rows in activeModeA
     * and the newer in activeModeB.
     */
    var activeModeB: Int = -1

    /**
     * Counts full clears that remove text within the window checked by updateClearCount. A window
     * that opens with data present starts it at -1, so the first such clear makes it 0.
     */
    var clearCount: Int = 0
    /**
     * Time from System.currentTimeMillis when updateClearCount last opened a counting window.
     */
    var lastClearTime: Long = 0

    /**
     * Builds provisional formats before any context exists. decimalPlaces is still 0 here and the
     * CalculatorUtils2 calls receive null, so onViewCreated replaces all four values once
     * preferences and the context are available.
     */
    init {
        val df = DecimalFormat()
        SharedHelpers.configureDecimalFormat(Locale.US, df, false, 1, decimalPlaces)
        df.setMinimumFractionDigits(0)
        decimalFormat = df

        val pf = DecimalFormat()
        SharedHelpers.configureDecimalFormat(Locale.US, pf, false, 1, 2)
        pf.setMinimumFractionDigits(0)
        percentFormat = pf

        numberFormat = CalculatorUtils2.getNumberFormat(null)
        decimalSeparator = CalculatorUtils2.getDecimalSeparator2(null)
    }

    /**
     * Maps keypad tags to handleKeyCode codes: 0–9 digits, 10 double zero, 11 separator, 12 erase,
     * 19 dialog, 21 up, 22 down, 30 clear and 32 jump. Unknown tags do nothing. erase_long and
     * clear share code 30. colon_period acts only when decimalSeparator is ".", and colon_comma
     * only when it is not, so the separator key for the other convention is ignored.
     */
    fun handleKeyTag(tag: String) {
        when (tag) {
            "0" -> handleKeyCode(0)
            "00" -> handleKeyCode(10)
            "1" -> handleKeyCode(1)
            "2" -> handleKeyCode(2)
            "3" -> handleKeyCode(3)
            "4" -> handleKeyCode(4)
            "5" -> handleKeyCode(5)
            "6" -> handleKeyCode(6)
            "7" -> handleKeyCode(7)
            "8" -> handleKeyCode(8)
            "9" -> handleKeyCode(9)
            "colon" -> handleKeyCode(11)
            "erase" -> handleKeyCode(12)
            "erase_long" -> handleKeyCode(30)
            "clear" -> handleKeyCode(30)
            "calc" -> handleKeyCode(19)
            "cursor_up" -> handleKeyCode(21)
            "next", "cursor_down", "tab", "equal" -> handleKeyCode(22)
            "next_long" -> handleKeyCode(32)
            "colon_period" -> if (decimalSeparator.toString() == ".") handleKeyCode(11)
            "colon_comma" -> if (decimalSeparator.toString() != ".") handleKeyCode(11)
        }
    }

    /**
     * Stores the context; the later lifecycle steps in this class read ctx instead of asking the
     * fragment again.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        this.ctx = context
    }

    /**
     * Logs the screen-open analytics event. ctx is already set here because onAttach runs before
     * onCreate.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val fragmentContext = ctx
        if (fragmentContext != null) {
            FirebaseAnalytics.getInstance(fragmentContext).logEvent("user_open_calc_dct", null)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val v: View = inflater.inflate(R.layout.fragment_discount, container, false)
        return v
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The host has to be an AppCompatActivity, since ctx is cast to it directly and the cast
        // throws otherwise. The title comes from PickerDialogHelper for the DCT module, and the up
        // and home affordances are hidden.
        val ab: ActionBar? = (ctx as AppCompatActivity).supportActionBar
        if (ab != null) {
            ab.setTitle(PickerDialogHelper.getModuleTitle(ctx, "DCT"))
            ab.setDisplayHomeAsUpEnabled(false)
            ab.setDisplayShowHomeEnabled(false)
        }

        val fragmentActivity: FragmentActivity? = getActivity()
        if (fragmentActivity != null) {
            // Unlocks the drawer of the MenuFragment found by tag. When that drawer exists,
            // drawerToggle is dereferenced with !! and must be set.
            val menuFragment: Fragment? = fragmentActivity.getSupportFragmentManager().findFragmentByTag("MenuFragment")
            if (menuFragment is MenuFragment) {
                val mf = menuFragment
                val drawer = mf.drawerLayout
                if (drawer != null) {
                    drawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED)
                    mf.drawerToggle!!.setDrawerIndicatorEnabled(true)
                    mf.drawerToggle!!.syncState()
                }
            }
        }

        // MENU OPZIONI
        val componentActivity: ComponentActivity? = getActivity()
        if (componentActivity != null) {
            // The menu provider is tied to the view lifecycle owner, so AndroidX removes it when
            // this view is destroyed.
            componentActivity.addMenuProvider(FragmentMenuProvider(this, 4), getViewLifecycleOwner())
        }

        val smallMarginResId: Int = R.dimen.calc_small_margin
        // Pixel margin given to each of the five row containers below.
        val smallMarginPx: Int = ctx!!.getResources().getDimensionPixelSize(smallMarginResId)

        // Reset sessione
        discountText = ""
        priceText = ""
        rateText = ""
        amountText = ""
        resultText = ""

        inputMode = 1
        activeModeA = -1
        activeModeB = -1

        // LOGICA DI CARICAMENTO
        prefs = PrefsHelper.getPreferences(ctx!!.getApplicationContext())

        var tIndex: Int = 0
        // The theme index is stored as a string. An empty, missing or non-numeric value throws in
        // toInt (or on the !!) and falls back to theme 0.
        try {
            val appCtx: Context? = ctx!!.getApplicationContext()
            val tStr: String? = if (appCtx != null) CSVUtils.getStringPreference(PrefsHelper.getPreferences(appCtx), "dlc_theme", "") else "";
            tIndex = tStr!!.toInt();
        } catch (e: Exception) {
            tIndex = 0
        }
        themeIndex = tIndex

        vibrateOnPress = try {
            prefs != null && (prefs!!.getBoolean("VibrateOnPress", false))
        } catch (e: Exception) {
            false
        }

        // The discount is persisted on its own key by saveDiscountText at every change, so it
        // comes back whatever SaveLast says.
        discountText = CSVUtils.getStringPreference(prefs, "Discount_Price_A", "")
        // A missing or unparsable setting yields -1, which the range check below replaces.
        decimalPlaces = CSVUtils.parseIntOrDefault(CSVUtils.getStringPreference(prefs, "DiscountDecimalPlaces", ""), -1)

        // Values below 0 or at 4 and above are replaced by the default fraction digits of the
        // currency for the locale from CSVUtils.getLocale, clamped to 0..3. If Currency rejects
        // the locale, 2 is kept. Example: a stored "7" with a two-digit currency becomes 2, and it
        // is written back so the next start passes the check.
        if (decimalPlaces < 0 || decimalPlaces >= 4) {
            val l: Locale? = CSVUtils.getLocale(ctx)
            var locC: Int = 2
            try {
                locC = Currency.getInstance(l).getDefaultFractionDigits()
            } catch (e: Exception) {}

            val limit: Int = 3
            val detectedPlaces: Int = MathUtils.clamp(locC, 0, limit)
            decimalPlaces = detectedPlaces

            prefs!!.edit().putString("DiscountDecimalPlaces", String.format(Locale.US, "%d", decimalPlaces)).apply()
        }

        // Rebuilt now that decimalPlaces and the context are known, replacing the provisional
        // values from init.
        decimalFormat = CSVUtils.createDecimalFormat(Locale.US, 0, decimalPlaces)
        percentFormat = CSVUtils.createDecimalFormat(Locale.US, 0, 2)
        numberFormat = CalculatorUtils2.getNumberFormat(ctx)
        decimalSeparator = CalculatorUtils2.getDecimalSeparator2(ctx)

        // RIFERIMENTI UI
        val mainContent: LinearLayout? = view.findViewById(R.id.mainContent)
        // The screen background color is chosen by themeIndex.
        mainContent!!.setBackgroundColor(CalculatorUtils2.getHighlightColor(themeIndex))

        keypadLayout = view.findViewById(R.id.keypadContainer)

        // Buttons are added first, then laid out and refreshed with layoutButtons and
        // refreshButtons.
        keypad = Keypad(ctx, keypadLayout)

        // Each tag given to addTextButton or addIconButton is a string that handleKeyTag matches.
        // The two numeric arguments run over 0–3, with erase, next, calc and clear sharing 3 as
        // the first one.
        val buttonListener: KeyAndHeaderClickListener = keypadListener
        keypad!!.addTextButton("7", 0, 0, "7", buttonListener)
        keypad!!.addTextButton("8", 1, 0, "8", buttonListener)
        keypad!!.addTextButton("9", 2, 0, "9", buttonListener)
        keypad!!.addIconButton("erase", 3, 0, R.drawable.ic_delete, 1, buttonListener)
        keypad!!.addTextButton("4", 0, 1, "4", buttonListener)
        keypad!!.addTextButton("5", 1, 1, "5", buttonListener)
        keypad!!.addTextButton("6", 2, 1, "6", buttonListener)
        keypad!!.addIconButton("next", 3, 1, R.drawable.ic_up_and_down, 1, buttonListener)
        keypad!!.addTextButton("1", 0, 2, "1", buttonListener)
        keypad!!.addTextButton("2", 1, 2, "2", buttonListener)
        keypad!!.addTextButton("3", 2, 2, "3", buttonListener)
        keypad!!.addIconButton("calc", 3, 2, R.drawable.ic_calculate, 1, buttonListener)
        keypad!!.addTextButton("0", 0, 3, "0", buttonListener)
        keypad!!.addTextButton("00", 1, 3, "00", buttonListener)

        // The separator key shows the locale separator but is tagged colon. It therefore always
        // produces code 11, and the stored text still uses ".".
        val colonStr: String = decimalSeparator.toString()
        keypad!!.addTextButton("colon", 2, 3, colonStr, buttonListener)

        keypad!!.addIconButton("clear", 3, 3, R.drawable.ic_clear, 1, buttonListener)

        // Long presses are registered only on the next and erase keys.
        val longListener: TagLongClickListener = actionListener
        keypad!!.setLongClickListener("next", longListener)
        keypad!!.setLongClickListener("erase", longListener)

        keypad!!.layoutButtons()
        keypad!!.refreshButtons()

        // LINEE PRINCIPALI
        val container1: LinearLayout? = view.findViewById(R.id.layoutPriceDiscount)
        // Each of the five row containers gets the same theme styling and small margin.
        CalculatorUtils2.styleRowLayout(ctx, container1, themeIndex, smallMarginPx, 0, smallMarginPx, 0, false)

        val container2: LinearLayout? = view.findViewById(R.id.layoutPriceDiscountResult)
        CalculatorUtils2.styleRowLayout(ctx, container2, themeIndex, smallMarginPx, 0, smallMarginPx, 0, false)

        val container3: LinearLayout? = view.findViewById(R.id.layoutDiscountedPriceSubtotal)
        CalculatorUtils2.styleRowLayout(ctx, container3, themeIndex, smallMarginPx, 0, smallMarginPx, 0, false)

        val container4: LinearLayout? = view.findViewById(R.id.layoutTotal)
        CalculatorUtils2.styleRowLayout(ctx, container4, themeIndex, smallMarginPx, 0, smallMarginPx, 0, false)

        val container5: LinearLayout? = view.findViewById(R.id.layoutTotal2)
        CalculatorUtils2.styleRowLayout(ctx, container5, themeIndex, smallMarginPx, 0, smallMarginPx, 0, false)

        // INIZIALIZZAZIONE RIFERIMENTI VISTE
        panelA = view.findViewById<View>(R.id.panelA)
        panelB = SharedHelpers.findRelativeView(panelA, view, themeIndex, R.id.panelB)

        panelC = SharedHelpers.findRelativeView(panelB, view, themeIndex, R.id.panelC)
        panelD = SharedHelpers.findRelativeView(panelC, view, themeIndex, R.id.panelD)
        panelE = SharedHelpers.findRelativeView(panelD, view, themeIndex, R.id.panelE)

        titleDiscount = SharedHelpers.findRelativeView(
            panelE,
            view,
            themeIndex,
            R.id.titleDiscount
        ) as CSVAutoSizeTextView?

        titleDiscount!!.setTextColor(CalculatorUtils2.getTextColorForTheme(themeIndex, true))
        titleDiscount!!.setText(R.string.title_discount)

        titlePrice = view.findViewById(R.id.titlePrice)

        titlePrice!!.setTextColor(CalculatorUtils2.getTextColorForTheme(themeIndex, true))
        // Every title gets the theme text color and a fixed string resource.
        titlePrice!!.setText(R.string.title_price)

        titleRate = view.findViewById(R.id.titleRate)

        titleRate!!.setTextColor(CalculatorUtils2.getTextColorForTheme(themeIndex, true))
        titleRate!!.setText(R.string.title_rate)

        titleAmount = view.findViewById(R.id.titleAmount)

        titleAmount!!.setTextColor(CalculatorUtils2.getTextColorForTheme(themeIndex, true))
        titleAmount!!.setText(R.string.title_amount)

        titleResult = view.findViewById(R.id.titleResult)

        titleResult!!.setTextColor(CalculatorUtils2.getTextColorForTheme(themeIndex, true))
        titleResult!!.setText(R.string.title_result)

        // SETUP CAMPI
        discountField = view.findViewById(R.id.edittextDiscount)

        discountField!!.setTextColor(CalculatorUtils2.getTextColorForTheme(themeIndex, true))
        // setupEditText receives the row index 0–4 that matches the inputMode numbering.
        this.setupEditText(discountField!!, 0)

        priceField = view.findViewById(R.id.edittextPrice)

        priceField!!.setTextColor(CalculatorUtils2.getTextColorForTheme(themeIndex, true))
        this.setupEditText(priceField!!, 1)

        rateField = view.findViewById(R.id.edittextRate)

        rateField!!.setTextColor(CalculatorUtils2.getTextColorForTheme(themeIndex, true))
        this.setupEditText(rateField!!, 2)

        amountField = view.findViewById(R.id.edittextAmount)

        amountField!!.setTextColor(CalculatorUtils2.getTextColorForTheme(themeIndex, true))
        this.setupEditText(amountField!!, 3)

        resultField = view.findViewById(R.id.edittextResult)

        resultField!!.setTextColor(CalculatorUtils2.getTextColorForTheme(themeIndex, true))
        this.setupEditText(resultField!!, 4)
    }

    /**
     * Property initializers run during construction, so both listeners exist before onViewCreated
     * hands them to the keypad.
     */
    val keypadListener: KeyAndHeaderClickListener = KeyAndHeaderClickListener(this, 5)

    val actionListener: TagLongClickListener = TagLongClickListener(this, 3)

    /**
     * When SaveLast is on, restores the four value rows and the active pair written by onPause; a
     * missing or bad slot value becomes -1. Any failure is swallowed, the clear-count window is
     * still checked in finally, and the display is refreshed in every case. inputMode is not read
     * from preferences.
     */
    public override fun onResume() {
        super.onResume()
        try {
            var saveLastEnabled: Boolean = false
            if (prefs != null) {
                try {
                    saveLastEnabled = prefs!!.getBoolean("SaveLast", false)
                } catch (e: Exception) {
                }
            }

            if (saveLastEnabled) {
                priceText = CSVUtils.getStringPreference(prefs, "SAVE_LAST_DISC_B", "")
                rateText = CSVUtils.getStringPreference(prefs, "SAVE_LAST_DISC_C", "")
                amountText = CSVUtils.getStringPreference(prefs, "SAVE_LAST_DISC_D", "")
                resultText = CSVUtils.getStringPreference(prefs, "SAVE_LAST_DISC_E", "")

                activeModeA = CSVUtils.parseIntOrDefault(
                    CSVUtils.getStringPreference(
                        prefs, "SAVE_LAST_LMA", ""
                    ), -1
                )
                activeModeB = CSVUtils.parseIntOrDefault(
                    CSVUtils.getStringPreference(
                        prefs, "SAVE_LAST_LMB", ""
                    ), -1
                )
            }
        } catch (e: Exception) {
        } finally {
            updateClearCount()
        }
        this.refreshDisplay()
    }

    /**
     * When SaveLast is on, writes the four rows and the active pair, with the slots as
     * US-formatted integers. Otherwise it removes those keys, so a later resume with SaveLast
     * switched on finds nothing stale. Failures are ignored and super.onPause still runs.
     */
    public override fun onPause() {
        var saveLastEnabled: Boolean = false
        if (prefs != null) {
            try {
                saveLastEnabled = prefs!!.getBoolean("SaveLast", false)
            } catch (e: Exception) {
            }
        }

        try {
            if (saveLastEnabled) {
                prefs!!.edit()
                    .putString("SAVE_LAST_DISC_B", priceText)
                    .putString("SAVE_LAST_DISC_C", rateText)
                    .putString("SAVE_LAST_DISC_D", amountText)
                    .putString("SAVE_LAST_DISC_E", resultText)
                    .putString("SAVE_LAST_LMA", String.format(Locale.US, "%d", activeModeA))
                    .putString("SAVE_LAST_LMB", String.format(Locale.US, "%d", activeModeB))
                    .apply()
            } else {
                prefs!!.edit()
                    .remove("SAVE_LAST_DISC_B")
                    .remove("SAVE_LAST_DISC_C")
                    .remove("SAVE_LAST_DISC_D")
                    .remove("SAVE_LAST_DISC_E")
                    .remove("SAVE_LAST_LMA")
                    .remove("SAVE_LAST_LMB")
                    .apply()
            }
        } catch (e: Exception) {
        }
        super.onPause()
    }

    /**
     * Opens a new counting window once CSVUtils.isExpired reports lastClearTime past the limit of
     * 60. clearCount then becomes -1 when any value row has text and 0 otherwise, and the time is
     * stamped. Inside the window nothing changes.
     */
    fun updateClearCount() {
        if (CSVUtils.isExpired(this.lastClearTime, 60L)) {
            clearCount =
                if ((priceText.length > 0) || (rateText.length > 0) || (amountText.length > 0) || (resultText.length > 0)) -1 else 0
            lastClearTime = System.currentTimeMillis()
        }
    }

    /**
     * Digits and code 10 edit the current row and then recalculate. Code 11 adds a point and only
     * refreshes. Code 12 erases and recalculates, and 30 clears. Code 19 opens the row dialog, and
     * 21, 22 and 32 move inputMode and refresh. Any other code does nothing.
     */
    fun handleKeyCode(keyCode: Int) {
        if ((keyCode >= 0) && (keyCode < 11)) {
            // Code 10 normally appends the literal "00". On the amount or result row while price
            // is an input, the text instead comes from getDoubleZeroText given the row text and
            // the price. On the rate row it is given the rate text and 100.
            val digit: String =
                if (keyCode == 10) (if ((isModeActive(1) && ((inputMode == 3) || (inputMode == 4))))
                    (if (inputMode == 3)
                        PickerDialogHelper.getDoubleZeroText(
                            true,
                            false,
                            this.amountText,
                            DecimalValue(this.priceText, DecimalValue.ZERO)
                        )
                    else
                        PickerDialogHelper.getDoubleZeroText(
                            true,
                            false,
                            this.resultText,
                            DecimalValue(this.priceText, DecimalValue.ZERO)
                        ))
                else (if ((inputMode == 2))
                    PickerDialogHelper.getDoubleZeroText(
                        false,
                        false,
                        this.rateText,
                        DecimalValue.HUNDRED
                    )
                else "00")) else CSVUtils.digitToString(keyCode, null)

            // After appending, each row is cut to its length cap: 5 for discount and rate, 12 for
            // price, amount and result, and the last three are also cut to decimalPlaces decimals.
            // Nothing is marked or saved when the text did not change, for example a sixth digit
            // on a full rate row.
            when (inputMode) {
                0 -> {
                    var temp: String = SharedHelpers.appendDigit(this.discountText, digit, false)
                    if (temp.length > 5) {
                        temp = temp.substring(0, 5)
                    }
                    if (!discountText.equals(temp)) {
                        discountText = temp
                        // A discount change is saved at once and never enters the active pair.
                        saveDiscountText(temp)
                    }
                }
                1 -> {
                    var temp: String = SharedHelpers.appendDigit(
                        this.priceText,
                        digit,
                        false
                    )
                    if (temp.length > 12) {
                        temp = temp.substring(0, 12)
                    }
                    temp = PickerDialogHelper.truncateDecimals(decimalPlaces, temp)

                    if (!priceText.equals(temp)) {
                        priceText = temp
                        // Marking the row makes it one of the two inputs that recalculate derives
                        // the others from.
                        addActiveMode(1)
                    }
                }
                2 -> {
                    var temp: String = SharedHelpers.appendDigit(this.rateText, digit, false)
                    if (temp.length > 5) {
                        temp = temp.substring(0, 5)
                    }
                    if (!rateText.equals(temp)) {
                        rateText = temp
                        addActiveMode(2)
                    }
                }
                3 -> {
                    var temp: String = SharedHelpers.appendDigit(
                        this.amountText,
                        digit,
                        false
                    )
                    if (temp.length > 12) {
                        temp = temp.substring(0, 12)
                    }
                    temp = PickerDialogHelper.truncateDecimals(decimalPlaces, temp)

                    if (!amountText.equals(temp)) {
                        amountText = temp
                        addActiveMode(3)
                    }
                }
                4 -> {
                    var temp: String = SharedHelpers.appendDigit(
                        this.resultText,
                        digit,
                        false
                    )
                    if (temp.length > 12) {
                        temp = temp.substring(0, 12)
                    }
                    temp = PickerDialogHelper.truncateDecimals(decimalPlaces, temp)

                    if (!resultText.equals(temp)) {
                        resultText = temp
                        addActiveMode(4)
                    }
                }
            }
            // Runs after every digit key, even when the text did not change.
            recalculate()
        } else if (keyCode == 11) {
            // A point is added only when the text has none and is below its cap; the
            // replace-and-contains test is true when a "." is already present. An empty row starts
            // as "0.". With decimalPlaces at 0, price, amount and result take no point, but an
            // empty one is still marked active.
            when (inputMode) {
                0 -> {
                    if (SharedHelpers.trimmedLength(discountText) == 0) {
                        discountText = "0."
                        saveDiscountText("0.")
                    } else {
                        if (discountText.length > 0) {
                            if (!discountText.replace(".", "colon")
                                    .contains("colon") && discountText.length < 5
                            ) {
                                discountText = StringUtils.concat(discountText, ".")
                                saveDiscountText(discountText)
                            }
                        }
                    }
                }
                1 -> {
                    if (SharedHelpers.trimmedLength(priceText) == 0) {
                        if (decimalPlaces != 0) {
                            priceText = "0."
                        }
                        addActiveMode(1)
                    } else {
                        if (priceText.length > 0) {
                            if (!priceText.replace(".", "colon")
                                    .contains("colon") && priceText.length < 12 && decimalPlaces != 0
                            ) {
                                priceText = StringUtils.concat(priceText, ".")
                                addActiveMode(1)
                            }
                        }
                    }
                }
                2 -> {
                    if (SharedHelpers.trimmedLength(rateText) == 0) {
                        rateText = "0."
                        addActiveMode(2)
                    } else {
                        if (rateText.length > 0) {
                            if (!rateText.replace(".", "colon")
                                    .contains("colon") && rateText.length < 5
                            ) {
                                rateText = StringUtils.concat(rateText, ".")
                                addActiveMode(2)
                            }
                        }
                    }
                }
                3 -> {
                    if (SharedHelpers.trimmedLength(amountText) == 0) {
                        if (decimalPlaces != 0) {
                            amountText = "0."
                        }
                        addActiveMode(3)
                    } else {
                        if (amountText.length > 0) {
                            if (!amountText.replace(".", "colon")
                                    .contains("colon") && amountText.length < 12 && decimalPlaces != 0
                            ) {
                                amountText = StringUtils.concat(amountText, ".")
                                addActiveMode(3)
                            }
                        }
                    }
                }
                4 -> {
                    if (SharedHelpers.trimmedLength(resultText) == 0) {
                        if (decimalPlaces != 0) {
                            resultText = "0."
                        }
                        addActiveMode(4)
                    } else {
                        if (resultText.length > 0) {
                            if (!resultText.replace(".", "colon")
                                    .contains("colon") && resultText.length < 12 && decimalPlaces != 0
                            ) {
                                resultText = StringUtils.concat(resultText, ".")
                                addActiveMode(4)
                            }
                        }
                    }
                }
            }
            // Only the display is refreshed; derived rows are not recomputed after a point key.
            refreshDisplay()
        } else if (keyCode == 12) {
            // Erase shortens the current row through StringUtils.dropLastChars. The discount is
            // saved even when it was already empty. A value row is marked as edited, and once it
            // becomes empty updateModes drops rows that are no longer inputs. Example: pair
            // (price, rate), price "5" erased with rate "10". addActiveMode(1) gives (rate,
            // price), and updateModes clears amount and result and leaves (rate, none).
            when (inputMode) {
                0 -> {
                    if (discountText.length > 0) {
                        discountText =
                            StringUtils.dropLastChars(1, 0, discountText)
                    }
                    saveDiscountText(discountText)
                }
                1 -> {
                    if (priceText.length > 0) {
                        priceText =
                            StringUtils.dropLastChars(1, 0, priceText)
                        addActiveMode(1)
                        if (priceText.length == 0) updateModes()
                    }
                }
                2 -> {
                    if (rateText.length > 0) {
                        rateText = StringUtils.dropLastChars(1, 0, rateText)
                        addActiveMode(2)
                        if (rateText.length == 0) updateModes()
                    }
                }
                3 -> {
                    if (amountText.length > 0) {
                        amountText =
                            StringUtils.dropLastChars(1, 0, amountText)
                        addActiveMode(3)
                        if (amountText.length == 0) updateModes()
                    }
                }
                4 -> {
                    if (resultText.length > 0) {
                        resultText =
                            StringUtils.dropLastChars(1, 0, resultText)
                        addActiveMode(4)
                        if (resultText.length == 0) updateModes()
                    }
                }
            }
            recalculate()
        } else if (keyCode == 30) {
            // Because && binds tighter than ||, this reads as (discount row with text) or (current
            // row is an input), and then only the current row is cleared. Otherwise the current
            // row is blank or derived, and every value row is reset with the cursor back on price;
            // the discount stays.
            if ((inputMode == 0) && (discountText.length > 0) || isModeActive(inputMode)) {
                when (inputMode) {
                    0 -> {
                        discountText = ""
                        saveDiscountText("")
                        recalculate()
                    }
                    1 -> {
                        priceText = ""
                        addActiveMode(1)
                    }
                    2 -> {
                        rateText = ""
                        addActiveMode(2)
                    }
                    3 -> {
                        amountText = ""
                        addActiveMode(3)
                    }
                    4 -> {
                        resultText = ""
                        addActiveMode(4)
                    }
                }
                updateModes()
                refreshDisplay()
            } else {
                // Only a clear that removes text is counted. In a fresh window updateClearCount
                // sets -1, so the first such clear brings clearCount to 0 and skips the analytics
                // event. A second one inside the window reaches 1 and logs it. trackUserAction
                // receives the count either way.
                if ((priceText.length != 0) || (rateText.length != 0) || (amountText.length != 0) || (resultText.length != 0)) {
                    updateClearCount()
                    clearCount++
                    if (clearCount >= 1) {
                        val fragmentContext = ctx
                        if (fragmentContext != null) {
                            FirebaseAnalytics.getInstance(fragmentContext).logEvent("user_action_subclear_dct", null)
                        }
                    }
                    PickerDialogHelper.trackUserAction(
                        ctx, "subclear",
                        clearCount,
                        null
                    )
                }
                priceText = ""
                rateText = ""
                amountText = ""
                resultText = ""
                inputMode = 1
                activeModeA = -1
                activeModeB = -1
                this.refreshDisplay()
            }
        } else if (keyCode == 19) {
            // Opens the value dialog for the row being edited.
            this.showCopyDialog(inputMode)
        } else if (keyCode == 21) { // SU (Cursore Su): Scorre le righe verso l'alto
            // Moving up from the discount row wraps to the result row.
            if (inputMode > 0) inputMode--
            else if (inputMode == 0) inputMode = 4
            refreshDisplay()
        } else if (keyCode == 22) { // GIÙ (Cursore Giù): Scorre le righe verso il basso
            // Moving down from the result row wraps to price, not to discount, so repeated down
            // presses cycle through rows 1–4 only.
            if (inputMode < 4) inputMode++
            else if (inputMode == 4) inputMode = 1
            refreshDisplay()
        } else if (keyCode == 32) {
            // Jump key: from discount or result to price, and from price, rate or amount to
            // result.
            if ((inputMode == 0) || (inputMode == 4)) {
                inputMode = 1
            } else if ((inputMode == 1) || (inputMode == 2) || (inputMode == 3)) {
                inputMode = 4
            }
            refreshDisplay()
        }
    }

    fun isModeActive(mode: Int): Boolean {
        // True when the row number is held in either slot.
        return ((activeModeA == mode) || (activeModeB == mode))
    }

    /**
     * Keeps the two most recently edited distinct rows, the newest in activeModeB. Filling:
     * (-1,-1) plus 1 gives (1,-1), 1 again stays (1,-1), and 2 gives (1,2). When full, a new row
     * pushes out the older: (1,2) plus 3 gives (2,3). Re-editing the older row reorders, (1,2)
     * plus 1 gives (2,1), and re-editing the newer one changes nothing.
     */
    fun addActiveMode(mode: Int) {
        if (activeModeA == -1) activeModeA = mode
        else if (activeModeB == -1) {
            if (activeModeA != mode) activeModeB = mode
        } else {
            if (activeModeB != mode) {
                activeModeA = activeModeB
                activeModeB = mode
            }
        }
    }

    /**
     * Outside the discount row, first blanks every row that is not an input, so stale derived
     * values do not linger. Then an all-empty calculator empties the pair, and a single non-empty
     * row becomes the sole input. With two or more non-empty rows the pair is left as it is.
     */
    fun updateModes() {
        if (inputMode != 0) {
            if (!isModeActive(1)) priceText =
                ""
            if (!isModeActive(2)) rateText = ""
            if (!isModeActive(3)) amountText =
                ""
            if (!isModeActive(4)) resultText =
                ""
        }
        if ((priceText.length == 0) && (rateText.length == 0) && (amountText.length == 0) && (resultText.length == 0)) {
            activeModeA = -1
            activeModeB = -1
        } else if ((priceText.length > 0) && (rateText.length == 0) && (amountText.length == 0) && (resultText.length == 0)) {
            activeModeA = 1
            activeModeB = -1
        } else if ((rateText.length > 0) && (priceText.length == 0) && (amountText.length == 0) && (resultText.length == 0)) {
            activeModeA = 2
            activeModeB = -1
        } else if ((amountText.length > 0) && (priceText.length == 0) && (rateText.length == 0) && (resultText.length == 0)) {
            activeModeA = 3
            activeModeB = -1
        } else if ((resultText.length > 0) && (priceText.length == 0) && (rateText.length == 0) && (amountText.length == 0)) {
            activeModeA = 4
            activeModeB = -1
        }
    }

    fun focusActiveField() {
        // Focus follows inputMode; a value outside 0–4 leaves focus where it is.
        if (inputMode == 0) discountField!!.requestFocus()
        else if (inputMode == 1) priceField!!.requestFocus()
        else if (inputMode == 2) rateField!!.requestFocus()
        else if (inputMode == 3) amountField!!.requestFocus()
        else if (inputMode == 4) resultField!!.requestFocus()
    }

    fun saveDiscountText(text: String) {
        // An empty discount removes the key, so onViewCreated reads its default "" next time.
        if (text.length == 0) prefs!!.edit().remove("Discount_Price_A").apply()
        else prefs!!.edit().putString("Discount_Price_A", text).apply()
    }

    /**
     * Rewrites all five fields from the texts, setting focus first. Inputs appear plain in the
     * theme text color. Derived rows appear bold through Html and in a fixed color chosen by
     * themeIndex, and themes not listed use the else value.
     */
    fun refreshDisplay() {
        this.focusActiveField()
        if (discountText.length == 0) discountField!!.setText("")
        else {
            discountField!!.setText(
                PickerDialogHelper.formatForDisplay(
                    discountText,
                    this.numberFormat,
                    this.decimalSeparator,
                    false
                ) + "%"
            )
            // Puts the cursor before the trailing "%"; the max keeps it at 0 for a zero-length
            // field.
            discountField!!.setSelection(Math.max((discountField!!.length() - 1), 0))
        }

        // Price, amount and result go through formatForDisplay even when empty, whereas an empty
        // discount or rate is set to "" directly.
        val priceFieldDisplayString: CharSequence = if (isModeActive(1)) PickerDialogHelper.formatForDisplay(
            priceText, this.numberFormat, this.decimalSeparator,
            false
        ) else Html.fromHtml("<b>" + PickerDialogHelper.formatForDisplay(
            priceText, this.numberFormat, this.decimalSeparator,
            false
        ) + "</b>", Html.FROM_HTML_MODE_LEGACY)

        priceField!!.setText(priceFieldDisplayString)

        SharedHelpers.moveCursorToEnd(priceField, priceField)
        // Every derived row uses the same theme table. Themes 2 and 10 share a value, as do themes
        // 6 and 7.
        val textColorForThemePriceField: Int = if (isModeActive(1)) CalculatorUtils2.getTextColorForTheme(themeIndex, true) else (when (themeIndex) {
            1 -> 4282622023L.toInt()
            2, 10 -> 4291176488L.toInt()
            3 -> 4286336511L.toInt()
            4 -> 4294907995L.toInt()
            5 -> 4281356286L.toInt()
            6, 7 -> 4280902399L.toInt()
            8 -> 4278225275L.toInt()
            9 -> 4294924066L.toInt()
            11 -> 4287806904L.toInt()
            12 -> 4293880832L.toInt()
            13 -> 4285046584L.toInt()
            14 -> 4284612842L.toInt()
            else -> 4278190335L.toInt()
        })
        priceField!!.setTextColor(textColorForThemePriceField)

        if (rateText.length == 0) rateField!!.setText("")
        else {
            val rateFieldDisplayString: CharSequence = if (isModeActive(2)) StringUtils.concat(
                PickerDialogHelper.formatForDisplay(rateText, this.numberFormat, this.decimalSeparator, false), "%"
            ) else Html.fromHtml("<b>" + StringUtils.concat(
                PickerDialogHelper.formatForDisplay(rateText, this.numberFormat, this.decimalSeparator, false), "%"
            ) + "</b>", Html.FROM_HTML_MODE_LEGACY)

            rateField!!.setText(rateFieldDisplayString)

            // Puts the cursor before the "%", as on the discount row.
            rateField!!.setSelection(Math.max((rateField!!.length() - 1), 0))
        }
        // The rate color is set even while the field is blank.
        val textColorRateField: Int = if (isModeActive(2)) CalculatorUtils2.getTextColorForTheme(themeIndex, true) else (when (themeIndex) {
            1 -> 4282622023L.toInt()
            2, 10 -> 4291176488L.toInt()
            3 -> 4286336511L.toInt()
            4 -> 4294907995L.toInt()
            5 -> 4281356286L.toInt()
            6, 7 -> 4280902399L.toInt()
            8 -> 4278225275L.toInt()
            9 -> 4294924066L.toInt()
            11 -> 4287806904L.toInt()
            12 -> 4293880832L.toInt()
            13 -> 4285046584L.toInt()
            14 -> 4284612842L.toInt()
            else -> 4278190335L.toInt()
        })
        rateField!!.setTextColor(textColorRateField)

        val amountFieldDisplayString: CharSequence = if (isModeActive(3)) PickerDialogHelper.formatForDisplay(
            amountText,
            this.numberFormat,
            this.decimalSeparator,
            false
        ) else Html.fromHtml("<b>" + PickerDialogHelper.formatForDisplay(
            amountText, this.numberFormat, this.decimalSeparator,
            false
        ) + "</b>", Html.FROM_HTML_MODE_LEGACY)

        amountField!!.setText(amountFieldDisplayString)

        SharedHelpers.moveCursorToEnd(amountField, amountField)
        val textColorAmountField: Int =
            if (isModeActive(3)) CalculatorUtils2.getTextColorForTheme(themeIndex, true) else (when (themeIndex) {
                1 -> 4282622023L.toInt()
                2, 10 -> 4291176488L.toInt()
                3 -> 4286336511L.toInt()
                4 -> 4294907995L.toInt()
                5 -> 4281356286L.toInt()
                6, 7 -> 4280902399L.toInt()
                8 -> 4278225275L.toInt()
                9 -> 4294924066L.toInt()
                11 -> 4287806904L.toInt()
                12 -> 4293880832L.toInt()
                13 -> 4285046584L.toInt()
                14 -> 4284612842L.toInt()
                else -> 4278190335L.toInt()
            })
        amountField!!.setTextColor(textColorAmountField)

        val resultFieldDisplayString: CharSequence = if (isModeActive(4)) PickerDialogHelper.formatForDisplay(
            resultText,
            this.numberFormat,
            this.decimalSeparator,
            false
        ) else Html.fromHtml("<b>" + PickerDialogHelper.formatForDisplay(
            resultText, this.numberFormat, this.decimalSeparator,
            false
        ) + "</b>", Html.FROM_HTML_MODE_LEGACY)

        resultField!!.setText(resultFieldDisplayString)

        SharedHelpers.moveCursorToEnd(resultField, resultField)
        val textColorResultField: Int =
            if (isModeActive(4)) CalculatorUtils2.getTextColorForTheme(themeIndex, true) else (when (themeIndex) {
                1 -> 4282622023L.toInt()
                2, 10 -> 4291176488L.toInt()
                3 -> 4286336511L.toInt()
                4 -> 4294907995L.toInt()
                5 -> 4281356286L.toInt()
                6, 7 -> 4280902399L.toInt()
                8 -> 4278225275L.toInt()
                9 -> 4294924066L.toInt()
                11 -> 4287806904L.toInt()
                12 -> 4293880832L.toInt()
                13 -> 4285046584L.toInt()
                14 -> 4284612842L.toInt()
                else -> 4278190335L.toInt()
            })
        resultField!!.setTextColor(textColorResultField)
    }

    /**
     * Parses every row with ZERO as the fallback argument and scales price, amount and result to
     * decimalPlaces. It then stops early on one of the guards or derives the two non-input rows
     * from the active pair. Each derivation uses base = price × (100 + discount) / 100, amount =
     * base × rate / 100 and result = base − amount. Every path ends in refreshDisplay.
     */
    fun recalculate() {
        val zero: DecimalValue = DecimalValue.ZERO
        val l: DecimalValue = DecimalValue(
            discountText,
            zero
        )
        val p: DecimalValue =
            DecimalValue(priceText, zero)
                .setScale(decimalPlaces, 4, false)
        var r: DecimalValue = DecimalValue(
            rateText,
            zero
        )
        val a: DecimalValue =
            DecimalValue(amountText, zero)
                .setScale(decimalPlaces, 4, false)
        val s: DecimalValue =
            DecimalValue(resultText, zero)
                .setScale(decimalPlaces, 4, false)

        // While price is typed with amount or result as the other input, a price still below that
        // value, with the remaining two rows at zero, is not derived from. Example: amount 50 and
        // price typed "2" on the way to "200" only refreshes.
        if (inputMode == 1) {
            val hasEdits: Boolean =
                (isModeActive(1) && isModeActive(3) && (p.compareTo(a) < 0) && (r
                    .equals(zero)) && (s == zero)) || (isModeActive(
                    1
                ) && isModeActive(4) && (p.compareTo(s) < 0) && (r.equals(
                    zero
                )) && (a == zero))
            if (hasEdits) {
                this.refreshDisplay()
                return
            }
        } else if ((inputMode == 2) && isModeActive(2) && r.equals(
                zero
            )
        ) {
            if (activeModeA == 2) {
                activeModeA = activeModeB
                activeModeB = -1
            }
            if (activeModeB == 2) activeModeB = -1
            if (isModeActive(1)) {
                amountText = ""
                resultText = ""
            } else if (isModeActive(3)) {
                priceText = ""
                resultText = ""
            } else if (isModeActive(4)) {
                priceText = ""
                amountText = ""
            }
            this.refreshDisplay()
            return
        } else if (isModeActive(2) && isModeActive(4) && r.equals(DecimalValue.HUNDRED) && (s == zero)) {
            priceText = ""
            amountText = ""
            this.refreshDisplay()
            return
        }

        val hundred: DecimalValue = DecimalValue.HUNDRED
        // La percentuale non può superare 100
        if (r.compareTo(hundred) > 0) {
            rateText = DecimalValue.format(
                hundred,
                percentFormat
            )
            r = hundred
        }
        if (isModeActive(1) && isModeActive(3)) {
            val operand: DecimalValue =
                hundred.add(l)
            // An amount larger than the base blanks rate and result and derives nothing. Example:
            // price 200, discount 0, amount 250.
            if (a.compareTo(
                    p.multiply(operand.divide(hundred, MathContext.DECIMAL128))
                ) > 0
            ) {
                rateText = ""
                resultText = ""
                this.refreshDisplay()
                return
            }
        }
        // Same guard for result: a result above the base blanks rate and amount.
        if (isModeActive(1) && isModeActive(4)) {
            val operand: DecimalValue =
                hundred.add(l)
            if (s.compareTo(
                    p.multiply(operand.divide(hundred, MathContext.DECIMAL128))
                ) > 0
            ) {
                rateText = ""
                amountText = ""
                this.refreshDisplay()
                return
            }
        }

        // Ricava le due righe mancanti dalle due righe attive
        if (isModeActive(1) && isModeActive(2)) {
            // Price and rate. Example: price 200, discount 10, rate 25 gives base 220, amount 55
            // and result 165. Only the amount is scaled to decimalPlaces, and the result is taken
            // from that scaled amount.
            val xOp: DecimalValue = hundred.add(l)
            val xVal: DecimalValue = p.multiply(xOp.divide(hundred, MathContext.DECIMAL128))
            val newAmount: DecimalValue = xVal
                .multiply(r.divide(hundred, MathContext.DECIMAL128))
                .setScale(decimalPlaces, 4, false)
            val cOp: DecimalValue = hundred.add(l)
            val offset: DecimalValue = p.multiply(cOp.divide(hundred, MathContext.DECIMAL128))
            val newResult: DecimalValue = offset.subtract(newAmount)
            amountText =
                DecimalValue.format(
                    newAmount,
                    decimalFormat
                )
            resultText =
                DecimalValue.format(
                    newResult,
                    decimalFormat
                )
        } else if (isModeActive(1) && isModeActive(3)) {
            // Price and amount. The rate is a/base × 100, multiplied by a further 100, set to
            // scale 0 by setScale(0, 1, false) and divided by 100, which keeps two decimals.
            // Example: price 200, discount 0, amount 50 gives 0.25 → 2500 → 25, and result 150.
            val xOp: DecimalValue = hundred.add(l)
            val xVal: DecimalValue = p.multiply(xOp.divide(hundred, MathContext.DECIMAL128))
            val rProcess: DecimalValue = hundred.multiply(
                a.divide(xVal, MathContext.DECIMAL128)
                    .multiply(hundred)
            ).setScale(0, 1, false)
            r = rProcess.divide(hundred, MathContext.DECIMAL128)
            val cOp: DecimalValue = hundred.add(l)
            val cAmount: DecimalValue = p.multiply(cOp.divide(hundred, MathContext.DECIMAL128))
            val newResult: DecimalValue = cAmount.subtract(a)
            rateText =
                DecimalValue.format(
                    r,
                    percentFormat
                )
            resultText =
                DecimalValue.format(
                    newResult,
                    decimalFormat
                )
        } else if (isModeActive(1) && isModeActive(4)) {
            // Price and result. The amount is base − result, and the rate is that difference over
            // the base, kept to two decimals as in the branch above. Example: price 200, result
            // 150 gives amount 50 and rate 25.
            val uVal: DecimalValue =
                p.multiply(hundred.add(l).divide(hundred, MathContext.DECIMAL128)).subtract(s)
            val dVal: DecimalValue =
                p.multiply(hundred.add(l).divide(hundred, MathContext.DECIMAL128))
            val rProcess: DecimalValue = hundred.multiply(
                uVal.divide(dVal, MathContext.DECIMAL128)
                    .multiply(hundred)
            ).setScale(0, 1, false)
            r = rProcess.divide(hundred, MathContext.DECIMAL128)
            val cAmount: DecimalValue =
                p.multiply(hundred.add(l).divide(hundred, MathContext.DECIMAL128))
            val newAmount: DecimalValue = cAmount.subtract(s)
            rateText =
                DecimalValue.format(
                    r,
                    percentFormat
                )
            amountText =
                DecimalValue.format(
                    newAmount,
                    decimalFormat
                )
        } else if (isModeActive(2) && isModeActive(3) && r.equals(zero)) {
            // A zero rate gives no base, so price and result stay empty.
            priceText = ""
            resultText = ""
        } else if (isModeActive(2) && isModeActive(3)) {
            // Rate and amount: price = amount × 100 / rate / ((100 + discount) / 100), scaled to
            // decimalPlaces, and result = base of that price − amount. Example: rate 25, amount
            // 50, discount 0 gives price 200 and result 150. The zero-rate case is handled by the
            // branch just above.
            val uVal: DecimalValue =
                a.multiply(hundred.divide(r, MathContext.DECIMAL128))
            val newPrice: DecimalValue = uVal
                .divide(hundred.add(l).divide(hundred, MathContext.DECIMAL128), MathContext.DECIMAL128)
                .setScale(decimalPlaces, 4, false)
            val cAmount: DecimalValue =
                newPrice.multiply(hundred.add(l).divide(hundred, MathContext.DECIMAL128))
            val newResult: DecimalValue = cAmount.subtract(a)
            priceText =
                DecimalValue.format(
                    newPrice,
                    decimalFormat
                )
            resultText =
                DecimalValue.format(
                    newResult,
                    decimalFormat
                )
        } else if (isModeActive(2) && isModeActive(4)) {
            // Rate and result. The result is the (100 − rate) share of the base, so price = result
            // × 100 / (100 − rate), divided by (100 + discount) / 100. Example: rate 25, result
            // 150, discount 0 gives price 200 and amount 50.
            val uVal: DecimalValue =
                s.multiply(hundred.divide(hundred.subtract(r), MathContext.DECIMAL128))
            val newPrice: DecimalValue = uVal
                .divide(hundred.add(l).divide(hundred, MathContext.DECIMAL128), MathContext.DECIMAL128)
                .setScale(decimalPlaces, 4, false)
            val uCA: DecimalValue =
                newPrice.multiply(hundred.add(l).divide(hundred, MathContext.DECIMAL128))
            val newAmount: DecimalValue = uCA.subtract(s)
            priceText =
                DecimalValue.format(
                    newPrice,
                    decimalFormat
                )
            amountText =
                DecimalValue.format(
                    newAmount,
                    decimalFormat
                )
        } else if (isModeActive(3) && isModeActive(4)) {
            // Amount and result. Their sum is the base, so price = (amount + result) / ((100 +
            // discount) / 100), and the rate is amount over the base of the scaled price, kept to
            // two decimals. Example: amount 50, result 150, discount 0 gives price 200 and rate
            // 25.
            val uV: DecimalValue =
                a.add(s)
            val newPrice: DecimalValue = uV
                .divide(hundred.add(l).divide(hundred, MathContext.DECIMAL128), MathContext.DECIMAL128)
                .setScale(decimalPlaces, 4, false)
            val uA: DecimalValue =
                newPrice.multiply(hundred.add(l).divide(hundred, MathContext.DECIMAL128))
            r = hundred.multiply(
                a.divide(uA, MathContext.DECIMAL128)
                    .multiply(hundred)
            ).setScale(0, 1, false).divide(
                hundred, MathContext.DECIMAL128
            )
            priceText =
                DecimalValue.format(
                    newPrice,
                    decimalFormat
                )
            rateText =
                DecimalValue.format(
                    r,
                    percentFormat
                )
        }

        // Resets every value row and both slots in two cases: the price being typed is the only
        // input and price, amount and result are all empty, or the rate text contains NaN.
        if (((priceText.length == 0) && (amountText.length == 0) && (resultText.length == 0) && isModeActive(
                1
            ) && (inputMode == 1)) || rateText.contains("NaN")
        ) {
            priceText = ""
            rateText = ""
            amountText = ""
            resultText = ""
            activeModeA = -1
            activeModeB = -1
        }
        // A rate equal to 100 (entered, derived or capped above) with result as an input blanks
        // all four rows when the result text does not start with "0". The active pair is kept.
        if (r.equals(hundred) && isModeActive(
                4
            ) && (resultText.length > 0) && !resultText.startsWith("0")
        ) {
            priceText = ""
            rateText = ""
            amountText = ""
            resultText = ""
        }
        refreshDisplay()
    }

    /**
     * Opens showAdviceDialog for the row with its title and current value. The next two value
     * arguments are maxForDigits(5) and ZERO for discount, maxForDigits(12) and ZERO for price,
     * amount and result, and HUNDRED and ZERO for rate. The DiscountInputCallback number is not
     * the row index (row 0 passes 2, row 3 passes 0), so this pairing has to stay as written. An
     * index outside 0–4 opens nothing.
     */
    fun showCopyDialog(index: Int) {
        when (index) {
            0 -> CalculatorUtils2.showAdviceDialog(
                this,
                ctx!!.getString(R.string.title_discount),
                DecimalValue(
                    discountText
                ),
                PickerDialogHelper.maxForDigits(5), DecimalValue.ZERO,
                DiscountInputCallback(this, 2)
            )

            1 -> CalculatorUtils2.showAdviceDialog(
                this,
                ctx!!.getString(R.string.title_price),
                DecimalValue(
                    priceText
                ),
                PickerDialogHelper.maxForDigits(12), DecimalValue.ZERO,
                DiscountInputCallback(this, 3)
            )

            2 -> CalculatorUtils2.showAdviceDialog(
                this,
                ctx!!.getString(R.string.title_rate),
                DecimalValue(
                    rateText
                ),
                DecimalValue.HUNDRED, DecimalValue.ZERO,
                DiscountInputCallback(this, 4)
            )

            3 -> CalculatorUtils2.showAdviceDialog(
                this,
                ctx!!.getString(R.string.title_amount),
                DecimalValue(
                    amountText
                ),
                PickerDialogHelper.maxForDigits(12), DecimalValue.ZERO,
                DiscountInputCallback(this, 0)
            )

            4 -> CalculatorUtils2.showAdviceDialog(
                this,
                ctx!!.getString(R.string.title_result),
                DecimalValue(
                    resultText
                ),
                PickerDialogHelper.maxForDigits(12), DecimalValue.ZERO,
                DiscountInputCallback(this, 1)
            )
        }
    }

    /**
     * Makes a row field single-line and focusable without suggestions. It then attaches click,
     * long-press and hardware key listeners, and the click and long-press listeners receive the
     * row index 0–4.
     */
    fun setupEditText(et: CSVGetValueEditText, index: Int) {
        et.setInputType(InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS)
        et.setFocusable(true)
        et.setSingleLine(true)

        et.setSimpleClickListener(ClickListener(this, index, 7))
        et.setLongClickListener(LongPressListener(this, index, 0))
        et.setHardwareKeyListener(ParcelFileAdapter(this, 3))
    }
}
