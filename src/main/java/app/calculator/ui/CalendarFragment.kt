/*
 * Shows a month-paged cycle calendar and a dialog for editing cycle and alarm settings.
 * onViewCreated reads today's date and the theme preference, sets up the action bar and drawer,
 * and centres a ViewPager on the current month. It then themes the four header views, gives them
 * one shared click listener, loads data and fills the month labels. The adapter, page listener and
 * click listener all receive this fragment, and scrollToMonth keeps monthOffset and the pager
 * position consistent. showOvulationDialog builds a CycleSettings from preferences and redraws it
 * through updateDialogViews. onAttach must run first, because later methods dereference
 * attachedContext with !!.
 */
package app.calculator.ui

import android.content.Context
import android.content.SharedPreferences
import android.graphics.PorterDuff
import android.os.Bundle
import android.text.Html
import android.text.Spanned
import android.text.TextUtils
import android.text.format.DateUtils
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import androidx.activity.ComponentActivity
import androidx.drawerlayout.widget.DrawerLayout
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager
import androidx.appcompat.app.AppCompatActivity
import com.braleria.dlcalculator.CSVAutoSizeTextView
import com.braleria.dlcalculator.DLCalculatorActivity
import com.braleria.dlcalculator.R
import com.google.android.material.datepicker.KeyAndHeaderClickListener
import com.google.firebase.analytics.FirebaseAnalytics
import settings.PrefsHelper
import java.text.DateFormat
import java.util.ArrayList
import java.util.Calendar
import java.util.Date

/**
 * 생리/배란 주기 달력 Fragment
 */
class CalendarFragment : Fragment() {

    /**
     * Set in onAttach and read with !! by nearly every method, so those methods are only valid
     * while the fragment is attached.
     */
    @JvmField var attachedContext : Context? = null
    var viewPager : ViewPager? = null
    var selectedDateView : CSVAutoSizeTextView? = null
    var prevMonthView : CSVAutoSizeTextView? = null
    var nextMonthView : CSVAutoSizeTextView? = null
    var titleView : CSVAutoSizeTextView? = null
    /**
     * Absolute month index (year * 12 + zero-based month) that the pager adapter can offset by the
     * page position. For startYear 2000 and startMonth 1, this is 24000 - 50 = 23950.
     */
    @JvmField var monthOffset = 0
    /**
     * Parsed from the "dlc_theme" preference. A missing or non-numeric value gives 0, which takes
     * the default branch of every theme switch.
     */
    @JvmField var themeColor = 0
    var selectedTime: Long = 0
    /**
     * Auto-calculated averages. Zero means none is available, and updateDialogViews then falls
     * back to the manually set length.
     */
    var autoCycleLength = 0.0
    var autoPeriodLength = 0.0
    var prefs: SharedPreferences? = null

    val headerHeight: Int
            get() = 45

    val cellSize: Int
            get() = 23

    val rowCount: Int
            get() = 10

    val columnCount: Int
            get() = 2

    /**
     * The pager starts on page pageCount / 2 = 50, so 50 months lie behind and 49 lie ahead before
     * scrollToMonth re-centres.
     */
    @JvmField val pageCount: Int = 100

    /**
     * Lower and upper year bounds that scrollToMonth clamps against, so paging never goes before
     * January of minYear or after December of maxYear.
     */
    var minYear = 1901

    var maxYear = 2100

    /**
     * Serves both as the String.format pattern and as the literal placeholder replaced in the
     * dlcalc_days template.
     */
    @JvmField val dayFormat: String = "%d"

    /** 현재 표시 중인 달의 년도 */
    var startYear = 2000

    /** 현재 표시 중인 달의 월 (1~12) */
    var startMonth = 1

    @JvmField var todayYear = 2000
    @JvmField var todayMonth = 1
    @JvmField var todayDay = 1

    /** 달력 그리드의 첫째 요일 (Calendar.DAY_OF_WEEK, 1=일, 2=월 … 7=토) */
    @JvmField val firstDayOfWeek: Int = run {
        val firstDay = Calendar.getInstance().firstDayOfWeek
        // Guards against a locale value outside the Calendar weekday range by falling back to
        // Sunday.
        if (firstDay in 1..7) firstDay else Calendar.SUNDAY
    }

