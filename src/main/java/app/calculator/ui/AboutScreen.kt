/*
 * A number converter screen with four decimal registers, each paired with a hexadecimal register,
 * where typing into either side of a row rewrites the other side. Keypad clicks and field hardware
 * keys arrive as strings in pressKey, which maps them to numeric action codes for handleAction.
 * handleAction edits the selected register's string, calls refreshRegister to recompute its
 * partner, and ends with refreshDisplay, which redraws all eight fields, the row highlight and the
 * A–F key state from the string fields alone. selectedRegister is the shared cursor that every
 * action reads or moves. onResume restores the strings and onPause saves them while the SaveLast
 * preference is set; a full clear of a screen that still has content is counted for an analytics
 * event and passed to a full-screen ad helper.
 */
package app.calculator.ui

import android.content.Context
import android.content.Intent
import android.content.Intent.FLAG_ACTIVITY_FORWARD_RESULT
import android.content.SharedPreferences
import android.os.Bundle
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import androidx.drawerlayout.widget.DrawerLayout
import androidx.fragment.app.Fragment
import androidx.appcompat.app.AppCompatActivity
import app.calculator.ui.text.StringUtils
import com.braleria.dlcalculator.CSVGetValueEditText
import com.braleria.dlcalculator.R
import com.google.firebase.analytics.FirebaseAnalytics
import prefs.PrefsHelper
import java.text.NumberFormat
import java.util.Locale

/**
 * Register state lives in plain string fields, not in the EditTexts; the views are only rendered
 * from these strings by refreshDisplay, so any new code path that changes a register must call
 * refreshDisplay afterwards.
 */
class AboutScreen : Fragment() {
    /**
     * Built in onViewCreated over keypadFrame and null until then, which is why every use goes
     * through a safe call or the null check there.
     */
    var keypad: Keypad? = null
    var keypadFrame: FrameLayout? = null
    /**
     * Row containers: groupA holds the row of registers 0 and 4, groupB the row of 1 and 5, and so
     * on, which is the pairing refreshDisplay uses when it highlights a row.
     */
    var groupA: LinearLayout? = null
    var groupB: LinearLayout? = null
    var groupC: LinearLayout? = null
    var groupD: LinearLayout? = null

    /**
     * Each marker is found from the previous one in onViewCreated, and markerD is the starting
     * point for finding fieldA.
     */
    var markerA: View? = null
    var markerB: View? = null
    var markerC: View? = null
    var markerD: View? = null

    /**
     * fieldA to fieldD display inputA to inputD (registers 0..3), and fieldE to fieldH display
     * hexValueA to hexValueD (registers 4..7); setupField ties each field to its register index.
     */
    var fieldA: CSVGetValueEditText? = null
    var fieldB: CSVGetValueEditText? = null
    var fieldC: CSVGetValueEditText? = null
    var fieldD: CSVGetValueEditText? = null
    var fieldE: CSVGetValueEditText? = null
    var fieldF: CSVGetValueEditText? = null
    var fieldG: CSVGetValueEditText? = null
    var fieldH: CSVGetValueEditText? = null

    /**
     * Read from the "dlc_theme" preference in onViewCreated, 0 when missing or not a number, and
     * passed to every color and background helper.
     */
    var themeIndex = 0
    /**
     * Loaded from the "VibrateOnPress" preference, false when missing or when the read throws.
     */
    var vibrateOnPress = false
    /**
     * Index of the register that receives keys: 0..3 are the decimal column, 4..7 the hex column,
     * and i and i + 4 share a row. Every navigation action keeps it within 0..7.
     */
    var selectedRegister = 0
    /**
     * Indexed by digit value, so hexDigits[11] is "B"; handleAction appends from it for action
     * codes 0..15.
     */
    val hexDigits = arrayOf(
        "0","1","2","3","4","5","6","7","8","9","A","B","C","D","E","F"
    )

    /**
     * Initialised with a null context because no context exists at construction; onViewCreated
     * replaces both values with ones read from the attached context.
     */
    var decimalFormat: NumberFormat = CalculatorUtils2.getNumberFormat(null)
    var decimalSeparator: Char = CalculatorUtils2.getDecimalSeparator2(null)
    /**
     * Set in onViewCreated; onResume and onPause both tolerate it being null through safe calls.
     */
    var prefs: SharedPreferences? = null
    /**
     * Captured in onAttach, so it is already set when onCreate and onViewCreated read it.
     */
    var attachedContext: Context? = null

    /**
     * Decimal registers as raw digit strings of at most 12 characters when typed; zeroToBlank
     * turns a value of "0" into an empty string, so empty is the zero state.
     */
    var inputA = ""
    var inputB = ""
    var inputC = ""
    var inputD = ""
    /**
     * Hex registers as uppercase digit strings, kept in step with the decimal register of the same
     * letter by refreshRegister.
     */
    var hexValueA = ""
    var hexValueB = ""
    var hexValueC = ""
    var hexValueD = ""

    /**
     * Full clears counted since the last window reset in updateClearCount, which restarts it at -1
     * or 0.
     */
    var clearCount = 0
    /**
     * System.currentTimeMillis() at the last window reset, checked against 60L by
     * CalculatorUtils.isExpired.
     */
    var lastClearTime = 0L

