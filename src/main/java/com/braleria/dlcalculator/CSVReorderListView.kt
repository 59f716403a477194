package com.braleria.dlcalculator

import android.content.Context
import android.graphics.Canvas
import android.graphics.Point
import android.os.SystemClock
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.widget.ListView
import app.calculator.ui.AutoScroller
import app.calculator.ui.DragController
import app.calculator.ui.DropListener
import app.calculator.ui.ReorderScrollAnimator

/**
 * List of the reorder dialogs: a touch-down on a row (through the DragController) lifts it as a
 * floating image that follows the finger; the rows between its start and the row under it move
 * aside to show where it lands. Near the top or bottom third the list scrolls (AutoScroller).
 * On release the image glides into the gap (ReorderScrollAnimator) and the DropListener gets
 * (from, to), both positions in the adapter, `to` counted after the row is taken out.
 */
class CSVReorderListView(context: Context, attrs: AttributeSet?) : ListView(context, attrs) {

    private var dropListener: DropListener? = null
    private var floatViewManager: DragController? = null
    private var dragEnabled = false
    private var floatView: View? = null
    private val scroller = AutoScroller(this)
    private var dropAnimator: ReorderScrollAnimator? = null

    /** Adapter position of the dragged row, and of the gap it would drop into. */
    private var srcPosition = -1
    private var floatPosition = -1
    private var touchOffsetY = 0
    private var lastTouchY = 0

    /** Top-left corner of the floating image, in list coordinates. */
    var floatLocation = Point()
    var floatViewHeight = 0
    var floatViewMid = 0
    var floatViewHalfHeight = 0
    var touchY = 0
    /** Height the dragged row leaves behind in the drop animation's sums (it is hidden, not collapsed). */
    var itemHeight = 1
    var upScrollStartY = 0f
    var downScrollStartY = 0f
    var limitUpBound = 0f
    var limitDownBound = 0f
    /** Pixels per millisecond at the list's edge. */
    var maxScrollSpeed = 0.5f
    var blockLayoutRequests = false

    fun setDropListener(listener: DropListener?) {
        dropListener = listener
    }

    fun setFloatViewManager(manager: DragController?) {
        floatViewManager = manager
    }

    fun setDragEnabled(enabled: Boolean) {
        dragEnabled = enabled
    }

    /** Lifts the row at [position]; [y] is the touch in list coordinates. */
    fun startDrag(position: Int, y: Int): Boolean {
        if (!dragEnabled || floatView != null || dropAnimator != null) return false
        val row = getChildAt(position - firstVisiblePosition) ?: return false
        val view = floatViewManager?.createFloatView(position) ?: return false
        view.measure(
            MeasureSpec.makeMeasureSpec(row.width, MeasureSpec.EXACTLY),
            MeasureSpec.makeMeasureSpec(row.height, MeasureSpec.EXACTLY)
        )
        view.layout(0, 0, row.width, row.height)
        floatView = view
        srcPosition = position
        floatPosition = position
        floatViewHeight = row.height
        floatViewHalfHeight = row.height / 2
        floatLocation.set(row.left, row.top)
        touchOffsetY = y - row.top
        touchY = y
        lastTouchY = y
        floatViewMid = row.top + floatViewHalfHeight
        updateScrollStarts()
        parent?.requestDisallowInterceptTouchEvent(true)
        shiftChildren()
        invalidate()
        return true
    }

    private fun updateScrollStarts() {
        val listHeight = (height - paddingTop - paddingBottom).toFloat()
        upScrollStartY = paddingTop + listHeight / 3f
        downScrollStartY = paddingTop + listHeight * 2f / 3f
        limitUpBound = upScrollStartY - paddingTop
        limitDownBound = paddingTop + listHeight - downScrollStartY
    }

