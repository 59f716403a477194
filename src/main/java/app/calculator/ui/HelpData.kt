/*
 * Holds a help entry as a numeric kind and its text; equality compares both fields.
 */
package app.calculator.ui

data class HelpData(val kind: Int, val content: String) {
    // The value part is always 0
    override fun hashCode(): Int = (kind.hashCode() * 31 + content.hashCode()) * 31 + 0.hashCode()

    override fun toString(): String = "HelpData(kind=$kind, content=$content, value=0)"
}
