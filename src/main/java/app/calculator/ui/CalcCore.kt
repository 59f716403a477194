/*
 * Keeps the expression, cursor and on-screen state of a calculator keypad hosted by a Fragment,
 * and turns key presses into edits of that expression. The expression uses its own syntax:
 * "<name>" function markers, "{name}" constants, "[...]" bracketed values and '~' for a unary
 * minus. Presses arrive as string tags in handleKey and become numeric codes in performAction.
 * Each code runs an insert or delete helper that rewrites expression and moves cursorPos, an index
 * into that string. performAction then calls updateDisplay, which cleans the expression, renders
 * it through formatExpression into HTML for the input field, and rebuilds positionHistory, the
 * table from each displayed character to an expression index. On-screen selections are read back
 * through mapToExpressionIndex, so positionHistory must come from the latest updateDisplay before
 * any helper maps display positions.
 */
package app.calculator.ui

import android.content.Context
import android.content.SharedPreferences
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.Typeface
import android.text.Html
import android.text.InputType
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import android.widget.Toast

import androidx.fragment.app.Fragment

import app.calculator.prefs.PrefsHelper
import app.calculator.widget.PerformClickCondition
import com.braleria.dlcalculator.CSVCalculatorEditText
import com.braleria.dlcalculator.CSVSelectableTextView
import com.braleria.dlcalculator.R
import com.google.android.play.core.review.ReviewManagerFactory

import java.text.DecimalFormat
import java.text.NumberFormat
import java.util.Locale

import kotlin.math.min

/** The name most callers use for the calculator panel. */
typealias CalculatorPanel = CalcCore

/**
 * Needs a fragment that is already attached and has a view, because the init block calls
 * requireContext and requireView, which throw IllegalStateException otherwise. All calculator
 * state lives in this instance, and the listeners created in init hold a reference back to it.
 */
class CalcCore(val fragment: Fragment) {

    // ── Static helpers ──────────────────────────────────────────────────

    companion object {
        /**
         * Returns the input as one square-bracketed value: inner square brackets become
         * parentheses and the whole is wrapped in [ ]. A blank input gives an empty string.
         * Example: "[1+2]" becomes "(1+2)", depth returns to zero at the last index, the pair is
         * dropped and the result is "[1+2]". "(1+2)" keeps its pair because wrapped is true,
         * giving "[(1+2)]", and "5" stops at index 0 and gives "[5]".
         */
        @JvmStatic
        fun normalizeBrackets(input: String): String {
            // Whitespace-only input counts as empty and falls through to the empty result.
            if (input.trim().length != 0) {
                var replaced = input.replace("[", "(").replace("]", ")")
                val len = replaced.length
                // Tested on the untouched input, so only a pair that was written with square
                // brackets can be stripped below; a pair typed as parentheses stays.
                val wrapped = input.length > 2 && input.first() == '(' && input.last() == ')'
                var depth = 0
                var i = 0
                while (i < len) {
                    when (replaced[i]) {
                        '(' -> depth++
                        ')' -> depth--
                    }
                    // While inside a group the scan goes on; once depth is zero the loop breaks,
                    // whether or not the pair is stripped. A string starting with a digit
                    // therefore breaks at index 0 and keeps its content unchanged.
                    if (depth != 0) {
                        i++
                        continue
                    }
                    // Drop the outer pair only when it encloses the whole input
                    if (len > 2 && i != 0 && i == len - 1 && !wrapped) {
                        replaced = replaced.substring(1, len - 1)
                    }
                    break
                }
                return "[$replaced]"
            }
            return ""
        }

        /**
         * Scans left from a closing paren to find its matching opening paren.
         * Returns Pair(openIdx, closeIdx) or null.
         */
        @JvmStatic
        fun findOpeningParen(closeIdx: Int, expr: String): Pair<Int, Int>? {
            // Depth starts at 1 for the closer at closeIdx. Each ')' to the left adds one and each
            // '(' removes one, so depth reaches zero at the matching opener; other characters,
            // square brackets included, are ignored. Example: in "(1+(2))" with closeIdx 6, depth
            // is 2 at index 5, 1 at index 3 and 0 at index 0, giving Pair(0, 6). Running out of
            // characters before a match returns null.
            var depth = 1
            for (i in closeIdx - 1 downTo 0) {
                when (expr[i]) {
                    '(' -> depth--
                    ')' -> depth++
                }
                if (depth == 0) return Pair(i, closeIdx)
                if (depth < 0) return null
            }
            return null
        }

        /**
         * Scans right from an opening paren to find its matching closing paren.
         * Returns Pair(openIdx, closeIdx) or null.
         */
        @JvmStatic
        fun findClosingParen(openIdx: Int, len: Int, expr: String): Pair<Int, Int>? {
            // Mirror of findOpeningParen: it scans from openIdx+1 up to len, which the caller
            // passes as the scan limit and which must not exceed expr.length. Example: in
            // "(2*(3))+1" with openIdx 0, depth is 2 at index 3, 1 at index 5 and 0 at index 6,
            // giving Pair(0, 6). An opener that is not closed before len returns null.
            var depth = 1
            for (i in openIdx + 1 until len) {
                when (expr[i]) {
                    '(' -> depth++
                    ')' -> depth--
                }
                if (depth == 0) return Pair(openIdx, i)
                if (depth < 0) return null
            }
            return null
        }
    }

    // ── Mutable calculator state ─────────────────────────────────────────

    var cursorPos: Int = 0
    /** Third-button mode: 0=none, 1=last answer, 2=rad/deg. */
    var thirdState: Int = 0
    /**
     * Set once the subscription screen has been opened from the clear key, so that branch is tried
     * at most once per instance.
     */
    var subscriptionPrompted: Boolean = false
    /**
     * Read and cleared at the end of performAction: when it is true, that one action skips its
     * updateDisplay call.
     */
    var skipNextRefresh: Boolean = false
    /**
     * Turns on the live result preview in updateDisplay; while it is false the expression is never
     * evaluated there.
     */
    var evaluateEnabled: Boolean = false
    /**
     * When true, the clear keys skip onClearPressed and every tip, promotion and review prompt,
     * and tipPending starts false.
     */
    var tipsDisabled: Boolean = false
    /** Gets the result and the expression of each "=" (NormalFragment saves it to history; the value dialog hands it back). */
    var historyHolder: ((DecimalValue, String) -> Any?)? = null
    /**
     * Run by the "history" tag; when it is null that key does nothing.
     */
    var historyAction: (() -> Unit)? = null
    /** True while a calculated result is shown. */
    var resultShown: Boolean = false
    /** True when the last evaluation produced a valid NORMAL result. */
    var resultIsNormal: Boolean = false
    /**
     * Latest functions dialog opened by the "mores" key, replaced each time the dialog opens.
     */
    var dialog: AlertDialogFragment? = null
    /**
     * Caret position in the rendered text of inputField, as opposed to cursorPos, which indexes
     * expression. updateDisplay and setCursor keep the two in step through positionHistory.
     */
    var selectionIndex: Int = 0

    val context: Context = fragment.requireContext()
    /**
     * May be null. The reads through prefs below fall back to false or an empty string when it is
     * null or the read throws.
     */
    val prefs: SharedPreferences? = PrefsHelper.getPreferences(context.applicationContext)
    val themeIndex = CalculatorUtils2.getThemeIndex(context)
    val soundEnabled = CalculatorUtils2.isSoundEnabled(context, prefs)
    /**
     * An exception while reading the preference yields false instead of failing construction.
     */
    val vibrateOnPress = try { prefs?.getBoolean("VibrateOnPress", false) ?: false } catch (e: Exception) { false }
    val numberFormat: NumberFormat = CalculatorUtils2.getNumberFormat(context)
    val decimalSeparator: Char = CalculatorUtils2.getDecimalSeparator(context)
    val groupSeparator: Char = CalculatorUtils2.getGroupingSeparator(context)
    /**
     * Formats used for results and bracketed values, built for 10 digits at start; setPrecision
     * replaces both with a clamped digit count.
     */
    var shortFormat: DecimalFormat = CalculatorUtils.createShortFormat(10)
    var longFormat: DecimalFormat = CalculatorUtils.createLongFormat(10)

    /** Whether trig functions are in radians. */
    var trigoIsRad: Boolean = try { prefs!!.getBoolean("NCTrigoIsRad", false) } catch (e: Exception) { false }

    /** Positions of the brackets to highlight around the cursor. */
    val highlightRanges = BracketHighlight().apply { a = -1; b = -1; c = -1; d = -1; e = -1 }

    /** Maps each display position to an expression index. */
    val positionHistory = ArrayList<Int>()

    /**
     * Internal expression: digits and '.', the operators + - * / ^ and %, '~' for unary minus,
     * "<name>" function markers, "{name}" constants and "[...]" bracketed values. Every insert
     * helper refuses to change it once it reaches 900 characters.
     */
    var expression: String = ""
    /**
     * Previous answer offered by the third button while a result is shown; handleKey moves it into
     * expression and then empties it.
     */
    var lastAnswer: String? = ""

    // ── UI widgets ──────────────────────────────────────────────────────

    val rootView: LinearLayout
    val keypadContainer: FrameLayout
    /**
     * Shows the live result preview. updateDisplay blanks it on every refresh and refills it only
     * when an evaluation succeeds.
     */
    val expressionView: CSVSelectableTextView
    /**
     * Rendered expression with the caret. Its expressionSelectionStart and expressionSelectionEnd
     * are display positions that must go through mapToExpressionIndex before they can index
     * expression.
     */
    val inputField: CSVCalculatorEditText
    /**
     * Its role follows thirdState: it shows an answer icon while a result is shown, or a radians
     * or degrees icon while an angle function is being typed.
     */
    val thirdButton: ImageButton

    /**
     * True until the clear key shows the tip dialog once. It starts false when tips are disabled
     * or the preference says the tip was already shown.
     */
    var tipPending: Boolean = false

    /**
     * Set as the click listener on every functions-dialog button, each of which carries an integer
     * tag from configureFunctionButton.
     */
    val historyCallback: View.OnClickListener

    // ── Init block ──────────────────────────────────────────────────────