    override fun onAttach(context: Context) {
        super.onAttach(context)
        this.attachedContext = context
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The let skips logging when no context is attached; the event is sent without parameters.
        attachedContext?.let { ctx ->
            val firebaseAnalytics = FirebaseAnalytics.getInstance(ctx)
            val bundle: Bundle? = null
            firebaseAnalytics.logEvent("user_open_calc_hex", bundle)
        }
    }

    /**
     * Every keypad key shares this listener; the view's tag must be a String, otherwise the cast
     * throws, and it is passed unchanged to pressKey.
     */
    val clickListener = View.OnClickListener { view ->
        pressKey(view.tag as String)
    }

    /**
     * Only the erase key gets this listener, and its tag becomes "erase_long", which pressKey maps
     * to the same clear action as "clear". Returning true consumes the long press, so no click
     * follows it.
     */
    val eraseListener = View.OnLongClickListener { c ->
        pressKey((c.tag as String) + "_long")
        true
    }

    /**
     * Translates a key string into an action code: "0" to "9" give 0..9, "alpha_a" to "alpha_f"
     * give 10..15, "erase" 16, "erase_long" and "clear" 30, "tab" 20, "prev" 21, "next" and
     * "equal" 22, and the four cursor strings 23..26. Unknown strings do nothing, not even a
     * redraw.
     */
    fun pressKey(tag: String) {
        if (tag == "0") {
            handleAction(0)
        } else if (tag == "1") {
            handleAction(1)
        } else if (tag == "2") {
            handleAction(2)
        } else if (tag == "3") {
            handleAction(3)
        } else if (tag == "4") {
            handleAction(4)
        } else if (tag == "5") {
            handleAction(5)
        } else if (tag == "6") {
            handleAction(6)
        } else if (tag == "7") {
            handleAction(7)
        } else if (tag == "8") {
            handleAction(8)
        } else if (tag == "9") {
            handleAction(9)
        } else if (tag == "alpha_a") {
            // Letters are accepted only while a hex register is selected; in a decimal register
            // the key is dropped without a redraw, and refreshDisplay also disables these keys
            // there.
            if (selectedRegister in 4..7) {
                handleAction(10)
            }
        } else if (tag == "alpha_b") {
            if (selectedRegister in 4..7) {
                handleAction(11)
            }
        } else if (tag == "alpha_c") {
            if (selectedRegister in 4..7) {
                handleAction(12)
            }
        } else if (tag == "alpha_d") {
            if (selectedRegister in 4..7) {
                handleAction(13)
            }
        } else if (tag == "alpha_e") {
            if (selectedRegister in 4..7) {
                handleAction(14)
            }
        } else if (tag == "alpha_f") {
            if (selectedRegister in 4..7) {
                handleAction(15)
            }
        } else if (tag == "erase") {
            handleAction(16)
        } else if (tag == "erase_long") {
            handleAction(30)
        } else if (tag == "clear") {
            handleAction(30)
        } else if (tag == "tab") {
            handleAction(20)
        } else if (tag == "prev") {
            handleAction(21)
        } else if (tag == "next" || tag == "equal") {
            handleAction(22)
        } else if (tag == "cursor_up") {
            handleAction(23)
        } else if (tag == "cursor_down") {
            handleAction(24)
        } else if (tag == "cursor_left") {
            handleAction(25)
        } else if (tag == "cursor_right") {
            handleAction(26)
        }
    }

    /**
     * Recomputes the partner of register index from its own string: 0..3 write the hex register of
     * the same letter and 4..7 write the decimal one. Indices outside 0..7 change nothing.
     */
    fun refreshRegister(index: Int) {
        when(index) {
            0 -> {
                // Example: inputA "255" gives "FF". An empty or unparsable string falls back to
                // "0", which zeroToBlank then empties, so clearing a decimal register also clears
                // its hex partner.
                hexValueA = inputA.toLongOrNull()?.toString(16)?.uppercase(Locale.US) ?: "0"
                hexValueA = zeroToBlank(hexValueA)
            }
            1 -> {
                hexValueB = inputB.toLongOrNull()?.toString(16)?.uppercase(Locale.US) ?: "0"
                hexValueB = zeroToBlank(hexValueB)
            }
            2 -> {
                hexValueC = inputC.toLongOrNull()?.toString(16)?.uppercase(Locale.US) ?: "0"
                hexValueC = zeroToBlank(hexValueC)
            }
            3 -> {
                hexValueD = inputD.toLongOrNull()?.toString(16)?.uppercase(Locale.US) ?: "0"
                hexValueD = zeroToBlank(hexValueD)
            }
            4 -> {
                // The hex text is parsed by PickerDialogHelper.parseHexLong and written back in
                // base 10; a result of "0" is blanked the same way as on the decimal side.
                inputA = PickerDialogHelper.parseHexLong(hexValueA).toString(10)
                inputA = zeroToBlank(inputA)
            }
            5 -> {
                inputB = PickerDialogHelper.parseHexLong(hexValueB).toString(10)
                inputB = zeroToBlank(inputB)
            }
            6 -> {
                inputC = PickerDialogHelper.parseHexLong(hexValueC).toString(10)
                inputC = zeroToBlank(inputC)
            }
            7 -> {
                inputD = PickerDialogHelper.parseHexLong(hexValueD).toString(10)
                inputD = zeroToBlank(inputD)
            }
        }
    }

