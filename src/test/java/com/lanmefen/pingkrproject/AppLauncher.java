/*
 * Runs the single launch test of LaunchApp through JUnitCore under Robolectric, prints each
 * failure's trace and exits with 0 on success or 1 otherwise.
 */
package com.lanmefen.pingkrproject;

import org.junit.runner.JUnitCore;
import org.junit.runner.Request;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;

/** The app's start here: runs LaunchApp under Robolectric, its host on this machine, through JUnitCore. */
public final class AppLauncher {
    public static void main(String[] args) {
        // Turns off pre-instrumented Robolectric jars unless the property was already set.
        if (System.getProperty("robolectric.usePreinstrumentedJars") == null) {
            System.setProperty("robolectric.usePreinstrumentedJars", "false");
        }
        Result r = new JUnitCore().run(Request.method(LaunchApp.class, "launch"));
        for (Failure f : r.getFailures()) {
            System.err.println(f.getTrace());
        }
        System.out.println(r.wasSuccessful() ? "app started OK" : "app failed to start");
        System.exit(r.wasSuccessful() ? 0 : 1);
    }
}
