package com.bytedance.sdk.component.IL.bg.IL

import android.content.Context
import android.graphics.drawable.Drawable
import android.util.TypedValue
import android.view.View
import android.widget.EditText
import androidx.appcompat.widget.Toolbar
import androidx.core.os.ConfigurationCompat
import app.calculator.ui.CalculatorUtils2
import app.calculator.ui.normalizeSignedDigits
import java.text.DecimalFormat
import java.text.DecimalFormatSymbols
import java.util.Locale

/** The app's small shared helpers (R8 merged them into one class, which it named a_2). */
object SharedHelpers {
    /** [value] in [unit] (TypedValue.COMPLEX_UNIT_*) as pixels. */
    @JvmStatic fun dimensionToPx(context: Context, unit: Int, value: Float): Float =
        TypedValue.applyDimension(unit, value, context.resources.displayMetrics)

    /** Trimmed length of the text; 0 means blank. */
    @JvmStatic fun trimmedLength(text: CharSequence?): Int = text?.trim()?.length ?: 0

    /** The toolbar's navigation icon, which the callers tint with the two colours they pass. */
    @JvmStatic fun toolbarNavigationIcon(toolbar: Toolbar?, @Suppress("UNUSED_PARAMETER") color: Int, @Suppress("UNUSED_PARAMETER") color2: Int): Drawable? =
        toolbar?.navigationIcon

    /** Colours the line [previous] for the theme and returns the next view [id] of [root]. */
    @JvmStatic fun findRelativeView(previous: View?, root: View, theme: Int, id: Int): View? {
        previous?.setBackgroundColor(CalculatorUtils2.getDividerColor(theme))
        return root.findViewById(id)
    }

    /** Appends [digit] to [text]; a lone leading zero (and "00" on an empty text) collapses. */
    @JvmStatic fun appendDigit(text: String, digit: String, hasSign: Boolean): String = normalizeSignedDigits(text + digit, hasSign)

    /** Locale number [index] of the context's configuration. */
    @JvmStatic fun getLocale(context: Context?, index: Int): Locale =
        context?.let { ConfigurationCompat.getLocales(it.resources.configuration)[index] } ?: Locale.getDefault()

    /** Puts the cursor at the end of [edit] (called right after each setText). */
    @JvmStatic fun moveCursorToEnd(edit: EditText?, @Suppress("UNUSED_PARAMETER") same: EditText?) {
        edit?.setSelection(edit.length())
    }

    /** Sets [format] up for [locale]'s symbols, with or without grouping, and its digit counts. */
    @JvmStatic fun configureDecimalFormat(locale: Locale, format: DecimalFormat, grouping: Boolean, minInteger: Int, maxFraction: Int) {
        format.decimalFormatSymbols = DecimalFormatSymbols(locale)
        format.isGroupingUsed = grouping
        format.minimumIntegerDigits = minInteger
        format.maximumFractionDigits = maxFraction
    }
}
