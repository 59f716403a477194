package app.calculator.ui

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.braleria.dlcalculator.CSVAutoSizeTextView
import com.braleria.dlcalculator.DLCalculatorActivity

/**
 * Fields of the ovulation settings dialog. The first constructor toggles auto-calculation; the
 * second opens the date picker (kind 4), the cycle-length (0) or period-length (1) chooser, or the
 * reminder time picker (2). Every change redraws the dialog's fields.
 */
class DialogClickListener private constructor(
    private val kind: Int,
    private val settings: CycleSettings,
    private val fragment: CalendarFragment,
    private val dateView: CSVAutoSizeTextView,
    private val cycleView: TextView,
    private val periodView: TextView,
    private val alarmView: TextView,
    private val autoImage: ImageView
) : View.OnClickListener, OnBoundsChangedListener {

    constructor(p: CycleSettings, fragment: CalendarFragment, dateView: CSVAutoSizeTextView, cycleView: TextView,
                periodView: TextView, alarmView: TextView, autoImage: ImageView) :
        this(3, p, fragment, dateView, cycleView, periodView, alarmView, autoImage)

    constructor(kind: Int, autoImage: ImageView, cycleView: TextView, periodView: TextView, alarmView: TextView,
                dateView: CSVAutoSizeTextView, p: CycleSettings, fragment: CalendarFragment) :
        this(kind, p, fragment, dateView, cycleView, periodView, alarmView, autoImage)

    override fun onClick(view: View?) {
        val ctx = fragment.attachedContext ?: return
        when (kind) {
            0, 1 -> {
                // Cycle lengths run cellSize..headerHeight days, period lengths columnCount..rowCount.
                val min = if (kind == 0) fragment.cellSize else fragment.columnCount
                val max = if (kind == 0) fragment.headerHeight else fragment.rowCount
                val current = if (kind == 0) settings.cycleLength else settings.periodLength
                val template = ctx.getString(com.braleria.dlcalculator.R.string.dlcalc_days)
                val labels = Array(max - min + 1) { template.replace(fragment.dayFormat, String.format(getLocale(ctx), fragment.dayFormat, min + it)) }
                val dialog = createPickerDialog(ctx)
                // A dialog with neither title, message nor view closes itself: the chooser takes its parent's title.
                dialog.setTitleRes(com.braleria.dlcalculator.R.string.dlcalc_add_record)
                dialog.setSingleChoiceItems(labels, current - min) { d: Any?, position: Any? ->
                    if (kind == 0) settings.cycleLength = min + position as Int else settings.periodLength = min + position as Int
                    redraw()
                    (d as AlertDialogFragment).dismissSafely()
                }
                dialog.setNeutralButtonRes(android.R.string.cancel, null)
                dialog.showIn((ctx as DLCalculatorActivity).supportFragmentManager)
            }
            2, 4 -> {
                val panel = buildPickerView(ctx, if (kind == 4) 1 else 2)
                panel.setDate(settings.year, settings.month, settings.day)
                panel.hour = settings.alarmHour
                panel.minute = settings.alarmMinute
                panel.resultListener = this
                panel.show((ctx as DLCalculatorActivity).supportFragmentManager)
            }
            else -> {
                settings.autoCalc = !settings.autoCalc
                redraw()
            }
        }
    }

    override fun onBoundsChanged(year: Int, month: Int, day: Int, hour: Int, minute: Int) {
        if (kind == 4) {
            settings.year = year
            settings.month = month
            settings.day = day
        } else {
            settings.alarmHour = hour
            settings.alarmMinute = minute
            settings.alarmEnabled = true
        }
        redraw()
    }

    private fun redraw() = fragment.updateDialogViews(settings, dateView, cycleView, periodView, alarmView, autoImage)
}
