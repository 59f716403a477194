/*
 * A screen that shows a month-paged calendar and a header that gives the selected day as a
 * Gregorian date, a table-driven lunar date and a Japanese era year. The fragment holds the shared
 * state (today, the selected day, the base month of the pager and the absolute month index of
 * pager item 0). The pager adapter, page listener, click listeners and dialog callbacks all
 * receive this fragment and read or change that state. onViewCreated seeds the state from today,
 * builds the pager and header views, and then calls updateHeader. Later selections go through
 * updateSelection, which moves the highlight between day cells and refreshes the header.
 */
package app.calculator.ui

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.ShapeDrawable
import android.graphics.drawable.StateListDrawable
import android.graphics.drawable.shapes.OvalShape
import android.os.Bundle
import android.text.format.DateUtils
import android.util.TypedValue
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.activity.ComponentActivity
import androidx.drawerlayout.widget.DrawerLayout
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager
import com.bytedance.sdk.component.IL.bg.IL.SharedHelpers
import com.braleria.dlcalculator.CSVAutoSizeTextView
import com.braleria.dlcalculator.DLCalculatorActivity
import com.braleria.dlcalculator.R
import com.google.android.material.datepicker.KeyAndHeaderClickListener
import com.google.firebase.analytics.FirebaseAnalytics
import androidx.appcompat.app.AppCompatActivity
import prefs.PrefsHelper
import java.util.Calendar
import java.util.Locale
import kotlin.jvm.internal.Ref
import kotlin.math.roundToInt

/**
 * Expects to be attached to a DLCalculatorActivity, because onViewCreated casts the context to
 * AppCompatActivity and both pickers cast it to DLCalculatorActivity to reach its fragment
 * manager.
 */
class LunarCalendarFragment : Fragment() {

    /**
     * Number of months the pager holds. Item pageCount / 2 (50) is the month the pager starts on
     * or scrolls to.
     */
    @JvmField val pageCount = 100
    /**
     * Set in onAttach and read by almost every method. Many of them dereference it with !!, so
     * they may only run while the fragment is attached.
     */
    @JvmField var attachedContext: Context? = null
    var pager: ViewPager? = null
    /**
     * Prefix of the view tags that updateSelection searches for. The full tag is this prefix plus
     * the date formatted with Locale.US.
     */
    @JvmField val pagerTag = "FrCLunar_"

    /**
     * Falls back to Sunday if the calendar reports a value outside the Calendar weekday constants
     * 1..7.
     */
    @JvmField val firstDayOfWeek = Calendar.getInstance().firstDayOfWeek.let { if (it in 1..7) it else Calendar.SUNDAY }
    /**
     * Absolute month index (year * 12 + month - 1) of pager item 0, so item i shows month
     * currentPage + i.
     */
    @JvmField var currentPage = 0
    @JvmField var regionCode = "KR"
    /**
     * Bounds of the years the pager and the era picker may reach. onViewCreated sets them again
     * before the pager is built.
     */
    @JvmField var minYear = 1901
    @JvmField var maxYear = 2049

    /**
     * Theme number parsed from the "dlc_theme" preference. It picks background colours, text
     * colours and the per-theme accent in dayColor.
     */
    @JvmField var themeIndex = 0

    // Views
    var solarDateView: CSVAutoSizeTextView? = null
    var lunarDateView: CSVAutoSizeTextView? = null
    var weekdayView: CSVAutoSizeTextView? = null
    var prevGanzhiView: CSVAutoSizeTextView? = null
    var nextGanzhiView: CSVAutoSizeTextView? = null
    var solarToggle: CSVAutoSizeTextView? = null
    var lunarToggle: CSVAutoSizeTextView? = null

    /**
     * True when the selected day falls in the leap copy of its lunar month. updateHeader sets it,
     * and the lunar label and the picker's month field read it.
     */
    var lunarLeap = false

    // Base & picker state
    @JvmField var baseYear = 2000
    /**
     * The month is 1-based here, unlike Calendar.MONTH. Every Calendar.set call in this class
     * subtracts 1.
     */
    @JvmField var baseMonth = 1
    @JvmField var selectedYear = 2000
    @JvmField var selectedMonth = 1
    @JvmField var selectedDay = 1
    var lunarYear = 2000
    var lunarMonth = 1
    var lunarDay = 1
    var eraName = ""

    // Today
    @JvmField var todayYear = 2000
    @JvmField var todayMonth = 1
    @JvmField var todayDay = 1

    /**
     * One listener instance is shared by all seven header views set up in onViewCreated.
     */
    val dateClickListener = KeyAndHeaderClickListener(this, 8)

