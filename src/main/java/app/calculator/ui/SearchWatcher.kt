package app.calculator.ui

import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.ImageButton

/**
 * The world clock's zone search: stores the query, shows the clear button while there is text,
 * and refilters the results.
 */
class SearchWatcher(private val fragment: TimeZonePickerFragment, private val clearButton: ImageButton) : TextWatcher {

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

    override fun afterTextChanged(s: Editable?) {
        fragment.searchText = s?.toString() ?: ""
        clearButton.visibility = if (fragment.searchText.isEmpty()) View.INVISIBLE else View.VISIBLE
        fragment.loadZonesIfNeeded()
    }
}
