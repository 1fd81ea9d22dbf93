/*
 * Turns playback lifecycle events into success and failure reports for radios and podcast
 * episodes, sent through the database session and an analytics manager. Callers first call
 * reportPlayableBegin, then reportWrapperBegin for each stream tried, then the metadata, prepared,
 * error or end events. The three mutable fields carry the current playable, stream and source
 * label between these calls. Events that arrive before the field they need is set are logged and
 * otherwise dropped, and error reports go out only while the network is available.
 */
package com.garlano.ituner.media.service2.dependencies.quality

import android.content.Context
import android.util.Log
import com.garlano.ituner.MyApplication
import com.garlano.ituner.analytics2.AnalyticsManager2
import com.garlano.mytuner.dataprovider.db.objects.Playable
import com.garlano.mytuner.dataprovider.db.objects.PodcastEpisode
import com.garlano.mytuner.dataprovider.db.objects.Radio
import com.garlano.mytuner.dataprovider.db.objects.StreamWrapper

class StreamQualityReporterImpl(
    private val context: Context,
    private val analyticsManager: AnalyticsManager2
) : StreamQualityReporter {

    /**
     * Current item, set by reportPlayableBegin and never cleared in this class, so later events
     * always refer to the most recent one.
     */
    private var playable: Playable? = null
    /**
     * Reset to null for each new playable, so stream events that come before the next
     * reportWrapperBegin are ignored.
     */
    private var wrapper: StreamWrapper? = null
    private var statisticsOpenSource: String? = null

    /**
     * For a Radio, this sends only when the wrapper is non-null, its didFail() is true and
     * reportToServer is set. With a null wrapper, as passed by reportPlayableParseError, a Radio
     * sends nothing here. A PodcastEpisode reports itself and ignores the wrapper and the message,
     * and any other Playable type does nothing.
     */
    private fun reportError(
        playable: Playable,
        wrapper: StreamWrapper?,
        errorMessage: String,
        reportToServer: Boolean
    ) {
        if (MyApplication.getInstance().isNetworkAvailable) {
            val daoSession = MyApplication.getInstance().daoSession
            when (playable) {
                is Radio -> {
                    if (wrapper != null && wrapper.didFail() && reportToServer) {
                        wrapper.reportError(
                            daoSession,
                            errorMessage,
                            playable.getTitle(context).toString(),
                            statisticsOpenSource.orEmpty()
                        )
                    }
                }
                is PodcastEpisode -> {
                    playable.reportError(daoSession)
                }
            }
        }
    }

    /**
     * Analytics covers radios only; podcast errors reach the server through reportError alone.
     */
    private fun reportErrorToAnalytics(
        playable: Playable,
        errorType: String
    ) {
        if (playable is Radio && MyApplication.getInstance().isNetworkAvailable) {
            analyticsManager.radioPlayError(errorType)
        }
    }

    override fun reportPlayableBegin(playable: Playable, statisticsOpenSource: String?) {
        Log.d(TAG, "playable begin - playable=$playable")
        this.playable = playable
        this.statisticsOpenSource = statisticsOpenSource
        this.wrapper = null
        playable.setStartDateToNow()
    }

    override fun reportPlayableEndWithSuccess() {
        Log.d(TAG, "playable end - playable=$playable  wrapper=$wrapper")
        // Both a playable and a started wrapper are required; even the podcast branch, which never
        // reads the wrapper, returns early without one.
        val playable = this.playable ?: return
        val wrapper = this.wrapper ?: return
        val daoSession = MyApplication.getInstance().daoSession

        when (playable) {
            is Radio -> {
                // didPlay is set by reportWrapperPrepared, so a radio whose stream never prepared
                // reports no success.
                if (wrapper.didPlay()) {
                    wrapper.reportSuccess(daoSession, statisticsOpenSource.orEmpty())
                    analyticsManager.radioPlaySuccess()
                }
            }
            is PodcastEpisode -> {
                // Elapsed wall-clock milliseconds since the episode's start date; for example, a
                // startDate 90,000 ms before now gives timePlayed 90000.
                val timePlayed = System.currentTimeMillis() - playable.startDate.time
                playable.reportSuccess(daoSession, timePlayed)
            }
        }
    }

    override fun reportPlayableParseError() {
        Log.d(TAG, "playable parse error - playable=$playable")
        val playable = this.playable
        if (playable != null) {
            // Because the wrapper is null, for a Radio only the analytics call below records this
            // failure, while a PodcastEpisode still reports to the server.
            reportError(playable, null, "The radio could not play", true)
            reportErrorToAnalytics(playable, "ALL_STREAMS_FAILED")
        }
    }

    override fun reportPlayerError(playerTag: String, errorType: Int, errorCode: Int) {
        Log.d(TAG, "player error - playable=$playable  wrapper=$wrapper")
        val playable = this.playable
        val wrapper = this.wrapper
        if (playable != null && wrapper != null) {
            // For example, tag "A", type 1 and code 2 give "Player error (tag=A  type=1  code=2)",
            // used both as the server message and as the analytics error type.
            val errorMessage = "Player error (tag=$playerTag  type=$errorType  code=$errorCode)"
            reportError(playable, wrapper, errorMessage, true)
            reportErrorToAnalytics(playable, errorMessage)
        }
    }

    override fun reportWrapperBegin(wrapper: StreamWrapper) {
        Log.d(TAG, "wrapper begin - playable=$playable  wrapper=$wrapper")
        this.wrapper = wrapper
        wrapper.setStartDateToNow()
    }

    override fun reportWrapperError() {
        Log.d(TAG, "wrapper error - playable=$playable  wrapper=$wrapper")
        val playable = this.playable
        val wrapper = this.wrapper
        if (playable != null && wrapper != null) {
            // Unlike reportPlayerError, stream errors are not sent to analytics.
            reportError(playable, wrapper, "The stream could not play", true)
        }
    }

    override fun reportWrapperHasMetadata() {
        Log.d(TAG, "wrapper has metadata - playable=$playable  wrapper=$wrapper")
        // Does nothing when no wrapper has begun.
        wrapper?.setHasMetadata(true)
    }

    override fun reportWrapperPrepared() {
        Log.d(TAG, "wrapper prepared - playable=$playable  wrapper=$wrapper")
        val playable = this.playable ?: return
        val wrapper = this.wrapper ?: return
        // A radio's success is tracked per stream on the wrapper, a podcast's on the episode
        // itself; both still need a current wrapper.
        when (playable) {
            is Radio -> {
                wrapper.setDidPlay(true)
                wrapper.setPlayDateToNow()
            }
            is PodcastEpisode -> {
                playable.setPlayDateToNow()
            }
        }
    }

    companion object {
        private const val IGNORE_TIME_PLAYED = 99L
        private const val TAG = "StreamQualityReporterImpl"
    }
}
