package app.calculator.ui

import android.view.View
import com.braleria.dlcalculator.CSVAutoSizeTextView
import com.braleria.dlcalculator.DLCalculatorActivity
import java.util.Calendar

/**
 * A field of the lunar date entry: kind 0 chooses the lunar year (1900-2050), 1 the month (a leap
 * month follows its regular month), 2 the day (the chosen month's length from the lunar table).
 * In the era entry the year field holds an era label; months are then 1-12 and days those of the
 * solar month. A change that makes the other fields invalid corrects them.
 */
class DateSelectListener private constructor(
    private val kind: Int,
    private val yearField: CSVAutoSizeTextView,
    private val monthField: CSVAutoSizeTextView,
    private val dayField: CSVAutoSizeTextView,
    private val fragment: LunarCalendarFragment
) : View.OnClickListener {

    constructor(yearField: CSVAutoSizeTextView, monthField: CSVAutoSizeTextView, dayField: CSVAutoSizeTextView, fragment: LunarCalendarFragment) :
        this(0, yearField, monthField, dayField, fragment)

    /** kind 1: first is the year field and second the month field; kind 2 the other way round. */
    constructor(first: CSVAutoSizeTextView, fragment: LunarCalendarFragment, second: CSVAutoSizeTextView, dayField: CSVAutoSizeTextView, kind: Int) :
        this(kind, if (kind == 1) first else second, if (kind == 1) second else first, dayField, fragment)

    override fun onClick(view: View?) {
        val ctx = fragment.attachedContext ?: return
        val locale = getLocale(ctx)
        val year = lunarYear()
        val labels = ArrayList<String>()
        var selected = 0
        when (kind) {
            0 -> {
                for (y in 1900..2050) labels.add(String.format(locale, fragment.numberFormat, y))
                selected = (year ?: 1900) - 1900
            }
            1 -> {
                val leapMonth = if (year == null) 0 else parseIntOrDefault(lengths(year)[0], 0)
                for (m in 1..12) {
                    labels.add(fragment.formatYearLabel(m, false))
                    if (m == leapMonth) labels.add(fragment.formatYearLabel(m, true))
                }
                selected = maxOf(0, labels.indexOf(monthField.text.toString()))
            }
            else -> {
                for (d in 1..monthLength()) labels.add(String.format(locale, fragment.numberFormat, d))
                selected = parseIntOrDefault(dayField.text.toString().trim(), 1) - 1
            }
        }
        val items: Array<String> = labels.toTypedArray()
        val dialog = createPickerDialog(ctx)
        // A dialog with neither title, message nor view closes itself: the chooser takes its parent's title.
        dialog.setTitle(if (year == null) fragment.lunarInputLabel else fragment.lunarInputHint)
        dialog.setSingleChoiceItems(items, selected) { d: Any?, position: Any? ->
            val label = labels[position as Int]
            when (kind) {
                0 -> yearField.text = label
                1 -> monthField.text = label
                else -> dayField.text = label
            }
            correctFields()
            (d as AlertDialogFragment).dismissSafely()
        }
        dialog.setNeutralButtonRes(android.R.string.cancel, null)
        dialog.showIn((ctx as DLCalculatorActivity).supportFragmentManager)
    }

    /** The year field's lunar year, null when it holds an era label. */
    private fun lunarYear(): Int? = yearField.text.toString().trim().toIntOrNull()?.takeIf { it in 1900..2050 }

    private fun lengths(year: Int): Array<String> =
        CalculatorUtils.splitToArray(CalculatorUtils.splitToArray(CalculatorUtils2.getLunarTable()[year - 1900], '|', 2, false)[1], '-', 14, false)

    private fun month(): Int = parseIntOrDefault(monthField.text.toString().replace(fragment.leapPrefix, "").trim(), 1)

    private fun monthLength(): Int {
        val year = lunarYear()
        if (year == null) {
            val c = Calendar.getInstance()
            // A leap year, so February offers its 29th.
            c.set(2000, month() - 1, 1)
            return c.getActualMaximum(Calendar.DAY_OF_MONTH)
        }
        val lengths = lengths(year)
        val leap = monthField.text.toString().contains(fragment.leapPrefix)
        return parseIntOrDefault(if (leap) lengths[1] else lengths[month() + 1], 29)
    }

    private fun correctFields() {
        val year = lunarYear()
        if (year != null && monthField.text.toString().contains(fragment.leapPrefix) && parseIntOrDefault(lengths(year)[0], 0) != month()) {
            monthField.text = fragment.formatYearLabel(month(), false)
        }
        val length = monthLength()
        if (parseIntOrDefault(dayField.text.toString().trim(), 1) > length) {
            dayField.text = String.format(getLocale(fragment.attachedContext), fragment.numberFormat, length)
        }
    }
}
