package com.amazon.device.ads

import android.os.Handler
import android.os.Looper
import app.calculator.ui.EntryItem
import app.calculator.ui.PickerDialogHelper
import app.calculator.ui.UnitAdapter
import app.calculator.ui.UnitConverterFragment
import app.calculator.ui.hideKeyboard

/**
 * The unit converter's search (R8 placed this app class under this package name). On a worker
 * thread it keeps the units whose search text matches every word of the query; on the main thread
 * it shows them: with [isList] it sets up the list and its row click, else it refreshes the list.
 * A picked unit becomes the from unit ([section] 0) or unit A; when the group changes, the other
 * fields take units of the new group.
 */
class UnitSearchTask(private val fragment: UnitConverterFragment, private val isList: Boolean, private val section: Int) : Runnable {
    override fun run() {
        val query = fragment.filterQuery
        val found = ArrayList<Any?>()
        for (item in ArrayList(fragment.pendingTasks ?: return)) {
            if (PickerDialogHelper.matchesTokens(query, true, (item as EntryItem).searchName)) found.add(item)
        }
        Handler(Looper.getMainLooper()).post {
            @Suppress("UNCHECKED_CAST")
            val items = fragment.filterItems as ArrayList<Any?>? ?: return@post
            items.clear()
            items.addAll(found)
            if (isList) {
                fragment.adapter = UnitAdapter(fragment, fragment.hostContext, items)
                fragment.filterList?.adapter = fragment.adapter
                fragment.filterList?.setOnItemClickListener { _, _, position, _ -> pick(items[position] as EntryItem) }
            } else {
                fragment.adapter?.notifyDataSetChanged()
            }
        }
    }

    private fun pick(item: EntryItem) {
        val oldGroup = fragment.getUnitGroup(if (section == 0) fragment.fromUnit else fragment.advUnitA)
        // Units of the new group other than the picked one, in table order.
        val others = ArrayList<String>()
        for (unit in fragment.units) if (unit.group == item.group && unit.code != item.code) others.add(unit.code)
        if (section == 0) {
            fragment.fromUnit = item.code
            if (item.group != oldGroup) fragment.toUnit = others.getOrNull(0) ?: item.code
        } else {
            fragment.advUnitA = item.code
            if (item.group != oldGroup) {
                fragment.advUnitB = others.getOrNull(0) ?: ""
                fragment.advUnitC = others.getOrNull(1) ?: ""
                fragment.advUnitD = ""
            }
            // A field left without a unit cannot stay the source.
            if (fragment.getUnitCodeAt(fragment.focusIndex).isEmpty()) fragment.focusIndex = fragment.advIndexA
        }
        fragment.saveUnitSelection()
        fragment.recalculate()
        fragment.hostContext.hideKeyboard(fragment.filterEdit)
        fragment.dialog?.dismissSafely()
    }
}
