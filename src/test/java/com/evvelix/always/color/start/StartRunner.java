/*
 * JUnit runner whose constructor, run for each test class that names it, sets three system
 * properties from one loopback base address.
 */
package com.evvelix.always.color.start;

import java.io.File;

import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;

import standin.StandInServer;

/**
 * Starts the stand-in server of stubs/ on this machine before Robolectric creates the
 * application, and points the app's content, picture and log hosts at it. -Dstart.server=false leaves it
 * stopped, so the app meets an unreachable host.
 */
public class StartRunner extends RobolectricTestRunner {
    static StandInServer server;

    public StartRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
        String base = "http://127.0.0.1:";
        // server is static, so this branch starts it at most once; an unset start.server property
        // counts as true.
        if (server == null && Boolean.parseBoolean(System.getProperty("start.server", "true"))) {
            // Port 0 lets start choose the port, which server.port() then reports for the URLs.
            server = StandInServer.start(0, new File("stubs/content"));
            base += server.port();
        } else {
            base += "9"; // the discard port: nothing answers there
        }
        // All three share one base: with port 5000 the content URL ends in :5000/pic.zip, the
        // backend URL in :5000/ and the log URL in :5000/log.
        System.setProperty("color.content.url", base + "/pic.zip");
        System.setProperty("color.backend.url", base + "/");
        System.setProperty("color.log.url", base + "/log");
    }
}
