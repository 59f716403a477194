package app.calculator.ui

import android.app.AlarmManager
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Intent
import android.graphics.drawable.ShapeDrawable
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.NumberPicker
import android.widget.TextView
import androidx.viewpager.widget.ViewPager
import com.braleria.dlcalculator.AppHarness
import com.braleria.dlcalculator.DLCReminder
import com.braleria.dlcalculator.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.util.ReflectionHelpers
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

/** Ovulation calendar with its reminder (LDC), anniversaries (DAT), lunar calendar (LNC), world clock (TMZ). */
@RunWith(RobolectricTestRunner::class)
class DatesTest {
    private val ok = R.id.custom_dialog_positive_button

    private fun day(offset: Int): Calendar = Calendar.getInstance().apply { add(Calendar.DATE, offset) }

    /** The ovulation grid's cell of [c]: the pager is moved (prev/next) to its month first. */
    private fun cell(app: AppHarness, c: Calendar): TextView {
        val f = app.screen as CalendarFragment
        val target = c[Calendar.YEAR] * 12 + c[Calendar.MONTH]
        while (f.startYear * 12 + f.startMonth - 1 != target)
            app.click(if (f.startYear * 12 + f.startMonth - 1 < target) R.id.next_month else R.id.prev_month)
        val pager = app.view(R.id.main_pager) as ViewPager
        val page = kids(pager).first { ReflectionHelpers.getField<Int>(it.layoutParams, "position") == pager.currentItem }
        return texts(page).first { it.text.toString() == c[Calendar.DATE].toString() }
    }

    private fun texts(v: View): List<TextView> =
        if (v is TextView) listOf(v) else if (v is ViewGroup) kids(v).flatMap { texts(it) } else emptyList()

    private fun kids(v: View) = (0 until (v as ViewGroup).childCount).map { v.getChildAt(it) }

    /** The colour of the circle behind the day [c] (0: none). */
    private fun mark(app: AppHarness, c: Calendar) = (cell(app, c).background as? ShapeDrawable)?.paint?.color ?: 0

    private val period = 0xA0FF3030.toInt()
    private val ovulation = 0xC0FF8F00.toInt()
    private val fertile = 0xA0FFA000.toInt()

    @Test
    fun ovulationSettingsSavedMarkTheMonthAndScheduleTheReminder() {
        val app = AppHarness.launch()
        app.open("LDC")
        app.click(R.id.selected_date) // "Add period": the start is today
        app.click(R.id.ovul_cycle).clickText("30 days")
        assertEquals("30 days", app.text(R.id.ovul_cycle))
        app.click(R.id.ovul_alarm_time).click(ok) // the time picker at 07:00 switches the reminder on
        app.click(ok)
        assertEquals("30", app.prefs.getString("OvulMenstrualCycle", ""))
        assertEquals("07:00", app.prefs.getString("afc_ovulalarm_time", ""))
        // Period today for 4 days, ovulation 14 days before the next period (day 30), fertile days around it.
        for ((offset, colour) in listOf(0 to period, 3 to period, 4 to 0, 11 to fertile, 16 to ovulation, 17 to fertile, 30 to period))
            assertEquals("day +$offset", colour, mark(app, day(offset)))
        val alarm = shadowOf(app.activity.getSystemService(AlarmManager::class.java)).nextScheduledAlarm!!
        val at = Calendar.getInstance().apply { set(Calendar.HOUR_OF_DAY, 7); set(Calendar.MINUTE, 0); set(Calendar.SECOND, 0); set(Calendar.MILLISECOND, 0) }
        if (at.timeInMillis < System.currentTimeMillis()) at.add(Calendar.DATE, 1)
        assertEquals(listOf(AlarmManager.RTC_WAKEUP, at.timeInMillis, AlarmManager.INTERVAL_DAY), listOf(alarm.type, alarm.triggerAtTime, alarm.interval))
        assertEquals(DLCReminder::class.java.name, shadowOf(alarm.operation).savedIntent.component!!.className)
        assertTrue(shadowOf(alarm.operation).flags and PendingIntent.FLAG_IMMUTABLE != 0)
        // A start saved within a few days of the recorded one moves that period instead of adding another.
        app.click(R.id.selected_date).click(R.id.ovul_date)
        if (day(-2)[Calendar.MONTH] != day(0)[Calendar.MONTH]) app.clickText("<")
        app.click(app.viewWithTag("CVADP" + iso(day(-2))).parent as View).click(ok).click(ok)
        assertEquals(listOf(period, period, 0), listOf(-2, 1, 2).map { mark(app, day(it)) })
    }

