/*
 * Converts between MediaMetadataCompat bundles and the app's media models. populateMetadata writes
 * a playable's raw fields under four custom keys and its description-preferred display values
 * under the standard display keys. fromMetadata reads only the display keys back into a
 * MediaItemInfo, while toPlayableMetadata reads the custom keys, duration and the title, artist
 * and art keys into a PlayableMetadata. fromPlayable builds a MediaItemInfo straight from a
 * BaseMedia without going through a bundle. Because the custom keys are both written and read
 * here, renaming one means changing both sides.
 */
package metadata

import location.LocationProvider
import app.media3.MediaId
import media.PlayableMetadata
import media.MediaItemInfo
import android.content.Context
import android.support.v4.media.MediaMetadataCompat
import app.events.BaseMedia
import app.events.PodcastEpisode
import app.events.RadioItem

/**
 * Helpers for translating between [MediaMetadataCompat] fields and the
 * [BaseMedia]/[MediaDescription] models.
 */
object MediaMetadataMapper {

  @JvmStatic
  fun fromMetadata(metadata: MediaMetadataCompat?): MediaItemInfo? {
    if (metadata == null) return null
    // If getMediaId yields null, or any display key below is missing, the matching !! throws a
    // NullPointerException.
    val id = getMediaId(metadata)
    val title = metadata.getString(MediaMetadataCompat.METADATA_KEY_DISPLAY_TITLE)
    val subtitle = metadata.getString(MediaMetadataCompat.METADATA_KEY_DISPLAY_SUBTITLE)
    val iconUri = metadata.getString(MediaMetadataCompat.METADATA_KEY_DISPLAY_ICON_URI)
    return MediaItemInfo(
      mediaId = id!!,
      title = title!!,
      subtitle = subtitle!!,
      iconUri = iconUri!!,
    )
  }

  @JvmStatic
  fun getMediaId(metadata: MediaMetadataCompat?): MediaId? {
    // A null metadata hands null to MediaId.parse instead of returning early.
    return MediaId.parse(metadata?.getString(MediaMetadataCompat.METADATA_KEY_MEDIA_ID))
  }

  @JvmStatic
  fun toPlayableMetadata(metadata: MediaMetadataCompat?): PlayableMetadata? {
    if (metadata == null) return null
    // Unlike fromMetadata, a null id returns null here instead of throwing.
    val mediaId = getMediaId(metadata) ?: return null
    val title = metadata.getString(META_KEY_PLAYABLE_TITLE)
    val subtitle = metadata.getString(META_KEY_PLAYABLE_SUBTITLE)
    val iconUri = metadata.getString(META_KEY_PLAYABLE_ICON_URI)
    // populateMetadata stores 1 for a PodcastEpisode and 0 otherwise, and any non-zero value reads
    // as true.
    val isSeekable = metadata.getLong(META_KEY_PLAYABLE_IS_SEEKABLE) != 0L
    val duration = metadata.getLong(MediaMetadataCompat.METADATA_KEY_DURATION)
    val descriptionTitle = metadata.getString(MediaMetadataCompat.METADATA_KEY_TITLE)
    val descriptionArtist = metadata.getString(MediaMetadataCompat.METADATA_KEY_ARTIST)
    val descriptionArtUri = metadata.getString(MediaMetadataCompat.METADATA_KEY_ART_URI)
    // The description is built only when all three keys are present; if one is missing, the result
    // is null even when the other two exist.
    val description = if (descriptionTitle != null && descriptionArtist != null && descriptionArtUri != null) {
      MediaDescription(
        imageUrl = descriptionArtUri,
        artist = descriptionArtist,
        subtitle = null,
        title = descriptionTitle,
      )
    } else {
      null
    }
    return PlayableMetadata(
      mediaId = mediaId,
      title = title!!,
      subtitle = subtitle!!,
      iconUri = iconUri!!,
      isSeekable = isSeekable,
      durationMs = duration,
      description = description,
    )
  }

  /**
   * Builds a [MediaItemInfo] for a playable, preferring the description's subtitle and image.
   * When the description has no subtitle, the playable's `getSubTitle` implementation is used.
   */
  @JvmStatic
  fun fromPlayable(playable: BaseMedia, description: MediaDescription?): MediaItemInfo {
    // An empty subtitle falls back like null: a description subtitle of "" yields
    // playable.getSubTitle(...), while "  " is kept as is.
    val subtitle = description?.subtitle?.takeIf { it.isNotEmpty() } ?: playable.getSubTitle(LocationProvider.currentLocation)
    val mediaId = MediaId.parse(playable.mediaID)!!
    val title = playable.title
    // Only null falls back here, so an empty imageUrl is used as the icon.
    val iconUri = description?.imageUrl ?: playable.imageURL
    return MediaItemInfo(
      mediaId = mediaId,
      title = title,
      subtitle = subtitle,
      iconUri = iconUri
    )
  }

