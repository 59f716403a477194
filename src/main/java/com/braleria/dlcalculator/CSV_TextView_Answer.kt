package com.braleria.dlcalculator

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.util.AttributeSet
import android.view.KeyEvent

import util.Regexes

class CSV_TextView_Answer(context: Context, attrs: AttributeSet) : CSV_TextView_AutoFit(context, attrs) {

    private val context: Context = context
    /**
     * These symbols are passed to the formatter for copied and shared text.
     */
    var minusSymbol: String = "\u2212"
    var multiplySymbol: String = "\u00D7"

    override fun onTextContextMenuItem(id: Int): Boolean {

        when(id) {
            android.R.id.copy -> {
                // Only the selection is used. With start equal to end, the string is empty.
                val textContext = text?.substring(selectionStart, selectionEnd)?: ""
                val clipboard = context?.getSystemService(
                        Context.CLIPBOARD_SERVICE
                ) as? ClipboardManager

                // When Regexes.isEmptyText reports the selection empty, the clipboard stays
                // unchanged, but the menu still closes.
                if(!Regexes.isEmptyText(textContext))
                    clipboard?.setPrimaryClip(
                            ClipData.newPlainText(
                                    context?.getString(R.string.app_name) ?: "",
                                    Regexes.toFormattedString(
                                            textContext,
                                            minusSymbol,
                                            multiplySymbol
                                    )
                            )
                    )

                // Send close-menu signal
                rootView.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))

                // Returning true keeps the default copy from also running.
                return true
            }
            android.R.id.shareText -> {
                val textContext = text?.substring(selectionStart, selectionEnd)?: ""

                try {
                    // The chooser is titled with the app name and asks for a target every time.
                    val shareIntent = Intent(Intent.ACTION_SEND).apply {
                        putExtra(
                                Intent.EXTRA_TEXT, Regexes.toFormattedString(
                                textContext,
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
                return super.onTextContextMenuItem(id)
            }
        }
    }
}
