/*
 * Exercises DatabaseHandler's airport, route and preference tables through add, read, update,
 * delete and count. It also pins down length rules on keys: such keys are stored and counted but
 * are never returned by single lookups.
 */
package com.alrador.wizzair.db;

import com.alrador.wizzair.model.Airport;
import com.alrador.wizzair.model.Route;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class DatabaseHandlerTest {
    /**
     * Built from the Robolectric application; JUnit makes a new test instance, and so a new
     * handler, for every test method.
     */
    private final DatabaseHandler db = new DatabaseHandler(RuntimeEnvironment.getApplication());

    @Test
    public void airportsAndRoutes() {
        db.addAirport(new Airport("BUD", "Budapest", "budapest"));
        db.addAirport(new Airport("LTN", "Luton", "luton"));
        // A four-character id is stored, so the count below is 3, but it is not returned by
        // getAirport.
        db.addAirport(new Airport("ABCD", "Four", "four"));
        assertEquals(3, db.getAirportsCount());
        assertEquals("Budapest", db.getAirport("BUD").getName());
        assertNull(db.getAirport("ABCD")); // only 3-character ids read back
        // Update returns the number of rows changed: 1 for a known id, 0 for an unknown one.
        assertEquals(1, db.updateAirport(new Airport("LTN", "London Luton", "london")));
        assertEquals("London Luton", db.getAirport("LTN").getName());
        assertEquals(0, db.updateAirport(new Airport("XXX", "None", "none")));
        // Deletion needs only the id.
        db.deleteAirport(new Airport("BUD"));
        assertNull(db.getAirport("BUD"));
        assertEquals(2, db.getAllAirports().size());

        db.addRoute(new Route("BUDLTN", "BUD", "LTN"));
        db.addRoute(new Route("BUDCRL", "BUD", "CRL"));
        db.addRoute(new Route("LTNBUD", "LTN", "BUD"));
        // A three-character route id is stored and counted, but getRoute cannot return it.
        db.addRoute(new Route("ABC", "CRL", "BUD"));
        assertEquals(4, db.getRoutesCount());
        assertEquals("LTN", db.getRoute("BUDLTN").getFly_to());
        assertNull(db.getRoute("ABC")); // route ids must be longer than 3
        // BUDLTN and BUDCRL start at BUD. BUDCRL still starts at BUD after it is redirected to
        // WAW, so one route is left once BUDLTN is deleted.
        assertEquals(2, db.getRoutesFrom("BUD").size());
        assertEquals(1, db.updateRoute(new Route("BUDCRL", "BUD", "WAW")));
        assertEquals("WAW", db.getRoute("BUDCRL").getFly_to());
        db.deleteRoute(new Route("BUDLTN"));
        assertNull(db.getRoute("BUDLTN"));
        assertEquals(1, db.getRoutesFrom("BUD").size());
        assertEquals(3, db.getAllRoutes().size());
    }

    @Test
    public void preferencesSetUpdateAndDeleteByNull() {
        db.prefrence_set("session", "first");
        db.prefrence_set("session", "second");
        assertEquals("second", db.preference("session"));
        // Setting a key to null deletes it, so the read below gives null.
        db.prefrence_set("session", null);
        assertNull(db.preference("session"));
        db.prefrence_set("abc", "short"); // keys of 3 characters or fewer never read back
        assertNull(db.preference("abc"));
    }
}
