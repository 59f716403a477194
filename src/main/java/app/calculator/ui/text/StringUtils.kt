package app.calculator.ui.text

// The string helpers are text.StringFormatter.
typealias StringUtils = text.StringFormatter
