package app.calculator.ui

import android.view.View

/** The world clock's add button (kind 0) and the search field's clear button (kind 1). */
class ZoneClickListener(private val fragment: TimeZonePickerFragment, private val kind: Int) : View.OnClickListener {

    override fun onClick(view: View?) {
        when (kind) {
            0 -> fragment.showAddZoneDialog()
            else -> fragment.searchField?.setText("")
        }
    }
}
