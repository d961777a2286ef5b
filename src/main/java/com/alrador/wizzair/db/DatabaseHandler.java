/*
 * Keeps airports, routes and key-value preferences in one SQLite database with three tables, each
 * keyed by a TEXT primary key. SQLiteOpenHelper calls onCreate to build the tables on first open
 * and calls onUpgrade when DATABASE_VERSION rises; the upgrade drops every table and builds it
 * again, so all stored rows are lost, preferences included. Each method opens its own database
 * handle and closes it before returning, so no connection is kept between calls. Single-row
 * lookups return null rather than throwing when nothing qualifies, and the preference setter reads
 * the current value first to choose between skipping, deleting, updating and inserting.
 */
package com.alrador.wizzair.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.alrador.wizzair.MyHelper;
import com.alrador.wizzair.model.Airport;
import com.alrador.wizzair.model.Route;

import java.util.ArrayList;
import java.util.List;

public class DatabaseHandler extends SQLiteOpenHelper {

	// Database Version
	private static final int DATABASE_VERSION = 5;

	// Database Name
	private static final String DATABASE_NAME = "wizzair";
	// Table names
	private static final String TABLE_AIRPORTS = "airports";
	private static final String TABLE_ROUTES = "routes";
    private static final String TABLE_PREFERENCE = "preferences";
	
	// Table column names
	private static final String KEY_AIRPORT_ID = "id";
	private static final String KEY_AIRPORT_NAME = "name";
	private static final String KEY_AIRPORT_URL_NAME = "url_name";

	private static final String KEY_ROUTE_FROM = "fly_from";
	private static final String KEY_ROUTE_TO = "fly_to";
	private static final String KEY_ROUTE_ID = "id";

    private static final String KEY_PREFERENCE_KEY = "key";
    private static final String KEY_PREFERENCE_VALUE = "value";


	public DatabaseHandler(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}
	
	// Creating Tables
	@Override
	public void onCreate(SQLiteDatabase db) {


		// The column order id, name, url_name matters: getAllAirports reads SELECT * results by
		// index 0, 1 and 2, so reordering the columns would swap fields.
		String CREATE_AIRPORTS_TABLE = "CREATE TABLE " + TABLE_AIRPORTS + "("
				+ KEY_AIRPORT_ID + " TEXT PRIMARY KEY," 
				+ KEY_AIRPORT_NAME + " TEXT,"
				+ KEY_AIRPORT_URL_NAME + " TEXT" + ")";
        db.execSQL(CREATE_AIRPORTS_TABLE);

		// Routes are also read by position: getAllRoutes and getRoutesFrom take id, fly_from and
		// fly_to from indexes 0, 1 and 2.
		String CREATE_ROUTES_TABLE = "CREATE TABLE " + TABLE_ROUTES + "("
				+ KEY_ROUTE_ID + " TEXT PRIMARY KEY," 
				+ KEY_ROUTE_FROM + " TEXT,"
				+ KEY_ROUTE_TO + " TEXT" + ")";
        db.execSQL(CREATE_ROUTES_TABLE);

        // One TEXT value per unique key; prefrence_set relies on that uniqueness when it chooses
        // update over insert.
        String CREATE_PREFERENCES_TABLE = "CREATE TABLE " + TABLE_PREFERENCE + "("
                + KEY_PREFERENCE_KEY + " TEXT PRIMARY KEY,"
                + KEY_PREFERENCE_VALUE + " TEXT" + ")";
        db.execSQL(CREATE_PREFERENCES_TABLE);
	}
	
