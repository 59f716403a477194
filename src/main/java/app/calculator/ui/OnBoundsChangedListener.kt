package app.calculator.ui

/**
 * Receives the date and time chosen in a DatePickerPanel (month 1..12, hour 0..23).
 */
interface OnBoundsChangedListener {
    fun onBoundsChanged(year: Int, month: Int, day: Int, hour: Int, minute: Int)
}
