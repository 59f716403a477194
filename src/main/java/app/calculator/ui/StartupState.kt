package app.calculator.ui

/** Process-wide state of the main screen's drawer; cleared when the main screen finishes. */
object StartupState {
    /** The drawer's startup check has run. */
    @JvmField
    var started = false

    /** Code of the calculator on screen. */
    @JvmField
    var token = ""
}

/** The calculator on screen, as openCalculator names it (the same value as StartupState.token). */
object SelectedCalculator {
    @JvmStatic
    var code: String
        get() = StartupState.token
        set(value) { StartupState.token = value }
}
