package codec

/**
 * Stand-in for the app's hidden-string decoder. The strings stay hidden: it decodes nothing and
 * gives "", so every caller takes its own fallback (empty key, empty store id, the 1970 date).
 */
class Decoder(@Suppress("UNUSED_PARAMETER") kind: Int) {
    fun decode(@Suppress("UNUSED_PARAMETER") text: String?): String = ""
}

// CallbackDispatcher names the decoder TextDecoder.
typealias TextDecoder = Decoder
