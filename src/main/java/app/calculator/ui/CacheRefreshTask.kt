package app.calculator.ui

/**
 * After an anniversary is saved (kind 0), deleted (1) or reordered (2): closes the dialog and
 * reloads the list.
 */
class CacheRefreshTask(private val dialog: AlertDialogFragment, private val fragment: DateListFragment, private val kind: Int) : Runnable {

    override fun run() {
        dialog.dismissSafely()
        fragment.loadItems()
    }
}
