/*
 * Defines the table rebuilds run as database normalization changes, one class per entity. Each
 * class supplies only two things: a factory for an empty entity, and parse, which fills a new
 * entity from the cursor's current row with readColumns. Both go to the shared migration base
 * along with the connection source and database.
 */
package com.zalrobex.weplansdk

import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import com.zalrobex.sdk.core.database.sdk.changes.WeplanSdkDatabaseChange.AbstractEntityMigration
import com.zalrobex.sdk.core.repository.sqlite.sdk.model.CellDataEntity
import com.zalrobex.sdk.core.repository.sqlite.sdk.model.GlobalThroughputEntity
import com.zalrobex.sdk.core.repository.sqlite.sdk.model.IndoorEntity
import com.zalrobex.sdk.core.repository.sqlite.sdk.model.LocationCellEntity
import com.zalrobex.sdk.core.repository.sqlite.sdk.model.PhoneCallEntity
import com.zalrobex.sdk.core.repository.sqlite.sdk.model.PingEntity
import com.zalrobex.sdk.core.repository.sqlite.sdk.model.ScanWifiSnapshotEntity
import com.zalrobex.sdk.core.repository.sqlite.sdk.model.readColumns
import com.j256.ormlite.support.ConnectionSource

/*
 * The table rebuilds of the SDK database's normalization changes: each old row is read back,
 * column by column, into a fresh entity of the table and stored in the table recreated from the
 * entity's current mapping.
 */

class CellDataNormalization(connectionSource: ConnectionSource, database: SQLiteDatabase) :
    AbstractEntityMigration<CellDataEntity, CellDataEntity, CellDataEntity>(connectionSource, database, { CellDataEntity() }) {
    // A fresh entity for each row, so no value carries over from the row before.
    override fun parse(cursor: Cursor): CellDataEntity? = CellDataEntity().readColumns(cursor)
}

/**
 * As in every class here, the three type arguments are the same entity class.
 */
class WifiNormalization(connectionSource: ConnectionSource, database: SQLiteDatabase) :
    AbstractEntityMigration<ScanWifiSnapshotEntity, ScanWifiSnapshotEntity, ScanWifiSnapshotEntity>(connectionSource, database, { ScanWifiSnapshotEntity() }) {
    // readColumns comes from the entity model package, so a change to the table's columns belongs
    // there, not here.
    override fun parse(cursor: Cursor): ScanWifiSnapshotEntity? = ScanWifiSnapshotEntity().readColumns(cursor)
}

/**
 * The type arguments, the factory lambda and parse all name IndoorEntity, so a change of entity
 * must touch all three together.
 */
class IndoorNormalization(connectionSource: ConnectionSource, database: SQLiteDatabase) :
    AbstractEntityMigration<IndoorEntity, IndoorEntity, IndoorEntity>(connectionSource, database, { IndoorEntity() }) {
    override fun parse(cursor: Cursor): IndoorEntity? = IndoorEntity().readColumns(cursor)
}

/**
 * A new table follows the same shape: take the connection source and database, pass the entity's
 * no-argument constructor as the factory, and parse through readColumns.
 */
class GlobalThroughputNormalization(connectionSource: ConnectionSource, database: SQLiteDatabase) :
    AbstractEntityMigration<GlobalThroughputEntity, GlobalThroughputEntity, GlobalThroughputEntity>(connectionSource, database, { GlobalThroughputEntity() }) {
    override fun parse(cursor: Cursor): GlobalThroughputEntity? = GlobalThroughputEntity().readColumns(cursor)
}

/**
 * connectionSource is ORMLite's and database is Android's SQLiteDatabase; both are passed to the
 * base unchanged.
 */
class PingNormalization(connectionSource: ConnectionSource, database: SQLiteDatabase) :
    AbstractEntityMigration<PingEntity, PingEntity, PingEntity>(connectionSource, database, { PingEntity() }) {
    override fun parse(cursor: Cursor): PingEntity? = PingEntity().readColumns(cursor)
}

/** Rebuilds the location cell table. */
class LocationCellNormalization(connectionSource: ConnectionSource, database: SQLiteDatabase) :
    AbstractEntityMigration<LocationCellEntity, LocationCellEntity, LocationCellEntity>(connectionSource, database, { LocationCellEntity() }) {
    override fun parse(cursor: Cursor): LocationCellEntity? = LocationCellEntity().readColumns(cursor)
}

/** Rebuilds the phone call table. */
class PhoneCallNormalization(connectionSource: ConnectionSource, database: SQLiteDatabase) :
    AbstractEntityMigration<PhoneCallEntity, PhoneCallEntity, PhoneCallEntity>(connectionSource, database, { PhoneCallEntity() }) {
    override fun parse(cursor: Cursor): PhoneCallEntity? = PhoneCallEntity().readColumns(cursor)
}
