package hometabs.content

import hometab.HomeTab
import app.media.ContentRepository
import app.events.RadioItem
import com.garlano.ituner.repositories.hometabs.HomeTabItem
import com.garlano.ituner.repositories.hometabs.HomeTabsRepository
import com.garlano.mytuner.dataprovider.db.objects.Podcast
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.ensureActive

class HomeTabsLoader(
	private val homeTabsRepository: HomeTabsRepository,
	private val contentRepository: ContentRepository
) {

	/**
	 * Loads the entries of the first tab whose id starts with "RADIO_LIST_",
	 * or null if there is no such tab.
	 */
	suspend fun loadRadioLists(count: Int): List<Any>? = coroutineScope {
		// Takes the first matching tab only; later RADIO_LIST_ tabs are ignored.
		val tab = homeTabsRepository.findTab { it.key.startsWith("RADIO_LIST_") }
		ensureActive()
		if (tab == null) return@coroutineScope null
		fetchTabPage(tab, count)
	}

	suspend fun fetchTabPage(
		tab: HomeTab,
		count: Int
	): List<Any> = coroutineScope {

		// Only the first count items are considered; missing stations shrink the result below
		// count.
		val items = tab.items.take(count)
		if (items.isEmpty())
			return@coroutineScope emptyList()

		// Collect station IDs
		val stationIds = items
			.mapNotNull { (it as? HomeTabItem.RadioData)?.radioId }

		ensureActive()

		// Fetch the station entities by id
		val stationMap: Map<Long, RadioItem> =
			contentRepository
				.getRadiosByIds(stationIds)

		// Build the entries in tab order
		val result = ArrayList<Any>(items.size)
		// Output keeps tab order; stations absent from stationMap are dropped silently and other
		// item kinds are skipped.
		for (it: HomeTabItem in items) {
			when (it) {
				is HomeTabItem.RadioData ->
					stationMap[it.radioId]?.let(result::add)

				is HomeTabItem.PodcastData ->
					result.add(Podcast(
						it.podcast.podcastId,
						it.podcast.name,
						null,
						it.podcast.artistName,
						it.podcast.artworkUrl
					))

				else -> Unit
			}

			// Check for cancellation every 50 entries
			if (result.size % 50 == 0)
				// Runs whenever the count is a multiple of 50, including 0, so skipped items can
				// check repeatedly.
				ensureActive()
		}

		// Final check so a cancelled scope never returns a partial list.
		ensureActive()

		result
	}

	companion object

}
