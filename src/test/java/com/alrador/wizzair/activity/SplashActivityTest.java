/*
 * Starts the splash screen against StubServer and checks that it finishes into MainActivity. It
 * then reruns the splash update step to check that routes are stored with the eight expected
 * origin airports. Last, it starts main and checks that an hourly repeating alarm is scheduled.
 */
package com.alrador.wizzair.activity;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;

import com.alrador.wizzair.Const;
import com.alrador.wizzair.StubServer;
import com.alrador.wizzair.db.Preferences;
import com.alrador.wizzair.model.Airport;
import com.alrador.wizzair.model.Route;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.TreeSet;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    @Test
    public void launchStoresRoutesOpensMainAndArmsTheAlarm() throws Exception {
        StubServer.start();
        final SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // The splash screen finishes itself once its work is done, so the test polls isFinishing.
        StubServer.waitFor(splash::isFinishing);
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // Clearing the stored routes forces the synchronous rerun below to store them again.
        Preferences.removeString(splash, Const.preferences_routes);
        new SplashUpdateRunnable(splash).run(); // the routes are stored before it opens main
        TreeSet<String> from = new TreeSet<>();
        for (Airport a : Route.get_airports_from(splash)) from.add(a.getId());
        // A TreeSet compares the ids regardless of the order Route returns them in.
        assertEquals(new TreeSet<>(Arrays.asList("BUD", "LTN", "WAW", "OTP", "CRL", "BCN", "GDN", "CLJ")), from);

        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        AlarmManager alarms = (AlarmManager) main.getSystemService(Context.ALARM_SERVICE);
        // The next scheduled alarm repeats every INTERVAL_HOUR.
        assertEquals(AlarmManager.INTERVAL_HOUR, shadowOf(alarms).peekNextScheduledAlarm().getIntervalMs());
    }
}
