package app.calculator.ui

/** DispatchRunnable2 names the ovulation reminder step without its package. */
typealias ReminderTask = tasks.ReminderTask
