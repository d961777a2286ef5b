/*
 * Refreshes routes through the splash activity's MyHelper and then calls go_to_main, in that
 * order.
 */
package com.alrador.wizzair.activity;

class SplashUpdateRunnable implements Runnable {
    final SplashActivity activity;

    SplashUpdateRunnable(SplashActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.myHelper.update_routes();

        activity.go_to_main();
    }
}
