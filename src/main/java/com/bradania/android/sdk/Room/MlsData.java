/*
 * Room row caching one location answer per key, since key is the primary key.
 */
package com.bradania.android.sdk.Room;

import androidx.annotation.NonNull;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

/**
 * A cached network-location answer: the cell or Wi-Fi key it was asked for and the location JSON.
 */
@Entity(tableName = "MLSData")
public class MlsData {
    @PrimaryKey
    @NonNull
    public String key = "";

    public String loc;
}
