package tasks

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.BitmapFactory
import android.os.Build
import androidx.core.app.NotificationCompat
import app.calc.store.CalcDatabase
import app.calculator.ui.AlertDialogFragment
import app.calculator.ui.CalculatorUtils
import app.calculator.ui.CalendarFragment
import app.calculator.ui.OvulationCycle
import com.braleria.dlcalculator.DLCReminder
import com.braleria.dlcalculator.DLCalculatorActivity
import com.braleria.dlcalculator.R
import prefs.PrefsHelper
import java.util.Calendar
import kotlin.math.roundToInt

/**
 * Kind 2 (CalendarFragment, dialog): after the ovulation settings are saved, closes the dialog,
 * refills the calendar and reschedules the daily reminder. Kind 9 (Context, receiver): the daily
 * reminder itself, a notification for today's place in the cycle.
 */
class ReminderTask(private val first: Any, private val second: Any, private val kind: Int) : Runnable {

    override fun run() {
        when (kind) {
            2 -> {
                val fragment = first as CalendarFragment
                (second as AlertDialogFragment).dismissSafely()
                fragment.refreshData(false)
                DLCReminder.schedule(fragment.attachedContext)
            }
            else -> notifyToday(first as Context)
        }
    }

    /**
     * The message for today, from the newest recorded start and the cycle: the ovulation day,
     * the first fertile day (5 days before it), the expected period start, the days left to
     * ovulation inside the fertile window, else the day count to (D-) or past (D+) the expected
     * period. Nothing without a record.
     */
    private fun notifyToday(context: Context) {
        val db = CalcDatabase(context)
        db.openDatabase(0)
        val cursor = db.queryOvulationPeriods()
        val starts = ArrayList<Long>()
        for (i in 0 until cursor.count) {
            starts.add(OvulationCycle.toDay(CalculatorUtils.getColumnString(cursor, "o_datea")))
            cursor.moveToNext()
        }
        cursor.close()
        db.closeHelper()
        if (starts.isEmpty()) return

        val prefs = PrefsHelper.getPreferences(context)
        var cycle = OvulationCycle.cycleLength(prefs)
        var length = OvulationCycle.periodLength(prefs)
        if (prefs.getBoolean("OvulAutoCalc", false) && starts.size >= 2) {
            cycle = ((starts[0] - starts[starts.size - 1]).toDouble() / (starts.size - 1)).roundToInt()
        }
        if (cycle <= 0) cycle = 28
        if (length <= 0) length = 1

        val now = Calendar.getInstance()
        val today = OvulationCycle.toDay(now.get(Calendar.YEAR), now.get(Calendar.MONTH) + 1, now.get(Calendar.DAY_OF_MONTH))
        var next = starts[0] + cycle
        while (next + length - 1 < today) next += cycle
        val ovulation = next - 14
        val res = context.resources
        val message = when {
            today == ovulation -> res.getString(R.string.ovulation_ala_a)
            today == ovulation - 5 -> res.getString(R.string.ovulation_ala_b)
            today == next -> res.getString(R.string.ovulation_ala_c)
            today in ovulation - 4 until ovulation -> res.getString(R.string.ovulation_ala_e).replace("nnnn", (ovulation - today).toString())
            else -> res.getString(R.string.ovulation_ala_d).replace("ssss", if (today >= next) "+" else "-")
                .replace("nnnn", Math.abs(today - next).toString())
        }

        val manager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        val title = res.getString(R.string.ovulation_ala_tit)
        if (Build.VERSION.SDK_INT >= 26) {
            manager.createNotificationChannel(NotificationChannel(CHANNEL_ID, title, NotificationManager.IMPORTANCE_DEFAULT))
        }
        val intent = Intent(context, DLCalculatorActivity::class.java)
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_SINGLE_TOP or Intent.FLAG_ACTIVITY_CLEAR_TOP)
        intent.putExtra("com.braleria.dlcalculator.ToCalID", "LDC")
        val contentIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE)
        val notification = NotificationCompat.Builder(context, CHANNEL_ID)
            .setContentTitle(title)
            .setContentText(message)
            .setTicker(res.getString(R.string.app_name))
            .setSmallIcon(R.drawable.ic_noti)
            .setLargeIcon(BitmapFactory.decodeResource(res, R.drawable.ic_launcher))
            .setContentIntent(contentIntent)
            .setAutoCancel(true)
            .setDefaults(NotificationCompat.DEFAULT_VIBRATE)
            .build()
        // The fixed id makes each day's notification replace the previous one.
        manager.notify(1, notification)
    }

    companion object {
        const val CHANNEL_ID = "ovulation_reminder"
    }
}
