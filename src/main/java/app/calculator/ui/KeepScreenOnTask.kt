/*
 * Saves and applies the keep-screen-on setting for a HelpScreen. Any nonzero mode stores the
 * preference and then passes a mode-0 copy to the main thread. That copy applies the flag to the
 * owner's activity and refreshes the owner.
 */
package app.calculator.ui

import android.os.Handler
import android.os.Looper
import androidx.appcompat.app.AppCompatActivity

class KeepScreenOnTask (val owner: HelpScreen, val enabled: Boolean, val mode: Int) : Runnable {
    override fun run() {
        when(mode) {
            0 -> {
                PickerDialogHelper.setKeepScreenOn(owner.context as? AppCompatActivity, enabled)
                owner.refresh()
            }
            else -> {
                CalculatorUtils2.savePreferences(owner.context, SettingEntry("KeepScreenOn", enabled))
                val task = KeepScreenOnTask(owner, enabled, 0)
                if (Looper.myLooper() == Looper.getMainLooper()) {
                    task.run()
                } else {
                    Handler(Looper.getMainLooper()).post(RunnableWrapper(task, 0))
                }
            }
        }
    }
}
