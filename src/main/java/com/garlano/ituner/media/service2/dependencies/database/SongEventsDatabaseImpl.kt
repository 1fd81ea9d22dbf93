package com.garlano.ituner.media.service2.dependencies.database

import android.util.Log
import com.garlano.mytuner.dataprovider.db.greendao.DaoSession
import com.garlano.mytuner.dataprovider.db.greendao.GDAOAppSongEvent
import com.garlano.mytuner.dataprovider.helpers.DateTimeHelpers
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
        val now = DateTimeHelpers.getCurrentDate()

        // Elapsed seconds since the metadata started, truncated; e.g. 15900 ms gives 15.
        val secondsDiff = TimeUnit.MILLISECONDS.toSeconds(now.time - metadataStartDate.time)
        // Counts as zapping only when the user acted within 15 seconds; 15 s exactly still counts,
        // 16 s does not.
        val wasZapping = actionTaken && secondsDiff <= 15

        val event = GDAOAppSongEvent()
        event.radio = radioId
        event.song = songId
        event.metadata = rawMetadata
        event.was_zapping = wasZapping
        // Both dates use the server format; end_date is the moment of reporting.
        event.start_date = DateTimeHelpers.formatDateToServer(metadataStartDate)
        event.end_date = DateTimeHelpers.formatDateToServer(now)

        daoSession.getGDAOAppSongEventDao().insert(event)
    }
}
