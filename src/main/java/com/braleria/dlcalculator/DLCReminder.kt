package com.braleria.dlcalculator

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

import androidx.work.r_2

import tasks.ReminderTask

class DLCReminder : BroadcastReceiver() {

    override fun onReceive(context: Context?, intent: Intent?) {
        if (intent?.action == "android.intent.action.BOOT_COMPLETED") {
            r_2.E(context)
        } else {
            if (context != null) {
                // Joining makes onReceive wait until the task ends; if the wait is interrupted,
                // the receiver returns anyway.
                Thread(ReminderTask(context, this, 9)).also {
                    it.start()
                    try {
                        it.join()
                    } catch (ignored: InterruptedException) {
                    }
                }
            }
        }
    }
}
