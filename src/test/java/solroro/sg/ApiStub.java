/*
 * Runs one PortalApiServer per JVM on a port the system picks and publishes its address as the
 * api.base.url property, then lets tests drive it: posting to it as another client, stopping it
 * around a tap, and waiting for a screen's request to finish by watching the screen's progress
 * dialog. The server field is shared by every test class, so start must run before the other
 * methods.
 */
package solroro.sg;

import static org.junit.Assert.fail;

import android.app.Dialog;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.json.JSONObject;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import portal.api.PortalApiServer;

/**
 * For the tests: the portal API's stand-in on a free port, which the app reaches through
 * api.base.url, and waiting for the app's requests to be answered.
 */
final class ApiStub {

    private static PortalApiServer server;

    static void start() throws IOException {
        // Only the first call creates the server, so later calls keep the same port and the
        // property stays valid.
        if (server == null) {
            // Port 0 asks the system for any free port.
            server = new PortalApiServer(0);
            System.setProperty("api.base.url", server.baseUrl());
        }
    }

    /** Taps while nothing answers on the API's port, and waits for the screen to give up. */
    static void tapWithoutServer(Runnable tap) throws Exception {
        // The port is read before stopping so the new server reuses it and api.base.url still
        // points at it.
        int port = URI.create(server.baseUrl()).getPort();
        server.stop();
        try {
            tap.run();
            awaitAnswer();
        } finally {
            // Restarting in finally keeps the server up for later tests even when the tap or the
            // wait fails.
            server = new PortalApiServer(port);
        }
    }

    /** Posts to the stand-in directly, as another client would. */
    static JSONObject post(String path, JSONObject body) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(server.baseUrl() + path).openConnection();
        connection.setDoOutput(true);
        try (OutputStream out = connection.getOutputStream()) {
            out.write(body.toString().getBytes(StandardCharsets.UTF_8));
        }
        // An HTTP error status makes getInputStream throw, so only successful replies are parsed
        // here.
        return new JSONObject(new String(connection.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
    }

    /** Idles the main looper until the screen's progress dialog has closed, 10 s at most. */
    static void awaitAnswer() throws InterruptedException {
        // 500 passes with the 20 ms sleep below give the time limit.
        for (int i = 0; i < 500; i++) {
            ShadowLooper.idleMainLooper();
            Dialog dialog = ShadowDialog.getLatestDialog();
            // Waiting ends only once a dialog exists and has closed; while no dialog has appeared
            // yet, the loop keeps going.
            if (dialog != null && !dialog.isShowing()) return;
            Thread.sleep(20);
        }
        fail("no answer from the API");
    }

    /** Whether an analytics event with this param (key=value) reached the FirebaseAnalytics log. */
    static boolean logged(String param) {
        return ShadowLog.getLogsForTag("FirebaseAnalytics").stream().anyMatch(item -> item.msg.contains(param));
    }
}
