package app.calculator.ui

// Other names callers use for the app's shared helpers.
typealias ThemeUtils = CalculatorUtils2
typealias ThemeColors = CalculatorUtils2
typealias SpannableBuilders = text.StringFormatter
typealias TextAppender = text.StringFormatter
typealias DialogBuilder = AlertDialogFragment
typealias LocaleUtils = com.bytedance.sdk.component.IL.bg.IL.SharedHelpers
