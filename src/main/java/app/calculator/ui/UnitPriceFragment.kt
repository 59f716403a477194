/*
 * Runs a four-row unit-price comparison screen in which each row A–D holds a price, a quantity and
 * a unit price as digit strings, and the two fields the user typed most recently in a row
 * determine the third. Keypad presses arrive through handleKey, which turns them into numeric
 * codes for handleInput. handleInput edits the string under cursorPos, records the entry order in
 * digitsHigh/digitsLow through setDigit, and then calls recalculate or updateDisplay. recalculate
 * fills each row's computed field, and updateDisplay trims computed values, repaints the twelve
 * cells and ranks the rows into a line such as "B = C > D > A". onViewCreated builds the views,
 * and onPause/onResume save or restore the strings and the packed entry order through
 * SharedPreferences when the "SaveLast" flag is on.
 */
package app.calculator.ui

import com.braleria.dlcalculator.R
import android.content.Context
import android.content.SharedPreferences
import android.content.res.Configuration
import android.content.res.Resources
import android.os.Bundle
import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import androidx.activity.ComponentActivity
import androidx.fragment.app.Fragment
import androidx.appcompat.app.AppCompatActivity
import listeners.ClickListener
import com.bytedance.sdk.component.IL.bg.IL.SharedHelpers
import com.braleria.dlcalculator.CSVAutoSizeTextView
import com.braleria.dlcalculator.CSVGetValueEditText
import com.google.android.material.datepicker.KeyAndHeaderClickListener
import com.google.firebase.analytics.FirebaseAnalytics
import java.math.MathContext
import java.text.DecimalFormat
import java.text.NumberFormat
import java.util.Locale
import prefs.PrefsHelper
import text.StringUtils

/**
 * Owns all cell strings, the cursor and the per-row entry order. Every view update goes through
 * updateDisplay, which dereferences attachedContext with !!, so input handling must only run while
 * the fragment is attached.
 */
class UnitPriceFragment : Fragment() {

    /**
     * Cells are numbered like cursorPos, row*3 plus column: 0–2 are row A's price, quantity and
     * unit price, 3–5 are row B's, and so on. cellField5 is row B's unit price and cellField11 is
     * row D's unit price.
     */
    var cellField5: CSVGetValueEditText? = null
    var cellField6: CSVGetValueEditText? = null
    var cellField7: CSVGetValueEditText? = null
    var cellField8: CSVGetValueEditText? = null
    var cellField9: CSVGetValueEditText? = null
    var cellField10: CSVGetValueEditText? = null
    var cellField11: CSVGetValueEditText? = null
    /**
     * Theme number parsed from the "dlc_theme" preference in onViewCreated, 0 when it is missing
     * or not numeric. It is passed to every colour and background helper.
     */
    var themeIndex: Int = 0
    /**
     * These are initial values built without a context. onViewCreated replaces both with the
     * context-aware results before onResume first calls updateDisplay.
     */
    var numberFormat: NumberFormat = CalculatorUtils2.getNumberFormat(null as Context?)
    var decimalSeparator: Char = CalculatorUtils2.getDecimalSeparator2(null as Context?)
    /**
     * Loaded from the "VibrateOnPress" preference in onViewCreated, and false if the preference is
     * missing or reading it throws.
     */
    var vibrateOnPress: Boolean = false
    /**
     * Index of the active cell, 0..11. For example, 7 is row C's quantity, and currentGroup maps
     * it to row 2. Up/down moves it by 3, prev/next moves it by 1 with wrap-around.
     */
    var cursorPos: Int = 0

    // Per row: the field entered first and second (1 price, 2 quantity, 3 unit price, 0 none)
    val digitsHigh = arrayOf(0, 0, 0, 0)
    /**
     * For each row, digitsHigh holds the older of the two entered fields and digitsLow the newer
     * one; setDigit shifts them as fields are typed. When both are set, the third field is the one
     * recalculate computes. Slots outside 0..3 are reset to 0 by encodeState and decodeState.
     */
    val digitsLow = arrayOf(0, 0, 0, 0)
    /**
     * Cell contents as plain strings with '.' as the decimal point, and "" for an empty cell.
     * handleInput caps prices and unit prices at 12 characters and quantities at 8. recalculate
     * overwrites whichever field of a row is computed.
     */
    var priceA: String = ""
    var priceB: String = ""
    var priceC: String = ""
    var priceD: String = ""
    var quantityA: String = ""
    var quantityB: String = ""
    var quantityC: String = ""
    var quantityD: String = ""
    var unitPriceA: String = ""
    var unitPriceB: String = ""
    var unitPriceC: String = ""
    var unitPriceD: String = ""
    /**
     * One listener instance shared by every keypad key that onViewCreated adds.
     */
    val digitListener = KeyAndHeaderClickListener(this, 11)
    /**
     * Attached in onViewCreated as the long-click handler of the "erase" key only.
     */
    val eraseListener = TagLongClickListener(this, 8)
    /**
     * Count of full clears within one period. throttleClearCount resets it to -1 or 0 once the
     * period from lastClearCheckTime has expired. The full-clear path increments it and passes it
     * to showFullScreenAd.
     */
    var clearCount: Int = 0
    var lastClearCheckTime: Long = 0L
    /**
     * Set in onAttach. updateDisplay, showCopyDialog and onViewCreated dereference it with !!, so
     * they throw if it is still null.
     */
    var attachedContext: Context? = null
    /**
     * Assigned in onViewCreated. While it is null, onPause and onResume treat "SaveLast" as false
     * and skip their writes and reads.
     */
    var prefs: SharedPreferences? = null
    /**
     * Key grid built in onViewCreated inside keypadLayout, the view with id keypad_container.
     */
    var keypad: Keypad? = null
    var keypadLayout: FrameLayout? = null
    /**
     * Filled in onViewCreated by chaining SharedHelpers.findRelativeView from upr_guide_0 through
     * upr_guide_11; each lookup is passed the previous result.
     */
    var guideView0: View? = null
    var guideView1: View? = null
    var guideView2: View? = null
    var guideView3: View? = null
    var guideView4: View? = null
    var guideView5: View? = null
    var guideView6: View? = null
    var guideView7: View? = null
    var guideView8: View? = null
    var guideView9: View? = null
    var guideView10: View? = null
    var guideView11: View? = null
    var labelA: TextView? = null
    var labelB: TextView? = null
    var labelC: TextView? = null
    var labelD: TextView? = null
    /**
     * Shows the ranking line built at the end of updateDisplay, or the upr_result_empty text when
     * no row has a value.
     */
    var resultText: CSVAutoSizeTextView? = null
    var cellField0: CSVGetValueEditText? = null
    var cellField1: CSVGetValueEditText? = null
    var cellField2: CSVGetValueEditText? = null
    var cellField3: CSVGetValueEditText? = null
    var cellField4: CSVGetValueEditText? = null

    // Packs the entry order of all rows into one int, two bits per slot
    fun encodeState(): Int {
        // Each slot is zeroed first if it lies outside 0..3, so every slot fits in two bits and
        // cannot spill into the slot above it when the values are added.
        if (this.digitsHigh[0] < 0 || this.digitsHigh[0] >= 4) {
            this.digitsHigh[0] = 0
        }
        if (this.digitsLow[0] < 0 || this.digitsLow[0] >= 4) {
            this.digitsLow[0] = 0
        }
        if (this.digitsHigh[1] < 0 || this.digitsHigh[1] >= 4) {
            this.digitsHigh[1] = 0
        }
        if (this.digitsLow[1] < 0 || this.digitsLow[1] >= 4) {
            this.digitsLow[1] = 0
        }
        if (this.digitsHigh[2] < 0 || this.digitsHigh[2] >= 4) {
            this.digitsHigh[2] = 0
        }
        if (this.digitsLow[2] < 0 || this.digitsLow[2] >= 4) {
            this.digitsLow[2] = 0
        }
        if (this.digitsHigh[3] < 0 || this.digitsHigh[3] >= 4) {
            this.digitsHigh[3] = 0
        }
        if (this.digitsLow[3] < 0 || this.digitsLow[3] >= 4) {
            this.digitsLow[3] = 0
        }
        // Row A's pair takes the highest weights (16384 and 4096) and row D's the lowest (4 and
        // 1), so the result lies in 0..65535. For example, digitsHigh[0]=1 and digitsLow[0]=2 with
        // every other slot 0 gives 1*16384 + 2*4096 = 24576, which onPause stores under
        // "Unitprice_LMA".
        return ((((((((this.digitsHigh[0] * 16384) + (this.digitsLow[0] * 4096)) + (this.digitsHigh[1] * 1024)) + (this.digitsLow[1] * 256)) + (this.digitsHigh[2] * 64)) + (this.digitsLow[2] * 16)) + (this.digitsHigh[3] * 4)) + this.digitsLow[3])
    }

    // Returns the field that is computed in every filled row, or 0 if the rows disagree
    fun findUnknownIndex(): Int {
        // found records whether any row has produced a candidate yet. tmp holds that candidate
        // field number and is also the return value.
        var found: Int = 0
        var tmp: Int = 0
        var i = 0
        while (i <= 3) {
            // A row with two entered fields implies the third one: price+quantity means unit price
            // (3), price+unit price means quantity (2), and quantity+unit price means price (1).
            // Rows with fewer than two entered fields match none of the branches and are skipped.
            if (((this.hasDigit(i, 1)) && (this.hasDigit(i, 2)))) {
                // A row that agrees with the earlier candidate leaves it unchanged, and the first
                // row sets it. For example, rows A and B with price+quantity give 3, but if row C
                // also has quantity+unit price the call returns 0 on reaching row C.
                if (found == 0 || tmp == 3) {
                    if (found == 0) {
                        found = 1
                        tmp = 3
                    }
                }
                else {
                    return 0
                }
            } else {
                if (((this.hasDigit(i, 1)) && (this.hasDigit(i, 3)))) {
                    if (found == 0 || tmp == 2) {
                        if (found == 0) {
                            found = 1
                            tmp = 2
                        }
                    }
                    else {
                        return 0
                    }
                }
                else {
                    if (((this.hasDigit(i, 2)) && (this.hasDigit(i, 3)))) {
                        if (found == 0 || tmp == 1) {
                            if (found == 0) {
                                found = 1
                                tmp = 1
                            }
                        }
                        else {
                            return 0
                        }
                    }
                }
            }
            i = (i + 1)
        }
        // If no row has two entered fields, this is still 0. handleInput's prev/next then never
        // skips a cell, because a column number is never 0.
        return tmp
    }

