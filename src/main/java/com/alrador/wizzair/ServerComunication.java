/*
 * Blocking HTTP GET that returns the response body as a JSONObject. It waits on the network, so
 * Android forbids calling it from the main thread. Every failure it catches is turned into an
 * object with status "error", so callers only need to check the status field.
 */
package com.alrador.wizzair;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;

public class ServerComunication {

    /**
     * GETs the url and parses the body as a JSON object. A network or parse failure is logged and
     * answered with {"status":"error"}.
     */
    public static JSONObject getJSON(String url) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            try {
                // For an error status such as 404 or 500, HttpURLConnection throws IOException
                // here, so those replies also get the error object.
                InputStream in = connection.getInputStream();
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                for (int n; (n = in.read(buffer)) != -1; ) {
                    body.write(buffer, 0, n);
                }
                // The body is decoded only once it is complete, so a UTF-8 character split across
                // two 4096-byte reads still decodes whole; a body that is a JSON array rather than
                // an object throws JSONException.
                return new JSONObject(body.toString("UTF-8"));
            } finally {
                // Runs on success and on failure alike, so the connection is released either way.
                connection.disconnect();
            }
        } catch (IOException | JSONException e) {
            MyHelper.Log("getJSON " + url + ": " + e);
            return new JSONObject(Collections.singletonMap("status", "error"));
        }
    }
}
