/*
 * Shows a calculation answer as selectable, auto-fitting text whose taps, long presses and copy or
 * share actions are steered by the owning screen. Before a tap becomes a click, two owner
 * callbacks can block it. A long press with no selected text opens the owner's copy menu instead
 * of the default handling. Copy and Share take the selected range, pass it through mathTextRToCal
 * with the view's minus and multiply symbols, and send the result to the clipboard or to a share
 * chooser titled with the app name.
 */
package com.braleria.dlcalculator

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.util.AttributeSet
import android.view.KeyEvent
import android.view.View

import app.calculator.ui.ActionMenuFilter
import calc.mathTextRToCal

// Callers and layouts name this view CSVSelectableTextView; CSV_TextView_Answer points at it.
typealias CSV_TextView_Answer = CSVSelectableTextView

class CSVSelectableTextView(context: Context, attrs: AttributeSet?) : CSV_TextView_AutoFit(context, attrs) {

    private val context: Context = context
    // Asked before a tap counts as a click: the owner reports a selection (true) or not.
    private var actionModeStatusListener: (() -> Any?)? = null
    // Asked before a tap counts as a click; false stops it.
    private var performClickConditionListener: (() -> Any?)? = null
    // Long press without a selection opens the owner's copy menu for this view.
    private var copyMenuListener: ((View) -> Any?)? = null

    init {
        customSelectionActionModeCallback = ActionMenuFilter()
    }

    fun setActionModeStatusListener(listener: (() -> Any?)?) {
        actionModeStatusListener = listener
    }

    fun setPerformClickConditionListener(listener: (() -> Any?)?) {
        performClickConditionListener = listener
    }

    fun setCopyMenuListener(listener: ((View) -> Any?)?) {
        copyMenuListener = listener
    }

    override fun performClick(): Boolean {
        // Only an exact false from the first listener or an exact true from the second blocks the
        // click; an unset listener, or one returning anything else such as Unit, lets it through.
        if (performClickConditionListener?.invoke() == false || actionModeStatusListener?.invoke() == true) return false
        return super.performClick()
    }

    override fun performLongClick(): Boolean {
        val listener = copyMenuListener
        // When no copy-menu listener is set or text is selected, the default long press runs.
        if (listener == null || hasSelection()) return super.performLongClick()
        listener(this)
        return true
    }
    /**
     * Both symbols are passed with the selected text to mathTextRToCal on copy and share, and
     * owners can reassign them.
     */
    var minusSymbol: String = "\u2212"
    var multiplySymbol: String = "\u00D7"

    override fun onTextContextMenuItem(id: Int): Boolean {

        when(id) {
            android.R.id.copy -> {
                // min/max puts the ends in order, so a selection made right to left still gives a
                // forward range.
                val textContext = text?.substring(minOf(selectionStart, selectionEnd), maxOf(selectionStart, selectionEnd))?: ""
                val clipboard = context?.getSystemService(
                        Context.CLIPBOARD_SERVICE
                ) as? ClipboardManager

                // When the selection is empty, the clipboard stays
                // unchanged, but the menu still closes.
                if(textContext.isNotEmpty())
                    // The clip is labelled with the app name and holds the converted text.
                    clipboard?.setPrimaryClip(
                            ClipData.newPlainText(
                                    context?.getString(R.string.app_name) ?: "",
                                    textContext.mathTextRToCal(
                                            minusSymbol,
                                            multiplySymbol
                                    )
                            )
                    )

                // Send close-menu signal
                rootView.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))

                // Returning true marks the item as handled, so the default copy never runs.
                return true
            }
            android.R.id.shareText -> {
                // Uses the same ordered range as Copy.
                val textContext = text?.substring(minOf(selectionStart, selectionEnd), maxOf(selectionStart, selectionEnd))?: ""

                try {
                    // A plain-text ACTION_SEND carrying the converted selection, shown through a
                    // chooser titled with the app name.
                    val shareIntent = Intent(Intent.ACTION_SEND).apply {
                        putExtra(
                                Intent.EXTRA_TEXT, textContext.mathTextRToCal(
                                minusSymbol,
                                multiplySymbol
                        )
                        )
                        type = "text/plain"
                    }
                    context?.startActivity(
                            Intent.createChooser(
                                    shareIntent,
                                    context?.getString(R.string.app_name)?: ""
                            )
                    )

                } catch (e: Exception) { }

                return false
            }
            else -> {
                // All other menu items keep the default behavior.
                return super.onTextContextMenuItem(id)
            }
        }
    }
}
