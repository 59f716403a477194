/*
 * Dialog action that casts its argument to AlertDialogFragment and runs PeriodEditTask on a new
 * thread with the input, dates and dialog. It blocks the caller until that thread ends, ignores
 * interruption and returns Unit.
 */
package app.calculator.ui

import android.widget.EditText
import callback.DialogAction
import kotlin.jvm.internal.Ref

class EditTextCallback(
    val input: EditText,
    val owner: CalendarFragment,
    val savePeriod: Ref.LongRef,
    val year: Int,
    val month: Int,
    val day: Int
) : DialogAction {
    override fun invoke(p1: Any?): Any? {
        val dialog = p1 as AlertDialogFragment
        val mT = Thread(PeriodEditTask(input, owner, savePeriod, year, month, day, dialog))
        mT.start()
        try {
            mT.join()
        } catch (e: InterruptedException) {

        }
        return Unit
    }
}
