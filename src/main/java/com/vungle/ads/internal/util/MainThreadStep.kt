package com.vungle.ads.internal.util

import app.calculator.ui.AlertDialogFragment
import app.calculator.ui.TimeZonePickerFragment
import app.calculator.ui.ZoneEntry
import app.calculator.ui.UnitConverterFragment

/**
 * The app's own main-thread steps after background work (R8 placed them under this package
 * name). Kind 13 shows the time zone search results, 14 closes the time zone reorder dialog and
 * reloads the list, and 16 closes the unit favourites reorder dialog and reopens the favourites.
 */
class MainThreadStep(
    private val kind: Int,
    private val first: Any?,
    private val second: Any?
) : Runnable {
    override fun run() {
        when (kind) {
            13 -> {
                val fragment = first as TimeZonePickerFragment
                // getSelectedItems is the list the picker adapter shows.
                val items = fragment.getSelectedItems()
                items.clear()
                @Suppress("UNCHECKED_CAST")
                items.addAll(second as ArrayList<ZoneEntry>)
                fragment.pickerAdapter?.notifyDataSetChanged()
            }
            14 -> {
                (first as AlertDialogFragment).dismissSafely()
                (second as TimeZonePickerFragment).loadZoneData()
            }
            else -> {
                (first as AlertDialogFragment).dismissSafely()
                (second as UnitConverterFragment).startBackgroundLoad()
            }
        }
    }
}
