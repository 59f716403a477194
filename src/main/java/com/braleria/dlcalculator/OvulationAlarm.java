package com.braleria.dlcalculator;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.preference.PreferenceManager;

import java.util.Calendar;

// Older version of the ovulation reminder (support-library notification, no channel, mutable
// PendingIntent, int extra the activity never reads); nothing reaches it, DLCReminder replaces it:
// left out of the build.
/*
public class OvulationAlarm extends BroadcastReceiver {
	
	Context context;
	SharedPreferences preferences;

	public static void scheduleAlarm(Context context) {
		// The same request code and intent are used for setting and cancelling, so cancel matches
		// the scheduled alarm.
		PendingIntent pIntent = PendingIntent.getBroadcast(context, 0,
				new Intent(context, OvulationAlarm.class), 0);
		
		try {
			SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
			AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
			String[] alarmtime = ValueUtils.split(preferences.getString("afc_ovulalarm_time", "07:00"), ":", 2);
			String alarmdate = preferences.getString("Ovulation_LastDate", "");
			boolean alarmchk = preferences.getBoolean("afc_ovulalarm_check", false);
			
			Calendar c1 = Calendar.getInstance();
			Calendar c0 = Calendar.getInstance();
			
			c0.set(c1.get(Calendar.YEAR), c1.get(Calendar.MONTH), c1.get(Calendar.DAY_OF_MONTH), 
					ValueUtils.parseInt(alarmtime[0], 7), ValueUtils.parseInt(alarmtime[1], 0), 0);
			// If today's set time has already passed, the first alarm moves to tomorrow, so it
			// does not fire at once. For example, at 09:30 with "07:00" set, the first alarm is
			// tomorrow at 07:00.
			if (c0.before(c1)) c0.add(Calendar.DATE, 1);

			// The alarm repeats only while the check is on and a last date is stored. Otherwise
			// any pending alarm is cancelled.
			if (alarmchk && !ValueUtils.isEmpty(alarmdate)){
				alarmManager.setRepeating(AlarmManager.RTC_WAKEUP,
						c0.getTimeInMillis(), AlarmManager.INTERVAL_DAY, pIntent);
			} else
				alarmManager.cancel(pIntent);
		} catch (Exception ex){}
	}

	// Shows the ovulation notification; kind selects the message (0-4), value fills its placeholder
	static void showNotification(OvulationAlarm alarm, int kind, int value) {
		String appName = alarm.context.getResources().getString(R.string.app_name);
		String title = alarm.context.getResources().getString(R.string.ovulation_ala_tit);
		NotificationManager notificationManager = (NotificationManager) alarm.context.getSystemService(Context.NOTIFICATION_SERVICE);
		String message;
		boolean show;
		if (kind == 0) {
			message = alarm.context.getResources().getString(R.string.ovulation_ala_a);
			show = true;
		} else if (kind == 1) {
			message = alarm.context.getResources().getString(R.string.ovulation_ala_b);
			show = true;
		} else if (kind == 2) {
			message = alarm.context.getResources().getString(R.string.ovulation_ala_c);
			show = true;
		} else if (kind == 3) {
			// The sign and the magnitude fill separate placeholders, so -3 gives "-" and "3".
			message = alarm.context.getResources().getString(R.string.ovulation_ala_d).replace("ssss", value >= 0 ? "+" : "-")
					.replace("nnnn", "" + (value < 0 ? -value : value));
			show = true;
		} else if (kind == 4) {
			message = alarm.context.getResources().getString(R.string.ovulation_ala_e).replace("nnnn", String.valueOf(value));
			show = true;
		} else {
			message = "";
			show = false;
		}
		if (show) {
			Intent intent = new Intent(alarm.context, DLCalculatorActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.putExtra("com.braleria.dlcalculator.ToCal", 5);
			PendingIntent pIntent = PendingIntent.getActivity(alarm.context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
			android.support.v4.app.bc builder = new android.support.v4.app.bc(alarm.context);
			builder.b = android.support.v4.app.bc.a(title);
			builder.c = android.support.v4.app.bc.a(message);
			builder.B.tickerText = android.support.v4.app.bc.a(appName);
			builder.B.icon = R.drawable.ic_noti;
			builder.g = BitmapFactory.decodeResource(alarm.context.getResources(), R.drawable.ic_launcher);
			builder.d = pIntent;
			builder.a(16);
			builder.a(2);
			// The fixed id 1 makes each notification replace the previous one.
			notificationManager.notify(1, builder.a());
		}
	}
	
	private Thread worker;

	@Override
	public void onReceive(Context context, Intent call) {
		// Stored so showNotification can reach the context through this instance.
		this.context = context;
		preferences = PreferenceManager.getDefaultSharedPreferences(this.context);
		// Alarms do not survive a reboot, so they are set again on boot. Any other broadcast is
		// the daily alarm itself.
		if (call.getAction() != null && call.getAction().equals("android.intent.action.BOOT_COMPLETED")) {
			scheduleAlarm(this.context);
		} else {
			if (worker != null && worker.isAlive())
				worker.interrupt();
			worker = new Thread(new AlarmReceiverTask(this));
			worker.start();
			// Waits for the task to finish so the work completes before onReceive returns.
			try {
				worker.join();
			} catch (InterruptedException ex) {}
		}	
	}
}
*/
