/*
 * Drives the settings screen under Robolectric against a StubServer started before each test,
 * covering logout, currency choice, the discount club switch and the about, feedback and
 * route-update buttons. Each setting is checked three ways: in the stored Preferences, on screen,
 * and in a later effect such as the price of the first search result or a server reply. The
 * helpers build a resumed settings screen, look up its views and build a one-way BUD to LTN trip a
 * week ahead. Server replies arrive asynchronously, so the tests poll with StubServer.waitFor
 * before asserting on them.
 */
package com.alrador.wizzair.activity;

import android.app.Application;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.alrador.wizzair.*;
import com.alrador.wizzair.db.Preferences;
import com.alrador.wizzair.model.Route;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {
    /**
     * The Robolectric application, used as the Context for Preferences, MyHelper, resources and
     * intents.
     */
    Application app = RuntimeEnvironment.getApplication();

    @Before
    public void server() throws Exception {
        StubServer.start();
    }

    SettingsActivity settings() {
        // setup() takes the activity through create, start and resume, so its layout is inflated
        // and every findViewById in the tests finds real views.
        return Robolectric.buildActivity(SettingsActivity.class).setup().get();
    }

    View v(SettingsActivity a, int id) {
        return a.findViewById(id);
    }

    // BUD to LTN, one way, in a week
    Intent trip(Class<?> screen) {
        Calendar c = Calendar.getInstance();
        // A date seven days ahead keeps the search in the future. Calendar months start at zero,
        // hence the +1 below, and neither month nor day is zero-padded.
        c.add(Calendar.DATE, 7);
        return new Intent(app, screen).putExtra("from_city", "BUD").putExtra("to_city", "LTN")
                .putExtra("one_way", true).putExtra("going_date", c.get(Calendar.YEAR) + "-" + (c.get(Calendar.MONTH) + 1) + "-" + c.get(Calendar.DATE));
    }

    String firstPrice() throws Exception {
        Intent i = trip(SearchResultActivity.class);
        SearchResultActivity s = Robolectric.buildActivity(SearchResultActivity.class, i).setup().get();
        ViewGroup list = (ViewGroup) s.findViewById(R.id.search_result_layout_going_list);
        // The results list fills only after the server answers, so this waits for at least one row
        // before reading the price-and-currency text of the first one, for example "45.0 €" with
        // default settings.
        StubServer.waitFor(() -> list.getChildCount() > 0);
        return ((TextView) list.getChildAt(0).findViewById(R.id.one_search_result_price_currency)).getText().toString();
    }

    @Test
    public void logoutEndsSessionHereAndOnServerThenOffersLogin() throws Exception {
        // A session that the stub server knows, stored locally so the screen opens logged in.
        String s = StubServer.newSession();
        new MyHelper(app).set_session(s);
        // Seeds a non-empty price alert list so the test can see that logout empties it to "".
        Preferences.setString(app, Const.preferences_price_alerts, "[]");
        SettingsActivity a = settings();
        // While logged in, the login button is hidden.
        assertEquals(View.GONE, v(a, R.id.settings_btn_login).getVisibility());
        v(a, R.id.settings_btn_logout).performClick();
        assertFalse(new MyHelper(app).i_am_login());
        assertEquals("", Preferences.getString(app, Const.preferences_price_alerts));
        assertEquals(View.GONE, v(a, R.id.settings_btn_logout).getVisibility());
        // The server-side logout is asynchronous: listing alerts with the old session is polled
        // until the status turns "fail".
        StubServer.waitFor(() -> "fail".equals(ServerComunication.getJSON(
                Const.api_url + "?module=price_alert&action=list&session=" + s).getString("status")));
        v(a, R.id.settings_btn_login).performClick();
        // After logout, the login button opens MainActivity with show_fragment set to "login".
        Intent i = shadowOf(a).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), i.getComponent().getClassName());
        assertEquals("login", i.getStringExtra("show_fragment"));
    }

    @Test
    public void chosenCurrencyIsStoredShownAndUsedBySearch() throws Exception {
        SettingsActivity a = settings();
        TextView shown = (TextView) v(a, R.id.settings_currency_selected);
        // EUR is shown when no currency has been stored.
        assertEquals("EUR", shown.getText().toString());
        ((View) shown.getParent()).performClick();
        // The click goes to the row holding the label, and it opens a list dialog with one entry
        // per item of R.array.currencies; position 3 is HUF.
        ListView list = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        String[] all = app.getResources().getStringArray(R.array.currencies);
        assertEquals(all.length, list.getCount());
        assertEquals("HUF", list.getItemAtPosition(3).toString());
        list.performItemClick(null, 3, 3);
        assertEquals("HUF", Preferences.getString(app, Const.preferences_currency));
        assertEquals("HUF", shown.getText().toString());
        // The same search as in the next test, now priced in forints.
        assertEquals("17775.0 Ft", firstPrice());
    }

    @Test
    public void discountClubIsStoredRemovedAndTakesTenPercentOff() throws Exception {
        // Without the club the first price is 45.0 €. With the box ticked, ten percent comes off:
        // 45.0 × 0.9 = 40.5.
        assertEquals("45.0 €", firstPrice());
        CheckBox box = (CheckBox) v(settings(), R.id.settings_discount_alert_checkbox);
        assertFalse(box.isChecked());
        box.performClick();
        assertEquals("true", Preferences.getString(app, Const.preferences_discount_alert));
        assertEquals("40.5 €", firstPrice());
        MyHelper h = new MyHelper(app);
        // Stored routes and a fresh server session, so the alert editor below can save under a
        // logged-in user.
        h.update_routes();
        h.set_session(StubServer.newSession());
        PriceAlertEditActivity e = Robolectric.buildActivity(PriceAlertEditActivity.class,
                trip(PriceAlertEditActivity.class).putExtra("mode", "add").putExtra("from_search_results", true)).setup().get();
        ((TextView) e.findViewById(R.id.price_alert_edit_price_value)).setText("1000");
        // Calls the save handler directly with no view; the save counts as done once the editor
        // starts its next activity.
        e.save_price_alert(null);
        StubServer.waitFor(() -> shadowOf(e).getNextStartedActivity() != null);
        // the saved alert is a club one: its dearest found flight, the daily one, has the same ten percent off
        JSONArray founds = ServerComunication.getJSON(h.api_url("price_alert", "list")).getJSONArray("data")
                .getJSONObject(0).getJSONArray("founds");
        assertEquals(40.5, founds.getJSONObject(founds.length() - 1).getDouble("price"), 0);
        // A fresh settings screen reads the box state back from the stored preference, so it shows
        // ticked.
        box = (CheckBox) v(settings(), R.id.settings_discount_alert_checkbox);
        assertTrue(box.isChecked());
        box.performClick();
        // Unticking stores an empty string rather than "false".
        assertEquals("", Preferences.getString(app, Const.preferences_discount_alert));
    }

    @Test
    public void aboutFeedbackAndTestButtons() throws Exception {
        SettingsActivity a = settings();
        // The about, feedback and update buttons have no ids used here; they are found as children
        // 4, 5 and 6 of the login button's container, so reordering that layout breaks this test.
        ViewGroup g = (ViewGroup) v(a, R.id.settings_btn_login).getParent();
        g.getChildAt(4).performClick();
        Intent i = shadowOf(a).getNextStartedActivity();
        assertEquals(AboutActivity.class.getName(), i.getComponent().getClassName());
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class, i).setup().get();
        TextView version = (TextView) about.findViewById(R.id.about_version);
        assertEquals(about.getString(R.string.app_name), ((TextView) ((ViewGroup) version.getParent()).getChildAt(1)).getText());
        assertEquals("Version 1.0", version.getText().toString());
        g.getChildAt(5).performClick();
        Intent forum = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, forum.getAction());
        // Feedback opens a browser view whose host is the configured forum site.
        assertEquals(Const.uservoice_site_url, forum.getData().getHost());
        // No routes are stored before the update button is pressed.
        assertTrue(Route.get_airports_from(app).isEmpty());
        g.getChildAt(6).performClick();
        // The download is asynchronous; the test waits until eight origin airports are stored.
        StubServer.waitFor(() -> Route.get_airports_from(app).size() == 8);
    }
}
