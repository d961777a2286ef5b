/*
 * Drives MainActivity under Robolectric against the local server that StubServer starts. It checks
 * which fragment lands in container_body for each way in: the show_fragment extra, the home
 * buttons and the drawer rows. It also runs the login and register forms. Each start() builds a
 * fresh activity into field a, so the helpers type, click, error and shown act on whatever screen
 * was built last. Work from other threads reaches the UI only when the main looper is idled, so
 * the main looper is run before anything is read. restart() waits for the relaunch that follows a
 * successful login or registration.
 */
package com.alrador.wizzair.activity;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.design.widget.TextInputLayout;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.alrador.wizzair.Const;
import com.alrador.wizzair.MyHelper;
import com.alrador.wizzair.R;
import com.alrador.wizzair.ServerComunication;
import com.alrador.wizzair.StubServer;
import com.alrador.wizzair.db.Preferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    Application app = RuntimeEnvironment.getApplication();
    /**
     * Shared helper used to fetch routes and build API URLs before any screen is built.
     */
    MyHelper helper = new MyHelper(app);
    /**
     * The activity under test; every start call replaces it.
     */
    MainActivity a;

    /**
     * setup() takes the activity to the resumed state; the result is the class of the fragment
     * then shown in the container.
     */
    Class<?> start(Intent i) {
        a = Robolectric.buildActivity(MainActivity.class, i).setup().get();
        return shown();
    }

    /**
     * The server is started first because the screen may fetch data as soon as it opens; for
     * example "search" yields SearchFragment.
     */
    Class<?> start(String show) throws Exception {
        StubServer.start();
        return start(new Intent(app, MainActivity.class).putExtra("show_fragment", show));
    }

    /**
     * Idling commits pending fragment transactions first; if the container holds no fragment,
     * getClass throws NullPointerException.
     */
    Class<?> shown() {
        shadowOf(Looper.getMainLooper()).idle();
        return a.getSupportFragmentManager().findFragmentById(R.id.container_body).getClass();
    }

    void type(int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /**
     * Taps the child at that index, so the tests depend on layout order: child 2 of layout_login
     * logs in, child 3 switches to the register form, and child 3 of layout_register submits it.
     */
    void click(int layout, int child) {
        ((ViewGroup) a.findViewById(layout)).getChildAt(child).performClick();
    }

    /**
     * Null when the field shows no error.
     */
    CharSequence error(int id) {
        return ((TextInputLayout) a.findViewById(id)).getError();
    }

    // the drawer slides only while drawn: run its animation
    void settle(DrawerLayout d) {
        // Twenty steps of 50 ms give one second of looper time, and computeScroll advances the
        // slide on each step.
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            d.computeScroll();
        }
    }

    Intent restart() throws Exception {
        // A one-element array lets the lambda keep the intent it polls for.
        final Intent[] n = new Intent[1];
        StubServer.waitFor(() -> (n[0] = shadowOf(a).getNextStartedActivity()) != null);
        shadowOf(Looper.getMainLooper()).idle();
        // By the time MainActivity is started again, the last dialog must be closed and a new
        // MyHelper must see a stored login.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(new MyHelper(app).i_am_login());
        assertEquals(MainActivity.class.getName(), n[0].getComponent().getClassName());
        return n[0];
    }

    @Test
    public void homeButtonsOpenSearchPriceAlertsAndBooking() throws Exception {
        StubServer.start();
        helper.update_routes();
        Class<?>[] screens = {SearchFragment.class, PriceAlertFragment.class};
        // Each pass starts a fresh home screen: children 0 and 1 open fragments, child 2 opens the
        // booking URL read from preferences.
        for (int b = 0; b < 3; b++) {
            assertEquals(HomeFragment.class, start("home"));
            ((ViewGroup) a.getSupportFragmentManager().findFragmentById(R.id.container_body).getView()).getChildAt(b).performClick();
            if (b < 2) {
                assertEquals(screens[b], shown());
            } else {
                assertEquals(Uri.parse(Preferences.getString(app, Const.preferences_ads_booking_url)), shadowOf(a).getNextStartedActivity().getData());
            }
        }
    }

    @Test
    public void drawerOpensSectionsAndAdLinksAndLastSectionIsRemembered() throws Exception {
        StubServer.start();
        helper.update_routes();
        assertEquals(HomeFragment.class, start(new Intent(app, MainActivity.class)));
        ListView list = (ListView) a.findViewById(R.id.fragment_navigation_drawer);
        DrawerLayout drawer = (DrawerLayout) a.findViewById(R.id.drawer_layout);
        // Indexed by drawer position; position 2 starts an activity, so screens[2] is checked as
        // an intent.
        Class<?>[] screens = {SearchFragment.class, PriceAlertFragment.class, SettingsActivity.class, LoginFragment.class};
        String[] ads = {Const.preferences_ads_booking_url, Const.preferences_ads_rentacar_url};
        // Rows 0 to 3 are sections and rows 4 and 5 are ad links, so ads[p - 4] maps 4 to booking
        // and 5 to rent-a-car.
        for (int p = 0; p < 6; p++) {
            drawer.openDrawer(list);
            settle(drawer);
            list.performItemClick(list.getChildAt(p), p, p);
            settle(drawer);
            if (p == 2) {
                assertEquals(SettingsActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
            } else if (p < 4) {
                assertEquals(screens[p], shown());
                // The action bar title follows the text of the tapped row.
                assertEquals(list.getItemAtPosition(p), a.getSupportActionBar().getTitle());
            } else {
                Intent view = shadowOf(a).getNextStartedActivity();
                String url = Preferences.getString(app, ads[p - 4]);
                assertTrue(url.startsWith("http"));
                assertEquals(Intent.ACTION_VIEW, view.getAction());
                assertEquals(Uri.parse(url), view.getData());
            }
            if (p < 4) assertFalse(drawer.isDrawerOpen(list));
        }
        // With no extra, the remembered section opens (PriceAlertFragment here); an explicit extra
        // still decides.
        assertEquals(PriceAlertFragment.class, start(new Intent(app, MainActivity.class)));
        assertEquals(SearchFragment.class, start("search"));
    }

    @Test
    public void loginChecksFormShowsServerErrorStoresSessionAndSkipsPushWithoutPlayServices() throws Exception {
        // nanoTime keeps each run's address unique, so creating the account cannot clash with an
        // earlier run.
        String email = "u" + System.nanoTime() + "@example.com";
        start("login");
        // The account is created through the API, not the form.
        ServerComunication.getJSON(helper.api_url("user", "create") + "&email=" + email + "&password=secret1");
        type(R.id.login_input_email, "bad");
        type(R.id.login_input_password, "secret1");
        click(R.id.layout_login, 2);
        assertEquals(a.getString(R.string.error_invalid_email), error(R.id.login_input_layout_email));
        type(R.id.login_input_email, "traveller@");
        click(R.id.layout_login, 2);
        assertEquals(a.getString(R.string.error_invalid_email), error(R.id.login_input_layout_email));
        type(R.id.login_input_email, email);
        // "12345" has five characters and is rejected as too short; the email error clears because
        // the address is now valid.
        type(R.id.login_input_password, "12345");
        click(R.id.layout_login, 2);
        assertNull(error(R.id.login_input_layout_email));
        assertEquals(a.getString(R.string.error_to_short_password), error(R.id.login_input_layout_password));
        type(R.id.login_input_password, "wrong12");
        click(R.id.layout_login, 2);
        // The wrong password reaches the server, and its reply arrives as a toast on another
        // thread, so the test polls.
        StubServer.waitFor(() -> "Wrong email or password".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(new MyHelper(app).i_am_login());
        start("login");
        type(R.id.login_input_email, email);
        type(R.id.login_input_password, "secret1");
        // Seeds the cached alerts so the test can see that login empties them.
        Preferences.setString(app, Const.preferences_price_alerts, "[{}]");
        click(R.id.layout_login, 2);
        // Builds the relaunched intent so the logged-in screen can be inspected.
        start(restart());
        assertEquals("", Preferences.getString(app, Const.preferences_price_alerts));
        // logged in: Play Services is missing here (user-recoverable), so no GCM client, no finish
        assertNull(a.gcm);
        assertFalse(a.isFinishing());
    }

    @Test
    public void registerChecksPasswordsThenCreatesAccount() throws Exception {
        start("login");
        click(R.id.layout_login, 3);
        assertEquals(View.VISIBLE, a.findViewById(R.id.layout_register).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.layout_login).getVisibility());
        type(R.id.register_input_email, "u" + System.nanoTime() + "@example.com");
        type(R.id.register_input_password, "secret1");
        type(R.id.register_input_password2, "secret2");
        click(R.id.layout_register, 3);
        // Mismatched passwords are stopped locally: no dialog opens and no session is stored.
        assertEquals(a.getString(R.string.error_no_match_password), error(R.id.register_input_layout_password2));
        assertNull(ShadowDialog.getLatestDialog());
        assertFalse(new MyHelper(app).i_am_login());
        type(R.id.register_input_password2, "secret1");
        click(R.id.layout_register, 3);
        // Succeeds only if the account was created and its session stored.
        restart();
    }
}
