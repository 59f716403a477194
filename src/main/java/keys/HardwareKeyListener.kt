package keys

// The unit converter and the discount screen name the hardware-key listener so.
typealias HardwareKeyListener = app.calculator.ui.ParcelFileAdapter
