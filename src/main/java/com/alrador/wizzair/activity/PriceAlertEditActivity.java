/*
 * Collects the settings for a price alert and sends them to the server to create or update it. The
 * alert covers the origin and destination, the going and returning dates each with a plus-minus
 * tolerance, a range of days between the flights, a price ceiling with its currency, and a one-way
 * switch. onCreate wires the spinners and reads the "mode" extra, then prefills the form either
 * from a parcelled alert (edit) or from search-result extras (add). Airport choice swaps
 * AirportSelectFragment in place of the form's scroll view, and the choice returns through
 * onAirportSelectInteraction, which keeps airport_from, airport_to and airports_to consistent.
 * save_price_alert validates the form, builds a query URL and hands it to a worker thread, where
 * process_server_response either returns to MainActivity or posts an error dialog back to the UI
 * thread.
 */
package com.alrador.wizzair.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.view.ContextThemeWrapper;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import com.alrador.wizzair.Ads;
import com.alrador.wizzair.Const;
import com.alrador.wizzair.MyApplication;
import com.alrador.wizzair.MyHelper;
import com.alrador.wizzair.R;
import com.alrador.wizzair.ServerComunication;
import com.alrador.wizzair.db.Preferences;
import com.alrador.wizzair.model.Airport;
import com.alrador.wizzair.model.Price_alert2;
import com.alrador.wizzair.model.Route;
import com.alrador.wizzair.picker.DatePickerFragment;

import java.util.ArrayList;

import org.florescu.android.rangeseekbar.RangeSeekBar;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implementing the fragment's listener interface is how AirportSelectFragment hands the chosen
 * airport back to this activity.
 */
public class PriceAlertEditActivity extends AppCompatActivity implements AirportSelectFragment.onAirportSelectInteractionListener {

    /**
     * Kept so the worker thread in process_server_response can post Runnables onto the UI thread
     * through this view.
     */
    private View generalLayout;
    private Toolbar mToolbar;
    private MyHelper myHelper;
    /**
     * Non-null only when the activity was opened in edit mode with a parcelled alert. Its presence
     * relaxes the airport checks in save_price_alert and adds price_alert_id to the request.
     */
    private Price_alert2 price_alert=null;
    /**
     * Replaced in onCreate by the "mode" intent extra. Only "edit" is checked for, and any other
     * value follows the add path.
     */
    private String mode = "add"; // edit/add
    /**
     * Origins are loaded at the end of onCreate. Destinations exist only once an origin is known,
     * from prefill or from picking an origin. While a list is still null, the matching select
     * button only logs and does nothing.
     */
    private ArrayList<Airport> airports_from = null;
    private ArrayList<Airport> airports_to = null;

    /**
     * Set to "origin" or "destination" just before the fragment is shown, so the callback knows
     * which field the picked airport belongs to.
     */
    private String airports_select_type = null;
    private int fragment_view_id_to_return = 0;
    /**
     * Both chosen airports are read in save_price_alert, which sends their ids as city_from and
     * city_to.
     */
    private Airport airport_from = null;
    private Airport airport_to = null;

    /**
     * Shown by save_price_alert and dismissed from the worker thread once the server replies.
     */
    private ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout is inflated by hand so that the root view reference can be kept in
        // generalLayout.
        generalLayout = LayoutInflater.from(this).inflate(R.layout.activity_price_alert_edit, null);
        setContentView(generalLayout);

        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        myHelper = new MyHelper(getApplicationContext());