    /**
     * Resets today, the selection and the base month to the current date, then derives the month
     * index of pager item 0 so that item 50 is the current month.
     */
    fun initToday() {
        val now = Calendar.getInstance()
        todayYear = now.get(Calendar.YEAR)
        selectedYear = todayYear
        todayMonth = now.get(Calendar.MONTH) + 1
        selectedMonth = todayMonth
        todayDay = now.get(Calendar.DAY_OF_MONTH)
        selectedDay = todayDay
        baseYear = selectedYear
        baseMonth = selectedMonth
        // For March 2024 this gives 2 + 2024 * 12 - 50 = 24240, and item 50 is then 24290, which
        // is March 2024.
        currentPage = baseMonth - 1 + (baseYear * 12) - (pageCount / 2)
    }

    val yearSuffix = "年"
    val monthSuffix = "月"
    val daySuffix = "日"
    val lunarLabel = "和暦"
    val lunarLabelKo = "음력"
    val leapLabel = "윤달"
    val normalLabel = "평달"
    val solarLabel = "西暦"
    val leapLunarLabel = "양력"

    val dateSeparator = "/"
    /**
     * Decimal pattern used with a locale, so the digits follow the locale from
     * SharedHelpers.getLocale when one is returned.
     */
    @JvmField val numberFormat = "%d"

    // Korean date labels
    val yearKo = "년"
    val monthKo = "월"
    val dayKo = "일"

    /** Korean and Japanese language codes */
    val koreanLanguage = "ko"
    val japaneseLanguage = "ja"

    /** Japanese era definitions: {startYear, startMonth, startDay, name} */
    val eraDefinitions = arrayOf(
        "1868/10/23/明治", "1912/07/30/大正", "1926/12/25/昭和",
        "1989/01/08/平成", "2019/05/01/令和")

    /**
     * Formats any number with numberFormat and puts leapPrefix in front when withLeap is set.
     * showDatePicker uses it for the lunar month, so a leap month 4 shows as "윤4".
     */
    fun formatYearLabel(year: Int, withLeap: Boolean): String {
        val prefix = if (withLeap) leapPrefix else ""
        val locale = if (attachedContext == null) Locale.getDefault() else SharedHelpers.getLocale(attachedContext!!, 0)
        return prefix + String.format(locale ?: Locale.getDefault(), numberFormat, year)
    }

    /**
     * Declared after formatYearLabel. It is initialised with the instance, before any method can
     * run, so the order is harmless.
     */
    val leapPrefix = "윤"
    val lunarInputLabel = "和暦入力"
    val lunarInputHint = "음력 날짜 입력"

    /**
     * Moves the pager window so that targetYear/targetMonth is visible while pages stay inside
     * January of minYear through December of maxYear. The window is normally centred on the
     * target. Near a bound it slides inward, and the item index moves the other way by the same
     * amount.
     */
    fun scrollToDate(targetYear: Int, targetMonth: Int) {
        val halfPages = pageCount / 2
        val firstPage = (targetMonth - 1) + targetYear * 12 - halfPages
        // Keep the visible page range within the supported years
        val shiftBefore = maxOf(minYear * 12 - firstPage, 0)
        // How many months the last page (firstPage + 99) runs past December of maxYear. For a
        // December 2049 target this is 49, so the window ends exactly at that month.
        val shiftAfter = maxOf((firstPage + pageCount - 1) - (maxYear * 12 + 11), 0)
        currentPage = firstPage + shiftBefore - shiftAfter
        // For January 1901, firstPage is 22762 and shiftBefore is 50, so currentPage becomes 22812
        // and the item becomes 0, which still shows January 1901.
        pager?.currentItem = halfPages - shiftBefore + shiftAfter
        pager?.adapter?.notifyDataSetChanged()
    }

