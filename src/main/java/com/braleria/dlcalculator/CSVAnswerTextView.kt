/*
 * Replaces the copy and share actions of the text's context menu, so that the selected text is
 * converted with mathTextRToCal, using this view's minus and times symbols, before it reaches the
 * clipboard or a share chooser; every other menu id goes to the superclass.
 */
package com.braleria.dlcalculator

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.util.AttributeSet
import android.view.KeyEvent

import calc.mathTextRToCal

class CSVAnswerTextView(val ownerContext: Context, attrs: AttributeSet?) :
    CSVAutoFitTextView(ownerContext, attrs) {

    var minusSymbol: String = "\u2212"
    var timesSymbol: String = "\u00d7"

    override fun onTextContextMenuItem(id: Int): Boolean {
        when (id) {
            android.R.id.copy -> {
                // The bounds are ordered with minOf and maxOf because the selection start can come
                // after its end; an empty selection gives an empty string, and then no clip is
                // set.
                val str = text?.toString()?.substring(minOf(selectionStart, selectionEnd), maxOf(selectionStart, selectionEnd)) ?: ""
                val clipboard = ownerContext.getSystemService(Context.CLIPBOARD_SERVICE) as? ClipboardManager
                if (str.isNotEmpty() && clipboard != null) {
                    val label = ownerContext.getString(R.string.app_name)
                    clipboard.setPrimaryClip(
                        ClipData.newPlainText(
                            label,
                            str.mathTextRToCal(minusSymbol, timesSymbol)
                        )
                    )
                }
                // A back key-down is sent from the root view and true is returned, whether or not
                // a clip was set.
                rootView.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))
                return true
            }
            android.R.id.shareText -> {
                val str = text?.toString()?.substring(minOf(selectionStart, selectionEnd), maxOf(selectionStart, selectionEnd)) ?: ""
                try {
                    val sendIntent = Intent(Intent.ACTION_SEND)
                    sendIntent.putExtra(
                        Intent.EXTRA_TEXT,
                        str.mathTextRToCal(minusSymbol, timesSymbol)
                    )
                    sendIntent.type = "text/plain"
                    ownerContext.startActivity(
                        Intent.createChooser(
                            sendIntent,
                            ownerContext.getString(R.string.app_name)
                        )
                    )
                } catch (e: Exception) {
                }
                // False is returned even after the chooser starts, and any exception from building
                // or starting it is dropped.
                return false
            }
        }
        return super.onTextContextMenuItem(id)
    }
}
