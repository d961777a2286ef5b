/*
 * Launcher screen that hands itself to a SplashUpdateRunnable on a new thread; go_to_main is
 * package-private, so that runnable can reach it.
 */
package com.alrador.wizzair.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.alrador.wizzair.MyHelper;
import com.alrador.wizzair.R;

/**
 * The launcher: refreshes the routes on a worker thread, then opens the main screen.
 */
public class SplashActivity extends AppCompatActivity {

    MyHelper myHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        myHelper = new MyHelper(getApplicationContext());
        new Thread(new SplashUpdateRunnable(this)).start();
    }

    void go_to_main() {
        startActivity(new Intent(this, MainActivity.class));
        // finish removes the splash from the back stack, so Back from the main screen does not
        // return here.
        finish();
    }
}