    /**
     * Recomputes the lunar date and era name for the selected day and writes all header texts. It
     * must run after the header views are assigned, because it skips any view that is still null.
     */
    fun updateHeader() {
        val monthAbbrevs = CalculatorUtils.getShortMonthNames(CalculatorUtils.getLocale(attachedContext))
        val currentYear = Calendar.getInstance()
        val displayYear = Calendar.getInstance()
        currentYear.set(selectedYear, selectedMonth - 1, selectedDay)
        displayYear.set(baseYear, baseMonth - 1, 1)

        // Find the lunar year that contains the selected date
        val yearStart = Calendar.getInstance()
        val target = Calendar.getInstance()
        // One second past midnight, so a table start date set to midnight on the same day counts
        // as before the target. A lunar year therefore includes its own first day.
        target.set(currentYear.get(Calendar.YEAR), currentYear.get(Calendar.MONTH), currentYear.get(Calendar.DAY_OF_MONTH), 0, 0, 1)
        // Entry i is read as the lunar year 1900 + i. The search starts at the entry of the
        // previous year, because a January date can still belong to it.
        var index = currentYear.get(Calendar.YEAR) - 1901
        var yearIndex = -1
        while (index >= 0 && index < CalculatorUtils2.getLunarTable().size) {
            val startParts = CalculatorUtils.splitExact(
                CalculatorUtils.splitExact(CalculatorUtils2.getLunarTable()[index], '|', 2, false)[0], '-', 3, false)
            yearStart.set(CalculatorUtils.parseIntOrDefault(startParts[0], 0),
                CalculatorUtils.parseIntOrDefault(startParts[1], 0) - 1,
                CalculatorUtils.parseIntOrDefault(startParts[2], 0), 0, 0, 0)
            // Stops at the first year that starts after the target day, so the entry before it
            // (index - 1) is the year containing the target. If the search leaves the table or
            // starts before it, yearIndex stays -1 and the fallback date 1900/1/1 is used.
            if (!yearStart.before(target)) {
                yearIndex = index - 1
                break
            }
            index++
        }

        // Walk through the months of that lunar year
        val lunarDate: LunarDate
        if (yearIndex != -1) {
            val yearParts = CalculatorUtils.splitExact(CalculatorUtils2.getLunarTable()[yearIndex], '|', 2, false)
            val startParts = CalculatorUtils.splitExact(yearParts[0], '-', 3, false)
            yearStart.set(CalculatorUtils.parseIntOrDefault(startParts[0], 0),
                CalculatorUtils.parseIntOrDefault(startParts[1], 0) - 1,
                CalculatorUtils.parseIntOrDefault(startParts[2], 0), 0, 0, 0)
            target.set(currentYear.get(Calendar.YEAR), currentYear.get(Calendar.MONTH), currentYear.get(Calendar.DAY_OF_MONTH), 0, 0, 1)
            // Whole days from the start of the lunar year. Rounding absorbs the extra second and
            // any daylight-saving hour in the difference.
            var daysLeft = ((target.timeInMillis - yearStart.timeInMillis) / 8.64E7).roundToInt()
            var month = 1
            var inLeapMonth = false
            var resultYear = 0
            var resultDay = 0
            while (true) {
                // [0]: leap month, [1]: leap month length, [2..13]: month lengths
                val monthLengths = CalculatorUtils.splitExact(yearParts[1], '-', 14, false)
                // Counts through the months: while daysLeft covers the current month's length,
                // that length is subtracted and the next month is taken. Missing numbers count as
                // 29 days. For example, 40 days with a 30-day month 1 leaves 10, and a 29-day
                // month 2 does not cover 10, so the result is day 11 of month 2.
                if (daysLeft >= CalculatorUtils.parseIntOrDefault(if (inLeapMonth) monthLengths[1] else monthLengths[month + 1], 29)) {
                    if (inLeapMonth) {
                        daysLeft -= CalculatorUtils.parseIntOrDefault(monthLengths[1], 29)
                        month++
                        inLeapMonth = false
                    } else {
                        val nextMonth = month + 1
                        daysLeft -= CalculatorUtils.parseIntOrDefault(monthLengths[nextMonth], 29)
                        // The first field names the month that is followed by a leap month. After
                        // finishing that month, the walk stays on the same month number with the
                        // leap flag set and uses the leap length from the second field.
                        if (CalculatorUtils.parseIntOrDefault(monthLengths[0], 0) == month) {
                            inLeapMonth = true
                        } else {
                            inLeapMonth = false
                            month = nextMonth
                        }
                    }
                    if (month != 13) continue
                    resultYear = CalculatorUtils2.getLunarTable().size + 1900
                    resultDay = 1
                    month = 1
                    inLeapMonth = false
                } else {
                    // The remaining days are 0-based within the month, hence the + 1.
                    resultYear = yearIndex + 1900
                    resultDay = daysLeft + 1
                }
                break
            }
            lunarDate = LunarDate(resultYear, month, resultDay, inLeapMonth)
        } else {
            lunarDate = LunarDate(1900, 1, 1, false)
        }
        lunarYear = lunarDate.year
        lunarMonth = lunarDate.month
        lunarDay = lunarDate.day
        lunarLeap = lunarDate.isLeap

        // 일본 연호
        val date = Calendar.getInstance()
        // Also at 00:00:01, so an era's start day, set at midnight, already counts as after the
        // start and belongs to the new era.
        date.set(selectedYear, selectedMonth - 1, selectedDay, 0, 0, 1)
        // Tries the eras from newest to oldest and takes the first one that starts before the
        // date. Dates before the first era leave eraName empty.
        for (i in eraDefinitions.size - 1 downTo 0) {
            val parts = CalculatorUtils.splitExact(eraDefinitions[i], '/', 4, false)
            val startYear = CalculatorUtils.parseIntOrDefault(parts[0], 1900)
            val startMonth = CalculatorUtils.parseIntOrDefault(parts[1], 1)
            val startDay = CalculatorUtils.parseIntOrDefault(parts[2], 1)
            val name = parts[3].trim()
            val eraCal = Calendar.getInstance()
            eraCal.set(startYear, startMonth - 1, startDay, 0, 0, 0)
            if (date.after(eraCal)) {
                // The year count is 1-based from the era's start year, so 2024 in the era starting
                // 2019 gives 2024 - 2019 + 1 = 6.
                eraName = name + (selectedYear - startYear + 1) + yearSuffix
                break
            }
            eraName = ""
        }

        // Solar date — Japanese: 2026年4月9日
        if (solarDateView != null) {
            val locale = if (attachedContext == null) Locale.getDefault() else SharedHelpers.getLocale(attachedContext!!, 0)
            // A Japanese locale gets a fixed year-month-day pattern. Other locales get
            // CalculatorUtils2.formatDate with the selected date and the pattern "EEEE".
            solarDateView!!.text = if ((locale ?: Locale.getDefault()).language == japaneseLanguage)
                selectedYear.toString() + yearSuffix + selectedMonth + monthSuffix + selectedDay + daySuffix
            else
                CalculatorUtils2.formatDate(attachedContext, selectedYear, selectedMonth, selectedDay, true, "EEEE")
        }

        // Lunar date — Japanese: 令和6年2月20日  KO: 2024년 1월 11일 평달
        if (lunarDateView != null) {
            // In Japanese this view shows the era year with the solar month and day. Other locales
            // get the lunar year padded to four digits, the lunar month and day, and a leap or
            // normal label.
            lunarDateView!!.text = if ((CalculatorUtils.getLocale(attachedContext).language == japaneseLanguage))
                eraName + selectedMonth + monthSuffix + selectedDay + daySuffix
            else
                CalculatorUtils.padZeros(lunarYear, 4) + yearKo + " " +
                    CalculatorUtils.padZeros(lunarMonth, 1) + monthKo + " " +
                    CalculatorUtils.padZeros(lunarDay, 1) + dayKo + " " +
                    (if (lunarLeap) leapLabel else normalLabel)
        }

        // Despite its name, this shows the month and year of the pager's base month, because the
        // flags keep the year and drop the day.
        if (weekdayView != null) weekdayView!!.text = DateUtils.formatDateTime(attachedContext, displayYear.timeInMillis, DateUtils.FORMAT_SHOW_YEAR or DateUtils.FORMAT_NO_MONTH_DAY)

        // baseMonth is 1-based and index 0 is read as January, so (baseMonth + 10) % 12 is the
        // month before. For example, baseMonth 1 gives 11, which is December.
        if (prevGanzhiView != null) prevGanzhiView!!.text = monthAbbrevs[((baseMonth + 10)) % 12]

        // (baseMonth + 12) % 12 equals baseMonth % 12, the month after, so December (12) wraps to
        // index 0, which is January.
        if (nextGanzhiView != null) nextGanzhiView!!.text = monthAbbrevs[((baseMonth + 12)) % 12]
    }

