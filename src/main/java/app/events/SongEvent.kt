/*
 * Records one row per song event, storing radio, song, raw metadata, volume flag and the span from
 * metadata start to now, and reads rows back through getters. The zapping flag is decided once at
 * insert time from the action flag and the elapsed time.
 */
package app.events

import android.util.Log
import app.dataprovider.entity.DaoSession
import app.dataprovider.entity.SongEventRecord
import app.util.DateUtils
import java.util.Date
import java.util.concurrent.TimeUnit

class SongEvent(private val event: SongEventRecord) {

    val songTitle: String? get() = event.songTitle
    val artistName: String? get() = event.artistName
    val radioId: Long get() = event.radio.toLong()
    val songId: Long get() = event.song.toLong()
    val albumName: String? get() = event.albumName
    val wasZapping: Boolean get() = event.was_zapping
    val isIncreasedVolume: Boolean get() = event.increased_volume

    companion object {
        fun insertEvent(daoSession: DaoSession, radioId: Long, songId: Long, rawMetadata: String, actionTaken: Boolean, increasedVolume: Boolean, metadataStartDate: Date) {
            // Logs the raw metadata at debug level on every call.
            Log.d("AppSongEvent", "reporting event: radioId=$radioId  songId=$songId  actionTaken=$actionTaken  increasedVolume=$increasedVolume  rawMetadata=$rawMetadata")

            val finishDate = DateUtils.now()
            val diffMs: Long = finishDate.time - metadataStartDate.time
            // toSeconds truncates, so 15,900 ms counts as 15 seconds.
            val durationSeconds = TimeUnit.MILLISECONDS.toSeconds(diffMs)
            // Zapping needs both an action and 15 seconds or less: an action after 12 s gives
            // true, after 20 s false; without an action it is always false.
            val canConsiderZapping = actionTaken && durationSeconds <= 15

            val entity = SongEventRecord()
            entity.setRadio(radioId)
            entity.setSong(songId)
            entity.setRawMetadata(rawMetadata)
            entity.setWas_zapping(canConsiderZapping)
            entity.setIncreased_volume(increasedVolume)
            entity.setStartDate(DateUtils.format(metadataStartDate))
            entity.setEndDate(DateUtils.format(finishDate))

            daoSession.songEventRecordDao.insert(entity)
        }

        fun deleteAll(session: DaoSession) {
            session.songEventRecordDao.deleteAll()
        }

        fun getAll(session: DaoSession): List<SongEvent>? {
            // Each row is wrapped directly; null items are not filtered here.
            return session.songEventRecordDao.loadAll()?.map { SongEvent(it) }
        }
    }
}