    /**
     * Inverse of encodeState: each two-bit slot is read with a remainder and a division. For
     * example, 24576 gives digitsHigh[0]=1, digitsLow[0]=2 and 0 everywhere else.
     */
    fun decodeState(state: Int) {
        this.digitsHigh[0] = state / 16384
        this.digitsLow[0] = (state % 16384) / 4096
        this.digitsHigh[1] = (state % 4096) / 1024
        this.digitsLow[1] = (state % 1024) / 256
        this.digitsHigh[2] = (state % 256) / 64
        this.digitsLow[2] = (state % 64) / 16
        this.digitsHigh[3] = (state % 16) / 4
        this.digitsLow[3] = state % 4
        // For a non-negative state, only digitsHigh[0] can exceed 3, which happens when the state
        // is above 65535 (70000/16384 = 4). A negative state gives negative slots, because
        // Kotlin's % keeps the sign. Both cases end up as 0, meaning that field has no entry.
        if (this.digitsHigh[0] < 0 || this.digitsHigh[0] >= 4) {
            this.digitsHigh[0] = 0
        }
        if (this.digitsLow[0] < 0 || this.digitsLow[0] >= 4) {
            this.digitsLow[0] = 0
        }
        if (this.digitsHigh[1] < 0 || this.digitsHigh[1] >= 4) {
            this.digitsHigh[1] = 0
        }
        if (this.digitsLow[1] < 0 || this.digitsLow[1] >= 4) {
            this.digitsLow[1] = 0
        }
        if (this.digitsHigh[2] < 0 || this.digitsHigh[2] >= 4) {
            this.digitsHigh[2] = 0
        }
        if (this.digitsLow[2] < 0 || this.digitsLow[2] >= 4) {
            this.digitsLow[2] = 0
        }
        if (this.digitsHigh[3] < 0 || this.digitsHigh[3] >= 4) {
            this.digitsHigh[3] = 0
        }
        if (this.digitsLow[3] < 0 || this.digitsLow[3] >= 4) {
            this.digitsLow[3] = 0
        }
    }

    /**
     * Maps a key name to a handleInput code. Digits become 0–9, "00" becomes 10, the decimal point
     * 11, erase 12, clear 30, calc 19, prev/next 21/22, up/down 23/24, and within-row left/right
     * 25/26. Unknown names fall through every branch and do nothing.
     */
    fun handleKey(key: String) {
        when {
            key == "0" -> this.handleInput(code = 0)
            key == "00" -> this.handleInput(code = 10)
            key == "1" -> this.handleInput(code = 1)
            key == "2" -> this.handleInput(code = 2)
            key == "3" -> this.handleInput(code = 3)
            key == "4" -> this.handleInput(code = 4)
            key == "5" -> this.handleInput(code = 5)
            key == "6" -> this.handleInput(code = 6)
            key == "7" -> this.handleInput(code = 7)
            key == "8" -> this.handleInput(code = 8)
            key == "9" -> this.handleInput(code = 9)
            key == "colon" -> this.handleInput(code = 11)
            key == "erase" -> this.handleInput(code = 12)
            // A long press on erase does the same as the clear key.
            key == "erase" + "_long" -> this.handleInput(code = 30)
            key == "clear" -> this.handleInput(code = 30)
            key == "calc" -> this.handleInput(code = 19)
            key == "prev" -> this.handleInput(code = 21)
            // "next", "tab" and "equal" all advance the cursor to the following cell.
            key == "next" || key == "tab" || key == "equal" -> this.handleInput(code = 22)
            key == "cursor_up" -> this.handleInput(code = 23)
            key == "cursor_down" -> this.handleInput(code = 24)
            // In a left-to-right layout the on-screen left arrow maps to 25, which moves toward
            // column 0. In right-to-left it maps to 26, so the cursor follows the visual
            // direction. If reading the configuration throws, the layout is treated as
            // left-to-right.
            key == "cursor_left" -> {
                val ctx = attachedContext
                var isLeft = true
                if (ctx != null) {
                    try {
                        val resources: Resources? = ctx.resources
                        val config: Configuration? = resources?.configuration
                        val isLayoutRTL = config != null && config.layoutDirection == View.LAYOUT_DIRECTION_RTL
                        isLeft = !isLayoutRTL
                    }
                    catch (ex: Exception) {
                    }
                }
                this.handleInput(code = if (isLeft) 25 else 26)
            }
            key == "cursor_right" -> {
                val ctx = attachedContext
                var isLeft = true
                if (ctx != null) {
                    try {
                        val resources: Resources? = ctx.resources
                        val config: Configuration? = resources?.configuration
                        val isLayoutRTL = config != null && config.layoutDirection == View.LAYOUT_DIRECTION_RTL
                        isLeft = !isLayoutRTL
                    }
                    catch (ex: Exception) {
                    }
                }
                // Mirror of cursor_left: 26 in a left-to-right layout, 25 in right-to-left.
                this.handleInput(code = if (!isLeft) 25 else 26)
            }
            (key == "colon_period") && this.decimalSeparator.toString() == "." -> this.handleInput(code = 11)
            (key == "colon_comma") && this.decimalSeparator.toString() != "." -> this.handleInput(code = 11)
        }
    }

    /**
     * Fills the computed field of each row from its two entered fields. The formatters are built
     * with Locale.US: fmt6 for unit prices, fmt3 for quantities and fmt0 for prices. Every string
     * is parsed with a default of -1.0, so an empty or unparseable cell fails the >= 0 / > 0
     * guards below, and the computed cell becomes "" instead of a wrong number.
     */
    fun recalculate() {
        val fmt0 = CalculatorUtils.createDecimalFormat(Locale.US, 0, 6)
        val fmt3 = CalculatorUtils.createDecimalFormat(Locale.US, 3, 3)
        val fmt6 = CalculatorUtils.createDecimalFormat(Locale.US, 6, 6)
        val pa = CalculatorUtils.parseDoubleOrDefault(this.priceA, -1.0)
        val qa = CalculatorUtils.parseDoubleOrDefault(this.quantityA, -1.0)
        val ua = CalculatorUtils.parseDoubleOrDefault(this.unitPriceA, -1.0)
        val pb = CalculatorUtils.parseDoubleOrDefault(this.priceB, -1.0)
        val qb = CalculatorUtils.parseDoubleOrDefault(this.quantityB, -1.0)
        val ub = CalculatorUtils.parseDoubleOrDefault(this.unitPriceB, -1.0)
        val pc = CalculatorUtils.parseDoubleOrDefault(this.priceC, -1.0)
        val qc = CalculatorUtils.parseDoubleOrDefault(this.quantityC, -1.0)
        val uc = CalculatorUtils.parseDoubleOrDefault(this.unitPriceC, -1.0)
        val pd = CalculatorUtils.parseDoubleOrDefault(this.priceD, -1.0)
        val qd = CalculatorUtils.parseDoubleOrDefault(this.quantityD, -1.0)
        val ud = CalculatorUtils.parseDoubleOrDefault(this.unitPriceD, -1.0)
        when {
            // A row has at most two entered fields, so at most one branch applies. For example,
            // price "300" and quantity "4" give unit price 300/4 = 75. A quantity of "0" fails qa
            // > 0.0 and empties the unit price, so there is never a division by zero.
            this.hasDigit(0, 1) && this.hasDigit(0, 2) -> this.unitPriceA = if (pa >= 0.0 && qa > 0.0) fmt6.format(pa / qa) else ""
            // quantity = price / unit price. The unit price must be strictly positive, while a
            // price of 0 is allowed and yields quantity 0.
            this.hasDigit(0, 1) && this.hasDigit(0, 3) -> this.quantityA = if (pa >= 0.0 && ua > 0.0) fmt3.format(pa / ua) else ""
            // price = quantity * unit price. A unit price of 0 is accepted and gives a price of 0,
            // but the quantity must be positive.
            this.hasDigit(0, 2) && this.hasDigit(0, 3) -> this.priceA = if (qa > 0.0 && ua >= 0.0) fmt0.format(qa * ua) else ""
        }
        when {
            this.hasDigit(1, 1) && this.hasDigit(1, 2) -> this.unitPriceB = if (pb >= 0.0 && qb > 0.0) fmt6.format(pb / qb) else ""
            this.hasDigit(1, 1) && this.hasDigit(1, 3) -> this.quantityB = if (pb >= 0.0 && ub > 0.0) fmt3.format(pb / ub) else ""
            this.hasDigit(1, 2) && this.hasDigit(1, 3) -> this.priceB = if (qb > 0.0 && ub >= 0.0) fmt0.format(qb * ub) else ""
        }
        when {
            this.hasDigit(2, 1) && this.hasDigit(2, 2) -> this.unitPriceC = if (pc >= 0.0 && qc > 0.0) fmt6.format(pc / qc) else ""
            this.hasDigit(2, 1) && this.hasDigit(2, 3) -> this.quantityC = if (pc >= 0.0 && uc > 0.0) fmt3.format(pc / uc) else ""
            this.hasDigit(2, 2) && this.hasDigit(2, 3) -> this.priceC = if (qc > 0.0 && uc >= 0.0) fmt0.format(qc * uc) else ""
        }
        when {
            this.hasDigit(3, 1) && this.hasDigit(3, 2) -> this.unitPriceD = if (pd >= 0.0 && qd > 0.0) fmt6.format(pd / qd) else ""
            this.hasDigit(3, 1) && this.hasDigit(3, 3) -> this.quantityD = if (pd >= 0.0 && ud > 0.0) fmt3.format(pd / ud) else ""
            this.hasDigit(3, 2) && this.hasDigit(3, 3) -> this.priceD = if (qd > 0.0 && ud >= 0.0) fmt0.format(qd * ud) else ""
        }
        // Repaints after every recalculation. updateDisplay also trims the new computed strings,
        // so the stored values can change again there.
        this.updateDisplay()
    }

    // Row (0..3) of the cell under the cursor
    fun currentGroup(): Int {
        // Example: cursor 7, row C's quantity, returns 2. Anything outside 3..11, including 0..2,
        // returns row A.
        return when (this.cursorPos) {
            3, 4, 5 -> 1
            6, 7, 8 -> 2
            9, 10, 11 -> 3
            else -> 0
        }
    }

    /**
     * Value used to rank the rows. If the unit price is an entered field, its own string is used.
     * Otherwise price is divided by quantity at DECIMAL128 precision from the raw strings, not
     * from the formatted computed unit price. A NaN result becomes the shared DecimalValue.NAN,
     * which updateDisplay leaves out of the ranking line.
     */
    fun computeCell(row: Int, pricePart: String, quantityPart: String, unitPricePart: String): DecimalValue {
        val result = if (this.hasDigit(row, 3)) {
            DecimalValue(unitPricePart, DecimalValue.FALLBACK)
        }
        else {
            DecimalValue(pricePart, DecimalValue.FALLBACK).divide(DecimalValue(quantityPart, DecimalValue.FALLBACK), MathContext.DECIMAL128)
        }
        return if (result.isNaN) DecimalValue.NAN else result
    }

