/*
 * Static helpers over DatabaseHandler's preference methods. Every value is stored as text, a
 * missing key reads back as "", and booleans are kept as "true" or "false".
 */
package com.alrador.wizzair.db;

import android.content.Context;

/**
 * Key/value settings kept in DatabaseHandler's preferences table.
 */
public class Preferences {

    // "" when the key is not set
    public static String getString(Context context, String key) {
        String value = new DatabaseHandler(context).preference(key);
        return value == null ? "" : value;
    }

    public static void setString(Context context, String key, String value) {
        new DatabaseHandler(context).prefrence_set(key, value);
    }

    // deletes the row
    public static void removeString(Context context, String key) {
        new DatabaseHandler(context).prefrence_set(key, null);
    }

    public static void setBoolean(Context context, String key, boolean value) {
        setString(context, key, String.valueOf(value));
    }

    public static boolean getBoolean(Context context, String key) {
        // Boolean.parseBoolean is true only for "true", in any case, so an unset key or any other
        // text reads as false.
        return Boolean.parseBoolean(getString(context, key));
    }
}
