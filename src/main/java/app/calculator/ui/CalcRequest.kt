package app.calculator.ui

/**
 * What a [CalculatorKeypad] starts with: the current [value] text, the [label] shown beside it
 * (unit or currency) and the most characters the input may hold.
 */
class CalcRequest(@JvmField val value: String, @JvmField val label: String, @JvmField val maxLength: Int)
