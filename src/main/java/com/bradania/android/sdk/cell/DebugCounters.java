/*
 * Plain holder of nine counters, three kinds of count for each of three log kinds, with getters,
 * setters and three summary strings.
 */
package com.bradania.android.sdk.cell;

/**
 * Counts of results stored, sent and dropped per log kind (speed, passive, command), kept as one
 * JSON row in the backup table.
 */
public class DebugCounters {

    /**
     * One constant per counter field, in the same order as the fields.
     */
    public enum ClearLogType {
        DB_LOG_S, DB_LOG_PM, DB_LOG_C,
        SENT_LOG_S, SENT_LOG_PM, SENT_LOG_C,
        DB_CLEAR_LOG_S, DB_CLEAR_LOG_C, DB_CLEAR_LOG_PM
    }

    private long dbLogS;
    private long dbLogPm;
    private long dbLogC;
    private long sentLogS;
    private long sentLogPm;
    private long sentLogC;
    private long dbClearLogS;
    private long dbClearLogC;
    private long dbClearLogPm;

    /**
     * Setters overwrite; nothing here increments, so callers read a value, add to it and set it
     * back.
     */
    public long getDbLogS() { return dbLogS; }
    public void setDbLogS(long value) { dbLogS = value; }
    public long getDbLogPm() { return dbLogPm; }
    public void setDbLogPm(long value) { dbLogPm = value; }
    public long getDbLogC() { return dbLogC; }
    public void setDbLogC(long value) { dbLogC = value; }
    public long getSentLogS() { return sentLogS; }
    public void setSentLogS(long value) { sentLogS = value; }
    public long getSentLogPm() { return sentLogPm; }
    public void setSentLogPm(long value) { sentLogPm = value; }
    public long getSentLogC() { return sentLogC; }
    public void setSentLogC(long value) { sentLogC = value; }
    public long getDbClearLogS() { return dbClearLogS; }
    public void setDbClearLogS(long value) { dbClearLogS = value; }
    public long getDbClearLogC() { return dbClearLogC; }
    public void setDbClearLogC(long value) { dbClearLogC = value; }
    public long getDbClearLogPm() { return dbClearLogPm; }
    public void setDbClearLogPm(long value) { dbClearLogPm = value; }

    /** Stored counts as "S-PM-C". */
    public String getStoredCounts() {
        // Example: dbLogS 3, dbLogPm 0 and dbLogC 12 give "3-0-12".
        return dbLogS + "-" + dbLogPm + "-" + dbLogC;
    }

    /** Sent counts as "S-PM-C". */
    public String getSentCounts() {
        return sentLogS + "-" + sentLogPm + "-" + sentLogC;
    }

    /** Dropped counts as "S-PM-C". */
    public String getDroppedCounts() {
        // Follows the S-PM-C order of the other two strings, not the S-C-PM order of the clear
        // fields and enum constants.
        return dbClearLogS + "-" + dbClearLogPm + "-" + dbClearLogC;
    }
}
