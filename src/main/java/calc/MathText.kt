package calc

/**
 * Text leaving a calculator view (copy, cut, share): the shown minus and multiply signs, the
 * division sign and the zero-width spaces of the coloured display become plain operators.
 */
fun String.mathTextRToCal(minusSign: String, multiplySign: String): String =
    replace(minusSign, "-").replace(multiplySign, "*").replace("\u00f7", "/").replace("\u200b", "")
