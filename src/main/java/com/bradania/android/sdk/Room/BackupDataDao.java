/*
 * Room DAO contract for BackupData rows. Inserts and deletes take varargs, so one call can handle
 * several rows, and several queries select by type or timestamp.
 */
package com.bradania.android.sdk.Room;

import java.util.List;

/**
 * Access to the BackupData table; BackupDataDaoImpl holds the queries.
 */
public interface BackupDataDao {
    void insert(BackupData... items);

    void delete(BackupData... items);

    void deleteByType(String type);

    void deleteOlderThan(long timestamp);

    void deleteDebugCounters();

    List<BackupData> getAll();

    List<BackupData> getByType(String type);

    List<BackupData> getPassiveLogsAfter(Long timestamp);

    BackupData getLatestDebugCounter();
}
