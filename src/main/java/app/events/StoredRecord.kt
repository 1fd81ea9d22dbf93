/*
 * Writes podcast episode rows and reads them back as snapshots whose values are copied when each
 * wrapper is built. insertTimedEpisode needs both the added and updated dates and stores a
 * duration with success true; insertEpisode needs only the added date, uses it as the end when the
 * updated date is missing, stores no duration and marks the row unsuccessful.
 */
package app.events

import app.dataprovider.entity.DaoSession
import app.dataprovider.entity.EpisodeRecord
import app.util.DateUtils

class StoredRecord private constructor(entity: EpisodeRecord) {

    val id: Long = entity.id.toLong()
    val songId: Long? = entity.songId
    val radioId: Long? = entity.radioId
    val streamId: Long? = entity.streamId
    val artistName: String? = entity.artistName
    val songTitle: String? = entity.songTitle
    val isSuccessful: Boolean? = entity.successful

    companion object {
        fun insertTimedEpisode(episode: PodcastEpisode, daoSession: DaoSession, timeMs: Long) {
            val startTimestamp: String? = episode.addedDate?.let { DateUtils.format(it) }
            val endTimestamp: String? = episode.updatedDate?.let { DateUtils.format(it) }
            // Either date missing means nothing is written.
            if (startTimestamp == null) return
            if (endTimestamp == null) return

            val entity = EpisodeRecord()

            entity.setPodcastId(episode.podcastId)
            entity.setEpisodeId(episode.episodeId)

            // Integer division truncates: 90,500 ms is stored as 90.
            entity.setDuration(timeMs / 1000) // Time in seconds

            entity.setStartDate(startTimestamp)
            entity.setEndDate(endTimestamp)
            entity.setSuccessful(true)

            daoSession.episodeRecordDao.insertOrReplace(entity)
        }

        fun insertEpisode(episode: PodcastEpisode, daoSession: DaoSession) {
            val startTimestamp: String? = episode.addedDate?.let { DateUtils.format(it) }
            // The Elvis fallback makes the end equal the start when only the added date exists.
            val endTimestamp: String? = episode.updatedDate?.let { DateUtils.format(it) } ?: startTimestamp
            if (startTimestamp == null) return

            val entity = EpisodeRecord()

            entity.setPodcastId(episode.podcastId)
            entity.setEpisodeId(episode.episodeId)

            entity.setSuccessful(false)

            entity.setStartDate(startTimestamp)
            entity.setEndDate(endTimestamp)

            daoSession.episodeRecordDao.insertOrReplace(entity)
        }

        fun getAll(session: DaoSession): List<StoredRecord> {
            // Unlike the other wrappers, this returns an empty list rather than null when the DAO
            // returns null.
            return session.episodeRecordDao.loadAll()?.mapNotNull { item -> item?.let { StoredRecord(it) } }
                ?: emptyList()
        }

        fun deleteAll(session: DaoSession) {
            session.episodeRecordDao.deleteAll()
        }
    }
}
