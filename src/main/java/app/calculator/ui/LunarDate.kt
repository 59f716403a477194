package app.calculator.ui

/** A Korean lunar date; isLeap marks the leap month that follows the regular month of that number. */
data class LunarDate(val year: Int, val month: Int, val day: Int, val isLeap: Boolean)
