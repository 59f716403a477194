package app.calculator.ui

import actions.ActionRunnable

/**
 * OK of the GPA course delete confirm (MenuActionHandler): deletes the row on a worker thread;
 * ActionRunnable kind 3 refreshes the screen and closes [dialog].
 */
class GpaDeleteListener(val screen: CurrencyScreen, val position: Int, val dialog: AlertDialogFragment) : (Any?) -> Any? {
    override fun invoke(p: Any?): Any? {
        Thread(ActionRunnable(screen, dialog, position, 3)).start()
        return Unit
    }
}