    @Test
    fun periodStartedOnADayAndTheReminderPostsTodaysNotification() {
        val app = AppHarness.launch(prefs = mapOf("afc_ovulalarm_check" to true))
        app.open("LDC")
        val start = day(-14)
        app.click(cell(app, start))
        app.waitUntil("day menu") { app.dialog() != null }
        app.clickItem("Period starts on this day")
        app.waitUntil("period marked") { mark(app, start) == period }
        assertEquals(ovulation, mark(app, day(0)))
        // After a restart the reminder is set again; at its time it tells today's place in the cycle.
        app.activity.sendBroadcast(Intent(Intent.ACTION_BOOT_COMPLETED))
        app.idle()
        val alarm = shadowOf(app.activity.getSystemService(AlarmManager::class.java)).nextScheduledAlarm!!
        alarm.operation!!.send()
        app.idle()
        val nm = app.activity.getSystemService(NotificationManager::class.java)
        val n = shadowOf(nm).allNotifications.single()
        assertEquals("Ovulation calendar", shadowOf(n).contentTitle)
        assertEquals("Today is your expected ovulation day.", shadowOf(n).contentText)
        assertEquals(n.channelId, nm.getNotificationChannel(n.channelId).id)
        assertTrue(shadowOf(n.contentIntent).flags and PendingIntent.FLAG_IMMUTABLE != 0)
        assertEquals("LDC", shadowOf(n.contentIntent).savedIntent.getStringExtra("com.braleria.dlcalculator.ToCalID"))
    }

    private fun iso(c: Calendar) = String.format("%04d-%02d-%02d", c[Calendar.YEAR], c[Calendar.MONTH] + 1, c[Calendar.DATE])
    private fun shown(c: Calendar) = SimpleDateFormat("MMM d, yyyy (EEEE)", Locale.US).format(c.time)
    private fun rows(app: AppHarness) = texts((app.screen as DateListFragment).listView!!).filter { it.id == R.id.rowName && it.isShown }.map { it.text.toString() }

    private fun addAnniversary(app: AppHarness, title: String, pickDate: () -> Unit) {
        // The add dialog opens only once the list (with its header row) has loaded.
        app.waitUntil("list loaded") { !(app.screen as DateListFragment).items.isNullOrEmpty() }
        app.click(R.id.alarm_add_fab)
        (app.view(R.id.add_date_title) as EditText).setText(title)
        pickDate()
        app.click(ok)
        app.waitUntil("row $title") { title in rows(app) }
    }

    @Test
    fun anniversariesAddedWithTheDatePickerSortByDateAndCountDays() {
        val app = AppHarness.launch()
        app.open("DAT")
        val wedding = day(0).apply { add(Calendar.MONTH, -1); set(Calendar.DATE, 1) }
        addAnniversary(app, "Wedding") {
            app.click(R.id.add_date_date).clickText("<")
            app.click(app.viewWithTag("CVADP" + iso(wedding)).parent as View).click(ok) // the day's cell
            assertEquals(shown(wedding), app.text(R.id.add_date_date))
        }
        addAnniversary(app, "Birthday") {} // today, the dialog's date
        assertEquals(listOf("Wedding", "Birthday"), rows(app))
        shadowOf(app.activity).clickMenuItem(R.id.menu_dat_sort); app.idle()
        app.click(ok) // preselected: by date, descending
        app.waitUntil("sorted") { rows(app) == listOf("Birthday", "Wedding") }
        assertEquals(listOf("Today", "D+" + ((day(0).timeInMillis - wedding.timeInMillis + 43_200_000) / 86_400_000)),
            texts((app.screen as DateListFragment).listView!!).filter { it.id == R.id.rowCaption }.map { it.text.toString() })
        // A tap on the row: the date so many days after it.
        app.clickText("Wedding")
        texts(app.roots().first()).filterIsInstance<EditText>().single().setText("100")
        app.viewWithText(shown(wedding.apply { add(Calendar.DATE, 100) }))
    }