    /**
     * Gives a day cell a faint circle that only appears while pressed. The circle uses the day's
     * highlight colour at alpha 0x20, and in any other state the background is transparent.
     */
    fun applyPressedStyle(view: TextView, y: Int, m: Int, d: Int) {
        val circle = ShapeDrawable(OvalShape())
        circle.paint.color = 0x20000000 or (dayColor(regionCode, y, m, d, true, themeIndex) and 0x00FFFFFF)
        circle.paint.isAntiAlias = true
        val drawable = StateListDrawable()
        drawable.addState(intArrayOf(android.R.attr.state_pressed), circle)
        drawable.addState(intArrayOf(), ColorDrawable(Color.TRANSPARENT))
        view.background = drawable
        view.setPaddingRelative(0,0, 0,0)
    }

    /**
     * Marks the selected day with a circle that is always shown, in the day's highlight colour at
     * alpha 0xB0. updateSelection pairs it with white text.
     */
    fun applySelectedHighlight(view: TextView, y: Int, m: Int, d: Int) {
        val circle = ShapeDrawable(OvalShape())
        circle.paint.color = 0xB0000000.toInt() or (dayColor(regionCode, y, m, d, true, themeIndex) and 0x00FFFFFF)
        circle.paint.isAntiAlias = true
        view.background = circle
        view.setPaddingRelative(0,0, 0,0)
    }