    init {
        // One listener instance serves every keypad key and icon button; the tag of the pressed
        // view tells handleKey which key it was.
        val clickListener = ButtonClickListener(this, 2)
        val longClickListener = TagLongClickListener(this, 0)

        // reset touches only fields, so it can run before any view has been inflated.
        reset()

        val inflater = LayoutInflater.from(fragment.requireContext())
        // Inflated against the fragment view's parent so that layout parameters resolve, but with
        // attachToRoot false, so the caller has to add rootView to a hierarchy.
        rootView = inflater.inflate(
            R.layout.fragment_calculator,
            fragment.requireView().parent as ViewGroup,
            false
        ) as LinearLayout

        // Theme
        rootView.findViewById<LinearLayout>(R.id.LCalcRoot)
            .setBackgroundColor(CalculatorUtils2.getBackgroundColor(themeIndex))
        CalculatorUtils2.applyTheme(context, rootView.findViewById<LinearLayout>(R.id.LCalcHost), themeIndex, 0, 0, 0, 0, false)

        // Keypad
        keypadContainer = rootView.findViewById<FrameLayout>(R.id.FLKeyPads)
        // Keys are placed by column and row on a grid with columns 0 to 3 and rows 0 to 4. Their
        // tags must match the cases in handleKey, which turns them into action codes.
        Keypad(context, keypadContainer).apply {
            addIconKey("clear", 0, 0, R.drawable.calc_c, 1, clickListener)
            addIconKey("bracket", 1, 0, R.drawable.btnbracket, 1, clickListener)
            addIconKey("per", 2, 0, R.drawable.ic_calc_per, 1, clickListener)
            addIconKey("divide", 3, 0, R.drawable.btndivide, 1, clickListener)
            // Digits & operators
            addTextKey("7", 0, 1, "7", clickListener)
            addTextKey("8", 1, 1, "8", clickListener)
            addTextKey("9", 2, 1, "9", clickListener)
            addIconKey("multiple", 3, 1, R.drawable.btnmultiple, 1, clickListener)
            addTextKey("4", 0, 2, "4", clickListener)
            addTextKey("5", 1, 2, "5", clickListener)
            addTextKey("6", 2, 2, "6", clickListener)
            addIconKey("minus", 3, 2, R.drawable.btnminus, 1, clickListener)
            addTextKey("1", 0, 3, "1", clickListener)
            addTextKey("2", 1, 3, "2", clickListener)
            addTextKey("3", 2, 3, "3", clickListener)
            addIconKey("plus", 3, 3, R.drawable.btnplus, 1, clickListener)
            addTextKey("0", 0, 4, "0", clickListener)
            addTextKey("00", 1, 4, "00", clickListener)
            // The key shows the locale's decimal separator, yet its tag maps to action 10, which
            // always writes '.' into expression; formatExpression converts it back for display.
            addTextKey("colon", 2, 4, decimalSeparator.toString(), clickListener)
            addIconKey("equal", 3, 4, R.drawable.calc_equal, 2, clickListener)
            // Long-click on bracket and minus
            setKeyLongClickListener("bracket", longClickListener)
            setKeyLongClickListener("minus", longClickListener)
            // Called after every key has been added.
            build()
        }

        // Functions button
        rootView.findViewById<ImageButton>(R.id.ButCalcFx).apply {
            setColorFilter(CalculatorUtils2.getIconColor(themeIndex), PorterDuff.Mode.MULTIPLY)
            setImageResource(R.drawable.btnmores)
            // The tag, not the image, drives handleKey: "mores" opens the functions dialog.
            tag = "mores"
            setOnClickListener(clickListener)
            setBackgroundColor(Color.TRANSPARENT)
            setSoundEffectsEnabled(soundEnabled)
        }
        // Square button
        rootView.findViewById<ImageButton>(R.id.ButCalcSqrt).apply {
            setColorFilter(CalculatorUtils2.getIconColor(themeIndex), PorterDuff.Mode.MULTIPLY)
            setImageResource(R.drawable.btn_backspace)
            // Tag "square" maps to action 16, which inserts the '^' power operator through
            // insertOperator.
            tag = "square"
            setOnClickListener(clickListener)
            setBackgroundColor(Color.TRANSPARENT)
            setSoundEffectsEnabled(soundEnabled)
        }
        // Erase button
        rootView.findViewById<ImageButton>(R.id.ButCalcErase).apply {
            setColorFilter(CalculatorUtils2.getIconColor(themeIndex), PorterDuff.Mode.MULTIPLY)
            setImageResource(R.drawable.btnerase)
            // A click maps to action 11, which deletes one token before the caret; the long-click
            // listener shared with the bracket and minus keys also handles this button.
            tag = "erase"
            setOnClickListener(clickListener)
            setOnLongClickListener(longClickListener)
            setBackgroundColor(Color.TRANSPARENT)
            setSoundEffectsEnabled(soundEnabled)
        }
        // Input / expression views
        expressionView = rootView.findViewById<CSVSelectableTextView>(R.id.TVCalcExp).apply {
            // The text colour comes from the theme; the second argument of getTextColor picks the
            // variant used for this view.
            setTextColor(CalculatorUtils2.getTextColor(themeIndex, false))
            setActionModeStatusListener(CalculatorAction(this@CalcCore, 0))
            setPerformClickConditionListener(PerformClickCondition(2))
            setCopyMenuListener(FieldListener(this@CalcCore, 0))
            setOnClickListener(ButtonClickListener(this@CalcCore, 0))
        }
        // All editing goes through the keypad: the soft keyboard is suppressed on focus, and cut,
        // paste, selection, size changes and hardware keys are routed back to this instance
        // through the listeners set here.
        inputField = rootView.findViewById<CSVCalculatorEditText>(R.id.ETCalcInput).apply {
            setTextColor(CalculatorUtils2.getTextColor(themeIndex, true))
            setInputType(InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS)
            setFocusable(true)
            setSingleLine(false)
            requestFocus()
            val normalSp = this@CalcCore.context.resources.getDimensionPixelSize(R.dimen.calcoutput_textsize_normal).toFloat()
            val largeSp = this@CalcCore.context.resources.getDimensionPixelSize(R.dimen.calcoutput_textsize_large).toFloat()
            val xlargeSp = this@CalcCore.context.resources.getDimensionPixelSize(R.dimen.calcoutput_textsize_xlarge).toFloat()
            textSizeNormal = normalSp
            textSizeLarge = largeSp
            textSizeXLarge = xlargeSp
            setShowSoftInputOnFocus(false)
            setTextIsSelectable(false)
            setOnClickListener(ButtonClickListener(this@CalcCore, 1))
            setOnSelectListener(InputListener(this@CalcCore, 0))
            setOnRefocusListener(CalculatorAction(this@CalcCore, 1))
            setOnCutListener(CalendarViewUpdater(this@CalcCore, 0))
            setOnPasteListener(InputListener(this@CalcCore, 1))
            setOnSizeChangeListener(FieldListener(this@CalcCore, 1))
            setCopyMenuListener(FieldListener(this@CalcCore, 2))
            setHardwareKeyListener(FieldListener(this@CalcCore, 3))
        }
        // Third button (rad/deg toggle + last answer)
        thirdButton = rootView.findViewById<ImageButton>(R.id.ButCalcThird).apply {
            setColorFilter(CalculatorUtils2.getIconColor(themeIndex), PorterDuff.Mode.MULTIPLY)
            setImageResource(if (trigoIsRad) R.drawable.third_rad else R.drawable.third_deg)
            tag = "third"
            setOnClickListener(clickListener)
            setBackgroundColor(Color.TRANSPARENT)
            // Starts hidden; updateDisplay shows it only when a previous answer is available or an
            // angle function is in the expression.
            visibility = View.INVISIBLE
            setSoundEffectsEnabled(soundEnabled)
        }

        CalculatorUtils2.execute(context, CalculatorAction(this@CalcCore, 5), CalculatorAction(this@CalcCore, 6))

        // A preference read that throws counts as "not shown", so the tip stays pending.
        tipPending = !tipsDisabled && !(try {
            prefs?.getBoolean("Other_TipDlg_Showed", false) ?: false
        } catch (e: Exception) { false })
        // Created last, after every widget exists.
        historyCallback = ButtonClickListener(this@CalcCore, 3)
    }

    // ── Display formatting ──────────────────────────────────────────────

    fun updateDisplay() {
        // Works in two stages. First it copies expression into a cleaned form: leading '%' signs
        // go, a second '.' in one number is dropped, and a function marker not followed by '(' is
        // removed along with the ')' that closed it, with cursorPos shifted to match. Then it
        // renders the cleaned text into inputField, rebuilds positionHistory, places the caret,
        // optionally previews the result and updates the third button.
        val expr = expression
        val builder = StringBuilder()
        var functionName = StringBuilder()
        val length = expr.length
        var atStart = true
        var inBracket = false
        var afterFunction = false
        var inFunction = false
        // True once the current number has a '.'. Any operator or bracket resets it, so each
        // number keeps at most one dot.
        var hasDot = false
        // Set when a function marker has lost its '('; the next unmatched ')' is then dropped.
        // openCount counts the '(' met since then, so inner pairs keep their closers.
        var dropCloser = false
        var openCount = 0

        for (index in 0 until length) {
            val c = expr[index]
            // Leading '%' signs are dropped
            if (!atStart || c != '%') {
                // Square-bracketed content is copied verbatim, untouched by the dot and function
                // rules, up to its ']'.
                if (inBracket) {
                    builder.append(c)
                    if (c == ']') inBracket = false
                } else if (afterFunction) {
                    // At this point functionName holds the whole "<name>" marker; it is written
                    // out only when a '(' follows.
                    if (c == '(') {
                        builder.append(functionName.toString())
                        builder.append("(")
                    } else {
                        // A function without its bracket is removed together with its closer
                        builder.append(c)
                        // Example: "<sin>2+(3))" drops "<sin>" and moves cursorPos back by its 5
                        // characters. The '(' raises openCount to 1, the first ')' brings it back
                        // to 0 and is kept, and the second ')' is dropped, giving "2+(3)". The
                        // shift applies wherever the cursor sits, and the clamp after the loop
                        // keeps cursorPos in range.
                        cursorPos -= functionName.length
                        if (c == '[') inBracket = true
                        dropCloser = true
                        openCount = 0
                    }
                    afterFunction = false
                } else if (inFunction) {
                    if (c == '>') {
                        functionName.append(">")
                        afterFunction = true
                        inFunction = false
                    } else {
                        functionName.append(c)
                    }
                } else if (c == '[') {
                    builder.append(c)
                    inBracket = true
                } else if (c in '0'..'9' || c == '.') {
                    if (c == '.') {
                        if (hasDot) {
                            // The dropped dot shifts the cursor only when it lay before it.
                            // Example: "1.2.3" with cursorPos 5 becomes "1.23" with cursorPos 4.
                            if (index + 1 <= cursorPos) cursorPos -= 1
                        } else {
                            builder.append(c)
                            hasDot = true
                        }
                    } else {
                        builder.append(c)
                    }
                } else if (c != '(') {
                    if (c != ')') {
                        if (c != '<') {
                            builder.append(c)
                        } else {
                            // A '<' starts collecting a marker; nothing is appended until its '>'
                            // and the character after it have been seen.
                            functionName = StringBuilder("<")
                            inFunction = true
                        }
                        hasDot = false
                    } else if (dropCloser) {
                        // With no pending '(', this ')' is the closer of the removed function, so
                        // it is skipped and dropCloser ends.
                        if (openCount <= 0) {
                            hasDot = false
                            dropCloser = false
                        } else {
                            openCount--
                            builder.append(c)
                            hasDot = false
                        }
                    } else {
                        builder.append(c)
                        hasDot = false
                    }
                } else {
                    if (dropCloser) openCount++
                    builder.append(c)
                    hasDot = false
                }
                atStart = false
            }
        }

        // Saved back so that later edits start from the cleaned text.
        expression = builder.toString()
        // Characters removed above can leave cursorPos past the end or below zero; clamping keeps
        // it a valid index for the substring calls in the insert helpers.
        cursorPos = cursorPos.coerceIn(0, expression.length)

        // Clearing the preview first means a failed or skipped evaluation leaves it empty instead
        // of showing the previous value.
        expressionView.setText("", TextView.BufferType.SPANNABLE)

        val trimmedExpr = CalculatorUtils.trimExpression(expression)

        // With nothing to show, positionHistory is emptied, so findPosition returns its fallback 0
        // and mapToExpressionIndex falls back to the field length.
        if (trimmedExpr.length == 0) {
            positionHistory.clear()
            selectionIndex = findPosition(cursorPos, 0)
            inputField.setTextContentUpdated(true)
            inputField.setText("")
            expressionView.setText(" ", TextView.BufferType.SPANNABLE)
        } else {
            // With save = true, formatExpression recomputes the bracket highlights around
            // cursorPos and rebuilds positionHistory; findPosition below relies on that fresh
            // table.
            val expressionStr = formatExpression(trimmedExpr, show = true, save = true)
            // Each theme index picks a fixed ARGB colour for the coloured input; any index not
            // listed uses the last value.
            val color = when (themeIndex) {
                1 -> 0xFF388E3C
                2 -> 0xFFB71C1C
                3 -> 0xFF9C27B0
                4 -> 0xFFEC407A
                5 -> 0xFF303F9F
                6 -> 0xFF1976D2
                7 -> 0xFF0097A7
                8 -> 0xFF00796B
                9 -> 0xFFE64A19
                10 -> 0xFF6D4C41
                11 -> 0xFFB2DFDB
                12 -> 0xFFFFC107
                13 -> 0xFFCDDC39
                14 -> 0xFF424242
                else -> 0xFF3F51B5
            }
            // Newlines become <br/> because Html.fromHtml treats a raw newline as plain
            // whitespace.
            val outputStr = CalculatorUtils.colorize(false, color.toInt(), expressionStr, resultShown).replace("\n", "<br/>")

            // The flag is raised while the field's text is replaced and lowered again before the
            // caret is placed.
            inputField.setTextContentUpdated(true)
            inputField.setText(
                Html.fromHtml(
                    outputStr,
                    Html.FROM_HTML_MODE_LEGACY
                )
            )

            val outLen = inputField.length()
            // Turns cursorPos into a display index: the last rendered position that maps to
            // cursorPos, or the end of the field when no position does.
            selectionIndex = findPosition(
                cursorPos, outLen
            )
            inputField.setTextContentUpdated(false)
            inputField.setSelection(selectionIndex.coerceIn(0, outLen))

            if (evaluateEnabled) {
                // The evaluator works on a converted copy of the trimmed text; expression itself
                // stays as it is.
                val stripped = CalculatorUtils.toEvaluable(trimmedExpr, false)
                val eval = ExpressionEvaluator(stripped, trigoIsRad)
                if (eval.status == EvalStatus.NORMAL) {
                    this.resultIsNormal = true
                    // formatScientificOrPlain picks the form from the two formats, and
                    // formatNumberPart then applies grouping and the locale separator.
                    val scientific = PickerDialogHelper.formatScientificOrPlain(eval.result, shortFormat, longFormat)
                    val formatted = PickerDialogHelper.formatNumberPart(scientific, numberFormat, decimalSeparator, true)

                    // A plain number needs no preview
                    val isAnsOnly = stripped.length <= 26 && stripped.all { it in '0'..'9' || it == '.' }
                    // There is no preview when the expression is a plain number of at most 26
                    // digits and dots, since it would only echo the input. There is none either
                    // when the formatter returned the literal tested here.
                    if (!isAnsOnly && formatted != "bGBr") {
                        // A "{pow" prefix marks the exponent form, which is rendered as HTML. In
                        // both branches '-' becomes the minus sign U+2212.
                        if (formatted.startsWith("{pow")) {
                            val html = PickerDialogHelper.formatScientific(formatted, numberFormat, decimalSeparator, true).replace("-", "\u2212")
                            expressionView.setText(Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY), TextView.BufferType.SPANNABLE)
                        } else {
                            expressionView.setText(formatted.replace("-", "\u2212"), TextView.BufferType.SPANNABLE)
                        }
                    }
                } else {
                    this.resultIsNormal = false
                }
            }
        }

        // Show third button if result shown or trig function being entered
        val exprStr = expression
        // Only the six markers listed count as angle entry; hyperbolic markers such as "<sih>" do
        // not bring up the unit toggle.
        val isTrigEntry = exprStr.contains("<") && (
            exprStr.contains("<sin>") || exprStr.contains("<cos>") || exprStr.contains("<tan>") ||
            exprStr.contains("<asi>") || exprStr.contains("<aco>") || exprStr.contains("<ata>")
        )
        val answer = lastAnswer
        // Example: after "=" with lastAnswer "12", resultShown is true and the answer icon
        // appears. Once a digit resets the state, the button hides unless "<sin>" or another
        // listed marker is present.
        val showThird = (resultShown && answer != null && answer.trim().length != 0) || isTrigEntry
        thirdButton.visibility = if (showThird) View.VISIBLE else View.INVISIBLE
        // Reset on every refresh, so the "third" case in handleKey acts only on what was last
        // drawn; a shown result takes precedence over the angle toggle.
        thirdState = 0

