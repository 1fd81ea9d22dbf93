/*
 * Groups the ORMLite-backed stores for syncable events into one sealed hierarchy, with one subtype
 * per kind of event. Each subtype binds an entity type and a snapshot type to
 * SyncableEventSdkDataOrmLiteDataSource and passes it a factory that builds an empty entity.
 * PhoneCall, Ping, LocationCell, Indoor and GlobalThroughput use the entity as its own snapshot
 * type. Video, Web and SpeedTest pair the entity with a separate syncable info type.
 */
package com.zalrobex.sdk.core.repository.sqlite.sdk.datasource

import android.content.Context
import com.zalrobex.sdk.core.repository.sqlite.sdk.SyncableEventSdkDataOrmLiteDataSource
import com.zalrobex.sdk.core.repository.sqlite.sdk.model.GlobalThroughputEntity
import com.zalrobex.sdk.core.repository.sqlite.sdk.model.IndoorEntity
import com.zalrobex.sdk.core.repository.sqlite.sdk.model.LocationCellEntity
import com.zalrobex.sdk.core.repository.sqlite.sdk.model.PhoneCallEntity
import com.zalrobex.sdk.core.repository.sqlite.sdk.model.PingEntity
import com.zalrobex.sdk.core.repository.sqlite.sdk.model.SpeedTestEntity
import com.zalrobex.sdk.core.repository.sqlite.sdk.model.SyncableEntity
import com.zalrobex.sdk.core.repository.sqlite.sdk.model.VideoEntity
import com.zalrobex.sdk.core.repository.sqlite.sdk.model.WebEntity
import com.zalrobex.weplansdk.Datable
import com.zalrobex.weplansdk.LocationCellKpi
import com.zalrobex.weplansdk.LocationCellRepository
import com.zalrobex.weplansdk.SdkSubscription
import com.zalrobex.weplansdk.SpeedTestSyncableInfo
import com.zalrobex.weplansdk.VideoSyncableInfo
import com.zalrobex.weplansdk.WebSyncableInfo

/**
 * ENTITY must be a SyncableEntity of SNAPSHOT, and SNAPSHOT must be Datable. entityCreator reaches
 * the base class as a function rather than an instance, so every call to it can yield a fresh
 * ENTITY.
 */
sealed class SyncableEventDataSource<ENTITY : SyncableEntity<SNAPSHOT>, SNAPSHOT : Datable>(
    context: Context,
    entityCreator: () -> ENTITY
) : SyncableEventSdkDataOrmLiteDataSource<ENTITY, SNAPSHOT>(context, entityCreator) {

    class PhoneCall(context: Context):
        SyncableEventDataSource<PhoneCallEntity, PhoneCallEntity>(
            context,
            { PhoneCallEntity() }
        )

    /**
     * Declared abstract, so only a subclass of Ping can be instantiated. That subclass inherits
     * the PingEntity factory fixed here.
     */
    abstract class Ping(context: Context):
        SyncableEventDataSource<PingEntity, PingEntity>(
            context,
            { PingEntity() }
        )

    /**
     * Rows are stored as VideoEntity but typed as VideoSyncableInfo snapshots, the same split that
     * Web and SpeedTest make with their own info types.
     */
    class Video(context: Context):
        SyncableEventDataSource<VideoEntity, VideoSyncableInfo>(
            context,
            { VideoEntity() }
        )

    class Web(context: Context):
        SyncableEventDataSource<WebEntity, WebSyncableInfo>(
            context,
            { WebEntity() }
        )

    class SpeedTest(context: Context):
        SyncableEventDataSource<SpeedTestEntity, SpeedTestSyncableInfo>(
            context,
            { SpeedTestEntity() }
        )

    /**
     * Adds LocationCellRepository on top of the shared storage. Storage of LocationCellEntity rows
     * comes from the base class. getLatest stays abstract, so a subclass must supply the lookup.
     */
    abstract class LocationCell(context: Context):
        SyncableEventDataSource<LocationCellEntity, LocationCellEntity>(
            context,
            { LocationCellEntity() }
        ), LocationCellRepository {

        // Returns null when no matching record is found for the subscription, the time window, the
        // cell and the geohash.
        abstract override fun getLatest(
            sdkSubscription: SdkSubscription,
            startMillis: Long,
            endMillis: Long,
            cellId: Long,
            geohash: String
        ): LocationCellKpi?
    }

    class Indoor(context: Context):
        SyncableEventDataSource<IndoorEntity, IndoorEntity>(
            context,
            { IndoorEntity() }
        )

    class GlobalThroughput(context: Context):
        SyncableEventDataSource<GlobalThroughputEntity, GlobalThroughputEntity>(
            context,
            { GlobalThroughputEntity() }
        )

}
