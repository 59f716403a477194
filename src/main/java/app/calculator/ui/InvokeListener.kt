package app.calculator.ui

import callback.DialogAction

/**
 * Runs [action] for a dialog. Kind 2: an OK button (closes the dialog first); kind 3: the dialog's dismiss
 * callback (the dialog is already gone).
 */
class InvokeListener(private val action: (() -> Any?)?, private val kind: Int) : DialogAction {
    override fun invoke(arg: Any?): Any? {
        if (kind == 2) (arg as AlertDialogFragment).dismissSafely()
        action?.invoke()
        return Unit
    }
}
