/*
 * Shows the logged-in user's price alerts as a two-line list and opens PriceAlertViewActivity for
 * the one tapped. onCreateView picks one of three paths. Without a session it shows a login
 * prompt. With a stored cache it shows the cached JSON array. Otherwise a worker thread fetches
 * the list, caches it and posts the rows back to the main thread. Server and network errors appear
 * in a message view instead.
 */
package com.alrador.wizzair.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.alrador.wizzair.Const;
import com.alrador.wizzair.MyHelper;
import com.alrador.wizzair.R;
import com.alrador.wizzair.ServerComunication;
import com.alrador.wizzair.db.Preferences;
import com.alrador.wizzair.model.Price_alert2;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The user's price alerts, from the cache under Const.preferences_price_alerts or, when it is
 * empty, from the server. Logged out, it asks the user to log in.
 */
public class PriceAlertFragment extends Fragment {

    private View rootView;
    private MyHelper myHelper;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_price_alert, container, false);
        // The application context keeps this helper, which the worker thread also uses, from
        // holding on to the activity.
        myHelper = new MyHelper(getActivity().getApplicationContext());

        if (!myHelper.i_am_login()) {
            rootView.findViewById(R.id.price_alert_login_layout).setVisibility(View.VISIBLE);
        } else {
            // A non-empty cache is shown without asking the server.
            String cached = Preferences.getString(myHelper.get_context(), Const.preferences_price_alerts);
            if (!cached.isEmpty()) {
                show_price_alerts(cached);
            } else {
                // getJSON blocks on the network, so the fetch runs off the main thread.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        load_price_alerts();
                    }
                }).start();
            }
        }
        return rootView;
    }

    // worker thread: price_alert/list, then the cache
    private void load_price_alerts() {
        Context context = myHelper.get_context();
        JSONObject json = ServerComunication.getJSON(myHelper.api_url("price_alert", "list"));
        // The default text for a network or parse failure, where getJSON answers with status
        // "error".
        String message = context.getString(R.string.error_generic);
        try {
            if (json.getString("status").equals("success")) {
                final String price_alerts = json.getJSONArray("data").toString();
                // Cached before the rows are shown, so the next opening of this screen reads the
                // cache without a server call.
                Preferences.setString(context, Const.preferences_price_alerts, price_alerts);
                // Views may only be touched on the main thread, so both outcomes are posted to
                // rootView.
                rootView.post(new Runnable() {
                    @Override
                    public void run() {
                        show_price_alerts(price_alerts);
                    }
                });
                // Returns early so the error message below is not also shown after a success.
                return;
            }
            if (json.getString("status").equals("fail")) {
                // A "fail" reply carries its own user-facing title, which replaces the generic
                // text.
                message = json.getJSONObject("data").getString("title");
            }
        } catch (JSONException e) {
            MyHelper.Log(e.getMessage());
        }
        final String final_message = message;
        rootView.post(new Runnable() {
            @Override
            public void run() {
                TextView price_alert_message = (TextView) rootView.findViewById(R.id.price_alert_message);
                price_alert_message.setText(final_message);
                price_alert_message.setVisibility(View.VISIBLE);
            }
        });
    }

    private void show_price_alerts(String price_alerts_json) {
        final ArrayList<Price_alert2> price_alerts = new ArrayList<>();
        // Both lists grow in the same loop pass, so a row's position is also the index of its
        // Price_alert2. A JSON error stops the loop but keeps the rows read so far.
        ArrayList<String> lines = new ArrayList<>();
        try {
            JSONArray array = new JSONArray(price_alerts_json);
            for (int i = 0; i < array.length(); i++) {
                Price_alert2 price_alert = new Price_alert2(array.getJSONObject(i));
                price_alerts.add(price_alert);
                // Each row reads city_from - city_to, then on a second line the date from
                // nice_date, the price limit and its currency.
                lines.add(price_alert.getCity_from() + " - " + price_alert.getCity_to() + "\n"
                        + myHelper.nice_date(price_alert.getDate_going()) + ", " + getString(R.string.price_under) + " "
                        + price_alert.getPrice_under() + " " + price_alert.getCurrencyNice());
            }
        } catch (JSONException e) {
            MyHelper.Log(e.getMessage());
        }

        ListView list = (ListView) rootView.findViewById(R.id.price_alert_list);
        list.setAdapter(new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1, lines));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(getActivity(), PriceAlertViewActivity.class);
                intent.putExtra("price_alert", price_alerts.get(position));
                startActivity(intent);
            }
        });
    }
}
