package app.calculator.ui

/** Hardware-key listener of CSVGetValueEditText: gets the command the view maps a key to ("0".."9", "exe", "erase", ...). */
fun interface KeyInputHandler {
    fun onKeyInput(input: String)
}
