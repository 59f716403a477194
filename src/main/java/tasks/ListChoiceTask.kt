package tasks

import app.calculator.ui.AlertDialogFragment
import app.calculator.ui.CalculatorUtils2
import app.calculator.ui.HelpScreen
import app.calculator.ui.PickerDialogHelper
import app.calculator.ui.SettingEntry
import app.calculator.ui.SettingsTask
import com.braleria.dlcalculator.R

/**
 * Shows a settings choice list (titles, with [selected] marked) on the main thread; the value at the
 * chosen index is stored. Kind 2 is the startup calculator ("NK_Startup").
 */
class ListChoiceTask(
    val screen: HelpScreen,
    val titles: ArrayList<String>,
    val selected: Int,
    val values: ArrayList<String>,
    val kind: Int
) : Runnable {
    override fun run() {
        val context = screen.context ?: return
        val dialog = PickerDialogHelper.createColorDialog(context)
        dialog.setTitleRes(R.string.pref_startup)
        dialog.setSingleChoiceItems(titles.toTypedArray<CharSequence>(), selected) { d: Any?, index: Any? ->
            when (kind) {
                2 -> CalculatorUtils2.savePreferences(context, SettingEntry("NK_Startup", values[index as Int]))
            }
            (d as AlertDialogFragment).dismissSafely()
            SettingsTask(screen, 0).run()
            null
        }
        dialog.setNegativeButtonRes(android.R.string.cancel, null)
        dialog.showFromContext(context)
    }
}
