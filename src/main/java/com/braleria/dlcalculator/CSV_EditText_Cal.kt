/*
 * Provides the calculator's expression field, an AppCompatEditText that picks one of three
 * configured text sizes to fit its text and passes cut, paste and hardware keys to listeners set
 * by its owner. Text and width changes run autoSizeText. It measures with the view's own paint and
 * applies a size only when the chosen mode changes. It then re-sets the text and moves the caret
 * to the end with suppressChange raised. onSelectionChanged stores the range in selStart and
 * selEnd and reports it with that flag, which it then clears; the context menu reads the same
 * stored range. When a hardware key listener is set, onKeyPreIme turns key presses into command
 * strings, and secondFunction acts as a shift state that is cleared by shift key-up and by focus
 * changes.
 */
package com.braleria.dlcalculator

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.graphics.Rect
import android.text.TextPaint
import android.util.AttributeSet
import android.util.TypedValue
import android.view.KeyEvent
import android.view.View

import androidx.appcompat.widget.AppCompatEditText

import app.calculator.ui.ActionMenuFilter
import calc.mathTextRToCal

// Callers and layouts name this view CSVCalculatorEditText; CSV_EditText_Cal points at it.
typealias CSV_EditText_Cal = CSVCalculatorEditText

/**
 * Calculator input field. It steps the text size down through three fixed sizes to fit the width,
 * and passes hardware keys and cut, copy, share and paste to the listeners.
 */
