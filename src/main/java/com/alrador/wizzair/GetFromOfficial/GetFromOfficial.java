/*
 * Fetches the routes module's get action from the server and stores the reply's routes, airports
 * and two ad links through Preferences. It extends Thread, so start() does the fetch in the
 * background, while MyHelper.update_routes calls run() directly and blocks its caller. A reply
 * whose status is not "success" is only logged.
 */
package com.alrador.wizzair.GetFromOfficial;

import android.content.Context;

import com.alrador.wizzair.Const;
import com.alrador.wizzair.MyHelper;
import com.alrador.wizzair.ServerComunication;
import com.alrador.wizzair.db.Preferences;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Refreshes the stored airports, routes and ad links from the server. start() runs it on a new
 * thread; run() on the calling one. On failure what is stored stays.
 */
public class GetFromOfficial extends Thread {
    private final Context context;

    public GetFromOfficial(Context context) {
        this.context = context;
    }

    @Override
    public void run() {
        MyHelper myHelper = new MyHelper(context);
        // getJSON never returns null; a network or parse failure comes back as status "error" and
        // lands in the else branch below.
        JSONObject json = ServerComunication.getJSON(myHelper.api_url("routes", "get"));
        try {
            if (json.getString("status").equals("success")) {
                JSONObject data = json.getJSONObject("data");
                // Routes and airports are stored as their JSON text, so readers must parse them
                // again; the two links are plain strings.
                Preferences.setString(context, Const.preferences_routes, data.getJSONObject("routes").toString());
                Preferences.setString(context, Const.preferences_airports, data.getJSONObject("airports").toString());
                Preferences.setString(context, Const.preferences_ads_booking_url, data.getString("ads_booking_url"));
                Preferences.setString(context, Const.preferences_ads_rentacar_url, data.getString("ads_rentacar_url"));
            } else {
                MyHelper.Log("GetFromOfficial failed, keeping the stored routes");
            }
        } catch (JSONException e) {
            MyHelper.Log(e.getMessage());
        }
    }
}
