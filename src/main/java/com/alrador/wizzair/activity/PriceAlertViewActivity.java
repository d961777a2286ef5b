/*
 * Shows one saved price alert passed in as a parcelable extra and lets the user edit or delete it
 * from the action bar. onCreate reads the alert and either closes the screen when none arrived or
 * fills the views through set_price_alert_to_ui, which appends values to label text already in the
 * layout and reveals return-trip and found-flight rows only when they apply. Editing hands the
 * same alert to PriceAlertEditActivity. Deleting calls the server on a worker thread behind a
 * progress dialog, clears the stored alert list in Preferences on success and returns to
 * MainActivity's price-alert tab.
 */
package com.alrador.wizzair.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alrador.wizzair.Ads;
import com.alrador.wizzair.Const;
import com.alrador.wizzair.MyHelper;
import com.alrador.wizzair.R;
import com.alrador.wizzair.ServerComunication;
import com.alrador.wizzair.db.Preferences;
import com.alrador.wizzair.model.Price_alert2;
import com.alrador.wizzair.model.Price_alert2_flight;

import org.json.JSONException;
import org.json.JSONObject;

public class PriceAlertViewActivity extends AppCompatActivity {

	/**
	 * Stays null until onCreate finds the "price_alert" extra; set_price_alert_to_ui is called
	 * only when it is non-null, and the edit and delete actions read it too.
	 */
	private Price_alert2 price_alert = null;
	private Toolbar mToolbar;
	private MyHelper myHelper;
	/**
	 * Shown by delete_this_price_alert and dismissed by the worker thread once the server reply
	 * arrives.
	 */
	ProgressDialog progressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_price_alert_view);

		mToolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(mToolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		
		myHelper = new MyHelper(getApplicationContext());

		Ads ad = new Ads(this, (LinearLayout) findViewById(R.id.linearLayoutAds), getApplicationContext());
		ad.add_admob();
		
		Intent intent = getIntent();
		if (intent.hasExtra("price_alert")) {
			price_alert = intent.getParcelableExtra("price_alert");
		}
		// Closes the screen without showing anything when the extra is missing or could not be
		// read.
		if (price_alert == null) {
			finish();
		}else{
			set_price_alert_to_ui();
		}
		
	}

	/**
	 * Each setText keeps the label already in the layout and appends the value, e.g. the stay
	 * label followed by " 3 and 7 days" for days_min 3 and days_max 7.
	 */
	private void set_price_alert_to_ui() {
		
		((TextView) findViewById(R.id.price_alert_view_title_from)).setText(price_alert.getCity_from());
		((TextView) findViewById(R.id.price_alert_view_title_to)).setText(price_alert.getCity_to());
		
		boolean one_way = price_alert.isOne_way();
		
		// set data

		((TextView) findViewById(R.id.price_alert_view_set_going_date)).setText(((TextView) findViewById(R.id.price_alert_view_set_going_date)).getText()+" "+myHelper.nice_date(price_alert.getDate_going())+" +/- "+price_alert.getGoing_plusminus()+" days");
		
		// Return date and stay length apply only to round trips, so these rows are made visible
		// only here.
		if(!one_way){
			((TextView) findViewById(R.id.price_alert_view_set_returning_date)).setText(((TextView) findViewById(R.id.price_alert_view_set_returning_date)).getText()+" "+myHelper.nice_date(price_alert.getDate_returning())+" +/- "+price_alert.getReturning_plusminus()+" days");
			findViewById(R.id.price_alert_view_set_returning_date).setVisibility(View.VISIBLE);
			
			((TextView) findViewById(R.id.price_alert_view_set_stay_between)).setText(((TextView) findViewById(R.id.price_alert_view_set_stay_between)).getText()+" "+price_alert.getDays_min()+" and "+price_alert.getDays_max()+" days");
			findViewById(R.id.price_alert_view_set_stay_between).setVisibility(View.VISIBLE);
		}
		
		((TextView) findViewById(R.id.price_alert_view_set_price_min)).setText(((TextView) findViewById(R.id.price_alert_view_set_price_min)).getText()+" "+price_alert.getPrice_under()+" "+price_alert.getCurrency());
		
		
		// results
		Price_alert2_flight price_alert_flight = price_alert.getFirstFound();
		// A null flight means nothing has matched yet; then only the "found nothing" row is
		// revealed. Otherwise the found price is shown in the alert's currency.
		if(price_alert_flight != null){
			((TextView) findViewById(R.id.price_alert_view_found_going_date)).setText(((TextView) findViewById(R.id.price_alert_view_found_going_date)).getText()+" "+myHelper.nice_date(price_alert_flight.getDate_going()));
			findViewById(R.id.price_alert_view_found_going_date).setVisibility(View.VISIBLE);
			
			if(!one_way){
				((TextView) findViewById(R.id.price_alert_view_found_returning_date)).setText(((TextView) findViewById(R.id.price_alert_view_found_returning_date)).getText()+" "+myHelper.nice_date(price_alert_flight.getDate_returning()));
				findViewById(R.id.price_alert_view_found_returning_date).setVisibility(View.VISIBLE);
				
				((TextView) findViewById(R.id.price_alert_view_found_days)).setText(((TextView) findViewById(R.id.price_alert_view_found_days)).getText()+" "+price_alert_flight.getDays());
				findViewById(R.id.price_alert_view_found_days).setVisibility(View.VISIBLE);
			}
		
			((TextView)findViewById(R.id.price_alert_view_found_price)).setText(((TextView)findViewById(R.id.price_alert_view_found_price)).getText()+" "+price_alert_flight.getPrice()+" "+price_alert.getCurrency());
			findViewById(R.id.price_alert_view_found_price).setVisibility(View.VISIBLE);
			
		}else{
			findViewById(R.id.price_alert_view_found_nothing).setVisibility(View.VISIBLE);
		}
		
		
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_price_alert_view, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handled items return true; any other item returns whatever the superclass decides.
		boolean ret = true;
		// Handle action bar item clicks here. The action bar will
		// automatically handle clicks on the Home/Up button, so long
		// as you specify a parent activity in AndroidManifest.xml.
		int id = item.getItemId();
		switch (id) {
			case android.R.id.home:
				go_home_price_alert();
				break;
			case R.id.action_edit:
				go_to_edit();
		        break;
			case R.id.action_delete:
				delete_this_price_alert();
		        break;
			
			default:		
				ret = super.onOptionsItemSelected(item);
				
		}

		return ret;
	}

	/**
	 * The "show_fragment" value "price_alert" picks the tab MainActivity opens on.
	 * FLAG_ACTIVITY_CLEAR_TOP returns to the existing MainActivity and closes this screen.
	 */
	private void go_home_price_alert() {
		Intent intent = new Intent(this, MainActivity.class);
		intent.putExtra("show_fragment", "price_alert");
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
		
	}

	private void go_to_edit() {
    	Intent intent = new Intent(this, PriceAlertEditActivity.class);
    	// The alert is passed on so the edit screen starts from its current values; mode "edit"
    	// sets it apart from the "add" mode SearchResultActivity sends.
    	intent.putExtra("price_alert", price_alert);
    	intent.putExtra("mode", "edit");
    	startActivity(intent);
	}
	
	/**
	 * The request runs on its own thread. The progress dialog stays up until the reply comes.
	 */
	private void delete_this_price_alert() {	
		// The four-argument form gives an indeterminate dialog that cannot be cancelled, so the
		// user cannot act on the alert while the request runs.
		progressDialog = ProgressDialog.show(this, "", getResources().getString(R.string.loading), true);
		
		Runnable runnable_get_results = new Runnable() {
		     public void run() {
		    	 delete_this_price_alert_runnable();
		     }
		};
		
		Thread thread  = new Thread(runnable_get_results);
		thread.start();
		
	}

	private void delete_this_price_alert_runnable() {
		// The alert id is appended as a query parameter to the base URL built by api_url.
		String url = myHelper.api_url("price_alert", "delete")+"&price_alert_id="+price_alert.getId();
		try {
    		JSONObject json = ServerComunication.getJSON(url);
    		// the reply is in, whatever it holds (dismiss may be called from this worker thread)
    		progressDialog.dismiss();
			// Only a "success" status removes the stored price-alerts string from Preferences and
			// leaves the screen; any other status keeps the user here with the dialog already
			// gone.
			if (json.getString("status").equals("success")) { // success
				Preferences.removeString(myHelper.get_context(), Const.preferences_price_alerts);
				go_home_price_alert();
			}else{ // error
    		}
		} catch (JSONException e) {
			// A reply without a "status" string ends here; the dialog is already dismissed by
			// then, and the screen stays open.
			e.printStackTrace();
		}
	}

}