    /** 현재 기기의 국가 코드 (기본값 "US") */
    @JvmField var countryCode = "US"

    @JvmField val monthPages = ArrayList<Any>()

    @JvmField val weekLabels = ArrayList<Any>()

    @JvmField val selectedDays = ArrayList<Any>()

    @JvmField val eventList = ArrayList<Any>()

    /**
     * One listener instance is shared by the selected-date, title, previous-month and next-month
     * views.
     */
    val dateClickListener = KeyAndHeaderClickListener(this, 9)

    // ── 생명주기 ──

    override fun onAttach(context: Context) {
        super.onAttach(context)
        this.attachedContext = context
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        attachedContext?.let {
            // Logged on every creation, which includes recreation after a configuration change.
            FirebaseAnalytics.getInstance(it).logEvent("user_open_calc_ldc", null)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.frag_calendar, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val today = Calendar.getInstance()
        todayYear  = today.get(Calendar.YEAR)
        todayMonth = today.get(Calendar.MONTH) + 1
        todayDay   = today.get(Calendar.DAY_OF_MONTH)

        startYear  = todayYear
        startMonth = todayMonth
        // Sets the offset so that the centre page maps to the current month: page 50 plus
        // monthOffset equals startYear * 12 + startMonth - 1.
        monthOffset = (startYear * 12 + (startMonth - 1)) - (pageCount / 2)

        // Kept in a field because showOvulationDialog reads the cycle and alarm values from it.
        prefs = PrefsHelper.getPreferences(attachedContext!!.applicationContext)

        // 테마 값 안전하게 읽기
        val themeStr: String = try {
            attachedContext?.applicationContext?.let { app ->
                PrefsHelper.getPreferences(app)?.getString("dlc_theme", "")
            } ?: ""
        } catch (e: Exception) { "" }
        // Non-numeric text becomes 0 instead of throwing.
        themeColor = themeStr.toIntOrNull() ?: 0
        // The host activity must be an AppCompatActivity, otherwise this cast throws.
        val activity = attachedContext as AppCompatActivity
        activity.supportActionBar?.let { ab ->
            ab.setTitle(AppUtils.getCalculatorTitle(attachedContext!!, "LDC"))
            ab.setDisplayHomeAsUpEnabled(false)
            ab.setDisplayShowHomeEnabled(false)
        }
        getActivity()?.let { act ->
            val frag = act.supportFragmentManager.findFragmentByTag("MenuFragment")
            // Only when the menu fragment is present does this unlock the drawer and resync the
            // toggle, so the hamburger indicator matches the drawer state.
            if (frag is MenuFragment) {
                frag.drawerLayout?.let { drawer ->
                    drawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED)
                    frag.drawerToggle!!.setIndicatorEnabled(true)
                    frag.drawerToggle!!.syncState()
                }
            }
        }
        (getActivity() as? ComponentActivity)?.addMenuProvider(
            MenuDispatcher(this, 14),
            viewLifecycleOwner
        )
        // One dimension is used for all four sides of each state background below.
        val dr = attachedContext!!.resources.getDimensionPixelSize(R.dimen.dlcalc_button_drawable)

        // Reset on every view creation, so a recreated view drops any previously selected time and
        // auto-calculated lengths.
        minYear = 1901
        maxYear = 2100
        selectedTime  = 0
        autoCycleLength  = 0.0
        autoPeriodLength  = 0.0

        countryCode = CalendarSettings.getCountryCode(attachedContext!!)

        val titleLayout = view.findViewById<LinearLayout>(R.id.date_title)
        titleLayout?.let { tl ->
            val bgColor = when (themeColor) {
                // Theme values 4, 11, 12 and 13 get their own header colours. Every other value,
                // including 0, gets light grey.
                4  -> 0xFFFFF4FC
                11 -> 0xFF000000
                12 -> 0xFFFFFDE7
                13 -> 0xFFF9FBE7
                else -> 0xFFECECEC
            }
            tl.setBackgroundColor(bgColor.toInt())
        }

        viewPager = view.findViewById(R.id.main_pager)
        ThemeUtils.applyStateBackground(attachedContext!!, viewPager, themeColor, dr, dr, dr, dr, true)
        viewPager?.let { vp ->
            vp.adapter = CalendarPagerAdapter(2, attachedContext!!, this)
            vp.setCurrentItem(pageCount / 2)
            vp.isFocusable = true
            // Any failure while reading the layout direction is treated as left-to-right.
            val isRtl = try {
                attachedContext?.resources?.configuration?.layoutDirection == View.LAYOUT_DIRECTION_RTL
            } catch (e: Exception) { false }
            // RTL 레이아웃에서는 페이지 넘김 방향을 뒤집는다
            if (isRtl) vp.rotationY = 180f
            vp.addOnPageChangeListener(MonthPageListener(this, 2))
        }

        selectedDateView = view.findViewById(R.id.selected_date)
        selectedDateView?.setOnClickListener(dateClickListener)
        ThemeUtils.applyStateBackground(attachedContext!!, selectedDateView, themeColor, dr, dr, dr, dr, true)
        selectedDateView?.let { sdv ->
            sdv.setTextColor(ThemeUtils.getTextColorForTheme(themeColor, true))
            sdv.setText(R.string.dlcalc_add_record)
            sdv.isFocusable = true
        }

        titleView = view.findViewById(R.id.current_date)
        titleView?.setOnClickListener(dateClickListener)
        ThemeUtils.applyStateBackground(attachedContext!!, titleView, themeColor, dr, dr, dr, dr, true)
        titleView?.let { tv ->
            tv.setTextColor(ThemeUtils.getTextColorForTheme(themeColor, true))
            tv.isFocusable = true
        }

        prevMonthView = view.findViewById(R.id.prev_month)
        prevMonthView?.setOnClickListener(dateClickListener)
        ThemeUtils.applyStateBackground(attachedContext!!, prevMonthView, themeColor, dr, dr, dr, dr, true)
        prevMonthView?.let { pv ->
            pv.setTextColor(ThemeUtils.getTextColorForTheme(themeColor, true))
            pv.isFocusable = true
        }

        nextMonthView = view.findViewById(R.id.next_month)
        nextMonthView?.setOnClickListener(dateClickListener)
        ThemeUtils.applyStateBackground(attachedContext!!, nextMonthView, themeColor, dr, dr, dr, dr, true)
        nextMonthView?.let { nv ->
            nv.setTextColor(ThemeUtils.getTextColorForTheme(themeColor, true))
            nv.isFocusable = true
        }

        // Data is loaded before the labels are drawn. refreshData blocks until the loader thread
        // ends.
        refreshData(true)
        updateMonthLabels()
    }

