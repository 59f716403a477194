package app.calculator.ui

/** Kind of a calculation-history entry: kept in the preferences' slots, or protected in table normalhis. */
enum class EntryType {
    NORMAL,
    PROTECTED
}
