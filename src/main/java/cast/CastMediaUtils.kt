/*
 * Turns a RemotePlaybackClient.StreamInfo into Cast MediaInfo and load options, guesses a content
 * type from the stream URL, posts work to the main thread and names player states for logging. The
 * four public functions only forward to internal implementations, which hold the logic.
 */
package cast

import android.net.Uri
import android.os.Handler
import android.os.Looper
import com.google.android.gms.cast.MediaInfo
import com.google.android.gms.cast.MediaLoadOptions
import com.google.android.gms.cast.MediaMetadata
import com.google.android.gms.cast.MediaStatus
import com.google.android.gms.common.images.WebImage
import logging.Logger

fun toMediaInfo(streamInfo: RemotePlaybackClient.StreamInfo, isLive: Boolean): MediaInfo {
  return buildMediaInfo(streamInfo, isLive)
}

fun toLoadOptions(autoplay: Boolean, playPosition: Long): MediaLoadOptions {
  return buildLoadOptions(autoplay, playPosition)
}

fun postToMainThread(runnable: Runnable) {
  runOnMainThread(runnable)
}

fun getPlayerStateName(status: MediaStatus?): String? {
  return playerStateName(status)
}

internal fun buildMediaInfo(streamInfo: RemotePlaybackClient.StreamInfo, isLive: Boolean): MediaInfo {
  with(streamInfo) { Logger.info("Cast stream: $url\nMime type: ${getMimeType(url)}\n") }

  val mediaInfo = with(streamInfo) {
    // The same content type that was logged is set here; the stream type depends only on the
    // caller's isLive flag, and the metadata is always typed as a music track.
    MediaInfo.Builder(url)
      .setContentType(getMimeType(url))
      .setStreamType(if (isLive) MediaInfo.STREAM_TYPE_LIVE else MediaInfo.STREAM_TYPE_BUFFERED)
      .setMetadata(MediaMetadata(MediaMetadata.MEDIA_TYPE_MUSIC_TRACK).apply {
        putString(MediaMetadata.KEY_TITLE, title)
        putString(MediaMetadata.KEY_ARTIST, artist)
        addImage(WebImage(Uri.parse(imageUrl)))
      })
      .build()
  }

  return mediaInfo
}

internal fun buildLoadOptions(autoplay: Boolean, playPosition: Long): MediaLoadOptions {
  return MediaLoadOptions.Builder()
    .setAutoplay(autoplay)
    .apply { if (playPosition >= 0) setPlayPosition(playPosition) }
    .build()
}

internal fun getMimeType(url: String): String {
  // The query is removed first, so a URL such as "s.m3u8?f=.mpd" is matched as "s.m3u8" and gives
  // the HLS type. Checks run in order and the first match wins.
  val cleanUrl = Uri.parse(url).buildUpon().clearQuery().toString()
  return when {
    cleanUrl.contains(".mpd") -> "application/dash+xml"
    cleanUrl.contains(".m3u8") -> "application/vnd.apple.mpegurl"
    // Must match the whole URL, case-sensitively: for example "x.isml/manifest" or
    // "x.ism/manifest(v)" matches, but "x.ism/Manifest" falls through to the later checks.
    cleanUrl.matches(".*\\.ism(l)?(/manifest(\\(.+\\))?)?".toRegex()) -> "application/vnd.ms-sstr+xml"
    cleanUrl.contains(".mp3") -> "audio/mp3"
    cleanUrl.contains(".aac") -> "audio/mp4"
    else -> "audio/wav"
  }
}

internal fun runOnMainThread(runnable: Runnable) {
  // A new Handler is made on each call; the runnable always runs later through the main looper's
  // queue, even when called from the main thread.
  Handler(Looper.getMainLooper()).post(runnable)
}

internal fun playerStateName(status: MediaStatus?): String? {
  // A null status gives null, and unlisted state values give "UNKNOWN", which differs from the
  // "PLAYER_STATE_UNKNOWN" name.
  return status?.let {
    when (it.playerState) {
      MediaStatus.PLAYER_STATE_PLAYING -> "PLAYER_STATE_PLAYING"
      MediaStatus.PLAYER_STATE_PAUSED -> "PLAYER_STATE_PAUSED"
      MediaStatus.PLAYER_STATE_BUFFERING -> "PLAYER_STATE_BUFFERING"
      MediaStatus.PLAYER_STATE_LOADING -> "PLAYER_STATE_LOADING"
      MediaStatus.PLAYER_STATE_IDLE -> "PLAYER_STATE_IDLE"
      MediaStatus.PLAYER_STATE_UNKNOWN -> "PLAYER_STATE_UNKNOWN"
      else -> "UNKNOWN"
    }
  }
}
