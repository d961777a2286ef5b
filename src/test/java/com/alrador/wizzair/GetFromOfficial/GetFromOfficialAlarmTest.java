/*
 * Robolectric test of the hourly background refresh. setAlarm must schedule an hourly repeating
 * alarm and enable the boot receiver. The alarm's broadcast must start GetFromOfficial_Service,
 * whose work stores the stub server's routes. BOOT_COMPLETED must set a dropped alarm again.
 * Finally cancelAlarm must remove the alarm and disable the boot receiver. The steps share one
 * application, alarm manager and package manager, so they depend on this order.
 */
package com.alrador.wizzair.GetFromOfficial;

import android.app.AlarmManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;

import com.alrador.wizzair.StubServer;
import com.alrador.wizzair.model.Route;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import static android.content.pm.PackageManager.COMPONENT_ENABLED_STATE_DISABLED;
import static android.content.pm.PackageManager.COMPONENT_ENABLED_STATE_ENABLED;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class GetFromOfficialAlarmTest {

    @Test
    public void hourlyAlarmRefreshesRoutesAndIsReArmedAfterBoot() throws Exception {
        StubServer.start();
        final Application app = RuntimeEnvironment.getApplication();
        AlarmManager am = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        ShadowAlarmManager alarms = shadowOf(am);
        PackageManager pm = app.getPackageManager();
        ComponentName boot = new ComponentName(app, GetFromOfficial_BootReceiver.class);
        GetFromOfficial_AlarmReceive receiver = new GetFromOfficial_AlarmReceive();

        assertFalse(pm.getReceiverInfo(boot, PackageManager.MATCH_DISABLED_COMPONENTS).enabled); // declared disabled until the alarm is set
        receiver.setAlarm(app);
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        assertEquals(AlarmManager.INTERVAL_HOUR, alarm.getIntervalMs());
        assertEquals(COMPONENT_ENABLED_STATE_ENABLED, pm.getComponentEnabledSetting(boot));

        // the alarm goes off: its broadcast reaches the declared receiver, which starts the service
        alarm.operation.send();
        // Broadcasts are delivered on the main looper, so it is idled before checking what was
        // started.
        shadowOf(Looper.getMainLooper()).idle();
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(GetFromOfficial_Service.class.getName(), service.getComponent().getClassName());
        // getServiceInfo succeeds only for a service declared in the manifest.
        assertNotNull(pm.getServiceInfo(service.getComponent(), 0));
        // The shadow only records the start, so the service is created here and its work is called
        // directly on this thread.
        Robolectric.buildIntentService(GetFromOfficial_Service.class, service).create().get().onHandleIntent(service);
        assertEquals(4, Route.get_airports_to(app, "BUD").size()); // stored before the wake lock is released

        // a reboot drops the alarm; BOOT_COMPLETED sets it again
        am.cancel(alarm.operation);
        assertNull(alarms.peekNextScheduledAlarm());
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(AlarmManager.INTERVAL_HOUR, alarms.peekNextScheduledAlarm().getIntervalMs());

        receiver.cancelAlarm(app);
        assertNull(alarms.peekNextScheduledAlarm());
        assertEquals(COMPONENT_ENABLED_STATE_DISABLED, pm.getComponentEnabledSetting(boot));
    }
}
