/*
 * Builds ordered lists of radio stations and podcasts from home tabs. loadTabItems finds a tab by
 * type and keeps its first count items. It fetches all radio entities in one batch, then maps each
 * item in tab order and checks for cancellation along the way. loadRegionalTop falls back to
 * radios by country when the regional tab yields nothing.
 */
package hometabs.content

import logging.Logger
import app.media.ContentRepository
import com.garlano.ituner.repositories.hometabs.HomeTabItem
import com.garlano.ituner.repositories.hometabs.HomeTabsRepository
import com.garlano.mytuner.dataprovider.db.objects.Podcast
import app.events.RadioItem
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.ensureActive

class TabContentLoader(
	private val homeTabsRepository: HomeTabsRepository,
	private val contentRepository: ContentRepository
) {

	suspend fun loadRegionalTopEntry(count: Int) = coroutineScope { loadRegionalTop(count) }

	/** Falls back to the radios by country when the regional top tab has no entries. */
	suspend fun loadRegionalTop(count: Int): List<Any> = coroutineScope {
		val result = loadTabItems("REGIONAL_APP_COUNTRY_TOP", count)
		ensureActive()

		if (result.isNotEmpty()) {
			return@coroutineScope result
		} else {
			// The fallback is also taken when the tab is missing, and when none of its radio ids
			// resolve, since loadTabItems returns an empty list in both cases.
			return@coroutineScope getTabs(count)
		}
	}

	fun getTabs(count: Int) = contentRepository.getRadiosByCountry(count).toList()

	/** Loads items from a tab by its ID. */
	suspend fun loadTabItems(tabId: String, count: Int): List<Any> = coroutineScope {
		val tab = homeTabsRepository.findTabByType(tabId)
		if (tab == null) {
			Logger.log("Tab not found: $tabId")
			return@coroutineScope emptyList()
		}
		val items = tab.items.take(count)
		if (items.isEmpty()) return@coroutineScope emptyList()
		val stationIds = items.filterIsInstance<HomeTabItem.RadioData>().map { it.radioId }
		ensureActive()
		// This is one batch lookup rather than one per item. Radios absent from the map are
		// dropped below, so the result can be shorter than count.
		val stationMap: Map<Long, RadioItem> = contentRepository.getRadiosByIds(stationIds)

		val result = ArrayList<Any>(items.size)
		items.forEach { item ->
			when (item) {
				is HomeTabItem.RadioData -> stationMap[item.radioId]?.let(result::add)
				is HomeTabItem.PodcastData -> result += Podcast(
					item.podcast.podcastId,
					item.podcast.name,
					null,
					item.podcast.artistName,
					item.podcast.artworkUrl
				)
				else -> Unit
			}
			// A size of 0 is also a multiple of 50, so while leading items add nothing (missing
			// radios or other item types), every iteration checks for cancellation.
			if (result.size % 50 == 0) ensureActive()
		}
		ensureActive()
		result
	}
}