    /**
     * Opens the lunar date entry dialog. The year, month and day fields start from the last lunar
     * date computed by updateHeader, so updateHeader must have run first.
     */
    fun showDatePicker() {
        val container = LayoutInflater.from(requireContext())
            .inflate(R.layout.fragment_lunar_calendar_calc_date, requireView().parent as ViewGroup?, false) as LinearLayout
        val dialog = createDialogBuilder(attachedContext!!)

        val yearSep = container.findViewById<TextView>(R.id.afc_cd_y_date_sep)!!
        val monthSep = container.findViewById<TextView>(R.id.afc_cd_m_date_sep)!!
        container.setBackgroundColor(CalculatorUtils2.getTextColorForState(themeIndex, false))
        yearSep.text = dateSeparator
        monthSep.text = dateSeparator
        yearSep.setTextColor(CalculatorUtils2.getTextColorForTheme(themeIndex, true))
        monthSep.setTextColor(CalculatorUtils2.getTextColorForTheme(themeIndex, true))

        val yearField = container.findViewById<CSVAutoSizeTextView>(R.id.afc_cd_year)!!
        val monthField = container.findViewById<CSVAutoSizeTextView>(R.id.afc_cd_month)!!
        val dayField = container.findViewById<CSVAutoSizeTextView>(R.id.afc_cd_day)!!
        yearField.setTextColor(CalculatorUtils2.getTextColorForTheme(themeIndex, true))
        monthField.setTextColor(CalculatorUtils2.getTextColorForTheme(themeIndex, true))
        dayField.setTextColor(CalculatorUtils2.getTextColorForTheme(themeIndex, true))

        val yearLocale = if (attachedContext == null) Locale.getDefault() else SharedHelpers.getLocale(attachedContext!!, 0)
        yearField.text = String.format(yearLocale ?: Locale.getDefault(), numberFormat, lunarYear)
        // The month field goes through formatYearLabel so that a leap month carries leapPrefix.
        monthField.text = formatYearLabel(lunarMonth, lunarLeap)
        val dayLocale = if (attachedContext == null) Locale.getDefault() else SharedHelpers.getLocale(attachedContext!!, 0)
        dayField.text = String.format(dayLocale ?: Locale.getDefault(), numberFormat, lunarDay)
        yearField.setOnClickListener(DateSelectListener(yearField, monthField, dayField, this))
        monthField.setOnClickListener(DateSelectListener(yearField, this, monthField, dayField, 1))
        dayField.setOnClickListener(DateSelectListener(monthField, this, yearField, dayField, 2))
        dialog.setTitle(lunarInputHint)
        dialog.setCustomView(container)
        val positiveBtnCallback = MultiActionCallback(monthField, this, yearField, dayField, 4)
        dialog.setPositiveButtonRes(android.R.string.ok, positiveBtnCallback)
        dialog.setNegativeButtonRes(android.R.string.cancel, null)
        // Requires the attached context to be a DLCalculatorActivity, otherwise the cast throws.
        dialog.showIn((attachedContext as DLCalculatorActivity).supportFragmentManager)
    }

    /**
     * The era (wareki) date entry: era year, month and day of the solar calendar. OK shows that
     * date (DialogCallback mode 2).
     */
    fun showEraDatePicker() {
        val container = LayoutInflater.from(requireContext())
            .inflate(R.layout.fragment_lunar_calendar_calc_date, requireView().parent as ViewGroup?, false) as LinearLayout
        val dialog = createDialogBuilder(attachedContext!!)
        container.setBackgroundColor(CalculatorUtils2.getTextColorForState(themeIndex, false))
        container.findViewById<TextView>(R.id.afc_cd_y_date_sep)!!.text = ""
        container.findViewById<TextView>(R.id.afc_cd_m_date_sep)!!.text = dateSeparator
        val eraField = container.findViewById<CSVAutoSizeTextView>(R.id.afc_cd_year)!!
        val monthField = container.findViewById<CSVAutoSizeTextView>(R.id.afc_cd_month)!!
        val dayField = container.findViewById<CSVAutoSizeTextView>(R.id.afc_cd_day)!!
        for (field in arrayOf(eraField, monthField, dayField)) field.setTextColor(CalculatorUtils2.getTextColorForTheme(themeIndex, true))

        // Every year of each era up to the next era's first year, within minYear..maxYear.
        val labels = ArrayList<String>()
        val values = ArrayList<String>()
        // Each era contributes one label per Gregorian year. The label is the era name plus the
        // 1-based era year, and values holds the matching Gregorian year at the same index.
        for (i in eraDefinitions.indices) {
            val parts = CalculatorUtils.splitExact(eraDefinitions[i], '/', 4, false)
            val start = CalculatorUtils.parseIntOrDefault(parts[0], 1900)
            // The next era's start year is read from the first four characters of its definition,
            // so every definition must begin with a four-digit year. The last era runs to maxYear.
            val end = if (i + 1 < eraDefinitions.size) CalculatorUtils.parseIntOrDefault(eraDefinitions[i + 1].substring(0, 4), maxYear) else maxYear
            // The inclusive range means a year in which an era changed appears twice. For example,
            // 1989 appears once as year 64 of the earlier era and once as year 1 of the later one.
            for (y in maxOf(start, minYear)..minOf(end, maxYear)) {
                labels.add(parts[3].trim() + (y - start + 1) + yearSuffix)
                values.add(y.toString())
            }
        }
        val index = Ref.IntRef()
        // Starts on the label that updateHeader last produced. If eraName is not found (indexOf
        // returns -1), the first entry is used.
        index.element = maxOf(0, labels.indexOf(eraName))
        // These mutable holders are given to ChoiceDialogClickListener together with the label and
        // value arrays, so the chosen index and year can be kept outside this method.
        val chosen = Ref.ObjectRef<String>()
        chosen.element = values[index.element]
        val locale = CalculatorUtils.getLocale(attachedContext)
        eraField.text = labels[index.element]
        // The month and day fields show the selected solar date, not the lunar one.
        monthField.text = String.format(locale, numberFormat, selectedMonth)
        dayField.text = String.format(locale, numberFormat, selectedDay)
        eraField.setOnClickListener(ChoiceDialogClickListener(monthField, dayField, eraField, index, chosen, this, labels.toTypedArray(), values.toTypedArray()))
        monthField.setOnClickListener(DateSelectListener(eraField, this, monthField, dayField, 1))
        dayField.setOnClickListener(DateSelectListener(monthField, this, eraField, dayField, 2))
        dialog.setTitle(lunarInputLabel)
        dialog.setCustomView(container)
        dialog.setPositiveButtonRes(android.R.string.ok, DialogCallback(monthField, dayField, eraField, this, labels.toTypedArray(), values.toTypedArray()))
        dialog.setNegativeButtonRes(android.R.string.cancel, null)
        dialog.showIn((attachedContext as DLCalculatorActivity).supportFragmentManager)
    }

