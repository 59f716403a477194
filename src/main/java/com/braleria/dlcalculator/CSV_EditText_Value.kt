/*
 * Turns an AppCompatEditText into the calculator's input line, where touches, long presses and
 * hardware keys go to callbacks set by the owner instead of editing the text directly. A
 * touch-down starts a main-thread timer that reports a long press unless the touch-up cancels it
 * first. Keys are caught before the input method and turned into command strings for a
 * KeyInputHandler, with a shift state kept between key events. Each width or text change shrinks
 * the font in half-pixel steps from the starting size until the text fits, but never below 60
 * percent of that size.
 */
package com.braleria.dlcalculator

import android.content.Context
import android.graphics.Rect
import android.os.Handler
import android.os.Looper
import android.text.TextPaint
import android.util.AttributeSet
import android.util.TypedValue
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View

import androidx.appcompat.widget.AppCompatEditText

import app.calculator.ui.KeyInputHandler

// Callers and layouts name this view CSVGetValueEditText; CSV_EditText_Value points at it.
typealias CSV_EditText_Value = CSVGetValueEditText

// EditText for calculation Editor
class CSVGetValueEditText(context: Context, attrs: AttributeSet?) : AppCompatEditText(context, attrs) {
    val longPressDelayMs = 500L
    /**
     * -1 means no press is in progress. ACTION_DOWN starts the timer only from that state, so a
     * second touch-down before ACTION_UP posts no second runnable.
     */
    var pressStartTime: Long = -1L
    // Runs only while the press is held (ACTION_UP removes it), and reports the long press.
    val longPressRunnable = Runnable { auxListener?.invoke(this) }
    private val context: Context

    var touchListener : ((View) -> Any?)? = null
    var auxListener: ((View) -> Any?)? = null
    private var keyListener: KeyInputHandler? = null
    var longPressHandler: Handler? = null
    /**
     * getPaint() returns the view's own paint, and fitTextToWidth sets trial sizes on it to
     * measure the text.
     */
    var textPaint : TextPaint? = getPaint()
    /**
     * All three sizes are in pixels, as textSize reports them; with a starting size of 40 px,
     * minTextSize is 24 px.
     */
    var currentTextSize = textSize
    var defaultTextSize = textSize
    var minTextSize = textSize*0.6F

    init {
        this.context= context
    }

    // Current text, or an empty string
    fun getTextString() : String {
        return (text?.toString()?: "")
    }

    fun getPlainText(): String = getTextString()

    fun getValueText(): String = getTextString()

    // Called on every touch-down
    fun setSimpleClickListener(listener: ((View) -> Any?)?) {
        touchListener = listener
    }

    // Called after a press held for longPressDelayMs
    fun setLongClickListener(listener: ((View) -> Any?)?) {
        auxListener = listener
    }

    /**
     * While no handler is set, onKeyPreIme passes every key straight to the default handling.
     */
    fun setHardwareKeyListener(listener: KeyInputHandler?) {
        keyListener = listener
    }

    // Disable emoji compat
    init {
        setEmojiCompatEnabled(false)
    }

    // Text size control
    fun fitTextToWidth(availableWidth: Int, text: CharSequence?) {
        // With empty text the current size stays as it is rather than going back to
        // defaultTextSize.
        if (availableWidth <= 0 || text == null || text.isEmpty()) return

        // Target width without padding
        val targetWidth = availableWidth - (paddingStart + paddingEnd)

        // Set starting text size
        var newTextSize = defaultTextSize

        // Decrease text size until the proper width fit
        while (true) {
            textPaint?.setTextSize(newTextSize)
            // If the paint is missing, the loop ends at once and the size falls back to
            // defaultTextSize.
            val currentWidth = textPaint?.measureText(text.toString())?: break
            // The loop stops once the text fits or one more step would go below the minimum. From
            // 40 px with a 24 px minimum it tries 40, 39.5 and so on down to 24.0, where 23.5
            // would be below 24, so 24.0 is the smallest result even if the text still overflows.
            if (currentWidth < targetWidth || newTextSize - 0.5f < minTextSize) break
            newTextSize -= 0.5f
        }

        // Set new text size
        if (currentTextSize != newTextSize) {
            // Pixel units match the measured sizes. Comparing with currentTextSize stops the loop
            // from repeating: setText fires onTextChanged, whose second fit reaches the same size
            // and does nothing.
            setTextSize(TypedValue.COMPLEX_UNIT_PX, newTextSize)
            currentTextSize = newTextSize
            // Refresh the text to reflect editor changes
            setText(getText())
        }
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        // Fitting depends only on width, so a change in height alone skips it.
        if (w != oldw)
            fitTextToWidth(w, getText())
    }

