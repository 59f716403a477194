/*
 * Runs one settings-screen step chosen by mode: refreshing the screen, resetting number-locale
 * state, toggling a boolean preference, or building the startup-formula choice list. The toggle
 * and list steps may run on any thread. They hand their UI follow-up to the main looper, running
 * it inline when already on the main thread and posting it otherwise. Each toggle then chains into
 * a new SettingsTask with mode 0 or 1, which only refreshes.
 */
package app.calculator.ui

import android.os.Handler
import android.os.Looper
import app.calc.store.CalcDatabase
import com.braleria.dlcalculator.R
import prefs.PrefsHelper
import tasks.ListChoiceTask

internal class SettingsTask(val screen: HelpScreen, val mode: Int) : Runnable {
    override fun run() {
        when (mode) {
            0 -> {
                screen.refreshSettings()
            }
            1 -> {
                screen.refreshSettings()
            }
            2 -> {
                // Clears the number locale and the system-locale flag and marks a reload as needed
                // before refreshing.
                CalculatorUtils2.numberLocale = null
                CalculatorUtils2.useSystemLocale = false
                CalculatorUtils2.needsReload = true
                screen.refreshSettings()
            }
            3 -> {
                val s = screen.context
                val t = screen.prefs
                // Reads the current value, treating a missing prefs object or a read error as
                // false, and saves the inverse. A stored true becomes false, and a failed read
                // writes true.
                val v = !(try {
                    t?.getBoolean("OpenListWhenStart", false) ?: false
                } catch (e: Exception) {
                    false
                })
                CalculatorUtils2.savePreferences(s, SettingEntry("OpenListWhenStart", v))
                val lt: Runnable = SettingsTask(screen, 0)
                // The refresh touches the UI, so it runs inline on the main thread and is posted
                // to that thread otherwise.
                if (Looper.myLooper() == Looper.getMainLooper()) {
                    lt.run()
                } else {
                    Handler(Looper.getMainLooper()).post { lt.run() }

                }

            }
            4 -> {
                // The database stays open only while the keys load; everything built afterwards
                // needs only the returned strings.
                val db = CalcDatabase(screen.context)
                db.openDatabase(0)
                val oldList = CalculatorUtils2.loadFormulaKeys(screen.requireContext(), db, false)
                val locales = CalculatorUtils2.loadUnusedFormulas(screen.requireContext(), db, false)
                val filteredList = CalculatorUtils2.filterLocaleKeys(screen.requireContext(), oldList, locales)

                db.closeHelper()
                val formulaTitleDataList = ArrayList<String>()
                val formulaTitleList = ArrayList<String>()
                // The two lists stay parallel, with index i in the keys matching the label at i.
                // "LAST" comes first, then the stored keys, then the filtered locale keys.
                formulaTitleDataList.add("LAST")
                formulaTitleList.add(screen.requireContext().getString(R.string.HIS_LAST))
                for (title in oldList) {
                    formulaTitleDataList.add(title)
                    formulaTitleList.add(PickerDialogHelper.getPrefString(screen.requireContext(), title))
                }
                for (title in filteredList) {
                    formulaTitleDataList.add(title)
                    formulaTitleList.add(PickerDialogHelper.getPrefString(screen.requireContext(), title))
                }
                val selectedIndex: Int
                val startupValue = try {
                    screen.requireContext().applicationContext?.let { PrefsHelper.getPreferences(it) }
                        ?.getString("NK_Startup", "LAST") ?: "LAST"
                } catch (e: Exception) {
                    "LAST"
                }
                // indexOf gives -1 when the stored key (default "LAST", as the start reads it) is not
                // among the data keys.
                selectedIndex = formulaTitleDataList.indexOf(startupValue.trim())

                // ListChoiceTask mode 2 gets the labels, the preselected index and the matching
                // keys. A stored "LAST" gives index 0, and an unknown key gives -1.
                val lt: Runnable = ListChoiceTask(screen, formulaTitleList, selectedIndex, formulaTitleDataList, 2)
                if (Looper.myLooper() == Looper.getMainLooper()) {
                    lt.run()
                } else {
                    Handler(Looper.getMainLooper()).post { lt.run() }
                }
            }
            else -> {
                // Any other mode, including negative values, toggles SaveLast the same way and
                // then refreshes through mode 1.
                val s = screen.context
                val t = screen.prefs
                val v = !(try {
                    t?.getBoolean("SaveLast", false) ?: false
                } catch (e: Exception) {
                    false
                })
                CalculatorUtils2.savePreferences(s, SettingEntry("SaveLast", v))
                val lt: Runnable = SettingsTask(screen, 1)
                if (Looper.myLooper() == Looper.getMainLooper()) {
                    lt.run()
                } else {
                    Handler(Looper.getMainLooper()).post { lt.run() }

                }
            }
        }
    }
}
