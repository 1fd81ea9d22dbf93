/*
 * Stores pending target rows built from a playback wrapper and exposes stored rows through
 * read-only getters. Both insert paths return early when the stream id is -1 or has no
 * SessionTarget, then refresh the wrapper, format its start, end and metadata start dates into
 * keys, and insertOrReplace the row. insertMetadata writes only when the wrapper has metadata,
 * storing the given title and artist with success false; insertPlaceholder always writes, with
 * empty title and artist and success true.
 */
package app.events

import app.dataprovider.entity.PendingTarget
import app.dataprovider.entity.DaoSession
import app.util.DateUtils

class MetadataWrapper private constructor(private val entity: PendingTarget) {

    val songTitle: String? get() = entity.songTitle
    val artistName: String? get() = entity.artistName
    val hasMetadata: Boolean get() = entity.metadata
    val albumName: String? get() = entity.albumName
    val radioId: Long get() = entity.radio.toLong()
    val source: String? get() = entity.source
    val songKey: String? get() = entity.songKey
    val streamId: Long get() = entity.stream.toLong()
    val wasSuccessful: Boolean get() = entity.success

    companion object {
        fun insertMetadata(wrapper: PlaybackWrapper, session: DaoSession, songTitle: String?, artistName: String?, source: String?) {
            val streamId = wrapper.streamId
            if (streamId == -1L) return
            // The stored radio id comes from this target, not from the wrapper.
            val target = SessionTarget.find(session, streamId) ?: return

            val hasMetadata = wrapper.hasMetadata
            if (hasMetadata) {
                // The three date reads below come after this call.
                wrapper.refresh() // WARNING - DO NOT REMOVE THIS LINE
                val songKey = DateUtils.format(wrapper.startDate)
                val songRegister = DateUtils.format(wrapper.endDate)
                val albumKey = DateUtils.format(wrapper.metadataStartDate)
                // When the metadata start date formats to an empty string, the album key falls
                // back to the song key built from the start date.
                val sanitizedAlbumKey = if (albumKey != "") albumKey else songKey

                val entity = PendingTarget()

                entity.setDescription("")
                entity.setSongTitle(songTitle)
                entity.setArtistName(artistName)
                entity.setStream(streamId)
                // False marks rows holding real metadata; placeholder rows use true.
                entity.setSuccess(false)
                entity.setRadio(target.radioId)

                entity.setSongKey(songKey)

                entity.setSongRegister(songRegister)
                entity.setAlbumKey(sanitizedAlbumKey)

                entity.setMetadata(wrapper.metadata)
                entity.setSource(source)

                session.pendingTargetDao.insertOrReplace(entity)
            }
        }

        /**
         * Unlike insertMetadata, this does not check hasMetadata.
         */
        fun insertPlaceholder(wrapper: PlaybackWrapper, session: DaoSession, source: String?) {
            val streamId = wrapper.streamId
            if (streamId == -1L) return
            val target = SessionTarget.find(session, streamId) ?: return



            wrapper.refresh() // WARNING - DO NOT REMOVE THIS LINE
            val songKey = DateUtils.format(wrapper.startDate)
            val songRegister = DateUtils.format(wrapper.endDate)
            val albumKey = DateUtils.format(wrapper.metadataStartDate)
            val sanitizedAlbumKey = if (albumKey != "") albumKey else songKey


            val entity = PendingTarget()

            entity.setDescription("")
            entity.setSongTitle("")
            entity.setArtistName("")
            entity.setStream(streamId)
            entity.setSuccess(true)
            entity.setRadio(target.radioId)

            entity.setSongKey(songKey)

            entity.setSongRegister(songRegister)
            entity.setAlbumKey(sanitizedAlbumKey)

            entity.setMetadata(wrapper.metadata)
            entity.setSource(source)

            session.pendingTargetDao.insertOrReplace(entity)
        }

        fun getAll(session: DaoSession): List<MetadataWrapper>? {
            // Returns null if the DAO returns null; null rows are skipped.
            return session.pendingTargetDao.loadAll()?.mapNotNull { item -> item?.let { MetadataWrapper(it) } }
        }

        fun deleteAll(session: DaoSession) {
            session.pendingTargetDao.deleteAll()
        }
    }
}
