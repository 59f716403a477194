package app.calculator.ui

import android.content.Context
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.LinearLayout
import android.widget.TextView
import com.braleria.dlcalculator.R
import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.Date
import java.util.TimeZone

/**
 * Rows of the world clock. Mode 1: the saved zones (TimezoneRow) with city, region, time,
 * weekday and UTC offset at the reference time (now when pressStartTime is 0); a tap sets the
 * reference time, a long press opens the row's menu. Mode 0: the add dialog's search results
 * (ZoneEntry); a tap saves the zone.
 */
class ZoneListAdapter(
    private val fragment: TimeZonePickerFragment,
    ctx: Context?,
    list: ArrayList<*>?,
    private val mode: Int
) : ArrayAdapter<Any?>(ctx!!, 0, list!! as List<Any?>) {

    private val items: ArrayList<*> = list!!

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val row = (convertView as? LinearLayout) ?: newRow()
        val title = row.getChildAt(0) as TextView
        val detail = row.getChildAt(1) as TextView
        val textColor = CalculatorUtils2.getTextColorForTheme(fragment.themeId, true)
        title.setTextColor(textColor)
        detail.setTextColor(CalculatorUtils2.getTextColorForTheme(fragment.themeId, false))
        if (mode == 0) {
            val entry = items[position] as ZoneEntry
            title.text = entry.city
            detail.text = listOf(entry.extra, fragment.formatUtcOffset(entry.offsetMinutes)).filter { it.isNotEmpty() }.joinToString("  ")
            row.setOnClickListener { Thread(DispatchRunnable2(11, fragment, entry.city, entry.zoneId, false)).start() }
            row.setOnLongClickListener(null)
            return row
        }
        val item = items[position] as TimezoneRow
        if (item.id == 0L) {
            title.setText(R.string.tmz_empty)
            detail.text = ""
            row.setOnClickListener { fragment.showAddZoneDialog() }
            row.setOnLongClickListener(null)
            return row
        }
        val zone = TimeZone.getTimeZone(TimeZonePickerFragment.normalizeZoneId(item.zoneId))
        val time = if (fragment.pressStartTime != 0L) fragment.pressStartTime else System.currentTimeMillis()
        val locale = getLocale(context)
        val timeFormat = DateFormat.getTimeInstance(DateFormat.SHORT, locale)
        timeFormat.timeZone = zone
        val dayFormat = SimpleDateFormat(fragment.shortDayFormat, locale)
        dayFormat.timeZone = zone
        title.text = listOf(item.displayName, item.extra).filter { it.isNotEmpty() }.joinToString(", ")
        detail.text = timeFormat.format(Date(time)) + "  " + dayFormat.format(Date(time)) + "  " +
            fragment.formatUtcOffset(zone.getOffset(time) / 60000)
        row.setOnClickListener { fragment.showReferenceTimeDialog(position) }
        row.setOnLongClickListener {
            fragment.showItemMenu(position)
            true
        }
        return row
    }

    private fun newRow(): LinearLayout {
        val padding = context.resources.getDimensionPixelSize(R.dimen.editbox_padding)
        val row = LinearLayout(context)
        row.orientation = LinearLayout.VERTICAL
        row.gravity = Gravity.CENTER_VERTICAL
        row.setPaddingRelative(padding, padding, padding, padding)
        row.addView(TextView(context).apply { setTextSize(android.util.TypedValue.COMPLEX_UNIT_SP, 18f) })
        row.addView(TextView(context))
        return row
    }
}
