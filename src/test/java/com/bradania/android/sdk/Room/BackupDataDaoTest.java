/*
 * Exercises the backup-data DAO on an in-memory Room database. It checks that rows are found by
 * type, that the newest debug counter is picked, and that rows can be pruned by age and by type.
 */
package com.bradania.android.sdk.Room;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import androidx.room.Room;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BackupDataDaoTest {

    /**
     * Builds a row with only type, timestamp and data set.
     */
    private static BackupData row(String type, long timestamp, String data) {
        BackupData row = new BackupData();
        row.type = type;
        row.timestamp = timestamp;
        row.data = data;
        return row;
    }

    @Test
    public void storedResultsAreFoundByTypeAndOldOnesArePruned() {
        // In memory, without the multi-instance service binding, so no database outlives the test.
        AppDatabase db = Room.inMemoryDatabaseBuilder(RuntimeEnvironment.getApplication(), AppDatabase.class)
                .allowMainThreadQueries().build();
        BackupDataDao dao = db.backupDataDao();
        // Three rows at timestamps 100, 200 and 300, each of a different type.
        dao.insert(row("logC", 100L, "{\"a\":1}"), row("logS", 200L, "{\"b\":2}"), row("debugCounters", 300L, "{}"));

        List<BackupData> logC = dao.getByType("logC");
        assertEquals(1, logC.size());
        assertEquals("{\"a\":1}", logC.get(0).data);
        assertEquals(300L, dao.getLatestDebugCounter().timestamp);

        // With the cut at 150 only the row at 100 is older, so two of the three rows remain.
        dao.deleteOlderThan(150L);
        assertEquals(2, dao.getAll().size());
        // This removes the debugCounters row at 300 and leaves only the logS row at 200.
        dao.deleteDebugCounters();
        assertNull(dao.getLatestDebugCounter());
        assertEquals(1, dao.getAll().size());
        db.close();
    }
}
