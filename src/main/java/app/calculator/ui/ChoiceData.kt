package app.calculator.ui

import android.content.Context
import android.view.Gravity
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.NumberPicker
import android.widget.TextView

/**
 * Two wheels side by side under a heading, for the sort dialogs (key, order) and the
 * decimal-places dialogs (places, rounding). [view] goes into the dialog; the OK listener reads
 * the chosen indexes.
 */
class ChoiceData(context: Context, firstLabels: Array<out String?>, title: String, secondLabels: Array<out String?>) {
    private val firstPicker = createPicker(context, firstLabels)
    private val secondPicker = createPicker(context, secondLabels)
    val view: LinearLayout = LinearLayout(context).apply {
        orientation = LinearLayout.VERTICAL
        addView(TextView(context).apply {
            text = title
            gravity = Gravity.CENTER
        })
        addView(LinearLayout(context).apply {
            orientation = LinearLayout.HORIZONTAL
            gravity = Gravity.CENTER
            addView(firstPicker)
            addView(secondPicker)
        })
    }

    var firstIndex: Int
        get() = firstPicker.value
        set(value) { firstPicker.value = value }
    var secondIndex: Int
        get() = secondPicker.value
        set(value) { secondPicker.value = value }
    val fromPosition: Int
        get() = firstIndex
    val toPosition: Int
        get() = secondIndex

    private fun createPicker(context: Context, labels: Array<out String?>) = NumberPicker(context).apply {
        minValue = 0
        maxValue = labels.size - 1
        displayedValues = Array(labels.size) { labels[it] ?: "" }
        wrapSelectorWheel = false
        descendantFocusability = ViewGroup.FOCUS_BLOCK_DESCENDANTS
    }
}

typealias TwoColumnPicker = ChoiceData
