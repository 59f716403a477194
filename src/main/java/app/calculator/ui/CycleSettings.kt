package app.calculator.ui

/**
 * The ovulation settings dialog's values: period start (month 1..12), cycle and period lengths in
 * days, reminder time, and the reminder and auto-calculation switches.
 */
class CycleSettings {
    @JvmField var year = 0
    @JvmField var month = 0
    @JvmField var day = 0
    @JvmField var cycleLength = 0
    @JvmField var periodLength = 0
    @JvmField var alarmHour = 0
    @JvmField var alarmMinute = 0
    @JvmField var alarmEnabled = false
    @JvmField var autoCalc = false
}