    override fun onTextChanged(text: CharSequence?, start: Int, lengthBefore: Int, lengthAfter: Int) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter)
        // Runs on every edit, including the setText done inside fitTextToWidth.
        fitTextToWidth(getWidth(), text)
    }

    // Override the onKey-method to handle accelerator keys
    var shiftPressed = false

    override fun onFocusChanged(focused: Boolean, direction: Int, previouslyFocusedRect: Rect?) {
        super.onFocusChanged(focused, direction, previouslyFocusedRect)
        // Shift is cleared on any focus change, so it never carries over into the next focus.
        shiftPressed = false
    }

    override fun onKeyPreIme(keyCode: Int, event: KeyEvent?): Boolean {
        keyListener?.let {
            // With a handler set, the return true below consumes every key-down, mapped or not,
            // except the two codes that go to super, so the IME never sees them.
            if(event?.action == KeyEvent.ACTION_DOWN) {
                when (keyCode) {
                    161, 160, // ENTER / EQUALS
                    66, 70   -> it.onKeyInput("exe")
                    // The same key sends calc while shift is held and tab otherwise; the erase key
                    // further down likewise switches between clear and erase.
                    61       -> if(shiftPressed) it.onKeyInput("calc") else it.onKeyInput("tab")
                    21       -> it.onKeyInput("cursor_left")
                    22       -> it.onKeyInput("cursor_right")
                    69, 156  -> it.onKeyInput("minus")
                    7, 144   -> it.onKeyInput("0")
                    8, 145   -> it.onKeyInput("1")
                    9, 146   -> it.onKeyInput("2")
                    10, 147  -> it.onKeyInput("3")
                    11, 148  -> it.onKeyInput("4")
                    12, 149  -> it.onKeyInput("5")
                    13, 150  -> it.onKeyInput("6")
                    14, 151  -> it.onKeyInput("7")
                    15, 152  -> it.onKeyInput("8")
                    16, 153  -> it.onKeyInput("9")
                    67       -> it.onKeyInput(if (shiftPressed) "clear" else "erase")
                    4, 111   -> return super.onKeyPreIme(keyCode, event)
                    19       -> it.onKeyInput("cursor_up")
                    20       -> it.onKeyInput("cursor_down")
                    210      -> it.onKeyInput("calc")
                    55, 159  -> it.onKeyInput("colon_comma")
                    56, 158  -> it.onKeyInput("colon_period")
                    30       -> it.onKeyInput("alpha_b")
                    46       -> it.onKeyInput("alpha_r")
                    33       -> it.onKeyInput("alpha_e")
                    34       -> it.onKeyInput("alpha_f")
                    32       -> it.onKeyInput("alpha_d")
                    31       -> it.onKeyInput("alpha_c")
                    29       -> it.onKeyInput("alpha_a")
                    54       -> it.onKeyInput("alpha_z")
                    // The shift codes only update the state and send no command.
                    59, 60   -> { shiftPressed = true; return true }
                }
                return true
            } else if(event?.action == KeyEvent.ACTION_UP) {
                when (keyCode) {
                    // On key-up, only the shift release and two of the execute codes are handled
                    // here; every other key-up goes to super.
                    59, 60 -> shiftPressed = false
                    66,160 -> return true
                }
            }
        }
        return super.onKeyPreIme(keyCode, event)
    }

    override fun performClick(): Boolean {
        return super.performClick()
    }

    override fun onTouchEvent(event: MotionEvent?): Boolean {
        if (event?.action == MotionEvent.ACTION_DOWN) {
            // Start the long-press timer
            if(pressStartTime == -1L) {
                pressStartTime = System.currentTimeMillis()
                if(longPressHandler == null)
                    // The handler is created on first use on the main looper, so the long-press
                    // runnable runs on the UI thread.
                    longPressHandler= Handler(Looper.getMainLooper())

                longPressHandler?.postDelayed(
                        longPressRunnable,
                        longPressDelayMs
                )
            }
            // touchListener fires on every touch-down, whether or not a timer was started.
            touchListener?.invoke(this)
        } else if (event?.action == MotionEvent.ACTION_UP) {
            pressStartTime = -1
            if(longPressHandler == null)
                // Creating the handler here too means removeCallbacks has a handler even if no
                // touch-down was seen.
                longPressHandler= Handler(Looper.getMainLooper())

            longPressHandler?.removeCallbacks(longPressRunnable)
            // A release becomes a click through performClick. super.onTouchEvent is never called,
            // so the EditText's own touch handling does not run.
            performClick()
        }

        // Consuming every event keeps the rest of each gesture coming to this view.
        return true
    }
}
