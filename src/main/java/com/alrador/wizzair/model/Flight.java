/*
 * Model of one search-result flight, parsed from a JSON object, with formatting helpers for its
 * currency, departure date and time range. The helpers rely on MyHelper.nice_date and on
 * Price_alert2's currency formatting.
 */
package com.alrador.wizzair.model;

import android.content.Context;
import android.text.format.DateFormat;

import com.alrador.wizzair.MyHelper;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One flight of a search result: departure and arrival come as "yyyy-MM-dd HH:mm".
 */
public class Flight {
    /**
     * The defaults remain for any field not read: parsing stops at the first missing key, so that
     * field and every later one keep "" or 0.
     */
    private String departure = "", arrival = "", currency = "";
    private double price = 0;

    public Flight(JSONObject o) {
        try {
            this.departure = o.getString("departure");
            this.arrival = o.getString("arrival");
            this.price = o.getDouble("price");
            this.currency = o.getString("currency");
        } catch (JSONException e) {
            MyHelper.Log("ERROR: " + e.getMessage());
        }
    }

    public double getPrice() {
        return price;
    }

    public String getCurrencyNice() {
        // Borrows Price_alert2's currency formatting through a throwaway instance.
        Price_alert2 price_alert = new Price_alert2();
        price_alert.setCurrency(currency);
        return price_alert.getCurrencyNice();
    }

    // day of week and date of the departure
    public String timeToString_date(Context context) {
        // Keeps only the part before the space, e.g. "2027-03-05 06:10" gives "2027-03-05",
        // because nice_date returns text that carries a time unchanged.
        return new MyHelper(context).nice_date(departure.split(" ")[0]);
    }

    // "06:10 - 08:30", in the device's 12/24-hour format
    public String timeToString_time(Context context) {
        java.text.DateFormat time_format = DateFormat.getTimeFormat(context);
        // Locale.US makes the fixed numeric pattern parse the same on any device locale; text that
        // does not parse falls back to the raw strings, e.g. " - " when both are empty.
        SimpleDateFormat parser = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US);
        try {
            Date going = parser.parse(departure);
            Date arriving = parser.parse(arrival);
            return time_format.format(going) + " - " + time_format.format(arriving);
        } catch (ParseException e) {
            MyHelper.Log(e.getMessage());
            return departure + " - " + arrival;
        }
    }
}