    /** Turns the shown wheels (NumberPickers of the topmost dialog, in screen order) to [indexes], as a finger's fling ends. */
    private fun spin(app: AppHarness, vararg indexes: Int) {
        val wheels = all(app.roots().first()).filterIsInstance<NumberPicker>().filter { it.isShown }
        for ((i, v) in indexes.withIndex()) if (v >= 0) ReflectionHelpers.callInstanceMethod<Any>(wheels[i], "setValueInternal",
            ReflectionHelpers.ClassParameter.from(Int::class.javaPrimitiveType, v), ReflectionHelpers.ClassParameter.from(Boolean::class.javaPrimitiveType, true))
    }

    private fun all(v: View): List<View> = listOf(v) + if (v is ViewGroup) kids(v).flatMap { all(it) } else emptyList()

    @Test
    fun lunarCalendarConvertsSolarToLunarAndBack() {
        val app = AppHarness.launch()
        app.open("LNC")
        // Solar 2023-03-22 (the panel's title switches it to its month, day and year wheels) is lunar 2023, leap month 2, day 1.
        app.click(R.id.afc_solar_date)
        app.click(all(app.roots().first()).filterIsInstance<TextView>().first { it.hasOnClickListeners() && it.text != "<" })
        spin(app, 2, 21, 2023 - 1900) // en_US: month, day, year
        app.click(ok)
        assertEquals("Mar 22, 2023 (Wednesday)", app.text(R.id.afc_solar_date))
        assertEquals("2023년 2월 1일 윤달", app.text(R.id.afc_lunar_date))
        // Lunar 2020, month 5 (after the leap fourth month), day 1 is solar 2020-06-21.
        app.click(R.id.afc_lunar_date)
        app.click(R.id.afc_cd_year).clickItem("2020")
        app.click(R.id.afc_cd_month).clickItem("5")
        app.click(R.id.afc_cd_day).clickItem("1")
        app.click(ok)
        assertEquals("Jun 21, 2020 (Sunday)", app.text(R.id.afc_solar_date))
        assertEquals("2020년 5월 1일 평달", app.text(R.id.afc_lunar_date))
    }

    private fun addZone(app: AppHarness, city: String) {
        val f = app.screen as TimeZonePickerFragment
        app.click(R.id.floatingActionButton)
        // The picker opens on every zone (a search on a thread); typing before that list shows would race it.
        app.waitUntil("all zones listed") { f.getSelectedItems().size == f.loadedZones!!.size }
        (app.view(2131296534) as EditText).setText(city) // the search field
        app.waitUntil("search results") { f.getSelectedItems().let { it.isNotEmpty() && it.all { e -> e.city == city } } }
        app.clickItem(city)
    }

    /** The world clock's rows (as the list draws them when scrolled to): title to second line (time, weekday, UTC offset). */
    private fun zoneRows(f: TimeZonePickerFragment) = f.zoneList!!.let { l ->
        (0 until l.count).map { texts(l.adapter.getView(it, null, l)).map { t -> t.text.toString().replace('\u202f', ' ') } }.associate { it[0] to it[1] }
    }

    @Test
    fun zonesAddedOnceAndShownAtAReferenceInstant() {
        val app = AppHarness.launch()
        val f = app.open("TMZ") as TimeZonePickerFragment
        app.waitUntil("zone list loaded") { f.loadedZones != null }
        for (city in listOf("Seoul, South Korea", "Kolkata, India")) {
            addZone(app, city.substringBefore(','))
            app.waitUntil("$city listed") { zoneRows(f).containsKey(city) }
        }
        addZone(app, "Seoul")
        app.waitUntil("toast") { app.toast() != null }
        assertEquals("Seoul is already in the list", app.toast())
        app.click(R.id.custom_dialog_neutral_button)
        // A tap on Seoul: 09:30 there (time wheels: hour, minute, AM) is 06:00 in Kolkata.
        app.clickText("Seoul, South Korea")
        app.click(all(app.roots().first()).filterIsInstance<TextView>().filter { it.hasOnClickListeners() }[1]) // [0] date, [1] time
        spin(app, 9, 30, 0)
        app.click(ok).click(ok)
        val rows = zoneRows(f)
        assertTrue(rows.toString(), rows["Seoul, South Korea"]!!.startsWith("9:30 AM") && rows["Kolkata, India"]!!.startsWith("6:00 AM"))
    }
}