    /**
     * Stores the host context for the other methods.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        this.attachedContext = context
    }

    /**
     * Logs the open event only if a context was stored by onAttach.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val ctx = attachedContext
        if (ctx != null) {
            FirebaseAnalytics.getInstance(ctx).logEvent("user_open_calc_lnc", null)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_lunar_calendar, container, false)
    }

    /**
     * Sets up the whole screen once the layout exists: state, theme, action bar, drawer, menu,
     * pager and header views. Everything ends with updateHeader.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Must come before the pager is built, because initToday sets currentPage, which places
        // today's month at the item chosen below.
        initToday()
        PrefsHelper.getPrefs(attachedContext!!.applicationContext)

        // A missing preference, an unreadable one or a non-numeric value all end in theme 0
        // through the empty string and the parse fallback.
        val themeStr = try {
            val appCtx = attachedContext!!.applicationContext
            if (appCtx != null) {
                PrefsHelper.getPrefs(appCtx)?.getString("dlc_theme", "") ?: ""
            } else ""
        } catch (e: Exception) { "" }
        themeIndex = try { Integer.parseInt(themeStr) } catch (e: Exception) { 0 }

        // Requires the host to be an AppCompatActivity; any other host throws here.
        val actionBar = (attachedContext as AppCompatActivity).supportActionBar
        if (actionBar != null) {
            actionBar.setTitle(lookupString(attachedContext!!, "LNC"))
            actionBar.setHomeButtonEnabled(false)
            actionBar.setDisplayShowHomeEnabled(false)
        }

        // Enable drawer navigation for this page
        val act = activity
        if (act != null) {
            // Unlocks the drawer and turns on its toggle indicator only when a MenuFragment with
            // that tag and a drawer layout exists.
            val menuFragment = act.supportFragmentManager.findFragmentByTag("MenuFragment") as? MenuFragment
            if (menuFragment != null) {
                val drawerLayout = menuFragment.drawerLayout
                if (drawerLayout != null) {
                    drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED)
                    menuFragment.drawerToggle!!.setIndicatorEnabled(true)
                    menuFragment.drawerToggle!!.syncState()
                }
            }
        }

        (activity as? ComponentActivity)?.addMenuProvider(MenuDispatcher(this, 10), getViewLifecycleOwner())

        val buttonPadding = attachedContext!!.resources.getDimensionPixelSize(R.dimen.button_padding)

        // Reset on every view creation, so both the pager bounds used by scrollToDate and the era
        // picker use 1901..2049.
        minYear = 1901
        maxYear = 2049
        regionCode = CalendarSettings.regionCode(attachedContext)

        val bg = view.findViewById<LinearLayout>(R.id.afc_lc_bg)
        if (bg != null) {
            // Themes 4, 11, 12 and 13 have their own page background; all other themes share a
            // light grey.
            val bgColor = when (themeIndex) {
                4 -> 0xFFFFF4FC.toInt()
                11 -> 0xFF000000.toInt()
                12 -> 0xFFFFFDE7.toInt()
                13 -> 0xFFF9FBE7.toInt()
                else -> 0xFFECECEC.toInt()
            }
            bg.setBackgroundColor(bgColor)
        }

        pager = view.findViewById<ViewPager>(R.id.afc_cal_pager)
        CalculatorUtils2.applyStateBackground(attachedContext, pager, themeIndex, buttonPadding, buttonPadding, buttonPadding, buttonPadding, true)
        pager?.setAdapter(CalendarPagerAdapter(1, attachedContext, this))
        // The middle item (50), which matches the currentPage set by initToday.
        pager?.setCurrentItem(pageCount / 2)
        pager?.setFocusable(true)

        // Mirror the pager for right-to-left layouts
        val rtl = attachedContext?.let { ctx ->
            try { ctx.resources?.configuration?.layoutDirection == View.LAYOUT_DIRECTION_RTL } catch (e: Exception) { false }
        } ?: false
        // Rotating the pager 180 degrees around Y mirrors the page order and swipe direction.
        if (rtl) pager?.setRotationY(180f)

        pager?.addOnPageChangeListener(MonthPageListener(this, 1))

        solarDateView = view.findViewById<CSVAutoSizeTextView>(R.id.afc_solar_date)
        // All header views share one click listener and the same theme background, text colour and
        // focusability.
        solarDateView?.setOnClickListener(dateClickListener)
        CalculatorUtils2.applyStateBackground(attachedContext, solarDateView, themeIndex, buttonPadding, buttonPadding, buttonPadding, buttonPadding, true)
        solarDateView?.setTextColor(CalculatorUtils2.getTextColorForTheme(themeIndex, true))
        solarDateView?.setFocusable(true)

        lunarDateView = view.findViewById<CSVAutoSizeTextView>(R.id.afc_lunar_date)
        lunarDateView?.setOnClickListener(dateClickListener)
        CalculatorUtils2.applyStateBackground(attachedContext, lunarDateView, themeIndex, buttonPadding, buttonPadding, buttonPadding, buttonPadding, true)
        lunarDateView?.setTextColor(CalculatorUtils2.getTextColorForTheme(themeIndex, true))
        lunarDateView?.setFocusable(true)

        weekdayView = view.findViewById<CSVAutoSizeTextView>(R.id.afc_weekday)
        weekdayView?.setOnClickListener(dateClickListener)
        CalculatorUtils2.applyStateBackground(attachedContext, weekdayView, themeIndex, buttonPadding, buttonPadding, buttonPadding, buttonPadding, true)
        weekdayView?.setTextColor(CalculatorUtils2.getTextColorForTheme(themeIndex, true))
        weekdayView?.setFocusable(true)

        prevGanzhiView = view.findViewById<CSVAutoSizeTextView>(R.id.afc_ganzi_yp)
        prevGanzhiView?.setOnClickListener(dateClickListener)
        CalculatorUtils2.applyStateBackground(attachedContext, prevGanzhiView, themeIndex, buttonPadding, buttonPadding, buttonPadding, buttonPadding, true)
        prevGanzhiView?.setTextColor(CalculatorUtils2.getTextColorForTheme(themeIndex, true))
        prevGanzhiView?.setFocusable(true)

        nextGanzhiView = view.findViewById<CSVAutoSizeTextView>(R.id.afc_ganzi_yn)
        nextGanzhiView?.setOnClickListener(dateClickListener)
        CalculatorUtils2.applyStateBackground(attachedContext, nextGanzhiView, themeIndex, buttonPadding, buttonPadding, buttonPadding, buttonPadding, true)
        nextGanzhiView?.setTextColor(CalculatorUtils2.getTextColorForTheme(themeIndex, true))
        nextGanzhiView?.setFocusable(true)

        solarToggle = view.findViewById<CSVAutoSizeTextView>(R.id.afc_gc_toggle)
        solarToggle?.setOnClickListener(dateClickListener)
        if (solarToggle != null) {
            val locale = if (attachedContext == null) Locale.getDefault() else SharedHelpers.getLocale(attachedContext!!, 0)
            // A Japanese locale shows the Japanese labels on both toggles; any other locale shows
            // the Korean ones.
            solarToggle!!.text = if ((locale ?: Locale.getDefault()).language == japaneseLanguage) solarLabel else leapLunarLabel
        }
        CalculatorUtils2.applyStateBackground(attachedContext, solarToggle, themeIndex, buttonPadding, buttonPadding, buttonPadding, buttonPadding, true)
        solarToggle?.setTextColor(CalculatorUtils2.getTextColorForTheme(themeIndex, true))
        solarToggle?.setFocusable(true)

        lunarToggle = view.findViewById<CSVAutoSizeTextView>(R.id.afc_lc_toggle)
        lunarToggle?.setOnClickListener(dateClickListener)
        if (lunarToggle != null) {
            val locale = if (attachedContext == null) Locale.getDefault() else SharedHelpers.getLocale(attachedContext!!, 0)
            lunarToggle!!.text = if ((locale ?: Locale.getDefault()).language == japaneseLanguage) lunarLabel else lunarLabelKo
        }
        CalculatorUtils2.applyStateBackground(attachedContext, lunarToggle, themeIndex, buttonPadding, buttonPadding, buttonPadding, buttonPadding, true)
        lunarToggle?.setTextColor(CalculatorUtils2.getTextColorForTheme(themeIndex, true))
        lunarToggle?.setFocusable(true)

        // Called last, after every header view is assigned, so each text is filled in.
        updateHeader()
    }

    companion object {

        /**
         * Text or accent colour for a day. Sundays and holidays in the region are red and
         * Saturdays are blue. Other days get the theme text colour, or, when highlight is set, the
         * theme's accent. The colours are written as Long values because constants with alpha 0xFF
         * do not fit a positive Int, and toInt keeps the same 32 bits.
         */
        @JvmStatic
        fun dayColor(region: String, year: Int, month: Int, day: Int, highlight: Boolean, theme: Int): Int {
            val c = Calendar.getInstance()
            c.set(year, month - 1, day)
            val dow = c.get(Calendar.DAY_OF_WEEK)
            val isHol = CalendarSettings.isHoliday(region, year, month, day)
            val color: Long = if (dow == Calendar.SUNDAY || isHol) 0xFFE51C23L
            else if (dow == Calendar.SATURDAY) 0xFF0082BEL
            else if (!highlight) CalculatorUtils2.getTextColorForTheme(theme, true).toLong()
            else when (theme) {
                1 -> 0xFF388E3CL
                2 -> 0xFFC62828L
                3 -> 0xFFAB47BCL
                4 -> 0xFFEC407AL
                5 -> 0xFF303F9FL
                6 -> 0xFF1976D2L
                7 -> 0xFF0097A7L
                8 -> 0xFF00796BL
                9 -> 0xFFF4511EL
                10 -> 0xFF5D4037L
                11 -> 0xFF475E70L
                12 -> 0xFFFDD835L
                13 -> 0xFFCDDC39L
                14 -> 0xFF616161L
                else -> 0xFF393939L
            }
            return color.toInt()
        }

