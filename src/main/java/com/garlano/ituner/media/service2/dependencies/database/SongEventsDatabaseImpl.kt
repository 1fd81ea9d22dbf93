/*
 * Builds one SongEventRecord spanning from the metadata start date to the current time and inserts
 * it through the given session. It marks the record as zapping when an action happened soon after
 * the metadata began.
 */
package com.garlano.ituner.media.service2.dependencies.database

import android.util.Log
import app.dataprovider.entity.DaoSession
import app.dataprovider.entity.SongEventRecord
import app.util.DateUtils
import java.util.Date
import java.util.concurrent.TimeUnit

private val TAG: String = SongEventsDatabaseImpl::class.java.simpleName

internal class SongEventsDatabaseImpl : SongEventsDatabase {

    /**
     * Performs the database operations for reporting a new SongEvent.
     */
    override fun reportEvent(daoSession: DaoSession,
                             radioId: Long,
                             songId: Long,
                             rawMetadata: String,
                             actionTaken: Boolean,
                             metadataStartDate: Date) {
        Log.d(TAG, "reporting event: radioId=$radioId  songId=$songId  actionTaken=$actionTaken  rawMetadata=$rawMetadata")
        val now = DateUtils.now()

        // Seconds are truncated: 15999 ms elapsed gives 15, which still counts as zapping, while
        // 16000 ms gives 16, which does not. A start date in the future yields a negative value
        // and also passes the check.
        val secondsDiff = TimeUnit.MILLISECONDS.toSeconds(now.time - metadataStartDate.time)
        val wasZapping = actionTaken && secondsDiff <= 15

        val event = SongEventRecord()
        event.radio = radioId
        event.song = songId
        event.setRawMetadata(rawMetadata)
        event.was_zapping = wasZapping
        event.setStartDate(DateUtils.format(metadataStartDate))
        event.setEndDate(DateUtils.format(now))

        daoSession.songEventRecordDao.insert(event)
    }
}
