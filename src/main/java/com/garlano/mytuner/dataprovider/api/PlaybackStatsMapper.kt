/*
 * Turns stored playback records into lists of string-keyed maps, one mapper per record kind, each
 * reading every row through the DaoSession it is given. Values are copied into the maps as they
 * are, with no conversion. Each mapper returns null when its source is empty (or null, where that
 * is checked), so callers can tell "no rows" apart from a result. mapRadioSessions can still
 * return an empty list, because it filters after grouping.
 */
package com.garlano.mytuner.dataprovider.api

import app.dataprovider.entity.DaoSession
import app.events.EventStore
import app.events.MetadataWrapper
import app.events.SessionWrapper
import app.events.SongEvent
import app.events.StoredRecord

object PlaybackStatsMapper {

    /**
     * Each metadata row becomes one map, in the order getAll returns the rows.
     */
    fun mapRadioHistory(session: DaoSession): List<Map<String, Any?>>? {
        val source = MetadataWrapper.getAll(session)
        if (source.isNullOrEmpty()) return null

        return source.map { metadata ->
            hashMapOf<String, Any?>(
                "radio_id" to metadata.radioId,
                "stream_id" to metadata.streamId,
                "success" to metadata.wasSuccessful,
                "start_date" to metadata.songKey,
                "end_date" to metadata.songTitle,
                "connecting_date" to metadata.albumName,
                "error_description" to metadata.artistName,
                "has_metadata" to metadata.hasMetadata,
                "source" to metadata.source,
            )
        }
    }

    /**
     * Each stored record becomes one map; a null or empty source gives null rather than an empty
     * list.
     */
    fun mapPodcastHistory(session: DaoSession): List<Map<String, Any?>>? {
        val source = StoredRecord.getAll(session)
        if (source.isNullOrEmpty()) return null

        return source.map { record ->
            hashMapOf<String, Any?>(
                "podcast_id" to record.songId,
                "episode_id" to record.radioId,
                "start_date" to record.artistName,
                "connecting_date" to record.songTitle,
                "time_played" to record.streamId,
                "success" to record.isSuccessful,
            )
        }
    }

    /**
     * One map per song event, in source order; a null or empty source gives null.
     */
    fun mapSongHistory(session: DaoSession): List<Map<String, Any?>>? {
        val source = SongEvent.getAll(session)
        if (source.isNullOrEmpty()) return null

        return source.map { event ->
            hashMapOf<String, Any?>(
                "radio_id" to event.radioId,
                "song_id" to event.songId,
                "start_date" to event.albumName,
                "end_date" to event.songTitle,
                "was_zapping" to event.wasZapping,
                "metadata" to event.artistName,
                "increased_volume" to event.isIncreasedVolume,
            )
        }
    }

    // Start and end events of the same session are merged into one entry;
    // sessions without a start date are left out.
    fun mapRadioSessions(session: DaoSession): List<Map<String, Any?>>? {
        val source = SessionWrapper.getAll(session)
        if (source.isNullOrEmpty()) return null

        // These maps are keyed by session id, so every event of one session lands in the same map,
        // and a later event of the same kind overwrites the earlier value.
        val maps = HashMap<String, HashMap<String, Any?>>()
        val sessions = ArrayList<Map<String, Any?>>()

        for (node in source) {
            var map = maps[node.sessionId]
            if (map == null) {
                map = HashMap()
            }

            if (node.isStartup) {
                map["start_date"] = node.date
            } else if (node.date != "0") {
                map["end_date"] = node.date
            } else {
                map["end_date"] = null
            }

            maps[node.sessionId] = map
        }

        // HashMap iteration gives the sessions in no fixed order. If no session has a start date,
        // the result is an empty list, not null.
        for (map in maps.values) {
            if (map.containsKey("start_date")) {
                sessions.add(map)
            }
        }

        return sessions
    }

    fun mapVolumeFades(session: DaoSession): List<Map<String, Any?>>? {
        val source = EventStore.loadEvents(session)
        // Only emptiness is checked here, not null.
        if (source.isEmpty()) return null

        return source.map { fade ->
            hashMapOf<String, Any?>(
                "start_date" to fade.startDate,
                "start_volume" to fade.startVolume,
                "end_volume" to fade.endVolume,
            )
        }
    }
}
