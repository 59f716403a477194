package app.calculator.ui

import android.content.Context
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.LinearLayout
import com.braleria.dlcalculator.R

/**
 * The calculators' on-screen keypad (also called KeypadView and ContextualKeypad): a grid of themed keys in
 * [container]. Each key's view carries its name as tag. Adding a key on a filled cell replaces that key, also
 * after the grid is laid out. Style 2 marks the accent key ("="). Icon keys show their sign or word under their
 * placeholder shape.
 */
class Keypad(private val context: Context?, private val container: FrameLayout?) {

    private class Key(
        val tag: String, val col: Int, val row: Int, val label: String?, val iconRes: Int, val style: Int,
        val listener: View.OnClickListener?
    ) {
        var longClickListener: View.OnLongClickListener? = null
        var enabled = true
        var view: View? = null
    }

    private companion object {
        /** The sign or word of each icon key, by its tag. */
        val KEY_WORDS = mapOf(
            "clear" to R.string.key_clear, "bracket" to R.string.key_bracket, "per" to R.string.key_percent,
            "divide" to R.string.key_divide, "multiple" to R.string.key_multiply, "minus" to R.string.key_minus,
            "plus" to R.string.key_plus, "equal" to R.string.key_equal, "erase" to R.string.key_erase,
            "calc" to R.string.key_calc, "next" to R.string.key_next, "prev" to R.string.key_prev,
            "flip" to R.string.key_flip
        )
    }

    private val keys = ArrayList<Key>()
    private var rows: Array<LinearLayout>? = null
    private val theme = CalculatorUtils2.getThemeIndex(context)

    private fun put(key: Key) {
        val old = keys.firstOrNull { it.col == key.col && it.row == key.row }
        if (old != null) keys.remove(old)
        keys.add(key)
        val grid = rows ?: return
        // Laid out already: the new key takes the old one's place in its row.
        if (key.row < grid.size) {
            val row = grid[key.row]
            val index = old?.view?.let { row.indexOfChild(it) } ?: -1
            val view = createView(key)
            if (index >= 0) {
                row.removeViewAt(index)
                row.addView(view, index)
            } else {
                row.addView(view)
            }
        }
    }

    fun addTextKey(tag: String, col: Int, row: Int, label: String?, listener: View.OnClickListener?) =
        put(Key(tag, col, row, label, 0, 0, listener))
    fun addTextButton(tag: String, col: Int, row: Int, label: String?, listener: View.OnClickListener?) = addTextKey(tag, col, row, label, listener)
    fun addKey(tag: String, col: Int, row: Int, label: String?, listener: View.OnClickListener?) = addTextKey(tag, col, row, label, listener)
    fun addLabeledKey(tag: String, col: Int, row: Int, label: String?, listener: View.OnClickListener?) = addTextKey(tag, col, row, label, listener)

    fun addIconKey(tag: String, col: Int, row: Int, iconRes: Int, style: Int, listener: View.OnClickListener?) =
        put(Key(tag, col, row, null, iconRes, style, listener))
    fun addIconButton(tag: String, col: Int, row: Int, iconRes: Int, style: Int, listener: View.OnClickListener?) =
        addIconKey(tag, col, row, iconRes, style, listener)

    fun setKeyLongClickListener(tag: String, listener: View.OnLongClickListener?) {
        val key = keys.firstOrNull { it.tag == tag } ?: return
        key.longClickListener = listener
        key.view?.let { applyListeners(key, it) }
    }
    fun setLongClickListener(tag: String, listener: View.OnLongClickListener?) = setKeyLongClickListener(tag, listener)
    fun setLongPressListener(tag: String, listener: View.OnLongClickListener?) = setKeyLongClickListener(tag, listener)

    fun setKeyEnabled(tag: String, enabled: Boolean) {
        val key = keys.firstOrNull { it.tag == tag } ?: return
        key.enabled = enabled
        key.view?.let { applyStyle(key, it) }
    }

    /** Lays the keys out in rows of equal height and columns of equal width. */
    fun build() {
        val parent = container ?: return
        val ctx = context ?: return
        val rowCount = (keys.maxOfOrNull { it.row } ?: -1) + 1
        val grid = Array(rowCount) {
            LinearLayout(ctx).apply { orientation = LinearLayout.HORIZONTAL }
        }
        for (key in keys.sortedWith(compareBy({ it.row }, { it.col }))) grid[key.row].addView(createView(key))
        val column = LinearLayout(ctx).apply { orientation = LinearLayout.VERTICAL }
        for (row in grid) column.addView(row, LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f))
        parent.removeAllViews()
        parent.addView(column, FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT))
        rows = grid
    }
    fun layoutKeys() = build()
    fun arrangeKeys() = build()
    fun layoutButtons() = build()

    /** Applies the theme's key style again to every key. */
    fun applyKeyStyle() {
        for (key in keys) key.view?.let { applyStyle(key, it) }
    }
    fun refresh() = applyKeyStyle()
    fun refreshKeys() = applyKeyStyle()
    fun refreshButtons() = applyKeyStyle()

    private fun createView(key: Key): View {
        val ctx = context!!
        val view: View = if (key.label != null) {
            Button(ctx).apply {
                text = key.label
                isAllCaps = false
                setTextSize(TypedValue.COMPLEX_UNIT_SP, 24f)
                gravity = Gravity.CENTER
                setPadding(0, 0, 0, 0)
            }
        } else {
            LabeledImageButton(ctx).apply {
                setImageResource(key.iconRes)
                scaleType = android.widget.ImageView.ScaleType.CENTER_INSIDE
                // The key's sign or word, shown under its shape.
                KEY_WORDS[key.tag]?.let { contentDescription = ctx.getString(it) }
                wordSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 24f, ctx.resources.displayMetrics)
            }
        }
        view.tag = key.tag
        val margin = (2 * ctx.resources.displayMetrics.density).toInt()
        view.layoutParams = LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1f).apply {
            setMargins(margin, margin, margin, margin)
        }
        key.view = view
        applyListeners(key, view)
        applyStyle(key, view)
        return view
    }

    private fun applyListeners(key: Key, view: View) {
        view.setOnClickListener(key.listener)
        view.setOnLongClickListener(key.longClickListener)
        if (key.longClickListener == null) view.isLongClickable = false
    }

    private fun applyStyle(key: Key, view: View) {
        if (key.style == 2 && view is ImageButton) {
            CalculatorUtils2.applyEqualButtonBackground(context, view, theme)
        } else {
            CalculatorUtils2.applyStateBackground(context, view, theme, 0, 0, 0, 0, true)
            val color = CalculatorUtils2.getTextColorForTheme(theme, true)
            if (view is Button) view.setTextColor(color)
            if (view is ImageButton) view.setColorFilter(color)
        }
        view.isEnabled = key.enabled
        view.alpha = if (key.enabled) 1f else 0.3f
    }
}

typealias KeypadView = Keypad
typealias ContextualKeypad = Keypad