        /**
         * Builds one unstyled day cell. It writes the day margin into the given layout params, so
         * every caller sharing lp gets the same margins.
         */
        @JvmStatic
        fun createDayView(
            fragment: LunarCalendarFragment,
            ctx: Context,
            lp: LinearLayout.LayoutParams,
            padDimenRes: Int,
            dayColor: Int,
            highlight: Boolean
        ): TextView {
            val dayMargin = ctx.resources.getDimensionPixelSize(R.dimen.lcal_day_margin)
            lp.marginStart = dayMargin
            lp.marginEnd = dayMargin
            lp.topMargin = dayMargin
            lp.bottomMargin = dayMargin
            val dayView = TextView(ctx)
            dayView.layoutParams = lp
            dayView.gravity = Gravity.CENTER
            dayView.setPaddingRelative(0,0, 0,0)

            // The text size is taken from the given dimension resource and applied in pixels.
            dayView.setTextSize(TypedValue.COMPLEX_UNIT_PX, ctx.resources.getDimensionPixelSize(padDimenRes).toFloat())
            if (dayColor != 0) {
                // Keeps the RGB of dayColor and replaces its alpha: fully opaque when highlight is
                // set, about a quarter opacity (0x3F) otherwise. A dayColor of 0 keeps the default
                // text colour.
                val alpha = if (highlight) 0xFF else 0x3F
                dayView.setTextColor((alpha shl 24) or (dayColor and 0xFFFFFF))
            }
            dayView.maxLines = 1

            return dayView
        }

