package app.calculator.widget

/**
 * Asked by a selectable text view before a tap counts as a click (false stops it). Kind 2, the
 * calculator's preview, always lets the tap through: a selection there is reported by its action-mode
 * status listener instead.
 */
class PerformClickCondition(private val kind: Int) : () -> Any? {
    override fun invoke(): Any? = true
}
