package com.alrador.wizzair.GetFromOfficial;

import android.app.IntentService;
import android.content.Intent;

import com.alrador.wizzair.MyHelper;

/**
 * This {@code IntentService} runs {@link GetFromOfficial}.
 * It is started by {@link GetFromOfficial_AlarmReceive}, a {@code WakefulBroadcastReceiver},
 * so the device does not go back to sleep while the work is done.
 */
public class GetFromOfficial_Service extends IntentService {
	public GetFromOfficial_Service() {
		// The name only labels the worker thread.
		super("SchedulingService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
	    MyHelper.Log("GetFromOfficial IntentService.onHandleIntent");
		GetFromOfficial gfo = new GetFromOfficial(getApplicationContext());
		gfo.run();

		// Release the wake lock provided by the WakefulBroadcastReceiver.
		GetFromOfficial_AlarmReceive.completeWakefulIntent(intent);
	}
}