    /**
     * Starts a new counting window once CalculatorUtils.isExpired reports 60L passed since
     * lastClearTime: clearCount restarts at -1 if any register has content and at 0 otherwise, and
     * the window start moves to now. Within a window both fields are left untouched.
     */
    fun updateClearCount() {
        if (CalculatorUtils.isExpired(lastClearTime, 60L)) {
            clearCount = if ((inputA.length > 0) || (inputB.length > 0) ||
                (inputC.length > 0) || (inputD.length > 0) ||
                (hexValueA.length > 0) || (hexValueB.length > 0) ||
                (hexValueC.length > 0) || (hexValueD.length > 0)) -1 else 0
            lastClearTime = System.currentTimeMillis()
        }
    }

    /**
     * Applies one action code to the selected register or moves the selection, then redraws. Codes
     * 0..15 append a digit, 16 erases, 30 clears, 20..22 step through all eight registers and
     * 23..26 move within the two-column grid.
     */
    fun handleAction(action: Int) {
        if (action in 0..15) {
            // action is already 0..15 here, so % 16 leaves it unchanged and the lookup stays in
            // bounds.
            val digitSymbol = hexDigits[action % 16]
            when(selectedRegister) {
                0 -> {
                    // The length is checked before appending, so a decimal register holds at most
                    // 12 characters, and 12 decimal digits always fit in a Long for
                    // refreshRegister. A key pressed at the limit is ignored, but the screen is
                    // still redrawn.
                    if (inputA.length < 12) {
                        // Each append goes through PickerDialogHelper.normalizeZeroDigit before
                        // the partner is recomputed, so refreshRegister sees the normalised
                        // string.
                        inputA = PickerDialogHelper.normalizeZeroDigit(inputA + digitSymbol)
                        refreshRegister(0)
                    }
                }
                1 -> {
                    if (inputB.length < 12) {
                        inputB = PickerDialogHelper.normalizeZeroDigit(inputB + digitSymbol)
                        refreshRegister(1)
                    }
                }
                2 -> {
                    if (inputC.length < 12) {
                        inputC = PickerDialogHelper.normalizeZeroDigit(inputC + digitSymbol)
                        refreshRegister(2)
                    }
                }
                3 -> {
                    if (inputD.length < 12) {
                        inputD = PickerDialogHelper.normalizeZeroDigit(inputD + digitSymbol)
                        refreshRegister(3)
                    }
                }
                4 -> {
                    // Hex registers cap at 8 typed digits. The cap applies only to typing: a
                    // 12-digit decimal such as 999999999999 converts in refreshRegister to the
                    // 10-digit hex string "E8D4A50FFF", and more hex digits are then refused until
                    // it is erased below 8.
                    if (hexValueA.length < 8) {
                        hexValueA = PickerDialogHelper.normalizeZeroDigit(hexValueA + digitSymbol)
                        refreshRegister(4)
                    }
                }
                5 -> {
                    if (hexValueB.length < 8) {
                        hexValueB = PickerDialogHelper.normalizeZeroDigit(hexValueB + digitSymbol)
                        refreshRegister(5)
                    }
                }
                6 -> {
                    if (hexValueC.length < 8) {
                        hexValueC = PickerDialogHelper.normalizeZeroDigit(hexValueC + digitSymbol)
                        refreshRegister(6)
                    }
                }
                7 -> {
                    if (hexValueD.length < 8) {
                        hexValueD = PickerDialogHelper.normalizeZeroDigit(hexValueD + digitSymbol)
                        refreshRegister(7)
                    }
                }
            }
        }
        else if (action == 16) {
            // Erasing edits the selected string with StringUtils.removeChars and recomputes the
            // partner; an empty register is left alone, though the screen is still redrawn.
            when(selectedRegister) {
                0 -> {
                    if (inputA.length > 0) {
                        inputA = StringUtils.removeChars(1, 0, inputA)
                        refreshRegister(0)
                    }
                }
                1 -> {
                    if (inputB.length > 0) {
                        inputB = StringUtils.removeChars(1, 0, inputB)
                        refreshRegister(1)
                    }
                }
                2 -> {
                    if (inputC.length > 0) {
                        inputC = StringUtils.removeChars(1, 0, inputC)
                        refreshRegister(2)
                    }
                }
                3 -> {
                    if (inputD.length > 0) {
                        inputD = StringUtils.removeChars(1, 0, inputD)
                        refreshRegister(3)
                    }
                }
                4 -> {
                    if (hexValueA.length > 0) {
                        hexValueA = StringUtils.removeChars(1, 0, hexValueA)
                        refreshRegister(4)
                    }
                }
                5 -> {
                    if (hexValueB.length > 0) {
                        hexValueB = StringUtils.removeChars(1, 0, hexValueB)
                        refreshRegister(5)
                    }
                }
                6 -> {
                    if (hexValueC.length > 0) {
                        hexValueC = StringUtils.removeChars(1, 0, hexValueC)
                        refreshRegister(6)
                    }
                }
                7 -> {
                    if (hexValueD.length > 0) {
                        hexValueD = StringUtils.removeChars(1, 0, hexValueD)
                        refreshRegister(7)
                    }
                }
            }
        }
        else if (action == 30) {
            // Clears only the selected field while its pair has content; otherwise clears everything
            val pairEmpty = when(selectedRegister) {
                // Registers i and i + 4 form a pair, so both indices of a row test the same two
                // strings.
                0, 4 -> inputA.length == 0 && hexValueA.length == 0
                1, 5 -> inputB.length == 0 && hexValueB.length == 0
                2, 6 -> inputC.length == 0 && hexValueC.length == 0
                3, 7 -> inputD.length == 0 && hexValueD.length == 0
                else -> true
            }
            // Full-clear path. Its counting, event and ad call run only when another row still has
            // content; an already empty screen skips them and only switches columns below.
            if (pairEmpty) {
                if (inputA.length != 0 || inputB.length != 0 ||
                    inputC.length != 0 || inputD.length != 0 ||
                    hexValueA.length != 0 || hexValueB.length != 0 ||
                    hexValueC.length != 0 || hexValueD.length != 0) {
                    // updateClearCount runs before the increment so that an expired window is
                    // reset first.
                    updateClearCount()
                    // Example: after a window reset on a screen with content, the first full clear
                    // takes clearCount from -1 to 0 and logs nothing; a second one within the
                    // window takes it to 1 and is the first to log the event.
                    clearCount++
                    if (clearCount >= 1) {
                        attachedContext?.let { ctx ->
                            FirebaseAnalytics.getInstance(ctx)
                                .logEvent("user_action_subclear_hex", null)
                        }
                    }
                    // Called on every counted full clear with the "subclear" key and the updated
                    // clearCount.
                    PickerDialogHelper.showFullScreenAd(attachedContext, "subclear", clearCount, null)
                }

                // Evaluated before the strings are wiped, so it tells whether this press found the
                // screen already empty.
                val isAllEmpty = CalculatorUtils.isBlank(inputA) &&
                        CalculatorUtils.isBlank(inputB) &&
                        CalculatorUtils.isBlank(inputC) &&
                        CalculatorUtils.isBlank(inputD) &&
                        CalculatorUtils.isBlank(hexValueA) &&
                        CalculatorUtils.isBlank(hexValueB) &&
                        CalculatorUtils.isBlank(hexValueC) &&
                        CalculatorUtils.isBlank(hexValueD)

                // On an empty screen a clear toggles columns: a decimal selection jumps to
                // register 4 and a hex one to 0. Otherwise the selection returns to the top of its
                // own column, so register 6 becomes 4.
                selectedRegister = if (isAllEmpty) {
                    if (selectedRegister in 0..3) 4 else 0
                } else {
                    if (selectedRegister in 0..3) 0 else 4
                }

                inputA = ""
                inputB = ""
                inputC = ""
                inputD = ""
                hexValueA = ""
                hexValueB = ""
                hexValueC = ""
                hexValueD = ""

                // The explicit redraw and return skip the partner recompute and the shared
                // refreshDisplay at the end of the method.
                refreshDisplay()
                return
            }
            // Reached only when the selected row has content: the selected string is emptied and
            // refreshRegister then rewrites its partner from that empty value.
            when(selectedRegister) {
                0 -> inputA = ""
                1 -> inputB = ""
                2 -> inputC = ""
                3 -> inputD = ""
                4 -> hexValueA = ""
                5 -> hexValueB = ""
                6 -> hexValueC = ""
                7 -> hexValueD = ""
            }
            refreshRegister(selectedRegister)
        }
        else if (action == 20) {
            // Steps through all eight registers in index order, wrapping 7 back to 0.
            selectedRegister = (selectedRegister + 1) % 8
        }
        else if (action == 21) {
            // Steps backwards with wraparound, 0 becoming 7.
            if (selectedRegister > 0) selectedRegister--
            else if (selectedRegister == 0) selectedRegister = 7
        }
        else if (action == 22) {
            // Same order as action 20, reached by both "next" and "equal"; 7 wraps to 0.
            if (selectedRegister < 7) selectedRegister++
            else if (selectedRegister == 7) selectedRegister = 0
        }
        else if (action == 23) {
            // Moves up within a column; 0 and 4 are the tops and stay put, so 5 becomes 4 but 4
            // never moves into the decimal column as 3.
            selectedRegister = when(selectedRegister) {
                0 -> 0
                4 -> 4
                else -> selectedRegister - 1
            }
        }
        else if (action == 24) {
            // Moves down within a column; 3 and 7 are the bottoms and stay put, so 3 never moves
            // into the hex column as 4.
            selectedRegister = when(selectedRegister) {
                3 -> 3
                7 -> 7
                else -> selectedRegister + 1
            }
        }
        else if (action == 25) {
            // Moves from a hex register to the decimal one in the same row, so 6 becomes 2; a
            // decimal selection is unchanged.
            if (selectedRegister >= 4) {
                selectedRegister -= 4
            }
        }
        else if (action == 26) {
            // Moves from a decimal register to the hex one in the same row, so 1 becomes 5; a hex
            // selection is unchanged.
            if (selectedRegister < 4) {
                selectedRegister += 4
            }
        }
        // Every branch except the full clear reaches this redraw, including presses ignored at a
        // length limit or on an empty register.
        refreshDisplay()
    }

