package app.calculator.ui

import android.app.AlarmManager
import android.app.NotificationManager
import android.content.Intent
import android.app.PendingIntent
import android.graphics.drawable.ShapeDrawable
import android.view.View
import android.view.ViewGroup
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
import java.util.Calendar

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
}
