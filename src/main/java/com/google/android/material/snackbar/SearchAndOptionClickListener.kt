package com.google.android.material.snackbar

import android.view.View
import app.calculator.ui.OptionItem
import app.calculator.ui.OptionItemType
import app.calculator.ui.ThemedOptionAdapter

/** The app's click listeners, chosen by kind. Kind 4: a ThemedOptionAdapter row makes its value the chosen one. */
class SearchAndOptionClickListener(val kind: Int, val target: Any?, val owner: Any?) : View.OnClickListener {
    override fun onClick(v: View?) {
        when (kind) {
            // Kind 2: the currency picker's clear button empties the search.
            2 -> (target as app.calculator.ui.AlertBuilder).searchBox?.setText("")
            4 -> {
                val item = target as OptionItem
                val adapter = owner as ThemedOptionAdapter
                if (item.type == OptionItemType.OPTION_DATA) adapter.settings.first = item.value
                else adapter.settings.second = item.value
                adapter.notifyDataSetChanged()
            }
        }
    }
}
