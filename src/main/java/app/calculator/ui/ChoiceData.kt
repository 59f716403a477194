package app.calculator.ui

import android.content.Context
import android.widget.ListView

/**
 * The choice list of the sort dialogs (key, order) and the decimal-places dialogs (places,
 * rounding): the first labels, then [title] heading the second labels, one radio row each
 * (ThemedOptionAdapter). [view] goes into the dialog; the OK listener reads the chosen indexes.
 */
class ChoiceData(context: Context, firstLabels: Array<out String?>, title: String, secondLabels: Array<out String?>) {
    private val choice = ChoicePair(0, 0)
    val view: ListView = ListView(context).apply {
        val items = ArrayList<OptionItem>()
        for (i in firstLabels.indices) items.add(OptionItem(OptionItemType.OPTION_DATA, firstLabels[i] ?: "", i))
        items.add(OptionItem(OptionItemType.MODE_NAME, title, -1))
        for (i in secondLabels.indices) items.add(OptionItem(OptionItemType.MODE_DATA, secondLabels[i] ?: "", i))
        adapter = ThemedOptionAdapter(context, items, choice)
    }

    var firstIndex: Int
        get() = choice.first
        set(value) { choice.first = value }
    var secondIndex: Int
        get() = choice.second
        set(value) { choice.second = value }
    val fromPosition: Int
        get() = firstIndex
    val toPosition: Int
        get() = secondIndex
}

typealias TwoColumnPicker = ChoiceData
