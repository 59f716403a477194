package app.calculator.ui

/** The history list's owner: redraws the list after its entries changed (edit, protect, reorder, delete, clear). */
fun interface ItemCallback {
    fun onItemsChanged()
}
