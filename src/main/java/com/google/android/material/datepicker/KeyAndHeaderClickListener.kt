package com.google.android.material.datepicker

import android.view.View
import android.widget.EditText
import app.calc.store.CalcDatabase
import app.calculator.ui.CalculatorUtils
import app.calculator.ui.CalculatorUtils2
import app.calculator.ui.CalendarFragment
import app.calculator.ui.CallbackDispatcher
import app.calculator.ui.LunarCalendarFragment
import app.calculator.ui.MenuItemType
import app.calculator.ui.ParcelFileAdapter
import app.calculator.ui.buildPickerView
import app.calculator.ui.createBasicDialog
import app.calculator.ui.createPickerConfig
import app.calculator.ui.lookupString
import com.braleria.dlcalculator.DLCalculatorActivity
import com.braleria.dlcalculator.R

/**
 * The app's click listeners that R8 merged under this package name, chosen by kind. Kind 4: clears
 * the text field. Kind 8: the
 * lunar calendar's header (solar date, month title and solar toggle open the solar picker; lunar
 * date and lunar toggle the lunar or era entry; the month abbreviations page back and forward).
 * Kind 9: the ovulation calendar's header (month arrows, "add record", and the month title, which
 * lists the recorded period starts to jump to).
 */
class KeyAndHeaderClickListener(private val target: Any?, private val kind: Int) : View.OnClickListener {

    override fun onClick(view: View?) {
        when (kind) {
            4 -> (target as EditText).setText("")
            // Kind 11: a unit-price keypad key.
            11 -> {
                val fragment = target as app.calculator.ui.UnitPriceFragment
                if (fragment.vibrateOnPress) app.calculator.ui.PickerDialogHelper.performHapticFeedback(view)
                fragment.handleKey(view?.tag.toString())
            }
            5 -> (target as app.calculator.ui.DiscountFragment).handleKeyTag(view!!.tag as String)
            8 -> {
                val fragment = target as LunarCalendarFragment
                val ctx = fragment.attachedContext ?: return
                when (view?.id) {
                    R.id.afc_ganzi_yp -> fragment.pager?.let { it.currentItem = it.currentItem - 1 }
                    R.id.afc_ganzi_yn -> fragment.pager?.let { it.currentItem = it.currentItem + 1 }
                    R.id.afc_lunar_date, R.id.afc_lc_toggle ->
                        if (CalculatorUtils.getLocale(ctx).language == fragment.japaneseLanguage) fragment.showEraDatePicker()
                        else fragment.showDatePicker()
                    else -> {
                        val panel = buildPickerView(ctx, 1)
                        panel.setDate(fragment.selectedYear, fragment.selectedMonth, fragment.selectedDay)
                        val listener = ParcelFileAdapter()
                        listener.target = fragment
                        panel.resultListener = listener
                        panel.show((ctx as DLCalculatorActivity).supportFragmentManager)
                    }
                }
            }
            9 -> {
                val fragment = target as CalendarFragment
                val ctx = fragment.attachedContext ?: return
                when (view?.id) {
                    R.id.prev_month -> fragment.viewPager?.let { it.currentItem = it.currentItem - 1 }
                    R.id.next_month -> fragment.viewPager?.let { it.currentItem = it.currentItem + 1 }
                    R.id.selected_date -> fragment.showOvulationDialog()
                    else -> {
                        val dates = ArrayList<String>()
                        val db = CalcDatabase(ctx)
                        db.openDatabase(0)
                        val cursor = db.queryOvulationPeriods()
                        for (i in 0 until cursor.count) {
                            dates.add(CalculatorUtils.getColumnString(cursor, "o_datea"))
                            cursor.moveToNext()
                        }
                        cursor.close()
                        db.closeHelper()
                        if (dates.isEmpty()) return
                        val menu = createPickerConfig(ctx)
                        for (date in dates) {
                            val parts = CalculatorUtils.splitToArray(date, '-', 3, false)
                            menu.addItem(date, MenuItemType.ITEM, CalculatorUtils2.formatDate(ctx, CalculatorUtils.parseIntOrDefault(parts[0], 2015),
                                CalculatorUtils.parseIntOrDefault(parts[1], 1), CalculatorUtils.parseIntOrDefault(parts[2], 1), true, "EEEE"))
                        }
                        val dialog = createBasicDialog(ctx)
                        dialog.setTitle(lookupString(ctx, "LDC"))
                        dialog.setNeutralButtonRes(android.R.string.cancel, null)
                        menu.show(dialog, CallbackDispatcher(19, dates, fragment))
                    }
                }
            }
        }
    }
}