	// Upgrading database
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Drop older table if existed
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_AIRPORTS);
        // Any increase of DATABASE_VERSION takes this path and clears all three tables, so saved
        // preferences such as the session go together with the cached airports and routes.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_ROUTES);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_PREFERENCE);

		// Create tables again
		onCreate(db);
	}
	
	/**
	 * All CRUD(Create, Read, Update, Delete) Operations
	 */
	
	// Adding new airport
	public void addAirport(Airport airport) {
		SQLiteDatabase db = this.getWritableDatabase();
		 
		ContentValues values = new ContentValues();
		values.put(KEY_AIRPORT_ID, airport.getId());
		values.put(KEY_AIRPORT_NAME, airport.getName());
		values.put(KEY_AIRPORT_URL_NAME, airport.getUrl_name());

        // SQLiteDatabase.insert does not throw on a primary key clash; it returns -1 and the
        // existing row stays as it was, so changing an airport needs updateAirport.
        db.insert(TABLE_AIRPORTS, null, values);

		db.close(); // Closing database connection
	}

	public Airport getAirport(String id) {
		SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.query(TABLE_AIRPORTS, new String[] { KEY_AIRPORT_ID,  KEY_AIRPORT_NAME,  KEY_AIRPORT_URL_NAME }, KEY_AIRPORT_ID + "=?",  new String[] {String.valueOf(id) }, null, null, null, null);
	    Airport airport = null;
        if (cursor != null){
            cursor.moveToFirst();
            if (cursor.getCount() > 0){
                // Only a row whose id is exactly three characters becomes an Airport; for example,
                // id ABC gives an Airport, while a missing row or an id of any other length
                // returns null.
                if (cursor.getString(0).length() == 3 ){
                    airport = new Airport( cursor.getString(0), cursor.getString(1), cursor.getString(2) );
                }
            }
            cursor.close();
        }

		db.close();
	 
		// return airport
		return airport;
	}

	public List<Airport> getAllAirports() {
		List<Airport> airportList = new ArrayList<Airport>();
		// Select All Query
		String selectQuery = "SELECT  * FROM " + TABLE_AIRPORTS;
	 
		SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);
	 
		// looping through all rows and adding to list
		if (cursor.moveToFirst()) {
			do {
                Airport airport = new Airport();
                airport.setId(cursor.getString(0));
                airport.setName(cursor.getString(1));
                airport.setUrl_name(cursor.getString(2));
				// Adding airport to list
				airportList.add(airport);
			} while (cursor.moveToNext());
		}
		cursor.close();
		db.close();
	 
		// return airport list
		return airportList;
	}

	// Updating single airport
	public int updateAirport(Airport airport) {
		SQLiteDatabase db = this.getWritableDatabase();
		 
		ContentValues values = new ContentValues();
		values.put(KEY_AIRPORT_NAME, airport.getName());
		values.put(KEY_AIRPORT_URL_NAME, airport.getUrl_name());
		 
		// updating row
        int return_number = db.update(TABLE_AIRPORTS, values, KEY_AIRPORT_ID + " = ?", new String[] { String.valueOf(airport.getId()) });
		db.close();
		// The count is 0 when no airport has that id and 1 otherwise, since id is the primary key.
		return return_number;
	}

	// Deleting single airport
	public void deleteAirport(Airport airport) {
		SQLiteDatabase db = this.getWritableDatabase();
        // Only the passed Airport's id is used; deleting an id that is not stored changes nothing
        // and raises no error.
        db.delete(TABLE_AIRPORTS, KEY_AIRPORT_ID + " = ?", new String[]{String.valueOf(airport.getId())});
		db.close();
	}
 
	public int getAirportsCount() {
		// Counts by loading every row and asking the cursor for its size, not with COUNT(*).
		String countQuery = "SELECT  * FROM " + TABLE_AIRPORTS;
		SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(countQuery, null);
		int count = cursor.getCount();
		cursor.close();
		db.close();
	 
		return count;
	}

    /*
    ************************************************** ROUTES *******************************************
     */


    // Adding new route
    public void addRoute(Route route) {
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put(KEY_ROUTE_ID, route.getId());
        values.put(KEY_ROUTE_FROM, route.getFly_from());
        values.put(KEY_ROUTE_TO, route.getFly_to());

        // As in addAirport, a repeated route id makes insert return -1 and leaves the stored row
        // unchanged.
        db.insert(TABLE_ROUTES, null, values);

        db.close(); // Closing database connection
    }

    public Route getRoute(String id) {
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.query(TABLE_ROUTES, new String[] { KEY_ROUTE_ID,  KEY_ROUTE_FROM,  KEY_ROUTE_TO }, KEY_ROUTE_ID + "=?",  new String[] {String.valueOf(id) }, null, null, null, null);
        Route route =null;
        if (cursor != null) {
            cursor.moveToFirst();
            if (cursor.getCount() > 0)
                if (cursor.getString(0).length() > 3 ) {
                    route = new Route(cursor.getString(0), cursor.getString(1), cursor.getString(2));
                }
            cursor.close();
        }

        db.close();

        // return route
        return route;
    }

    public List<Route> getAllRoutes() {
        List<Route> routeList = new ArrayList<Route>();
        // Select All Query
        String selectQuery = "SELECT  * FROM " + TABLE_ROUTES;

        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);

        // looping through all rows and adding to list
        if (cursor.moveToFirst()) {
            do {
                Route route = new Route();
                route.setId(cursor.getString(0));
                route.setFly_from(cursor.getString(1));
                route.setFly_to(cursor.getString(2));

                // Adding to list
                routeList.add(route);
            } while (cursor.moveToNext());
        }
        cursor.close();
        db.close();

        // return route list
        return routeList;
    }

    // Updating single route
    public int updateRoute(Route route) {
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put(KEY_ROUTE_FROM, route.getFly_from());
        values.put(KEY_ROUTE_TO, route.getFly_to());

        // updating row
        int return_number = db.update(TABLE_ROUTES, values, KEY_ROUTE_ID + " = ?",
                new String[]{String.valueOf(route.getId())});
        db.close();
        // The result is 0 when no route has that id and 1 when the row was rewritten.
        return return_number;
    }

    // Deleting single route
    public void deleteRoute(Route route) {
        SQLiteDatabase db = this.getWritableDatabase();
        db.delete(TABLE_ROUTES, KEY_ROUTE_ID + " = ?",
                new String[]{String.valueOf(route.getId())});
        db.close();
    }

    public int getRoutesCount() {
        String countQuery = "SELECT  * FROM " + TABLE_ROUTES;
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(countQuery, null);
        int count = cursor.getCount();
        cursor.close();
        db.close();

        return count;
    }

    public List<Route> getRoutesFrom(String from) {
        List<Route> routeList = new ArrayList<Route>();
        // Select all routes from the given airport
        String selectQuery = "SELECT  * FROM " + TABLE_ROUTES + " WHERE " + KEY_ROUTE_FROM + " = ?";
        // String.valueOf turns a null from into the text null, so a null argument matches only
        // routes whose fly_from is literally that word.
        String[] selectArgs = new String[]{String.valueOf(from)};

        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, selectArgs);

        // looping through all rows and adding to list
        if (cursor.moveToFirst()) {
            do {
                Route route = new Route();
                route.setId(cursor.getString(0));
                route.setFly_from(cursor.getString(1));
                route.setFly_to(cursor.getString(2));

                // Adding to list
                routeList.add(route);
            } while (cursor.moveToNext());
        }
        cursor.close();
        db.close();

        // return route list
        return routeList;
    }


    /*
************************************************** PREFERENCES *******************************************
 */

    public String preference(String key) {
        // Stays null for a missing key, for a stored key of three characters or fewer, or on any
        // database error.
        String return_value = null;
        try {
            SQLiteDatabase db = this.getReadableDatabase();
            Cursor cursor = db.query(TABLE_PREFERENCE, new String[] { KEY_PREFERENCE_KEY,  KEY_PREFERENCE_VALUE }, KEY_PREFERENCE_KEY + "=?",  new String[] {String.valueOf(key) }, null, null, null, null);
            if (cursor != null) {
                cursor.moveToFirst();
                // The length test applies to the stored key in column 0: key session, seven
                // characters, returns its value, while a three-letter key always reads as null
                // even when its row exists.
                if (cursor.getCount() > 0)
                    if (cursor.getString(0).length() > 3) {
                        return_value = cursor.getString(1);
                    }
                cursor.close();
            }

            MyHelper.Log("GET PREFERENCE: " + key);

            db.close();
        } catch (Exception e) {
            // The error is logged and swallowed, so callers get null and cannot tell a failure
            // from a missing key.
            MyHelper.Log(e.getMessage());
        }
        // return preference value
        return return_value;
    }

    public void prefrence_set(String key, String value) {
        MyHelper.Log("SET PREFERENCE: " + key);
        // Reads the current value first, with its own open and close of the database, to decide
        // whether anything needs writing and whether to update or insert.
        String old_value = preference(key);
        // The write is skipped only when both values are non-null and equal: setting session to
        // abc twice writes once, a later xyz updates the row, and null deletes it.
        if ((old_value == null) || (value == null) || (!old_value.equals(value))) {
            try {
                SQLiteDatabase db = this.getWritableDatabase();
                if (value == null) {
                    // delete
                    db.delete(TABLE_PREFERENCE, KEY_PREFERENCE_KEY + " = ?", new String[]{String.valueOf(key)});
                } else {
                    ContentValues values = new ContentValues();
                    values.put(KEY_PREFERENCE_KEY, key);
                    values.put(KEY_PREFERENCE_VALUE, value);

                    // check if has old value
                    if (old_value != null) {
                        // update
                        db.update(TABLE_PREFERENCE, values, KEY_PREFERENCE_KEY + " = ?", new String[]{String.valueOf(key)});
                    } else {
                        // insert
                        db.insert(TABLE_PREFERENCE, null, values);
                    }
                }
                db.close();
            } catch (Exception e) {
                // A failure while opening or writing is only logged and not rethrown, so the
                // caller gets no sign that the value was not stored.
                MyHelper.Log(e.getMessage());
            }
        }
    }
}
