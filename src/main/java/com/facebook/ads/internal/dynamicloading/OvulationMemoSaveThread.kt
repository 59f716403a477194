package com.facebook.ads.internal.dynamicloading

import android.widget.EditText
import app.calculator.ui.CalendarFragment
import app.calculator.ui.PeriodEditTask
import java.util.Calendar
import kotlin.jvm.internal.Ref

/**
 * The app's worker thread under this package name. Kind 1 (the ovulation calendar's text input
 * from the menu) saves the text as the memo of the selected day, or of today when none is selected.
 */
class OvulationMemoSaveThread(private val kind: Int, private val fragment: CalendarFragment, private val input: EditText) : Thread() {

    override fun run() {
        when (kind) {
            1 -> {
                val c = Calendar.getInstance()
                if (fragment.selectedTime != 0L) c.timeInMillis = fragment.selectedTime
                PeriodEditTask(input, fragment, Ref.LongRef(), c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1,
                    c.get(Calendar.DAY_OF_MONTH), null).run()
            }
        }
    }
}
