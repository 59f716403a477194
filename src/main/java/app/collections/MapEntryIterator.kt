/*
 * Iterates an ArrayMap by index while acting as its own Map.Entry, so next() returns this same
 * object. key, value, setValue, equals and hashCode read the slot at the current index. entryValid
 * is set by next() and cleared by remove(), so reading the entry or calling remove again before
 * the next next() throws IllegalStateException. lastIndex is fixed at construction and only
 * lowered by remove().
 */
package app.collections

import androidx.collection.ArrayMap

// The container is androidx.collection's array map (size, keyAt, valueAt, setValueAt, removeAt).
typealias MapContainer = ArrayMap<Any?, Any?>

/**
 * Iterator over a [MapContainer] that returns itself as the entry at the current position.
 */
class MapEntryIterator(container: MapContainer)
  : Iterator<Any?>, MutableIterator<Any?>, MutableMap.MutableEntry<Any?, Any?> {

  val container: MapContainer
  var index: Int
  var lastIndex: Int
  var entryValid: Boolean = false

  init {
    this.container = container
    index = -1
    lastIndex = container.size - 1
  }

  override fun hasNext(): Boolean {
    return index < lastIndex
  }

  override fun next(): Any? {
    if (!hasNext()) {
      throw NoSuchElementException()
    }
    ++index
    entryValid = true
    return this
  }

  override fun remove() {
    if (!entryValid) {
      throw IllegalStateException()
    }
    container.removeAt(index)
    // Stepping both bounds back keeps the element that shifted into the removed slot next in line.
    // For example, with size 3, removing at index 1 leaves index 0 and lastIndex 1.
    --index
    --lastIndex
    entryValid = false
  }

  override val key: Any?
    get() = if (entryValid) {
      container.keyAt(index)
    } else {
      throw IllegalStateException(NOT_SUPPORTED)
    }

  override val value: Any?
    get() = if (entryValid) {
      container.valueAt(index)
    } else {
      throw IllegalStateException(NOT_SUPPORTED)
    }

  override fun setValue(newValue: Any?): Any? {
    return if (entryValid)
      container.setValueAt(index, newValue)
    else {
      throw IllegalStateException(NOT_SUPPORTED)
    }
  }

  override fun equals(other: Any?): Boolean {
    if (!entryValid) {
      throw IllegalStateException(NOT_SUPPORTED)
    }
    return if (other !is Map.Entry<*, *>) {
      false
    } else {
      other.key == container.keyAt(index)
          && other.value == container.valueAt(index)
    }
  }

  override fun hashCode(): Int {
    if (!entryValid) {
      throw IllegalStateException(NOT_SUPPORTED)
    }

    val key: Any? = container.keyAt(index)
    val value: Any? = container.valueAt(index)
    // This follows the Map.Entry hash rule: key hash xor value hash, with null counted as 0.
    return (key?.hashCode() ?: 0) xor (value?.hashCode() ?: 0)
  }

  override fun toString(): String {
    // Reading key or value here throws when no entry is current.
    return key.toString() + "=" + value
  }

  companion object {
    private const val NOT_SUPPORTED =
      "This container does not support retaining Map.Entry objects"
  }
}
