package app.calculator.ui

import android.view.View

/** Tap on a row of RowAdapter's lists: kind 3 an anniversary, 4 a GPA course. */
class RowClickListener(val target: Any, val position: Int, val kind: Int) : View.OnClickListener {
    override fun onClick(v: View?) {
        when (kind) {
            3 -> (target as DateListFragment).showDateCalcDialog(position)
            else -> (target as CurrencyScreen).onItemClick(position)
        }
    }
}

/**
 * Long press on a row: kind 2 a settings row, 3 an anniversary, 4 a GPA course (their item
 * menus), 5 the mileage result row.
 */
class RowLongClickListener(val target: Any, val position: Int, val kind: Int) : View.OnLongClickListener {
    constructor(target: Any, kind: Int) : this(target, -1, kind)

    override fun onLongClick(v: View?): Boolean {
        when (kind) {
            2 -> return (target as HelpScreen).onItemLongClick(position)
            3 -> (target as DateListFragment).showItemMenu(position)
            4 -> (target as CurrencyScreen).showItemMenu(position)
            else -> (target as MileageFragment).onItemLongClick()
        }
        return true
    }
}

/** Tap on a settings row. */
class ToggleClickListener(val screen: HelpScreen, val position: Int, val row: View) : View.OnClickListener {
    override fun onClick(v: View?) {
        screen.onItemClick(position)
    }
}