    // ── 데이터 갱신 ──

    fun refreshData(forcePageRefresh: Boolean) {
        // The loader runs on a new thread but is joined at once, so the caller (here the UI
        // thread) waits for it. An interrupt ends the wait early and is ignored.
        val t = Thread(BackgroundLoader(this, forcePageRefresh))
        t.start()
        try { t.join() } catch (e: InterruptedException) {}
    }

    // ── 다이얼로그 뷰 업데이트 ──

    fun updateDialogViews(p: CycleSettings, datetxt: TextView, cycletxt: TextView, periodtxt: TextView, alartime: TextView, addalarmbutton: ImageView) {

        val deLocale = CalculatorUtils.getLocale(attachedContext!!)
        // Formatter for the fractional auto-calculated lengths. Manual lengths are integers and
        // use dayFormat instead.
        val deformat = CalculatorUtils.createDecimalFormat(deLocale, 0, 2)

        datetxt.text = ThemeUtils.formatDate(attachedContext!!, p.year, p.month, p.day, true, "EEEE")
        datetxt.setTextColor(ThemeUtils.getTextColorForTheme(themeColor, true))

        // 자동 계산 값이 있으면 그 값을, 없으면 설정된 일수를 표시
        val cycleTemplate = attachedContext!!.getString(R.string.dlcalc_days)
        // With autoCalc true and autoCycleLength 29.5, the decimal formatter renders the average.
        // With autoCalc false and cycleLength 28, "%d" gives "28". Either result replaces "%d" in
        // the template.
        val cycleRendered = if (p.autoCalc && autoCycleLength != 0.0) deformat.format(autoCycleLength)
            else String.format(deLocale, dayFormat, p.cycleLength)
        cycletxt.text = cycleTemplate.replace(dayFormat, cycleRendered)
        // The manual value stays clickable for editing. When an auto value is shown, it is locked
        // and drawn with the alternate colour flag.
        cycletxt.setTextColor(ThemeUtils.getTextColorForTheme(themeColor, !(p.autoCalc) || autoCycleLength == 0.0))
        cycletxt.isClickable = !(p.autoCalc) || autoCycleLength == 0.0

        val periodTemplate = attachedContext!!.getString(R.string.dlcalc_days)
        val periodRendered = if (p.autoCalc && autoPeriodLength != 0.0) deformat.format(autoPeriodLength)
            else String.format(deLocale, dayFormat, p.periodLength)
        periodtxt.text = periodTemplate.replace(dayFormat, periodRendered)
        periodtxt.setTextColor(ThemeUtils.getTextColorForTheme(themeColor, !(p.autoCalc) || autoPeriodLength == 0.0))
        periodtxt.isClickable = !(p.autoCalc) || autoPeriodLength == 0.0

        alartime.text = if (p.alarmEnabled) {
            // Only the hour and minute are taken from the settings. The date part is today, and
            // SHORT formatting renders just the time in the app locale.
            val timeFormat = DateFormat.getTimeInstance(DateFormat.SHORT, CalculatorUtils.getLocale(attachedContext!!))
            val cal2 = Calendar.getInstance()
            cal2.set(Calendar.HOUR_OF_DAY, p.alarmHour)
            cal2.set(Calendar.MINUTE,      p.alarmMinute)
            timeFormat.format(Date(cal2.timeInMillis))
        }
        else attachedContext!!.getString(R.string.dlcalc_tap_to_select)
        alartime.setTextColor(ThemeUtils.getTextColorForTheme(themeColor, true))

        // The switch image reflects autoCalc, not alarmEnabled.
        addalarmbutton.setImageResource(
            if (p.autoCalc) R.drawable.btn_switch_2_on
            else     R.drawable.btn_switch_off
        )
    }

