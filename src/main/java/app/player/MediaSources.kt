/*
 * Builds ExoPlayer media sources and reads stream titles. createMediaSource picks a source factory
 * from the content type inferred from the URL, over an HTTP data source with 8-second timeouts
 * that follows redirects between http and https. parseTitle takes the ICY title from a metadata
 * bundle and turns placeholder titles into an empty string.
 */
package app.player

import android.net.Uri
import androidx.media3.common.C
import androidx.media3.common.MediaItem
import androidx.media3.common.Metadata
import androidx.media3.common.util.Util
import androidx.media3.datasource.DefaultHttpDataSource
import androidx.media3.exoplayer.dash.DashMediaSource
import androidx.media3.exoplayer.hls.HlsMediaSource
import androidx.media3.exoplayer.rtsp.RtspMediaSource
import androidx.media3.exoplayer.smoothstreaming.SsMediaSource
import androidx.media3.exoplayer.source.MediaSource
import androidx.media3.exoplayer.source.ProgressiveMediaSource
import androidx.media3.exoplayer.upstream.DefaultLoadErrorHandlingPolicy
import androidx.media3.exoplayer.upstream.LoadErrorHandlingPolicy
import androidx.media3.extractor.metadata.icy.IcyInfo
import com.garlano.mytunercustomplayer.exoplayer.exceptions.UnsupportedStreamTypeException
import logging.Logger

fun createMediaSource(url: String): MediaSource = buildMediaSource(url)
fun parseTitle(metadata: Metadata): String = extractIcyTitle(metadata)

private fun buildMediaSource(url: String): MediaSource {
  val factory = DefaultHttpDataSource.Factory()
      .setUserAgent(null)
      .setConnectTimeoutMs(8000)
      .setReadTimeoutMs(8000)
      .setAllowCrossProtocolRedirects(true)
  // The type comes from the URI, so an .m3u8 path gives HLS, .mpd gives DASH and an rtsp scheme
  // gives RTSP; a plain stream URL gives OTHER and plays as a progressive source, and any other
  // type throws UnsupportedStreamTypeException.
  val type = Util.inferContentType(Uri.parse(url))
  val loadErrorHandlingPolicy = createLoadErrorPolicy()
  val mediaSourceFactory = (when (type) {
    C.CONTENT_TYPE_DASH -> DashMediaSource.Factory(factory)
    C.CONTENT_TYPE_SS -> SsMediaSource.Factory(factory)
    C.CONTENT_TYPE_HLS -> HlsMediaSource.Factory(factory)
    // The RTSP factory uses its own transport and does not take the HTTP data source factory.
    C.CONTENT_TYPE_RTSP -> RtspMediaSource.Factory()
    C.CONTENT_TYPE_OTHER -> ProgressiveMediaSource.Factory(factory)
    else -> throw UnsupportedStreamTypeException(type)
  }).setLoadErrorHandlingPolicy(loadErrorHandlingPolicy)

  return mediaSourceFactory.createMediaSource(MediaItem.fromUri(url))
}

// Placeholder titles are treated as no title
fun filterTitle(title: String): String? = when {
  title == " - " -> null
  title.contains("Now Playing info goes here", ignoreCase = true) -> null
  else -> title
}

/**
 * The argument is the minimum retry count for failed loads, so each load is retried at least 10
 * times before an error surfaces.
 */
private fun createLoadErrorPolicy(): LoadErrorHandlingPolicy = DefaultLoadErrorHandlingPolicy(10)

private fun extractIcyTitle(data: Metadata): String {
  var rawTitle: String? = null
  // The last IcyInfo entry wins, and an IcyInfo whose title is null resets the title to null;
  // other entry types are only logged.
  for (i in 0 until data.length()) {
    val entry = data[i]
    when (entry) {
      is IcyInfo -> rawTitle = entry.title
      else -> Logger.logger.warn("Unrecognized metadata format => " + entry.javaClass.name)
    }
  }
  // A missing title or a placeholder both end as "", for example " - " maps to null in filterTitle
  // and then to the empty string.
  return rawTitle?.let { filterTitle(it) } ?: ""
}
