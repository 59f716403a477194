package app.calculator.ui

/**
 * A row id with its label, as the reorder lists show and save them.
 */
class DateEntry(@JvmField val id: Long, @JvmField val text: CharSequence)
