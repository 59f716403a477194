/*
 * Stores one loan input of a LoanCalculatorFragment and then recalculates. The mode chooses the
 * preference keys (period, price, grace or rate) and the ResultsUpdateTask code that follows. That
 * update always runs on the main thread: directly when already there, otherwise posted through a
 * Handler.
 */
package app.calculator.ui

import android.os.Handler
import android.os.Looper

class PrefsSaveTask(val settings: LoanCalculatorFragment, val value: String, val mode: Int) : Runnable {
    override fun run() {
        when(mode) {
            0 -> {
                // Period, price and grace each save their unit or currency in the same edit; rate
                // saves only the value. If prefs is null, the save is skipped, but the update
                // below still runs.
                settings.prefs?.edit()?.putString(settings.prefKeyPeriod, value)
                    ?.putString(settings.prefKeyPeriodUnit, settings.periodUnit.toString())?.apply()
                // Mode 0 maps to update code 3, mode 1 to 2, mode 2 to 1, and any other mode to 0.
                val task = ResultsUpdateTask(settings, 3)
                if (Looper.myLooper() == Looper.getMainLooper()) {
                    task.run()
                } else {
                    Handler(Looper.getMainLooper()).post(RunnableWrapper(task, 0))
                }
            }
            1 -> {
                settings.prefs?.edit()?.putString(settings.prefKeyPrice, value)
                    ?.putString(settings.prefKeyCurrency, settings.currencyPref)?.apply()
                val task = ResultsUpdateTask(settings, 2)
                if (Looper.myLooper() == Looper.getMainLooper()) {
                    task.run()
                } else {
                    Handler(Looper.getMainLooper()).post(RunnableWrapper(task, 0))
                }
            }
            2 -> {
                settings.prefs?.edit()?.putString(settings.prefKeyGrace, value)
                    ?.putString(settings.prefKeyGraceUnit, settings.graceUnit.toString())?.apply()
                val task = ResultsUpdateTask(settings, 1)
                if (Looper.myLooper() == Looper.getMainLooper()) {
                    task.run()
                } else {
                    Handler(Looper.getMainLooper()).post(RunnableWrapper(task, 0))
                }
            }
            else -> {
                settings.prefs?.edit()?.putString(settings.prefKeyRate, value)?.apply()
                val task = ResultsUpdateTask(settings, 0)
                if (Looper.myLooper() == Looper.getMainLooper()) {
                    task.run()
                } else {
                    Handler(Looper.getMainLooper()).post(RunnableWrapper(task, 0))
                }
            }
        }
    }
}
