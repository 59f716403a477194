package app.collections

import app.sorting.SortedArrays
import java.util.ConcurrentModificationException

abstract class ArraySetHelper {

  companion object {
    @JvmField
    val emptyMarker = Any()

    @JvmField
    val deletedMarker = Any()

    /**
     * Returns the index of [key] stored under [hash] in [container], or the bitwise
     * complement of the position where it would be inserted.
     */
    @JvmStatic
    fun indexOf(container: SetContainer, key: Any?, hash: Int): Int {
      // Hashes are kept in ascending order, so equal hashes sit together in one run.
      val N = container.size
      if (N == 0) {
        return -1
      }

      val index: Int
      try {
        index = SortedArrays.binarySearch(N, hash, container.hashes)
      } catch (e: IndexOutOfBoundsException) {
        // probably a concurrent access to the set
        throw ConcurrentModificationException()
      }

      // No key has this hash; the search result already encodes the insert position.
      if (index < 0) {
        return index
      }

      if (key == container.array[index]) {
        return index
      }

      // Keys with the same hash can be foward in the chunk, or backwards, or both.
      var end: Int
      // The forward scan leaves end one past the run of equal hashes, so a miss inserts after the
      // whole run: a run at 3..5 returns the complement of 6, which is -7.
      end = index + 1
      while (end < N && container.hashes[end] == hash) {
        if (key == container.array[end]) {
          return end
        }
        end++
      }

      var i = index - 1
      while (i >= 0 && container.hashes[i] == hash) {
        if (key == container.array[i]) {
          return i
        }
        i--
      }

      // Key not found: return the complement of the end of the hash chain.
      return end.inv()
    }
  }
}
