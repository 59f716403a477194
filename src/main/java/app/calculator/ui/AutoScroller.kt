/*
 * Drives edge auto-scrolling for CSVReorderListView during a drag. Each frame turns how far the
 * touch point or floating view has entered the scroll zone into a speed, multiplies it by the
 * milliseconds since lastFrameTime, and shifts an anchor row by that many pixels through
 * setSelectionFromTop and an immediate layout. It re-posts itself with postOnAnimation until an
 * end of the list is reached, finished becomes true or stop() removes the pending frame.
 */
package app.calculator.ui

import android.os.SystemClock
import com.braleria.dlcalculator.CSVReorderListView
import kotlin.math.roundToInt

/**
 * Scrolls [list] while an item is dragged near its top (direction 0) or bottom edge,
 * re-posting itself every frame until there is nothing left to scroll.
 */
class AutoScroller(@JvmField val list: CSVReorderListView) : Runnable {
    /**
     * Cleared on every exit path here and by stop(); this class never sets it to true.
     */
    @JvmField var running: Boolean = false
    @JvmField var lastFrameTime: Long = 0
    @JvmField var currentTime: Long = 0
    @JvmField var delta: Int = 0
    @JvmField var velocity: Float = 0f
    @JvmField var finished: Boolean? = null
    /**
     * Zero scrolls upward; every other value, including the initial -1, takes the downward branch.
     */
    @JvmField var direction: Int = -1

    override fun run() {
        if (this.finished == true) {
            this.running = false
            return
        }
        val list = this.list
        val firstVisiblePosition = list.firstVisiblePosition
        val lastVisiblePosition = list.lastVisiblePosition
        val itemCount = list.count
        val paddingTop = list.paddingTop
        val height = list.height - paddingTop - list.paddingBottom
        val topBound = Math.min(list.touchY, list.floatViewMid + list.floatViewHalfHeight)
        val bottomBound = Math.max(list.touchY, list.floatViewMid - list.floatViewHalfHeight)
        if (this.direction == 0) {
            val childAt = list.getChildAt(0)
            if (childAt == null) {
                this.running = false
                return
            }
            if (firstVisiblePosition == 0 && childAt.top == paddingTop) {
                this.running = false
                return
            }
            // Fraction grows as bottomBound rises above upScrollStartY; with maxScrollSpeed 0.5
            // and fraction 0.4, velocity is 0.2 px/ms, and a 16 ms frame moves round(3.2) = 3
            // pixels.
            val fraction = (list.upScrollStartY - bottomBound) / list.limitUpBound
            velocity = list.maxScrollSpeed * fraction
        } else {
            val childAt = list.getChildAt(lastVisiblePosition - firstVisiblePosition)
            if (childAt == null) {
                this.running = false
                return
            }
            if (lastVisiblePosition == itemCount - 1 && childAt.bottom <= height + paddingTop) {
                this.running = false
                return
            }
            val fraction = (topBound - list.downScrollStartY) / list.limitDownBound
            velocity = -(list.maxScrollSpeed * fraction)
        }
        currentTime = SystemClock.uptimeMillis()
        val elapsed = (currentTime - this.lastFrameTime).toFloat()
        val distance = (velocity * elapsed).roundToInt()
        delta = distance
        // Scrolling down anchors on the first visible row, scrolling up on the last one
        var nudgedPosition = lastVisiblePosition
        if (distance >= 0) {
            // Clamped to one list height so a long gap since lastFrameTime cannot jump more than a
            // screen.
            delta = Math.min(height, distance)
            nudgedPosition = firstVisiblePosition
        } else {
            delta = Math.max(-height, distance)
        }
        val childAt = list.getChildAt(nudgedPosition - firstVisiblePosition)
        var top = childAt.top + delta

        // Stops row 0 from being pushed below the top padding once the start of the list is
        // reached.
        if (nudgedPosition == 0 && top > paddingTop) {
            top = paddingTop
        }

        list.blockLayoutRequests = true
        list.setSelectionFromTop(nudgedPosition, top - paddingTop)
        list.layoutChildren()
        list.invalidate()
        list.blockLayoutRequests = false
        list.adjustItem(childAt, nudgedPosition, false)

        this.lastFrameTime = this.currentTime
        list.postOnAnimation(this)
    }

    fun stop() {
        this.list.removeCallbacks(this)
        this.running = false
    }
}