        Spinner spinner_going_plus_minus = (Spinner) findViewById(R.id.price_alert_edit_date_going_plus_minus);
        // One adapter instance backs both plus-minus spinners. The prefill code builds a separate
        // adapter from the same array only to look up positions.
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this, R.array.price_alert_edit_spinner_plus_minus, android.R.layout.simple_spinner_item);
        // Specify the layout to use when the list of choices appears
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner_going_plus_minus.setAdapter(adapter);

        Spinner spinner_returning_plus_minus = (Spinner) findViewById(R.id.price_alert_edit_date_returning_plus_minus);
        spinner_returning_plus_minus.setAdapter(adapter);

        Spinner spinner_currencies = (Spinner) findViewById(R.id.price_alert_edit_price_currency);
        ArrayAdapter<CharSequence> adapter_currencies = ArrayAdapter.createFromResource(this, R.array.currencies, android.R.layout.simple_spinner_item);
        adapter_currencies.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner_currencies.setAdapter(adapter_currencies);

        RangeSeekBar rangeSeekBar = (RangeSeekBar) findViewById(R.id.price_alert_edit_days_between_range);
        // Default days-between range of 2 to 10. The edit prefill replaces it for round-trip
        // alerts.
        rangeSeekBar.setSelectedMaxValue(10);
        rangeSeekBar.setSelectedMinValue(2);

        Switch switch_one_way = (Switch) findViewById(R.id.price_alert_edit_one_way);
        // Checking the switch hides the returning-date row and the days-between row. Because the
        // prefill methods call setChecked(true) for one-way trips, those rows also end up hidden
        // when a one-way alert is loaded.
        switch_one_way.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    findViewById(R.id.price_alert_edit_layout_dates_returning).setVisibility(View.GONE);
                    findViewById(R.id.price_alert_edit_days_between_layout).setVisibility(View.GONE);
                } else {
                    findViewById(R.id.price_alert_edit_layout_dates_returning).setVisibility(View.VISIBLE);
                    findViewById(R.id.price_alert_edit_days_between_layout).setVisibility(View.VISIBLE);
                }
            }
        });

        Intent intent = getIntent();
        mode = intent.getStringExtra("mode");

        // Edit mode needs the parcelled alert. Without it, finish() is called, but the rest of
        // onCreate still runs before the activity closes.
        if (mode.equals("edit")) {
            if (intent.hasExtra("price_alert")) {

                price_alert = intent.getParcelableExtra("price_alert");
                prepopulate_from_price_alert();

            } else {
                finish();
            }
        } else {
            // Add mode is prefilled only when the caller came from search results. Otherwise the
            // form starts empty.
            if (intent.hasExtra("from_search_results")) {
                prepopulate_from_search_result(intent.getStringExtra("from_city"),intent.getStringExtra("to_city"), intent.getBooleanExtra("one_way", true), intent.getStringExtra("going_date"), intent.getStringExtra("returning_date"));
            }
        }

        Ads ad = new Ads(this, (LinearLayout) findViewById(R.id.linearLayoutAds), getApplicationContext());
        ad.add_admob();

        // Loaded after prefill, which fetches airports_to on its own when an origin is found.
        airports_from = Route.get_airports_from(getApplicationContext());

    }

    @Override
    protected void onResume() {
        super.onResume();
        MyApplication.getInstance().trackScreenView("Price Alert Edit");
    }

    private void prepopulate_from_price_alert() {
        MyHelper.Log("prepoluate from price alert START");
        if (price_alert != null) {
            MyHelper.Log("prepoluate from price alert data: " + price_alert.toString());
            // A stored alert carries city names, so airports are looked up by name here, unlike
            // the search-result path which looks them up by id. If the origin is not found, the
            // from/to labels and airports_to stay unset. The destination button then only logs,
            // and saving still proceeds because price_alert is non-null.
            airport_from = Airport.get_by_name(getBaseContext(), price_alert.getCity_from());
            if (airport_from!=null) {
                airports_to = Route.get_airports_to(getApplicationContext(), airport_from.getId());

                airport_to = Airport.get_by_name(getBaseContext(), price_alert.getCity_to());
                ((TextView) findViewById(R.id.price_alert_edit_from)).setText(price_alert.getCity_from());
                ((TextView) findViewById(R.id.price_alert_edit_to)).setText(price_alert.getCity_to());
            }


            ((TextView) findViewById(R.id.price_alert_edit_date_going_hidden)).setText(price_alert.getDate_going());
            ((TextView) findViewById(R.id.price_alert_edit_date_going)).setText(myHelper.nice_date(price_alert.getDate_going()));

            ArrayAdapter<CharSequence> adapter_plusminus = ArrayAdapter.createFromResource(this, R.array.price_alert_edit_spinner_plus_minus, android.R.layout.simple_spinner_item);
            // The tolerance is an integer, so it is turned into a string to match the array
            // entries. For example, a tolerance of 3 looks up the item "3".
            int spinnerPosition = adapter_plusminus.getPosition(""+price_alert.getGoing_plusminus());
            ((Spinner) findViewById(R.id.price_alert_edit_date_going_plus_minus)).setSelection(spinnerPosition);

            ((TextView) findViewById(R.id.price_alert_edit_price_value)).setText(""+price_alert.getPrice_under());

            ArrayAdapter<CharSequence> adapter_currencies = ArrayAdapter.createFromResource(this, R.array.currencies, android.R.layout.simple_spinner_item);
            spinnerPosition = adapter_currencies.getPosition(price_alert.getCurrency());
            ((Spinner) findViewById(R.id.price_alert_edit_price_currency)).setSelection(spinnerPosition);

            // For one-way alerts, the returning hidden field stays empty and the return rows are
            // hidden by the switch listener.
            if (price_alert.isOne_way()) {
                ((Switch) findViewById(R.id.price_alert_edit_one_way)).setChecked(true);
            } else {
                ((TextView) findViewById(R.id.price_alert_edit_date_returning_hidden)).setText(price_alert.getDate_returning());
                ((TextView) findViewById(R.id.price_alert_edit_date_returning)).setText(myHelper.nice_date(price_alert.getDate_returning()));

                spinnerPosition = adapter_plusminus.getPosition("" + price_alert.getReturning_plusminus());
                ((Spinner) findViewById(R.id.price_alert_edit_date_returning_plus_minus)).setSelection(spinnerPosition);

                RangeSeekBar rangeSeekBar = (RangeSeekBar) findViewById(R.id.price_alert_edit_days_between_range);
                // Resetting first makes the alert's own min and max replace the 2 to 10 defaults
                // set in onCreate.
                rangeSeekBar.resetSelectedValues();
                rangeSeekBar.setSelectedMaxValue(price_alert.getDays_max());
                rangeSeekBar.setSelectedMinValue(price_alert.getDays_min());
            }
        }
    }

    private void prepopulate_from_search_result(String from_city, String to_city, boolean one_way, String going_date, String returning_date) {

        // Search results pass airport ids, not names, so get_by_id is used. Each label is filled
        // only if its airport is found.
        airport_from = Airport.get_by_id(getBaseContext(), from_city);
        if (airport_from!=null) {
            airports_to = Route.get_airports_to(getApplicationContext(), airport_from.getId());
            ((TextView) findViewById(R.id.price_alert_edit_from)).setText(airport_from.getName());
        }

        airport_to = Airport.get_by_id(getBaseContext(), to_city);
        if (airport_to!=null) {
            ((TextView) findViewById(R.id.price_alert_edit_to)).setText(airport_to.getName());
        }

        ((TextView) findViewById(R.id.price_alert_edit_date_going_hidden)).setText(going_date);
        ((TextView) findViewById(R.id.price_alert_edit_date_going)).setText(myHelper.nice_date(going_date));

        // one_way defaults to true when the extra is missing (see the call in onCreate), so the
        // return fields stay empty.
        if (one_way) {
            ((Switch) findViewById(R.id.price_alert_edit_one_way)).setChecked(true);
        } else {
            ((TextView) findViewById(R.id.price_alert_edit_date_returning_hidden)).setText(returning_date);
            ((TextView) findViewById(R.id.price_alert_edit_date_returning)).setText(myHelper.nice_date(returning_date));
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_price_alert_edit, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every item, Up included, is left to the superclass.
        return super.onOptionsItemSelected(item);
    }


    /**
     * The picker writes a display date into the tapped view and the raw date into the hidden
     * companion view, which is what save_price_alert reads. For any other view id, no hidden
     * companion is passed.
     */
    public void showDatePickerDialog(View v) {
        TextView hidden_date_selected_view=null;
        switch (v.getId()) {
            case R.id.price_alert_edit_date_going:
                hidden_date_selected_view = (TextView) findViewById(R.id.price_alert_edit_date_going_hidden);
                break;
            case R.id.price_alert_edit_date_returning:
                hidden_date_selected_view = (TextView) findViewById(R.id.price_alert_edit_date_returning_hidden);
                break;
            default:
                break;
        }
        DialogFragment newFragment = new DatePickerFragment((TextView)v, myHelper, hidden_date_selected_view);
        newFragment.show(getSupportFragmentManager(), "datePicker");
    }

    /**
     * replace keeps a single selection fragment in the container. The form is hidden and the title
     * changed until onAirportSelectInteraction restores them.
     */
    private void go_to_select_airport(ArrayList<Airport> airports, String title) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        AirportSelectFragment fragment = new AirportSelectFragment();

        Bundle args = new Bundle();
        args.putParcelableArrayList("airports", airports);
        fragment.setArguments(args);

        fragmentTransaction.replace(R.id.airports_select, fragment);
        fragmentTransaction.commit();

        findViewById(R.id.airports_select).setVisibility(View.VISIBLE);
        findViewById(R.id.price_alert_edit_scrollview).setVisibility(View.GONE);
        getSupportActionBar().setTitle(title);
    }

    public void go_to_select_from(View view) {

        if (airports_from == null) {
            MyHelper.Log("WIZZERROR go_to_select_from without airports_from");
        } else {
            airports_select_type = "origin";
            String title = getString(R.string.airports_select_title_from);
            go_to_select_airport(airports_from, title);
        }
    }

    public void go_to_select_to(View view) {
        if (airports_to == null) {
            MyHelper.Log("WIZZERROR go_to_select_to without airports_to");
        } else {
            airports_select_type = "destination";
            String title = getString(R.string.airports_select_title_to);
            go_to_select_airport(airports_to, title);
        }
    }

    @Override
    public void onAirportSelectInteraction(Airport airport) {
        MyHelper.Log("OnFragmentInteraction + " + airport.getName());
        // airports_select_type was set by go_to_select_from or go_to_select_to right before the
        // fragment was shown.
        if (airports_select_type.equals("origin")) {
            TextView price_alert_edit_from = (TextView) findViewById(R.id.price_alert_edit_from);
            price_alert_edit_from.setText(airport.getName());
            airport_from = airport;


            // The destination list is recomputed for the new origin. If the current destination's
            // id is missing from it, the destination is cleared and its label is reset to the
            // placeholder.
            airports_to = Route.get_airports_to(getApplicationContext(), airport_from.getId());

            // Clear the destination if it is not served from the new origin
            if (airport_to!=null)
            {
                boolean airport_found = false;
                for (Airport airport_check : airports_to) {
                    if (airport_check.getId().equals(airport_to.getId())) {
                        airport_found = true;
                        break;
                    }
                }
                if (!airport_found) {
                    airport_to = null;
                    TextView price_alert_edit_to = (TextView) findViewById(R.id.price_alert_edit_to);
                    price_alert_edit_to.setText(getResources().getString(R.string.placeholder_to));

                }
            }
        } else if (airports_select_type.equals("destination")) {
            TextView price_alert_edit_to = (TextView) findViewById(R.id.price_alert_edit_to);
            price_alert_edit_to.setText(airport.getName());
            airport_to = airport;
        }

        // The form comes back and the title is restored, reversing what go_to_select_airport did.
        findViewById(R.id.airports_select).setVisibility(View.GONE);
        findViewById(R.id.price_alert_edit_scrollview).setVisibility(View.VISIBLE);

        getSupportActionBar().setTitle(getString(R.string.nav_item_price_alert_title));


    }

    public void show_alert_error(String error_title, String error_mesage) {
        // The themed wrapper styles the dialog. The OK listener is empty, so the button only
        // closes it.
        new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.MyMaterialTheme_Dialog))
                .setTitle(error_title)
                .setMessage(error_mesage)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                })
                .show();
    }


    public void save_price_alert(View v) {

        // The hidden views hold the raw date values set by the date picker or by prefill, not the
        // display text.
        String date_going = ((TextView) findViewById(R.id.price_alert_edit_date_going_hidden)).getText().toString();
        String date_returning = ((TextView) findViewById(R.id.price_alert_edit_date_returning_hidden)).getText().toString();
        String price_under = ((TextView) findViewById(R.id.price_alert_edit_price_value)).getText().toString();

        // Checks run in order: origin, destination, going date, price. The first failure shows its
        // message and nothing is sent. The airport checks are skipped in edit mode. The returning
        // date is never checked.
        if (airport_from==null && price_alert==null) {
            show_alert_error("", getResources().getString(R.string.error_no_from_provided));
        } else if (airport_to==null && price_alert==null) {
            show_alert_error("", getResources().getString(R.string.error_no_to_provided));
        } else if (date_going.equals("")) {
            show_alert_error("", getResources().getString(R.string.error_no_to_date_going));
        } else if (price_under.equals("")) {
            show_alert_error("", getResources().getString(R.string.error_no_to_price));
        } else {
            // An empty id is sent only when an airport is unset, which these checks allow only in
            // edit mode.
            String city_from = (airport_from==null?"":airport_from.getId());
            String city_to = (airport_to==null?"":airport_to.getId());
            String going_plusminus = ((Spinner) findViewById(R.id.price_alert_edit_date_going_plus_minus)).getSelectedItem().toString();

            String returning_plusminus = ((Spinner) findViewById(R.id.price_alert_edit_date_returning_plus_minus)).getSelectedItem().toString();
            // The seek bar returns Number values, which are turned into strings with
            // String.valueOf below.
            Number days_min = ((RangeSeekBar) findViewById(R.id.price_alert_edit_days_between_range)).getSelectedMinValue();
            Number days_max = ((RangeSeekBar) findViewById(R.id.price_alert_edit_days_between_range)).getSelectedMaxValue();

            String currency = ((Spinner) findViewById(R.id.price_alert_edit_price_currency)).getSelectedItem().toString();
            boolean one_way = ((Switch) findViewById(R.id.price_alert_edit_one_way)).isChecked();


            // Each parameter is appended with "&" and passed through encodeString, so the base
            // from api_url is meant to already carry a query part.
            String url = myHelper.api_url("price_alert", "update_or_create");

            url+= "&city_from="+myHelper.encodeString(city_from);
            url+= "&city_to="+myHelper.encodeString(city_to);

            url+= "&date_going="+myHelper.encodeString(date_going);
            url+= "&going_plusminus="+myHelper.encodeString(going_plusminus);

            // Return date, return tolerance and the days range are sent only for round trips.
            // One-way requests omit them entirely.
            if (!one_way) {
                url+= "&date_returning="+myHelper.encodeString(date_returning);
                url+= "&returning_plusminus="+myHelper.encodeString(returning_plusminus);

                url+= "&days_min="+myHelper.encodeString(String.valueOf(days_min));
                url+= "&days_max="+myHelper.encodeString(String.valueOf(days_max));
            }

            url+= "&price_under="+myHelper.encodeString(price_under);
            url+= "&currency="+myHelper.encodeString(currency);
            // The club flag is added only when the helper reports a discount club membership.
            if (myHelper.i_have_discount_club()) {
                url += "&xclusive_club=1";
            }

            // Including the existing id lets the update_or_create call update that alert. Without
            // it, a new alert is created.
            if (price_alert!=null) {
                url += "&price_alert_id="+price_alert.getId();
            }

            // The indeterminate progress dialog stays up until process_server_response dismisses
            // it.
            progressDialog = ProgressDialog.show(this, "", getResources().getString(R.string.loading), true);
            // Application context and URL are captured as finals for use inside the Runnable.
            final Context finalContext = getApplicationContext();
            final String finalUrl = url;
            Runnable runnable_get_results = new Runnable() {
                @Override
                public void run() {
                    process_server_response(finalContext, finalUrl);
                }
            };
            // The network call runs off the main thread. UI work from that thread is posted back
            // through generalLayout.
            new Thread(runnable_get_results).start();

        }
    }

    // Runs on a background thread; UI updates on failure are posted to the layout
    private void process_server_response(Context context, String url) {
        try {
            JSONObject jsonObject = ServerComunication.getJSON(url);
            // the reply is in, whatever it holds (dismiss may be called from this worker thread)
            progressDialog.dismiss();

            // On success, the stored price-alerts preference string is removed. MainActivity is
            // then opened on the price_alert fragment, and CLEAR_TOP finishes the activities above
            // an existing MainActivity in the task, this one included.
            if (jsonObject.getString("status").equals("success")) {
                Preferences.removeString(myHelper.get_context(), Const.preferences_price_alerts);

                Intent intent = new Intent(this, MainActivity.class);
                intent.putExtra("show_fragment", "price_alert");
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            } else {
                // Any status other than success shows the generic error. A "fail" status shows the
                // server's data.title instead.
                String error = context.getResources().getString(R.string.error_generic);
                if (jsonObject.getString("status").equals("fail")) {
                    error = jsonObject.getJSONObject("data").getString("title");
                }
                final String finalError = error;

                // Dialogs must be created on the UI thread, so the error dialog is posted through
                // the layout view.
                generalLayout.post(new Runnable() {
                    @Override
                    public void run() {
                        show_alert_error("", finalError);
                    }
                });
            }
        } catch (JSONException e) {
            // A reply without the expected fields shows the generic error.
            MyHelper.Log( e.getMessage());
            // Posted for the same reason as the failure dialog: this catch block runs on the
            // worker thread.
            generalLayout.post(new Runnable() {
                @Override
                public void run() {
                    show_alert_error("", getResources().getString(R.string.error_generic));
                }
            });
        }
    }
}