    // ── 월 라벨 업데이트 ──

    fun updateMonthLabels() {
        // Month names are looked up by zero-based index, while startMonth runs from 1 to 12.
        val months = CalculatorUtils.getShortMonthNames(CalculatorUtils.getLocale(attachedContext!!))
        val cal = Calendar.getInstance()
        cal.set(Calendar.YEAR,  startYear)
        cal.set(Calendar.MONTH, startMonth - 1)
        // Day 1 stops the current day of month (for example 31) from rolling the calendar into the
        // following month.
        cal.set(Calendar.DAY_OF_MONTH, 1)

        titleView?.text = DateUtils.formatDateTime(
            attachedContext!!,
            cal.timeInMillis,
            DateUtils.FORMAT_SHOW_YEAR or DateUtils.FORMAT_NO_MONTH_DAY
        )
        // (startMonth + 10) % 12 is the previous month's index and startMonth % 12 is the next
        // one's. For startMonth 1, the indices are 11 and 1. For startMonth 12, they are 10 and 0.
        prevMonthView?.text = months[(startMonth + 10) % 12]
        nextMonthView?.text = months[(startMonth + 12) % 12]
    }

    // ────────────────────────────────────────────────
    //  배란 주기 설정 다이얼로그
    // ────────────────────────────────────────────────

