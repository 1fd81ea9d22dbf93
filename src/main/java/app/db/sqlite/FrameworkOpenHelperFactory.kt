/*
 * Supplies FrameworkSqliteDatabase to androidx SQLite callers: each create call returns a new
 * instance built from the configuration's context, name, callback, no-backup and
 * data-loss-on-recovery settings.
 */
package app.db.sqlite

import androidx.sqlite.db.SupportSQLiteOpenHelper

class FrameworkOpenHelperFactory : SupportSQLiteOpenHelper.Factory {

    override fun create(configuration: SupportSQLiteOpenHelper.Configuration): SupportSQLiteOpenHelper {
        return FrameworkSqliteDatabase(
            configuration.context,
            configuration.name,
            configuration.callback,
            configuration.useNoBackupDirectory,
            configuration.allowDataLossOnRecovery
        )
    }

}