    /**
     * The argument passed by handleInput is the cursor cell 0..11, not a row. Each case opens the
     * value dialog titled with the row letter and field label and seeded with that cell's string.
     * Quantity cells are limited to 8 digits and the others to 12, matching handleInput's
     * truncation. Each CellClickListener gets the shared nf and a number that differs per cell.
     */
    fun showCopyDialog(currentGroup: Int) {
        // Formatter handed to every CellClickListener: configured for Locale.US by
        // SharedHelpers.configureDecimalFormat, then with its minimum fraction digits forced to 0.
        val nf = DecimalFormat()
        SharedHelpers.configureDecimalFormat(Locale.US, nf, false, 1, 6)
        nf.setMinimumFractionDigits(0)
        // Throws if the fragment is detached. The labels are price (selectedEye), quantity
        // (okText) and unit price (ctxKey), whatever their variable names suggest.
        val selectedEye = attachedContext!!.getString(R.string.upr_price)
        val okText = attachedContext!!.getString(R.string.upr_quantity)
        val ctxKey = attachedContext!!.getString(R.string.upr_unit_price)
        when (currentGroup) {
            0 -> CalculatorUtils2.showAdviceDialog(
                this,
                "A $selectedEye",
                DecimalValue(this.priceA),
                PickerDialogHelper.maxDigits(12),
                DecimalValue.DEFAULT,
                CellClickListener(this, nf, 7)
            )
            1 -> CalculatorUtils2.showAdviceDialog(
                this,
                "A $okText",
                DecimalValue(this.quantityA),
                PickerDialogHelper.maxDigits(8),
                DecimalValue.DEFAULT,
                CellClickListener(this, nf, 10)
            )
            2 -> CalculatorUtils2.showAdviceDialog(
                this,
                "A $ctxKey",
                DecimalValue(this.unitPriceA),
                PickerDialogHelper.maxDigits(12),
                DecimalValue.DEFAULT,
                CellClickListener(this, nf, 11)
            )
            3 -> CalculatorUtils2.showAdviceDialog(
                this,
                "B $selectedEye",
                DecimalValue(this.priceB),
                PickerDialogHelper.maxDigits(12),
                DecimalValue.DEFAULT,
                CellClickListener(this, nf, 0)
            )
            4 -> CalculatorUtils2.showAdviceDialog(
                this,
                "B $okText",
                DecimalValue(this.quantityB),
                PickerDialogHelper.maxDigits(8),
                DecimalValue.DEFAULT,
                CellClickListener(this, nf, 1)
            )
            5 -> CalculatorUtils2.showAdviceDialog(
                this,
                "B $ctxKey",
                DecimalValue(this.unitPriceB),
                PickerDialogHelper.maxDigits(12),
                DecimalValue.DEFAULT,
                CellClickListener(this, nf, 2)
            )
            6 -> CalculatorUtils2.showAdviceDialog(
                this,
                "C $selectedEye",
                DecimalValue(this.priceC),
                PickerDialogHelper.maxDigits(12),
                DecimalValue.DEFAULT,
                CellClickListener(this, nf, 3)
            )
            7 -> CalculatorUtils2.showAdviceDialog(
                this,
                "C $okText",
                DecimalValue(this.quantityC),
                PickerDialogHelper.maxDigits(8),
                DecimalValue.DEFAULT,
                CellClickListener(this, nf, 4)
            )
            8 -> CalculatorUtils2.showAdviceDialog(
                this,
                "C $ctxKey",
                DecimalValue(this.unitPriceC),
                PickerDialogHelper.maxDigits(12),
                DecimalValue.DEFAULT,
                CellClickListener(this, nf, 5)
            )
            9 -> CalculatorUtils2.showAdviceDialog(
                this,
                "D $selectedEye",
                DecimalValue(this.priceD),
                PickerDialogHelper.maxDigits(12),
                DecimalValue.DEFAULT,
                CellClickListener(this, nf, 6)
            )
            10 -> CalculatorUtils2.showAdviceDialog(
                this,
                "D $okText",
                DecimalValue(this.quantityD),
                PickerDialogHelper.maxDigits(8),
                DecimalValue.DEFAULT,
                CellClickListener(this, nf, 8)
            )
            11 -> CalculatorUtils2.showAdviceDialog(
                this,
                "D $ctxKey",
                DecimalValue(this.unitPriceD),
                PickerDialogHelper.maxDigits(12),
                DecimalValue.DEFAULT,
                CellClickListener(this, nf, 9)
            )
        }
    }

    /**
     * When isExpired reports that the period since lastClearCheckTime is over (argument 60L), the
     * counter restarts at -1 if any cell has text and at 0 otherwise, and the time is stamped.
     * Within the period, nothing changes. Because the full-clear path adds 1 right after calling
     * this, the first clear in a fresh period counts as 0 and the second as 1.
     */
    fun throttleClearCount() {
        if (CalculatorUtils.isExpired(this.lastClearCheckTime, 60L)) {
            this.clearCount = if ((((this.priceA.length > 0) || (this.priceB.length > 0)) || (this.priceC.length > 0)) || (this.priceD.length > 0) || (this.quantityA.length > 0) || (this.quantityB.length > 0) || (this.quantityC.length > 0) || (this.quantityD.length > 0) || (this.unitPriceA.length > 0) || (this.unitPriceB.length > 0) || (this.unitPriceC.length > 0) || (this.unitPriceD.length > 0)) {
                -1
            }
            else {
                0
            }
            this.lastClearCheckTime = System.currentTimeMillis()
        }
    }

    /**
     * Empties all twelve cells, puts the cursor on row A's price and zeros every row's entry
     * order. It does not repaint: handleInput follows it with updateDisplay, and after
     * onViewCreated the repaint comes from onResume.
     */
    fun clearAll() {
        this.priceA = ""
        this.priceB = ""
        this.priceC = ""
        this.priceD = ""
        this.quantityA = ""
        this.quantityB = ""
        this.quantityC = ""
        this.quantityD = ""
        this.unitPriceA = ""
        this.unitPriceB = ""
        this.unitPriceC = ""
        this.unitPriceD = ""
        this.cursorPos = 0
        this.digitsHigh[0] = 0
        this.digitsLow[0] = 0
        this.digitsHigh[1] = 0
        this.digitsLow[1] = 0
        this.digitsHigh[2] = 0
        this.digitsLow[2] = 0
        this.digitsHigh[3] = 0
        this.digitsLow[3] = 0
    }

    /**
     * Keeps the context for analytics, resources and preferences. The Fragment lifecycle runs this
     * before onCreate and onViewCreated.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        this.attachedContext = context
    }

    /**
     * Logs the Firebase event "user_open_calc_upr" once per creation, and only when onAttach has
     * stored a context.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (this.attachedContext != null) {
            FirebaseAnalytics.getInstance(this.attachedContext!!).logEvent("user_open_calc_upr", null)
        }
    }

    /**
     * The fragment_unit_price layout must contain every id that onViewCreated looks up.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_unit_price, container, false)
    }

    /**
     * With "SaveLast" on, all twelve strings and the packed entry order are written. Otherwise the
     * same thirteen keys are removed, so a later onResume finds nothing stale. A preference read
     * that throws counts as "off", and a failed write is ignored so pausing always reaches
     * super.onPause.
     */
    override fun onPause() {
        var saveflag: Boolean
        try {
            saveflag = if (this.prefs != null) (this.prefs?.getBoolean("SaveLast", false) ?: false) else false
        }
        catch (ex: Exception) {
            saveflag = false
        }
        try {
            if (saveflag) {
                // The entry order is stored as a Locale.US decimal string of encodeState, which
                // onResume turns back with parseIntOrDefault and decodeState.
                this.prefs?.edit()?.putString("Unitprice_Price_A", this.priceA)?.putString("Unitprice_Price_B", this.priceB)?.putString("Unitprice_Price_C", this.priceC)?.putString("Unitprice_Price_D", this.priceD)?.putString("Unitprice_Quan_A", this.quantityA)?.putString("Unitprice_Quan_B", this.quantityB)?.putString("Unitprice_Quan_C", this.quantityC)?.putString("Unitprice_Quan_D", this.quantityD)?.putString("Unitprice_UPR_A", this.unitPriceA)?.putString("Unitprice_UPR_B", this.unitPriceB)?.putString("Unitprice_UPR_C", this.unitPriceC)?.putString("Unitprice_UPR_D", this.unitPriceD)?.putString("Unitprice_LMA", String.format(Locale.US, "%d", this.encodeState()))?.apply()
            }
            else {
                this.prefs?.edit()?.remove("Unitprice_Price_A")?.remove("Unitprice_Price_B")?.remove("Unitprice_Price_C")?.remove("Unitprice_Price_D")?.remove("Unitprice_Quan_A")?.remove("Unitprice_Quan_B")?.remove("Unitprice_Quan_C")?.remove("Unitprice_Quan_D")?.remove("Unitprice_UPR_A")?.remove("Unitprice_UPR_B")?.remove("Unitprice_UPR_C")?.remove("Unitprice_UPR_D")?.remove("Unitprice_LMA")?.apply()
            }
        }
        catch (ignored: Exception) {
        }
        // Called last, after the state has been written or removed.
        super.onPause()
    }

    /**
     * Runs after onViewCreated has called clearAll and set prefs, so without "SaveLast" the screen
     * starts empty. With it, each string is reloaded with "" as default. An exception stops the
     * remaining reads, but the finally block and the repaint still run.
     */
    override fun onResume() {
        super.onResume()
        try {
            var restoreflag: Boolean
            try {
                restoreflag = if (this.prefs != null) (this.prefs?.getBoolean("SaveLast", false) ?: false) else false
            }
            catch (ex: Exception) {
                restoreflag = false
            }
            if (restoreflag) {
                this.priceA = CalculatorUtils.getStringPreference(this.prefs, "Unitprice_Price_A", "")
                this.quantityA = CalculatorUtils.getStringPreference(this.prefs, "Unitprice_Quan_A", "")
                this.unitPriceA = CalculatorUtils.getStringPreference(this.prefs, "Unitprice_UPR_A", "")
                this.priceB = CalculatorUtils.getStringPreference(this.prefs, "Unitprice_Price_B", "")
                this.quantityB = CalculatorUtils.getStringPreference(this.prefs, "Unitprice_Quan_B", "")
                this.unitPriceB = CalculatorUtils.getStringPreference(this.prefs, "Unitprice_UPR_B", "")
                this.priceC = CalculatorUtils.getStringPreference(this.prefs, "Unitprice_Price_C", "")
                this.quantityC = CalculatorUtils.getStringPreference(this.prefs, "Unitprice_Quan_C", "")
                this.unitPriceC = CalculatorUtils.getStringPreference(this.prefs, "Unitprice_UPR_C", "")
                this.priceD = CalculatorUtils.getStringPreference(this.prefs, "Unitprice_Price_D", "")
                this.quantityD = CalculatorUtils.getStringPreference(this.prefs, "Unitprice_Quan_D", "")
                this.unitPriceD = CalculatorUtils.getStringPreference(this.prefs, "Unitprice_UPR_D", "")
                // A missing or non-numeric "Unitprice_LMA" decodes from 0, leaving no row with
                // entered fields. updateDisplay then treats every restored value as a computed
                // cell, trimming it and showing it in bold.
                this.decodeState(CalculatorUtils.parseIntOrDefault(CalculatorUtils.getStringPreference(this.prefs, "Unitprice_LMA", ""), 0))
            }
        }
        catch (ignored: Exception) {
        }
        finally {
            // In finally so the clear counter is refreshed whether or not the restore succeeded.
            this.throttleClearCount()
        }
        // First repaint of the restored or empty state, done outside the try.
        this.updateDisplay()
    }