    /**
     * Gives focus to the field of the selected register; refreshDisplay calls this before writing
     * the texts, so the isFocused checks there see the new selection.
     */
    fun focusSelected() {
        when(selectedRegister) {
            0 -> fieldA?.requestFocus()
            1 -> fieldB?.requestFocus()
            2 -> fieldC?.requestFocus()
            3 -> fieldD?.requestFocus()
            4 -> fieldE?.requestFocus()
            5 -> fieldF?.requestFocus()
            6 -> fieldG?.requestFocus()
            7 -> fieldH?.requestFocus()
        }
    }

    /**
     * Wires one field to register index: taps and long presses select that register, and hardware
     * keys are forwarded to pressKey as command strings.
     */
    fun setupField(field: CSVGetValueEditText?, index: Int) {
        field?.setInputType(524288)
        field?.setFocusable(true)
        field?.setSingleLine(true)
        field?.setSimpleClickListener {
            // Tapping or long-pressing a field moves the selection. A long press also opens the
            // field's copy menu, whose paste stores the text in the register (FieldInputHandler).
            selectedRegister = index
            refreshDisplay()
        }
        // Unlike the simple click, this returns true, so the long press counts as handled after
        // the register is selected and FieldInputHandler is invoked.
        field?.setLongClickListener {
            selectedRegister = index
            refreshDisplay()
            FieldInputHandler(this, index, 0).invoke(it)
            true
        }
        // KEYCODE_0 to KEYCODE_9 are consecutive, so subtracting KEYCODE_0 gives the digit 0..9.
        // The listener returns true for every key, including ones it does not map.
        // The field hands over the key as a command string ("0".."9", "alpha_a", "erase", "tab", ...),
        // which pressKey maps; the key-code mapping below is left out.
        field?.setHardwareKeyListener { command -> pressKey(command) }
        /*
        field?.setHardwareKeyListener { keyCode, event ->
            if (keyCode in KeyEvent.KEYCODE_0..KeyEvent.KEYCODE_9) handleAction(keyCode - KeyEvent.KEYCODE_0)
            else if (keyCode == KeyEvent.KEYCODE_DEL) handleAction(16)
            else when(keyCode) {
                KeyEvent.KEYCODE_A -> handleAction(10)
                KeyEvent.KEYCODE_B -> handleAction(11)
                KeyEvent.KEYCODE_C -> handleAction(12)
                KeyEvent.KEYCODE_D -> handleAction(13)
                KeyEvent.KEYCODE_E -> handleAction(14)
                KeyEvent.KEYCODE_F -> handleAction(15)
                KeyEvent.KEYCODE_CLEAR -> handleAction(30)
                KeyEvent.KEYCODE_TAB -> handleAction(20)
                KeyEvent.KEYCODE_DPAD_UP -> handleAction(23)
                KeyEvent.KEYCODE_DPAD_LEFT -> handleAction(25)
                KeyEvent.KEYCODE_DPAD_DOWN -> handleAction(24)
                KeyEvent.KEYCODE_DPAD_RIGHT -> handleAction(26)
            }
            true
        }
        */
    }

