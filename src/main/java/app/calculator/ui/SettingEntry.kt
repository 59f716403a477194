package app.calculator.ui

/** One preference to save with CalculatorUtils2.savePreferences: a String or Boolean value under [key]. */
class SettingEntry(@JvmField val key: String, @JvmField val value: Any?)
