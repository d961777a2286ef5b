package com.alrador.wizzair;

/**
 * App-wide settings: the server address, service keys and the preference keys. Every preference
 * key is longer than three characters, since DatabaseHandler.preference reads no shorter key.
 */
public class Const {

    // The app's server; here the stand-in from stubs/ on this machine.
    public static final String api_url = "http://127.0.0.1:8765/api";

    public static final String newrelic_key = "NEW_RELIC_APPLICATION_TOKEN";
    public static final String GCM_SENDER_ID = "000000000000";
    public static final String uservoice_site_url = "feedback.example.com";

    // Google's public test ad units
    public static final String admob_banner_id = "ca-app-pub-3940256099942544/6300978111";
    public static final String admob_interstitial_id = "ca-app-pub-3940256099942544/1033173712";
    public static final String analytics_tracking_id = "UA-00000000-1";

    public static final String preferences_price_alerts = "price_alerts";
    public static final String preferences_ads_booking_url = "ads_booking_url";
    public static final String preferences_ads_rentacar_url = "ads_rentacar_url";
    public static final String preferences_airports = "airports";
    public static final String preferences_routes = "routes";
    public static final String preferences_discount_alert = "discount_alert";
    public static final String preferences_currency = "currency";
}
