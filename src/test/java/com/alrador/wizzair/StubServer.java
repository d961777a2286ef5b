package com.alrador.wizzair;

import android.os.Looper;

import java.io.File;
import java.net.Socket;
import java.net.URL;
import java.util.concurrent.Callable;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the server stand-in (stubs/server.py) once per run, on the port in Const.api_url, and
 * waits for the app's worker threads.
 */
public class StubServer {

    public static synchronized void start() throws Exception {
        URL url = new URL(Const.api_url);
        if (listening(url)) {
            return;
        }
        final Process server = new ProcessBuilder("python3", "stubs/server.py", String.valueOf(url.getPort()))
                .redirectErrorStream(true)
                .redirectOutput(new File("target/server.log"))
                .start();
        Runtime.getRuntime().addShutdownHook(new Thread() {
            @Override
            public void run() {
                server.destroy();
            }
        });
        for (int i = 0; i < 100 && !listening(url); i++) {
            Thread.sleep(100);
        }
    }

    private static boolean listening(URL url) {
        try (Socket socket = new Socket(url.getHost(), url.getPort())) {
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /** Creates a new account on the stand-in and returns its session. */
    public static String newSession() throws Exception {
        return ServerComunication.getJSON(Const.api_url + "?module=user&action=create&password=secret1&email=u"
                + System.nanoTime() + "%40example.com").getJSONObject("data").getString("session");
    }

    /** Runs the main looper until the condition holds (worker threads post to it). */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(25);
        }
        fail("timed out waiting");
    }
}
