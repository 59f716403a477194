/*
 * Pairs a date string with an integer status as an immutable value.
 */
package app.calculator.ui

data class OvulationDateStatus(
    val date: String,
    val status: Int
)
