/*
 * Receives the ovulation-reminder alarm and re-arms it after a reboot. On BOOT_COMPLETED it calls
 * schedule, which reads the reminder time and switch from preferences, checks the database for a
 * recorded period, and then sets or cancels a daily repeating alarm aimed at this same receiver.
 * Any other broadcast runs ReminderTask on a new thread.
 */
package com.braleria.dlcalculator

import android.app.AlarmManager
import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

import app.calc.store.CalcDatabase
import app.calculator.ui.CalculatorUtils
import prefs.PrefsHelper
import java.util.Calendar

import tasks.ReminderTask

class DLCReminder : BroadcastReceiver() {

    override fun onReceive(context: Context?, intent: Intent?) {
        if (intent?.action == "android.intent.action.BOOT_COMPLETED") {
            schedule(context)
        } else {
            if (context != null) {
                Thread(ReminderTask(context, this, 9)).also {
                    it.start()
                    try {
                        // join keeps onReceive from returning until the task ends; an interrupt
                        // only ends the wait early.
                        it.join()
                    } catch (ignored: InterruptedException) {
                    }
                }
            }
        }
    }

    companion object {
        /**
         * Sets the daily ovulation reminder at afc_ovulalarm_time (next occurrence) while it is
         * switched on and a period is recorded; otherwise cancels it.
         */
        @JvmStatic
        fun schedule(context: Context?) {
            context ?: return
            // schedule always builds the intent with the same request code and target, so cancel
            // matches the alarm set earlier.
            val pending = PendingIntent.getBroadcast(context, 0, Intent(context, DLCReminder::class.java),
                PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE)
            val alarmManager = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
            val prefs = PrefsHelper.getPreferences(context)
            // "18:30" splits into "18" and "30"; a part that cannot be parsed falls back to hour 7
            // or minute 0.
            val time = CalculatorUtils.splitToArray(prefs.getString("afc_ovulalarm_time", "07:00"), ':', 2, false)
            val now = Calendar.getInstance()
            val at = Calendar.getInstance()
            at.set(Calendar.HOUR_OF_DAY, CalculatorUtils.parseIntOrDefault(time[0], 7))
            at.set(Calendar.MINUTE, CalculatorUtils.parseIntOrDefault(time[1], 0))
            at.set(Calendar.SECOND, 0)
            at.set(Calendar.MILLISECOND, 0)
            // A time already past today starts tomorrow, so the reminder does not fire at once.
            if (at.before(now)) at.add(Calendar.DATE, 1)
            val db = CalcDatabase(context)
            db.openDatabase(0)
            val cursor = db.queryOvulationPeriods()
            // Only the presence of rows matters, and the cursor and database are closed before the
            // alarm decision.
            val recorded = cursor.count > 0
            cursor.close()
            db.closeHelper()
            if (prefs.getBoolean("afc_ovulalarm_check", false) && recorded) {
                // The alarm first fires at the computed time and then repeats every INTERVAL_DAY.
                alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, at.timeInMillis, AlarmManager.INTERVAL_DAY, pending)
            } else {
                alarmManager.cancel(pending)
            }
        }
    }
}
