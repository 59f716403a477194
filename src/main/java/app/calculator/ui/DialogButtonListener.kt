package app.calculator.ui

import callback.DialogAction

/** Cancel of the world clock's add dialog: hides the keyboard and closes the dialog. */
class DialogButtonListener(private val fragment: TimeZonePickerFragment, private val kind: Int) : DialogAction {

    override fun invoke(p: Any?): Any? {
        fragment.context.hideKeyboard(fragment.searchField)
        (p as AlertDialogFragment).dismissSafely()
        return Unit
    }
}