    /**
     * Requires attachedContext to be an AppCompatActivity; the cast throws otherwise. It sets the
     * toolbar title from PickerDialogHelper.getPrefString with "UPR", then wires the drawer, menu,
     * keypad, row backgrounds, labels and the twelve cells.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        (attachedContext as AppCompatActivity).supportActionBar?.let { toolbar ->
            toolbar.setTitle(PickerDialogHelper.getPrefString(attachedContext, "UPR"))
            // The drawer indicator set below takes the place of the home/up arrow on this screen.
            toolbar.setHomeButtonEnabled(false)
            toolbar.setDisplayHomeAsUpEnabled(false)
        }
        // Only acts when a MenuFragment is registered under "MenuFragment" and has a drawerLayout.
        // drawerToggle!! then assumes a toggle exists whenever the drawer does.
        activity?.let { act ->
            (act.supportFragmentManager.findFragmentByTag("MenuFragment") as? MenuFragment)?.let { menu ->
                menu.drawerLayout?.let { drawer ->
                    drawer.setDrawerLockMode(0)
                    menu.drawerToggle!!.setIndicatorEnabled(true)
                    menu.drawerToggle!!.syncState()
                }
            }
        }
        (activity as? ComponentActivity)?.let { act ->
            act.addMenuProvider(MenuDispatcher(this, 19), viewLifecycleOwner)
        }
        // unit is the horizontal padding for the four row backgrounds; paddingPx is the padding
        // for the result text background.
        val unit = attachedContext!!.resources.getDimensionPixelSize(R.dimen.upr_row_padding)
        val paddingPx = attachedContext!!.resources.getDimensionPixelSize(R.dimen.edit_padding_horizontal)
        // Starts from an empty state; any saved state is applied later by onResume.
        this.clearAll()
        this.prefs = PrefsHelper.getPreferences(attachedContext!!.applicationContext)
        // The theme string is read from preferences on the application context. Any failure yields
        // "", which the parse below turns into theme 0.
        val digitPrefix = try {
            val appContext = attachedContext!!.applicationContext
            if (appContext != null) {
                CalculatorUtils.getStringPreference(PrefsHelper.getPreferences(appContext), "dlc_theme", "")
            }
            else {
                ""
            }
        }
        catch (ex: Exception) {
            ""
        }
        // A non-numeric or empty theme string falls back to theme 0.
        this.themeIndex = try {
            digitPrefix.toInt()
        }
        catch (ex: Exception) {
            0
        }
        this.vibrateOnPress = try {
            this.prefs?.getBoolean("VibrateOnPress", false) ?: false
        }
        catch (ex: Exception) {
            false
        }
        // Both values depend on the context locale. updateCell uses them to display values, and
        // the decimal key shows the separator as its label.
        this.numberFormat = CalculatorUtils2.getNumberFormat(this.attachedContext)
        this.decimalSeparator = CalculatorUtils2.getDecimalSeparator2(this.attachedContext)
        this.keypadLayout = view.findViewById(R.id.keypad_container)
        // The keypad is a 4×4 grid. In addTextKey the first two numbers are column then row, so
        // digits 7–9 fill row 0 and the last column holds erase, prev, next and clear.
        this.keypad = Keypad(this.attachedContext, this.keypadLayout)
        this.keypad?.addTextKey("7", 0, 0, "7", this.digitListener)
        this.keypad?.addTextKey("8", 1, 0, "8", this.digitListener)
        this.keypad?.addTextKey("9", 2, 0, "9", this.digitListener)
        this.keypad?.addIconKey("erase", 3, 0, R.drawable.ic_key_erase, 1, this.digitListener)
        this.keypad?.addTextKey("4", 0, 1, "4", this.digitListener)
        this.keypad?.addTextKey("5", 1, 1, "5", this.digitListener)
        this.keypad?.addTextKey("6", 2, 1, "6", this.digitListener)
        // In right-to-left layouts the ids of the two arrow keys swap while their icons stay, so
        // the key drawn with ic_key_prev sends "next". handleInput then moves the cursor in
        // reading order.
        this.keypad?.addIconKey(if (!(if (this.attachedContext == null) false else (this.attachedContext?.resources?.configuration?.layoutDirection == View.LAYOUT_DIRECTION_RTL))) "prev" else "next", 3, 1, R.drawable.ic_key_prev, 1, this.digitListener)
        this.keypad?.addTextKey("1", 0, 2, "1", this.digitListener)
        this.keypad?.addTextKey("2", 1, 2, "2", this.digitListener)
        this.keypad?.addTextKey("3", 2, 2, "3", this.digitListener)
        this.keypad?.addIconKey(if (!(if (this.attachedContext == null) false else (this.attachedContext?.resources?.configuration?.layoutDirection == View.LAYOUT_DIRECTION_RTL))) "next" else "prev", 3, 2, R.drawable.ic_key_next2, 1, this.digitListener)
        this.keypad?.addTextKey("0", 0, 3, "0", this.digitListener)
        this.keypad?.addTextKey("00", 1, 3, "00", this.digitListener)
        // The key shows the locale's separator but always sends "colon", which handleKey maps to
        // code 11. Code 11 inserts '.' into the stored string whatever separator is shown.
        this.keypad?.addTextKey("colon", 2, 3, this.decimalSeparator.toString(), this.digitListener)
        this.keypad?.addIconKey("clear", 3, 3, R.drawable.ic_key_clear, 1, this.digitListener)
        // A long press on erase goes to eraseListener instead of the shared digit listener.
        this.keypad?.setKeyLongClickListener("erase", this.eraseListener)
        // Keys are laid out after all of them have been added, then refreshed.
        this.keypad?.arrangeKeys()
        this.keypad?.refreshKeys()
        // The mode panel takes the theme highlight colour, and each row gets a themed background
        // with unit as left and right padding.
        view.findViewById<LinearLayout>(R.id.upr_mode_panel)?.setBackgroundColor(CalculatorUtils2.getHighlightColor(this.themeIndex))
        CalculatorUtils2.applyStateBackground(attachedContext, view.findViewById<LinearLayout>(R.id.upr_row_a), this.themeIndex, unit, 0, unit, 0, false)
        CalculatorUtils2.applyStateBackground(attachedContext, view.findViewById<LinearLayout>(R.id.upr_row_b), this.themeIndex, unit, 0, unit, 0, false)
        CalculatorUtils2.applyStateBackground(attachedContext, view.findViewById<LinearLayout>(R.id.upr_row_c), this.themeIndex, unit, 0, unit, 0, false)
        CalculatorUtils2.applyStateBackground(attachedContext, view.findViewById<LinearLayout>(R.id.upr_row_d), this.themeIndex, unit, 0, unit, 0, false)
        // Each guide view is found through SharedHelpers.findRelativeView, which is passed the
        // previous view, so the chain must run in this order.
        this.guideView0 = view.findViewById(R.id.upr_guide_0)
        this.guideView1 = SharedHelpers.findRelativeView(this.guideView0, view, this.themeIndex, R.id.upr_guide_1)
        this.guideView2 = SharedHelpers.findRelativeView(this.guideView1, view, this.themeIndex, R.id.upr_guide_2)
        this.guideView3 = SharedHelpers.findRelativeView(this.guideView2, view, this.themeIndex, R.id.upr_guide_3)
        this.guideView4 = SharedHelpers.findRelativeView(this.guideView3, view, this.themeIndex, R.id.upr_guide_4)
        this.guideView5 = SharedHelpers.findRelativeView(this.guideView4, view, this.themeIndex, R.id.upr_guide_5)
        this.guideView6 = SharedHelpers.findRelativeView(this.guideView5, view, this.themeIndex, R.id.upr_guide_6)
        this.guideView7 = SharedHelpers.findRelativeView(this.guideView6, view, this.themeIndex, R.id.upr_guide_7)
        this.guideView8 = SharedHelpers.findRelativeView(this.guideView7, view, this.themeIndex, R.id.upr_guide_8)
        this.guideView9 = SharedHelpers.findRelativeView(this.guideView8, view, this.themeIndex, R.id.upr_guide_9)
        this.guideView10 = SharedHelpers.findRelativeView(this.guideView9, view, this.themeIndex, R.id.upr_guide_10)
        this.guideView11 = SharedHelpers.findRelativeView(this.guideView10, view, this.themeIndex, R.id.upr_guide_11)
        // Only labelA comes from the end of the guide chain; labels B–D are looked up directly.
        // Each label is limited to one line.
        this.labelA = SharedHelpers.findRelativeView(this.guideView11, view, this.themeIndex, R.id.upr_label_a) as TextView?
        CalculatorUtils.setMaxLinesEllipsize(this.labelA, 1, null)
        this.labelA?.setText("A")
        this.labelA?.setTextColor(CalculatorUtils2.getTextColorForTheme(this.themeIndex, true))
        this.labelB = view.findViewById(R.id.upr_label_b)
        CalculatorUtils.setMaxLinesEllipsize(this.labelB, 1, null)
        this.labelB?.setText("B")
        this.labelB?.setTextColor(CalculatorUtils2.getTextColorForTheme(this.themeIndex, true))
        this.labelC = view.findViewById(R.id.upr_label_c)
        CalculatorUtils.setMaxLinesEllipsize(this.labelC, 1, null)
        this.labelC?.setText("C")
        this.labelC?.setTextColor(CalculatorUtils2.getTextColorForTheme(this.themeIndex, true))
        this.labelD = view.findViewById(R.id.upr_label_d)
        CalculatorUtils.setMaxLinesEllipsize(this.labelD, 1, null)
        this.labelD?.setText("D")
        this.labelD?.setTextColor(CalculatorUtils2.getTextColorForTheme(this.themeIndex, true))
        // The index given to setupEditText must equal the cell's cursor position. handleInput,
        // requestCurrentFocus and updateDisplay all address cells by that number.
        this.cellField0 = view.findViewById(R.id.upr_cell_a_price)
        this.cellField0?.setTextColor(CalculatorUtils2.getTextColorForTheme(this.themeIndex, true))
        this.setupEditText(this.cellField0, 0)
        this.cellField1 = view.findViewById(R.id.upr_cell_a_quantity)
        this.cellField1?.setTextColor(CalculatorUtils2.getTextColorForTheme(this.themeIndex, true))
        this.setupEditText(this.cellField1, 1)
        this.cellField2 = view.findViewById(R.id.upr_cell_a_unitprice)
        this.cellField2?.setTextColor(CalculatorUtils2.getTextColorForTheme(this.themeIndex, true))
        this.setupEditText(this.cellField2, 2)
        this.cellField3 = view.findViewById(R.id.upr_cell_b_price)
        this.cellField3?.setTextColor(CalculatorUtils2.getTextColorForTheme(this.themeIndex, true))
        this.setupEditText(this.cellField3, 3)
        this.cellField4 = view.findViewById(R.id.upr_cell_b_quantity)
        this.cellField4?.setTextColor(CalculatorUtils2.getTextColorForTheme(this.themeIndex, true))
        this.setupEditText(this.cellField4, 4)
        this.cellField5 = view.findViewById(R.id.upr_cell_b_unitprice)
        this.cellField5?.setTextColor(CalculatorUtils2.getTextColorForTheme(this.themeIndex, true))
        this.setupEditText(this.cellField5, 5)
        this.cellField6 = view.findViewById(R.id.upr_cell_c_price)
        this.cellField6?.setTextColor(CalculatorUtils2.getTextColorForTheme(this.themeIndex, true))
        this.setupEditText(this.cellField6, 6)
        this.cellField7 = view.findViewById(R.id.upr_cell_c_quantity)
        this.cellField7?.setTextColor(CalculatorUtils2.getTextColorForTheme(this.themeIndex, true))
        this.setupEditText(this.cellField7, 7)
        this.cellField8 = view.findViewById(R.id.upr_cell_c_unitprice)
        this.cellField8?.setTextColor(CalculatorUtils2.getTextColorForTheme(this.themeIndex, true))
        this.setupEditText(this.cellField8, 8)
        this.cellField9 = view.findViewById(R.id.upr_cell_d_price)
        this.cellField9?.setTextColor(CalculatorUtils2.getTextColorForTheme(this.themeIndex, true))
        this.setupEditText(this.cellField9, 9)
        this.cellField10 = view.findViewById(R.id.upr_cell_d_quantity)
        this.cellField10?.setTextColor(CalculatorUtils2.getTextColorForTheme(this.themeIndex, true))
        this.setupEditText(this.cellField10, 10)
        this.cellField11 = view.findViewById(R.id.upr_cell_d_unitprice)
        this.cellField11?.setTextColor(CalculatorUtils2.getTextColorForTheme(this.themeIndex, true))
        this.setupEditText(this.cellField11, 11)
        // The result line is one line high with themed padding; its text and colour are set by
        // updateDisplay.
        this.resultText = view.findViewById(R.id.upr_result)
        CalculatorUtils.setMaxLinesEllipsize(this.resultText, 1, null)
        CalculatorUtils2.applyStateBackground(attachedContext, this.resultText, this.themeIndex, paddingPx, 0, paddingPx, 0, false)
        this.resultText?.setTextColor(CalculatorUtils2.getTextColorForTheme(this.themeIndex, true))
    }

    /**
     * Central dispatcher for the codes produced by handleKey. Editing codes change the cell under
     * cursorPos and record the entry order. Navigation codes move cursorPos. Every branch ends by
     * repainting, either directly or through recalculate.
     */
    fun handleInput(code: Int) {
        // Digits 0–9 and code 10 (the double-zero key) are appended with SharedHelpers.appendDigit
        // and then cut back to 12 characters for prices and unit prices and 8 for quantities. For
        // example, a 13th character typed into row A's price is dropped.
        if (code in 0..10) {
            val digitStr = CalculatorUtils.digitToString(code, 10)
            when (this.cursorPos) {
                0 -> {
                    this.priceA = SharedHelpers.appendDigit(this.priceA, digitStr, false)
                    if (this.priceA.length > 12) {
                        this.priceA = this.priceA.substring(0, 12)
                    }
                    // Marks the field as the newest entry of its row. If A's price and quantity
                    // are entered, typing into A's unit price makes quantity+unit price the pair
                    // and turns price into the computed field.
                    this.setDigit(0, 1)
                }
                1 -> {
                    this.quantityA = SharedHelpers.appendDigit(this.quantityA, digitStr, false)
                    if (this.quantityA.length > 8) {
                        this.quantityA = this.quantityA.substring(0, 8)
                    }
                    this.setDigit(0, 2)
                }
                2 -> {
                    this.unitPriceA = SharedHelpers.appendDigit(this.unitPriceA, digitStr, false)
                    if (this.unitPriceA.length > 12) {
                        this.unitPriceA = this.unitPriceA.substring(0, 12)
                    }
                    this.setDigit(0, 3)
                }
                3 -> {
                    this.priceB = SharedHelpers.appendDigit(this.priceB, digitStr, false)
                    if (this.priceB.length > 12) {
                        this.priceB = this.priceB.substring(0, 12)
                    }
                    this.setDigit(1, 1)
                }
                4 -> {
                    this.quantityB = SharedHelpers.appendDigit(this.quantityB, digitStr, false)
                    if (this.quantityB.length > 8) {
                        this.quantityB = this.quantityB.substring(0, 8)
                    }
                    this.setDigit(1, 2)
                }
                5 -> {
                    this.unitPriceB = SharedHelpers.appendDigit(this.unitPriceB, digitStr, false)
                    if (this.unitPriceB.length > 12) {
                        this.unitPriceB = this.unitPriceB.substring(0, 12)
                    }
                    this.setDigit(1, 3)
                }
                6 -> {
                    this.priceC = SharedHelpers.appendDigit(this.priceC, digitStr, false)
                    if (this.priceC.length > 12) {
                        this.priceC = this.priceC.substring(0, 12)
                    }
                    this.setDigit(2, 1)
                }
                7 -> {
                    this.quantityC = SharedHelpers.appendDigit(this.quantityC, digitStr, false)
                    if (this.quantityC.length > 8) {
                        this.quantityC = this.quantityC.substring(0, 8)
                    }
                    this.setDigit(2, 2)
                }
                8 -> {
                    this.unitPriceC = SharedHelpers.appendDigit(this.unitPriceC, digitStr, false)
                    if (this.unitPriceC.length > 12) {
                        this.unitPriceC = this.unitPriceC.substring(0, 12)
                    }
                    this.setDigit(2, 3)
                }
                9 -> {
                    this.priceD = SharedHelpers.appendDigit(this.priceD, digitStr, false)
                    if (this.priceD.length > 12) {
                        this.priceD = this.priceD.substring(0, 12)
                    }
                    this.setDigit(3, 1)
                }
                10 -> {
                    this.quantityD = SharedHelpers.appendDigit(this.quantityD, digitStr, false)
                    if (this.quantityD.length > 8) {
                        this.quantityD = this.quantityD.substring(0, 8)
                    }
                    this.setDigit(3, 2)
                }
                11 -> {
                    this.unitPriceD = SharedHelpers.appendDigit(this.unitPriceD, digitStr, false)
                    if (this.unitPriceD.length > 12) {
                        this.unitPriceD = this.unitPriceD.substring(0, 12)
                    }
                    this.setDigit(3, 3)
                }
            }
            // Recalculates so the row's computed field follows every digit.
            this.recalculate()
        }
        else if (code == 11) {
            // Decimal point: "0." on an empty cell, otherwise appended once within the length limit
            when (this.cursorPos) {
                // An empty or blank cell becomes "0.". Otherwise '.' is appended only when the
                // string has none yet and is below the length cap, so a 12-character price gets no
                // point. The replace/contains test is true exactly when the string already holds
                // '.' or "colon".
                0 -> if (SharedHelpers.trimmedLength(this.priceA) != 0) {
                    if ((this.priceA.length > 0) && !this.priceA.replace(".", "colon").contains("colon") && this.priceA.length < 12) {
                        this.priceA = StringUtils.concat(this.priceA, ".")
                        this.setDigit(0, 1)
                    }
                }
                else {
                    this.priceA = "0."
                    this.setDigit(0, 1)
                }
                1 -> if (SharedHelpers.trimmedLength(this.quantityA) != 0) {
                    if ((this.quantityA.length > 0) && !this.quantityA.replace(".", "colon").contains("colon") && this.quantityA.length < 8) {
                        this.quantityA = StringUtils.concat(this.quantityA, ".")
                        this.setDigit(0, 2)
                    }
                }
                else {
                    this.quantityA = "0."
                    this.setDigit(0, 2)
                }
                2 -> if (SharedHelpers.trimmedLength(this.unitPriceA) != 0) {
                    if ((this.unitPriceA.length > 0) && !this.unitPriceA.replace(".", "colon").contains("colon") && this.unitPriceA.length < 12) {
                        this.unitPriceA = StringUtils.concat(this.unitPriceA, ".")
                        this.setDigit(0, 3)
                    }
                }
                else {
                    this.unitPriceA = "0."
                    this.setDigit(0, 3)
                }
                3 -> if (SharedHelpers.trimmedLength(this.priceB) != 0) {
                    if ((this.priceB.length > 0) && !this.priceB.replace(".", "colon").contains("colon") && this.priceB.length < 12) {
                        this.priceB = StringUtils.concat(this.priceB, ".")
                        this.setDigit(1, 1)
                    }
                }
                else {
                    this.priceB = "0."
                    this.setDigit(1, 1)
                }
                4 -> if (SharedHelpers.trimmedLength(this.quantityB) != 0) {
                    if ((this.quantityB.length > 0) && !this.quantityB.replace(".", "colon").contains("colon") && this.quantityB.length < 8) {
                        this.quantityB = StringUtils.concat(this.quantityB, ".")
                        this.setDigit(1, 2)
                    }
                }
                else {
                    this.quantityB = "0."
                    this.setDigit(1, 2)
                }
                5 -> if (SharedHelpers.trimmedLength(this.unitPriceB) != 0) {
                    if ((this.unitPriceB.length > 0) && !this.unitPriceB.replace(".", "colon").contains("colon") && this.unitPriceB.length < 12) {
                        this.unitPriceB = StringUtils.concat(this.unitPriceB, ".")
                        this.setDigit(1, 3)
                    }
                }
                else {
                    this.unitPriceB = "0."
                    this.setDigit(1, 3)
                }
                6 -> if (SharedHelpers.trimmedLength(this.priceC) != 0) {
                    if ((this.priceC.length > 0) && !this.priceC.replace(".", "colon").contains("colon") && this.priceC.length < 12) {
                        this.priceC = StringUtils.concat(this.priceC, ".")
                        this.setDigit(2, 1)
                    }
                }
                else {
                    this.priceC = "0."
                    this.setDigit(2, 1)
                }
                7 -> if (SharedHelpers.trimmedLength(this.quantityC) != 0) {
                    if ((this.quantityC.length > 0) && !this.quantityC.replace(".", "colon").contains("colon") && this.quantityC.length < 8) {
                        this.quantityC = StringUtils.concat(this.quantityC, ".")
                        this.setDigit(2, 2)
                    }
                }
                else {
                    this.quantityC = "0."
                    this.setDigit(2, 2)
                }
                8 -> if (SharedHelpers.trimmedLength(this.unitPriceC) != 0) {
                    if ((this.unitPriceC.length > 0) && !this.unitPriceC.replace(".", "colon").contains("colon") && this.unitPriceC.length < 12) {
                        this.unitPriceC = StringUtils.concat(this.unitPriceC, ".")
                        this.setDigit(2, 3)
                    }
                }
                else {
                    this.unitPriceC = "0."
                    this.setDigit(2, 3)
                }
                9 -> if (SharedHelpers.trimmedLength(this.priceD) != 0) {
                    if ((this.priceD.length > 0) && !this.priceD.replace(".", "colon").contains("colon") && this.priceD.length < 12) {
                        this.priceD = StringUtils.concat(this.priceD, ".")
                        this.setDigit(3, 1)
                    }
                }
                else {
                    this.priceD = "0."
                    this.setDigit(3, 1)
                }
                10 -> if (SharedHelpers.trimmedLength(this.quantityD) != 0) {
                    if ((this.quantityD.length > 0) && !this.quantityD.replace(".", "colon").contains("colon") && this.quantityD.length < 8) {
                        this.quantityD = StringUtils.concat(this.quantityD, ".")
                        this.setDigit(3, 2)
                    }
                }
                else {
                    this.quantityD = "0."
                    this.setDigit(3, 2)
                }
                11 -> if (SharedHelpers.trimmedLength(this.unitPriceD) != 0) {
                    if ((this.unitPriceD.length > 0) && !this.unitPriceD.replace(".", "colon").contains("colon") && this.unitPriceD.length < 12) {
                        this.unitPriceD = StringUtils.concat(this.unitPriceD, ".")
                        this.setDigit(3, 3)
                    }
                }
                else {
                    this.unitPriceD = "0."
                    this.setDigit(3, 3)
                }
            }
            // Only a repaint follows, without recalculate; updateDisplay keeps the trailing '.'
            // because the cell is an entered field.
            this.updateDisplay()
        }
        else if (code == 12) {
            // Erase removes the last character but still marks the field as entered. When the cell
            // becomes empty, clearUnused empties the row's computed value and rebuilds the entry
            // order from the fields that still have text.
            when (this.cursorPos) {
                0 -> if (this.priceA.length > 0) {
                    this.priceA = StringUtils.dropLastChars(1, 0, this.priceA)
                    this.setDigit(0, 1)
                    if (this.priceA.length == 0) {
                        this.clearUnused()
                    }
                }
                1 -> if (this.quantityA.length > 0) {
                    this.quantityA = StringUtils.dropLastChars(1, 0, this.quantityA)
                    this.setDigit(0, 2)
                    if (this.quantityA.length == 0) {
                        this.clearUnused()
                    }
                }
                2 -> if (this.unitPriceA.length > 0) {
                    this.unitPriceA = StringUtils.dropLastChars(1, 0, this.unitPriceA)
                    this.setDigit(0, 3)
                    if (this.unitPriceA.length == 0) {
                        this.clearUnused()
                    }
                }
                3 -> if (this.priceB.length > 0) {
                    this.priceB = StringUtils.dropLastChars(1, 0, this.priceB)
                    this.setDigit(1, 1)
                    if (this.priceB.length == 0) {
                        this.clearUnused()
                    }
                }
                4 -> if (this.quantityB.length > 0) {
                    this.quantityB = StringUtils.dropLastChars(1, 0, this.quantityB)
                    this.setDigit(1, 2)
                    if (this.quantityB.length == 0) {
                        this.clearUnused()
                    }
                }
                5 -> if (this.unitPriceB.length > 0) {
                    this.unitPriceB = StringUtils.dropLastChars(1, 0, this.unitPriceB)
                    this.setDigit(1, 3)
                    if (this.unitPriceB.length == 0) {
                        this.clearUnused()
                    }
                }
                6 -> if (this.priceC.length > 0) {
                    this.priceC = StringUtils.dropLastChars(1, 0, this.priceC)
                    this.setDigit(2, 1)
                    if (this.priceC.length == 0) {
                        this.clearUnused()
                    }
                }
                7 -> if (this.quantityC.length > 0) {
                    this.quantityC = StringUtils.dropLastChars(1, 0, this.quantityC)
                    this.setDigit(2, 2)
                    if (this.quantityC.length == 0) {
                        this.clearUnused()
                    }
                }
                8 -> if (this.unitPriceC.length > 0) {
                    this.unitPriceC = StringUtils.dropLastChars(1, 0, this.unitPriceC)
                    this.setDigit(2, 3)
                    if (this.unitPriceC.length == 0) {
                        this.clearUnused()
                    }
                }
                9 -> if (this.priceD.length > 0) {
                    this.priceD = StringUtils.dropLastChars(1, 0, this.priceD)
                    this.setDigit(3, 1)
                    if (this.priceD.length == 0) {
                        this.clearUnused()
                    }
                }
                10 -> if (this.quantityD.length > 0) {
                    this.quantityD = StringUtils.dropLastChars(1, 0, this.quantityD)
                    this.setDigit(3, 2)
                    if (this.quantityD.length == 0) {
                        this.clearUnused()
                    }
                }
                11 -> if (this.unitPriceD.length > 0) {
                    this.unitPriceD = StringUtils.dropLastChars(1, 0, this.unitPriceD)
                    this.setDigit(3, 3)
                    if (this.unitPriceD.length == 0) {
                        this.clearUnused()
                    }
                }
            }
            // Recalculates so the row's computed field reflects the shortened value.
            this.recalculate()
        }
        else if (code == 30) {
            // g is the cursor's row and field its column as a field number (1 price, 2 quantity, 3
            // unit price), the same numbering hasDigit uses.
            val g = this.currentGroup()
            val field = when (this.cursorPos) {
                0 -> 1
                1 -> 2
                2 -> 3
                3 -> 1
                4 -> 2
                5 -> 3
                6 -> 1
                7 -> 2
                8 -> 3
                9 -> 1
                10 -> 2
                11 -> 3
                else -> 0
            }
            // If A's price and quantity are entered and the unit price is computed, clearing the
            // price empties it, clearUnused empties the unit price, and the row's order becomes
            // quantity only.
            if (this.hasDigit(g, field)) {
                // Clear only the entered cell under the cursor
                when (this.cursorPos) {
                    0 -> this.priceA = ""
                    1 -> this.quantityA = ""
                    2 -> this.unitPriceA = ""
                    3 -> this.priceB = ""
                    4 -> this.quantityB = ""
                    5 -> this.unitPriceB = ""
                    6 -> this.priceC = ""
                    7 -> this.quantityC = ""
                    8 -> this.unitPriceC = ""
                    9 -> this.priceD = ""
                    10 -> this.quantityD = ""
                    11 -> this.unitPriceD = ""
                }
                this.clearUnused()
                // No recalculate is needed: clearUnused has already emptied the row's computed
                // cells.
                this.updateDisplay()
            }
            else {
                // Reached when the cursor cell is computed or not entered.
                val group = this.currentGroup()
                val groupHasInput = when (group) {
                    0 -> (this.priceA.length > 0) || (this.quantityA.length > 0) || (this.unitPriceA.length > 0)
                    1 -> (this.priceB.length > 0) || (this.quantityB.length > 0) || (this.unitPriceB.length > 0)
                    2 -> (this.priceC.length > 0) || (this.quantityC.length > 0) || (this.unitPriceC.length > 0)
                    3 -> (this.priceD.length > 0) || (this.quantityD.length > 0) || (this.unitPriceD.length > 0)
                    else -> false
                }
                // The row is wiped when it has any text or the cursor is not on its price cell.
                // For example, with the cursor on row C's empty quantity and row C blank, the row
                // is still reset and the cursor moves to cell 6.
                if (groupHasInput || (this.cursorPos % 3 != 0)) {
                    // Clear the whole row and move to its first cell
                    when (group) {
                        0 -> {
                            this.priceA = ""
                            this.quantityA = ""
                            this.unitPriceA = ""
                        }
                        1 -> {
                            this.priceB = ""
                            this.quantityB = ""
                            this.unitPriceB = ""
                        }
                        2 -> {
                            this.priceC = ""
                            this.quantityC = ""
                            this.unitPriceC = ""
                        }
                        3 -> {
                            this.priceD = ""
                            this.quantityD = ""
                            this.unitPriceD = ""
                        }
                        else -> return
                    }
                    // The cursor goes to the row's price cell, and the row's entry order is reset
                    // to none.
                    this.cursorPos = group * 3
                    this.digitsHigh[group] = 0
                    this.digitsLow[group] = 0
                    this.updateDisplay()
                }
                else {
                    // Only reached with the cursor on the price cell of a blank row, and it clears
                    // the whole screen. The clear is counted only when some other cell has text.
                    // The Firebase event is logged from a count of 1, and the count goes to
                    // showFullScreenAd.
                    if (((this.priceA.length != 0) || (this.priceB.length != 0) || (this.priceC.length != 0)) || (this.priceD.length != 0) || (this.quantityA.length != 0) || (this.quantityB.length != 0) || (this.quantityC.length != 0) || (this.quantityD.length != 0) || (this.unitPriceA.length != 0) || (this.unitPriceB.length != 0) || (this.unitPriceC.length != 0) || (this.unitPriceD.length != 0)) {
                        this.throttleClearCount()
                        this.clearCount = this.clearCount + 1
                        if (this.clearCount >= 1 && this.attachedContext != null) {
                            FirebaseAnalytics.getInstance(this.attachedContext!!).logEvent("user_action_subclear_upr", null)
                        }
                        PickerDialogHelper.showFullScreenAd(attachedContext, "subclear", this.clearCount, null)
                    }
                    // Runs even when every cell is already empty; in that case it only returns the
                    // cursor to row A's price.
                    this.clearAll()
                    this.updateDisplay()
                }
            }
        }
        else if (code == 19) {
            // The dialog is chosen by the cursor cell 0..11.
            this.showCopyDialog(this.cursorPos)
        }
        else if (code == 21) {
            // The computed column is determined before moving. The cursor wraps from 0 to 11. It
            // skips one extra cell when it lands on that column and the cell is not entered.
            // Example: with every row price+quantity, moving back from cell 3 lands on 2, A's unit
            // price, and continues to 1.
            val unknown = this.findUnknownIndex()
            this.cursorPos = this.cursorPos - 1
            if (this.cursorPos < 0) {
                this.cursorPos = 11
            }
            val g = this.currentGroup()
            val col = when (this.cursorPos) {
                0 -> 1
                1 -> 2
                2 -> 3
                3 -> 1
                4 -> 2
                5 -> 3
                6 -> 1
                7 -> 2
                8 -> 3
                9 -> 1
                10 -> 2
                11 -> 3
                else -> 0
            }
            // Skip over the computed cell
            if ((col == unknown) && !this.hasDigit(g, col)) {
                this.cursorPos = this.cursorPos - 1
                if (this.cursorPos < 0) {
                    this.cursorPos = 11
                }
            }
            this.updateDisplay()
        }
        else if (code == 22) {
            // Same as prev, forward, with 11 wrapping to 0. Example: with unit price as the
            // computed column, moving on from cell 1 passes over cell 2 and lands on cell 3. One
            // skip is enough because a row's computed column is never next to the same column of
            // another row.
            val unknown = this.findUnknownIndex()
            this.cursorPos = this.cursorPos + 1
            if (this.cursorPos >= 12) {
                this.cursorPos = 0
            }
            val g = this.currentGroup()
            val col = when (this.cursorPos) {
                0 -> 1
                1 -> 2
                2 -> 3
                3 -> 1
                4 -> 2
                5 -> 3
                6 -> 1
                7 -> 2
                8 -> 3
                9 -> 1
                10 -> 2
                11 -> 3
                else -> 0
            }
            // Skip over the computed cell
            if ((col == unknown) && !this.hasDigit(g, col)) {
                this.cursorPos = this.cursorPos + 1
                if (this.cursorPos >= 12) {
                    this.cursorPos = 0
                }
            }
            this.updateDisplay()
        }
        else if (code == 23) {
            // Up moves by one row in the same column and does nothing on row A; there is no
            // wrap-around.
            if (this.cursorPos > 2) {
                this.cursorPos = this.cursorPos - 3
            }
            this.updateDisplay()
        }
        else if (code == 24) {
            // Down moves by one row and does nothing on row D.
            if (this.cursorPos < 9) {
                this.cursorPos = this.cursorPos + 3
            }
            this.updateDisplay()
        }
        else if (code == 25) {
            // Left stays inside the row: it stops at the price column, where cursorPos % 3 == 0.
            if (this.cursorPos % 3 != 0) {
                this.cursorPos = this.cursorPos - 1
            }
            this.updateDisplay()
        }
        else if (code == 26) {
            // Right stops at the unit price column, where cursorPos % 3 == 2.
            if (this.cursorPos % 3 != 2) {
                this.cursorPos = this.cursorPos + 1
            }
            this.updateDisplay()
        }
    }

