/*
 * Holds one airport's code, names and country, and rebuilds airports from the airports JSON kept
 * in preferences, an object keyed by airport code. Instances come from plain constructors, from
 * one entry of that JSON, or from a Parcel when passed between Android components. The static
 * lookups parse the stored JSON on every call and return null when the code is absent or the JSON
 * can't be read. nice_title and get_by_name work as a pair: the first renders "Name (CODE)" and
 * the second takes the code back out of such text.
 */
package com.alrador.wizzair.model;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.alrador.wizzair.Const;
import com.alrador.wizzair.MyApplication;
import com.alrador.wizzair.MyHelper;
import com.alrador.wizzair.db.Preferences;

import org.json.JSONException;
import org.json.JSONObject;

public class Airport implements Parcelable {
    /**
     * Every field but id starts as an empty string, so an airport built from a bare id or from
     * partial JSON still returns non-null names; id stays null under the no-argument constructor.
     */
    private String id, name = "", short_name = "", country_code = "", country_name = "", url_name = "";


    public Airport(){}
    public Airport(String airport_id){
        this.id = airport_id;
    }
    public Airport(String airport_id, String airport_name,String url_name){
        this.id = airport_id;
        this.name = airport_name;
        this.url_name = url_name;
    }


    /**
     * Only "id" is required: if it is missing, getString throws, the exception is printed and the
     * object keeps a null id with empty names. The other keys are read only when present. url_name
     * is not read here, so it stays empty for airports built from JSON.
     */
    public Airport(JSONObject airport_data_json) {
        try{

            this.id = airport_data_json.getString("id");
            if (airport_data_json.has("name")) this.name = airport_data_json.getString("name");
            if (airport_data_json.has("short_name")) this.short_name = airport_data_json.getString("short_name");
            if (airport_data_json.has("country_code")) this.country_code = airport_data_json.getString("country_code");
            if (airport_data_json.has("country_name")) this.country_name = airport_data_json.getString("country_name");


        }catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getUrl_name() {
        return url_name;
    }

    public void setUrl_name(String url_name) {
        this.url_name = url_name;
    }

    public String getShort_name() {
        return short_name;
    }

    public void setShort_name(String short_name) {
        this.short_name = short_name;
    }

    public String getCountry_code() {
        return country_code;
    }

    public void setCountry_code(String country_code) {
        this.country_code = country_code;
    }

    public String getCountry_name() {
        return country_name;
    }

    public void setCountry_name(String country_name) {
        this.country_name = country_name;
    }

    /**
     * Joins name and id, e.g. name "Luton" and id "LTN" give "Luton (LTN)", the form get_by_name
     * expects.
     */
    public String nice_title(){
        return this.getName()+" ("+this.getId()+")";
    }

    @Override
    public String toString() {
        // Only the name, without the code; use nice_title when the code must show.
        return this.getName();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order here must match the read order in the Parcel constructor field for
        // field; swapping two lines would mix up the values on the receiving side.
        dest.writeString(this.id);
        dest.writeString(this.name);
        dest.writeString(this.short_name);
        dest.writeString(this.country_code);
        dest.writeString(this.country_name);
        dest.writeString(this.url_name);
    }

    public Airport(Parcel in){
        this.id = in.readString();
        this.name = in.readString();
        this.short_name = in.readString();
        this.country_code = in.readString();
        this.country_name = in.readString();
        this.url_name = in.readString();
    }

    public static final Parcelable.Creator<Airport> CREATOR = new Parcelable.Creator<Airport>()
    {
        public Airport createFromParcel(Parcel in) {
            return new Airport(in);
        }

        public Airport[] newArray(int size) {
            return new Airport[size];
        }
    };

    /**
     * Parses the whole stored airports JSON on each call. A code with no entry makes getJSONObject
     * throw, so the method logs, reports the exception and returns null; callers must check for
     * null.
     */
    public static Airport get_by_id(Context context, String id_airport){
        String airports_json = Preferences.getString(context, Const.preferences_airports);
        Airport a = null;

        try {
            JSONObject JSON = new JSONObject(airports_json);
            JSONObject airport_data_json = JSON.getJSONObject(id_airport);
            a = new Airport(airport_data_json);


        }catch (JSONException e) {
            MyApplication.getInstance().trackException(e);
            MyHelper.Log("JSON EXCEPTION: "+ e.getMessage());

        }


        return a;
    }
    public static Airport get_by_name(Context context, String name){
        // Takes the three characters after the last "(", e.g. "Luton (LTN)" gives "LTN". If there
        // is no "(", lastIndexOf returns -1 and the first three characters are used instead; a
        // shorter text gives what it has, which matches no airport.
        String id_airport = name.substring(name.lastIndexOf("(")+1, Math.min(name.length(), name.lastIndexOf("(")+4));
        MyHelper.Log("Airport get by name: "+name+" and found iata: "+id_airport );
        String airports_json = Preferences.getString(context, Const.preferences_airports);
        Airport a = null;

        try {
            JSONObject JSON = new JSONObject(airports_json);
            // From here the lookup matches get_by_id: an unknown code is reported and null is
            // returned.
            JSONObject airport_data_json = JSON.getJSONObject(id_airport );
            a = new Airport(airport_data_json);


        }catch (JSONException e) {
            MyApplication.getInstance().trackException(e);
            MyHelper.Log("JSON EXCEPTION: "+ e.getMessage());

        }


        return a;
    }
}
