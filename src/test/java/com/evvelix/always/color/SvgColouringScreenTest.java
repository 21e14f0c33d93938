/*
 * One test, run by StartRunner, opens a picture in the same order as the home grid. It starts the
 * download through the SvgDownloadManager singleton, opens SvgActivity with the item, and waits
 * until the screen finishes. A listener from SvgDownloadManagerTest records the uuids reported to
 * it, so the recorded list counts the fetches. The listener is removed in finally because the
 * singleton outlives this test.
 */
package com.evvelix.always.color;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.os.Bundle;

import com.evvelix.always.color.bean.ItemInfo;
import com.evvelix.always.color.svgtask.SvgDownloadManager;
import com.evvelix.always.color.svgtask.SvgDownloadManagerTest;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import com.evvelix.always.color.start.StartRunner;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/**
 * Opening a picture as the home grid does: the download is started, then the colouring screen.
 * The stand-in cipher decodes nothing, so the screen fetches the file once more and then closes
 * with svg_decrypt_failed.
 */
@RunWith(StartRunner.class)
public class SvgColouringScreenTest {


    @Test
    public void aPictureThatDecodesToNothingIsFetchedOnceMoreThenTheScreenCloses() throws Exception {
        String uuid = SvgDownloadManagerTest.UUID;
        ItemInfo item = SvgDownloadManagerTest.item(uuid);
        List<String> results = Collections.synchronizedList(new ArrayList<>());
        SvgDownloadManager.DownloadListener counter = SvgDownloadManagerTest.recorder(results);
        // The listener is added before startTask, so the first fetch's report cannot be missed.
        SvgDownloadManager.getInstance().addListener(counter);

        SvgDownloadManager.getInstance().startTask(item);
        Bundle bundle = new Bundle();
        // The item goes into a Bundle under "itemInfo", and that Bundle is the "args" extra.
        bundle.putParcelable("itemInfo", item);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SvgActivity.class).putExtra("args", bundle);
        ActivityController<SvgActivity> controller = Robolectric.buildActivity(SvgActivity.class, intent).setup();
        try {
            // Blocks until the activity marks itself finishing.
            SvgDownloadManagerTest.await(() -> controller.get().isFinishing());

            assertEquals(RuntimeEnvironment.getApplication().getString(R.string.svg_decrypt_failed),
                    ShadowToast.getTextOfLatestToast());
            // The list holds the uuid twice: once for the download started here and once for the
            // fetch the screen makes after decoding fails.
            assertEquals(Collections.nCopies(2, uuid), results);
            // The local .bin equals the served copy byte for byte, so the second fetch left a
            // complete file.
            assertArrayEquals(Files.readAllBytes(new File("stubs/content", uuid + ".bin").toPath()),
                    Files.readAllBytes(SvgDownloadManager.getBinFile(uuid).toPath()));
        } finally {
            SvgDownloadManager.getInstance().removeListener(counter);
        }
    }
}
