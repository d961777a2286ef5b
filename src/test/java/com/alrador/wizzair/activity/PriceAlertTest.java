/*
 * Exercises the price alert screens, meaning the list inside MainActivity and the edit and view
 * activities, against the local server. Tests log in with a fresh session from
 * StubServer.newSession, and seed() creates an alert through the API so that list, edit and view
 * start from known data. Robolectric does not run started activities, so next() polls the
 * application for the next started intent, checks its target and keeps it in field in. The test
 * then builds that activity from the intent itself. d() gives today plus n days as year-month-day
 * without zero padding, the format sent to the server and expected on screen.
 */
package com.alrador.wizzair.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.ListFragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Checkable;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.alrador.wizzair.Const;
import com.alrador.wizzair.MyHelper;
import com.alrador.wizzair.R;
import com.alrador.wizzair.ServerComunication;
import com.alrador.wizzair.StubServer;
import com.alrador.wizzair.db.Preferences;
import com.alrador.wizzair.model.Price_alert2;

import org.florescu.android.rangeseekbar.RangeSeekBar;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PriceAlertTest {
    private final android.app.Application app = RuntimeEnvironment.getApplication();
    private final MyHelper h = new MyHelper(app);
    /**
     * Last intent caught by next(); viewNothingFoundUpAndDelete reads its flags.
     */
    private Intent in;

    @Before
    public void setUp() throws Exception {
        // Runs before every test so routes are fetched before any screen is built.
        StubServer.start();
        h.update_routes();
    }

    @Test
    public void list() throws Exception {
        // No session yet, so the list shows its login prompt.
        MainActivity m = start(MainActivity.class, main());
        ViewGroup login = (ViewGroup) m.findViewById(R.id.price_alert_login_layout);
        assertEquals(View.VISIBLE, login.getVisibility());
        // Child 1 of the prompt switches the container to LoginFragment.
        login.getChildAt(1).performClick();
        StubServer.waitFor(() -> m.getSupportFragmentManager().findFragmentById(R.id.container_body) instanceof LoginFragment);

        String id = seed("1000");
        ListView l = list(1);
        // The list caches the alerts as JSON in preferences, and the seeded id appears in it.
        assertTrue(Preferences.getString(app, Const.preferences_price_alerts).contains("\"id\":\"" + id + "\""));
        // Position 0 is the seeded alert; tapping it starts the view screen with the alert as the
        // price_alert extra.
        l.performItemClick(null, 0, 0);
        assertEquals(id, ((Price_alert2) next(PriceAlertViewActivity.class).getParcelableExtra("price_alert")).getId());
        ((View) l.getParent()).findViewById(R.id.price_alert_add).performClick();
        assertEquals("add", next(PriceAlertEditActivity.class).getStringExtra("mode"));
        // Empties the cache while the alert stays on the server.
        Preferences.setString(app, Const.preferences_price_alerts, "[]");
        list(0); // the cache, not the server, fills the list
    }

    @Test
    public void addAndView() throws Exception {
        login();
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DATE, 10);
        // Adds the days from today+10 to the next Tuesday on or after it. For example, if day 10
        // is a Thursday (DAY_OF_WEEK 5), (3 - 5 + 7) % 7 = 5, so t = 15 and the return date t + 2
        // is a Thursday.
        int t = 10 + (Calendar.TUESDAY - c.get(Calendar.DAY_OF_WEEK) + 7) % 7; // the cheapest flights found leave on Monday, return on Friday
        PriceAlertEditActivity e = start(PriceAlertEditActivity.class, new Intent(app, PriceAlertEditActivity.class).putExtra("mode", "add"));
        // Airports are chosen by their listed name, e.g. "Budapest", from the airport list.
        pick(e, R.id.price_alert_edit_from, "Budapest");
        pick(e, R.id.price_alert_edit_to, "London Luton");
        set(e, R.id.price_alert_edit_date_going_hidden, d(t));
        set(e, R.id.price_alert_edit_date_returning_hidden, d(t + 2));
        ((Spinner) e.findViewById(R.id.price_alert_edit_date_going_plus_minus)).setSelection(1);
        ((Spinner) e.findViewById(R.id.price_alert_edit_date_returning_plus_minus)).setSelection(1);
        ((RangeSeekBar) e.findViewById(R.id.price_alert_edit_days_between_range)).setSelectedMinValue(1);
        set(e, R.id.price_alert_edit_price_value, "1000");
        // Passing null stands in for the tapped view, which the method does not need here.
        e.save_price_alert(null);
        assertEquals("price_alert", next(MainActivity.class).getStringExtra("show_fragment"));
        ListView l = list(1);
        // The list row shows only the going date and uses the € sign; the view screen below writes
        // EUR.
        assertEquals("Budapest (BUD) - London Luton (LTN)\n" + h.nice_date(d(t)) + ", Price under: 1000.0 €", l.getItemAtPosition(0));
        PriceAlertViewActivity v = view(l);
        // The stay range reads "1 and 10": the minimum was set to 1 and the maximum left at its
        // default.
        assertEquals("Budapest (BUD)|London Luton (LTN)|Going: " + h.nice_date(d(t)) + " +/- 1 days|Returning: "
                        + h.nice_date(d(t + 2)) + " +/- 1 days|Stay between: 1 and 10 days|Price under: 1000.0 EUR|",
                texts(v, R.id.price_alert_view_title_from, R.id.price_alert_view_title_to, R.id.price_alert_view_set_going_date,
                        R.id.price_alert_view_set_returning_date, R.id.price_alert_view_set_stay_between, R.id.price_alert_view_set_price_min));
        // Takes the first found flight from the server's own list so the expected text matches
        // whatever it returned.
        JSONObject f = ServerComunication.getJSON(h.api_url("price_alert", "list")).getJSONArray("data").getJSONObject(0).getJSONArray("founds").getJSONObject(0);
        assertEquals("Going: " + h.nice_date(f.getString("date_going")) + "|Returning: " + h.nice_date(f.getString("date_returning"))
                        + "|Days: " + f.getInt("days") + "|Price: " + f.getDouble("price") + " EUR|",
                texts(v, R.id.price_alert_view_found_going_date, R.id.price_alert_view_found_returning_date,
                        R.id.price_alert_view_found_days, R.id.price_alert_view_found_price));
    }

    @Test
    public void formErrors() throws Exception {
        login();
        // Opened as if from search results with city codes and a going date but no price.
        PriceAlertEditActivity e = start(PriceAlertEditActivity.class, new Intent(app, PriceAlertEditActivity.class).putExtra("mode", "add")
                .putExtra("from_search_results", true).putExtra("from_city", "OTP").putExtra("to_city", "BCN").putExtra("going_date", d(5)));
        e.save_price_alert(null);
        // The empty price is caught locally: exactly one dialog opens and no activity is started.
        assertEquals(e.getString(R.string.error_no_to_price), message());
        assertEquals(1, ShadowDialog.getShownDialogs().size());
        assertNull(shadowOf(app).getNextStartedActivity());
        set(e, R.id.price_alert_edit_price_value, "100");
        e.save_price_alert(null);
        Dialog p = ShadowDialog.getLatestDialog();
        // The second save goes to the server; the test polls until a new dialog replaces p, which
        // must then be closed.
        StubServer.waitFor(() -> ShadowDialog.getLatestDialog() != p);
        assertFalse(p.isShowing());
        assertEquals("This route is not served", message());
        // After the server error, tapping the destination field still opens the airport list.
        e.findViewById(R.id.price_alert_edit_to).performClick();
        assertEquals(View.VISIBLE, e.findViewById(R.id.airports_select).getVisibility());
    }

    @Test
    public void edit() throws Exception {
        String id = seed("1000");
        // The edit menu item on the view screen starts the edit activity in edit mode.
        view(list(1)).onOptionsItemSelected(new RoboMenuItem(R.id.action_edit));
        Intent i = next(PriceAlertEditActivity.class);
        assertEquals("edit", i.getStringExtra("mode"));
        PriceAlertEditActivity e = start(PriceAlertEditActivity.class, i);
        RangeSeekBar r = (RangeSeekBar) e.findViewById(R.id.price_alert_edit_days_between_range);
        // The seeded values come back: both plus-minus spinners on 1, price 1000.0, GBP, round
        // trip, and a stay range of 1 to 1.
        assertEquals("Budapest (BUD)|London Luton (LTN)|" + d(10) + "|" + d(13) + "|1|1|1000.0|GBP|false|1-1",
                texts(e, R.id.price_alert_edit_from, R.id.price_alert_edit_to, R.id.price_alert_edit_date_going_hidden,
                        R.id.price_alert_edit_date_returning_hidden, R.id.price_alert_edit_date_going_plus_minus,
                        R.id.price_alert_edit_date_returning_plus_minus, R.id.price_alert_edit_price_value,
                        R.id.price_alert_edit_price_currency, R.id.price_alert_edit_one_way) + r.getSelectedMinValue() + "-" + r.getSelectedMaxValue());
        set(e, R.id.price_alert_edit_price_value, "500");
        e.save_price_alert(null);
        next(MainActivity.class);
        // The new price is listed with £ because the alert is in GBP.
        assertTrue(list(1).getItemAtPosition(0).toString().endsWith("500.0 £"));
        // The same id is still cached, so the save updated the alert rather than adding one.
        assertTrue(Preferences.getString(app, Const.preferences_price_alerts).contains("\"id\":\"" + id + "\""));
    }

    @Test
    public void viewNothingFoundUpAndDelete() throws Exception {
        // With a price limit of 1, the view screen shows its nothing-found layout.
        seed("1");
        PriceAlertViewActivity v = view(list(1));
        assertEquals(View.VISIBLE, v.findViewById(R.id.price_alert_view_found_nothing).getVisibility());
        // Up and delete both start MainActivity on the price alert list.
        v.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        assertEquals("price_alert", next(MainActivity.class).getStringExtra("show_fragment"));
        v.onOptionsItemSelected(new RoboMenuItem(R.id.action_delete));
        assertEquals("price_alert", next(MainActivity.class).getStringExtra("show_fragment"));
        // Robolectric keeps no task stack: CLEAR_TOP is what closes this screen on Android
        assertNotEquals(0, in.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // After delete, the list loads with no rows.
        list(0);
    }

    private void login() throws Exception {
        h.set_session(StubServer.newSession());
    }

    /**
     * Logs in, creates an alert from BUD to LTN going in 10 days and returning in 13, and returns
     * the server's id for it.
     */
    private String seed(String price_under) throws Exception {
        login();
        return ServerComunication.getJSON(h.api_url("price_alert", "update_or_create") + "&city_from=BUD&city_to=LTN&going_plusminus=1&returning_plusminus=1"
                + "&days_min=1&days_max=1&price_under=" + price_under + "&currency=GBP&date_going=" + d(10) + "&date_returning=" + d(13)).getJSONObject("data").getString("id");
    }

    /**
     * Calendar months start at 0, hence the + 1; nothing is zero-padded, so the fifth of March
     * gives year-3-5.
     */
    private static String d(int days) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DATE, days);
        return c.get(Calendar.YEAR) + "-" + (c.get(Calendar.MONTH) + 1) + "-" + c.get(Calendar.DAY_OF_MONTH);
    }

    private Intent main() {
        return new Intent(app, MainActivity.class).putExtra("show_fragment", "price_alert");
    }

    private static <T extends Activity> T start(Class<T> c, Intent i) {
        return Robolectric.buildActivity(c, i).setup().get();
    }

    private Intent next(Class<?> c) throws Exception {
        // The application's shadow records intents started by any activity; the test fails if none
        // arrives or the target differs.
        StubServer.waitFor(() -> (in = shadowOf(app).getNextStartedActivity()) != null);
        assertEquals(c.getName(), in.getComponent().getClassName());
        return in;
    }

    // MainActivity on the list, once it shows n alerts
    private ListView list(int n) throws Exception {
        // Each call builds a new MainActivity. ListView.getCount is 0 while no adapter is set, so
        // the adapter check stops list(0) passing before anything loads.
        ListView l = (ListView) start(MainActivity.class, main()).findViewById(R.id.price_alert_list);
        StubServer.waitFor(() -> l.getAdapter() != null && l.getCount() == n);
        return l;
    }

    private PriceAlertViewActivity view(ListView l) throws Exception {
        l.performItemClick(null, 0, 0);
        // The tap only records an intent; the view activity is built from it here.
        return start(PriceAlertViewActivity.class, next(PriceAlertViewActivity.class));
    }

    private void pick(PriceAlertEditActivity e, int field, String name) {
        e.findViewById(field).performClick();
        // Commits the transaction the click queued so the airport list fragment exists before it
        // is looked up.
        e.getSupportFragmentManager().executePendingTransactions();
        ListView l = ((ListFragment) e.getSupportFragmentManager().findFragmentById(R.id.airports_select)).getListView();
        for (int i = 0; i < l.getCount(); i++) {
            // Taps every row whose text equals name, not just the first.
            if (name.equals(l.getItemAtPosition(i).toString())) {
                l.performItemClick(null, i, i);
            }
        }
    }

    private static void set(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    private static String texts(Activity a, int... ids) {
        StringBuilder s = new StringBuilder();
        for (int id : ids) {
            View v = a.findViewById(id);
            // Spinner and Checkable are tested before the TextView fallback because a Switch is
            // also a TextView; each value ends with '|'.
            s.append(v instanceof Spinner ? ((Spinner) v).getSelectedItem() : v instanceof Checkable ? ((Checkable) v).isChecked() : ((TextView) v).getText()).append('|');
        }
        return s.toString();
    }

    private static String message() {
        // Text of the message view in the most recent dialog.
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
    }
}
