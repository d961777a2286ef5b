/*
 * Holds a route id and its two endpoints, and builds airport lists for choosing a departure and a
 * destination from two JSON strings kept in preferences. The routes JSON maps each departure
 * airport code to an array of destination codes; the airports JSON maps each code to the airport
 * data that Airport's JSON constructor reads. Both static methods reparse both strings on every
 * call and return an empty list when either is absent.
 */
package com.alrador.wizzair.model;

import android.content.Context;

import com.alrador.wizzair.Const;
import com.alrador.wizzair.MyHelper;
import com.alrador.wizzair.db.Preferences;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Route {
    /**
     * No field has a default, so each stays null until a constructor or setter sets it.
     */
    private String id, fly_from, fly_to;

    public Route(){}
    public Route(String route_id){
        this.id = route_id;
    }
    public Route(String route_id,  String route_fly_from, String route_fly_to){
        this.id = route_id;
        this.fly_from = route_fly_from;
        this.fly_to = route_fly_to;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getFly_from() {
        return fly_from;
    }

    public void setFly_from(String fly_from) {
        this.fly_from = fly_from;
    }

    public String getFly_to() {
        return fly_to;
    }

    public void setFly_to(String fly_to) {
        this.fly_to = fly_to;
    }

    /**
     * obtine in functie de airports si routes toate aeroporturile de plecare disponibile
     * daca nu exista routes folositoare, se returneaza lista goala
     * @return lista airports
     */
    public static ArrayList<Airport> get_airports_from(Context context){
        // Each key of the routes object is a departure code; the list follows the order
        // routes.keys() yields, with no sorting.
        MyHelper.Log("CALL get_airports_from ");
        ArrayList<Airport> airportList = new ArrayList<>();
        try {
            String routes_json = Preferences.getString(context, Const.preferences_routes);
            MyHelper.Log("get_airports_from route_json "+ routes_json);
            if (routes_json != null) {
                JSONObject routes = new JSONObject(routes_json);
                String airports_json = Preferences.getString(context, Const.preferences_airports);
                MyHelper.Log("get_airports_from airports_json "+ airports_json);
                if (airports_json != null) {
                    JSONObject airports = new JSONObject(airports_json);
                    Iterator<String> iter = routes.keys();
                    while (iter.hasNext()) {
                        String airport_from = iter.next();
                        // Codes without airport data are logged and skipped, so the list can be
                        // shorter than the number of route keys.
                        if (airports.has(airport_from)) {
                            JSONObject airport_data_json = airports.getJSONObject(airport_from);
                            MyHelper.Log("get_airports_from "+ airport_data_json.toString() );
                            airportList.add(new Airport(airport_data_json));
                        } else {
                            MyHelper.Log("WIZZERROR get_airports_from NO AIRPORT FOUND " + airport_from);

                        }
                    }
                }
            }
        } catch (JSONException e) {
            // A JSON error, whether in parsing either string or reading an entry, returns whatever
            // airports were added before it, often none.
            e.printStackTrace();
        }
        return airportList;
    }

    /**
     * Looks up the array stored under airport_from_id in the routes JSON and turns each
     * destination code into an Airport; an origin with no routes gives an empty list.
     */
    public static ArrayList<Airport> get_airports_to(Context context, String airport_from_id){
        ArrayList<Airport> airportList = new ArrayList<>();
        try {
            String routes_json = Preferences.getString(context, Const.preferences_routes);
            if (routes_json != null) {
                JSONObject routes = new JSONObject(routes_json);
                String airports_json = Preferences.getString(context, Const.preferences_airports);
                if (airports_json != null) {
                    JSONObject airports = new JSONObject(airports_json);
                    if (routes.has(airport_from_id)) {
                        JSONArray airtport_from_routes_data_json = routes.getJSONArray(airport_from_id);
                        for (int i = 0; i < airtport_from_routes_data_json.length(); i++) {
                            // get(i).toString() turns each array entry into a key string whatever
                            // its JSON type.
                            String airport_to_id = airtport_from_routes_data_json.get(i).toString();
                            // Destination codes without airport data are logged and left out; the
                            // rest keep their array order.
                            if (airports.has(airport_to_id)) {
                                JSONObject airport_data_json = airports.getJSONObject(airport_to_id);
                                MyHelper.Log("get_airports_to "+airport_data_json.toString() );
                                airportList.add(new Airport(airport_data_json));

                            }else{
                                MyHelper.Log("WIZZERROR get_airports_to NOT FOUND AIRPORT "+airport_to_id);
                            }
                        }
                    }
                }
            }
        }catch (JSONException e) {
            e.printStackTrace();
        }
        return  airportList;
    }
}
