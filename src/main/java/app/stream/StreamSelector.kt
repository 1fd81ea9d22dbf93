/*
 * Tries each stream in order and keeps its stream id with the first URL the stream yields. A
 * stream whose parse throws or is empty is skipped, and null means none worked.
 */
package app.stream

import app.events.MediaStream

/**
 * Picks the stream URL to play: the first of the playable's streams that yields one.
 */
class StreamSelector(private val parser: StreamParser) {
    fun select(streams: List<MediaStream>): MediaStream? = streams.firstNotNullOfOrNull { stream ->
        runCatching { parser.parse(stream.url.url).firstOrNull() }.getOrNull()
            ?.let { MediaStream(stream.streamId, app.events.StreamUrl(it)) }
    }
}
