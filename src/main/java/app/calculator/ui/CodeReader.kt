package app.calculator.ui

/**
 * Stand-in for the reader that takes hidden entry [index] out of an encoded table (AboutFragment,
 * CallbackDispatcher, MenuDispatcher). The entries stay hidden: it reads nothing and gives "".
 */
class CodeReader {
    fun read(@Suppress("UNUSED_PARAMETER") index: Int, @Suppress("UNUSED_PARAMETER") table: Any?): String = ""

    // MenuDispatcher's name for read.
    fun unpack(index: Int, table: Any?): String = read(index, table)
}

// MenuDispatcher names the reader TextUtils2.
typealias TextUtils2 = CodeReader
