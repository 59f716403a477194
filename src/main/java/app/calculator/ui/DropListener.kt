package app.calculator.ui

/**
 * Drop listener of the reorder dialogs (anniversaries, GPA, history): moves the dropped row in the
 * dialog's adapter. Every kind moves the row the same way.
 */
class DropListener(val adapter: ThemedItemAdapter, val kind: Int) {
    fun drop(from: Int, to: Int) {
        adapter.moveItem(from, to)
    }
}

typealias ReorderDropListener = DropListener
