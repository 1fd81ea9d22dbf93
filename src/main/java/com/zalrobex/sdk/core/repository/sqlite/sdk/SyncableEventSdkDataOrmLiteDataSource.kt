package com.zalrobex.sdk.core.repository.sqlite.sdk

import android.content.Context
import com.zalrobex.sdk.core.repository.sqlite.sdk.model.SyncableEntity
import com.zalrobex.weplansdk.Datable
import com.zalrobex.weplansdk.SdkEventRepository
import com.zalrobex.weplansdk.SdkSubscription

/**
 * Default SDK Data Source.
 * Contract to provide standardized functionalities to SQLITE Data Sources with a createdAt epoch millis column (timestamp)
 */
abstract class SyncableEventSdkDataOrmLiteDataSource<RAW : SyncableEntity<SNAPSHOT>, SNAPSHOT : Datable>(
    context: Context,
    private val createModelInstance: () -> RAW
) : SyncableSdkDataOrmLiteDataSource<RAW, SNAPSHOT>(context, createModelInstance().javaClass),
    SdkEventRepository<RAW, SNAPSHOT> {

    /**
     * Builds a fresh entity per snapshot, so every call inserts a new row.
     */
    override fun save(snapshot: SNAPSHOT, sdkSubscription: SdkSubscription) {
        createModelInstance().apply {
            // Subscription id and shared snapshot fields are set before the type-specific data.
            setCommonInfo(sdkSubscription.subscriptionId, snapshot)
            setCustomData(snapshot)
        }.also {
            saveRaw(it)
        }
    }
}
