/*
 * Robolectric tests of the splash start-up. In the normal case, content comes as a zip from a
 * local HTTP server that serves files under stubs/content. The other tests cover an unreachable
 * server, a missing network that needs the retry button, the next-day achievement check, and the
 * MD5 of a missing file. The server and its URL properties are set up once for the class.
 * awaitNextActivity and logReceived both poll against a real-time deadline while driving the main
 * looper by hand, because the results arrive later than the call that starts the work.
 */
package com.evvelix.always.color;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.widget.TextView;

import com.evvelix.always.color.bean.CategoryBean;
import com.evvelix.always.color.util.AppDataStore;
import com.evvelix.always.color.util.ResourceApi;
import com.evvelix.color.common.util.Md5Util;
import com.evvelix.color.common.util.PrefsUtil;

import java.io.File;
import java.net.ServerSocket;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.android.controller.ActivityController;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class StartSplashActivityTest {
    private static StandInServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        // Port 0 lets the system pick a free port, and port() reads the chosen one back for the
        // URLs.
        server = StandInServer.start(0, new File("stubs/content"));
        System.setProperty("color.content.url", "http://127.0.0.1:" + server.port() + "/pic.zip");
        System.setProperty("color.log.url", "http://127.0.0.1:" + server.port() + "/log");
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
        System.clearProperty("color.content.url");
        System.clearProperty("color.log.url");
    }

    /** Drives the main looper until the splash starts an activity; null if none within 15 s. */
    private static Intent awaitNextActivity(ActivityController<SplashActivity> splash) throws Exception {
        // Real wall time bounds the loop. Meanwhile the looper's clock advances 100 ms on each
        // pass, so delayed posts such as a splash timer also come due.
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Intent next = shadowOf(splash.get()).getNextStartedActivity();
            if (next != null) {
                return next;
            }
            // The short real sleep gives work outside the main thread time to post its results.
            Thread.sleep(20);
        }
        return null;
    }

    private static List<String> categoryNames() {
        List<String> names = new ArrayList<>();
        for (CategoryBean bean : AppDataStore.getInstance().loadMainItems().Category) {
            names.add(bean.Name);
        }
        return names;
    }

    private static boolean logReceived(String part) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            // Each request body the server received is searched as plain text for the JSON
            // fragment.
            for (String body : server.received()) {
                if (body.contains(part)) {
                    return true;
                }
            }
            // Idling runs any main-thread posts that may be the ones that send the log.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        return false;
    }

    @Test
    public void serverZipThenStoredEtagGets304() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Intent next = awaitNextActivity(Robolectric.buildActivity(SplashActivity.class).setup());
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // The server's zip yields these three categories, while the bundled zip yields Animals and
        // Flowers, so this list shows which source was used.
        assertEquals(Arrays.asList("Mandala", "Ocean", "Portraits"), categoryNames());
        assertEquals(3, AppConfig.getInstance().getPictureData().Category.size());
        // The first open must have been stored as a positive timestamp.
        assertTrue((long) PrefsUtil.get(context, "first_open_app", 0L) > 0);
        // A 200 status in the posted log means the first fetch returned a full body.
        assertTrue(logReceived("\"config_status\":200"));

        // A second splash in the same test is expected to revalidate, and the log must show 304.
        // The categories must still come from the copy stored by the first fetch.
        next = awaitNextActivity(Robolectric.buildActivity(SplashActivity.class).setup());
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(logReceived("\"config_status\":304"));
        assertEquals(Arrays.asList("Mandala", "Ocean", "Portraits"), categoryNames());
    }

    @Test
    public void unreachableServerUsesBundledZip() throws Exception {
        // Binding port 0 and closing the socket at once leaves a port with no listener, so
        // connections to it are refused.
        try (ServerSocket socket = new ServerSocket(0)) {
            // The static URL field is overwritten directly, and the system property is not used
            // for this.
            ResourceApi.picZipUrl = "http://127.0.0.1:" + socket.getLocalPort() + "/pic.zip";
        }
        Intent next = awaitNextActivity(Robolectric.buildActivity(SplashActivity.class).setup());
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(Arrays.asList("Animals", "Flowers"), categoryNames());
        // The daily list read from the bundled content has two items.
        assertEquals(2, AppConfig.getInstance().loadDailyItems().size());
    }

    @Test
    public void noNetworkShowsRetryUntilClicked() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The original network is kept so that it can be restored before the retry. A null active
        // network reads as offline.
        NetworkInfo network = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
        // Three seconds of looper time pass without any activity being started. The loading view
        // instead shows the retry text.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertNull(shadowOf(splash.get()).getNextStartedActivity());
        assertEquals(View.VISIBLE, splash.get().findViewById(R.id.view_loading).getVisibility());
        assertEquals(context.getString(R.string.retry), ((TextView) splash.get().findViewById(R.id.text)).getText().toString());

        shadowOf(cm).setActiveNetworkInfo(network);
        splash.get().findViewById(R.id.retry_btn).performClick();
        // After the network is restored and retry is clicked, the same splash goes on to the main
        // screen.
        Intent next = awaitNextActivity(splash);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
    }

    /** AppConfig is instrumented here, so its clock is Robolectric's and the test sets the day. */
    @Test
    @Config(instrumentedPackages = "com.evvelix.always.color.AppConfig")
    public void reopenTheDayAfterAMonthEndIsANextDayOpen() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Calendar day = Calendar.getInstance();
        // The first open is stored at noon on a month's last day. Adding one day moves the clock
        // into the next month, where the day number drops, and the test still expects a next-day
        // open.
        day.set(2024, Calendar.JANUARY, 31, 12, 0, 0);
        PrefsUtil.put(context, "first_open_app", day.getTimeInMillis());
        day.add(Calendar.DAY_OF_MONTH, 1);
        SystemClock.setCurrentTimeMillis(day.getTimeInMillis());
        AppConfig.getInstance().checkNextDayAchievement();
        long end = System.currentTimeMillis() + 5000;
        // The achievement flag is written later than the check call, so the test polls it for up
        // to 5 seconds of real time.
        while (!(boolean) PrefsUtil.get(context, "has_send_achievement", false) && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        assertTrue((boolean) PrefsUtil.get(context, "has_send_achievement", false));
    }

    @Test
    public void missingFileHasNoMd5() {
        // A file that does not exist gives null instead of a hash.
        assertNull(Md5Util.fileMd5(new File("target/no-such-pic.zip")));
    }
}
