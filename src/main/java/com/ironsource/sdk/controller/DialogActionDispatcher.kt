package com.ironsource.sdk.controller

import app.calc.store.CalcDatabase
import app.calculator.ui.AlertDialogFragment
import app.calculator.ui.CalendarFragment
import app.calculator.ui.CurrencyScreen
import app.calculator.ui.DateListFragment
import app.calculator.ui.ExpandableListBuilder
import app.core.TaskRunnable
import callback.DialogAction
import com.braleria.dlcalculator.DLCReminder

/**
 * The app's dialog callbacks that R8 merged under this package name; the argument is the dialog.
 * Kind 5: an item-menu dialog was cancelled, its builder's onSelected runs. Kind 10: the
 * anniversary reorder dialog's reset icon, the dialog reopens with the stored order. Kind 13: the
 * ovulation calendar's reset, every record is deleted.
 */
class DialogActionDispatcher(private val target: Any?, private val kind: Int) : DialogAction {

    override fun invoke(p: Any?): Any? {
        when (kind) {
            5 -> (target as ExpandableListBuilder).onSelected?.invoke()
            10 -> {
                (p as AlertDialogFragment).dismissSafely()
                Thread(TaskRunnable(target as DateListFragment, 0, 3)).start()
            }
            // Kind 11: the GPA reorder dialog's reset icon, the dialog reopens with the stored order.
            11 -> {
                (p as AlertDialogFragment).dismissSafely()
                Thread(TaskRunnable(target as CurrencyScreen, 0, 4)).start()
            }
            13 -> {
                val fragment = target as CalendarFragment
                (p as AlertDialogFragment).dismissSafely()
                val worker = Thread {
                    val db = CalcDatabase(fragment.attachedContext)
                    db.openDatabase(1)
                    db.third!!.delete("ovuldatum", null, null)
                    db.closeHelper()
                }
                worker.start()
                try {
                    worker.join()
                } catch (e: InterruptedException) {
                }
                fragment.selectedTime = 0
                fragment.refreshData(false)
                DLCReminder.schedule(fragment.attachedContext)
            }
        }
        return Unit
    }
}