    /**
     * Redraws everything from the state fields: A–F key enablement, focus, the row highlight and
     * the text of all eight fields. No text is read back from the views, so repeated calls give
     * the same result.
     */
    fun refreshDisplay() {
        // Letters are disabled for the decimal column and enabled for the hex column, matching the
        // guard in pressKey.
        if (selectedRegister in 0..3) {
            keypad?.setKeyEnabled("alpha_a", false)
            keypad?.setKeyEnabled("alpha_b", false)
            keypad?.setKeyEnabled("alpha_c", false)
            keypad?.setKeyEnabled("alpha_d", false)
            keypad?.setKeyEnabled("alpha_e", false)
            keypad?.setKeyEnabled("alpha_f", false)
        } else if (selectedRegister in 4..7) {
            keypad?.setKeyEnabled("alpha_a", true)
            keypad?.setKeyEnabled("alpha_b", true)
            keypad?.setKeyEnabled("alpha_c", true)
            keypad?.setKeyEnabled("alpha_d", true)
            keypad?.setKeyEnabled("alpha_e", true)
            keypad?.setKeyEnabled("alpha_f", true)
        }
        focusSelected()
        // Every row is first reset to the plain background and only then does the selected row's
        // group get the button background; without the reset the previously selected row would
        // stay highlighted.
        CalculatorUtils2.applyStateBackground(attachedContext, groupA, themeIndex, 0,0,0,0,false)
        CalculatorUtils2.applyStateBackground(attachedContext, groupB, themeIndex, 0,0,0,0,false)
        CalculatorUtils2.applyStateBackground(attachedContext, groupC, themeIndex, 0,0,0,0,false)
        CalculatorUtils2.applyStateBackground(attachedContext, groupD, themeIndex, 0,0,0,0,false)
        // Registers i and i + 4 share a group, so either column of a row highlights the same
        // group.
        when(selectedRegister) {
            0, 4 -> CalculatorUtils2.applyButtonBackground(attachedContext, groupA, themeIndex, 0,0)
            1, 5 -> CalculatorUtils2.applyButtonBackground(attachedContext, groupB, themeIndex, 0,0)
            2, 6 -> CalculatorUtils2.applyButtonBackground(attachedContext, groupC, themeIndex, 0,0)
            3, 7 -> CalculatorUtils2.applyButtonBackground(attachedContext, groupD, themeIndex, 0,0)
        }

        // A blank register shows the column label in the dimmed color unless its field has focus;
        // the field focusSelected has just chosen shows its real value, even when empty, instead
        // of the label.
        if (CalculatorUtils.isBlank(inputA) && fieldA?.isFocused != true) {
            fieldA?.setTextColor(CalculatorUtils2.getTextColorForTheme(themeIndex, false))
            fieldA?.setText(R.string.calculator_dec)
        } else {
            fieldA?.setTextColor(CalculatorUtils2.getTextColorForTheme(themeIndex, true))
            // The raw digit string is formatted through formatNumberPart with the format and
            // separator read in onViewCreated; only the display changes, and inputA keeps its raw
            // digits.
            fieldA?.setText(PickerDialogHelper.formatNumberPart(inputA, decimalFormat, decimalSeparator, false))
            LocaleUtils.moveCursorToEnd(fieldA, fieldA)
        }

        if (CalculatorUtils.isBlank(inputB) && fieldB?.isFocused != true) {
            fieldB?.setTextColor(CalculatorUtils2.getTextColorForTheme(themeIndex, false))
            fieldB?.setText(R.string.calculator_dec)
        } else {
            fieldB?.setTextColor(CalculatorUtils2.getTextColorForTheme(themeIndex, true))
            fieldB?.setText(PickerDialogHelper.formatNumberPart(inputB, decimalFormat, decimalSeparator, false))
            LocaleUtils.moveCursorToEnd(fieldB, fieldB)
        }

        if (CalculatorUtils.isBlank(inputC) && fieldC?.isFocused != true) {
            fieldC?.setTextColor(CalculatorUtils2.getTextColorForTheme(themeIndex, false))
            fieldC?.setText(R.string.calculator_dec)
        } else {
            fieldC?.setTextColor(CalculatorUtils2.getTextColorForTheme(themeIndex, true))
            fieldC?.setText(PickerDialogHelper.formatNumberPart(inputC, decimalFormat, decimalSeparator, false))
            LocaleUtils.moveCursorToEnd(fieldC, fieldC)
        }

        if (CalculatorUtils.isBlank(inputD) && fieldD?.isFocused != true) {
            fieldD?.setTextColor(CalculatorUtils2.getTextColorForTheme(themeIndex, false))
            fieldD?.setText(R.string.calculator_dec)
        } else {
            fieldD?.setTextColor(CalculatorUtils2.getTextColorForTheme(themeIndex, true))
            fieldD?.setText(PickerDialogHelper.formatNumberPart(inputD, decimalFormat, decimalSeparator, false))
            LocaleUtils.moveCursorToEnd(fieldD, fieldD)
        }

        // Hex registers use the hex label as placeholder and PickerDialogHelper.spaceDigits for
        // display; hexValueA itself is not modified.
        if (CalculatorUtils.isBlank(hexValueA) && fieldE?.isFocused != true) {
            fieldE?.setTextColor(CalculatorUtils2.getTextColorForTheme(themeIndex, false))
            fieldE?.setText(R.string.calculator_hex)
        } else {
            fieldE?.setTextColor(CalculatorUtils2.getTextColorForTheme(themeIndex, true))
            fieldE?.setText(PickerDialogHelper.spaceDigits(hexValueA))
            LocaleUtils.moveCursorToEnd(fieldE, fieldE)
        }

        if (CalculatorUtils.isBlank(hexValueB) && fieldF?.isFocused != true) {
            fieldF?.setTextColor(CalculatorUtils2.getTextColorForTheme(themeIndex, false))
            fieldF?.setText(R.string.calculator_hex)
        } else {
            fieldF?.setTextColor(CalculatorUtils2.getTextColorForTheme(themeIndex, true))
            fieldF?.setText(PickerDialogHelper.spaceDigits(hexValueB))
            LocaleUtils.moveCursorToEnd(fieldF, fieldF)
        }

        if (CalculatorUtils.isBlank(hexValueC) && fieldG?.isFocused != true) {
            fieldG?.setTextColor(CalculatorUtils2.getTextColorForTheme(themeIndex, false))
            fieldG?.setText(R.string.calculator_hex)
        } else {
            fieldG?.setTextColor(CalculatorUtils2.getTextColorForTheme(themeIndex, true))
            fieldG?.setText(PickerDialogHelper.spaceDigits(hexValueC))
            LocaleUtils.moveCursorToEnd(fieldG, fieldG)
        }

        if (CalculatorUtils.isBlank(hexValueD) && fieldH?.isFocused != true) {
            fieldH?.setTextColor(CalculatorUtils2.getTextColorForTheme(themeIndex, false))
            fieldH?.setText(R.string.calculator_hex)
        } else {
            fieldH?.setTextColor(CalculatorUtils2.getTextColorForTheme(themeIndex, true))
            fieldH?.setText(PickerDialogHelper.spaceDigits(hexValueD))
            LocaleUtils.moveCursorToEnd(fieldH, fieldH)
        }
    }

