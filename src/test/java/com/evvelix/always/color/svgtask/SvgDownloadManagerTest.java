/*
 * Drives the SvgDownloadManager singleton against the server StartRunner starts on stubs/content.
 * A test adds a recorder listener, starts a task for an item(), polls with await until a result
 * arrives, and then checks the files on disk. The listener is removed in finally because the
 * manager outlives the test, and a leftover listener would keep adding to an old list.
 */
package com.evvelix.always.color.svgtask;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.evvelix.always.color.bean.ItemInfo;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import com.evvelix.always.color.start.StartRunner;

/**
 * The .bin download from the stand-in content server.
 */
@RunWith(StartRunner.class)
public class SvgDownloadManagerTest {
    /**
     * A file named UUID + ".bin" must exist under stubs/content, because the first test compares
     * the download with it byte for byte.
     */
    public static final String UUID = "d2000001-0000-4000-8000-000000000001";

    public static ItemInfo item(String uuid) {
        ItemInfo item = new ItemInfo();
        item.Uuid = uuid;
        // Art_data is the file name requested; the uuid missing has no such file under
        // stubs/content, which gives the 404 case.
        item.Art_data = uuid + ".bin";
        item.Art_type = "svg";
        item.Art_cover_preview_l = uuid + "_cover.png";
        item.Art_complete_preview_l = uuid + ".png";
        return item;
    }

    /** Waits, running the main looper, until the condition holds (at most 20 s). */
    public static void await(java.util.function.BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        // Each round runs what is queued on the main looper and then sleeps 20 ms so other threads
        // can progress, giving about 1000 rounds in 20 s; the final assertTrue turns a timeout
        // into a failure.
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue("timed out", condition.getAsBoolean());
    }

    /** A listener that records the uuid of each finished download ("" for a failure). */
    public static SvgDownloadManager.DownloadListener recorder(List<String> results) {
        return new SvgDownloadManager.DownloadListener() {
            @Override
            public void onResult(String uuid, String filePath) {
                results.add(uuid);
            }

            @Override
            public void onProgress(String uuid, int progress) {
            }
        };
    }

    @Test
    public void aBinAnsweredWith200IsSavedAndA404IsAFailure() throws Exception {
        // synchronizedList because listener calls may add results while await reads the list.
        List<String> results = Collections.synchronizedList(new ArrayList<>());
        SvgDownloadManager.DownloadListener listener = recorder(results);
        SvgDownloadManager manager = SvgDownloadManager.getInstance();
        manager.addListener(listener);
        try {
            manager.startTask(item(UUID));
            await(() -> results.contains(UUID));
            assertArrayEquals(Files.readAllBytes(new File("stubs/content", UUID + ".bin").toPath()),
                    Files.readAllBytes(SvgDownloadManager.getBinFile(UUID).toPath()));

            manager.startTask(item("missing"));
            // The list starts empty in this test, so an empty string can only come from the
            // missing task.
            await(() -> results.contains(""));
            assertFalse(results.contains("missing"));
            assertFalse(SvgDownloadManager.getBinFile("missing").exists());
        } finally {
            manager.removeListener(listener);
        }
    }

    @Test
    public void aFileThatCannotBeWrittenIsAFailure() throws Exception {
        String uuid = "d2000002-0000-4000-8000-000000000002";
        // A directory already sitting at the .temp path keeps the download from writing there;
        // mkdirs returning true shows the directory was made by this test.
        assertTrue(new File(SvgDownloadManager.getBinFile(uuid).getPath() + ".temp").mkdirs());
        List<String> results = Collections.synchronizedList(new ArrayList<>());
        SvgDownloadManager.DownloadListener listener = recorder(results);
        SvgDownloadManager manager = SvgDownloadManager.getInstance();
        manager.addListener(listener);
        try {
            manager.startTask(item(uuid));
            await(() -> results.contains(""));
            assertFalse(results.contains(uuid));
            assertFalse(SvgDownloadManager.getBinFile(uuid).exists());
        } finally {
            manager.removeListener(listener);
        }
    }
}
