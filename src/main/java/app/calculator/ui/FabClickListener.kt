package app.calculator.ui

import android.view.View

/** The anniversary list's add button (kind 0) and empty-list card (kind 1): a new record. */
class FabClickListener(private val fragment: DateListFragment, private val kind: Int) : View.OnClickListener {

    override fun onClick(view: View?) {
        fragment.showEditDialog(0, true)
    }
}
