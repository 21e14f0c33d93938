/*
 * Exercises the RecordRepository singleton on Robolectric's application. Each test re-runs init in
 * setUp, saves RecordEntity values built by record(), and reads them back by uuid, in
 * modified-time order or as started records. The upgrade test rewrites the RECORD table in a
 * version-1 layout and calls init again, so the old row must survive with its columns mapped to
 * the new fields.
 */
package com.evvelix.always.color.storage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.evvelix.always.color.storage.model.RecordEntity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RecordsRepositoryTest {
    /**
     * getInstance returns the shared repository, so setUp's init is what ties it to the current
     * test's application.
     */
    private final RecordRepository repo = RecordRepository.getInstance();

    @Before
    public void setUp() {
        repo.init(RuntimeEnvironment.getApplication());
    }

    /**
     * Arguments follow the getter order checked in savedRecordIsReadBackByUuidWithEveryField,
     * after a null id: name, title, expected count 3, uuid, modified time, image path, game mode,
     * colour indexes, labels, tag, source, score 1, width 640 and height 480.
     */
    private static RecordEntity record(String uuid, long time, String gameMode) {
        return new RecordEntity(null, "name-" + uuid, "title", 3, uuid, time, "/files/" + uuid + ".png",
                gameMode, new ArrayList<>(Arrays.asList(1, 2)), new ArrayList<>(Arrays.asList("p1", "p2", "p3")),
                "tag", "source", 1, 640, 480);
    }

    @Test
    public void savedRecordIsReadBackByUuidWithEveryField() {
        repo.saveRecord(record("a", 100L, "complete"));

        RecordEntity read = repo.getRecordByUuid("a");
        // 100L makes the boxed value a Long, since Integer 100 never equals Long 100 in
        // List.equals; the Arrays.asList lists equal the stored lists because List equality
        // compares elements only.
        List<Object> expected = Arrays.asList("name-a", "title", 3, "a", 100L, "/files/a.png", "complete",
                Arrays.asList(1, 2), Arrays.asList("p1", "p2", "p3"), "tag", "source", 1, 640, 480);
        List<Object> actual = Arrays.asList(read.getName(), read.getTitle(), read.getExpectedCount(),
                read.getUuid(), read.getModifiedTime(), read.getImgPath(), read.getGameMode(),
                read.getColorIndexes(), read.getLabels(), read.getTag(), read.getSource(), read.getScore(),
                read.getWidth(), read.getHeight());
        assertEquals(expected, actual);
    }

    @Test
    public void savingTheSameUuidAgainUpdatesTheStoredRow() {
        repo.saveRecord(record("a", 100L, "progress"));
        RecordEntity again = record("a", 200L, "complete");
        repo.saveRecord(again);

        // A single row after two saves of uuid a shows the second save updated the row rather than
        // inserting one.
        assertEquals(1, repo.getRecordsByModifiedTime().size());
        RecordEntity read = repo.getRecordByUuid("a");
        assertEquals("complete", read.getGameMode());
        // again was built with a null id, so this passes only if saveRecord writes the stored id
        // back onto the entity it was given.
        assertEquals(again.getId(), read.getId());
    }

    @Test
    public void listsNewestFirstAndStartedRecordsSkipUnstartedPictures() {
        repo.saveRecord(record("old", 100L, "progress"));
        repo.saveRecord(record("new", 300L, "complete"));
        repo.saveRecord(record("blank", 200L, "empty"));

        // Times 300, 200 and 100 give new, blank, old; getStartedRecords drops blank, the only
        // record whose game mode is empty.
        assertEquals(Arrays.asList("new", "blank", "old"), uuids(repo.getRecordsByModifiedTime()));
        assertEquals(Arrays.asList("new", "old"), uuids(repo.getStartedRecords()));
    }

    @Test
    public void deletedRecordIsGone() {
        repo.saveRecord(record("a", 100L, "progress"));
        repo.deleteRecord(repo.getRecordByUuid("a"));

        assertNull(repo.getRecordByUuid("a"));
    }

    @Test
    public void upgradeFromVersionOneKeepsTheRows() {
        Context context = RuntimeEnvironment.getApplication();
        // The file name must match the repository's database, else this edits a separate file;
        // DROP TABLE without IF EXISTS needs the RECORD table that setUp's init created.
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(context.getDatabasePath("poly_data.db"), null);
        old.execSQL("DROP TABLE RECORD");
        old.execSQL("CREATE TABLE \"RECORD\" (\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT, \"UUID\" TEXT,"
                + " \"MODIFIED_TIME\" INTEGER, \"SVG_PROGRESS\" TEXT, \"TOTAL_COUNT\" INTEGER NOT NULL,"
                + " \"MAGIC\" INTEGER NOT NULL, \"WIDTH\" INTEGER NOT NULL, \"HEIGHT\" INTEGER NOT NULL)");
        old.execSQL("INSERT INTO RECORD (UUID, MODIFIED_TIME, SVG_PROGRESS, TOTAL_COUNT, MAGIC, WIDTH, HEIGHT)"
                + " VALUES (?, ?, ?, ?, ?, ?, ?)", new Object[]{"kept", 5L, "[\"p1\"]", 4, 0, 10, 20});
        // The file is marked version 1 so the next init opens an older schema; the row must then
        // come back with SVG_PROGRESS as labels, TOTAL_COUNT as expected count and HEIGHT as
        // height.
        old.setVersion(1);
        old.close();

        repo.init(context);

        RecordEntity read = repo.getRecordByUuid("kept");
        assertEquals(Arrays.asList("p1"), read.getLabels());
        assertEquals(4, read.getExpectedCount());
        assertEquals(20, read.getHeight());
    }

    private static List<String> uuids(List<RecordEntity> records) {
        List<String> uuids = new ArrayList<>();
        for (RecordEntity r : records) {
            uuids.add(r.getUuid());
        }
        return uuids;
    }
}
