package com.braleria.dlcalculator

import android.content.Context
import android.text.TextPaint
import android.util.AttributeSet
import android.util.TypedValue

import androidx.appcompat.widget.AppCompatTextView

// Callers and layouts name this view CSVAutoSizeTextView; the other names point at it.
typealias CSV_TextView_AutoFit = CSVAutoSizeTextView
typealias CSVAutoFitTextView = CSVAutoSizeTextView

open class CSVAutoSizeTextView(context: Context, attrs: AttributeSet?) : AppCompatTextView(context, attrs) {

    var textPaint : TextPaint? = getPaint()
    var currentTextSize = textSize
    /**
     * The size from layout is the ceiling. Every fit starts here, so text can grow back.
     */
    private var maxTextSize = textSize
    /**
     * This is a 10px floor. If maxTextSize is already below it, the size stays at maxTextSize.
     */
    private var minTextSize = 10F

    init {
        initTextSize()
    }

    /**
     * This makes the current textSize both the starting size and the ceiling for later fits.
     */
    fun initTextSize() {
        currentTextSize = textSize
        maxTextSize = textSize
    }

    // Text size control
    fun fitText(availableWidth: Int, text: CharSequence?) {
        // Without a paint, fitting is skipped entirely.
        if (availableWidth <= 0 || text == null || text.isEmpty() || textPaint == null) return

        // Target width without padding
        val targetWidth = availableWidth - (paddingStart + paddingEnd)

        // Set starting text size
        var newTextSize = maxTextSize

        // Decrease text size until the proper width fit
        while (true) {
            textPaint?.setTextSize(newTextSize)
            val currentWidth = textPaint?.measureText(text.toString())?: 0F
            if (currentWidth < targetWidth || newTextSize - 0.5f < minTextSize) break
            newTextSize -= 0.5f
        }

        // Set new text size
        if (currentTextSize != newTextSize) {
            setTextSize(TypedValue.COMPLEX_UNIT_PX, newTextSize)
            currentTextSize = newTextSize
            // Refresh the text to reflect editor changes
            setText(getText())
        }
    }

    /**
     * These are final, so subclasses keep the fitting behavior.
     */
    final override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        if (getWidth() != oldw)
            fitText(getWidth(), getText())
    }

    final override fun onTextChanged(text: CharSequence?, start: Int, lengthBefore: Int, lengthAfter: Int) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter)
        fitText(getWidth(), text)
    }

    fun setMinTextSize(value: Float) {
        minTextSize = value
    }

    /**
     * The new value applies from the next fit only.
     */
    fun setMaxTextSize(value: Float) {
        maxTextSize = value
    }
}
