package com.hikvision.sdk.ui;

import android.os.Looper;

import java.io.IOException;
import java.util.concurrent.Callable;

import asmx.StandInServer;

import static org.robolectric.Shadows.shadowOf;

/** Starts the web service stand-in once, points the app's settings at it, and waits for the app's tasks. */
final class Service {

    private static StandInServer server;

    static synchronized void start() throws IOException {
        if (server == null) {
            // Port 0 lets the system choose a free port, and url() reads the chosen one back.
            server = new StandInServer(0, "stubs/asmx/data.json");
            // Both settings point at the same endpoint and are set only once, before any activity
            // reads them.
            System.setProperty("ws.url", server.url());
            System.setProperty("ws.detail.url", server.url());
        }
    }

    /** Runs the main looper until done says so, for ten seconds at most. */
    static void waitFor(Callable<Boolean> done) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        // The condition is checked before idling, so one already true returns at once.
        while (!done.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            // Sleeps so background work can post to the main looper, then runs whatever was
            // posted.
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