    /**
     * Inflates calc_subhex without attaching it to the container; all view lookups happen in
     * onViewCreated.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.calc_subhex, container, false)
    }

    /**
     * Reads preferences and number formats, sets up the action bar, drawer and menu, builds the
     * keypad and binds the eight fields to register indices 0..7. No values are drawn here;
     * onResume restores state and calls refreshDisplay.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The !! throws if no context is attached; the theme read below has its own try and falls
        // back to theme 0.
        prefs = PrefsHelper.getPreferences(attachedContext!!.applicationContext)

        val themeStr = try {
            attachedContext?.applicationContext?.let { ctx ->
                PrefsHelper.getPreferences(ctx)?.getString("dlc_theme", "")
            } ?: ""
        } catch (ignore: Exception) { "" }

        // A missing, empty or non-numeric theme string gives theme 0.
        themeIndex = themeStr.toIntOrNull() ?: 0

        vibrateOnPress = try { prefs?.getBoolean("VibrateOnPress", false) ?: false } catch (ignore: Exception) { false }

        // Replaces the context-free defaults from the field initialisers now that a context is
        // available.
        decimalFormat = CalculatorUtils2.getNumberFormat(this.attachedContext)
        decimalSeparator = CalculatorUtils2.getDecimalSeparator2(this.attachedContext)

        (attachedContext as AppCompatActivity).supportActionBar?.apply {
            // Reached only when the host is an AppCompatActivity; the cast just above throws otherwise.
            title = PickerDialogHelper.getPrefString(this@AboutScreen.attachedContext, "HEX")
            setDisplayHomeAsUpEnabled(false)
            setHomeButtonEnabled(false)
        }

        // When a MenuFragment is found under that tag, its drawer is unlocked and its toggle
        // indicator re-enabled and resynced; otherwise this block does nothing.
        activity?.supportFragmentManager?.findFragmentByTag("MenuFragment")?.let { frag ->
            (frag as? MenuFragment)?.let { menu ->
                menu.drawerLayout?.let { drawer ->
                    drawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED)
                    menu.drawerToggle?.setIndicatorEnabled(true)
                    menu.drawerToggle?.syncState()
                }
            }
        }

        // Tied to viewLifecycleOwner, so the provider is removed when this fragment's view is
        // destroyed.
        activity?.addMenuProvider(MenuDispatcher(this, 7), viewLifecycleOwner)
        // The menu lambda below launches a class of another product (no such class here): left out.
        /*
        activity?.addMenuProvider(MenuDispatcher(
            { item ->
                when (item.itemId) {
                    R.id.action_calc_item -> attachedContext?.let { ctx ->
                        ctx.startActivity(
                            Intent(ctx, CalcHiddenActivity::class.java).setFlags(FLAG_ACTIVITY_FORWARD_RESULT)
                        )
                    }
                }
                false
            }),
            viewLifecycleOwner
        )
        */

