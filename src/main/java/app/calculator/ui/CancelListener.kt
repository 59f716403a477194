package app.calculator.ui

import callback.DialogAction

/**
 * The time zone reorder dialog's reset icon (kind 0; the argument is the dialog): the dialog
 * closes and reopens with the stored order, as DialogActionDispatcher kind 10 does for the anniversaries.
 */
class CancelListener(private val target: Any?, @Suppress("UNUSED_PARAMETER") kind: Int) : DialogAction {
    override fun invoke(p: Any?): Any? {
        (p as AlertDialogFragment).dismissSafely()
        Thread(TimezoneTask(target as TimeZonePickerFragment, 0, 1)).start()
        return Unit
    }
}