    /**
     * True when the field is one of the row's two recorded entries. A row index outside 0..3
     * throws; every caller passes 0..3.
     */
    fun hasDigit(row: Int, digit: Int): Boolean {
        return (this.digitsHigh[row] == digit) || (this.digitsLow[row] == digit)
    }

    /**
     * First entry fills digitsHigh and the second fills digitsLow; repeating the newer or the only
     * field changes nothing. With both set, a field other than digitsLow shifts the pair: high 1 /
     * low 2 plus 3 gives 2 / 3, and plus 1 gives 2 / 1.
     */
    fun setDigit(row: Int, digit: Int) {
        if (this.digitsHigh[row] == 0) {
            this.digitsHigh[row] = digit
        }
        else if (this.digitsLow[row] == 0) {
            if (this.digitsHigh[row] != digit) {
                this.digitsLow[row] = digit
            }
        }
        else if (this.digitsLow[row] != digit) {
            this.digitsHigh[row] = this.digitsLow[row]
            this.digitsLow[row] = digit
        }
    }

    /**
     * Focuses the cell matching cursorPos. updateDisplay calls this first so the focus follows
     * every cursor move.
     */
    fun requestCurrentFocus() {
        when (this.cursorPos) {
            0 -> this.cellField0?.requestFocus()
            1 -> this.cellField1?.requestFocus()
            2 -> this.cellField2?.requestFocus()
            3 -> this.cellField3?.requestFocus()
            4 -> this.cellField4?.requestFocus()
            5 -> this.cellField5?.requestFocus()
            6 -> this.cellField6?.requestFocus()
            7 -> this.cellField7?.requestFocus()
            8 -> this.cellField8?.requestFocus()
            9 -> this.cellField9?.requestFocus()
            10 -> this.cellField10?.requestFocus()
            11 -> this.cellField11?.requestFocus()
        }
    }