        view.findViewById<LinearLayout?>(R.id.subTextPanel)?.apply {
            // Uses the highlight color of the current theme, so this must run after themeIndex is
            // read above.
            setBackgroundColor(CalculatorUtils2.getHighlightColor(themeIndex))
        }

        keypadFrame = view.findViewById(R.id.calcHiddenKeypadFrame)
        keypad = Keypad(attachedContext, keypadFrame)
        if (keypad != null) {
            // All keys share clickListener, and the first argument of each call below is one of
            // the strings pressKey compares against, so renaming a key here needs the same change
            // in pressKey.
            val ks = clickListener
            keypad!!.addIconKey("clear", 0, 0, R.drawable.eraser_bf, 1, ks)
            keypad!!.addIconKey("prev", 1, 0, R.drawable.backward_bf, 1, ks)
            keypad!!.addIconKey("next", 2, 0, R.drawable.forward_bf, 1, ks)
            keypad!!.addIconKey("erase", 3, 0, R.drawable.delete_bf, 1, ks)

            keypad!!.addLabeledKey("7", 0, 1, "7", ks)
            keypad!!.addLabeledKey("8", 1, 1, "8", ks)
            keypad!!.addLabeledKey("9", 2, 1, "9", ks)
            keypad!!.addLabeledKey("alpha_f", 3, 1, "F", ks)
            keypad!!.addLabeledKey("4", 0, 2, "4", ks)
            keypad!!.addLabeledKey("5", 1, 2, "5", ks)
            keypad!!.addLabeledKey("6", 2, 2, "6", ks)
            keypad!!.addLabeledKey("alpha_e", 3, 2, "E", ks)
            keypad!!.addLabeledKey("1", 0, 3, "1", ks)
            keypad!!.addLabeledKey("2", 1, 3, "2", ks)
            keypad!!.addLabeledKey("3", 2, 3, "3", ks)
            keypad!!.addLabeledKey("alpha_d", 3, 3, "D", ks)
            keypad!!.addLabeledKey("0", 0, 4, "0", ks)
            keypad!!.addLabeledKey("alpha_a", 1, 4, "A", ks)
            keypad!!.addLabeledKey("alpha_b", 2, 4, "B", ks)
            keypad!!.addLabeledKey("alpha_c", 3, 4, "C", ks)
            // Only erase gets a long-click listener, which turns a long press into a full clear.
            keypad!!.setLongClickListener("erase", eraseListener)
            keypad!!.build()
        }

        groupA = view.findViewById(R.id.hexGroupA)
        groupB = view.findViewById(R.id.hexGroupB)
        groupC = view.findViewById(R.id.hexGroupC)
        groupD = view.findViewById(R.id.hexGroupD)

        // Each lookup starts from the view found just before it, so this chain runs in this order
        // and ends by locating fieldA.
        markerA = view.findViewById(R.id.hex_decimal1_sub_id)
        markerB = LocaleUtils.findRelativeView(markerA, view, themeIndex, R.id.hex_decimal2_sub_id)
        markerC = LocaleUtils.findRelativeView(markerB, view, themeIndex, R.id.hex_decimal3_sub_id)
        markerD = LocaleUtils.findRelativeView(markerC, view, themeIndex, R.id.hex_decimal4_sub_id)

        // Only fieldA is found through this chain; the other seven fields come from findViewById
        // directly.
        fieldA = LocaleUtils.findRelativeView(markerD, view, themeIndex, R.id.hex_decimal1) as CSVGetValueEditText?
        fieldA?.setTextColor(CalculatorUtils2.getTextColorForTheme(themeIndex, true))
        // The index passed to setupField is the register the field selects and must match the
        // field refreshDisplay writes for that register.
        setupField(fieldA, 0)

