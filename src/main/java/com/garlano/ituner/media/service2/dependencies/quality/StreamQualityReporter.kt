/*
 * Declares the events a playback session reports, in order: a playable begins, each stream wrapper
 * begins, gets metadata, is prepared or fails, and the playable ends with success or with a parse
 * or player error.
 */
package com.garlano.ituner.media.service2.dependencies.quality

import com.garlano.mytuner.dataprovider.db.objects.Playable
import com.garlano.mytuner.dataprovider.db.objects.StreamWrapper

interface StreamQualityReporter {
    fun reportPlayableBegin(playable: Playable, statisticsOpenSource: String?)
    fun reportWrapperBegin(wrapper: StreamWrapper)
    fun reportWrapperHasMetadata()
    fun reportWrapperPrepared()
    fun reportWrapperError()
    fun reportPlayableParseError()
    fun reportPlayerError(playerTag: String, errorType: Int, errorCode: Int)
    fun reportPlayableEndWithSuccess()
}
