package com.alrador.wizzair.GetFromOfficial;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Sets the hourly alarm again after the device boots. Enabled by setAlarm, disabled by
 * cancelAlarm.
 */
public class GetFromOfficial_BootReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction())) {
            new GetFromOfficial_AlarmReceive().setAlarm(context);
        }
    }
}
