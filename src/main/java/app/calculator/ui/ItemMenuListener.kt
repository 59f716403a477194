package app.calculator.ui

import callback.DialogAction

/** A saved zone's menu: DELETE removes it, REORDER opens the reorder dialog. */
class ItemMenuListener(private val fragment: TimeZonePickerFragment, private val position: Int, private val kind: Int) : DialogAction {

    override fun invoke(p: Any?): Any? {
        when (p) {
            "DELETE" -> Thread(TimezoneTask(fragment, position, 0)).start()
            "REORDER" -> Thread(TimezoneTask(fragment, position, 1)).start()
        }
        return Unit
    }
}