    fun showOvulationDialog() {
        val inflater = LayoutInflater.from(requireContext())
        // The parent supplies layout parameters only. The view is not attached, because the dialog
        // hosts it.
        val rootView = inflater.inflate(
            R.layout.daealarmsetting_match,
            requireView().parent as ViewGroup?,
            false
        )

        // The layout's root must be a ScrollView, or this cast throws.
        val scrollWrap = rootView as ScrollView

        val dlb = AppUtils.createDialogBuilder(attachedContext!!)

        val calendar = Calendar.getInstance()
        // Falls back to the current time when no day has been selected.
        if (selectedTime != 0L) calendar.timeInMillis = selectedTime

        val td = attachedContext!!.resources.getDimensionPixelSize(R.dimen.dlacalc_temperature_size)

        val alarmTimeStr = try {
            prefs?.getString("afc_ovulalarm_time", "07:00") ?: "07:00"
        } catch (e: Exception) { "07:00" }

        // Splits the stored "HH:mm" string into two parts. Missing or unreadable prefs use
        // "07:00".
        val timeParts = CalculatorUtils.splitToArray(alarmTimeStr, ':', 2, false)
        val now = Calendar.getInstance()
        val p = CycleSettings()
        p.year = now.get(Calendar.YEAR)
        p.month = now.get(Calendar.MONTH) + 1
        p.day = now.get(Calendar.DAY_OF_MONTH)
        p.cycleLength = 28
        p.periodLength = 4
        p.alarmHour = 7
        p.alarmMinute = 0
        p.alarmEnabled = false
        p.autoCalc = false
        // Values from the selected date and from preferences override the defaults set just above.
        p.year = calendar.get(Calendar.YEAR)
        p.month = calendar.get(Calendar.MONTH) + 1
        p.day = calendar.get(Calendar.DAY_OF_MONTH)
        // A stored non-numeric string throws NumberFormatException, which the catch turns into 28
        // (or 4 for the period length).
        p.cycleLength = try {
            prefs?.getString("OvulMenstrualCycle", "28")?.toInt() ?: 28
        } catch (e: Exception) { 28 }
        p.periodLength = try {
            prefs?.getString("OvulMenstrualPeriod", "4")?.toInt() ?: 4
        } catch (e: Exception) { 4 }
        p.alarmEnabled = try {
            prefs?.getBoolean("afc_ovulalarm_check", false) ?: false
        } catch (e: Exception) { false }
        // Unparsable parts fall back to 7 and 0.
        p.alarmHour = CalculatorUtils.parseIntOrDefault(timeParts[0], 7)
        p.alarmMinute = CalculatorUtils.parseIntOrDefault(timeParts[1], 0)
        p.autoCalc = try {
            prefs?.getBoolean("OvulAutoCalc", false) ?: false
        } catch (e: Exception) { false }

        // All section titles take the same theme text colour.
        scrollWrap.findViewById<CSVAutoSizeTextView>(R.id.ovul_date_title)!!.setTextColor(ThemeUtils.getTextColorForTheme(themeColor, true))
        scrollWrap.findViewById<CSVAutoSizeTextView>(R.id.ovul_cycle_title)!!.setTextColor(ThemeUtils.getTextColorForTheme(themeColor, true))
        scrollWrap.findViewById<CSVAutoSizeTextView>(R.id.ovul_period_title)!!.setTextColor(ThemeUtils.getTextColorForTheme(themeColor, true))
        scrollWrap.findViewById<CSVAutoSizeTextView>(R.id.ovul_alarm_title)!!.setTextColor(ThemeUtils.getTextColorForTheme(themeColor, true))
        scrollWrap.findViewById<TextView>(R.id.ovul_auto_title)!!.setTextColor(ThemeUtils.getTextColorForTheme(themeColor, true))

        val datetxt = scrollWrap.findViewById<CSVAutoSizeTextView>(R.id.ovul_date)!!
        ThemeUtils.applyStateBackground(attachedContext!!, datetxt, themeColor, td, td, td, td, true)
        datetxt.isFocusable = true

        val cycletxt = scrollWrap.findViewById<TextView>(R.id.ovul_cycle)!!
        CalculatorUtils.setMaxLinesAndEllipsize(cycletxt, 1, null)
        ThemeUtils.applyStateBackground(attachedContext!!, cycletxt, themeColor, td, td, td, td, true)
        cycletxt.isFocusable = true

        val periodtxt = scrollWrap.findViewById<TextView>(R.id.ovul_period)!!
        CalculatorUtils.setMaxLinesAndEllipsize(periodtxt, 1, null)
        ThemeUtils.applyStateBackground(attachedContext!!, periodtxt, themeColor, td, td, td, td, true)
        periodtxt.isFocusable = true

        val alartime = scrollWrap.findViewById<TextView>(R.id.ovul_alarm_time)!!
        CalculatorUtils.setMaxLinesAndEllipsize(alartime, 1, TextUtils.TruncateAt.END)
        ThemeUtils.applyStateBackground(attachedContext!!, alartime, themeColor, td, td, td, td, true)
        alartime.isFocusable = true

        val addalarmbutton = scrollWrap.findViewById<ImageView>(R.id.ovul_auto_image)!!
        // MULTIPLY tints the switch image with the theme text colour, and the transparent
        // background lets the dialog show through.
        addalarmbutton.setColorFilter(
            ThemeUtils.getTextColorForTheme(themeColor, true),
            PorterDuff.Mode.MULTIPLY
        )
        addalarmbutton.setBackgroundColor(0x00000000)

        val autoCalcLayout = scrollWrap.findViewById<LinearLayout>(R.id.ovul_auto_layout)!!
        autoCalcLayout.isFocusable = true
        // Every listener shares the same CycleSettings instance and views. Edits made through one
        // are therefore seen by the others, by updateDialogViews and by the OK callback.
        autoCalcLayout.setOnClickListener(DialogClickListener(p, this, datetxt, cycletxt, periodtxt, alartime, addalarmbutton))
        datetxt.setOnClickListener(DialogClickListener(4, addalarmbutton, cycletxt, periodtxt, alartime, datetxt, p, this))
        cycletxt.setOnClickListener(DialogClickListener(0, addalarmbutton, cycletxt, periodtxt, alartime, datetxt, p, this))
        periodtxt.setOnClickListener(DialogClickListener(1, addalarmbutton, cycletxt, periodtxt, alartime, datetxt, p, this))
        alartime.setOnClickListener(DialogClickListener(2, addalarmbutton, cycletxt, periodtxt, alartime, datetxt, p, this))

        // Draws the initial state before the dialog is shown.
        updateDialogViews(p, datetxt, cycletxt, periodtxt, alartime, addalarmbutton)

        dlb.setTitleRes(R.string.dlcalc_add_record)
        dlb.setCustomView(scrollWrap)
        // OK hands the edited settings to the callback. Cancel passes no listener, so edits are
        // discarded.
        dlb.setPositiveButtonRes(android.R.string.ok, CallbackDispatcher(18, this, p))
        dlb.setNegativeButtonRes(android.R.string.cancel, null)
        // The context must be a DLCalculatorActivity, otherwise this cast throws.
        dlb.showIn((attachedContext as DLCalculatorActivity).supportFragmentManager)
    }


