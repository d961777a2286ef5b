/*
 * Hosts the app's main screen. A drawer position or a show_fragment intent extra picks a numbered
 * section, displayView swaps the matching fragment into container_body, and MyHelper remembers the
 * position for the next launch. In the search section an airport picker fragment is laid over the
 * hidden section fragment. The chosen origin narrows the destination list through Route, and both
 * airport ids and the dates are passed as extras to SearchResultActivity. Login and register forms
 * are checked here and sent on a worker thread; a successful reply stores the session and starts
 * this activity again. For logged-in users, Play Services is checked and a GCM registration id is
 * fetched, stored with the app version and sent to the backend.
 */
package com.alrador.wizzair.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.view.ContextThemeWrapper;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.alrador.wizzair.Const;
import com.alrador.wizzair.GetFromOfficial.GetFromOfficial_AlarmReceive;
import com.alrador.wizzair.MyApplication;
import com.alrador.wizzair.MyHelper;
import com.alrador.wizzair.R;
import com.alrador.wizzair.ServerComunication;
import com.alrador.wizzair.db.Preferences;
import com.alrador.wizzair.model.Airport;
import com.alrador.wizzair.model.Route;
import com.alrador.wizzair.picker.DatePickerFragment;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.newrelic.agent.android.NewRelic;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves both as the drawer's listener and as the airport picker's callback. visibleFragment names
 * whatever is on top in container_body, and mainFragment is the section under it. The two differ
 * only while an AirportSelectFragment is open, and that difference drives the Back, title and
 * section-switch logic below.
 */
public class MainActivity extends AppCompatActivity implements FragmentDrawer.FragmentDrawerListener, AirportSelectFragment.onAirportSelectInteractionListener {

    private static String TAG = MainActivity.class.getSimpleName();
    private Toolbar mToolbar;
    private FragmentDrawer drawerFragment;
    private MyHelper myHelper;
    /**
     * Created when a login or register request starts and dismissed by the worker thread once the
     * server reply arrives.
     */
    private ProgressDialog progressDialog;
    /**
     * Its setAlarm is called with the application context on every onCreate.
     */
    GetFromOfficial_AlarmReceive alarmReceive = new GetFromOfficial_AlarmReceive();
    /**
     * Section fragment placed in container_body by displayView. When a position opens another
     * activity or builds nothing, the previous section is kept here, so the airport picker can
     * still hide and reshow it.
     */
    private Fragment mainFragment;
    private Fragment visibleFragment;
    /**
     * Root view of the activity, kept so worker threads can post toasts and section changes onto
     * the main thread through View.post.
     */
    private View generalLayout;

    /**
     * Origin airports loaded once in onCreate; while this is null the origin picker only logs and
     * does not open.
     */
    private ArrayList<Airport> airports_from = null;
    /**
     * Destinations reachable from the chosen origin. It stays null until an origin is picked and
     * is reset to null each time the search section is shown, which keeps the destination picker
     * closed until then.
     */
    private ArrayList<Airport> airports_to = null;
    /**
     * Set to "origin" or "destination" when a picker opens, and read when the pick returns to
     * choose which search field and selection it fills.
     */
    private String airports_select_type = null;
    /**
     * Holds the last position passed to displayView.
     */
    private int fragment_view_id_to_return = 0;

    /**
     * Current origin selection; go_to_search_result refuses to start a search while this or
     * airport_to is null.
     */
    private Airport airport_from = null;
    private Airport airport_to = null;

