/*
 * Application subclass that keeps a static reference to itself and one lazily built Analytics
 * tracker, through which screen views, events and non-fatal exceptions are sent. getInstance
 * returns null until the system has run onCreate.
 */
package com.alrador.wizzair;

import android.app.Application;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.StandardExceptionParser;
import com.google.android.gms.analytics.Tracker;

public class MyApplication extends Application {

    private static MyApplication mInstance;
    private Tracker tracker;

    @Override
    public void onCreate() {
        super.onCreate();
        mInstance = this;
    }

    public static synchronized MyApplication getInstance() {
        return mInstance;
    }

    /**
     * Synchronized so that threads calling at the same moment still share one tracker instead of
     * each creating their own.
     */
    private synchronized Tracker getTracker() {
        if (tracker == null) {
            tracker = GoogleAnalytics.getInstance(this).newTracker(Const.analytics_tracking_id);
        }
        return tracker;
    }

    public void trackScreenView(String screenName) {
        Tracker t = getTracker();
        t.setScreenName(screenName);
        t.send(new HitBuilders.ScreenViewBuilder().build());
    }

    public void trackEvent(String category, String action, String label) {
        getTracker().send(new HitBuilders.EventBuilder().setCategory(category).setAction(action).setLabel(label).build());
    }

    public void trackException(Exception e) {
        // Builds a short description from the exception and the current thread's name; null gives
        // the parser no extra package list, and setFatal(false) marks it as caught.
        String description = new StandardExceptionParser(this, null).getDescription(Thread.currentThread().getName(), e);
        getTracker().send(new HitBuilders.ExceptionBuilder().setDescription(description).setFatal(false).build());
    }
}
