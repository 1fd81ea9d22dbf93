/*
 * A plain mutable holder of two flags, both false until set from outside.
 */
package app.playback

/**
 * The skip state published with each playback update: requestId when a previous playable can be
 * requested from the queue, sessionId when a next one can.
 */
class RadioStatisticsRepository {
    var requestId: Boolean = false
    var sessionId: Boolean = false
}
