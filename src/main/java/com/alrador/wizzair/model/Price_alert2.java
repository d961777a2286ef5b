/*
 * Holds a saved price alert: the route between two cities, the price limit and currency, the
 * outbound and optional return dates with their plus-minus values and day bounds, plus the flights
 * found for it. It is built from a JSON object or restored from a Parcel, and written back to a
 * Parcel with its found flights nested as Price_alert2_flight objects. Return-side fields are
 * filled from JSON only for round trips, so one-way alerts keep them empty or zero.
 * getCurrencyNice turns the stored currency code into a display symbol.
 */
package com.alrador.wizzair.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.alrador.wizzair.MyHelper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Price_alert2 implements Parcelable {
    /**
     * Strings default to empty so one-way alerts, and alerts whose JSON parsing stopped early,
     * still return non-null values.
     */
    private String id = "", city_from = "", city_to = "", status = "", currency = "", time_last_check = "", date_going = "", date_returning = "";
    private double price_under = 0;
    private boolean one_way = false;
    private int going_plusminus = 0, returning_plusminus = 0, days_min = 0, days_max = 0;

    /**
     * Starts empty so the JSON constructor can add to it and getFirstFound works even when no
     * flights were parsed.
     */
    private List<Price_alert2_flight> founds = new ArrayList<>();

    public Price_alert2(){}

    /**
     * Reads fields in exactly the order writeToParcel writes them; a change to one method must be
     * mirrored in the other. one_way travels as an int, 1 meaning true.
     */
    public Price_alert2(Parcel pc){
        this.id = pc.readString();
        this.city_from= pc.readString();
        this.city_to= pc.readString();
        this.price_under= pc.readDouble();
        this.status = pc.readString();
        this.currency = pc.readString();
        this.time_last_check = pc.readString();
        this.one_way = pc.readInt() == 1 ? true : false;
        this.date_going = pc.readString();
        this.going_plusminus = pc.readInt();
        this.date_returning = pc.readString();
        this.returning_plusminus = pc.readInt();
        this.days_min = pc.readInt();
        this.days_max = pc.readInt();
        this.founds = new ArrayList<Price_alert2_flight>();
        // readList appends into the given list and uses the Price_alert2_flight class loader to
        // find that class's CREATOR for each element.
        pc.readList(this.founds, Price_alert2_flight.class.getClassLoader());

    }

    /**
     * Every key read with getString, getDouble, getInt or getBoolean must be present; the first
     * missing or mistyped one throws, the exception is logged, and every field after it keeps its
     * default. For example, a missing "currency" leaves currency, time_last_check, the dates and
     * founds at their defaults, while id, cities, price_under and status are already set.
     */
    public Price_alert2(JSONObject o){
        try {
            this.id = o.getString("id");
            this.city_from= o.getString("city_from");
            this.city_to= o.getString("city_to");
            this.price_under= o.getDouble("price_under");
            this.status = o.getString("status");
            this.currency = o.getString("currency");
            this.time_last_check = o.getString("time_last_check");
            this.one_way = o.getBoolean("one_way");
            this.date_going = o.getString("date_going");
            this.going_plusminus = o.getInt("going_plusminus");
            // Return date, its plus-minus value and the day bounds exist only for round trips; for
            // one-way alerts these keys are not read at all.
            if (!this.one_way){
                this.date_returning = o.getString("date_returning");
                this.returning_plusminus = o.getInt("returning_plusminus");
                this.days_min = o.getInt("days_min");
                this.days_max = o.getInt("days_max");
            }
            // The "founds" array is required even when empty; each element is parsed by
            // Price_alert2_flight, which catches its own errors, so a bad flight is still added
            // with default values.
            JSONArray json_founds = o.getJSONArray("founds");
            for (int i=0; i< json_founds.length(); ++i){
                this.founds.add(new Price_alert2_flight(json_founds.getJSONObject(i)));
            }
        }catch (JSONException e){
            MyHelper.Log("ERROR: "+e.getMessage());
            e.printStackTrace();
        }

    }

    public String getId() {
        return id;
    }

    public String getCity_from() {
        return city_from;
    }

    public String getCity_to() {
        return city_to;
    }

    public double getPrice_under() {
        return price_under;
    }

    public String getStatus() {
        return status;
    }

    public String getCurrency() {
        return currency;
    }

    public String getTime_last_check() {
        return time_last_check;
    }

    public boolean isOne_way() {
        return one_way;
    }

    public String getDate_going() {
        return date_going;
    }

    public int getGoing_plusminus() {
        return going_plusminus;
    }

    public String getDate_returning() {
        return date_returning;
    }

    public int getReturning_plusminus() {
        return returning_plusminus;
    }

    public int getDays_min() {
        return days_min;
    }

    public int getDays_max() {
        return days_max;
    }

    /**
     * Returns the first found flight in JSON or Parcel order, or null when none were found.
     */
    public Price_alert2_flight getFirstFound() {
        return this.founds.size() > 0 ? this.founds.get(0) : null;
    }


    public void setId(String id) {
        this.id = id;
    }

    public void setCity_from(String city_from) {
        this.city_from = city_from;
    }

    public void setCity_to(String city_to) {
        this.city_to = city_to;
    }

    public void setPrice_under(double price_under) {
        this.price_under = price_under;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public void setTime_last_check(String time_last_check) {
        this.time_last_check = time_last_check;
    }

    public void setOne_way(boolean one_way) {
        this.one_way = one_way;
    }

    public void setDate_going(String date_going) {
        this.date_going = date_going;
    }

    public void setGoing_plusminus(int going_plusminus) {
        this.going_plusminus = going_plusminus;
    }

    public void setDate_returning(String date_returning) {
        this.date_returning = date_returning;
    }

    public void setReturning_plusminus(int returning_plusminus) {
        this.returning_plusminus = returning_plusminus;
    }

    public void setDays_min(int days_min) {
        this.days_min = days_min;
    }

    public void setDays_max(int days_max) {
        this.days_max = days_max;
    }

    @Override
    public String toString(){
        return this.id+" "+this.city_from+" -> "+ this.city_to+" gasit: "+this.founds.size();
    }


    /**
     * Maps a known currency code to its symbol, e.g. "RON" gives "lei"; any other code, such as
     * "CHF", comes back unchanged. DKK and NOK differ only in case ("Kr" versus "kr"). currency
     * must not be null, since equals is called on it.
     */
    public String getCurrencyNice(){
        return this.currency.equals("EUR") ? "€" :
                this.currency.equals("USD") ? "$" :
                        this.currency.equals("GBP") ? "£" :
                                this.currency.equals("HUF") ? "Ft" :
                                        this.currency.equals("CZK") ? "Kč" :
                                                this.currency.equals("DKK") ? "Kr" :
                                                        this.currency.equals("HRK") ? "kn" :
                                                                this.currency.equals("RON") ? "lei" :
                                                                        this.currency.equals("BGN") ? "лв" :
                                                                                this.currency.equals("UAH") ? "₴" :
                                                                                        this.currency.equals("PLN") ? "zł" :
                                                                                                this.currency.equals("NOK") ? "kr" :
                                                                                                        this.currency;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel pc, int i) {
        pc.writeString(this.id);
        pc.writeString(this.city_from);
        pc.writeString(this.city_to);
        pc.writeDouble(this.price_under);
        pc.writeString(this.status);
        pc.writeString(this.currency);
        pc.writeString(this.time_last_check);
        // Stored as 1 or 0, matching the readInt() == 1 test in the Parcel constructor.
        pc.writeInt(this.one_way ? 1 : 0);
        pc.writeString(this.date_going);
        pc.writeInt(this.going_plusminus);
        pc.writeString(this.date_returning);
        pc.writeInt(this.returning_plusminus);
        pc.writeInt(this.days_min);
        pc.writeInt(this.days_max);
        // Written last, after all scalar fields, so the Parcel constructor must read it last too;
        // each element goes through Price_alert2_flight.writeToParcel.
        pc.writeList(this.founds);
    }

    public static final Parcelable.Creator<Price_alert2> CREATOR = new Parcelable.Creator<Price_alert2>() {
        public Price_alert2 createFromParcel(Parcel pc) {
            return new Price_alert2(pc);
        }

        @Override
        public Price_alert2[] newArray(int i) {
            return new Price_alert2[i];
        }
    };
}