open class CSVCalculatorEditText (
    private val context: Context,
    attrs: AttributeSet?
) : AppCompatEditText(context, attrs) {

    /**
     * Cut, copy and share pass these two sign strings to mathTextRToCal together with the selected
     * text.
     */
    var minusSign = "−"
    var multiplySign = "×"

    /**
     * All three sizes start at the size the view got from its attributes. Until the owner sets
     * them apart, every mode shows the same size.
     */
    var defaultTextSize = textSize
    var mediumTextSize = textSize
    var minTextSize = textSize
    /**
     * Holds which size (0 default, 1 medium, 2 minimum) was last applied. It starts at 0, so at
     * first a fit at the default size changes nothing.
     */
    var textSizeMode = 0

    // Called on focus gain
    var refocusListener: (() -> Any?)? = null
    // Called with (selStart, selEnd, suppressChange) on every selection change
    var selectListener: ((Int, Int, Boolean) -> Any?)? = null
    // Called with the new text size mode
    var sizeChangeListener: ((Int) -> Any?)? = null
    // Called with (selStart, selEnd) to delete the cut range
    var cutListener: ((Int, Int) -> Any?)? = null
    // Called with (selStart, selEnd, clip text) to replace the range
    var pasteListener: ((Int, Int, String) -> Any?)? = null
    // Called with the command a hardware key maps to
    private var hardwareKeyListener: ((String) -> Any?)? = null
    // Long press without a selection opens the owner's copy menu for this view
    private var copyMenuListener: ((View) -> Any?)? = null

    /**
     * Set to true while a shift key is down. It selects the alternate command for some keys in
     * onKeyPreIme.
     */
    var secondFunction = false
    /**
     * This is the view's own paint. autoSizeText changes its size while measuring.
     */
    val textPaint: TextPaint? = paint

    /**
     * Raised before programmatic selection changes. onSelectionChanged passes it to selectListener
     * and then clears it, so it applies to one selection change only.
     */
    var suppressChange = false

    /**
     * Assigns the same values as the field initializers. The sizes are read from textSize after
     * the AppCompatEditText constructor has applied the attributes.
     */
    init {
        this.defaultTextSize = textSize
        this.mediumTextSize = textSize
        this.minTextSize = textSize
        this.textSizeMode = 0
        this.minusSign = "−"
        this.multiplySign = "×"
        this.secondFunction = false
        this.suppressChange = false
        this.refocusListener = null
        this.selectListener = null
        this.sizeChangeListener = null
        this.cutListener = null
        this.pasteListener = null
        this.hardwareKeyListener = null
        setEmojiCompatEnabled(false)
        // Installs ActionMenuFilter as the callback for the text-selection action mode.
        customSelectionActionModeCallback = ActionMenuFilter()
    }

    // The sizes under the names the calculator screen sets: the largest is tried first.
    var textSizeXLarge: Float
        get() = defaultTextSize
        set(value) { defaultTextSize = value }
    var textSizeLarge: Float
        get() = mediumTextSize
        set(value) { mediumTextSize = value }
    var textSizeNormal: Float
        get() = minTextSize
        set(value) { minTextSize = value }

    /**
     * Reads the range that onSelectionChanged last stored, not the live selection of the Editable.
     */
    val expressionSelectionStart: Int
        get() = selStart
    val expressionSelectionEnd: Int
        get() = selEnd

    /**
     * Lets the owner flag the next selection change so selectListener receives suppressChange as
     * true.
     */
    fun setTextContentUpdated(updated: Boolean) {
        suppressChange = updated
    }

    /**
     * Sets the same field as setOnHardwareKeyListener.
     */
    fun setHardwareKeyListener(listener: ((String) -> Any?)?) {
        this.hardwareKeyListener = listener
    }

    fun setCopyMenuListener(listener: ((View) -> Any?)?) {
        this.copyMenuListener = listener
    }

    /**
     * With no copy menu listener, or while text is selected, the default long press runs.
     * Otherwise the owner gets this view and the press is consumed.
     */
    override fun performLongClick(): Boolean {
        val listener = copyMenuListener
        if (listener == null || hasSelection()) return super.performLongClick()
        listener(this)
        return true
    }

    fun setOnRefocusListener(listener: (() -> Any?)?) {
        this.refocusListener = listener
    }

    fun setOnSelectListener(listener: ((Int, Int, Boolean) -> Any?)?) {
        this.selectListener = listener
    }

    fun setOnSizeChangeListener(listener: ((Int) -> Any?)?) {
        this.sizeChangeListener = listener
    }

    fun setOnCutListener(listener: ((Int, Int) -> Any?)?) {
        this.cutListener = listener
    }

    fun setOnPasteListener(listener: ((Int, Int, String) -> Any?)?) {
        this.pasteListener = listener
    }

    fun setOnHardwareKeyListener(listener: ((String) -> Any?)?) {
        this.hardwareKeyListener = listener
    }

    final override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        // Only a width change re-fits the text. A change in height alone does not re-run the fit,
        // even though the default size is also checked against the height.
        if (w != oldw)
            this.autoSizeText(this.text, w, h)
    }

    final override fun onTextChanged(text: CharSequence?, start: Int, lengthBefore: Int, lengthAfter: Int) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter)
        // Runs on every edit. Because a size is applied only on a mode change, most calls end
        // after measuring.
        this.autoSizeText(text, this.width, this.height)
    }

    /**
     * The first size whose measured width is strictly below the padded width wins. The default
     * size must also be no taller than the padded height. For example, with w 1000 and padding 20
     * on each side the limit is 960: if the text measures 1000 at the default size and 750 at the
     * medium size, mode 1 is chosen.
     */
    fun autoSizeText(text: CharSequence?, w: Int, h: Int) {
        // A view that has not been laid out, or null text, leaves size and mode unchanged.
        if (w <= 0 || text == null) return

        val textAreaWidth = w - paddingStart - paddingEnd
        val textAreaHeight = h - paddingTop - paddingBottom

        var mode = 0

        // Try the default, medium and minimum sizes in turn; the minimum size is used when nothing else fits
        for (i in 0..2) {
            mode = i
            val testSize = when (i) {
                0 -> this.defaultTextSize
                1 -> this.mediumTextSize
                else -> this.minTextSize
            }

            // If the paint is null, the loop stops at i 0 and mode 0 is kept.
            val paint = this.textPaint ?: break
            // Sets the size of the view's own paint. Because the loop stops at the chosen mode,
            // the paint ends at that mode's size, so it matches the view when the mode is
            // unchanged.
            paint.setTextSize(testSize)
            val textWidth = paint.measureText(text.toString())

            // The height check applies only to the default size. The medium and minimum sizes are
            // tested against width alone, and if neither fits, the loop ends with mode 2.
            if (textWidth < textAreaWidth && (i != 0 || testSize <= textAreaHeight))
                break
        }

        // Each branch does the same steps for its own size. The owner hears the new mode before
        // the text is re-set.
        when (mode) {
            0 -> { // Mode 0: Default Size
                if (this.textSizeMode != 0) {
                    this.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.defaultTextSize)
                    this.textSizeMode = 0
                    this.sizeChangeListener?.invoke(0)
                    // Re-setting the text makes the new size take effect and triggers selection
                    // changes. Because onSelectionChanged clears the flag after each change, it is
                    // raised again before the caret moves to the end.
                    suppressChange = true
                    this.text = this.text
                    suppressChange = true
                    this.setSelection(this.length())
                }
            }

            1 -> { // Mode 1: Medium Size
                if (this.textSizeMode != 1) {
                    this.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.mediumTextSize)
                    this.textSizeMode = 1
                    this.sizeChangeListener?.invoke(1)
                    suppressChange = true
                    this.text = this.text
                    suppressChange = true
                    this.setSelection(this.length())
                }
            }

            else -> { // Mode 2: Min Size
                if (this.textSizeMode != 2) {
                    this.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.minTextSize)
                    this.textSizeMode = 2
                    this.sizeChangeListener?.invoke(2)
                    suppressChange = true
                    this.text = this.text
                    suppressChange = true
                    this.setSelection(this.length())
                }
            }
        }
    }

    /**
     * Focus loss never calls refocusListener. Shift state is cleared on both gain and loss, so a
     * held shift does not carry over a focus change.
     */
    final override fun onFocusChanged(focused: Boolean, direction: Int, previouslyFocusedRect: Rect?) {
        super.onFocusChanged(focused, direction, previouslyFocusedRect)
        refocusListener?.let {
            if (focused) {
                // On gaining focus, the owner pushes its caret again from this field's selection.
                it()
            }
        }
        this.secondFunction = false
    }

    /**
     * Updated only by onSelectionChanged. The context menu slices the text with this pair.
     */
    var selStart = 0
    var selEnd = 0

    /**
     * Runs before the input method sees the key. While a listener is set, every key-down except
     * Back is consumed here, and only the shift keys change state instead of sending a command.
     */
    final override fun onKeyPreIme(keyCode: Int, event: KeyEvent?): Boolean {
        // hardwareKeyListener 가 null 일 경우 아무 처리도 하지 않고 즉시 리턴
        if (hardwareKeyListener != null) {
            return when {
                event?.action == KeyEvent.ACTION_DOWN -> {
                    // Keys missing from this list fall to the final branch. That branch consumes
                    // them without sending any command, so they never reach the editor.
                    when (keyCode) {
                        // Back keeps its default handling. This lets the input method or the
                        // screen close as usual.
                        KeyEvent.KEYCODE_BACK -> super.onKeyPreIme(keyCode, event)

                        KeyEvent.KEYCODE_0 -> {
                            // With shift held, 0 sends "bracket_right" and 9 sends "bracket_left".
                            // Without shift they send the digit.
                            if (secondFunction) {
                                hardwareKeyListener?.invoke("bracket_right")
                            } else {
                                hardwareKeyListener?.invoke("0")
                            }
                            true
                        }
                        // Digits 1 to 4 and 7 send the same command whether or not shift is held.
                        KeyEvent.KEYCODE_1 -> { hardwareKeyListener?.invoke("1"); true }
                        KeyEvent.KEYCODE_2 -> { hardwareKeyListener?.invoke("2"); true }
                        KeyEvent.KEYCODE_3 -> { hardwareKeyListener?.invoke("3"); true }
                        KeyEvent.KEYCODE_4 -> { hardwareKeyListener?.invoke("4"); true }
                        KeyEvent.KEYCODE_5 -> {
                            if (secondFunction) {
                                hardwareKeyListener?.invoke("per")
                            } else {
                                hardwareKeyListener?.invoke("5")
                            }
                            true
                        }
                        KeyEvent.KEYCODE_6 -> {
                            if (secondFunction) {
                                hardwareKeyListener?.invoke("square")
                            } else {
                                hardwareKeyListener?.invoke("6")
                            }
                            true
                        }
                        KeyEvent.KEYCODE_7 -> { hardwareKeyListener?.invoke("7"); true }
                        KeyEvent.KEYCODE_8 -> {
                            if (secondFunction) {
                                hardwareKeyListener?.invoke("multiple")
                            } else {
                                hardwareKeyListener?.invoke("8")
                            }
                            true
                        }
                        KeyEvent.KEYCODE_9 -> {
                            if (secondFunction) {
                                hardwareKeyListener?.invoke("bracket_left")
                            } else {
                                hardwareKeyListener?.invoke("9")
                            }
                            true
                        }

                        KeyEvent.KEYCODE_STAR -> { hardwareKeyListener?.invoke("multiple"); true }

                        KeyEvent.KEYCODE_DPAD_UP -> { hardwareKeyListener?.invoke("cursor_up"); true }
                        KeyEvent.KEYCODE_DPAD_DOWN -> { hardwareKeyListener?.invoke("cursor_down"); true }
                        KeyEvent.KEYCODE_DPAD_LEFT -> { hardwareKeyListener?.invoke("cursor_left"); true }
                        KeyEvent.KEYCODE_DPAD_RIGHT -> { hardwareKeyListener?.invoke("cursor_right"); true }

                        KeyEvent.KEYCODE_COMMA -> { hardwareKeyListener?.invoke("colon_comma"); true }
                        KeyEvent.KEYCODE_PERIOD -> { hardwareKeyListener?.invoke("colon_period"); true }

                        // Shift only sets the flag and sends no command. The matching key-up
                        // clears it.
                        KeyEvent.KEYCODE_SHIFT_LEFT, KeyEvent.KEYCODE_SHIFT_RIGHT -> {
                            secondFunction = true
                            true
                        }

                        // Tab sends "mores", and Tab with shift sends "history".
                        KeyEvent.KEYCODE_TAB -> {
                            if (secondFunction) {
                                hardwareKeyListener?.invoke("history")
                            } else {
                                hardwareKeyListener?.invoke("mores")
                            }
                            true
                        }

                        KeyEvent.KEYCODE_ENTER -> { hardwareKeyListener?.invoke("exe"); true }

                        // Delete sends "erase", and Delete with shift sends "clear".
                        KeyEvent.KEYCODE_DEL -> {
                            if (secondFunction) {
                                hardwareKeyListener?.invoke("clear")
                            } else {
                                hardwareKeyListener?.invoke("erase")
                            }
                            true
                        }

                        KeyEvent.KEYCODE_MINUS -> { hardwareKeyListener?.invoke("minus"); true }

                        // Equals acts like Enter. With shift it sends "plus" instead.
                        KeyEvent.KEYCODE_EQUALS -> {
                            if (secondFunction) {
                                hardwareKeyListener?.invoke("plus")
                            } else {
                                hardwareKeyListener?.invoke("exe")
                            }
                            true
                        }

                        KeyEvent.KEYCODE_SLASH -> { hardwareKeyListener?.invoke("divide"); true }
                        KeyEvent.KEYCODE_PLUS -> { hardwareKeyListener?.invoke("plus"); true }

                        // Escape clears regardless of shift.
                        KeyEvent.KEYCODE_ESCAPE -> {
                            hardwareKeyListener?.invoke("clear")
                            true
                        }

                        // Number-pad digits ignore secondFunction, so they always send the digit.
                        KeyEvent.KEYCODE_NUMPAD_0 -> { hardwareKeyListener?.invoke("0"); true }
                        KeyEvent.KEYCODE_NUMPAD_1 -> { hardwareKeyListener?.invoke("1"); true }
                        KeyEvent.KEYCODE_NUMPAD_2 -> { hardwareKeyListener?.invoke("2"); true }
                        KeyEvent.KEYCODE_NUMPAD_3 -> { hardwareKeyListener?.invoke("3"); true }
                        KeyEvent.KEYCODE_NUMPAD_4 -> { hardwareKeyListener?.invoke("4"); true }
                        KeyEvent.KEYCODE_NUMPAD_5 -> { hardwareKeyListener?.invoke("5"); true }
                        KeyEvent.KEYCODE_NUMPAD_6 -> { hardwareKeyListener?.invoke("6"); true }
                        KeyEvent.KEYCODE_NUMPAD_7 -> { hardwareKeyListener?.invoke("7"); true }
                        KeyEvent.KEYCODE_NUMPAD_8 -> { hardwareKeyListener?.invoke("8"); true }
                        KeyEvent.KEYCODE_NUMPAD_9 -> { hardwareKeyListener?.invoke("9"); true }

                        KeyEvent.KEYCODE_NUMPAD_DIVIDE -> {
                            hardwareKeyListener?.invoke("divide")
                            true
                        }

                        KeyEvent.KEYCODE_NUMPAD_MULTIPLY -> {
                            hardwareKeyListener?.invoke("multiple")
                            true
                        }

                        KeyEvent.KEYCODE_NUMPAD_SUBTRACT -> {
                            hardwareKeyListener?.invoke("minus")
                            true
                        }

                        KeyEvent.KEYCODE_NUMPAD_ADD -> {
                            hardwareKeyListener?.invoke("plus")
                            true
                        }

                        KeyEvent.KEYCODE_NUMPAD_DOT -> {
                            hardwareKeyListener?.invoke("colon_period")
                            true
                        }

                        KeyEvent.KEYCODE_NUMPAD_COMMA -> {
                            hardwareKeyListener?.invoke("colon_comma")
                            true
                        }

                        KeyEvent.KEYCODE_NUMPAD_ENTER, KeyEvent.KEYCODE_NUMPAD_EQUALS -> {
                            hardwareKeyListener?.invoke("exe")
                            true
                        }

                        KeyEvent.KEYCODE_NUMPAD_LEFT_PAREN -> {
                            hardwareKeyListener?.invoke("bracket_left")
                            true
                        }

                        KeyEvent.KEYCODE_NUMPAD_RIGHT_PAREN -> {
                            hardwareKeyListener?.invoke("bracket_right")
                            true
                        }

                        // The dedicated calculator key opens history.
                        KeyEvent.KEYCODE_CALCULATOR -> {
                            hardwareKeyListener?.invoke("history")
                            true
                        }

                        else -> true
                    }
                }

                // KEY_UP 이벤트일 때 shift 상태 해제
                event?.action == KeyEvent.ACTION_UP -> {
                    // Releasing shift clears secondFunction, and the key-up still goes to the
                    // default handling.
                    if (keyCode == KeyEvent.KEYCODE_SHIFT_LEFT || keyCode == KeyEvent.KEYCODE_SHIFT_RIGHT) {
                        secondFunction = false
                        super.onKeyPreIme(keyCode, event)
                    } else if (keyCode == KeyEvent.KEYCODE_ENTER || keyCode == KeyEvent.KEYCODE_NUMPAD_ENTER) {
                        // KEYCODE_ENTER KEYCODE_NUMPAD_ENTER 상태 이벤트는 무조건 소비
                        true
                    } else {
                        // Key-ups other than shift and Enter go to the default handling, as do
                        // events that are neither down nor up.
                        super.onKeyPreIme(keyCode, event)
                    }
                }

                else -> super.onKeyPreIme(keyCode, event)
            }
        } else
            return super.onKeyPreIme(keyCode, event)
    }

    /**
     * Records the selection and hands it to the select listener with suppressChange. The listener
     * moves the panel's caret unless it is a caret already at the panel's cursorPosition. While
     * suppressChange is set, a caret at 0 or at the end of the panel's text is also ignored, since
     * those come from the reassignment and setSelection in autoSizeText.
     */
    final override fun onSelectionChanged(selStart: Int, selEnd: Int) {
        // The stored pair is the range cut, copy, share and paste act on.
        super.onSelectionChanged(selStart, selEnd)
        this.selStart = selStart
        this.selEnd = selEnd
        // The owner receives the flag as it was before this change. It may have been raised by
        // autoSizeText or setTextContentUpdated.
        this.selectListener?.invoke(selStart, selEnd, suppressChange)
        // Clearing here means each raise covers one selection change.
        suppressChange = false
    }

    final override fun onTextContextMenuItem(id: Int): Boolean
    {
        val context: Context? = this.context
        val editable = this.getText()
        // The selected text is computed only when a branch uses it. A null Editable gives an empty
        // string.
        val selectedText by lazy {
            if (editable != null)
                editable.toString()?.substring(this.selStart, this.selEnd) ?: ""
            else ""
        }

        return when (id) {
            // The view does not delete the text itself. cutListener receives the stored range and
            // removes it.
            android.R.id.cut -> {
                val clipboard: ClipboardManager? = context?.let { context.getSystemService(Context.CLIPBOARD_SERVICE) } as? ClipboardManager
                clipboard?.let {
                    // An empty selection puts nothing on the clipboard, but cutListener is still
                    // called. Without a clipboard service neither step runs.
                    if (selectedText.isNotEmpty())
                        it.setPrimaryClip( ClipData.newPlainText( context?.getString(R.string.app_name), selectedText.mathTextRToCal(this.minusSign, this.multiplySign) ))
                    cutListener?.invoke(this.selStart, this.selEnd)
                }
                false
            }
            // Copy puts the converted text on the clipboard under the app name as its label.
            android.R.id.copy -> {
                val clipboard: ClipboardManager? = context?.let { context.getSystemService(Context.CLIPBOARD_SERVICE) } as? ClipboardManager
                clipboard?.let {
                    if (selectedText.isNotEmpty())
                        it.setPrimaryClip(ClipData.newPlainText(context?.getString(R.string.app_name), selectedText.mathTextRToCal(this.minusSign, this.multiplySign)))
                    // After copying, a synthetic Back key-down is sent from the root view. This
                    // happens only when a clipboard service was obtained.
                    rootView.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))
                }
                true
            }
            // The share chooser is opened even for an empty selection, carrying the converted text
            // as plain text.
            android.R.id.shareText -> {
                val shareText = selectedText
                // Any exception from building the intent or starting the chooser is dropped, so
                // the menu action ends with no error shown.
                try{
                    val intent = Intent(Intent.ACTION_SEND).apply {
                        putExtra(Intent.EXTRA_TEXT, shareText.mathTextRToCal(this@CSVCalculatorEditText.minusSign, this@CSVCalculatorEditText.multiplySign))
                        type = "text/plain"
                    }
                    context?.startActivity(Intent.createChooser(intent, context.getString(R.string.app_name)))
                } catch (e: Exception) {
                }
                false
            }
            // Paste and paste-as-plain-text both go through the owner instead of inserting text
            // directly.
            android.R.id.pasteAsPlainText,
            android.R.id.paste -> {
                val clipboard: ClipboardManager? = context?.let { context.getSystemService(Context.CLIPBOARD_SERVICE) } as? ClipboardManager
                // Only the first clip item is read. A clip with no text on that item, or empty
                // text, pastes nothing.
                clipboard?.primaryClip
                    ?.getItemAt(0)
                    ?.text
                    ?.let { clipData ->
                        if (clipData.isNotEmpty()) {
                            // The owner replaces the stored range with the clip text. When that
                            // range is a caret, the text is inserted at the caret.
                            pasteListener?.invoke(this.selStart, this.selEnd, clipData.toString())
                        }
                    }
                false
            }
            else -> super.onTextContextMenuItem(id)
        }
    }

}
