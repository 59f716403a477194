package app.calculator.ui

import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.MotionEvent
import android.view.View
import android.widget.AbsListView
import android.widget.ImageView
import com.braleria.dlcalculator.CSVReorderListView

/**
 * Starts a drag on the row touched in a CSVReorderListView and makes the floating image of that
 * row, drawn over [floatBackgroundColor].
 */
class DragController(val list: CSVReorderListView) : View.OnTouchListener {
    var floatBackgroundColor = 0
    var floatColor: Int
        get() = floatBackgroundColor
        set(value) { floatBackgroundColor = value }

    override fun onTouch(v: View?, event: MotionEvent): Boolean {
        if (event.actionMasked == MotionEvent.ACTION_DOWN) {
            val position = list.pointToPosition(event.x.toInt(), event.y.toInt())
            if (position != AbsListView.INVALID_POSITION) list.startDrag(position, event.y.toInt())
        }
        // The list's own onTouchEvent follows the drag.
        return false
    }

    fun createFloatView(position: Int): View? {
        val row = list.getChildAt(position - list.firstVisiblePosition) ?: return null
        row.isPressed = false
        val bitmap = Bitmap.createBitmap(Math.max(row.width, 1), Math.max(row.height, 1), Bitmap.Config.ARGB_8888)
        row.draw(Canvas(bitmap))
        val image = ImageView(list.context)
        image.setBackgroundColor(floatBackgroundColor)
        image.setPadding(0, 0, 0, 0)
        image.setImageBitmap(bitmap)
        return image
    }
}