    // ────────────────────────────────────────────────
    //  companion object
    // ────────────────────────────────────────────────

    companion object {

        /**
         * Sunday or a holiday returns red before Saturday is checked, so a Saturday holiday is red
         * rather than blue. Other days use the theme's text colour for defaultColor.
         */
        @JvmStatic
        fun getDayColor(
            cc: String,
            year: Int,
            month: Int,
            day: Int,
            defaultColor: Int
        ): Int {

            val c = Calendar.getInstance()
            // The month argument is 1 to 12, and Calendar expects 0 to 11.
            c.set(year, month - 1, day)

            val dayOfWeek = c.get(Calendar.DAY_OF_WEEK)

            // 휴일 여부
            val isHoliday = CalendarSettings.isHoliday(
                cc,
                year,
                month,
                day
            )

            if (dayOfWeek == Calendar.SUNDAY || isHoliday)
                return 0xFFE51C23.toInt() // red

            if (dayOfWeek == Calendar.SATURDAY)
                return 0xFF0082BE.toInt() // blue

            return ThemeUtils.getTextColorForTheme(defaultColor, true)
        }

        /**
         * 달력 전용 기본 라벨 `TextView` 생성 헬퍼입니다.
         *
         * 바깥 여백을 같은 값으로 통일하고, 한 줄 표시 및 앞뒤 패딩 0을 설정한 뒤,
         * 텍스트 크기와 색(불투명 또는 반투명)을 지정해 `TextView`를 반환합니다.
         */
        @JvmStatic
        fun createLabel(r: CalendarFragment, context: Context, params: LinearLayout.LayoutParams, textSizeResId: Int, textColor: Int, isPrimary: Boolean): TextView {
            // Uses one minimum padding value for all four margins.
            val dp1 = context.resources.getDimensionPixelSize(R.dimen.dlcalc_padding_min)
            params.setMarginStart(dp1)
            params.setMarginEnd(dp1)
            params.topMargin = dp1
            params.bottomMargin = dp1

            val label = TextView(context)
            label.layoutParams = params
            label.gravity = android.view.Gravity.CENTER
            label.setPaddingRelative(0, 0, 0, 0)
            label.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.resources.getDimensionPixelSize(textSizeResId).toFloat())

            // A textColor of 0 keeps the TextView's default colour. Otherwise the RGB part is kept
            // and the alpha replaced. For example, 0xFF0082BE with isPrimary false becomes
            // 0x3F0082BE, roughly 25% opaque.
            if (textColor != 0) {
                label.setTextColor((if (isPrimary) 0xFF000000.toInt() else 0x3F000000) or (textColor and 0xFFFFFF))
            }
            label.maxLines = 1
            return label
        }

