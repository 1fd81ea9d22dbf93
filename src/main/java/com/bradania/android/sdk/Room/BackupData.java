/*
 * Room row of the BackupData table. type tags the kind of row, such as "logA", and data holds its
 * text.
 */
package com.bradania.android.sdk.Room;

import androidx.room.Entity;
import androidx.room.PrimaryKey;

/**
 * A stored result waiting to be sent, or SDK state: a type tag, the time it was stored and its
 * text payload.
 */
@Entity(tableName = "BackupData")
public class BackupData {
    @PrimaryKey(autoGenerate = true)
    public long id;

    public long timestamp;

    public String type;

    public String data;
}