    override fun onTouchEvent(ev: MotionEvent): Boolean {
        if (dropAnimator != null) return true
        if (floatView == null) return super.onTouchEvent(ev)
        when (ev.actionMasked) {
            MotionEvent.ACTION_MOVE -> dragTo(ev.y.toInt())
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                dragTo(ev.y.toInt())
                scroller.stop()
                startDropAnimation()
            }
        }
        return true
    }

    private fun dragTo(y: Int) {
        lastTouchY = touchY
        touchY = y
        val minTop = paddingTop - floatViewHalfHeight
        val maxTop = height - paddingBottom - floatViewHalfHeight
        floatLocation.y = (y - touchOffsetY).coerceIn(minTop, maxOf(minTop, maxTop))
        floatViewMid = floatLocation.y + floatViewHalfHeight
        updateFloatPosition()
        shiftChildren()
        invalidate()

        val minY = Math.min(touchY, floatViewMid + floatViewHalfHeight)
        val maxY = Math.max(touchY, floatViewMid - floatViewHalfHeight)
        val direction = if (scroller.running) scroller.direction else -1
        if (minY > lastTouchY && minY > downScrollStartY && direction != 1) {
            scroller.stop()
            startScrolling(1)
        } else if (maxY < lastTouchY && maxY < upScrollStartY && direction != 0) {
            scroller.stop()
            startScrolling(0)
        } else if (maxY >= upScrollStartY && minY <= downScrollStartY && scroller.running) {
            scroller.stop()
        }
    }

    private fun startScrolling(direction: Int) {
        scroller.direction = direction
        scroller.finished = false
        scroller.lastFrameTime = SystemClock.uptimeMillis()
        scroller.running = true
        postOnAnimation(scroller)
    }

    /** The gap goes to the row whose slot holds the middle of the floating image. */
    private fun updateFloatPosition() {
        if (childCount == 0) return
        var position = firstVisiblePosition + childCount - 1
        for (i in 0 until childCount) {
            if (floatViewMid < getChildAt(i).bottom + dividerHeight / 2) {
                position = firstVisiblePosition + i
                break
            }
        }
        floatPosition = position.coerceIn(0, count - 1)
    }

    /** Hides the dragged row and moves the rows between it and the gap by one row. */
    private fun shiftChildren() {
        val step = (floatViewHeight + dividerHeight).toFloat()
        for (i in 0 until childCount) {
            val child = getChildAt(i)
            val position = firstVisiblePosition + i
            if (floatView == null) {
                child.translationY = 0f
                child.visibility = View.VISIBLE
                continue
            }
            child.visibility = if (position == srcPosition) View.INVISIBLE else View.VISIBLE
            child.translationY = when {
                position in (srcPosition + 1)..floatPosition -> -step
                position in floatPosition until srcPosition -> step
                else -> 0f
            }
        }
    }

    /** Called by AutoScroller and ReorderScrollAnimator after the list or the image moved. */
    fun adjustItem(view: View, position: Int, forceInvalidate: Boolean) {
        // Rows keep their heights (the gap is made by moving them), so the anchor row
        // needs no new place; only the gap follows the image.
        updateFloatPosition()
        shiftChildren()
        if (forceInvalidate) invalidate()
    }

    private fun startDropAnimation() {
        val animator = ReorderScrollAnimator(this)
        animator.dropPosition = floatPosition
        animator.floatPosition = srcPosition
        animator.deltaY = (floatLocation.y - animator.targetTop()).toFloat()
        animator.deltaX = (floatLocation.x - paddingStart).toFloat()
        animator.startTime = SystemClock.uptimeMillis()
        dropAnimator = animator
        postOnAnimation(animator)
    }

    /** Ends the drag and hands the move to the DropListener. */
    fun dropFloatView() {
        val from = srcPosition
        val to = floatPosition
        dropAnimator = null
        floatView = null
        srcPosition = -1
        floatPosition = -1
        shiftChildren()
        if (from >= 0 && to >= 0 && from != to) dropListener?.drop(from, to)
        invalidate()
    }

    public override fun layoutChildren() {
        super.layoutChildren()
        if (floatView != null) shiftChildren()
    }

    override fun requestLayout() {
        if (!blockLayoutRequests) super.requestLayout()
    }

    override fun dispatchDraw(canvas: Canvas) {
        super.dispatchDraw(canvas)
        val view = floatView ?: return
        canvas.save()
        canvas.translate(floatLocation.x.toFloat(), floatLocation.y.toFloat())
        view.draw(canvas)
        canvas.restore()
    }
}