        if (showThird) {
            if (resultShown) {
                val shownAnswer = lastAnswer
                if (shownAnswer != null && shownAnswer.trim().length != 0) {
                    thirdButton.setImageResource(R.drawable.third_ans)
                    thirdState = 1
                }
            } else if (isTrigEntry) {
                thirdButton.setImageResource(if (trigoIsRad) R.drawable.third_rad else R.drawable.third_deg)
                thirdState = 2
            }
        }
    }

    // ── Bracket wrapping ────────────────────────────────────────────────

    fun wrapSelectionInParens() {
        // Wraps either the whole expression or the selected range in parentheses. Nothing happens
        // on an empty expression or one of 900 characters or more.
        var len = expression.length

        if (len < 900 && expression.length != 0) {
            var closerLen = 0
            resultShown = false
            val inp = inputField
            val inputLen = inp.length()
            val displayStart = inp.expressionSelectionStart
            val displayEnd = inp.expressionSelectionEnd

            // The selection ends are display positions; positionHistory turns them into expression
            // indices, with the field length as fallback when the table is empty.
            val start = mapToExpressionIndex(displayStart, inputLen)
            val end = mapToExpressionIndex(displayEnd, inputLen)

            // If cursor only (no selection), wrap entire expression
            if (displayStart == displayEnd) {
                // Example: "1+2" becomes "(1+2)" and cursorPos moves to 5, after the new closer.
                expression = "(" + expression + ")"
                len += 2
                cursorPos = len
            } else if (start >= 0 && end <= len && start < end) {
                val before = expression.substring(0, start)
                val selected = expression.substring(start, end)
                val after = expression.substring(end, len)

                // A NUL character stands in for a missing neighbour and matches none of the
                // characters tested below.
                val lastBefore = if (before.length == 0) '\u0000' else before[before.length - 1]
                val firstAfter = if (after.length == 0) '\u0000' else after[0]
                // A blank selection, or one that is exactly a "<...>" function marker, is left
                // unwrapped, and closerLen stays 0.
                if (selected.trim().length != 0 && (!selected.startsWith("<") || !selected.endsWith(">"))) {
                    // A '*' is added on each side whose neighbour ends or starts a value, so the
                    // group multiplies instead of merging into a number. Example: "23+45" with
                    // "3+4" selected becomes "2*(3+4)*5", and closerLen is 4.
                    val needPre = lastBefore in '0'..'9' || lastBefore == '.' ||
                            lastBefore == '%' || lastBefore == ')' || lastBefore == '}' || lastBefore == ']'
                    val needPost = firstAfter in '0'..'9' || firstAfter == '.' ||
                            firstAfter == '(' || firstAfter == '{' || firstAfter == '<' || firstAfter == '['
                    val pre = if (needPre) "*" else ""
                    val post = if (needPost) "*" else ""

                    expression = before + pre + "(" + selected + ")" + post + after
                    closerLen = (if (needPost) 1 else 0) + (if (needPre) 1 else 0) + 2
                }
                // cursorPos is shifted by the number of characters added, not set to the end of
                // the new group.
                cursorPos += closerLen
            }
        }
    }

    // ── Insert helpers ──────────────────────────────────────────────────

    fun insertParen(pos: Int, isOpening: Boolean) {
        // Inserts one '(' or ')' at pos, clamped to the expression length; with a selection on
        // screen it wraps the selection instead. An opener after a value character becomes "*(" so
        // the group multiplies the value. Example: "3" with pos 1 gives "3*(" and the cursor moves
        // by 2, while "3+" gives "3+(" and the cursor moves by 1. A closer is always a plain ')',
        // with no balance check.
        val inp = inputField
        if (inp.expressionSelectionStart != inp.expressionSelectionEnd) {
            wrapSelectionInParens()
            return
        }
        val expressionStr = expression
        val len = expressionStr.length
        val p = min(len, pos)
        if (len >= 900) return
        // On an empty expression the bracket is written directly, and resultShown is left
        // untouched.
        if (expressionStr.length == 0) {
            expression = if (isOpening) "(" else ")"
            cursorPos += 1
            return
        }

        resultShown = false
        var cur = expressionStr.substring(0, p)
        val after = expressionStr.substring(p, len)
        val lastChar = if (cur.isEmpty()) '\u0000' else cur[cur.length - 1]

        if (isOpening) {
            // The characters listed are openers and operators after which a bare '(' is already
            // valid. Anything else, including '.', '%', ')' and a constant's '}', gets a '*'
            // first.
            if (lastChar != '\u0000' && lastChar != '(' && lastChar != '-' && lastChar != '/' && lastChar != '>' &&
                lastChar != '^' && lastChar != '~' && lastChar != '*' && lastChar != '+') {
                cur = "$cur*("
                cursorPos += 2
            } else {
                cur = cur + "("
                cursorPos += 1
            }
        } else {
            cur = cur + ")"
            cursorPos += 1
        }

        expression = cur + after
    }

    fun insertFunction(function: String, isFunction: Boolean) {
        // Inserts either a function marker (isFunction true) or a square-bracketed value at
        // cursorPos, and refreshes the display itself, unlike the other insert helpers. A function
        // goes in inside its own parentheses, as "(" + marker + ")". A value has its inner square
        // brackets turned into parentheses and is wrapped in [ ].
        val len = expression.length
        val pos = min(len, cursorPos)
        // The length of the text actually inserted: toFunction drops the "_rad"/"_deg" markers.
        val funcLen = if (isFunction) CalculatorUtils.toFunction(function).length else function.length

        if (len >= 900) return

        // Runs only after the length check has passed. The chosen unit is saved under the same key
        // that the third button toggles, so both stay in step.
        if (isFunction) {
            // Switch the angle unit when the function sets one
            if (CalculatorUtils.isAngleFunction(function, true)) {
                trigoIsRad = true
                prefs!!.edit().putBoolean("NCTrigoIsRad", trigoIsRad).apply()
            } else if (CalculatorUtils.isAngleFunction(function, false)) {
                trigoIsRad = false
                prefs!!.edit().putBoolean("NCTrigoIsRad", trigoIsRad).apply()
            }
        }

        // On an empty expression the token is used alone, without the surrounding parentheses or
        // the '*' signs added below, and the cursor goes to its end.
        if (expression.length == 0) {
            val empty = if (isFunction) CalculatorUtils.toFunction(function)
            else "[" + function.replace("[", "(").replace("]", ")") + "]"
            expression = empty
            cursorPos = empty.length
            updateDisplay()
            return
        }

        val appendSub = if (isFunction) "(" + CalculatorUtils.toFunction(function) + ")" else {
            "[" + function.replace("[", "(").replace("]", ")") + "]"
        }

        // funcLen + 2 counts the two characters around the token: the parentheses for a function,
        // or the brackets for a value.
        var addedLen = funcLen + 2
        resultShown = false
        var cur = expression.substring(0, pos)
        var after = expression.substring(pos, expression.length)
        val lastChar = if (cur.isEmpty()) '\u0000' else cur[cur.length - 1]
        val firstAfter = if (after.isEmpty()) '\u0000' else after[0]

        // Nothing is inserted between a function name and its bracket
        if (lastChar == '>' && firstAfter == '(') return

        // A value-ending character before the insertion point gets a '*'. Example: "2" with
        // cursorPos 1 and insertFunction("5", false) gives "2*[5]", addedLen 4 and cursorPos 5.
        if (lastChar in '0'..'9' || lastChar == '.' ||
            lastChar == '%' || lastChar == ')' || lastChar == '}' || lastChar == ']') {
            cur = "$cur*"
            addedLen = funcLen + 3
        }
        // A value-starting character after the insertion point gets a '*' as well, and the cursor
        // steps past that '*' too.
        if (firstAfter in '0'..'9' || firstAfter == '.' ||
            firstAfter == '(' || firstAfter == '{' || firstAfter == '<' || firstAfter == '[') {
            after = "*$after"
            addedLen += 1
        }

        expression = cur + appendSub + after
        cursorPos += addedLen
        updateDisplay()
    }

    fun insertTagged(pos: Int, tag: String) {
        // Inserts "<tag>" at pos and makes sure a '(' follows it, so the function always has an
        // opening bracket. The character before decides the prefix: nothing after an opener or
        // operator, "(" after another marker's '>', and "*" after anything else.
        val expressionStr = expression
        val len = expressionStr.length
        val p = min(len, pos)

        if (len >= 900) return

        resultShown = false
        val cur = expressionStr.substring(0, p)
        var after = expressionStr.substring(p, len)
        val lastChar = if (cur.isEmpty()) '\u0000' else cur[cur.length - 1]
        val firstAfter = if (after.isEmpty()) '\u0000' else after[0]

        var addedLen: Int
        val builder: String
        when (lastChar) {
            '\u0000', '(', '-', '/' -> {
                builder = "$cur<$tag>"
                addedLen = tag.length + 2
            }
            '>' -> {
                // Example: "<sin>" followed by nothing, with tag "cos", gives "<sin>(<cos>(", and
                // the cursor moves by 3 + 3 + 1 = 7.
                builder = "$cur(<$tag>"
                addedLen = tag.length + 3
            }
            '[', '^', '~', '*', '+' -> {
                builder = "$cur<$tag>"
                addedLen = tag.length + 2
            }
            else -> {
                // Example: "3" with pos 1 and tag "sin" gives "3*<sin>(", and the cursor moves by
                // 7.
                builder = "$cur*<$tag>"
                addedLen = tag.length + 3
            }
        }

        // An existing '(' right after the insertion point is reused instead of adding a second
        // one.
        if (firstAfter != '(') {
            after = "($after"
            addedLen += 1
        }

        expression = builder + after
        cursorPos += addedLen
    }

    fun toggleNegate(pos: Int) {
        // Adds or removes a "(~" negation in front of the operand to the left of pos. The start of
        // the operand is found by scanning left. If the text there already ends with "(~", that
        // pair is removed together with its matching closer; otherwise "(~" is inserted without a
        // closer. Nothing happens while a range is selected or at 900 characters or more.
        val inp = inputField
        if (inp.expressionSelectionStart != inp.expressionSelectionEnd) return
        val originalLen = expression.length
        var p = min(originalLen, pos)
        var i = p - 1

        if (originalLen >= 900) return

        // An empty expression simply becomes "(~".
        if (originalLen == 0) {
            expression = "(~"
            cursorPos += 2
            return
        }

        // The scan below uses indices into the trimmed text, so expression is replaced before len
        // and p are used.
        expression = CalculatorUtils.trimExpression(expression)
        val len = expression.length
        resultShown = false
        // There is one depth counter per bracket kind. While inside square brackets (bkCount
        // nonzero), the other kinds are not counted.
        var pCount = 0
        var iCount = 0
        var bCount = 0
        var bkCount = 0

        // Find the start of the operand left of the cursor
        while (i >= 0) {
            val c = expression[i]
            val step: Int

            // An operator at depth zero marks the start of the operand, and step 1 puts p just
            // after it.
            if (pCount == 0 && iCount == 0 && bCount == 0 && bkCount == 0 &&
                (c == '+' || c == '-' || c == '*' || c == '/' || c == '^')) {
                step = 1
            } else {
                i--
                when (c) {
                    '(' -> if (bkCount == 0) pCount--
                    ')' -> if (bkCount == 0) pCount++
                    '{' -> if (bkCount == 0) bCount--
                    '}' -> if (bkCount == 0) bCount++
                    '<' -> if (bkCount == 0) iCount--
                    '>' -> if (bkCount == 0) iCount++
                    '[' -> bkCount--
                    ']' -> bkCount++
                }

                // When every counter is non-negative, no unmatched opener has been passed yet;
                // reaching the start of the string in that state puts p at 0.
                if (pCount >= 0 && iCount >= 0 && bCount >= 0 && bkCount >= 0) {
                    if (i < 0) {
                        p = 0
                        break
                    }
                    continue
                }
                // A negative counter means an unmatched opener was just passed. Since i has
                // already been decremented, i + 2 is the index right after that opener.
                step = 2
            }
            // Example: "5+23" with pos 4 skips '3' and '2' and stops at '+' at index 1, so p is 2.
            // Toggling gives "5+(~23" with the cursor up by 2. Toggling again with pos 6 passes
            // '3', '2' and '~', meets the '(' at index 3, sets p to 4, and removes "(~" to restore
            // "5+23".
            p = i + step
            break
        }

        var cur = expression.substring(0, p)
        var after = expression.substring(p, len)
        // True when the cursor sat right at the operand start found by the scan; it is used below
        // to tell how many of the removed characters lay before the cursor.
        val posMatchesOffset = pos == p

        // With no operand before the cursor, the whole text gets a leading "(~"; an existing
        // leading '~' is dropped first so it is not doubled.
        if (cur.trim().length == 0) {
            if (after.trim().length != 0) {
                if (after.startsWith("~")) {
                    after = after.substring(1, after.length)
                    cursorPos -= 1
                }
                expression = "(~" + after
                cursorPos += 2
            }
            return
        }

        // With the cursor between '(' and '~', the '~' is moved into cur so that the "(~" test
        // below sees the pair.
        if (cur.length > 0 && after.length > 0 && cur[cur.length - 1] == '(' && after[0] == '~') {
            cur = cur + "~"
            after = after.substring(1, after.length)
        }

        val builder: String

        if (cur.endsWith("(~")) {
            builder = cur.substring(0, cur.length - 2)
            // When pos == p, only the '(' lay before the cursor (the case handled above), so the
            // cursor moves back by 1; otherwise both characters did, and it moves back by 2.
            val removed = if (posMatchesOffset) 1 else 2
            cursorPos -= removed

            // Drop the closing paren that belonged to the removed "(~"
            var cancelled = false
            var bracketDepth = 0
            var parenDepth = 0
            var angleDepth = 0
            var braceDepth = 0
            val nAfterBuilder = StringBuilder()
            // Copies the rest of the text and drops the first ')' met with every counter at zero;
            // an operator at depth zero ends the search with nothing dropped. Inside square
            // brackets the other kinds are not counted.
            for (c in after) {
                if (cancelled) {
                    nAfterBuilder.append(c)
                } else if (c == '(') {
                    nAfterBuilder.append(c)
                    if (bracketDepth == 0) parenDepth++
                } else if (c == ')') {
                    if (parenDepth == 0 && angleDepth == 0 && braceDepth == 0 && bracketDepth == 0) {
                        cancelled = true
                    } else {
                        nAfterBuilder.append(c)
                        if (bracketDepth == 0) parenDepth--
                    }
                } else if (c == '{') {
                    nAfterBuilder.append(c)
                    if (bracketDepth == 0) braceDepth++
                } else if (c == '}') {
                    nAfterBuilder.append(c)
                    if (bracketDepth == 0) braceDepth--
                } else if (c == '<') {
                    nAfterBuilder.append(c)
                    if (bracketDepth == 0) angleDepth++
                } else if (c == '>') {
                    nAfterBuilder.append(c)
                    if (bracketDepth == 0) angleDepth--
                } else if (c == '[') {
                    nAfterBuilder.append(c)
                    bracketDepth++
                } else if (c == ']') {
                    nAfterBuilder.append(c)
                    bracketDepth--
                } else if (parenDepth == 0 && angleDepth == 0 && braceDepth == 0 && bracketDepth == 0 &&
                    (c == '+' || c == '-' || c == '*' || c == '/' || c == '^')) {
                    nAfterBuilder.append(c)
                    cancelled = true
                } else {
                    nAfterBuilder.append(c)
                }
            }
            // If dropping the closer left only blanks, the original tail is kept.
            if (nAfterBuilder.toString().trim().length != 0) after = nAfterBuilder.toString()
        } else {
            builder = cur + "(~"
            cursorPos += 2

            // A '~' already following the cursor would produce "(~~", so it is dropped and the
            // cursor step is reduced to match.
            if (after.startsWith("~")) {
                after = after.substring(1, after.length)
                cursorPos -= 1
            }
        }

        expression = builder + after
    }

    fun insertBraces(pos: Int, tag: String) {
        // Inserts a "{tag}" constant at pos and adds a '*' on each side where a neighbour would
        // otherwise run into it. It refuses at 900 characters or more, and between a function
        // marker and its '('.
        val expressionStr = expression
        val len = expressionStr.length
        val p = min(len, pos)

        if (len >= 900) return

        resultShown = false
        val cur = expressionStr.substring(0, p)
        var after = expressionStr.substring(p, len)
        val lastChar = if (cur.isEmpty()) '\u0000' else cur[cur.length - 1]
        val firstAfter = if (after.isEmpty()) '\u0000' else after[0]

        // Nothing is inserted between a function name and its bracket
        if (lastChar == '>' && firstAfter == '(') return

        var closerLen: Int
        val builder: String
        if (lastChar == '\u0000' || lastChar == '(' || lastChar == '-' || lastChar == '/' ||
            lastChar == '^' || lastChar == '~' || lastChar == '*' || lastChar == '+') {
            builder = "$cur{$tag}"
            closerLen = tag.length + 2
        } else {
            // Example: "2" with pos 1 and tag "pi" gives "2*{pi}". closerLen is 5 and nothing
            // follows, so the cursor moves by 5.
            builder = "$cur*{$tag}"
            closerLen = tag.length + 3
        }

        if (firstAfter == '\u0000' || firstAfter == '+' || firstAfter == '-' ||
            firstAfter == '~' || firstAfter == '*' || firstAfter == '/' ||
            firstAfter == '^' || firstAfter == '(' || firstAfter == ')' ||
            firstAfter == '{' || firstAfter == '<') {
            // keep after as-is
        } else {
            // Digits, '.', '[', '%', closers and any other character after the insertion point get
            // a '*' in front, and the cursor moves past that '*' as well.
            after = "*$after"
            closerLen += 1
        }

        expression = builder + after
        cursorPos += closerLen
    }

    fun insertDigits(pos: Int, bt: Int): Int {
        // Returns a code for performAction to replay. With a selection on screen, the selected
        // range is deleted and bt is returned, so the same key runs again after the display
        // refresh; every other path returns -1.
        val inp = inputField
        if (inp.expressionSelectionStart != inp.expressionSelectionEnd) {
            deleteRange(inp.expressionSelectionStart, inp.expressionSelectionEnd)
            return bt
        }

        var digit = bt
        // Code 21 (the "00" key) writes a single 0 here; performAction then calls again for the
        // second zero.
        if (digit == 21) digit = 0

        var cur: String
        val expressionStr = expression
        val len = expressionStr.length
        val p = min(len, pos)

        if (len >= 900) return -1

        cur = expressionStr.substring(0, p)
        val after = expressionStr.substring(p, len)
        // The text of the digit comes from CalculatorUtils.digitString.
        val numberKey = CalculatorUtils.digitString(digit, null)

        // Nothing is inserted between a function name and its bracket
        val lastChar = if (cur.isEmpty()) '\u0000' else cur[cur.length - 1]
        val firstAfter = if (after.isEmpty()) '\u0000' else after[0]
        if (lastChar == '>' && firstAfter == '(') return -1

        var addedLen: Int
        // A digit after '%' or a closing bracket is joined with '*'; for example, "(2)" followed
        // by 5 gives "(2)*5".
        if (lastChar == '%' || lastChar == ')' || lastChar == ']' || lastChar == '}') {
            cur = "$cur*"
            addedLen = 1
        } else {
            addedLen = 0
        }

        // Entered when nothing follows the cursor and the character before is '0' or a non-digit
        // other than '.'. These are the cases where the number before the cursor might consist
        // only of zeros.
        if (after.length <= 0 && !(lastChar in '0'..'9' && lastChar != '0') &&
            lastChar != '.' && lastChar != '\u0000') {
            // A number made only of zeros gets its last zero replaced
            var decPoint = false
            var allezero = true
            val intStr = StringBuilder()
            var i = cur.length - 1

            // Walks back over the digits and dots that end cur, noting whether a dot or a non-zero
            // digit appears.
            while (i >= 0 && i < cur.length) {
                val ch = cur[i]
                if (ch !in '0'..'9' && cur[i] != '.') break
                if (cur[i] == '.') {
                    decPoint = true
                } else if (cur[i] in '0'..'9' && cur[i] != '0') {
                    allezero = false
                }
                intStr.insert(0, cur[i])
                i--
            }

            if (intStr.toString().trim().length != 0) {
                if (decPoint || !allezero) {
                    cur = cur + numberKey + after
                    addedLen += 1
                } else {
                    // The length does not change, so the cursor stays where it is. Example: "1+0"
                    // with pos 3 and digit 5 gives "1+5". On an empty expression, pressing "00"
                    // gives "0", because the second zero replaces the first.
                    cur = cur.substring(0, cur.length - 1) + numberKey + after
                }
            } else {
                cur = cur + numberKey + after
                addedLen += 1
            }
        } else {
            cur = cur + numberKey + after
            addedLen += 1
        }

        // At most 15 consecutive digits
        val length = cur.length
        // Counts runs of consecutive digits in the whole new expression. A dot or any other
        // character restarts the count, so the 15-digit limit applies to integer and fraction
        // parts separately.
        var iCount = 0
        for (i in 0 until length) {
            if (cur[i] in '0'..'9') iCount++ else iCount = 0
            if (iCount > 15) {
                val template = context.getString(R.string.max_digits_msg)
                // The limit is formatted with the locale from this helper, or with the default
                // locale when the helper returns null.
                val locale = com.bytedance.sdk.component.IL.bg.IL.SharedHelpers.getLocale(context, 0)
                val msg = template.replace("%d", String.format(locale ?: Locale.getDefault(), "%d", 15))
                if (msg.length != 0) {
                    val now = System.currentTimeMillis()
                    // The toast appears at most once every 2000 ms, using a timestamp shared with
                    // the other limit and error toasts.
                    if (CalculatorUtils2.lastToastTime + 2000L < now) {
                        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show()
                        CalculatorUtils2.lastToastTime = now
                    }
                }
                // Rejected input leaves expression and cursorPos unchanged.
                return -1
            }
        }

        // At most 10 decimal places
        val dotLen = cur.length
        var deCount = -1
        for (i in 0 until dotLen) {
            // deCount is -1 outside a fraction, 0 right after a dot, and then counts the digits
            // that follow; any non-digit ends the fraction. Example: "1.12345678901" reaches 11
            // and is refused.
            if (cur[i] == '.') deCount = 0
            else if (deCount >= 0) {
                if (cur[i] in '0'..'9') deCount++ else deCount = -1
            } else deCount = -1

            if (deCount > 10) {
                val template = context.getString(R.string.max_decimals_msg)
                val locale = com.bytedance.sdk.component.IL.bg.IL.SharedHelpers.getLocale(context, 0)
                val msg = template.replace("%d", String.format(locale ?: Locale.getDefault(), "%d", 10))
                if (msg.length != 0) {
                    val now = System.currentTimeMillis()
                    if (CalculatorUtils2.lastToastTime + 2000L < now) {
                        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show()
                        CalculatorUtils2.lastToastTime = now
                    }
                }
                return -1
            }
        }

        // Committed only after both limits have passed.
        expression = cur
        cursorPos += addedLen
        return -1
    }

    fun insertOperator(pos: Int, bt: Int, operator: String): Int {
        // Appends a binary operator at pos, or replaces one that is already there. With a
        // selection it deletes the selection and returns bt for replay; otherwise it returns -1.
        // An empty expression cannot start with an operator, so nothing is inserted then.
        val inp = inputField
        if (inp.expressionSelectionStart != inp.expressionSelectionEnd) {
            deleteRange(inp.expressionSelectionStart, inp.expressionSelectionEnd)
            return bt
        }

        var cur: String
        val expressionStr = expression
        val len = expressionStr.length
        val p = min(len, pos)

        if (len >= 900) return -1
        if (expressionStr.isEmpty()) return -1

        resultShown = false
        cur = expressionStr.substring(0, p)
        val after = expressionStr.substring(p, len)

        var lastChar = if (cur.isEmpty()) '\u0000' else cur[cur.length - 1]
        val firstAfter = if (after.isEmpty()) '\u0000' else after[0]

        // Nothing is inserted between a function name and its bracket
        if (lastChar == '>' && firstAfter == '(') return -1

        // A trailing '-' or '~' is classed by the character before it: after a value character or
        // '^' it counts as binary '-', otherwise as unary '~'. Both classes are in the replace
        // list below.
        if (cur.length >= 2 && (lastChar == '-' || lastChar == '~')) {
            val prev = cur[cur.length - 2]
            lastChar = when {
                prev in '0'..'9' -> '-'
                prev == '.' -> '-'
                prev == '%' -> '-'
                prev == '^' -> '-'
                prev == ')' -> '-'
                prev == '}' -> '-'
                prev == ']' -> '-'
                else -> '~'
            }
        }

        // An operator already before the cursor is swapped, so the length and the cursor stay the
        // same. Example: "5+" followed by '*' becomes "5*".
        if (lastChar == '+' || lastChar == '-' || lastChar == '~' ||
            lastChar == '*' || lastChar == '/' || lastChar == '^') {
            cur = cur.substring(0, cur.length - 1) + operator
        } else if (lastChar == '>') {
            // No operator directly after a function name
        } else {
            // Otherwise the operator is appended and the cursor moves past it.
            cur = cur + operator
            cursorPos += 1
        }

        expression = cur + after
        return -1
    }

    // ── Key dispatch by tag ─────────────────────────────────────────────

    fun handleKey(tag: String) {
        // Translates a view tag into an action code for performAction, or handles it directly for
        // the dialog, third-button and history tags. Digit tags map to their value, "00" to 21,
        // the cursor tags to 30 to 33 and the bracket tags to 34 and 35. Unknown tags do nothing.
        val separator = decimalSeparator
        when (tag) {
            "0" -> performAction(0)
            "00" -> performAction(21)
            "1" -> performAction(1)
            "2" -> performAction(2)
            "3" -> performAction(3)
            "4" -> performAction(4)
            "5" -> performAction(5)
            "6" -> performAction(6)
            "7" -> performAction(7)
            "8" -> performAction(8)
            "9" -> performAction(9)
            "colon" -> performAction(10)
            "erase" -> performAction(11)
            "plus" -> performAction(12)
            "minus" -> performAction(13)
            "multiple" -> performAction(14)
            "divide" -> performAction(15)
            "square" -> performAction(16)
            "per" -> performAction(17)
            "bracket" -> performAction(18)
            "clear" -> performAction(19)
            "equal" -> performAction(20)
            "mores" -> {
                // The functions dialog does not open while a range is selected.
                val t = inputField
                if (t.expressionSelectionStart != t.expressionSelectionEnd) return
                val view = LayoutInflater.from(fragment.requireContext())
                    .inflate(R.layout.dialog_calc_functions, fragment.requireView().parent as ViewGroup, false) as ScrollView
                // Each button gets an integer tag from 1 to 21 and historyCallback as its click
                // listener. The label is plain text, or HTML for subscripts and inverse
                // superscripts.
                configureFunctionButton(view, R.id.fx_pi, "\u03c0", 1)
                configureFunctionButton(view, R.id.fx_e, "e", 2)
                configureFunctionButton(view, R.id.fx_phi, "\u03c6", 3)
                configureFunctionButton(view, R.id.fx_log, "log", 4)
                configureFunctionButton(view, R.id.fx_ln, "ln", 5)
                configureFunctionButton(view, R.id.fx_log2, Html.fromHtml("log<sub><small>2</small></sub>", 0), 6)
                configureFunctionButton(view, R.id.fx_sqrt, "\u221a", 7)
                configureFunctionButton(view, R.id.fx_cbrt, "\u221b", 8)
                configureFunctionButton(view, R.id.fx_abs, "|x|", 9)
                configureFunctionButton(view, R.id.fx_sin, "sin", 10)
                configureFunctionButton(view, R.id.fx_cos, "cos", 11)
                configureFunctionButton(view, R.id.fx_tan, "tan", 12)
                configureFunctionButton(view, R.id.fx_asin, Html.fromHtml("sin<sup><small>\u22121</small></sup>", 0), 13)
                configureFunctionButton(view, R.id.fx_acos, Html.fromHtml("cos<sup><small>\u22121</small></sup>", 0), 14)
                configureFunctionButton(view, R.id.fx_atan, Html.fromHtml("tan<sup><small>\u22121</small></sup>", 0), 15)
                configureFunctionButton(view, R.id.fx_sinh, "sinh", 16)
                configureFunctionButton(view, R.id.fx_cosh, "cosh", 17)
                configureFunctionButton(view, R.id.fx_tanh, "tanh", 18)
                configureFunctionButton(view, R.id.fx_asinh, Html.fromHtml("sinh<sup><small>\u22121</small></sup>", 0), 19)
                configureFunctionButton(view, R.id.fx_acosh, Html.fromHtml("cosh<sup><small>\u22121</small></sup>", 0), 20)
                configureFunctionButton(view, R.id.fx_atanh, Html.fromHtml("tanh<sup><small>\u22121</small></sup>", 0), 21)
                val functionDialog = PickerDialogHelper.createDialog(context)
                dialog = functionDialog
                functionDialog.setTitle(R.string.functions_title)
                functionDialog.setView(view)
                functionDialog.setNegativeButton(android.R.string.cancel, null)
                functionDialog.show(context)
            }
            "third" -> {
                // thirdState 1 restores the last answer, 2 flips the angle unit and saves it, and
                // 0 does nothing.
                val state = thirdState
                if (state != 1) {
                    if (state != 2) return
                    // The unit is saved under the same preference key that is read at
                    // construction, so it carries over to a new instance.
                    trigoIsRad = !trigoIsRad
                    prefs!!.edit().putBoolean("NCTrigoIsRad", trigoIsRad).apply()
                    updateDisplay()
                    return
                }
                // The answer replaces the whole expression, and lastAnswer is emptied so the
                // button is not offered again for the same answer.
                expression = lastAnswer!!
                lastAnswer = ""
                resultShown = false
                cursorPos = expression.length
                updateDisplay()
            }
            "history" -> historyAction?.invoke()
            "cursor_up" -> performAction(30)
            "cursor_down" -> performAction(31)
            "cursor_left" -> performAction(32)
            "cursor_right" -> performAction(33)
            "colon_period" -> if (separator.toString() == ".") performAction(10)
            "colon_comma" -> if (separator.toString() != ".") performAction(10)
            "bracket_left" -> performAction(34)
            "bracket_right" -> performAction(35)
            "minus_long" -> performAction(23)
            "bracket_long" -> performAction(22)
            "erase_long" -> performAction(24)
        }
    }

    // ── Position mapping ────────────────────────────────────────────────

    fun addPositions(count: Int, first: Int, next: Int, save: Boolean) {
        // Adds count entries to positionHistory: the first maps to first (the token's start) and
        // the rest map to next (the index after the token), so a caret inside a multi-character
        // token maps to one of its edges. Example: "<sin>" at indices 0 to 4, with plain text
        // "sin", adds 0, 5, 5. Nothing is added when save is false.
        if (!save) return
        for (i in 0 until count) {
            if (i == 0) positionHistory.add(first) else positionHistory.add(next)
        }
    }

    /**
     * Adds one entry for index, or two when twice is true, so that two display positions map to
     * the same expression index. Does nothing when save is false.
     */
    fun addPosition(twice: Boolean, index: Int, save: Boolean) {
        if (!save) return
        positionHistory.add(index)
        if (twice) positionHistory.add(index)
    }

    fun findPosition(value: Int, fallback: Int): Int {
        // Searches from the end, so when several display positions map to value, the last one
        // wins. Example: with entries [0, 5, 5, 6] and value 5 the result is 2; a value with no
        // entry returns fallback.
        var i = positionHistory.size - 1
        while (i >= 0) {
            if (positionHistory[i] == value) return i
            i--
        }
        return fallback
    }

    fun mapToExpressionIndex(index: Int, fallback: Int): Int {
        // Clamps index into the table so that any display position maps to some expression index.
        // With an empty table it returns fallback, but never less than 0.
        return if (positionHistory.size > 0) {
            positionHistory[index.coerceIn(0, positionHistory.size - 1)]
        } else {
            maxOf(0, fallback)
        }
    }

    fun formatExpression(expr: String, show: Boolean, save: Boolean): String {
        // Renders expr as HTML display text. When save is true, it also sets the bracket
        // highlights around cursorPos and rebuilds positionHistory with one entry per displayed
        // character. Tokens are read left to right: bracketed values are evaluated and shown as
        // numbers, function markers and constants become their symbols, operators become display
        // signs, and numbers are grouped in the locale format.
        val builder = StringBuilder()
        val operatorColor = CalculatorUtils2.getIconColor(themeIndex)
        val bracketColor = CalculatorUtils2.getHighlightColor(themeIndex)
        // All five highlight slots are reset on every call. a and c hold the pair whose bracket is
        // just before the cursor, b and d the pair whose bracket is right at the cursor, and e the
        // cursor index when it is next to a ']'.
        val ranges = highlightRanges
        ranges.a = -1
        ranges.b = -1
        ranges.c = -1
        ranges.d = -1
        ranges.e = -1

        if (save) {
            val len = expr.length
            var closedBefore = false
            var openedBefore = false
            // A ')' right before the cursor highlights itself and its opener; the closedBefore and
            // openedBefore flags stop the next test from marking the same pair twice.
            if (cursorPos >= 1) {
                val before = cursorPos - 1
                if (before < len && expr[before] == ')') {
                    val pair = findOpeningParen(cursorPos - 1, expr)
                    if (pair != null) {
                        ranges.a = pair.first
                        ranges.c = pair.second
                        closedBefore = true
                    }
                } else if (cursorPos < len && expr[cursorPos - 1] == '(') {
                    val pair = findClosingParen(cursorPos - 1, len, expr)
                    if (pair != null) {
                        ranges.a = pair.first
                        ranges.c = pair.second
                        openedBefore = true
                    }
                }
            }
            // The bracket right at the cursor is checked next, unless it belongs to the pair
            // already found.
            if (cursorPos < len) {
                if (!openedBefore && expr[cursorPos] == '(') {
                    val pair = findClosingParen(cursorPos, len, expr)
                    if (pair != null) {
                        ranges.b = pair.first
                        ranges.d = pair.second
                    }
                } else if (!closedBefore && expr[cursorPos] == ')') {
                    val pair = findOpeningParen(cursorPos, expr)
                    if (pair != null) {
                        ranges.b = pair.first
                        ranges.d = pair.second
                    }
                }
            }
            if (cursorPos <= len) {
                if (cursorPos < len && expr[cursorPos] == ']') {
                    ranges.e = cursorPos
                } else if (cursorPos >= 1 && expr[cursorPos - 1] == ']') {
                    ranges.e = cursorPos
                }
            }
            // Cleared only when saving, so a call with save false leaves the existing table in
            // place.
            positionHistory.clear()
        }

        val length = expr.length
        val nf = numberFormat
        val sep = decimalSeparator
        var i = 0
        while (i < length) {
            val ch = expr[i]
            if (ch !in '0'..'9' && expr[i] != '.') {
                // A bracketed value is read up to its ']'. Without a ']', the rest of expr is
                // skipped and nothing is shown or mapped for it.
                if (expr[i] == '[') {
                    // Bracketed value: shown as its evaluated number
                    val prev = if (i > 0) expr[i - 1] else '\u0000'
                    val inner = StringBuilder()
                    var end = i + 1
                    var closed: Boolean
                    var next: Char
                    while (true) {
                        if (end >= length) {
                            closed = false
                            next = '\u0000'
                            break
                        }
                        if (expr[end] == ']') {
                            end++
                            next = if (end < length) expr[end] else '\u0000'
                            closed = true
                            break
                        }
                        inner.append(expr[end])
                        end++
                    }
                    if (closed) {
                        // The bracket content is always evaluated with true as the angle flag
                        // here, whatever trigoIsRad holds.
                        val eval = ExpressionEvaluator(CalculatorUtils.toEvaluable(inner.toString(), false), true)
                        var shown = PickerDialogHelper.formatNumberPart(
                            PickerDialogHelper.formatScientificOrPlain(eval.result, shortFormat, longFormat), nf, sep, true
                        )
                        val isPow = shown.startsWith("{pow")
                        // joins is true when a digit, a '.' or another bracket sits right before
                        // or after the value, where a bare number would merge with its neighbour.
                        val joinsBefore = prev in '0'..'9' || prev == '.' || prev == ']'
                        val joins = joinsBefore || next in '0'..'9' || next == '.' || next == '['
                        val negative = eval.result.compareTo(DecimalValue.ZERO) < 0
                        // Parentheses are added for the exponent form, a neighbour that would
                        // merge, or a negative value, but never while a result is shown. Example:
                        // -3 between two '+' signs is shown as "(−3)".
                        val needParens = !((!isPow && !joins && !negative) || resultShown)
                        var plain: String
                        // The HTML form is what is displayed, while the plain form has the length
                        // of the visible text, which is the length positionHistory needs.
                        if (isPow) {
                            val html = PickerDialogHelper.formatScientific(shown, nf, sep, true)
                            plain = PickerDialogHelper.formatScientific(shown, nf, sep, false)
                            shown = html
                        } else {
                            plain = shown
                        }
                        if (needParens) {
                            shown = "($shown)"
                            plain = "($plain)"
                        }
                        // end is the index after ']', so the value is highlighted when ranges.e
                        // equals that index, that is, when the cursor sits right after its ']'.
                        if (end == ranges.e) {
                            builder.append(CalculatorUtils.colorize(false, bracketColor, shown.replace("-", "\u2212"), save))
                        } else {
                            builder.append(shown.replace("-", "\u2212"))
                        }
                        // The first displayed character maps to the '[' and every other one to the
                        // index after ']', so the caret cannot land inside the value.
                        addPositions(plain.length, i, end, save)
                    }
                    i = end
                    continue
                }
                val start = i
                // A function marker is read up to its '>'; an unclosed marker shows nothing and
                // ends the loop.
                if (expr[start] == '<') {
                    // Function name
                    val name = StringBuilder()
                    var closed = true
                    i = start + 1
                    while (true) {
                        if (i >= length) {
                            closed = false
                            break
                        }
                        if (expr[i] == '>') {
                            i++
                            break
                        }
                        name.append(expr[i])
                        i++
                    }
                    var shown = name.toString()
                    if (closed) {
                        var plain: String
                        // "lb" is shown as log with a subscript 2, and its plain form "log2" has
                        // the same four visible characters.
                        if (shown == "lb") {
                            shown = "log<sub><small>2</small></sub>"
                            plain = "log2"
                        } else {
                            if (shown == "sqrt") {
                                shown = "\u221a"
                            } else if (shown == "cbrt") {
                                shown = "\u221b"
                            } else if (shown.contains("_")) {
                                shown = CalculatorUtils.split(shown, '_', 2, false)[0]
                            }
                            plain = shown
                        }
                        // Short codes become display names. The inverse forms add a superscript
                        // −1, and their plain text counts those two characters as well.
                        when (shown) {
                            "ach" -> {
                                shown = "cosh<sup><small>\u22121</small></sup>"
                                plain = "cosh\u22121"
                            }
                            "aco" -> {
                                shown = "cos<sup><small>\u22121</small></sup>"
                                plain = "cos\u22121"
                            }
                            "ash" -> {
                                shown = "sinh<sup><small>\u22121</small></sup>"
                                plain = "sinh\u22121"
                            }
                            "asi" -> {
                                shown = "sin<sup><small>\u22121</small></sup>"
                                plain = "sin\u22121"
                            }
                            "ata" -> {
                                shown = "tan<sup><small>\u22121</small></sup>"
                                plain = "tan\u22121"
                            }
                            "ath" -> {
                                shown = "tanh<sup><small>\u22121</small></sup>"
                                plain = "tanh\u22121"
                            }
                            "coh" -> {
                                shown = "cosh"
                                plain = shown
                            }
                            "sih" -> {
                                shown = "sinh"
                                plain = shown
                            }
                            "tah" -> {
                                shown = "tanh"
                                plain = shown
                            }
                        }
                        builder.append(shown.replace("-", "\u2212"))
                        // Example: a "<sin>" marker adds three entries: its start index, then the
                        // index after '>' twice.
                        addPositions(plain.length, start, i, save)
                    }
                } else {
                    // A constant is read up to its '}'. A known name shows one symbol; an unknown
                    // or unclosed name shows nothing and gets no entry.
                    if (expr[start] == '{') {
                        // Constant
                        val name = StringBuilder()
                        var closed = true
                        i = start + 1
                        while (true) {
                            if (i >= length) {
                                closed = false
                                break
                            }
                            if (expr[i] == '}') {
                                i++
                                break
                            }
                            name.append(expr[i])
                            i++
                        }
                        if (closed) {
                            val symbol = when (name.toString()) {
                                "e" -> "e"
                                "pi" -> "\u03c0"
                                "phi" -> "\u03c6"
                                else -> ""
                            }
                            val count: Int
                            if (symbol.length > 0) {
                                builder.append(symbol)
                                count = symbol.length
                            } else {
                                count = 0
                            }
                            addPositions(count, start, i, save)
                        }
                        continue
                    }
                    // Operators are coloured and shown as ×, ÷, +, the minus sign U+2212 and ^,
                    // and they get two position entries when show is true. '%', '~' and brackets
                    // get one entry each. '~' is shown as an uncoloured minus sign, and brackets
                    // are coloured only when they belong to a highlighted pair.
                    when (expr[start]) {
                        '*' -> {
                            builder.append(CalculatorUtils.colorize(show, operatorColor, "\u00d7", save))
                            addPosition(show, start, save)
                        }
                        '/' -> {
                            builder.append(CalculatorUtils.colorize(show, operatorColor, "\u00f7", save))
                            addPosition(show, start, save)
                        }
                        '+' -> {
                            builder.append(CalculatorUtils.colorize(show, operatorColor, "+", save))
                            addPosition(show, start, save)
                        }
                        '-' -> {
                            builder.append(CalculatorUtils.colorize(show, operatorColor, "\u2212", save))
                            addPosition(show, start, save)
                        }
                        '^' -> {
                            builder.append(CalculatorUtils.colorize(show, operatorColor, "^", save))
                            addPosition(show, start, save)
                        }
                        '%' -> {
                            builder.append(CalculatorUtils.colorize(false, operatorColor, "%", save))
                            addPosition(false, start, save)
                        }
                        '~' -> {
                            builder.append("\u2212")
                            addPosition(false, start, save)
                        }
                        '(' -> {
                            if (start != ranges.a && start != ranges.b) {
                                builder.append("(")
                            } else {
                                builder.append(CalculatorUtils.colorize(false, bracketColor, "(", save))
                            }
                            addPosition(false, start, save)
                        }
                        ')' -> {
                            if (start != ranges.c && start != ranges.d) {
                                builder.append(")")
                            } else {
                                builder.append(CalculatorUtils.colorize(false, bracketColor, ")", save))
                            }
                            addPosition(false, start, save)
                        }
                        else -> {
                            builder.append(expr[start])
                            addPosition(false, start, save)
                        }
                    }
                    // Every single-character token advances the index by exactly one.
                    i = start + 1
                }
                continue
            }

            // Number
            val digits = StringBuilder()
            // A number is the longest run of digits and dots.
            var end = i
            while (end < length) {
                val c = expr[end]
                if (c !in '0'..'9' && expr[end] != '.') break
                digits.append(expr[end])
                end++
            }
            var number = digits.toString()
            val formatted: String
            // A number that starts with '.' is shown with the locale separator swapped in and no
            // grouping.
            if (number.startsWith(".")) {
                formatted = number.replace(".", sep.toString())
            } else if (number.startsWith("0") && number.length >= 2) {
                val withOne = PickerDialogHelper.formatNumberPart("1" + number.substring(1, number.length), nf, sep, false)
                formatted = if (withOne.length >= 2) "0" + withOne.substring(1, withOne.length) else number
            } else {
                formatted = PickerDialogHelper.formatNumberPart(number, nf, sep, false)
            }
            // When the formatter returns the literal tested here, the raw digits are shown
            // instead.
            if (formatted != "bGBr") number = formatted
            builder.append(number)
            // One entry is added per displayed character, and i advances only past digits and the
            // decimal separator, so a grouping character maps to the index of the next digit.
            // Example: if "1234" is shown as "1,234", the entries are 0, 1, 1, 2, 3.
            for (k in 0 until number.length) {
                addPosition(false, i, save)
                val c = number[k]
                if (c in '0'..'9' || number[k] == sep) i++
            }
            i = end
        }
        // A final entry maps the position after the last character to the end of expr, so a caret
        // at the end of the field maps back to expr.length.
        addPosition(false, i, save)
        return builder.toString()
    }

    // ── Range helpers ───────────────────────────────────────────────────

    fun deleteRange(start: Int, end: Int) {
        // Removes the expression range between two display positions after mapping both ends
        // through positionHistory. A mapped range that falls outside the expression is ignored.
        val inp = inputField
        val inputMaxLength = inp.length()
        val s = mapToExpressionIndex(start, inputMaxLength)
        val e = mapToExpressionIndex(end, inputMaxLength)

        val eLen = expression.length
        if (s >= 0 && s <= eLen && e >= 0 && e <= eLen) {
            val pre = expression.substring(0, s)
            val post = expression.substring(e, eLen)
            expression = pre + post
            // The cursor lands where the removed range started.
            cursorPos = s
            resultShown = false
        }
    }

    fun insertText(start: Int, end: Int, string: String) {
        // Converts pasted text into expression syntax, puts it in place of the range between
        // display positions start and end, and then sets the cursor after it.
        val inp = inputField
        var cur: String
        var adjustCursor = 1
        // A leading '-' or U+2212 minus becomes "(~", the unary negation form.
        val str = if (string.startsWith("-") || string.startsWith("\u2212")) {
            "(~" + string.substring(1, string.length)
        } else string
        val builder = StringBuilder()
        val inputMaxLength = inp.length()
        val s = mapToExpressionIndex(start, inputMaxLength)
        val e = mapToExpressionIndex(end, inputMaxLength)

        // Lower-casing first lets the lower-case entries of the table match text in any case.
        var converted = str.lowercase(Locale.ROOT)
        // Replacements run in order, and the order matters. Braces and angle and square brackets
        // become parentheses before any marker is written, so the markers added later keep their
        // own braces. "log2" comes before "log", and "sinh-1", "asinh" and "sinh" come before
        // "sin", so the longer names are replaced first. The grouping separator is removed, and
        // the decimal separator becomes '.'.
        for (tag in arrayOf(
            Pair(groupSeparator.toString(), ""),
            Pair(decimalSeparator.toString(), "."),
            Pair("X", "*"), Pair("x", "*"),
            Pair("+", "+"), Pair("\u2212", "-"), Pair("\u00d7", "*"), Pair("\u00f7", "/"),
            Pair("(-", "(~"), Pair("\uff05", "%"),
            Pair("{", "("), Pair("}", ")"), Pair("<", "("), Pair(">", ")"),
            Pair("[", "("), Pair("]", ")"),
            Pair("\u03c0", "{pi}"), Pair("e", "{e}"), Pair("\u03c6", "{phi}"),
            Pair("abs", "<abs>"), Pair("ln", "<ln>"), Pair("log2", "<lb>"),
            Pair("log", "<log>"),
            Pair("sqrt", "<sqrt>"), Pair("\u221a", "<sqrt>"),
            Pair("cbrt", "<cbrt>"), Pair("\u221b", "<cbrt>"),
            Pair("sinh-1", "<ash>"), Pair("asinh", "<ash>"), Pair("sinh", "<sih>"), Pair("sin-1", "<asi>"), Pair("asin", "<asi>"), Pair("sin", "<sin>"),
            Pair("cosh-1", "<ach>"), Pair("acosh", "<ach>"), Pair("cosh", "<coh>"), Pair("cos-1", "<aco>"), Pair("acos", "<aco>"), Pair("cos", "<cos>"),
            Pair("tanh-1", "<ath>"), Pair("atanh", "<ath>"), Pair("tanh", "<tah>"), Pair("tan-1", "<ata>"), Pair("atan", "<ata>"), Pair("tan", "<tan>")
        )) {
            converted = converted.replace(tag.first, tag.second)
        }

        // Keeps digits, '.', operators, '%' and parentheses, copies each complete "<...>" or
        // "{...}" marker whole, stops at '=', and drops every other character.
        var i = 0
        while (i < converted.length) {
            val c = converted[i]
            when {
                c in '0'..'9' || c == '.' || c == '+' || c == '-' || c == '~' ||
                c == '*' || c == '/' || c == '^' || c == '%' || c == '(' || c == ')' ->
                    builder.append(c)
                // The marker is collected from its '<' to its '>' and only then appended. With no
                // closing '>', the inner loop has already consumed the rest of the text, so the
                // scan ends.
                c == '<' -> {
                    val ts = StringBuilder()
                    var found = false
                    while (i < converted.length) {
                        if (converted[i] == '>') {
                            ts.append(">")
                            builder.append(ts)
                            found = true
                            break
                        }
                        ts.append(converted[i])
                        i++
                    }
                    if (!found) { i++; continue }
                }
                c == '{' -> {
                    val ts = StringBuilder()
                    var found = false
                    while (i < converted.length) {
                        if (converted[i] == '}') {
                            ts.append("}")
                            builder.append(ts)
                            found = true
                            break
                        }
                        ts.append(converted[i])
                        i++
                    }
                    if (!found) { i++; continue }
                }
                c == '=' -> break
            }
            i++
        }

        cur = expression.substring(0, s)
        var after = expression.substring(e, expression.length)

        // A '*' goes between a preceding ']' and the pasted text, and another goes in front of a
        // following '['; adjustCursor counts them, so the cursor moves past both. Example: pasting
        // "2" after "[5]" gives "[5]*2" and cursorPos 1 + 3 + 1 = 5.
        if (cur.endsWith("]")) cur = cur + "*" else adjustCursor = 0
        if (after.startsWith("[")) { after = "*$after"; adjustCursor += 1 }

        expression = cur + builder + after
        cursorPos = builder.length + (s + adjustCursor)
        resultShown = false
    }

    // ── Reset ───────────────────────────────────────────────────────────

    fun reset() {
        // Clears the expression, the answer and the cursor state, but no views; callers refresh
        // the display afterwards.
        expression = ""
        lastAnswer = ""
        selectionIndex = 0
        cursorPos = 0
        resultShown = false
        resultIsNormal = false
        thirdState = 0
    }

    // ── Key dispatch ────────────────────────────────────────────────────

    fun performAction(bt: Int) {
        // Runs one action code, refreshes the display, and may then run a second code. Focus is
        // restored first so the field can hold the caret. Handlers that find a selection often
        // delete it and hand back their own code in tBt2. After updateDisplay has rebuilt
        // positionHistory, the same code runs again through the recursive call at the end, this
        // time at a plain caret.
        val inp = inputField
        if (!inp.isFocused) {
            inp.requestFocus()
            inp.callOnClick()
        }
        // -1 means no follow-up action.
        var tBt2 = -1
        when (bt) {
            in 0..9 -> {
                // Typing a digit over a shown result starts a new expression.
                if (resultShown) reset()
                tBt2 = insertDigits(cursorPos, bt)
            }
            // Decimal point. A dot is added only when neither neighbour is a dot and it either
            // follows a digit or does not sit before an opener. A '*' is added first after '%' or
            // a closer, and a 0 when no digit comes before. Any other dot in the same number is
            // then removed, so the new dot wins.
            10 -> {
                if (resultShown) reset()
                val pos = cursorPos
                if (inp.expressionSelectionStart != inp.expressionSelectionEnd) {
                    deleteRange(inp.expressionSelectionStart, inp.expressionSelectionEnd)
                    tBt2 = 10
                } else {
                    val len = expression.length
                    val tp = min(len, pos)
                    val separators = ArrayList<Int>()
                    val temp = ArrayList<Int>()
                    run insertDot@{
                        if (len < 900) {
                            val before = expression.substring(0, tp)
                            val tcur = expression.substring(tp, len)

                            val lastCh = if (before.isEmpty()) '\u0000' else before[before.length - 1]
                            val firstAf = if (tcur.isEmpty()) '\u0000' else tcur[0]

                            if (lastCh != '.' && firstAf != '.' && (
                                lastCh in '0'..'9' || (firstAf != '(' && firstAf != '{' &&
                                        firstAf != '<' && firstAf != '[')
                                )) {

                                // dotIndex is the index where the new '.' lands in inner, after
                                // the optional '*' and '0'.
                                val needStar = lastCh == '%' || lastCh == ')' || lastCh == '}' || lastCh == ']'
                                val needNum = lastCh in '0'..'9'
                                var inner = before + (if (needStar) "*" else "") + (if (needNum) "" else "0") + "." + tcur
                                var dotIndex = before.length + (if (needStar) 1 else 0)
                                if (!needNum) dotIndex++

                                separators.clear()
                                temp.clear()
                                val innerLen = inner.length
                                var digitCount = 0
                                var decimalDigits = 0
                                var badFormat = false

                                // Collect the other dots of the number that gets the new dot
                                for (idx in 0 until innerLen) {
                                    // Walks through inner number by number: temp gathers the dots
                                    // of the current number, digitCount counts the digits before
                                    // its first dot and decimalDigits those after it. A dot
                                    // continues without closing the number unless it is the last
                                    // character.
                                    val c = inner[idx]
                                    if (c == '.') {
                                        temp.add(idx)
                                        if (idx != inner.length - 1) continue
                                    } else if (c in '0'..'9' &&
                                        (if (temp.size >= 1) ++decimalDigits > 10 else ++digitCount > 15)) {
                                        badFormat = true
                                    }

                                    // At the end of each number, only the number holding the new
                                    // dot is acted on. It is rejected when it has more than 15
                                    // integer or 10 fraction digits, and otherwise each of its
                                    // other dots is marked for removal.
                                    if (c !in '0'..'9' || idx == inner.length - 1) {
                                        if (temp.contains(dotIndex)) {
                                            if (badFormat) return@insertDot

                                            if (temp.size >= 2) {
                                                for (k in 0 until temp.size) {
                                                    val cTemp = temp[k]
                                                    if (cTemp != dotIndex) {
                                                        // A lone '0' in front of a removed dot is marked
                                                        // too, so no stray leading zero is left. Example:
                                                        // "0.5" with the cursor at 3 becomes "0.5.", indices
                                                        // 0 and 1 are both marked, and the result is "5.".
                                                        if (cTemp > 0 && inner[cTemp - 1] == '0') {
                                                            if (cTemp - 1 > 0) {
                                                                val prev = inner[cTemp - 2]
                                                                if (prev !in '0'..'9' && inner[cTemp - 2] != '.') {
                                                                    separators.add(cTemp - 1)
                                                                }
                                                            } else {
                                                                separators.add(cTemp - 1)
                                                            }
                                                        }
                                                        separators.add(cTemp)
                                                    }
                                                }
                                            }
                                        }
                                        temp.clear()
                                        digitCount = 0
                                        decimalDigits = 0
                                        badFormat = false
                                    }
                                }

                                // Marks are removed from the highest index down so that earlier
                                // indices stay valid; check counts the marks that lay before the
                                // cursor.
                                var check = 0
                                for (idx in separators.size - 1 downTo 0) {
                                    inner = inner.substring(0, separators[idx]) +
                                            inner.substring(separators[idx] + 1, inner.length)
                                    if (separators[idx] < cursorPos) check += 1
                                }

                                expression = inner
                                // The cursor moves past the '*' and the "0." or "." that was
                                // added, minus the characters removed before it. Example: "1.25"
                                // with the cursor at 3 gives "1.2.5"; the old dot at index 1 is
                                // removed, giving "12.5" and cursorPos 3 + 1 − 1 = 3, just after
                                // the new dot.
                                cursorPos = (if (needStar) 1 else 0) + (if (needNum) 1 else 2) - check + cursorPos
                            }
                        }
                    }
                    tBt2 = -1
                }
            }
            // Backspace. A selection is deleted; otherwise one token before the cursor goes: a
            // whole "<...>" marker, a whole "{...}" constant, a bracketed value (replaced by its
            // number so its digits can be edited), or else one character. A shown result stays on
            // screen but is no longer marked as shown.
            11 -> {
                if (resultShown) resultShown = false

                if (inp.expressionSelectionStart != inp.expressionSelectionEnd) {
                    deleteRange(inp.expressionSelectionStart, inp.expressionSelectionEnd)
                } else {
                    val len = expression.length
                    if (len > 0) {
                        val p = min(len, cursorPos)
                        var inner = expression.substring(0, p)
                        val tcur = expression.substring(p, len)
                        var replacement = ""

                        if (inner.length != 0) {
                            val last = inner.last()

                            // Characters are removed back to and including the '<', and the cursor
                            // moves back one step for each.
                            if (last == '>') {
                                while (inner.length > 0) {
                                    val tBt3 = inner.last()
                                    inner = inner.dropLast(1)
                                    cursorPos -= 1
                                    if (tBt3 == '<') break
                                }
                                expression = inner + tcur
                            } else if (last == ']') {
                                // A bracketed value is replaced by its number
                                var removed = StringBuilder()
                                while (inner.length > 0) {
                                    val tBt3 = inner.last()
                                    inner = inner.dropLast(1)
                                    removed = removed.append(tBt3)
                                    cursorPos -= 1
                                    if (tBt3 != '[') continue
                                    // The removed characters were collected in reverse order, so
                                    // reversing them restores the bracketed text.
                                    val bracket = removed.reverse().toString()
                                    if (bracket.startsWith("[") && bracket.endsWith("]")) {
                                        val content = bracket.substring(1, bracket.length - 1)
                                        val evaluator = ExpressionEvaluator(CalculatorUtils.toEvaluable(content, false), true)
                                        replacement = PickerDialogHelper.formatScientificOrPlain(evaluator.result, shortFormat, longFormat)
                                        // A result starting with 'S' has its 'E' exponent
                                        // rewritten as "*10^", with the exponent in parentheses
                                        // when it contains "E-", and the whole value is put in
                                        // parentheses. Negative values, and values that would
                                        // touch a digit or '.' on either side, are put in
                                        // parentheses too.
                                        if (replacement.startsWith("S")) {
                                            val value = if (replacement.contains("E-")) {
                                                replacement.substring(1).replace("E", "*10^(") + ")"
                                            } else {
                                                replacement.substring(1).replace("E", "*10^")
                                            }
                                            replacement = "(" + value + ")"
                                        } else if (replacement.startsWith("-")) {
                                            replacement = "(" + replacement + ")"
                                        } else if (inner.length > 0 && inner.last().let { it in '0'..'9' || it == '.' }) {
                                            replacement = "(" + replacement + ")"
                                        } else if (tcur.length > 0 && tcur.first().let { it in '0'..'9' || it == '.' }) {
                                            replacement = "(" + replacement + ")"
                                        }
                                        // The cursor, already moved back over the bracket, now
                                        // moves forward over the replacement text.
                                        cursorPos = replacement.length + cursorPos
                                    }
                                    break
                                }
                                expression = inner + replacement + tcur
                            } else if (last == '}') {
                                while (inner.length > 0) {
                                    val tBt3 = inner.last()
                                    inner = inner.dropLast(1)
                                    cursorPos -= 1
                                    if (tBt3 == '{') break
                                }
                                expression = inner + tcur
                            } else {
                                // Default case: one character before the cursor is removed.
                                expression = inner.dropLast(1) + tcur
                                cursorPos -= 1
                            }
                        }
                    }
                }
                tBt2 = -1
            }
            12 -> tBt2 = insertOperator(cursorPos, 12, "+")
            // Minus key. On an empty expression it starts "(~", and at the very start of the text
            // it adds a leading '~'. Otherwise the character before the cursor decides. After '+'
            // or a binary '-', that sign becomes '-'. After '*', '/' or '^', "(~" starts a
            // negative operand, unless an opener follows, in which case the operator turns into
            // '-'. After '(' a '~' is added, after a value a binary '-' is appended, and anything
            // else leaves the text unchanged.
            13 -> {
                if (inp.expressionSelectionStart != inp.expressionSelectionEnd) {
                    deleteRange(inp.expressionSelectionStart, inp.expressionSelectionEnd)
                    tBt2 = 13
                } else {
                    val pos = cursorPos
                    val insert = expression
                    val len = insert.length
                    val p = min(len, pos)

                    if (len < 900) {
                        if (expression.length == 0) {
                            expression = "(~"
                            cursorPos += 2
                        } else {
                            resultShown = false
                            var cur = insert.substring(0, p)
                            val after = insert.substring(p, len)

                            // CalculatorUtils.isBlankInput decides whether the text before the
                            // cursor counts as empty.
                            if (CalculatorUtils.isBlankInput(cur)) {
                                if (!CalculatorUtils.isBlankInput(after)) {
                                    expression = "~" + after
                                    cursorPos += 1
                                }
                            } else {
                                val lastChar = if (cur.isEmpty()) '\u0000' else cur[cur.length - 1]
                                val firstAfter = if (after.isEmpty()) '\u0000' else after[0]

                                if (lastChar != '>' || firstAfter != '(') {
                                    var lc = lastChar
                                    // This is the same classing as in insertOperator: a trailing
                                    // '-' or '~' is binary after a value character or '^', and
                                    // unary otherwise.
                                    if (cur.length >= 2 && (lastChar == '-' || lastChar == '~')) {
                                        val prev = cur[cur.length - 2]
                                        lc = if (prev in '0'..'9' || prev == '.' || prev == '%' || prev == '^' ||
                                            prev == ')' || prev == '}' || prev == ']') '-' else '~'
                                    }

                                    // The character after the cursor is classed the same way,
                                    // using the class found for the character before it.
                                    var fa = firstAfter
                                    if (firstAfter == '-' || firstAfter == '~') {
                                        fa = if (lc in '0'..'9' || lc == '.' ||
                                            lc == '%' || lc == '^' || lc == ')' ||
                                            lc == '}' || lc == ']') '-' else '~'
                                    }

                                    if (lc != '+' && lc != '-') {
                                        if (lc != '*' && lc != '/' && lc != '^') {
                                            // Example: "(" becomes "(~", but when a '~' already
                                            // follows the cursor nothing is added.
                                            if (lc == '(' && fa != '~') {
                                                cur = cur + "~"
                                                cursorPos += 1
                                            } else if (lc in '0'..'9' || lc == '.' || lc == '%' ||
                                                lc == ')' || lc == '}' || lc == ']') {
                                                cur = cur + "-"
                                                cursorPos += 1
                                            }
                                        } else if (fa != '(' && fa != '<' && fa != '[' && fa != '{') {
                                            cur = cur + "(~"
                                            cursorPos += 2
                                        } else {
                                            cur = cur.substring(0, cur.length - 1) + "-"
                                        }
                                    } else {
                                        // A preceding '+' or binary '-' becomes '-', so the length
                                        // and the cursor stay the same.
                                        cur = cur.substring(0, cur.length - 1) + "-"
                                    }

                                    expression = cur + after
                                }
                            }
                        }
                    }
                    tBt2 = -1
                }
            }
            14 -> tBt2 = insertOperator(cursorPos, 14, "*")
            15 -> tBt2 = insertOperator(cursorPos, 15, "/")
            16 -> tBt2 = insertOperator(cursorPos, 16, "^")
            // Percent sign: appended after a digit that is not followed by another digit, or after
            // ')', '}' or ']'; anywhere else the text is unchanged.
            17 -> {
                if (inp.expressionSelectionStart != inp.expressionSelectionEnd) {
                    deleteRange(inp.expressionSelectionStart, inp.expressionSelectionEnd)
                    tBt2 = 17
                } else {
                    val pos = cursorPos
                    var tcur = expression
                    val len = tcur.length
                    val p = min(len, pos)

                    if (len < 900) {
                        resultShown = false
                        val cur = tcur.substring(0, p)
                        val after = tcur.substring(p, len)
                        tcur = cur

                        val lastChar = if (cur.isEmpty()) '\u0000' else cur[cur.length - 1]
                        val firstAfter = if (after.isEmpty()) '\u0000' else after[0]

                        if (lastChar in '0'..'9' && (firstAfter < '0' || firstAfter > '9') ||
                            lastChar == ')' || lastChar == '}' || lastChar == ']') {
                            tcur = cur + "%"
                            cursorPos += 1
                        }
                        expression = tcur + after
                    }
                    tBt2 = -1
                }
            }
            // Bracket key. With a selection, the selection is wrapped. Otherwise it opens '('
            // after nothing, an opener or an operator; closes with ')' while the text before the
            // cursor has more '(' than ')'; and otherwise opens "*(" after a value.
            18 -> {
                if (inp.expressionSelectionStart != inp.expressionSelectionEnd) {
                    wrapSelectionInParens()
                } else {
                    val pos = cursorPos
                    var insert = expression
                    val len = insert.length
                    val p = min(len, pos)

                    if (len < 900) {
                        if (expression.length == 0) {
                            expression = "("
                            cursorPos += 1
                        } else {
                            resultShown = false
                            val cur = insert.substring(0, p)
                            val after = insert.substring(p, len)
                            insert = cur

                            val lastChar = if (cur.isEmpty()) '\u0000' else cur[cur.length - 1]

                            when (lastChar) {
                                '\u0000', '(', '-', '/', '>', '^', '~', '*', '+' -> {
                                    insert = cur + "("
                                    cursorPos += 1
                                }
                                else -> {
                                    // Close an open bracket, otherwise open a new one
                                    var pCount = 0
                                    // Only round brackets are counted. Example: "(2+3" has one
                                    // open bracket, so the key gives "(2+3)"; pressing it again
                                    // with the count back at 0 gives "(2+3)*(".
                                    for (i in cur.indices) {
                                        if (cur[i] == '(') pCount++ else if (cur[i] == ')') pCount--
                                    }
                                    if (pCount == 0) {
                                        if (lastChar in '0'..'9' || lastChar == '.' ||
                                            lastChar == '%' || lastChar == ')' ||
                                            lastChar == '}' || lastChar == ']') {
                                            insert = cur + "*("
                                            cursorPos += 2
                                        }
                                    } else {
                                        insert = cur + ")"
                                        cursorPos += 1
                                    }
                                }
                            }

                            expression = insert + after
                        }
                    }
                }
                tBt2 = -1
            }
            // Clear. The expression is reset in every case; the follow-up prompts run only when
            // something was actually cleared and tips are enabled.
            19 -> {
                val isEmptyBefore = expression.length == 0
                reset()
                if (!isEmptyBefore && !tipsDisabled) {
                    CalculatorUtils2.onClearPressed(context)
                    // Without a purchase, at most one of three prompts appears per press, tried in
                    // order: the tip dialog, the subscription screen and the review request. Each
                    // prompt that is shown leaves the labelled block.
                    val purchased = PurchaseState.instance.isPurchased
                    // Without premium a clear may show the tip, the promotion or the review prompt
                    if (!purchased) run clearing@{
                        val preferences = prefs
                        // The tip dialog is offered once: tipPending is cleared as soon as it is
                        // shown, and the preference read again here can also block it.
                        if (tipPending) {
                            val tipShown = try {
                                preferences?.getBoolean("Other_TipDlg_Showed", false) ?: false
                            } catch (e: Exception) { false }
                            if (!tipShown && !CalculatorUtils2.isTipBlocked(context)) {
                                PickerDialogHelper.showConfirmDialog(context, true, CalculatorAction(this@CalcCore, 3), CalculatorAction(this@CalcCore, 4))
                                tipPending = false
                                return@clearing
                            }
                        }

                        if (!subscriptionPrompted) {
                            val remote = PrefsHelper.getPreferences(context.applicationContext)
                            val raw = if (remote != null) {
                                try { remote.getString("fbconfig_and_promo_subs", "") ?: "" } catch (e: Exception) { "" }
                            } else ""
                            val trimmed = raw.trim()
                            // The promotion config is split on '/' into three fields. Field 1 is
                            // the number of days between showings and field 2 the number of days
                            // since first launch, both read through toLongOrZero.
                            val parts = CalculatorUtils.split(if (trimmed.isEmpty()) "" else trimmed, '/', 3, true)
                            val daysOnScreen = CalculatorUtils.toLongOrZero(parts[1])
                            val daysInCalcApp = CalculatorUtils.toLongOrZero(parts[2])
                            val promoOnScreen = daysOnScreen != 0L
                            val promoFirstDay = CalculatorUtils.hasDaysPassed(CalculatorUtils2.getFirstLaunchTime(context, 0L), daysInCalcApp)
                            val visit = if (preferences != null) {
                                try { preferences.getString("SUBSACTIV_VISIT_LST", "") ?: "" } catch (e: Exception) { "" }
                            } else ""
                            var lastVisit = 0L
                            try {
                                lastVisit = visit.toLong()
                            } catch (e: Exception) {
                            }
                            // 86400000 is the number of milliseconds in a day. A last-visit value
                            // that fails to parse leaves lastVisit at 0. Example: with 3 days, the
                            // screen can show again once three days have passed since the stored
                            // visit.
                            val promoLastShow = daysOnScreen * 86400000L + lastVisit <= System.currentTimeMillis()
                            if (promoOnScreen && promoFirstDay && promoLastShow) {
                                subscriptionPrompted = true
                                CalculatorUtils.openSubscription(context, false)
                                return@clearing
                            }
                        }

                        // The review config is split the same way: field 0 picks the kind of
                        // prompt, and fields 1 and 2 hold the day counts.
                        val purchasedForReview = PurchaseState.instance.isPurchased
                        if (!purchasedForReview) {
                            val migrate = PrefsHelper.getPreferences(context.applicationContext)
                            val reviewPrefs = PrefsHelper.getPreferences(context.applicationContext)
                            val ediRaw = if (reviewPrefs != null) {
                                try { reviewPrefs.getString("fbconfig_and_promo_review", "") ?: "" } catch (e: Exception) { "" }
                            } else ""
                            val trimmed = ediRaw.trim()
                            val ediParts = CalculatorUtils.split(if (trimmed.isEmpty()) "" else trimmed, '/', 3, true)
                            val engine = ediParts[0]
                            val interval = CalculatorUtils.toLongOrZero(ediParts[1])
                            val minDays = CalculatorUtils.toLongOrZero(ediParts[2])
                            val now = System.currentTimeMillis()
                            // The review interval must be positive, and at least that many days
                            // must have passed since the stored last show time.
                            val privateApp = interval > 0L && interval * 86400000L +
                                    CalculatorUtils.toLongOrZero(CalculatorUtils.readString(migrate, "ReviewDialog_LastShowTime", "")) <= now
                            // minDays must be non-negative, and at least that many days must have
                            // passed since the first launch.
                            val toastView = minDays >= 0L && minDays * 86400000L + CalculatorUtils2.getFirstLaunchTime(context, 0L) <= now
                            if (privateApp && toastView) {
                                // Either the app's own dialog or the Play in-app review flow is
                                // shown, depending on which ReviewMode code the config names.
                                if (engine == ReviewMode.APP.code) {
                                    val reviewDialog = PickerDialogHelper.createPickerDialog(context)
                                    reviewDialog.setCancelable(false, false)
                                    reviewDialog.setTitle(R.string.prtit_load)
                                    reviewDialog.setMessage(context.getString(R.string.cmsg_load).replace("%s", context.getString(R.string.ip_play)))
                                    reviewDialog.setPositiveButton(android.R.string.ok, ContextDialogAction(context, 3))
                                    reviewDialog.setNegativeButton(android.R.string.cancel, ContextDialogAction(context, 1))
                                    reviewDialog.show(context)
                                } else if (engine == ReviewMode.SDK.code) {
                                    val manager = ReviewManagerFactory.create(context)
                                    manager.requestReviewFlow()
                                        .addOnCompleteListener(androidx.transition.ReviewRequestListener(12, manager, context))
                                }
                                // The show time is stored whenever both day conditions pass,
                                // whichever kind of prompt the config named.
                                migrate!!.edit().putString("ReviewDialog_LastShowTime", now.toString(10)).apply()
                            }
                        }
                    }
                }
                tBt2 = -1
            }
            // Equals hands evaluation to CalculatorUtils2.execute with a CalculatorAction bound to
            // this instance.
            20 -> { tBt2 = -1; CalculatorUtils2.execute(context, CalculatorAction(this@CalcCore, 2), null) }
            // The "00" key: one zero goes in, then a second one, unless the first call asked for a
            // replay after deleting a selection.
            21 -> {
                if (resultShown) reset()
                tBt2 = insertDigits(cursorPos, 21)
                if (tBt2 == -1) insertDigits(cursorPos, 0)
            }
            22 -> { wrapSelectionInParens(); tBt2 = -1 }
            23 -> { toggleNegate(cursorPos); tBt2 = -1 }
            // Long press on erase: without a selection it deletes everything from the start of the
            // expression up to the caret; otherwise it deletes the selection.
            24 -> {
                if (!tipsDisabled && expression.length > 0) CalculatorUtils2.onClearPressed(context)
                if (inp.expressionSelectionStart == inp.expressionSelectionEnd) {
                    deleteRange(0, inp.expressionSelectionEnd)
                } else {
                    deleteRange(inp.expressionSelectionStart, inp.expressionSelectionEnd)
                }
                tBt2 = -1
            }
            30 -> { moveCursor(0); tBt2 = -1 }
            31 -> { moveCursor(1); tBt2 = -1 }
            32 -> { moveCursor(2); tBt2 = -1 }
            33 -> { moveCursor(3); tBt2 = -1 }
            // Codes 34 and 35 come from the bracket_left and bracket_right tags and insert one
            // explicit '(' or ')'.
            34 -> { insertParen(cursorPos, true); tBt2 = -1 }
            35 -> { insertParen(cursorPos, false); tBt2 = -1 }
            else -> tBt2 = -1
        }

        // A single action uses up the skip.
        if (skipNextRefresh) skipNextRefresh = false
        else updateDisplay()
        // updateDisplay has placed a single caret with setSelection before this point; the
        // replayed code returns itself again only if inputField still reports a selection.
        if (tBt2 != -1) performAction(tBt2)
    }

    // ── Cursor movement ─────────────────────────────────────────────────

    fun moveCursor(direction: Int) {
        // Moves cursorPos one token left or right and then snaps the caret onto the display. Codes
        // 0 and 2 step back and codes 1 and 3 step forward; codes 0 and 1 also jump over a whole
        // number. Any other code only re-syncs the caret.
        val expr = expression
        val len = expr.length

        when (direction) {
            // Up (0) or left (2): one step back, skipping whole tokens
            0, 2 -> {
                if (expr.length > 0) {
                    cursorPos = maxOf(0, cursorPos - 1)
                    val ch = expr[cursorPos]
                    // Landing on the end of a bracketed value, marker or constant moves back to
                    // its opening character, so the cursor sits before the whole token. Example:
                    // in "12+<sin>(" with cursorPos 8, one step left lands on '>' at 7 and then
                    // walks back to '<' at 3.
                    if (ch == ']') {
                        while (expr[cursorPos] != '[' && cursorPos > 0) cursorPos--
                    } else if (ch == '>') {
                        while (expr[cursorPos] != '<' && cursorPos > 0) cursorPos--
                    } else if (ch == '}') {
                        while (expr[cursorPos] != '{' && cursorPos > 0) cursorPos--
                    } else if (direction == 0) {
                        // Skip over the whole number
                        while (cursorPos > 0 &&
                            (expr[cursorPos - 1] in '0'..'9' || expr[cursorPos - 1] == '.') &&
                            (expr[cursorPos] in '0'..'9' || expr[cursorPos] == '.')) {
                            cursorPos--
                        }
                    }
                }
            }
            // Down (1) or right (3): one step forward, skipping whole tokens
            1, 3 -> {
                if (cursorPos < len) {
                    val ch = expr[cursorPos]
                    // Starting at an opener walks forward to its closer, and the final step moves
                    // past it, so the cursor ends up after the whole token.
                    if (ch == '[') {
                        while (expr[cursorPos] != ']' && cursorPos + 1 < len) cursorPos++
                    } else if (ch == '<') {
                        while (expr[cursorPos] != '>' && cursorPos + 1 < len) cursorPos++
                    } else if (ch == '{') {
                        while (expr[cursorPos] != '}' && cursorPos + 1 < len) cursorPos++
                    } else if (direction == 1) {
                        // Skip over the whole number
                        while (cursorPos + 1 < len &&
                            (expr[cursorPos + 1] in '0'..'9' || expr[cursorPos + 1] == '.') &&
                            (expr[cursorPos] in '0'..'9' || expr[cursorPos] == '.')) {
                            cursorPos++
                        }
                    }
                }
                // Clamped so the cursor never passes the end of the expression.
                cursorPos = minOf(len, cursorPos + 1)
            }
            else -> {
                setCursor(findPosition(cursorPos, inputField.length()), save = true)
                return
            }
        }

        // The new index is turned into a display position and back again through setCursor, so a
        // cursor inside a token snaps to a mapped position and the display is refreshed.
        setCursor(findPosition(cursorPos, inputField.length()), save = true)
    }

    fun setPrecision(digits: Int) {
        // Clamps the digit count to the range 1 to 10 and rebuilds both formats; setPrecision(0)
        // uses 1 and setPrecision(12) uses 10. The new formats take effect at the next
        // updateDisplay.
        val fixDigits = digits.coerceIn(1, 10)
        shortFormat = CalculatorUtils.createShortFormat(fixDigits)
        longFormat = CalculatorUtils.createLongFormat(fixDigits)
    }

    fun configureFunctionButton(view: ScrollView, id: Int, text: CharSequence, tag: Int) {
        // Sets up one button of the functions dialog: single-line text, theme, colour, and the
        // integer tag that historyCallback is given along with the click.
        val button = view.findViewById<Button>(id)
        button?.setSingleLine(true)
        button?.setEllipsize(null)
        button?.setHorizontallyScrolling(false)
        button.text = text
        CalculatorUtils2.applyTheme(context, button, themeIndex, 0, 0, 0, 0, true)
        button.setTypeface(Typeface.SANS_SERIF, Typeface.NORMAL)
        button.setTextColor(CalculatorUtils2.getIconColor(themeIndex))
        // The tag is the number passed by handleKey, from 1 to 21.
        button.tag = tag
        button.setOnClickListener(historyCallback)
        button.setSoundEffectsEnabled(soundEnabled)
        // Clearing the tint shows the background set by the theme without any tint over it.
        button.backgroundTintList = null
        button.backgroundTintMode = null
    }

    fun setCursor(position: Int, save: Boolean) {
        // Sets both the display index and cursorPos from a display position. With save false only
        // these two fields change; with save true the caret is also placed, resultShown is cleared
        // and the display is rebuilt.
        selectionIndex = position
        val inp = inputField
        // cursorPos takes the expression index that positionHistory holds for this position, which
        // can differ from the index the caller started from.
        cursorPos = mapToExpressionIndex(position, inp.length())
        if (save) {
            inp.setTextContentUpdated(false)
            inp.setSelection(min(selectionIndex, inp.length()))
            resultShown = false
            updateDisplay()
        }
    }

    fun showErrorToast(k: EvalStatus) {
        // Only ordinals 1, 2 and 3 have a message (divide by zero, overflow and syntax error); any
        // other status shows nothing.
        val stringId = when (k.ordinal) {
            1 -> R.string.calcerrmsg_divide_by_zero
            2 -> R.string.calcerrmsg_overflow
            3 -> R.string.calcerrmsg_syntax_error
            else -> return
        }
        val msg = context.getString(stringId)
        if (!msg.isNullOrEmpty()) {
            val now = System.currentTimeMillis()
            // Shares the 2000 ms rate limit of the digit-limit toasts through
            // CalculatorUtils2.lastToastTime.
            if (CalculatorUtils2.lastToastTime + 2000L < now) {
                Toast.makeText(context, msg, Toast.LENGTH_SHORT).show()
                CalculatorUtils2.lastToastTime = now
            }
        }
    }

}
