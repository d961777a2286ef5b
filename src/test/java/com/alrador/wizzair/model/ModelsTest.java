/*
 * Tests the model layer. Price_alert2 is built from server-style JSON, including its found
 * flights, and must survive a Parcel round trip. Airport and Route lookups are read from JSON
 * stored in Preferences.
 */
package com.alrador.wizzair.model;

import android.app.Application;
import android.os.Parcel;

import com.alrador.wizzair.Const;
import com.alrador.wizzair.db.Preferences;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class ModelsTest {
    /**
     * An unfinished JSON object that stops at the one_way key; each test appends the flag, a
     * founds array and the closing brace. The single quotes are accepted by org.json's lenient
     * parser.
     */
    private static final String ALERT = "{'id':'7','city_from':'Budapest (BUD)','city_to':'London Luton (LTN)','price_under':100,"
            + "'status':'active','currency':'EUR','time_last_check':'','date_going':'2030-3-5','going_plusminus':1,"
            + "'date_returning':'2030-3-9','returning_plusminus':2,'days_min':3,'days_max':5,'one_way':";

    @Test
    public void priceAlertFromJsonAndThroughParcel() throws Exception {
        // In a one-way alert the return date and days_max read back as "" and 0, although the JSON
        // carries values for them.
        Price_alert2 oneWay = new Price_alert2(new JSONObject(ALERT + "true,'founds':[]}"));
        assertTrue(oneWay.isOne_way());
        assertEquals("2030-3-5", oneWay.getDate_going());
        assertEquals("", oneWay.getDate_returning());
        assertEquals(0, oneWay.getDays_max());
        // An empty founds array gives no first found flight.
        assertNull(oneWay.getFirstFound());

        Price_alert2 round = new Price_alert2(new JSONObject(ALERT + "false,'founds':[{'id':'1','price_alert':'7',"
                + "'flight_going':'XY 2201','date_going':'2030-3-5','one_way':false,'flight_returning':'XY 2202',"
                + "'date_returning':'2030-3-9','days':4,'price':90.5,'xclusive_club':true}]}"));
        Parcel parcel = Parcel.obtain();
        round.writeToParcel(parcel, 0);
        // Rewinds the parcel so reading starts at the data just written.
        parcel.setDataPosition(0);
        Price_alert2 back = Price_alert2.CREATOR.createFromParcel(parcel);
        assertEquals("London Luton (LTN)", back.getCity_to());
        assertEquals(100, back.getPrice_under(), 0);
        assertFalse(back.isOne_way());
        assertEquals("2030-3-9", back.getDate_returning());
        assertEquals(2, back.getReturning_plusminus());
        assertEquals(3, back.getDays_min());
        assertEquals(5, back.getDays_max());
        // The first found flight, with its club flag, survives parceling.
        Price_alert2_flight found = back.getFirstFound();
        assertEquals("XY 2202", found.getFlight_returning());
        assertEquals(4, found.getDays());
        assertEquals(90.5, found.getPrice(), 0);
        assertTrue(found.isXclusive_club());
    }

    @Test
    public void airportLookupsAndDestinationsFromStoredJson() {
        Application app = RuntimeEnvironment.getApplication();
        // Airports are stored as a JSON object keyed by id, and routes as a map from each origin
        // id to its destination ids.
        Preferences.setString(app, Const.preferences_airports,
                "{\"BUD\":{\"id\":\"BUD\",\"name\":\"Budapest\"},\"LTN\":{\"id\":\"LTN\",\"name\":\"London Luton\"}}");
        Preferences.setString(app, Const.preferences_routes, "{\"BUD\":[\"LTN\",\"XXX\"],\"LTN\":[\"BUD\"]}");
        // A display name of the form "Name (ID)" resolves to the airport with that id; a name as
        // short as "AB" gives null.
        assertEquals("BUD", Airport.get_by_name(app, "Budapest (BUD)").getId());
        assertNull(Airport.get_by_name(app, "AB"));
        assertEquals("London Luton", Airport.get_by_id(app, "LTN").getName());
        assertNull(Airport.get_by_id(app, "XXX"));
        // XXX has no airport entry, so BUD's destinations give only LTN, and WAW, with no routes,
        // gives an empty list.
        ArrayList<Airport> to = Route.get_airports_to(app, "BUD");
        assertEquals(1, to.size());
        assertEquals("LTN", to.get(0).getId());
        assertTrue(Route.get_airports_to(app, "WAW").isEmpty());
    }
}
