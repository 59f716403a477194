/*
 * Saves two boolean settings and then runs a RefreshTask on the main thread. Mode 0 saves on the
 * current thread; any other mode restarts this task in mode 0 on a new thread.
 */
package app.calculator.ui

import android.os.Handler
import android.os.Looper
import tasks.RefreshTask
import com.braleria.dlcalculator.ActivityCalculatorList

class SettingsSaveTask(val activity: ActivityCalculatorList, val flags: BooleanArray, val mode: Int) : Runnable {

    override fun run() {
        when (mode) {
            0 -> {
                // flags needs at least two entries: index 0 is saved as ShowTop_Setting and index
                // 1 as ShowTop_Tip.
                CalculatorUtils2.savePreferences(
                    activity, SettingEntry("ShowTop_Setting", flags[0])
                    , SettingEntry("ShowTop_Tip", flags[1])
                )
                val task = RefreshTask(4)
                if (Looper.myLooper() == Looper.getMainLooper()) {
                    task.run()
                } else {
                    Handler(Looper.getMainLooper()).post(RunnableWrapper(task, 0))
                }
            }
            else -> {
                Thread(SettingsSaveTask(activity, flags, 0)).start()
            }
        }
    }
}
