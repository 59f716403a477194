/*
 * Value type for one preference row, whose equality and hash cover every field, including the
 * mutable summary and switch state.
 */
package app.calculator.ui

class PreferenceItem(
    val tag: String,
    val parent: String,
    val title: String,
    var summary: String,
    val isGroup: Boolean,
    val isSwitch: Boolean
) {
    var isSwitchOn: Boolean = false

    /**
     * Changing summary or isSwitchOn changes both the equality and the hash, so the item must not
     * be mutated while it is used as a set or map key.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is PreferenceItem) return false
        if (tag != other.tag) return false
        if (parent != other.parent) return false
        if (isGroup != other.isGroup) return false
        if (title != other.title) return false
        if (summary != other.summary) return false
        if (isSwitch != other.isSwitch) return false
        return isSwitchOn == other.isSwitchOn
    }

    /**
     * Uses the same fields as equals plus a constant true term, so equal items always hash alike.
     */
    override fun hashCode(): Int {
        var result = tag.hashCode() * 31
        result = (result + parent.hashCode()) * 31
        result = (isGroup.hashCode() + result) * 31
        // isEnabled is always true
        result = (true.hashCode() + result) * 31
        result = (result + title.hashCode()) * 31
        result = (result + summary.hashCode()) * 31
        result = (isSwitch.hashCode() + result) * 31
        return isSwitchOn.hashCode() + result
    }

    override fun toString(): String {
        return "PreferenceItem(tag=$tag, parent=$parent, isGroup=$isGroup, isEnabled=true, title=$title, summary=$summary, isSwitch=$isSwitch, isSwitchOn=$isSwitchOn)"
    }
}
