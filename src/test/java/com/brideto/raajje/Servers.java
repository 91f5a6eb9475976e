package com.brideto.raajje;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.File;
import java.util.function.BooleanSupplier;

import standin.StandInServer;

/** The stand-in server that the tests point the app at, and a wait on the main looper. */
final class Servers {

    static final File CATALOG = new File("stubs/catalog.json");

    private static StandInServer shared;

    private Servers() {
    }

    /** Starts the shared server once and points the app's setting at it. */
    static StandInServer useShared() throws Exception {
        if (shared == null) {
            shared = new StandInServer(CATALOG);
        }
        return use(shared);
    }

    static StandInServer use(StandInServer server) {
        System.setProperty("raajje.server", server.address());
        return server;
    }

    /** Runs the main looper until the condition holds, for at most ten seconds. */
    static void await(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not met in time");
            }
            Thread.sleep(20);
        }
    }
}