        /**
         * 전달된 년/월로 달력 페이지를 이동합니다.
         *
         * `pageCount`를 기준으로 해당 월이 가운데 오도록 오프셋을 계산하고,
         * 최소/최대 연도(`minYear`, `maxYear`) 범위를 벗어나지 않도록 페이지 위치를 보정합니다.
         * 마지막으로 `ViewPager`의 위치를 이동시키고 어댑터를 갱신해 화면을 반영합니다.
         */
        @JvmStatic
        fun scrollToMonth(r: CalendarFragment, year: Int, month: Int) {
            val pageCount = r.pageCount
            val centerPos = pageCount / 2
            // For year 1901 and month 1: targetPos = 22812, offset = 22762, offsetFirst = 50 and
            // offsetLast = 0. So monthOffset = 22812 and the pager goes to page 0, which is the
            // requested month.
            val targetPos = (month - 1) + (year * 12)
            val offset = targetPos - centerPos
            val offsetFirst = Math.max(r.minYear * 12 - offset, 0)
            // The amount by which the last page (offset + 99) would pass December of maxYear
            // (maxYear * 12 + 11). The window shifts back by that much.
            val offsetLast =
                Math.max(offset + (pageCount - 1) - (r.maxYear * 12 + 11), 0)
            r.monthOffset = offset + offsetFirst - offsetLast
            // The page shift mirrors the offset shift, so page plus monthOffset still equals the
            // target month.
            r.viewPager?.setCurrentItem(centerPos - offsetFirst + offsetLast)
            // Pages already built were made with the old offset, so the adapter is told to rebuild
            // them.
            r.viewPager?.adapter?.notifyDataSetChanged()
        }

        /** 텍스트에 밑줄과 선택적인 굵게/기울임 HTML 스타일을 적용하는 헬퍼 */
        @JvmStatic
        fun formatHtmlText(r: CalendarFragment, text: String, bold: Boolean, italic: Boolean): Spanned {
            // Tags close in reverse order so they stay nested. Bold plus italic gives
            // "<b><i><u>text</u></i></b>".
            val openTag  = buildString { if (bold) append("<b>");  if (italic) append("<i>") }
            val closeTag = buildString { if (italic) append("</i>"); if (bold) append("</b>") }
            val html = openTag + "<u>" + text + "</u>" + closeTag
            return Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY)
        }
    }

}
