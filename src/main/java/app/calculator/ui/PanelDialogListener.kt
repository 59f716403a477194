package app.calculator.ui

import callback.DialogAction

/**
 * Buttons of the DatePickerPanel dialog: kind 1 (OK) hands the picked date and time to
 * resultListener; both kinds close the dialog.
 */
class PanelDialogListener(private val panel: DatePickerPanel, private val kind: Int) : DialogAction {

    override fun invoke(p: Any?): Any? {
        if (kind == 1) {
            panel.resultListener?.onBoundsChanged(panel.currentYear, panel.currentMonth, panel.currentDay, panel.hour, panel.minute)
        }
        (p as AlertDialogFragment).dismissSafely()
        return Unit
    }
}