    // gcm registration
    GoogleCloudMessaging gcm;
    /**
     * Empty when no usable stored id exists, which is what triggers a new background registration.
     */
    String gcm_regid;
    /**
     * Application context used for the GCM preference reads and writes, including those on the
     * registration worker thread.
     */
    Context context_for_gcm;
    /**
     * Preference key for the stored GCM registration id, paired with PROPERTY_APP_VERSION.
     */
    public static final String GCM_PROPERTY_REG_ID = "gcm_registration_id";
    /**
     * Preference key for the version code saved with the id; it is written as a string and parsed
     * back to an int when compared.
     */
    private static final String PROPERTY_APP_VERSION = "appVersion";
    private final static int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The root is inflated here, rather than set by layout id, so the view can be kept in
        // generalLayout.
        LayoutInflater inflater = LayoutInflater.from(this);
        generalLayout = inflater.inflate(R.layout.activity_main, null);
        setContentView(generalLayout);

        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        // Installing the toolbar first makes the getSupportActionBar calls below and in the
        // listeners refer to it.
        setSupportActionBar(mToolbar);

        getSupportActionBar().setDisplayShowHomeEnabled(true);

        drawerFragment = (FragmentDrawer) getSupportFragmentManager().findFragmentById(R.id.fragment_navigation_drawer);
        // setUp ties the drawer fragment to the DrawerLayout and the toolbar; drawer selections
        // then come back through onDrawerItemSelected.
        drawerFragment.setUp(R.id.fragment_navigation_drawer, (DrawerLayout) findViewById(R.id.drawer_layout), mToolbar);
        drawerFragment.setDrawerListener(this);

