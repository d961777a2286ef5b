package com.alrador.wizzair.GetFromOfficial;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.SystemClock;
import android.support.v4.content.WakefulBroadcastReceiver;

import com.alrador.wizzair.MyHelper;

/**
 * Receives the repeating alarm and hands the work to GetFromOfficial_Service under a wake lock.
 */
public class GetFromOfficial_AlarmReceive extends WakefulBroadcastReceiver {
	// The app's AlarmManager, which provides access to the system alarm services.
	private AlarmManager alarmMgr;
	
	@Override
	public void onReceive(Context context, Intent intent) {
		MyHelper.Log("GetFromOfficial ALARM. onReceive");
		// Start the service, keeping the device awake while it is launching.
		Intent service = new Intent(context, GetFromOfficial_Service.class);
		// The wake lock is held until the service calls completeWakefulIntent, so the device
		// cannot sleep before the service starts.
		startWakefulService(context, service);
	}

	/**
	 * Sets a repeating alarm that runs once per hour. 
	 *
	 * @param context the context used to reach the alarm service and package manager
	 */
	public void setAlarm(Context context) {
	    MyHelper.Log("GetFromOfficial START ALARM");
		alarmMgr = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
		Intent intent = new Intent(context, GetFromOfficial_AlarmReceive.class);
		// Request code 0 and no flags give a matching PendingIntent each call, so a repeat
		// setAlarm replaces the alarm rather than adding a second one.
		alarmIntent = PendingIntent.getBroadcast(context, 0, intent, 0);

		// Set the alarm to start at approximately 30 minute
		// With setInexactRepeating(), you have to use one of the AlarmManager interval
		// constants--in this case, AlarmManager.INTERVAL_HOUR.
		alarmMgr.setInexactRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP,
				SystemClock.elapsedRealtime() + AlarmManager.INTERVAL_HALF_HOUR, AlarmManager.INTERVAL_HOUR, alarmIntent);

		// Enable {@code BootReceiver} to automatically restart the alarm when the
		// device is rebooted.
		ComponentName receiver = new ComponentName(context, GetFromOfficial_BootReceiver.class);
		PackageManager pm = context.getPackageManager();
		pm.setComponentEnabledSetting(receiver,
				PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
				PackageManager.DONT_KILL_APP);
	}

	/**
	 * Cancels the alarm.
	 * @param context the context used to reach the package manager
	 */
	public void cancelAlarm(Context context) {
	    MyHelper.Log("GetFromOfficial CANCEL ALARM");
		// If the alarm has been set, cancel it.
		if (alarmMgr!= null) {
			alarmMgr.cancel(alarmIntent);
		}

		// Disable {@code BootReceiver} so that it doesn't automatically restart the
		// alarm when the device is rebooted.
		ComponentName receiver = new ComponentName(context, GetFromOfficial_BootReceiver.class);
		PackageManager pm = context.getPackageManager();

		pm.setComponentEnabledSetting(receiver, 
				PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
				PackageManager.DONT_KILL_APP);
	}
	/**
	 * Set only by setAlarm, so cancelAlarm on an instance that never set the alarm skips the
	 * cancel and only disables the boot receiver.
	 */
	private PendingIntent alarmIntent;
}