        fieldB = view.findViewById(R.id.hex_decimal2)
        fieldB?.setTextColor(CalculatorUtils2.getTextColorForTheme(themeIndex, true))
        setupField(fieldB, 1)

        fieldC = view.findViewById(R.id.hex_decimal3)
        fieldC?.setTextColor(CalculatorUtils2.getTextColorForTheme(themeIndex, true))
        setupField(fieldC, 2)

        fieldD = view.findViewById(R.id.hex_decimal4)
        fieldD?.setTextColor(CalculatorUtils2.getTextColorForTheme(themeIndex, true))
        setupField(fieldD, 3)

        fieldE = view.findViewById(R.id.hex_hex1)
        fieldE?.setTextColor(CalculatorUtils2.getTextColorForTheme(themeIndex, true))
        // Hex fields take indices 4..7, matching hexValueA to hexValueD.
        setupField(fieldE, 4)

        fieldF = view.findViewById(R.id.hex_hex2)
        fieldF?.setTextColor(CalculatorUtils2.getTextColorForTheme(themeIndex, true))
        setupField(fieldF, 5)

        fieldG = view.findViewById(R.id.hex_hex3)
        fieldG?.setTextColor(CalculatorUtils2.getTextColorForTheme(themeIndex, true))
        setupField(fieldG, 6)

        fieldH = view.findViewById(R.id.hex_hex4)
        fieldH?.setTextColor(CalculatorUtils2.getTextColorForTheme(themeIndex, true))
        setupField(fieldH, 7)
    }

    /**
     * Restores all eight strings only when SaveLast is set; otherwise the values held by this
     * instance stay as they are. An exception stops the restore partway, keeping the strings read
     * so far.
     */
    override fun onResume() {
        super.onResume()
        try {
            // Reading SaveLast here mirrors onPause, which writes these keys only while it is set.
            var savedLast = prefs?.getBoolean("SaveLast", false) ?: false
            if (savedLast) {
                // Each _DS key holds the decimal string and each _HS key the hex string of the
                // same row, as onPause writes them.
                inputA = CalculatorUtils.getStringPreference(this.prefs, "SAVE_LAST_HEX_A_DS", "")
                hexValueA = CalculatorUtils.getStringPreference(this.prefs, "SAVE_LAST_HEX_A_HS", "")

                inputB = CalculatorUtils.getStringPreference(this.prefs, "SAVE_LAST_HEX_B_DS", "")
                hexValueB = CalculatorUtils.getStringPreference(this.prefs, "SAVE_LAST_HEX_B_HS", "")

                inputC = CalculatorUtils.getStringPreference(this.prefs, "SAVE_LAST_HEX_C_DS", "")
                hexValueC = CalculatorUtils.getStringPreference(this.prefs, "SAVE_LAST_HEX_C_HS", "")

                inputD = CalculatorUtils.getStringPreference(this.prefs, "SAVE_LAST_HEX_D_DS", "")
                hexValueD = CalculatorUtils.getStringPreference(this.prefs, "SAVE_LAST_HEX_D_HS", "")
            }
        } catch (e: Exception) {
        } finally {
            // In finally so the clear-count window is checked even when restoring failed.
            updateClearCount()
        }
        refreshDisplay()
    }

    /**
     * Writes the eight strings while SaveLast is set and removes the same keys otherwise, so
     * turning SaveLast on later cannot bring back old values. apply() stores them asynchronously,
     * and any exception is swallowed so super.onPause still runs.
     */
    override fun onPause() {
        try {
            val saveLast = try { prefs?.getBoolean("SaveLast", false) ?: false } catch (ignore: Exception) { false }
            try {
                if (saveLast) {
                    prefs?.edit()
                        ?.putString("SAVE_LAST_HEX_A_DS", inputA)
                        ?.putString("SAVE_LAST_HEX_A_HS", hexValueA)
                        ?.putString("SAVE_LAST_HEX_B_DS", inputB)
                        ?.putString("SAVE_LAST_HEX_B_HS", hexValueB)
                        ?.putString("SAVE_LAST_HEX_C_DS", inputC)
                        ?.putString("SAVE_LAST_HEX_C_HS", hexValueC)
                        ?.putString("SAVE_LAST_HEX_D_DS", inputD)
                        ?.putString("SAVE_LAST_HEX_D_HS", hexValueD)
                        ?.apply()
                } else {
                    prefs?.edit()
                        ?.remove("SAVE_LAST_HEX_A_DS")
                        ?.remove("SAVE_LAST_HEX_A_HS")
                        ?.remove("SAVE_LAST_HEX_B_DS")
                        ?.remove("SAVE_LAST_HEX_B_HS")
                        ?.remove("SAVE_LAST_HEX_C_DS")
                        ?.remove("SAVE_LAST_HEX_C_HS")
                        ?.remove("SAVE_LAST_HEX_D_DS")
                        ?.remove("SAVE_LAST_HEX_D_HS")
                        ?.apply()
                }
            } catch (ignore: Exception) {
            }
        } catch (ignore: Exception) { }
        super.onPause()
    }

    companion object {
        /**
         * Maps exactly "0" to an empty string so a zero result shows the placeholder label;
         * anything else, such as "00" or "10", is returned unchanged.
         */
        fun zeroToBlank(str: String): String {
            return if (str == "0") "" else str
        }
    }
}