    /**
     * Configures one cell as a single-line focusable input. The click, long-click and hardware key
     * listeners each receive this fragment, and the first two also receive the cell index pos.
     */
    fun setupEditText(view: CSVGetValueEditText?, pos: Int) {
        view?.setInputType(524288)
        view?.setFocusable(true)
        view?.setSingleLine(true)
        view?.setSimpleClickListener(ClickListener(this, pos, 11))
        view?.setLongClickListener(CellLongClickListener(this, pos, 0))
        view?.setHardwareKeyListener(ParcelFileAdapter(this, 5))
    }

    // Empties computed cells of the current row and rebuilds each row's entry order from what is left
    fun clearUnused() {
        // Only the cursor's row is cleaned: each of its fields that is not a recorded entry is
        // emptied. Other rows keep their computed values.
        if ((this.cursorPos == 0) || (this.cursorPos == 1) || (this.cursorPos == 2)) {
            if (!this.hasDigit(0, 1)) {
                this.priceA = ""
            }
            if (!this.hasDigit(0, 2)) {
                this.quantityA = ""
            }
            if (!this.hasDigit(0, 3)) {
                this.unitPriceA = ""
            }
        }
        if ((this.cursorPos == 3) || (this.cursorPos == 4) || (this.cursorPos == 5)) {
            if (!this.hasDigit(1, 1)) {
                this.priceB = ""
            }
            if (!this.hasDigit(1, 2)) {
                this.quantityB = ""
            }
            if (!this.hasDigit(1, 3)) {
                this.unitPriceB = ""
            }
        }
        if ((this.cursorPos == 6) || (this.cursorPos == 7) || (this.cursorPos == 8)) {
            if (!this.hasDigit(2, 1)) {
                this.priceC = ""
            }
            if (!this.hasDigit(2, 2)) {
                this.quantityC = ""
            }
            if (!this.hasDigit(2, 3)) {
                this.unitPriceC = ""
            }
        }
        if ((this.cursorPos == 9) || (this.cursorPos == 10) || (this.cursorPos == 11)) {
            if (!this.hasDigit(3, 1)) {
                this.priceD = ""
            }
            if (!this.hasDigit(3, 2)) {
                this.quantityD = ""
            }
            if (!this.hasDigit(3, 3)) {
                this.unitPriceD = ""
            }
        }
        // The order is rebuilt only when a row has zero fields or exactly one field with text. For
        // example, if only A's quantity remains, the row's order becomes quantity alone. With two
        // or three non-empty fields, the order is left unchanged.
        if ((this.priceA.length == 0) && (this.quantityA.length == 0) && (this.unitPriceA.length == 0)) {
            this.digitsHigh[0] = 0
            this.digitsLow[0] = 0
        }
        else if ((this.priceA.length > 0) && (this.quantityA.length == 0) && (this.unitPriceA.length == 0)) {
            this.digitsHigh[0] = 1
            this.digitsLow[0] = 0
        }
        else if ((this.priceA.length == 0) && (this.quantityA.length > 0) && (this.unitPriceA.length == 0)) {
            this.digitsHigh[0] = 2
            this.digitsLow[0] = 0
        }
        else if ((this.priceA.length == 0) && (this.quantityA.length == 0) && (this.unitPriceA.length > 0)) {
            this.digitsHigh[0] = 3
            this.digitsLow[0] = 0
        }
        if ((this.priceB.length == 0) && (this.quantityB.length == 0) && (this.unitPriceB.length == 0)) {
            this.digitsHigh[1] = 0
            this.digitsLow[1] = 0
        }
        else if ((this.priceB.length > 0) && (this.quantityB.length == 0) && (this.unitPriceB.length == 0)) {
            this.digitsHigh[1] = 1
            this.digitsLow[1] = 0
        }
        else if ((this.priceB.length == 0) && (this.quantityB.length > 0) && (this.unitPriceB.length == 0)) {
            this.digitsHigh[1] = 2
            this.digitsLow[1] = 0
        }
        else if ((this.priceB.length == 0) && (this.quantityB.length == 0) && (this.unitPriceB.length > 0)) {
            this.digitsHigh[1] = 3
            this.digitsLow[1] = 0
        }
        if ((this.priceC.length == 0) && (this.quantityC.length == 0) && (this.unitPriceC.length == 0)) {
            this.digitsHigh[2] = 0
            this.digitsLow[2] = 0
        }
        else if ((this.priceC.length > 0) && (this.quantityC.length == 0) && (this.unitPriceC.length == 0)) {
            this.digitsHigh[2] = 1
            this.digitsLow[2] = 0
        }
        else if ((this.priceC.length == 0) && (this.quantityC.length > 0) && (this.unitPriceC.length == 0)) {
            this.digitsHigh[2] = 2
            this.digitsLow[2] = 0
        }
        else if ((this.priceC.length == 0) && (this.quantityC.length == 0) && (this.unitPriceC.length > 0)) {
            this.digitsHigh[2] = 3
            this.digitsLow[2] = 0
        }
        if ((this.priceD.length == 0) && (this.quantityD.length == 0) && (this.unitPriceD.length == 0)) {
            this.digitsHigh[3] = 0
            this.digitsLow[3] = 0
        }
        else if ((this.priceD.length > 0) && (this.quantityD.length == 0) && (this.unitPriceD.length == 0)) {
            this.digitsHigh[3] = 1
            this.digitsLow[3] = 0
        }
        else if ((this.priceD.length == 0) && (this.quantityD.length > 0) && (this.unitPriceD.length == 0)) {
            this.digitsHigh[3] = 2
            this.digitsLow[3] = 0
        }
        else if ((this.priceD.length == 0) && (this.quantityD.length == 0) && (this.unitPriceD.length > 0)) {
            this.digitsHigh[3] = 3
            this.digitsLow[3] = 0
        }
    }

