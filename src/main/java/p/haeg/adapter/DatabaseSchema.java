/*
 * Supplies SQLite CREATE statements for three tables, and the names of those tables, as static
 * lists that are built on first use.
 */
package p.haeg.adapter;

import java.util.ArrayList;
import java.util.List;

public class DatabaseSchema {
    public static List<String> createStatements;
    public static List<String> tableNames;

    public static List<String> getCreateStatements() {
        // The list is rebuilt when it is null or empty, so a caller that clears the shared,
        // mutable list gets it refilled on the next call.
        if (createStatements == null || createStatements.isEmpty()) {
            createStatements = new ArrayList<>();
            // IF NOT EXISTS lets these statements run on every database open without failing on
            // tables that already exist; et, rt and bt default to -1, and the flags and counters
            // default to 0.
            createStatements.add("CREATE TABLE IF NOT EXISTS abnormal_table (_id INTEGER PRIMARY KEY AUTOINCREMENT, puuid TEXT NOT NULL, iuuid TEXT NOT NULL, cid TEXT, uid TEXT, adt INTEGER, adf INTEGER, adfc INTEGER, ab INTEGER, anv TEXT, clicked INTEGER DEFAULT 0, closed INTEGER DEFAULT 0, killed INTEGER DEFAULT 0, blocked INTEGER DEFAULT 0, blocked_triggers TEXT, clicks INTEGER DEFAULT 0, duration INTEGER, dt INTEGER, et INTEGER DEFAULT -1, rt INTEGER DEFAULT -1, bt INTEGER DEFAULT -1 );");
            createStatements.add("CREATE TABLE IF NOT EXISTS abnormal_agg_table (_id INTEGER PRIMARY KEY AUTOINCREMENT, guuid TEXT, cid TEXT, uid TEXT, adt INTEGER, adf INTEGER, adfc INTEGER, ads INTEGER DEFAULT 0, prev_seen INTEGER, last_seen INTEGER DEFAULT -1 );");
            createStatements.add("CREATE TABLE IF NOT EXISTS sample_table (_id INTEGER PRIMARY KEY AUTOINCREMENT, cid TEXT, adnid INTEGER, adf INTEGER, adfp INTEGER, adfc INTEGER, sample_time INTEGER DEFAULT 0 );");
        }
        return createStatements;
    }

    public static List<String> getTableNames() {
        // Built under the same rule as the statements and in the same order, so index i in both
        // lists names the same table.
        if (tableNames == null || tableNames.isEmpty()) {
            tableNames = new ArrayList<>();
            tableNames.add("abnormal_table");
            tableNames.add("abnormal_agg_table");
            tableNames.add("sample_table");
        }
        return tableNames;
    }
}
