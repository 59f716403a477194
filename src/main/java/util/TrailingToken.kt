package util

/**
 * The repeat of "=": [base] (the shown result, e.g. "[x+b]") followed by its last operation [token]
 * (e.g. "+b"), giving "[x+b]+b".
 */
fun trimTrailingToken(base: String, token: String): String = base + token
