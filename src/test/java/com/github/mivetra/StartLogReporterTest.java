/*
 * Checks that a log event sent while the upload address refuses connections is kept and delivered
 * later. After init points at a StandInServer, the loop idles the main looper, calls attach and
 * scans the received bodies for up to ten seconds. It then checks the user id and a local_time of
 * the form yyyy-MM-dd HH:mm:ss.
 */
package com.github.mivetra;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import java.io.File;
import java.net.ServerSocket;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class StartLogReporterTest {

    @Test
    public void logKeptWhenUploadFailsAndSentOnAttach() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        String deadUrl;
        // Binding port 0 gets a free port from the system; closing the socket at once leaves
        // nothing listening there, so the first upload cannot connect.
        try (ServerSocket socket = new ServerSocket(0)) {
            deadUrl = "http://127.0.0.1:" + socket.getLocalPort() + "/log";
        }
        LogReporter.init(context, deadUrl, "user-1", "color", false);
        LogReporter.send(new JSONObject().put("event_type", "kept_log"));

        StandInServer server = StandInServer.start(0, new File("stubs/content"));
        try {
            LogReporter.init(context, "http://127.0.0.1:" + server.port() + "/log", "user-1", "color", false);
            String body = null;
            long end = System.currentTimeMillis() + 10000;
            while (body == null && System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idle();
                LogReporter.attach(context);
                for (String received : server.received()) {
                    // Any received body that contains kept_log replaces body; other bodies leave
                    // it as it was.
                    body = received.contains("kept_log") ? received : body;
                }
                Thread.sleep(20);
            }
            assertTrue(body != null && body.contains("\"user_uuid\":\"user-1\""));
            assertTrue(body.matches(".*\"local_time\":\"\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d\".*"));
        } finally {
            server.stop();
        }
    }
}