        // The up arrow is shown only while the back stack holds entries; pressing it reaches
        // onOptionsItemSelected, which routes to onBackPressed.
        getSupportFragmentManager().addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
            @Override
            public void onBackStackChanged() {
                if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
                    getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                }
                else {
                    getSupportActionBar().setDisplayHomeAsUpEnabled(false);
                }
            }
        });

        myHelper = new MyHelper(getApplicationContext());

        // Loaded before any section is shown, so the origin picker has data as soon as the search
        // section appears.
        airports_from = Route.get_airports_from(getApplicationContext());

        // GCM registration is attempted only when MyHelper reports a logged-in user.
        if(myHelper.i_am_login()) {
            gcm_try_to_register();
        }

        Intent intent = getIntent();
        // The last saved section is the default. A show_fragment extra overrides it by name:
        // "price_alert" gives 1, and an unrecognised name gives 0, the search section.
        int displayView = myHelper.get_main_last_position();
        if(intent.hasExtra("show_fragment")) {
            displayView = getViewPositionByName(intent.getStringExtra("show_fragment"));
        }
        // Set by the login flow in this class, so price alerts cached for the previous session are
        // removed before any section loads.
        if(intent.hasExtra("clear_price_alert_cache")) {
            Preferences.removeString(myHelper.get_context(), Const.preferences_price_alerts);
        }
        displayView(displayView);

        // The alarm is set and the NewRelic agent started each time onCreate runs.
        alarmReceive.setAlarm(getApplicationContext());
        NewRelic.withApplicationToken(Const.newrelic_key).start(this.getApplication());

    }

    /**
     * Maps a section name to the position displayView compares against. "home" gives -1, so home
     * is reached only through this name, and any unknown name gives 0, the search section. Drawer
     * positions reach displayView unchanged, so a drawer position of 1 opens price alerts and 2
     * opens settings.
     */
    private int getViewPositionByName(String view_name) {
        int position = -1;

        MyHelper.Log("getViewPositionByName : " + view_name);

        // Switching on a String dereferences it, so a null name throws NullPointerException here.
        switch (view_name) {
            case "home":
                break;
            case "search":
                position = 0;
                break;
            case "price_alert":
                position = 1;
                break;
            case "settings":
                position = 2;
                break;
            case "login":
                position = 3;
                break;
            case "booking":
                position = 4;
                break;
            case "rent_a_car":
                position = 5;
                break;
            default:
                position = 0;
                break;
        }

        return position;

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch(item.getItemId()) {
            // The home or up arrow behaves like Back, so an open airport picker is closed instead
            // of leaving the activity.
            case android.R.id.home:
                onBackPressed();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onDrawerItemSelected(View view, int position) {
        // The drawer's position goes straight to displayView with no mapping, so it is read
        // against the numbers in getViewPositionByName.
        displayView(position);
    }

    /**
     * Builds the fragment for a position, swaps it into container_body and sets the title; it
     * saves the position only for home, search and price alert. Settings starts another activity,
     * and booking and rent-a-car build nothing; in those cases mainFragment falls back to the
     * section already shown. Example: 1 creates PriceAlertFragment and stores 1 for the next
     * launch, while 3 shows LoginFragment and leaves the saved position as it was.
     */
    private void displayView(int position) {
        fragment_view_id_to_return = position;
        // Kept so it can be restored when this position produces no fragment.
        Fragment shownFragment = mainFragment;
        mainFragment = null;
        boolean save_position = false;
        String title = getString(R.string.app_name);
        if (position == getViewPositionByName("home")) {
            mainFragment = new HomeFragment();
            title = getString(R.string.title_home);
            save_position = true;
        }
        else if (position == getViewPositionByName("search")) {
            mainFragment = new SearchFragment();
            // A fresh search starts with no airports chosen. Clearing airports_to keeps the
            // destination picker closed until an origin is picked again.
            airport_from = null;
            airport_to = null;
            airports_to = null;
            title = getString(R.string.title_search);
            save_position = true;
        }
        else if (position == getViewPositionByName("price_alert")) {
            mainFragment = new PriceAlertFragment();
            title = getString(R.string.title_price_alert);
            save_position = true;
        }
        else if (position == getViewPositionByName("settings")) {
            go_to_settings();
        }
        else if (position == getViewPositionByName("login")) {
            // Login is not saved as the last position, so a later launch still opens the
            // previously saved section.
            mainFragment = new LoginFragment();
            title = getString(R.string.nav_item_login);
        }
        else if (position == getViewPositionByName("booking")) {
        }
        else if (position == getViewPositionByName("rent_a_car")) {
        }

        if (mainFragment != null) {
            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

            // An open airport picker is removed in the same transaction, and visibleFragment is
            // then set to the new section, so Back stops treating a picker as open.
            if(visibleFragment != null && visibleFragment instanceof AirportSelectFragment) {
                fragmentTransaction.remove(visibleFragment);
                fragmentTransaction.show(mainFragment);
            }

            fragmentTransaction.replace(R.id.container_body, mainFragment);
            // commit is asynchronous; the title and visibleFragment are updated right away, before
            // the transaction has run.
            fragmentTransaction.commit();

            getSupportActionBar().setTitle(title);
            visibleFragment = mainFragment;

        } else {
            // settings opens over the section shown, which stays
            mainFragment = shownFragment;
        }

        // Only home, search and price alert set this flag.
        if(save_position) {
            myHelper.set_main_last_position(position);
        }

    }

    /**
     * Shows a one-button dialog in the app's dialog theme; the OK listener is empty because
     * tapping an AlertDialog button already dismisses it.
     */
    public void show_alert_error(String error_title, String error_mesage) {
        new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.MyMaterialTheme_Dialog))
                .setTitle(error_title)
                .setMessage(error_mesage)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    }
                })
                .show();
    }

    /**
     * The tapped date field and its hidden twin are handed to DatePickerFragment.
     * go_to_search_result later reads the hidden twin, not the visible text. Any other view id
     * leaves the hidden view null.
     */
    public void showDatePickerDialog(View v) {
        TextView hidden_date_selected_view = null;
        switch(v.getId()) {
            case R.id.search_date_going :
                hidden_date_selected_view = (TextView) findViewById(R.id.search_date_going_hidden);
                break;
            case R.id.search_date_returning :
                hidden_date_selected_view = (TextView) findViewById(R.id.search_date_returning_hidden);
                break;
        }
        DialogFragment newFragment = new DatePickerFragment((TextView) v, myHelper, hidden_date_selected_view);
        newFragment.show(getSupportFragmentManager(), "datePicker");
    }

    @Override
    public void onBackPressed() {
        MyHelper.Log("onBackPressed Called");

        if(visibleFragment != null && visibleFragment instanceof AirportSelectFragment) {
            MyHelper.Log("visibleFragment instanceof AirportSelectFragment");
            show_main_fragment_from_airport_select();
        }
        else {
            MyHelper.Log("NO visibleFragment instanceof AirportSelectFragment");
            super.onBackPressed();
        }
    }

    /**
     * Front page actions - START
     */
    public void go_to_search(View view) {
        // Each home shortcut logs an analytics event before acting.
        MyApplication.getInstance().trackEvent("home", "click", "search");
        displayView(getViewPositionByName("search"));
    }

    public void go_to_price_alert_list(View view) {
        MyApplication.getInstance().trackEvent("home", "click", "price_alert");
        displayView(getViewPositionByName("price_alert"));
    }

    public void go_to_booking(View view) {
        MyApplication.getInstance().trackEvent("home", "click", "booking");
        // The booking link is read from preferences at tap time and opened with an ACTION_VIEW
        // intent.
        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(Preferences.getString(getApplicationContext(), Const.preferences_ads_booking_url)));
        startActivity(browserIntent);
    }

    /**
     * Front page actions - END
     */

    /**
     * Main Search page actions - START
     */

    public void go_to_select_from(View view) {
        MyApplication.getInstance().trackEvent("search", "select_airport", "from");

        // Without an origin list there is nothing to pick from, so the tap only logs.
        if(airports_from == null) {
            MyHelper.Log("WIZZERROR go_to_select_from without airports_from");
        }
        else {
            airports_select_type = "origin";
            // A new picker is built on each open, with the list passed through its arguments
            // bundle under "airports".
            visibleFragment = new AirportSelectFragment();

            Bundle args = new Bundle();
            args.putParcelableArrayList("airports", airports_from);

            visibleFragment.setArguments(args);

            String title = getString(R.string.airports_select_title_from);

            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.add(R.id.container_body, visibleFragment);
            // The section is hidden rather than replaced, so SearchFragment keeps its views. The
            // names already written into search_from and search_to survive while the picker is
            // open.
            fragmentTransaction.hide(mainFragment);
            fragmentTransaction.show(visibleFragment);
            fragmentTransaction.commit();

            getSupportActionBar().setTitle(title);
        }

    }

    public void go_to_select_to(View view) {
        MyApplication.getInstance().trackEvent("search", "select_airport", "to");

        // airports_to is filled only after an origin is chosen, so before that this tap only logs.
        if(airports_to == null) {
            MyHelper.Log("WIZZERROR go_to_select_to without airports_to");
        }
        else {

            airports_select_type = "destination";
            visibleFragment = new AirportSelectFragment();

            Bundle args = new Bundle();
            args.putParcelableArrayList("airports", airports_to);

            visibleFragment.setArguments(args);

            String title = getString(R.string.airports_select_title_to);

            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.add(R.id.container_body, visibleFragment);
            fragmentTransaction.hide(mainFragment);
            fragmentTransaction.show(visibleFragment);
            fragmentTransaction.commit();

            getSupportActionBar().setTitle(title);
        }
    }

    @Override
    public void onAirportSelectInteraction(Airport airport) {
        show_main_fragment_from_airport_select();
        MyHelper.Log("OnFragmentInteraction + " + airport.getName());

        if(airports_select_type.equals("origin")) {
            TextView search_from = (TextView) findViewById(R.id.search_from);
            search_from.setText(airport.getName());
            airport_from = airport;

            // Reloaded on each origin pick, so the destination picker lists routes from the
            // current origin.
            airports_to = Route.get_airports_to(getApplicationContext(), airport_from.getId());

            if(airport_to != null) {
                // check with actual to airport is in new list
                boolean airport_found = false;

                // Ids are compared with equals, so matching is by id value, not by Airport
                // instance.
                for(Airport airport_check : airports_to) {
                    if(airport_check.getId().equals(airport_to.getId())) {
                        airport_found = true;
                        break;
                    }
                }

                if(!airport_found) {
                    airport_to = null;
                    TextView search_to = (TextView) findViewById(R.id.search_to);
                    search_to.setText(getResources().getString(R.string.placeholder_to));
                }
            }

        }
        else if(airports_select_type.equals("destination")) {
            TextView search_to = (TextView) findViewById(R.id.search_to);
            search_to.setText(airport.getName());
            airport_to = airport;
        }

    }

    /**
     * Does nothing unless a picker is on top. Otherwise the picker is hidden, not removed, the
     * section is shown again and the title is set to the search title.
     */
    private void show_main_fragment_from_airport_select() {
        if(visibleFragment != null && visibleFragment instanceof AirportSelectFragment) {
            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.hide(visibleFragment);
            fragmentTransaction.show(mainFragment);
            fragmentTransaction.commit();

            getSupportActionBar().setTitle(getString(R.string.title_search));
            visibleFragment = mainFragment;
        }
    }

    /**
     * Dates come from the hidden views filled through the date picker, not from the visible
     * fields. The origin is checked before the destination, so with neither chosen only the
     * missing origin is reported. Airport ids, not names, are passed to SearchResultActivity.
     */
    public void go_to_search_result(View view) {

        // get search fields
        String date_going = ((TextView) findViewById(R.id.search_date_going_hidden)).getText().toString();
        String date_returning = ((TextView) findViewById(R.id.search_date_returning_hidden)).getText().toString();
        boolean one_way = ((Switch) findViewById(R.id.search_one_way)).isChecked();

        // no check if empty return or not if one way
        // check if airports selected

        if(airport_from == null) {
            show_alert_error("", getResources().getString(R.string.error_no_from_provided));
        }
        else if(airport_to == null) {
            show_alert_error("", getResources().getString(R.string.error_no_to_provided));
        }
        else {
            String from = airport_from.getId();
            String to = airport_to.getId();

            Intent intent = new Intent(this, SearchResultActivity.class);
            intent.putExtra("from_city", from);
            intent.putExtra("to_city", to);
            intent.putExtra("one_way", one_way);
            intent.putExtra("going_date", date_going);
            intent.putExtra("returning_date", date_returning);
            startActivity(intent);
        }

    }

    /**
     * Main Search page actions - END
     */

    /**
     * Price Alert page actions - START
     */

    public void go_to_price_alert_add(View v) {
        // Opens PriceAlertEditActivity with mode "add" and a flag naming the price alert list as
        // the caller.
        MyApplication.getInstance().trackEvent("price_alert", "fab_click", "add");

        Intent intent = new Intent(this, PriceAlertEditActivity.class);
        intent.putExtra("mode", "add");
        intent.putExtra("from_price_alert_list", true);
        startActivity(intent);

    }

    public void go_to_login_from_price_alert_list(View view) {
        // Goes through displayView, so the login section is shown without being saved as the last
        // position.
        displayView(getViewPositionByName("login"));
    }

    /**
     * Price Alert page actions - END
     */

    /**
     * Login actions - START
     */

    public void go_action_login(View v) {
        // Errors are cleared first so messages from an earlier attempt do not linger. The email is
        // checked before the password, so at most one field shows an error per attempt. A valid
        // email with a five-character password, such as "abc12", is rejected before any request is
        // sent.
        MyApplication.getInstance().trackEvent("login", "submit", "login");

        TextInputLayout login_input_layout_email = (TextInputLayout) findViewById(R.id.login_input_layout_email);
        TextInputLayout login_input_layout_password = (TextInputLayout) findViewById(R.id.login_input_layout_password);
        EditText login_input_email = (EditText) findViewById(R.id.login_input_email);
        EditText login_input_password = (EditText) findViewById(R.id.login_input_password);

        String email = login_input_email.getText().toString();
        String password = login_input_password.getText().toString();

        login_input_layout_email.setError(null);
        login_input_layout_password.setError(null);

        if(!myHelper.checkEmail(email)) {
            login_input_layout_email.setError(getString(R.string.error_invalid_email));
            requestFocus(login_input_email);
        }
        else {
            if(password.length() < 6) {
                login_input_layout_password.setError(getString(R.string.error_to_short_password));
                requestFocus(login_input_password);
            }
            else {
                login_register_send_to_server_action("login", email, password);
            }
        }

    }

    public void go_switch_to_register(View v) {
        MyApplication.getInstance().trackEvent("login", "switch", "login_to_register");

        // Both forms live in the login section's layout; this only swaps their visibility, and
        // go_switch_to_login swaps them back.
        findViewById(R.id.layout_login).setVisibility(View.GONE);
        findViewById(R.id.layout_register).setVisibility(View.VISIBLE);
    }

    /**
     * Login actions - END
     */

    /**
     * Register actions - START
     */

    public void go_action_register(View v) {
        // Checks run in the same order as login, with one more step: email, then a password length
        // of at least 6, then an exact match of the repeat. Only input that passes all three is
        // sent with the "create" action.
        MyApplication.getInstance().trackEvent("login", "submit", "register");

        TextInputLayout register_input_layout_email = (TextInputLayout) findViewById(R.id.register_input_layout_email);
        TextInputLayout register_input_layout_password = (TextInputLayout) findViewById(R.id.register_input_layout_password);
        TextInputLayout register_input_layout_password2 = (TextInputLayout) findViewById(R.id.register_input_layout_password2);
        EditText register_input_email = (EditText) findViewById(R.id.register_input_email);
        EditText register_input_password = (EditText) findViewById(R.id.register_input_password);
        EditText register_input_password2 = (EditText) findViewById(R.id.register_input_password2);

        String email = register_input_email.getText().toString();
        String password = register_input_password.getText().toString();
        String password2 = register_input_password2.getText().toString();

        register_input_layout_email.setError(null);
        register_input_layout_password.setError(null);
        register_input_layout_password2.setError(null);

        if(!myHelper.checkEmail(email)) {
            register_input_layout_email.setError(getString(R.string.error_invalid_email));
            requestFocus(register_input_email);
        }
        else {
            if(password.length() < 6) {
                register_input_layout_password.setError(getString(R.string.error_to_short_password));
                requestFocus(register_input_password);
            }
            else if(!password.equals(password2)) {
                register_input_layout_password2.setError(getString(R.string.error_no_match_password));
                requestFocus(register_input_password2);
            }
            else {
                login_register_send_to_server_action("create", email, password);
            }
        }

    }

    public void go_switch_to_login(View v) {
        MyApplication.getInstance().trackEvent("login", "submit", "register_to_login");

        findViewById(R.id.layout_register).setVisibility(View.GONE);
        findViewById(R.id.layout_login).setVisibility(View.VISIBLE);
    }

    /**
     * Register actions - END
     */

    private void requestFocus(View view) {
        // The soft keyboard is forced visible only if the field actually took focus.
        if (view.requestFocus()) {
            getWindow().setSoftInputMode(
                    WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }
    }

    /**
     * Shows an indeterminate progress dialog, then builds the user API URL for the given action,
     * with the email and password URL-encoded as query parameters. The request runs on a new
     * thread, since Android does not allow network calls on the main thread. A failure to show the
     * dialog is only logged.
     */
    private void login_register_send_to_server_action(String action, String email, String password) {
        try {
            progressDialog = ProgressDialog.show(this, "", getResources().getString(R.string.loading), true);
        } catch (Exception e) {
            MyHelper.Log(e.getMessage());
        }

        final String url = myHelper.api_url("user", action) + "&email=" + myHelper.encodeString(email) + "&password=" + myHelper.encodeString(password);
        // Captured in a final local so the anonymous Runnable can use it.
        final Context context_final = getApplicationContext();

        Runnable runnable_get_results = new Runnable() {
            @Override
            public void run() {
                login_register_process_server_call(context_final, url);
            }
        };

        Thread thread = new Thread(runnable_get_results);
        thread.start();
    }

    /**
     * Runs on the worker thread, and UI work is posted through generalLayout. A "success" reply
     * whose data holds a session stores it and starts this activity again. Any other reply shows
     * an error toast and returns to home. A JSONException, such as a reply without a status key,
     * shows only the generic error.
     */
    private void login_register_process_server_call(final Context context_final, String url) {
        try {

            JSONObject jsonObject = ServerComunication.getJSON(url);
            // the reply is in, whatever it holds (dismiss may be called from this worker thread)
            progressDialog.dismiss();
            // Both conditions are needed: a success status without a session in data counts as a
            // failure.
            if(jsonObject.getString("status").equals("success") && jsonObject.getJSONObject("data").has("session")) {

                String session = jsonObject.getJSONObject("data").getString("session");
                // Stored before the restart so the started activity sees a logged-in user.
                myHelper.set_session(session);

                generalLayout.post(new Runnable() {
                    @Override
                    public void run() {
                        Toast toast = Toast.makeText(context_final, "Login successfully", Toast.LENGTH_SHORT);
                        toast.show();
                    }
                });

                // restart app
                Intent intent = new Intent(context_final, MainActivity.class);
                // FLAG_ACTIVITY_CLEAR_TOP removes any activities above MainActivity in the task,
                // and the extra makes onCreate clear the cached price alerts.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("clear_price_alert_cache", true);
                startActivity(intent);
            }
            else {

                String error = context_final.getResources().getString(R.string.error_generic);

                // Only a "fail" status supplies the message, from data.title; any other status,
                // such as "error", keeps the generic text.
                if(jsonObject.getString("status").equals("fail")) {
                    error = jsonObject.getJSONObject("data").getString("title");
                }

                final String finalError = error;

                generalLayout.post(new Runnable() {
                    @Override
                    public void run() {
                        Toast toast = Toast.makeText(context_final, finalError, Toast.LENGTH_LONG);
                        toast.show();
                        // getViewPositionByName("home") gives -1, which displayView maps to
                        // HomeFragment.
                        displayView(getViewPositionByName("home"));
                    }
                });
            }

        } catch (JSONException e) {
            MyHelper.Log(e.getMessage());
            generalLayout.post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(context_final, R.string.error_generic, Toast.LENGTH_LONG).show();
                }
            });
        }
    }

    public void go_to_settings() {
        // Also reached from displayView for the settings position, so drawer navigation to
        // settings is tracked here too.
        MyApplication.getInstance().trackEvent("main", "go", "settings");
        Intent intent = new Intent(this, SettingsActivity.class);
        startActivity(intent);
    }

    /**
     * GCM actions - START
     */

    public void gcm_try_to_register() {
        // Check device for Play Services APK. If check succeeds, proceed with
        //  GCM registration.
        if (checkPlayServices()) {
            // getRegistrationId reads through context_for_gcm, so the context is set before the
            // call. An empty id means none was saved or it was saved under another version code.
            gcm = GoogleCloudMessaging.getInstance(this);
            context_for_gcm = getApplicationContext();
            gcm_regid = getRegistrationId();

            if (gcm_regid.isEmpty()) {
                registerInBackground();
            }
        } else {
            // On a device with an unrecoverable error, checkPlayServices has already finished the
            // activity by this point.
            MyHelper.Log("No valid Google Play Services APK found.");
        }
    }

    /**
     * Gets the current registration ID for application on GCM service, if there is one.
     *
     * @return registration ID, or empty string if there is no existing
     * registration ID.
     */
    private String getRegistrationId() {
        // Needs context_for_gcm to be set by gcm_try_to_register first. Example: an id saved with
        // version "12", while the app now reports version code 13, returns empty, which forces a
        // new registration.
        String registrationId = Preferences.getString(context_for_gcm, GCM_PROPERTY_REG_ID);

        if (registrationId.isEmpty()) {
            MyHelper.Log("Registration not found.");
            return "";
        }

        // Check if app was updated; if so, it must clear the registration ID
        // since the existing regID is not guaranteed to work with the new
        // app version.
        int registeredVersion = MyHelper.tryParseInt(Preferences.getString(context_for_gcm, PROPERTY_APP_VERSION), 0);
        int currentVersion = getAppVersion(context_for_gcm);
        if (registeredVersion != currentVersion) {
            MyHelper.Log("App version changed.");
            return "";
        }
        return registrationId;
    }

    /**
     * @return Application's version code from the {@code PackageManager}.
     */
    private static int getAppVersion(Context context) {
        // Reads this package's own versionCode; if the package cannot be found, the error is
        // logged and 0 is returned.
        try {
            PackageInfo packageInfo = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0);
            return packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            MyHelper.Log("Could not get package name: " + e);
            return 0;
        }
    }

    /**
     * Registers the application with GCM servers asynchronously.
     * <p>
     * Stores the registration ID and the app versionCode in the application's
     * shared preferences.
     */
    private void registerInBackground() {

        // gcm.register blocks on network I/O, so the work runs on a new thread. The id is sent to
        // the backend and then stored with the current version code. An IOException from register
        // skips both, so nothing is saved and the next check registers again.
        Runnable runnable_get_results = new Runnable() {
            @Override
            public void run() {

                String msg = "";
                try {
                    // Created again from context_for_gcm if the field is still null when the
                    // thread runs.
                    if (gcm == null) {
                        gcm = GoogleCloudMessaging.getInstance(context_for_gcm);
                    }
                    gcm_regid = gcm.register(Const.GCM_SENDER_ID);
                    msg = "Device registered, registration ID=" + gcm_regid;

                    sendRegistrationIdToBackend();

                    // Persist the regID - no need to register again.
                    Preferences.setString(context_for_gcm, GCM_PROPERTY_REG_ID, gcm_regid);
                    // Saved as a string because it is read back with Preferences.getString and
                    // parsed in getRegistrationId.
                    Preferences.setString(context_for_gcm, PROPERTY_APP_VERSION, "" + getAppVersion(context_for_gcm));
                } catch (IOException ex) {
                    msg = "Error :" + ex.getMessage();
                }

                MyHelper.Log(msg);
            }
        };

        Thread thread = new Thread(runnable_get_results);
        thread.start();
    }

    /**
     * Sends the registration ID to the backend when the user has a session.
     */
    private void sendRegistrationIdToBackend() {
        // Runs on the GCM worker thread. The id is sent only when both the session and the id are
        // non-empty, appended as regId to the gcm register API URL.
        String session = myHelper.get_session();
        if(!session.isEmpty()) {
            if(!gcm_regid.isEmpty()) {
                String url = myHelper.api_url("gcm", "register");
                JSONObject jsonObject = ServerComunication.getJSON(url + "&regId=" + gcm_regid);
            }
        }
    }

    /**
     * Check the device to make sure it has the Google Play Services APK.
     * Finishes the activity if the device is not supported.
     */
    private boolean checkPlayServices() {
        // A recoverable error returns false and the activity keeps running without GCM; only an
        // unrecoverable error also finishes the activity.
        int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
        if (resultCode != ConnectionResult.SUCCESS) {
            if (!GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
                MyHelper.Log("This device is not supported.");
                finish();
            }
            return false;
        }
        return true;
    }

    /**
     * GCM actions - END
     */
}
