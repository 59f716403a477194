/*
 * Animates the dragged float view of a CSVReorderListView to its drop slot over 165 ms, reposting
 * itself each animation frame until time runs out or the slot leaves the screen. run measures time
 * from startTime, and the target and travel come from dropPosition, floatPosition, deltaX and
 * deltaY. All of these must hold their values before the first run.
 */
package app.calculator.ui

import android.os.SystemClock
import com.braleria.dlcalculator.CSVReorderListView

/**
 * 드래그한 항목을 놓일 자리로 옮기는 애니메이션
 */
class ReorderScrollAnimator(val listView: CSVReorderListView) : Runnable {

    var startTime = 0L
    /**
     * Only true stops the animation; null and false both let it continue.
     */
    var stopped: Boolean? = null
    var dropPosition = 0
    var floatPosition = 0
    var deltaY = 0f
    var deltaX = 0f
    val duration = 165f
    val accelFactor = 2f
    val linearOffset = -0.5f
    val linearFactor = 2f
    val decelFactor = 2f

    /**
     * Gives the top edge the float view should land at. Dropping on its own slot uses the child's
     * top; dropping above it lands half a divider-plus-item gap higher; dropping below lands half
     * a gap under the child's bottom, less the float view height. Example: divider 2 and item 100
     * give halfGap 51. An off-screen drop child returns -1 and stops the animation.
     */
    fun targetTop() : Int {
        var top = -1
        val firstPosition = listView.firstVisiblePosition
        val halfGap = (listView.dividerHeight + listView.itemHeight) /2
        val child = listView.getChildAt(dropPosition - firstPosition)
        if (child != null) {
            if (dropPosition == floatPosition) {
                top = child.top
            }
            else if (dropPosition < floatPosition) {
                top = child.top - halfGap
            }
            else {
                top = child.bottom + halfGap - listView.floatViewHeight
            }
        }
        else {
            stopped = true
        }
        return top
    }

    fun applyProgress(progress: Float) {
        val top = targetTop()
        val paddingStart = listView.paddingStart

        val offsetY = (listView.floatLocation.y - top).toFloat()
        val offsetX = (listView.floatLocation.x - paddingStart).toFloat()

        val remaining = 1.0f - progress
        // The view moves only when the remaining fraction is smaller than its current distance
        // from the target as a share of the delta, so it never steps away from the target.
        // Example: deltaY 200 and progress 0.75 set y to top + 50.
        if (remaining < kotlin.math.abs(offsetY / deltaY) || remaining < kotlin.math.abs(offsetX / deltaX)) {
            listView.floatLocation.y = top + (deltaY * remaining).toInt()
            listView.floatLocation.x = listView.paddingStart + (deltaX * remaining).toInt()
            val middle = listView.childCount / 2
            val firstPos = listView.firstVisiblePosition
            val middleView = listView.getChildAt(middle)
            if (middleView != null) {
                listView.adjustItem(middleView, firstPos + middle, true)
            }
        }
    }

    override fun run() {
        if (stopped == true) {
            return
        }
        // Time since startTime as a fraction of duration; at 1 or more the view is placed on the
        // target and dropped.
        val elapsed = (SystemClock.uptimeMillis() - startTime) / duration
        if (elapsed >= 1.0f) {
            applyProgress(1.0f)
            listView.dropFloatView()
        } else {
            // Eases in, then out: 2t² below one half and 1 - 2(t - 1)² above it. Example: t 0.25
            // gives 0.125 and t 0.75 gives 0.875.
            val eased = if (elapsed < 0.5f) {
                accelFactor * elapsed * elapsed
            } else if (elapsed < 0.5f) {
                linearOffset + linearFactor * elapsed
            } else {
                val rest = elapsed - 1.0f
                1.0f - decelFactor * rest * rest
            }
            applyProgress(eased)
            listView.run {
                postOnAnimation(this@ReorderScrollAnimator)
            }
        }
    }
}