    /**
     * pos is the cursor index of the cell, editText its value and guideText the placeholder label.
     * group is the row and row is the field number 1..3 checked with hasDigit.
     */
    fun updateCell(input: CSVGetValueEditText?, pos: Int, editText: String, guideText: String, group: Int, row: Int) {
        val bgColor = CalculatorUtils2.getSecondaryColor(this.themeIndex)
        val activeText = CalculatorUtils2.getTextColorForTheme(this.themeIndex, true)
        val inactiveText = CalculatorUtils2.getTextColorForTheme(this.themeIndex, false)
        // A cell under the cursor takes this branch even when empty, so the placeholder disappears
        // while the user types into it.
        if ((SharedHelpers.trimmedLength(editText) != 0) || (this.cursorPos == pos)) {
            // The stored '.'-based string is turned into display text with the screen's
            // numberFormat and decimalSeparator.
            val formatted = PickerDialogHelper.formatNumberPart(editText, this.numberFormat, this.decimalSeparator, false)
            // Entered fields use the active text colour; computed fields use the theme's secondary
            // colour and bold text.
            input?.let { edit ->
                edit.setTextColor(if (!this.hasDigit(group, row)) bgColor else activeText)
                // Computed values are shown in bold
                var displayed: CharSequence = formatted
                if (!this.hasDigit(group, row)) displayed = Html.fromHtml("<b>$formatted</b>", 0)
                edit.setText(displayed)
                // Puts the caret after the visible text, measured with getValueText.
                edit.setSelection(edit.getValueText().length)
            }
        }
        else {
            // An empty cell away from the cursor shows its field label in the inactive colour.
            input?.setTextColor(inactiveText)
            input?.setText(guideText)
        }
    }

