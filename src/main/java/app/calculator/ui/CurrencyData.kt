/*
 * An immutable pairing of a code string with a DecimalValue.
 */
package app.calculator.ui

data class CurrencyData(
    val code: String,
    val value: DecimalValue
)
