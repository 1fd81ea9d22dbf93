/*
 * Result of resolving a podcast deep link; podcast may be null.
 */
package deeplink

import com.garlano.mytuner.dataprovider.db.objects.Podcast

data class PodcastDeeplinkInfo(val id: Long, val isFavorite: Boolean, val podcast: Podcast?)
