/*
 * Tests the search form in MainActivity and SearchResultActivity against the local server,
 * including the hand-off from results to the price alert editor. routes() fetches routes before
 * each test. main() and results() then build the screens, with results() passing the search as
 * intent extras. pick() opens a field's airport list, collects the listed ids and taps one; date()
 * opens DatePickerFragment and calls onDateSet directly. Results load on other threads, so checks
 * poll with StubServer.waitFor. ymd() writes dates the way the extras carry them, without zero
 * padding.
 */
package com.alrador.wizzair.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import com.alrador.wizzair.MyHelper;
import com.alrador.wizzair.R;
import com.alrador.wizzair.StubServer;
import com.alrador.wizzair.model.Airport;
import com.alrador.wizzair.picker.DatePickerFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.TreeSet;

import static java.util.Calendar.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SearchTest {

    @Before
    public void routes() throws Exception {
        StubServer.start();
        new MyHelper(RuntimeEnvironment.getApplication()).update_routes();
    }

    @Test
    public void formListsRoutesClearsToTogglesOneWayAndPicksDate() {
        MainActivity a = main();
        a.onDrawerItemSelected(null, 2); // settings opens over the form, which stays
        // The from list holds eight sorted ids; after BUD is chosen, the to list shrinks to four.
        assertEquals("[BCN, BUD, CLJ, CRL, GDN, LTN, OTP, WAW]", pick(a, R.id.search_from, "BUD"));
        assertEquals("[BCN, CRL, LTN, WAW]", pick(a, R.id.search_to, "BCN"));
        assertEquals("Barcelona El Prat", text(a, R.id.search_to));
        assertEquals(a.getString(R.string.title_search), a.getSupportActionBar().getTitle());
        a.findViewById(R.id.search_from).performClick();
        a.onOptionsItemSelected(new RoboMenuItem(android.R.id.home)); // Up leaves the airport list for the form
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(a.findViewById(R.id.search_from).isShown());
        // Choosing another departure airport resets the destination to its placeholder.
        pick(a, R.id.search_from, "OTP");
        assertEquals("Bucharest", text(a, R.id.search_from));
        assertEquals(a.getString(R.string.placeholder_to), text(a, R.id.search_to));
        a.findViewById(R.id.search_one_way).performClick();
        assertEquals(View.GONE, a.findViewById(R.id.search_layout_dates_returning).getVisibility());
        assertEquals(View.VISIBLE, a.findViewById(R.id.search_layout_dates_going).getVisibility());
        Calendar c = day(30);
        date(a, R.id.search_date_going, c);
        // The visible field shows a formatted date, while the hidden one keeps the year-month-day
        // value that the search sends.
        assertEquals(new SimpleDateFormat("EEE, d MMM yyyy").format(c.getTime()), text(a, R.id.search_date_going));
        assertEquals(ymd(c), text(a, R.id.search_date_going_hidden));
        // the open picker, made again with the screen on rotation, still sets the date
        ActivityController<MainActivity> turned = Robolectric.buildActivity(MainActivity.class, a.getIntent()).setup();
        turned.get().findViewById(R.id.search_date_going).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // recreate builds a new instance, so a now points to it and the picker is found again by
        // its tag.
        a = turned.recreate().get();
        shadowOf(Looper.getMainLooper()).idle();
        ((DatePickerFragment) a.getSupportFragmentManager().findFragmentByTag("datePicker"))
                .onDateSet(null, c.get(YEAR), c.get(MONTH), c.get(DAY_OF_MONTH));
        assertEquals(ymd(c), text(a, R.id.search_date_going_hidden));
    }

    @Test
    public void searchNeedsDestinationThenStartsResults() {
        MainActivity a = main();
        pick(a, R.id.search_from, "LTN");
        pick(a, R.id.search_to, "OTP");
        // Changing the departure after the destination clears the destination, so the first search
        // has no destination.
        pick(a, R.id.search_from, "BUD");
        // The search button is the last child of the form that holds the one-way switch.
        ViewGroup form = (ViewGroup) a.findViewById(R.id.search_one_way).getParent();
        View search = form.getChildAt(form.getChildCount() - 1);
        search.performClick();
        TextView msg = (TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertEquals(a.getString(R.string.error_no_to_provided), msg.getText().toString());
        assertNull(shadowOf(a).getNextStartedActivity());
        pick(a, R.id.search_to, "LTN");
        date(a, R.id.search_date_going, day(20));
        date(a, R.id.search_date_returning, day(25));
        search.performClick();
        Intent i = shadowOf(a).getNextStartedActivity();
        assertEquals(SearchResultActivity.class.getName(), i.getComponent().getClassName());
        // Round trip, so one_way is false and both dates travel as ymd strings.
        assertEquals("BUD LTN false " + ymd(day(20)) + " " + ymd(day(25)), i.getStringExtra("from_city") + " "
                + i.getStringExtra("to_city") + " " + i.getBooleanExtra("one_way", true) + " "
                + i.getStringExtra("going_date") + " " + i.getStringExtra("returning_date"));
        // Turning one-way on makes the next search carry one_way true.
        a.findViewById(R.id.search_one_way).performClick();
        search.performClick();
        assertTrue(shadowOf(a).getNextStartedActivity().getBooleanExtra("one_way", false));
        a.onDrawerItemSelected(null, 1);
        // Switching to another section and back gives a new form, which reports the missing
        // departure first.
        a.onDrawerItemSelected(null, 0); // a new form searches for nothing chosen before
        shadowOf(Looper.getMainLooper()).idle();
        form = (ViewGroup) a.findViewById(R.id.search_one_way).getParent();
        form.getChildAt(form.getChildCount() - 1).performClick();
        msg = (TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertEquals(a.getString(R.string.error_no_from_provided), msg.getText().toString());
    }

    @Test
    public void resultsListBothLegsOrOnlyGoingAndBook() throws Exception {
        SearchResultActivity r = results("BUD", "LTN", ymd(day(10)), ymd(day(12)));
        ViewGroup back = (ViewGroup) r.findViewById(R.id.search_result_layout_returning_list);
        // The returning list fills only after the response, so the test polls on it.
        StubServer.waitFor(() -> back.getChildCount() > 0);
        View go = ((ViewGroup) r.findViewById(R.id.search_result_layout_going_list)).getChildAt(0);
        assertEquals(new MyHelper(r).nice_date(ymd(day(10))), text(go, R.id.one_search_result_date));
        // The optional leading 0 accepts both 6:10 and 06:10.
        assertTrue(text(go, R.id.one_search_result_time).matches("0?6:10.* - 0?7:45.*"));
        assertEquals("45.0 €", text(go, R.id.one_search_result_price_currency));
        assertEquals("49.5 €", text(back.getChildAt(0), R.id.one_search_result_price_currency));
        View book = r.findViewById(R.id.search_result_booking);
        assertEquals(View.VISIBLE, book.getVisibility());
        book.performClick();
        assertEquals(Uri.parse("https://booking.example.com/?aid=1"), shadowOf(r).getNextStartedActivity().getData());
        r.findViewById(R.id.search_result_rentacar).performClick();
        assertEquals(Uri.parse("https://cars.example.com/?aid=1"), shadowOf(r).getNextStartedActivity().getData());

        // With no return date, the returning section is hidden.
        SearchResultActivity one = results("BUD", "LTN", ymd(day(10)), null);
        loaded(one);
        assertEquals(View.GONE, one.findViewById(R.id.search_result_layout_returning).getVisibility());
    }

    @Test
    public void noFlightDayUnservedRouteAndNoInternetShowMessages() throws Exception {
        Calendar tue = day(7);
        while (tue.get(DAY_OF_WEEK) != TUESDAY) tue.add(DATE, 1);
        SearchResultActivity r = results("BUD", "CRL", ymd(tue), null);
        View none = r.findViewById(R.id.search_result_going_no_flight_error_layout);
        StubServer.waitFor(() -> none.getVisibility() == View.VISIBLE);
        assertEquals(new MyHelper(r).nice_date(ymd(tue)), text(r, R.id.search_result_going_no_flight_error_date));

        SearchResultActivity e = results("OTP", "BCN", ymd(tue), null);
        StubServer.waitFor(() -> "This route is not served".equals(text(e, R.id.results_error_text)));

        // With no active network, the next results screen shows the no-internet message.
        shadowOf(r.getSystemService(android.net.ConnectivityManager.class)).setActiveNetworkInfo(null);
        SearchResultActivity off = results("BUD", "LTN", ymd(tue), null);
        StubServer.waitFor(() -> text(off, R.id.results_error_text).startsWith("No internet access"));
    }

    @Test
    public void nextDayCrossesMonthEndAndStartsFromTheServersCorrection() throws Exception {
        Calendar c = day(0);
        c.add(MONTH, 1);
        // Last day of next month, sent zero-padded, e.g. 2 becomes 02.
        c.set(DAY_OF_MONTH, c.getActualMaximum(DAY_OF_MONTH));
        SearchResultActivity r = results("BUD", "LTN", String.format("%d-%02d-%02d", c.get(YEAR),
                c.get(MONTH) + 1, c.get(DAY_OF_MONTH)), null);
        loaded(r);
        ViewGroup going = (ViewGroup) r.findViewById(R.id.search_result_layout_going);
        ((ViewGroup) going.getChildAt(1)).getChildAt(1).performClick();
        c.add(DATE, 1);
        Intent i = shadowOf(r).getNextStartedActivity();
        // One day past the month end is the 1st of the following month, expected without padding.
        assertEquals(c.get(YEAR) + "-" + (c.get(MONTH) + 1) + "-1", i.getStringExtra("going_date"));
        assertEquals("BUD LTN", i.getStringExtra("from_city") + " " + i.getStringExtra("to_city"));
        // The results screen closes itself after starting the next one.
        assertTrue(r.isFinishing());

        // a past date comes back corrected to today, and the arrow moves from there
        SearchResultActivity past = results("BUD", "LTN", ymd(day(-3)), null);
        loaded(past);
        ((ViewGroup) ((ViewGroup) past.findViewById(R.id.search_result_layout_going)).getChildAt(1)).getChildAt(1).performClick();
        // Three days ago comes back as today, so the arrow asks for tomorrow.
        assertEquals(ymd(day(1)), shadowOf(past).getNextStartedActivity().getStringExtra("going_date"));
    }

    @Test
    public void priceAlertTakesSearchOver() throws Exception {
        // Runs once with a return date and once one-way (null).
        for (String ret : new String[]{ymd(day(16)), null}) {
            SearchResultActivity r = results("BUD", "LTN", ymd(day(14)), ret);
            loaded(r);
            ViewGroup g = (ViewGroup) r.findViewById(R.id.search_result_booking).getParent();
            // The last child beside the booking button is the price alert button.
            g.getChildAt(g.getChildCount() - 1).performClick();
            // The intent the results screen started is built into PriceAlertEditActivity to read
            // its prefilled fields.
            PriceAlertEditActivity p = Robolectric.buildActivity(PriceAlertEditActivity.class,
                    shadowOf(r).getNextStartedActivity()).setup().get();
            assertEquals("Budapest", text(p, R.id.price_alert_edit_from));
            assertEquals("London Luton", text(p, R.id.price_alert_edit_to));
            assertEquals(ymd(day(14)), text(p, R.id.price_alert_edit_date_going_hidden));
            // One-way leaves the returning date empty, checks the switch and hides the returning
            // dates.
            assertEquals(ret == null ? "" : ret, text(p, R.id.price_alert_edit_date_returning_hidden));
            assertEquals(ret == null, ((Switch) p.findViewById(R.id.price_alert_edit_one_way)).isChecked());
            assertEquals(ret == null ? View.GONE : View.VISIBLE, p.findViewById(R.id.price_alert_edit_layout_dates_returning).getVisibility());
        }
    }

    private static MainActivity main() {
        return Robolectric.buildActivity(MainActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                MainActivity.class).putExtra("show_fragment", "search")).setup().get();
    }

    /**
     * one_way comes from returning being null, so a one-way search also carries a null
     * returning_date.
     */
    private static SearchResultActivity results(String from, String to, String going, String returning) {
        return Robolectric.buildActivity(SearchResultActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                SearchResultActivity.class).putExtra("from_city", from).putExtra("to_city", to)
                .putExtra("one_way", returning == null).putExtra("going_date", going)
                .putExtra("returning_date", returning)).setup().get();
    }

    /** Opens the airport list behind the view, taps the airport with that id; returns the listed ids. */
    private static String pick(MainActivity a, int view, String id) {
        a.findViewById(view).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = null;
        // Airport list fragments may exist for both fields; only the visible one is used.
        for (Fragment f : a.getSupportFragmentManager().getFragments())
            if (f instanceof AirportSelectFragment && !f.isHidden()) list = ((AirportSelectFragment) f).getListView();
        TreeSet<String> ids = new TreeSet<>();
        for (int i = 0; i < list.getCount(); i++) {
            String at = ((Airport) list.getItemAtPosition(i)).getId();
            // add always runs, so every id is collected; the tap happens only on the first row
            // with the wanted id.
            if (ids.add(at) && at.equals(id)) list.performItemClick(null, i, i);
        }
        shadowOf(Looper.getMainLooper()).idle();
        // TreeSet sorts and removes repeats, giving strings such as [BCN, CRL, LTN, WAW].
        return ids.toString();
    }

    private static void loaded(SearchResultActivity r) throws Exception {
        // The scroll view is treated as loaded once it becomes visible.
        StubServer.waitFor(() -> r.findViewById(R.id.search_result_layout_scroll).getVisibility() == View.VISIBLE);
    }

    private static void date(MainActivity a, int view, Calendar c) {
        a.findViewById(view).performClick();
        // Idling lets the click's picker fragment be added before it is looked up by tag.
        shadowOf(Looper.getMainLooper()).idle();
        ((DatePickerFragment) a.getSupportFragmentManager().findFragmentByTag("datePicker"))
                .onDateSet(null, c.get(YEAR), c.get(MONTH), c.get(DAY_OF_MONTH));
    }

    private static Calendar day(int d) {
        Calendar c = Calendar.getInstance();
        c.add(DATE, d);
        return c;
    }

    /**
     * Same unpadded format as the extras, e.g. year-3-5 for the fifth of March.
     */
    private static String ymd(Calendar c) {
        return c.get(YEAR) + "-" + (c.get(MONTH) + 1) + "-" + c.get(DAY_OF_MONTH);
    }

    private static String text(Object v, int id) {
        // Takes either a row View or an Activity, searching an Activity from its window's decor
        // view.
        View root = v instanceof View ? (View) v : ((Activity) v).getWindow().getDecorView();
        return ((TextView) root.findViewById(id)).getText().toString();
    }
}
