/*
 * Shared helper bound to one Context. It wraps the session token and a few settings stored through
 * Preferences, builds server urls that carry the session, formats dates and checks network state.
 * The session is read from storage on first use and cached in the instance, so a helper keeps the
 * value it first saw. Log and tryParseInt are static and need no instance.
 */
package com.alrador.wizzair;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Patterns;

import com.alrador.wizzair.GetFromOfficial.GetFromOfficial;
import com.alrador.wizzair.db.Preferences;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class MyHelper {

    private static final String TAG = "MyHelper";
    private static final String preferences_session = "session";
    private static final String preferences_main_last_position = "main_last_position";

    private final Context context;
    // read once, so a helper keeps its session after the stored one is removed (logout tells the
    // server which session ends)
    private String session;

    public MyHelper(Context context) {
        this.context = context;
    }

    /**
     * String.valueOf turns a null message, such as a null e.getMessage(), into the text "null".
     */
    public static void Log(String message) {
        android.util.Log.d(TAG, String.valueOf(message));
    }

    /**
     * Any text that is not a whole number in int range, including null and "", gives
     * default_value; e.g. "12" gives 12, while "1.5" or "3000000000" gives the default.
     */
    public static int tryParseInt(String value, int default_value) {
        try {
            return Integer.parseInt(value);
        } catch (NumberFormatException e) {
            return default_value;
        }
    }

    public Context get_context() {
        return context;
    }

    public String get_session() {
        if (session == null) {
            session = Preferences.getString(context, preferences_session);
        }
        return session;
    }

    /**
     * Updates both the cache and storage, so this helper and helpers created later agree.
     */
    public void set_session(String session) {
        this.session = session;
        Preferences.setString(context, preferences_session, session);
    }

    public boolean i_am_login() {
        // Relies on an unset key reading back as "" from Preferences, so a missing session means
        // logged out.
        return !get_session().isEmpty();
    }

    // -1, the home screen, when unset
    public int get_main_last_position() {
        // Stored as text; an unset key reads as "", which parseInt rejects.
        return tryParseInt(Preferences.getString(context, preferences_main_last_position), -1);
    }

    public void set_main_last_position(int position) {
        Preferences.setString(context, preferences_main_last_position, String.valueOf(position));
    }

    public boolean checkEmail(String email) {
        return Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    public String encodeString(String value) {
        try {
            // UTF-8 is required on every Java platform, so the catch only turns the checked
            // exception into an unchecked one; a space becomes + and a + becomes %2B.
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    // callers append "&name=value"
    public String api_url(String module, String action) {
        // For module "routes", action "get" and session "ab+c" the result is the server address
        // followed by ?module=routes&action=get&session=ab%2Bc; module and action are not encoded.
        return Const.api_url + "?module=" + module + "&action=" + action + "&session=" + encodeString(get_session());
    }

    /**
     * "2027-3-5" or "2027-03-05" becomes a readable date such as "Fri, 5 Mar 2027"; any other
     * text comes back as it is.
     */
    public String nice_date(String date) {
        // A date with a time, such as "2027-03-05 06:10", splits into three parts, but the last
        // part fails to parse, so it is returned unchanged.
        String[] parts = date.split("-");
        if (parts.length == 3) {
            try {
                Calendar c = Calendar.getInstance();
                c.clear();
                // Calendar months start at 0, so "3" becomes 2, March. c.clear() drops the current
                // time of day first, and the lenient default Calendar rolls "2027-3-32" over to 1
                // April.
                c.set(Integer.parseInt(parts[0]), Integer.parseInt(parts[1]) - 1, Integer.parseInt(parts[2]));
                return new SimpleDateFormat("EEE, d MMM yyyy", Locale.getDefault()).format(c.getTime());
            } catch (NumberFormatException e) {
                Log(e.getMessage());
            }
        }
        return date;
    }

    public boolean i_have_discount_club() {
        return Preferences.getBoolean(context, Const.preferences_discount_alert);
    }

    // the first of R.array.currencies when none is chosen
    public String get_my_currency() {
        String currency = Preferences.getString(context, Const.preferences_currency);
        return currency.isEmpty() ? context.getResources().getStringArray(R.array.currencies)[0] : currency;
    }

    public boolean am_net() {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = connectivityManager.getActiveNetworkInfo();
        // With no active network the result is null, which counts as offline.
        return network != null && network.isConnected();
    }

    // runs the refresh on the calling thread
    public void update_routes() {
        new GetFromOfficial(context).run();
    }
}