    /**
     * Needs an attached context. The steps run in order: focus, trim trailing zeros and a trailing
     * '.' from computed quantities and unit prices, repaint all twelve cells, then rank the rows
     * into resultText. Because trimming rewrites the stored strings, the saved state holds the
     * trimmed form.
     */
    fun updateDisplay() {
        // quantityFormat holds the price label, priceFormat the quantity label and unitPriceFormat
        // the unit price label; each is used as placeholder text for the matching column below.
        val quantityFormat = attachedContext!!.getString(R.string.upr_price)
        val priceFormat = attachedContext!!.getString(R.string.upr_quantity)
        val unitPriceFormat = attachedContext!!.getString(R.string.upr_unit_price)
        this.requestCurrentFocus()
        // Strip trailing zeros after the decimal point from computed quantities
        quantityReductionLoop@ for (step in 0..3) {
            // Only computed, non-blank quantities take part, in at most four passes. A pass stops
            // as soon as any of them lacks '.' or doesn't end in '0'. For example, A "2.500" alone
            // becomes "2.5", but with B "1.250" the pass stops after one step, leaving "2.50" and
            // "1.25".
            val hadDigitA = (!this.hasDigit(0, 2)) && (SharedHelpers.trimmedLength(
                this.quantityA
            ) != 0)
            val hadDigitB = (!this.hasDigit(1, 2)) && (SharedHelpers.trimmedLength(
                this.quantityB
            ) != 0)
            val hadDigitC = (!this.hasDigit(2, 2)) && (SharedHelpers.trimmedLength(
                this.quantityC
            ) != 0)
            val hadDigitD = (!this.hasDigit(3, 2)) && (SharedHelpers.trimmedLength(
                this.quantityD
            ) != 0)
            // A whole number such as "10" counts as done, so its zero is never removed.
            val resetA = hadDigitA && (!this.quantityA.contains(".") || !this.quantityA.endsWith("0"))
            val resetB = hadDigitB && (!this.quantityB.contains(".") || !this.quantityB.endsWith("0"))
            val resetC = hadDigitC && (!this.quantityC.contains(".") || !this.quantityC.endsWith("0"))
            val resetD = hadDigitD && (!this.quantityD.contains(".") || !this.quantityD.endsWith("0"))
            if (resetA || resetB || resetC || resetD) break@quantityReductionLoop
            if (hadDigitA) {
                this.quantityA = StringUtils.dropLastChars(1, 0, this.quantityA)
            }
            if (hadDigitB) {
                this.quantityB = StringUtils.dropLastChars(1, 0, this.quantityB)
            }
            if (hadDigitC) {
                this.quantityC = StringUtils.dropLastChars(1, 0, this.quantityC)
            }
            if (hadDigitD) {
                this.quantityD = StringUtils.dropLastChars(1, 0, this.quantityD)
            }
        }
        // Strip trailing zeros after the decimal point from computed unit prices
        unitPriceReductionLoop@ for (step in 0..6) {
            // Same lock-step trimming for computed unit prices, with up to seven passes. For
            // example, "75.000000" loses all its zeros within six passes and ends as "75.", which
            // the next check turns into "75".
            val hadDigitA = (!this.hasDigit(0, 3)) && (SharedHelpers.trimmedLength(
                this.unitPriceA
            ) != 0)
            val hadDigitB = (!this.hasDigit(1, 3)) && (SharedHelpers.trimmedLength(
                this.unitPriceB
            ) != 0)
            val hadDigitC = (!this.hasDigit(2, 3)) && (SharedHelpers.trimmedLength(
                this.unitPriceC
            ) != 0)
            val hadDigitD = (!this.hasDigit(3, 3)) && (SharedHelpers.trimmedLength(
                this.unitPriceD
            ) != 0)
            val resetA = hadDigitA && (!this.unitPriceA.contains(".") || !this.unitPriceA.endsWith("0"))
            val resetB = hadDigitB && (!this.unitPriceB.contains(".") || !this.unitPriceB.endsWith("0"))
            val resetC = hadDigitC && (!this.unitPriceC.contains(".") || !this.unitPriceC.endsWith("0"))
            val resetD = hadDigitD && (!this.unitPriceD.contains(".") || !this.unitPriceD.endsWith("0"))
            if (resetA || resetB || resetC || resetD) break@unitPriceReductionLoop
            if (hadDigitA) {
                this.unitPriceA = StringUtils.dropLastChars(1, 0, this.unitPriceA)
            }
            if (hadDigitB) {
                this.unitPriceB = StringUtils.dropLastChars(1, 0, this.unitPriceB)
            }
            if (hadDigitC) {
                this.unitPriceC = StringUtils.dropLastChars(1, 0, this.unitPriceC)
            }
            if (hadDigitD) {
                this.unitPriceD = StringUtils.dropLastChars(1, 0, this.unitPriceD)
            }
        }
        // A computed value left ending in '.' loses it, for example "3.000" → "3." → "3". Entered
        // cells keep their trailing '.' so the user can continue typing decimals.
        if ((!this.hasDigit(0, 2)) && this.quantityA.endsWith(".")) {
            this.quantityA = StringUtils.dropLastChars(1, 0, this.quantityA)
        }
        if ((!this.hasDigit(1, 2)) && this.quantityB.endsWith(".")) {
            this.quantityB = StringUtils.dropLastChars(1, 0, this.quantityB)
        }
        if ((!this.hasDigit(2, 2)) && this.quantityC.endsWith(".")) {
            this.quantityC = StringUtils.dropLastChars(1, 0, this.quantityC)
        }
        if ((!this.hasDigit(3, 2)) && this.quantityD.endsWith(".")) {
            this.quantityD = StringUtils.dropLastChars(1, 0, this.quantityD)
        }
        if ((!this.hasDigit(0, 3)) && this.unitPriceA.endsWith(".")) {
            this.unitPriceA = StringUtils.dropLastChars(1, 0, this.unitPriceA)
        }
        if ((!this.hasDigit(1, 3)) && this.unitPriceB.endsWith(".")) {
            this.unitPriceB = StringUtils.dropLastChars(1, 0, this.unitPriceB)
        }
        if ((!this.hasDigit(2, 3)) && this.unitPriceC.endsWith(".")) {
            this.unitPriceC = StringUtils.dropLastChars(1, 0, this.unitPriceC)
        }
        if ((!this.hasDigit(3, 3)) && this.unitPriceD.endsWith(".")) {
            this.unitPriceD = StringUtils.dropLastChars(1, 0, this.unitPriceD)
        }
        // Repaints each cell with its own index, value, column label, row and field number.
        this.updateCell(this.cellField0, 0, this.priceA, quantityFormat, 0, 1)
        this.updateCell(this.cellField1, 1, this.quantityA, priceFormat, 0, 2)
        this.updateCell(this.cellField2, 2, this.unitPriceA, unitPriceFormat, 0, 3)
        this.updateCell(this.cellField3, 3, this.priceB, quantityFormat, 1, 1)
        this.updateCell(this.cellField4, 4, this.quantityB, priceFormat, 1, 2)
        this.updateCell(this.cellField5, 5, this.unitPriceB, unitPriceFormat, 1, 3)
        this.updateCell(this.cellField6, 6, this.priceC, quantityFormat, 2, 1)
        this.updateCell(this.cellField7, 7, this.quantityC, priceFormat, 2, 2)
        this.updateCell(this.cellField8, 8, this.unitPriceC, unitPriceFormat, 2, 3)
        this.updateCell(this.cellField9, 9, this.priceD, quantityFormat, 3, 1)
        this.updateCell(this.cellField10, 10, this.quantityD, priceFormat, 3, 2)
        this.updateCell(this.cellField11, 11, this.unitPriceD, unitPriceFormat, 3, 3)
        // Rank the rows by unit price, cheapest first
        val ranks = IntArray(4)
        // Snapshots taken after trimming, indexed by row 0..3, so the ranking uses the displayed
        // strings.
        val priceFields = arrayOf(this.priceA, this.priceB, this.priceC, this.priceD)
        val quantityFields = arrayOf(this.quantityA, this.quantityB, this.quantityC, this.quantityD)
        val unitPriceFields = arrayOf(this.unitPriceA, this.unitPriceB, this.unitPriceC, this.unitPriceD)
        val groupNames = arrayOf("A", "B", "C", "D")
        // A row's rank is 1 plus the number of rows whose value compares greater, so equal values
        // share a rank and ranks may skip. Values 2, 5, 5, 3 for A–D give ranks 4, 1, 1, 3.
        for (firstIndex in 0..3) {
            var rank = 1
            for (secondIndex in 0..3) {
                // Both values are recomputed on every pass of the inner loop.
                val secondValue = this.computeCell(secondIndex, priceFields[secondIndex], quantityFields[secondIndex], unitPriceFields[secondIndex])
                val firstValue = this.computeCell(firstIndex, priceFields[firstIndex], quantityFields[firstIndex], unitPriceFields[firstIndex])
                if (secondValue.compareTo(firstValue) > 0) {
                    rank = rank + 1
                }
            }
            ranks[firstIndex] = rank
        }
        // Rows are listed from rank 1 up, equal ranks are joined with " = " and a new rank with "
        // > ". The ranks 4, 1, 1, 3 above produce "B = C > D > A".
        val result = StringBuilder()
        var currentRank = 0
        for (rank in 1..4) {
            for (index in 0..3) {
                // Rows whose computeCell result is DecimalValue.NAN are left out of the line.
                if ((ranks[index] == rank) && (this.computeCell(index, priceFields[index], quantityFields[index], unitPriceFields[index]) !=
                        DecimalValue.NAN)
                ) {
                    if (currentRank == 0) {
                        result.append(groupNames[index])
                    }
                    else if (currentRank == rank) {
                        result.append(" = ").append(groupNames[index])
                    }
                    else {
                        result.append(" > ").append(groupNames[index])
                    }
                    currentRank = rank
                }
            }
        }
        // With no row listed, resultText shows the upr_result_empty text in the inactive colour.
        if (result.length == 0) {
            this.resultText?.setTextColor(CalculatorUtils2.getTextColorForTheme(this.themeIndex, false))
            this.resultText?.setText(R.string.upr_result_empty)
        }
        else {
            this.resultText?.setTextColor(CalculatorUtils2.getTextColorForTheme(this.themeIndex, true))
            this.resultText?.setText(result.toString())
        }
    }
}
