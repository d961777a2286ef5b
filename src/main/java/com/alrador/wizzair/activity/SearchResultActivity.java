/*
 * Runs a flight search for the route and dates given in the intent and lists the going and
 * returning flights the server sends back. onCreate builds the query URL from the extras and the
 * user's club and currency settings; process_server_response then fetches it on a worker thread
 * and hands the data to process_data. Every view change made from that thread goes through
 * general_layout.post so it runs on the UI thread. process_data may replace the date fields with
 * server corrections. The previous and next buttons shift one date by a day and restart this
 * activity; other buttons open the price-alert editor or the ad links the reply enabled.
 */
package com.alrador.wizzair.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.alrador.wizzair.Ads;
import com.alrador.wizzair.MyApplication;
import com.alrador.wizzair.MyHelper;
import com.alrador.wizzair.R;
import com.alrador.wizzair.ServerComunication;
import com.alrador.wizzair.model.Flight;

import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchResultActivity extends AppCompatActivity {

	private String from_city = "";
	private String to_city = "";
	private String going_date = "";
	private String returning_date = "";
	/**
	 * Starts true and is cleared in onCreate only when a round trip with a usable returning date
	 * was requested; it decides whether returning_date goes into the URL and is passed on to the
	 * price-alert and previous/next screens.
	 */
	private boolean one_way = true;
	private LinearLayout going_layout;
	private LinearLayout returning_layout;
	private RelativeLayout general_layout;
	private LayoutInflater inflater;
	private Toolbar mToolbar;
	private MyHelper myHelper;
	/**
	 * Assembled once in onCreate before the worker starts; the worker thread only reads it.
	 */
	private String url = null;

	/**
	 * Set from the reply only when the matching ad block says "show"; the click handlers do
	 * nothing while these are null.
	 */
	private String ads_booking_url = null;
	private String ads_rentacar_url = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);


		inflater = LayoutInflater.from(this);
		// Kept in general_layout because its post() queue is how the worker thread gets view
		// updates onto the UI thread.
		general_layout = (RelativeLayout) inflater
				.inflate(
						R.layout.activity_search_result,
						null);
		setContentView(general_layout);

		mToolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(mToolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		going_layout = (LinearLayout) findViewById(R.id.search_result_layout_going);
		returning_layout = (LinearLayout) findViewById(R.id.search_result_layout_returning);
		
		myHelper = new MyHelper(getApplicationContext());
		
		Ads ad = new Ads(this, (LinearLayout) findViewById(R.id.linearLayoutAds), getApplicationContext());
		ad.add_admob();
		ad.adMob_interstitial_init();
		

		Intent intent = getIntent();
		from_city = intent.getStringExtra("from_city");
		to_city = intent.getStringExtra("to_city");
		going_date = intent.getStringExtra("going_date");
		// getStringExtra returns null when the extra is absent, and length() on null throws; the
		// catch logs it and leaves one_way true, so the search runs one-way.
		try{
			// do not get this one directly, because we might not have it
			if (!intent.getBooleanExtra("one_way", true)) {
				returning_date = intent.getStringExtra("returning_date");
				if (returning_date.length() > 3) // if it is more then
													// 2000-1-?, then it
													// probably is date
					one_way = false;
			}
		}catch(Exception e){
			MyHelper.Log(e.getMessage());
		}

		// set progress text
		try{
			String msg_to_show = getResources().getString(R.string.results_progress_msg_searching) + "\n"+ from_city + "\n" + getResources().getString(R.string.to) + "\n" + to_city;
			TextView textView_loader_text = (TextView) findViewById(R.id.results_loading_text);
			textView_loader_text.setText(msg_to_show);
			
			findViewById(R.id.loading_layout).setVisibility(View.VISIBLE);
		}catch(Exception e){
	    	MyHelper.Log(e.getMessage());
	    }
		
		// get data
		url = myHelper.api_url("search", "results");
		url += "&from_city="+myHelper.encodeString(from_city);
		url += "&to_city="+myHelper.encodeString(to_city);
		url += "&going_date="+myHelper.encodeString(going_date);
		if(!one_way){
			url += "&returning_date="+myHelper.encodeString(returning_date);
		}
		// The club flag is appended only when it applies; the currency is always sent.
		if(myHelper.i_have_discount_club()){
			url += "&xclusive_club=1";
		}
		
		url += "&currency="+myHelper.get_my_currency();
		// The request runs off the UI thread; with no connection the loader is hidden and a fixed
		// English message is shown instead.
		if(myHelper.am_net()){
			final Context finalContext = getApplicationContext();
			Runnable runnable_get_results = new Runnable() {
			     public void run() {
				    	process_server_response(finalContext);
				     }
				};
				Thread thread  = new Thread(runnable_get_results);
				thread.start();
			
		}else{
			hide_loader();
			show_error("No internet access. Please conect to internet and try again");
		}
		
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		MyApplication.getInstance().trackScreenView("Search Result");
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_search_result, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean ret = true;
		// Handle action bar item clicks here. The action bar will
		// automatically handle clicks on the Home/Up button, so long
		// as you specify a parent activity in AndroidManifest.xml.
		int id = item.getItemId();
		switch (id) {
		case android.R.id.home:
			onBackPressed();
			break;
		default:
			ret = super.onOptionsItemSelected(item);
		}

		return ret;
	}
	
	/**
	 * Runs on the worker thread. hide_loader comes first so the loader goes away whatever the
	 * reply holds. Status "success" passes "data" on; status "fail" shows the server's "title";
	 * any other status, or a parse error, shows the generic error string.
	 */
	private void process_server_response(Context context) {
		try {
			
        	JSONObject json = ServerComunication.getJSON(url);
        	
        	//hide progress bar:
        	hide_loader();
        	
			if(json.getString("status").equals("success")) { // success
				
				process_data(json.getJSONObject("data"), context);
				
			}else{
				// error
				String error = context.getResources().getString(R.string.error_generic);
				if (json.getString("status").equals("fail")) { // error
					JSONObject json_data = json.getJSONObject("data");
					error = json_data.getString("title");
				}
				show_error(error);
			}
		} catch (JSONException e) {
			MyHelper.Log(e.getMessage());
			show_error(context.getResources().getString(R.string.error_generic));
		}
	}
	
	/**
	 * Posting moves the change to the UI thread, which is needed because this is called from the
	 * worker thread.
	 */
	private void hide_loader() {
		general_layout.post(new Runnable() {
			public void run() {
				try {
					RelativeLayout loading_layout = (RelativeLayout) findViewById(R.id.loading_layout);
					loading_layout.setVisibility(View.GONE);
				} catch (Exception e) {
					MyHelper.Log(e.getMessage());
				}
			}
		});
	}
	
	/**
	 * Also posted to the UI thread; the message text is set before its layout is made visible.
	 */
	private void show_error(final String error) {
		general_layout.post(new Runnable() {
			public void run() {
				 try {
					TextView results_error_text = (TextView) findViewById(R.id.results_error_text);
					results_error_text.setText(error);
					RelativeLayout error_layout = (RelativeLayout) findViewById(R.id.error_layout);
					error_layout.setVisibility(View.VISIBLE);
				 } catch (Exception e) {
					MyHelper.Log(e.getMessage());
				 }
			 }
		});
	}
	
	/**
	 * Runs on the worker thread. The reads of "fly_from", "fly_to", "has_returning", the two ad
	 * blocks, "going" and "returning" all happen before any view is touched, so a missing key
	 * shows only the generic error.
	 */
	private void process_data(final JSONObject data, final Context context) {
		try {

        	final String from_city_name = data.getJSONObject("fly_from").getString("name");
        	final String to_city_name = data.getJSONObject("fly_to").getString("name");
        	final boolean one_way;
        	// This local comes from the reply and shadows the field; it controls the returning
        	// column and its flights, while the field still controls navigation and the
        	// price-alert hand-off.
        	if(!data.getBoolean("has_returning")){
        		one_way = true;
        	}else{
        		one_way = false;
        	}
        	
        	JSONObject ads_booking = data.getJSONObject("ads_booking");
        	JSONObject ads_rentacard = data.getJSONObject("ads_rentacard");

    		JSONArray going = data.getJSONArray("going");
    		final JSONArray returning = data.getJSONArray("returning");

    		// The server may move the requested dates; the fields are overwritten so the no-flight
    		// messages, the previous/next buttons and the price-alert hand-off all use the
    		// corrected dates.
    		if(data.has("correction_going_date")){
    			going_date = data.getString("correction_going_date");
    			MyHelper.Log("CORRECTION going_date:"+going_date);
    		}
    		
    		if(data.has("correction_returning_date")){
    			returning_date = data.getString("correction_returning_date");
    			MyHelper.Log("CORRECTION returning date:"+returning_date);
    		}
    		
    		// set search result titles
    		final String final_going_title_from = from_city_name;
    		final String final_going_title_to = to_city_name;
    		final String final_returning_title_from = to_city_name;
    		final String final_returning_title_to = from_city_name;
    		final boolean show_no_flights_error_going;
    		if(going.length() == 0){
    			show_no_flights_error_going = true;
    		}else{
    			show_no_flights_error_going = false;
    		}
    		final String nice_going_date = myHelper.nice_date(going_date);
    		
    		final boolean show_no_flights_error_returning;
    		// A missing return flight is reported only for round trips, so a one-way result never
    		// shows the returning error.
    		if((one_way) || (returning.length() > 0)){
    			show_no_flights_error_returning = false;
    		}else{
    			show_no_flights_error_returning = true;
    		}
    		final String nice_returning_date = myHelper.nice_date(returning_date);

    		
    		
    		// show titles and no-flight errors
    		general_layout.post(new Runnable() {
    			public void run() {

    				ScrollView search_result_layout_scroll = (ScrollView) findViewById(R.id.search_result_layout_scroll);
    				search_result_layout_scroll.setVisibility(View.VISIBLE);

    				TextView search_result_layout_going_title_from = (TextView) findViewById(R.id.search_result_layout_going_title_from);
    				search_result_layout_going_title_from.setText(final_going_title_from);
    				TextView search_result_layout_going_title_to = (TextView) findViewById(R.id.search_result_layout_going_title_to);
    				search_result_layout_going_title_to.setText(final_going_title_to);

    				if(!one_way){
    					LinearLayout search_result_layout_returning = (LinearLayout) findViewById(R.id.search_result_layout_returning);
    					search_result_layout_returning.setVisibility(View.VISIBLE);
    					
    					TextView search_result_layout_returning_title_from = (TextView) findViewById(R.id.search_result_layout_returning_title_from);
    					search_result_layout_returning_title_from.setText(final_returning_title_from);
    					TextView search_result_layout_returning_title_to = (TextView) findViewById(R.id.search_result_layout_returning_title_to);
    					search_result_layout_returning_title_to.setText(final_returning_title_to);
    				}

    	            if(show_no_flights_error_going)
    	            {
    	            	findViewById(R.id.search_result_going_no_flight_error_layout).setVisibility(View.VISIBLE);
    	            	TextView search_result_going_no_flight_error_date = (TextView) findViewById(R.id.search_result_going_no_flight_error_date);
    	            	search_result_going_no_flight_error_date.setText(nice_going_date);
    	            }
    	            if(show_no_flights_error_returning)
    	            {
    	            	findViewById(R.id.search_result_returning_no_flight_error_layout).setVisibility(View.VISIBLE);
    	            	TextView search_result_returning_no_flight_error_date = (TextView) findViewById(R.id.search_result_returning_no_flight_error_date);
    	            	search_result_returning_no_flight_error_date.setText(nice_returning_date);
    	            }
    			}
    		});
    		
    		// Each flight posts its own row; posts run in order, so rows appear in array order
    		// after the titles posted above.
    		for (int i = 0; i < going.length(); i++) {
    			Flight flight = new Flight(going.getJSONObject(i));
    			add_flight_to_view(flight, context, true);
    		}
    		
    		if(!one_way){
        		for (int i = 0; i < returning.length(); i++) {
        			Flight flight = new Flight(returning.getJSONObject(i));
        			add_flight_to_view(flight, context, false);
        		}
    		}
    		
            // The URL is stored before the button is shown so the click handler already has it.
            if(ads_booking.getBoolean("show")){
            	ads_booking_url = ads_booking.getString("url");
            	
            	general_layout.post(new Runnable() {
        			public void run() {
        				Button search_result_booking = (Button) findViewById(R.id.search_result_booking);
        				search_result_booking.setVisibility(View.VISIBLE);
        			}
        		});
            }
            
            if(ads_rentacard.getBoolean("show")){
            	ads_rentacar_url = ads_rentacard.getString("url");
            	
            	general_layout.post(new Runnable() {
        			public void run() {
        				findViewById(R.id.search_result_rentacar).setVisibility(View.VISIBLE);
        			}
        		});
            }
            
    	} catch (JSONException e) {
			e.printStackTrace();
			show_error(context.getResources().getString(R.string.error_generic));
		}
	}

	/**
	 * Texts are built on the calling worker thread; only inflation and addView run on the UI
	 * thread. The row takes its layout params from list_layout but is added to the list container
	 * looked up by id, and is dropped silently if that container is missing.
	 */
	private void add_flight_to_view(final Flight flight, final Context context, final boolean on_going) {
		
		String day_of_week_date = flight.timeToString_date(context);
		String time_going_arriving = flight.timeToString_time(context);
		
		String price = flight.getPrice() + "";
		String currency = flight.getCurrencyNice();
		String price_currency = price+" "+currency;
		
		final String final_price_currency = price_currency;
		final String final_time_going_arriving = time_going_arriving;
		final String final_day_of_week_date =  day_of_week_date;
		
		general_layout.post(new Runnable() {
			public void run() {
				LinearLayout list_layout;
			
				if(on_going){
					list_layout = going_layout;
				}else{
					list_layout = returning_layout;
				}
				
				RelativeLayout relativeLayout_one_flight = (RelativeLayout) inflater.inflate(R.layout.one_search_result_flight_line, list_layout, false);
				
				TextView one_flight_date = (TextView) relativeLayout_one_flight.findViewById(R.id.one_search_result_date);
				one_flight_date.setText(final_day_of_week_date);
				
				TextView one_flight_time = (TextView) relativeLayout_one_flight.findViewById(R.id.one_search_result_time);
				one_flight_time.setText(final_time_going_arriving);
				
				TextView one_flight_price = (TextView) relativeLayout_one_flight.findViewById(R.id.one_search_result_price_currency);
				one_flight_price.setText(final_price_currency);
				
				LinearLayout layout_list = null;
				if(on_going){
					layout_list = (LinearLayout) findViewById(R.id.search_result_layout_going_list);
				}else{
					layout_list = (LinearLayout) findViewById(R.id.search_result_layout_returning_list);
				}
				if(layout_list != null){
					layout_list.addView(relativeLayout_one_flight);
				}
				
			}
		});
		
	}
	
	/**
	 * Hands the current search, including any server-corrected dates and the original one_way
	 * field, to the editor in "add" mode.
	 */
	public void go_to_price_alert(View view){
		MyApplication.getInstance().trackEvent("price_alert", "search_result_click", "add");
		MyApplication.getInstance().trackEvent("search_result", "go", "price_alert");
		
		MyHelper.Log("Go to price alert with: from_city:"+from_city+" to_city: "+to_city+" one_way: "+one_way+" going_date: "+going_date+" returing_date: "+returning_date);
		
		Intent intent = new Intent(this, PriceAlertEditActivity.class);
		intent.putExtra("from_city", from_city);
		intent.putExtra("to_city", to_city);
		intent.putExtra("one_way", one_way);
		intent.putExtra("going_date", going_date);
		intent.putExtra("returning_date", returning_date);
		intent.putExtra("from_search_results", true);
		intent.putExtra("mode", "add");
    	startActivity(intent);
	}
	
	// shifts a year-month-day date by add_days; other formats are returned unchanged
	private String get_new_data_with_offet(String original_date, int add_days){
		String[] date_split = original_date.split("-");
		if(date_split.length == 3){
			String year = date_split[0];
        	String month = date_split[1];
        	String day = date_split[2];
        	Calendar c = Calendar.getInstance();
			c.set(Calendar.YEAR, Integer.parseInt(year));
			c.set(Calendar.MONTH, Integer.parseInt(month)-1);
			c.set(Calendar.DAY_OF_MONTH, Integer.parseInt(day));
			
        	// Calendar.add rolls over months and years, so day 31 of month 1 plus 1 gives month 2
        	// day 1; the output has no leading zeros, so an input month "05" comes back as "5". A
        	// non-numeric part makes parseInt throw.
        	c.add(Calendar.DATE, add_days);
        	original_date = c.get(Calendar.YEAR) + "-" + (c.get(Calendar.MONTH)+1) + "-" +c.get(Calendar.DAY_OF_MONTH);
		}
		return original_date;
	}
	
	
	/**
	 * The loader replaces the results at once; then this activity finishes and a fresh one runs
	 * the whole search again with the new dates.
	 */
	private void go_next_prev(String going_date, String returning_date){
        findViewById(R.id.search_result_layout_scroll).setVisibility(View.GONE);

        findViewById(R.id.loading_layout).setVisibility(View.VISIBLE);

		Intent intent = new Intent(this, SearchResultActivity.class);
        intent.putExtra("from_city", from_city);
        intent.putExtra("to_city", to_city);
        intent.putExtra("one_way", one_way);
        intent.putExtra("going_date", going_date);
        intent.putExtra("returning_date", returning_date);
        
        finish();
		startActivity(intent);
	}
	
	/**
	 * Each of the four previous/next handlers shifts one date by a single day and keeps the other
	 * date unchanged.
	 */
	public void go_going_prev(View view){
		MyApplication.getInstance().trackEvent("search_result", "go", "going_prev");
		

		MyHelper.Log("go_going_prev current going date: "+going_date);
		String new_going_date = get_new_data_with_offet(going_date, -1);
		
		go_next_prev(new_going_date, returning_date);
	}
	
	public void go_going_next(View view){
		MyApplication.getInstance().trackEvent("search_result", "go", "going_next");
		MyHelper.Log("go_going_next current going date: "+going_date);
		String new_going_date = get_new_data_with_offet(going_date, 1);
		go_next_prev(new_going_date, returning_date);
	}
	
	public void go_returning_prev(View view){
		MyApplication.getInstance().trackEvent("search_result", "go", "returning_prev");
		MyHelper.Log("go_returning_prev current going date: "+returning_date);
		String new_returning_date = get_new_data_with_offet(returning_date, -1);
		
		go_next_prev(going_date, new_returning_date);
	}
	
	public void go_returning_next(View view){
		MyApplication.getInstance().trackEvent("search_result", "go", "returning_next");
		MyHelper.Log("go_returning_next current going date: "+returning_date);
		String new_returning_date = get_new_data_with_offet(returning_date, 1);
		
		go_next_prev(going_date, new_returning_date);
	}
	
    /**
     * Opens the link in whichever app handles ACTION_VIEW for it; nothing happens until
     * process_data has set the URL.
     */
    public void go_to_booking(View view){
    	MyApplication.getInstance().trackEvent("search_result", "go", "booking");
    	if(ads_booking_url != null){
    		Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(ads_booking_url));
    		startActivity(browserIntent);
    	}
    }
    
    public void go_to_rentacar(View view){
    	MyApplication.getInstance().trackEvent("search_result", "go", "rent_a_car");
    	if(ads_rentacar_url != null){
    		startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(ads_rentacar_url)));
    	}
    }
}
