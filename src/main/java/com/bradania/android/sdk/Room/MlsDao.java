/*
 * Room DAO contract for cached MLSData rows, looked up by key.
 */
package com.bradania.android.sdk.Room;

/**
 * Access to the MLSData table; MlsDaoImpl holds the queries.
 */
public interface MlsDao {
    void insert(MlsData... locs);

    MlsData findByKey(String key);
}