        /**
         * Moves the selection to y/m/d. It restores the previous cell to a normal colour with the
         * pressed-only style, stores the new date, refreshes the header, and then marks the new
         * cell.
         */
        fun updateSelection(
            fragment: LunarCalendarFragment,
            y: Int,
            m: Int,
            d: Int
        ) {
            val root = fragment.view
            val tag = fragment.pagerTag
            if (root != null) {
                // The old key is built before the selected fields change, so it still names the
                // previous cell. Locale.US keeps the digits in the tag independent of the device
                // locale.
                val oldTagKey = "${tag}${CalculatorUtils.formatDate(Locale.US, fragment.selectedYear, fragment.selectedMonth, fragment.selectedDay)}"
                val oldView = root.findViewWithTag<TextView>(oldTagKey)
                if (oldView != null) {
                    oldView.setTextColor(dayColor(fragment.regionCode, fragment.selectedYear, fragment.selectedMonth, fragment.selectedDay, false, fragment.themeIndex))
                    fragment.applyPressedStyle(oldView, fragment.selectedYear, fragment.selectedMonth, fragment.selectedDay)
                }
            }

            fragment.selectedYear = y
            fragment.selectedMonth = m
            fragment.selectedDay = d

            fragment.updateHeader()

            if (root != null) {
                val newTagKey = "${tag}${CalculatorUtils.formatDate(Locale.US, fragment.selectedYear, fragment.selectedMonth, fragment.selectedDay)}"
                val newView = root.findViewWithTag<TextView>(newTagKey)
                if (newView != null) {
                    // The selected cell gets white text on the solid circle set by
                    // applySelectedHighlight.
                    newView.setTextColor(0xFFFFFFFF.toInt())
                    fragment.applySelectedHighlight(newView, fragment.selectedYear, fragment.selectedMonth, fragment.selectedDay)
                }
            }
        }
    }
}
