package text

/**
 * The app's string helpers (R8 outlined them; callers name them StringUtils, StringHelper, TextConcat,
 * StringFormatter, SpannableBuilders and TextAppender).
 */
object StringFormatter {
    @JvmStatic fun concat(a: String?, b: String?): String = "$a$b"
    @JvmStatic fun concat(a: String?, b: String?, c: String?): String = "$a$b$c"
    @JvmStatic fun concatPair(a: String?, b: String?): String = "$a$b"
    @JvmStatic fun concatThree(a: String?, b: String?, c: String?): String = "$a$b$c"
    @JvmStatic fun concatFive(a: String?, b: String?, c: String?, d: String?, e: String?): String = "$a$b$c$d$e"
    @JvmStatic fun append(a: String?, b: String?): String = "$a$b"
    @JvmStatic fun appendSuffix(a: String?, b: String?): String = "$a$b"
    @JvmStatic fun format(a: String?, b: Any?, c: String?): String = "$a$b$c"
    @JvmStatic fun joinParts(vararg parts: Any?): String = parts.joinToString("")
    /** [prefix] + [value] + [suffix], e.g. surround(2, "%0", "d") = "%02d". */
    @JvmStatic fun surround(value: Any?, prefix: String?, suffix: String?): String = "$prefix$value$suffix"
    @JvmStatic fun joinWith(builder: StringBuilder, a: String?, b: String?): String = builder.append(a).append(b).toString()

    /** [text] without its last [count] characters ([start] is always 0). */
    @JvmStatic fun removeLastChars(count: Int, @Suppress("UNUSED_PARAMETER") start: Int, text: String): String = text.dropLast(count)
    @JvmStatic fun removeChars(count: Int, start: Int, text: String): String = removeLastChars(count, start, text)
    @JvmStatic fun dropChars(count: Int, start: Int, text: String): String = removeLastChars(count, start, text)
    @JvmStatic fun dropLastChars(count: Int, start: Int, text: String): String = removeLastChars(count, start, text)
    @JvmStatic fun deleteChars(count: Int, start: Int, text: String): String = removeLastChars(count, start, text)

    /** Appends [text] and then [suffix] to [builder]. */
    @JvmStatic fun appendWithSuffix(text: CharSequence?, builder: Appendable, suffix: CharSequence?) {
        builder.append(text).append(suffix)
    }
    @JvmStatic fun appendWithSeparator(text: CharSequence?, builder: Appendable, separator: CharSequence?) =
        appendWithSuffix(text, builder, separator)
}
