package app.calculator.ui

import android.view.View

/**
 * Title and arrows of a DatePickerPanel: kind 0 switches between month grid and wheels, 1 and 2
 * page one month back or forward.
 */
class PanelClickListener(private val panel: DatePickerPanel, private val kind: Int) : View.OnClickListener {

    override fun onClick(view: View?) {
        when (kind) {
            0 -> {
                panel.showCalendar = !panel.showCalendar
                panel.updateVisibility()
            }
            1 -> panel.pager.currentItem = panel.pager.currentItem - 1
            else -> panel.pager.currentItem = panel.pager.currentItem + 1
        }
    }
}