  @JvmStatic
  fun populateMetadata(
    context: Context,
    builder: MediaMetadataCompat.Builder,
    playable: BaseMedia?,
    duration: Long?,
    description: MediaDescription?
  ): MediaMetadataCompat.Builder {
    // With no playable, every key written in the main branch gets null or 0, so the builder keeps
    // no values from an earlier item.
    if (playable == null) {
      builder
        .putString(MediaMetadataCompat.METADATA_KEY_MEDIA_ID, null)
        .putText(META_KEY_PLAYABLE_TITLE, null)
        .putText(META_KEY_PLAYABLE_SUBTITLE, null)
        .putString(META_KEY_PLAYABLE_ICON_URI, null)
        .putLong(META_KEY_PLAYABLE_IS_SEEKABLE, 0L)
        .putLong(MediaMetadataCompat.METADATA_KEY_DURATION, 0L)
        .putString(MediaMetadataCompat.METADATA_KEY_TITLE, null)
        .putString(MediaMetadataCompat.METADATA_KEY_ARTIST, null)
        .putString(MediaMetadataCompat.METADATA_KEY_ART_URI, null)
        .putText(MediaMetadataCompat.METADATA_KEY_DISPLAY_TITLE, null)
        .putText(MediaMetadataCompat.METADATA_KEY_DISPLAY_SUBTITLE, null)
        .putString(MediaMetadataCompat.METADATA_KEY_DISPLAY_ICON_URI, null)
      return builder
    }
    val resolvedDuration = when {
      // A RadioItem always gets DURATION_UNSET, whatever duration is passed; other items use the
      // given duration, or DURATION_UNSET when it is null.
      playable is RadioItem -> DURATION_UNSET
      else -> duration ?: DURATION_UNSET
    }
    val playableTitle: String = playable.title
    val playableSubtitle: String = playable.getSubTitle(LocationProvider.currentLocation)
    val iconUri: String = playable.imageURL
    val parsedTitle = description?.title
    val parsedArtist = description?.artist
    val parsedArtUri = description?.imageUrl
    // This uses isNotBlank, unlike fromPlayable's isNotEmpty, so a subtitle of "  " falls back to
    // playableSubtitle here.
    val displaySubtitle = description?.subtitle?.takeIf { it.isNotBlank() } ?: playableSubtitle
    // A null or blank art URI shows playable.imageURL, while METADATA_KEY_ART_URI below still
    // stores parsedArtUri unchanged.
    val displayIconUri = parsedArtUri?.takeIf { it.isNotBlank() } ?: iconUri
    // The custom playable keys hold the raw playable values, and the display keys hold the values
    // that prefer the description.
    builder
      .putString(MediaMetadataCompat.METADATA_KEY_MEDIA_ID, playable.mediaID)
      .putText(META_KEY_PLAYABLE_TITLE, playableTitle)
      .putText(META_KEY_PLAYABLE_SUBTITLE, playableSubtitle)
      .putString(META_KEY_PLAYABLE_ICON_URI, iconUri)
      .putLong(META_KEY_PLAYABLE_IS_SEEKABLE, if (playable is PodcastEpisode) 1L else 0L)
      .putLong(MediaMetadataCompat.METADATA_KEY_DURATION, resolvedDuration)
      .putString(MediaMetadataCompat.METADATA_KEY_TITLE, parsedTitle)
      .putString(MediaMetadataCompat.METADATA_KEY_ARTIST, parsedArtist)
      .putString(MediaMetadataCompat.METADATA_KEY_ART_URI, parsedArtUri)
      .putText(MediaMetadataCompat.METADATA_KEY_DISPLAY_TITLE, playableTitle)
      .putText(MediaMetadataCompat.METADATA_KEY_DISPLAY_SUBTITLE, displaySubtitle)
      .putString(MediaMetadataCompat.METADATA_KEY_DISPLAY_ICON_URI, displayIconUri)
    return builder
  }

  private const val META_KEY_PLAYABLE_TITLE = "tordato.media.metadata.PLAYABLE_TITLE"
  private const val META_KEY_PLAYABLE_SUBTITLE = "tordato.media.metadata.PLAYABLE_SUBTITLE"
  private const val META_KEY_PLAYABLE_ICON_URI = "tordato.media.metadata.PLAYABLE_ICON_URI"
  private const val META_KEY_PLAYABLE_IS_SEEKABLE = "tordato.media.metadata.PLAYABLE_IS_SEEKABLE"

  // Duration written when it is not known.
  private const val DURATION_UNSET = -9223372036854775807L
}
