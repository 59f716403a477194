/*
 * Immutable record for one list entry, compared and copied by all seven fields.
 */
package app.calculator.ui

data class EditorList(
    val type: String,
    val id: String,
    val name: String,
    val description: String,
    val isFavorite: Boolean,
    val isUnused: Boolean,
    val isCustom: Boolean = false
)
