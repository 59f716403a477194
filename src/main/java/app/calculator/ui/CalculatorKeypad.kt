/*
 * Shows a numeric entry dialog built from dialog_calc_keypad. The constructor reads theme, sound
 * and number-format settings, sizes the dialog to the screen, tags each button and routes clicks
 * through shared listeners, then seeds the input from the CalcRequest. pressKey maps button tags
 * to key codes for handleKey, which edits the input string and redraws it through updateDisplay.
 * Callers set the listeners after construction and then call refreshPreview, which shows the
 * dialog. The equal key sends a Double to resultListener, NaN when nothing parses, and dismisses
 * the dialog.
 */
package app.calculator.ui

import actions.HardwareKeyListener
import android.app.Activity
import android.content.Context
import android.graphics.PorterDuff
import android.graphics.Typeface
import android.text.InputType
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageButton
import android.widget.LinearLayout
import androidx.fragment.app.Fragment
import com.bytedance.sdk.component.IL.bg.IL.SharedHelpers
import com.braleria.dlcalculator.CSVAutoSizeTextView
import com.braleria.dlcalculator.CSVGetValueEditText
import com.braleria.dlcalculator.R
import java.text.NumberFormat
import prefs.PrefsHelper
import text.StringUtils

/** Numeric keypad shown in a dialog for entering a single value. */
class CalculatorKeypad(
    val fragment: Fragment,
    val title: String,
    val allowDecimal: Boolean,
    val state: CalcRequest
) {

    /** Callback: (keypad, previewView) → invoked by the tab key. */
    var historyListener: ((CalculatorKeypad, CSVAutoSizeTextView) -> Any?)? = null

    /** Callback: (keypad) → invoked by the calculator key instead of the value dialog. */
    var calcListener: CallbackDispatcher? = null

    /** Callback: (value) → returns the entered value back to the caller. */
    @JvmField var resultListener: ((Double) -> Any?)? = null

    /**
     * requireContext, and requireView in init, throw unless the fragment is attached and its view
     * exists. init also casts this context to Activity.
     */
    val context: Context = fragment.requireContext()

    var input: String = "" // entered text, may contain a "." when decimals are allowed
    /**
     * init overwrites this with state.maxLength. Key handling compares input.length against it
     * before every append.
     */
    var maxLength: Int = 99 // maximum allowed characters

    val themeColor: Int
    val soundEnabled: Boolean
    val vibrateEnabled: Boolean
    val numberFormat: NumberFormat
    val decimalSeparator: Char
    val keypadView: LinearLayout
    val display: CSVGetValueEditText
    val previewView: CSVAutoSizeTextView
    @JvmField val dialog: AlertDialogFragment // graphical dialog shell (top bar, content view)
    /**
     * One instance is shared by every button, and each button carries its own tag.
     */
    val clickListener: KeypadClickListener
    val longClickListener: TagLongClickListener

    init {
        val preferences = PrefsHelper.getPreferences(context.applicationContext)
        themeColor = CalculatorUtils2.getThemeIndex(context)
        soundEnabled = CalculatorUtils2.isSoundEnabled(context, preferences)
        // A missing preference object or any read failure leaves vibration off.
        vibrateEnabled = try {
            preferences?.getBoolean("VibrateOnPress", false) ?: false
        } catch (e: Exception) {
            false
        }
        numberFormat = CalculatorUtils2.getNumberFormat(context)
        decimalSeparator = CalculatorUtils2.getDecimalSeparator(context)

        // Dialog width: the shorter screen side, scaled down on wide screens
        val screenSize = UiUtils.getScreenSize(context as Activity)
        val screenWidth = screenSize.first.toInt()
        val screenHeight = screenSize.second.toInt()
        // Compact mode depends on the width divided by the third screen-size component. For 1080 x
        // 2400 with a third value of 2.75, 1080 / 2.75 ≈ 393 < 600, so the dialog is 1080 wide.
        val isCompact = screenWidth / screenSize.third.toFloat() < 600.0f
        var dialogWidth = Math.min(screenWidth, screenHeight)
        val maxSide = Math.max(screenWidth, screenHeight)
        // On wider screens the short side is divided by the aspect ratio: 2560 x 1600 gives 1600 /
        // (2560 / 1600) = 1000.
        if (!isCompact) {
            val minSide = dialogWidth.toDouble()
            dialogWidth = (minSide / (maxSide / minSide)).toInt()
        }

        // Inflated against the parent of the fragment's view for layout params but not attached.
        // The dialog takes it later through setContentView.
        keypadView = LayoutInflater.from(fragment.requireContext())
            .inflate(R.layout.dialog_calc_keypad, fragment.requireView().parent as ViewGroup?, false) as LinearLayout
        display = keypadView.findViewById(R.id.kp_display)
        previewView = keypadView.findViewById(R.id.kp_preview)
        dialog = PickerDialogHelper.createDialog(context)
        dialog.width = dialogWidth
        dialog.height = -2
        clickListener = KeypadClickListener(this, 0)
        longClickListener = TagLongClickListener(this, 1)

        val cornerRadius = context.resources.getDimensionPixelSize(R.dimen.corner_radius_medium)
        CalculatorUtils2.applyStateBackground(context, display, themeColor, cornerRadius, 0, cornerRadius, 0, false)
        display.setHintTextColor(CalculatorUtils2.getTextColorForTheme(themeColor, false))
        display.setTextColor(CalculatorUtils2.getTextColorForTheme(themeColor, true))
        display.inputType = InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS
        display.isFocusable = true
        display.setSingleLine(true)
        val length = display.length()
        // Puts the cursor at the end of whatever text the field holds.
        display.setSelection(if (length < 0) 0 else length)
        display.setLongClickListener(KeypadCallback(this, 0))
        display.setHardwareKeyListener(HardwareKeyListener(this, 1))

        previewView.setTextColor(CalculatorUtils2.getTextColorForTheme(themeColor, true))
        val preview = state.label
        // An empty label hides the preview entirely, and GONE frees its space.
        previewView.visibility = if (preview.length == 0) View.GONE else View.VISIBLE
        previewView.isFocusable = false
        previewView.isSoundEffectsEnabled = soundEnabled

        setupDigitButton(R.id.kp_btn_7, "7", "7")
        setupDigitButton(R.id.kp_btn_8, "8", "8")
        setupDigitButton(R.id.kp_btn_9, "9", "9")
        setupActionButton(R.id.kp_btn_erase, R.drawable.ic_key_erase, "erase")
        setupDigitButton(R.id.kp_btn_4, "4", "4")
        setupDigitButton(R.id.kp_btn_5, "5", "5")
        setupDigitButton(R.id.kp_btn_6, "6", "6")
        setupActionButton(R.id.kp_btn_calc, R.drawable.ic_key_calc, "calc")
        setupDigitButton(R.id.kp_btn_1, "1", "1")
        setupDigitButton(R.id.kp_btn_2, "2", "2")
        setupDigitButton(R.id.kp_btn_3, "3", "3")
        setupActionButton(R.id.kp_btn_clear, R.drawable.ic_key_clear, "clear")
        setupDigitButton(R.id.kp_btn_0, "0", "0")
        setupDigitButton(R.id.kp_btn_00, "00", "00")
        // The decimal button shows the locale separator but is tagged "colon", which pressKey maps
        // to code 10.
        setupDigitButton(R.id.kp_btn_dot, decimalSeparator.toString(), "colon")

        val equalButton = keypadView.findViewById<ImageButton?>(R.id.kp_btn_equal)
        CalculatorUtils2.applyEqualButtonBackground(context, equalButton, themeColor)
        equalButton?.setColorFilter(CalculatorUtils2.getBaseColor(themeColor), PorterDuff.Mode.MULTIPLY)
        equalButton?.setImageResource(R.drawable.ic_key_equal)
        equalButton?.tag = "equal"
        equalButton?.setOnClickListener(clickListener)
        equalButton?.isFocusable = false
        equalButton?.isSoundEffectsEnabled = soundEnabled

        // input is seeded only after every button is set up, so the first updateDisplay shows the
        // caller's value.
        previewView.text = preview
        maxLength = state.maxLength
        input = state.value
        // When decimals are off, a seeded value that contains a point is dropped whole rather than
        // truncated, so "12.5" becomes an empty input.
        if (!allowDecimal && input.contains(".")) {
            input = ""
        }
        updateDisplay()

        dialog.setTitle(title)
        dialog.setTopButton(R.drawable.ic_close, KeypadCallback(this, 1))
        dialog.setContentView(keypadView)
        dialog.dismissListener = KeypadCallback(this, 2)
    }

    /** Maps a button tag to its key code and handles it. */
    fun pressKey(value: String) {
        // Unknown tags are ignored. "00" maps to 21, and both "clear" and "erase_long" map to 19,
        // so each resets the whole input. The period and comma variants insert a point only when
        // they match the locale separator; with ',' as separator, "colon_period" does nothing.
        when (value) {
            "0" -> handleKey(0)
            "00" -> handleKey(21)
            "1" -> handleKey(1)
            "2" -> handleKey(2)
            "3" -> handleKey(3)
            "4" -> handleKey(4)
            "5" -> handleKey(5)
            "6" -> handleKey(6)
            "7" -> handleKey(7)
            "8" -> handleKey(8)
            "9" -> handleKey(9)
            "colon" -> handleKey(10)
            "erase" -> handleKey(11)
            "calc" -> handleKey(12)
            "clear" -> handleKey(19)
            "equal" -> handleKey(20)
            "tab" -> handleKey(22)
            "colon_period" -> {
                if (decimalSeparator.toString() == ".") handleKey(10)
            }
            "colon_comma" -> {
                if (decimalSeparator.toString() != ".") handleKey(10)
            }
            "erase_long" -> handleKey(19)
        }
    }

    /**
     * Opens an advice dialog seeded with the current input, a value built by createNinesValue from
     * state.maxLength, and DecimalValue.DEFAULT. Its outcome returns through KeypadCallback index
     * 4.
     */
    fun showValueDialog() {
        val decimalValue = DecimalValue(input)
        CalculatorUtils2.showAdviceDialog(
            fragment, title, decimalValue,
            PickerDialogHelper.createNinesValue(state.maxLength),
            DecimalValue.DEFAULT, KeypadCallback(this, 4)
        )
    }

    /** Handles a key code from the keypad. */
    fun handleKey(code: Int) {
        // Read once so every branch compares against the same limit.
        val maxLen = maxLength

        // Focus is taken first, so every key press lands with the display focused and refreshed.
        if (!display.isFocused) {
            display.requestFocus()
            updateDisplay()
        }

        when (code) {
            in 0..9 -> { // numeric key
                // Input grows only while it is shorter than the limit. With maxLength 3, "12"
                // takes one more digit and later digits are ignored, though the display still
                // refreshes.
                if (input.length < maxLen) {
                    input = SharedHelpers.appendDigit(input, UiUtils.digitToString(code, null), false)
                }
                updateDisplay()
            }

            10 -> { // decimal point
                if (allowDecimal) {
                    // A point is added only after at least one character, only while none is
                    // present (replacing "." with "colon" makes an existing point show up), and
                    // only while room remains. "12" becomes "12.", and "12.5" stays as it is. With
                    // decimals off, the key does nothing and the display is not refreshed.
                    if (input.isNotEmpty() && !input.replace(".", "colon").contains("colon") && input.length < maxLen) {
                        input = StringUtils.concat(input, ".")
                    }
                    updateDisplay()
                }
            }

            11 -> { // backspace – remove last character
                if (input.isNotEmpty()) {
                    input = StringUtils.removeLastChars(1, 0, input)
                }
                updateDisplay()
            }

            12 -> { // calculator button – use the listener if set, else the value dialog
                val listener = calcListener
                // calcListener takes precedence; the value dialog is only the fallback.
                if (listener == null) {
                    showValueDialog()
                } else {
                    listener.invoke(this)
                }
            }

            19 -> { // clear – reset all digits
                input = ""
                updateDisplay()
            }

            20 -> { // equal – confirm result and close
                // Empty, non-numeric or unparsable input becomes NaN. The listener is still called
                // and the dialog still closed, so a NaN result means no usable value was entered.
                val value = if (input.isNotEmpty() && PickerDialogHelper.isNumeric(input)) {
                    try {
                        input.toDouble()
                    } catch (e: Exception) {
                        Double.NaN
                    }
                } else {
                    Double.NaN
                }
                resultListener?.invoke(value)
                dialog.dismissSafely()
            }

            21 -> { // double-zero – append "00"
                // Each zero is checked separately, so with one slot left only one zero is added:
                // maxLength 4 turns "123" into "1230".
                if (input.length < maxLen) {
                    input = SharedHelpers.appendDigit(input, UiUtils.digitToString(0, null), false)
                }
                if (input.length < maxLen) {
                    input = SharedHelpers.appendDigit(input, UiUtils.digitToString(0, null), false)
                }
                updateDisplay()
            }

            22 -> { // tab key
                // Receives this keypad and the preview view; nothing happens when no listener is
                // set.
                historyListener?.invoke(this, previewView)
            }
        }
    }

    /** Styles the preview and shows the dialog. */
    fun refreshPreview() {
        val cornerRadius = context.resources.getDimensionPixelSize(R.dimen.corner_radius_medium)
        // The preview gets a pressable background and a click listener only if historyListener is
        // already set when this runs. Setting it afterwards leaves the preview inert.
        val pressable = historyListener != null
        CalculatorUtils2.applyStateBackground(
            context,
            previewView,
            themeColor,
            cornerRadius,
            0,
            cornerRadius,
            0,
            pressable
        )
        if (historyListener != null) {
            previewView.setOnClickListener(KeypadClickListener(this, 1))
        }
        // This call is what shows the dialog, so constructing the keypad alone displays nothing.
        dialog.showFromContext(context)
    }

    /** Configures an action button (erase / clear / calculator). */
    fun setupActionButton(id: Int, icon: Int, tag: String) {
        // A button missing from the layout is tolerated, because every use after the lookup is
        // null-safe.
        val btn = keypadView.findViewById<ImageButton?>(id)
        CalculatorUtils2.applyStateBackground(context, btn, themeColor, 0, 0, 0, 0, true)
        btn?.setColorFilter(CalculatorUtils2.getAccentColor(themeColor), PorterDuff.Mode.MULTIPLY)
        btn?.setImageResource(icon)
        btn?.tag = tag
        btn?.setOnClickListener(clickListener)
        btn?.isFocusable = false
        btn?.isSoundEffectsEnabled = soundEnabled
        // Only the erase key gets the shared long-click listener; every other action button has
        // its long-click handler cleared.
        if (tag == "erase") {
            btn?.setOnLongClickListener(longClickListener)
        } else {
            btn?.setOnLongClickListener(null)
        }
    }

    /** Configures a text button (digits and decimal point). */
    fun setupDigitButton(id: Int, label: String, tag: String) {
        val btn = keypadView.findViewById<Button?>(id)
        CalculatorUtils2.applyStateBackground(context, btn, themeColor, 0, 0, 0, 0, true)
        btn?.setTypeface(Typeface.SANS_SERIF, 0)
        btn?.setTextColor(CalculatorUtils2.getTextColorForTheme(themeColor, true))
        btn?.text = label
        btn?.tag = tag
        btn?.setOnClickListener(clickListener)
        btn?.isFocusable = false
        btn?.isSoundEffectsEnabled = soundEnabled
        // Clearing the tint list and mode stops any tint being drawn over the background applied
        // above.
        btn?.backgroundTintList = null
        btn?.backgroundTintMode = null
        btn?.setSingleLine(true)
        btn?.ellipsize = null
        btn?.setHorizontallyScrolling(false)
        // INVISIBLE rather than GONE keeps the hidden decimal button's slot, so the other keys
        // stay in place.
        if (tag == "colon" && !allowDecimal) {
            btn?.visibility = View.INVISIBLE
        } else {
            btn?.visibility = View.VISIBLE
        }
    }

    /** Refreshes the display field with the current input formatted as a number. */
    fun updateDisplay() {
        // When the formatter returns that exact marker string, the input is discarded and the
        // field is emptied instead of showing it.
        val formatted = PickerDialogHelper.formatNumberPart(input, numberFormat, decimalSeparator, false)
        if (formatted == "bGBr") {
            input = ""
            display.setText("")
        } else {
            display.setText(formatted)
        }
        val len = display.length()
        // setText resets the selection, so the cursor is moved back to the end after every
        // refresh.
        display.setSelection(if (len >= 0) len else 0)
    }

}
