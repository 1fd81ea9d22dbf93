/*
 * Picks four radio stations for a widget from a remotely configured list of sources to try for
 * each of four positions. fetchConfig reads the config string, or a built-in JSON default, and
 * parseConfig turns it into a PendingTarget holding a schedule delay and four ordered choice
 * lists. loadItems walks the positions in order, pulling stations from lazily started source
 * iterators that all positions share. It skips duplicates, falls back to top stations, and pads
 * the result to four. On any failure it discards earlier picks and uses the regional top stations
 * instead.
 */
package app.recommendations

import app.media2.UserSelectionRepository
import app.application.BaseApplication
import app.events.RadioItem
import app.media.UserContent
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import hometabs.content.HomeTabsLoader
import hometabs.content.TabContentLoader
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.ensureActive
import org.json.JSONObject

/**
 * Loads [RecentContentItems] that should be displayed in the widget.
 */
class WidgetItemsLoader(
    private val userContentRepository: UserContent,
    private val getRemoteTopStations: TabContentLoader,
    private val getRecommendedItems: HomeTabsLoader,
) {
    companion object ConfigParser {
        /**
         * The value is used only when it comes from the remote or in-app default source. Any other
         * source, or a failure in asString, falls back to DEFAULT_VALUE.
         */
        fun fetchConfig(): PendingTarget {
            val config = FirebaseRemoteConfig.getInstance()
            val widgetItemsTypes = config.getValue(KEY_NOTIFICATION_ITEMS_TYPES)
            val widgetItemsTypesText = if (widgetItemsTypes.source == FirebaseRemoteConfig.VALUE_SOURCE_REMOTE || widgetItemsTypes.source == FirebaseRemoteConfig.VALUE_SOURCE_DEFAULT) {
                runCatching {
                    widgetItemsTypes.asString()
                }.getOrDefault(DEFAULT_VALUE)
            } else {
                DEFAULT_VALUE
            }
            return parseConfig(widgetItemsTypesText)
        }

        private fun parseItemTypes(content: String): List<PendingTarget.UriTarget> {
            // Parts are matched after trim and lowercase, so " Recent, 42, foo" becomes [Recent,
            // ById(42), Top]. An empty string splits into one blank part, which maps to Top.
            val parts = content.split(",")
            if (parts.isEmpty()) {
                return listOf(PendingTarget.UriTarget.Top)
            }
            val newPositionOptions = parts.map { part ->
                when (val sanitizedPart = part.trim().lowercase()) {
                    "recent" -> PendingTarget.UriTarget.Recent
                    "top" -> PendingTarget.UriTarget.Top
                    "favorite" -> PendingTarget.UriTarget.Favorite
                    "recommended" -> PendingTarget.UriTarget.Recommended
                    else -> {
                        // A numeric part becomes a station id. Any other unknown word silently
                        // becomes Top.
                        val mappedId = sanitizedPart.toLongOrNull()?.let { PendingTarget.UriTarget.ById(it) }
                        mappedId ?: PendingTarget.UriTarget.Top
                    }
                }
            }
            return newPositionOptions
        }

        /**
         * Each key is read in its own runSafely, so a missing or malformed key keeps only its own
         * default while the other keys still apply. For example, {"pos_1":"favorite"} gives delay
         * -1 and [[Favorite],[Top],[Top],[Top]]. Content that is not a JSON object reaches the
         * catch with all defaults.
         */
        fun parseConfig(content: String): PendingTarget {
            var scheduleDelay = -1
            var pos1: List<PendingTarget.UriTarget> = listOf(PendingTarget.UriTarget.Top)
            var pos2: List<PendingTarget.UriTarget> = listOf(PendingTarget.UriTarget.Top)
            var pos3: List<PendingTarget.UriTarget> = listOf(PendingTarget.UriTarget.Top)
            var pos4: List<PendingTarget.UriTarget> = listOf(PendingTarget.UriTarget.Top)
            return try {
                val root = JSONObject(content)
                runSafely { scheduleDelay = root.getInt("schedule_delay") }
                runSafely { pos1 = parseItemTypes(root.getString("pos_1")) }
                runSafely { pos2 = parseItemTypes(root.getString("pos_2")) }
                runSafely { pos3 = parseItemTypes(root.getString("pos_3")) }
                runSafely { pos4 = parseItemTypes(root.getString("pos_4")) }
                PendingTarget(
                    scheduleDelay = scheduleDelay,
                    positionChoices = listOf(
                        pos1,
                        pos2,
                        pos3,
                        pos4,
                    ),
                )
            } catch (t: Throwable) {
                FirebaseCrashlytics.getInstance().recordException(t)
                PendingTarget(
                    scheduleDelay = scheduleDelay,
                    positionChoices = listOf(
                        pos1,
                        pos2,
                        pos3,
                        pos4,
                    ),
                )
            }
        }

        /**
         * Reports the throwable to Crashlytics and swallows it, so callers continue with their
         * previous values.
         */
        fun runSafely(block: () -> Unit) {
            try {
                block()
            } catch (t: Throwable) {
                FirebaseCrashlytics.getInstance().recordException(t)
            }
        }

        /**
         * Every position tries recent first. If that yields nothing new, loadItems fills the
         * position from the top stations.
         */
        private const val DEFAULT_VALUE = """{
    "schedule_delay": -1,
    "pos_1": "recent",
    "pos_2": "recent",
    "pos_3": "recent",
    "pos_4": "recent"
}"""
        private const val KEY_NOTIFICATION_ITEMS_TYPES = "NOTIF_WIDGET_ITEMS"
    }

    suspend fun loadItems() = coroutineScope {
        val config = ConfigParser.fetchConfig()
        // LAZY means a source is loaded only when a position first asks for it. Each Deferred
        // holds one iterator of at most four items shared by all positions, so two positions
        // choosing Recent get the first and second recent station.
        val remoteStationsAsyncLoader = async(start = CoroutineStart.LAZY) {
            getRemoteTopStations.loadRegionalTopEntry(4).iterator()
        }
        val recentStationsAsyncLoader = async(start = CoroutineStart.LAZY) {
            UserSelectionRepository.getRecent(userContentRepository.database).filter {
                it.item is RadioItem
            }.take(4).iterator()
        }
        val recommendedStationsLoader = async(start = CoroutineStart.LAZY) {
            (getRecommendedItems.loadRadioLists(4) ?: emptyList()).iterator()
        }
        val favoriteStationsLoader = async(start = CoroutineStart.LAZY) {
            userContentRepository.getFavoriteRadios().filter {
                it.item is RadioItem
            }.take(4).iterator()
        }

        // Returns null once the top iterator is exhausted. Unlike the other sources, an error here
        // is not caught per choice, so it ends the loop and the onFailure path runs.
        val nextTopStation: suspend () -> RadioItem? = {
            val iterator = remoteStationsAsyncLoader.await()
            if (iterator.hasNext()) iterator.next() as RadioItem else null
        }

        val notificationItems = arrayListOf<RadioItem>()
        runCatching {
            for (pos in 0 until config.positionChoices.size) {
                var found = false
                for (choice in config.positionChoices[pos]) {
                    val storedItem = when(choice) {
                        PendingTarget.UriTarget.Top -> {
                            nextTopStation()
                        }
                        PendingTarget.UriTarget.Recent -> {
                            // next() on an exhausted iterator throws, and so does a failed cast.
                            // runCatching turns both into null so the next choice is tried.
                            runCatching {
                                val iterator = recentStationsAsyncLoader.await()
                                iterator.next().item as RadioItem
                            }.getOrNull()
                        }
                        PendingTarget.UriTarget.Favorite -> {
                            runCatching {
                                val iterator = favoriteStationsLoader.await()
                                iterator.next().item as RadioItem
                            }.getOrNull()
                        }
                        PendingTarget.UriTarget.Recommended -> {
                            runCatching {
                                val iterator = recommendedStationsLoader.await()
                                iterator.next() as RadioItem
                            }.getOrNull()
                        }
                        is PendingTarget.UriTarget.ById -> {
                            // Looked up in the app database by id, and null when no station
                            // matches.
                            val station =
                                RadioItem.findRadioById(BaseApplication.getActiveInstance().database, choice.id)
                            station
                        }
                    }
                    // Throws if the scope was cancelled. Inside runCatching this lands in
                    // onFailure, where the ensureActive before the fallback is added throws it
                    // again.
                    ensureActive()
                    // Membership uses equals. The iterator has already advanced, so a duplicate is
                    // consumed and the next choice in the list is tried.
                    if(storedItem != null && storedItem !in notificationItems) {
                        notificationItems.add(storedItem)
                        found = true
                        break
                    }
                }
                if (!found) {
                    // No configured choice gave a new station: use the next top station not listed yet
                    var station = nextTopStation()
                    while (station != null && station in notificationItems) {
                        station = nextTopStation()
                    }
                    if (station != null) {
                        notificationItems.add(station)
                    }
                }
                ensureActive()
                // Stops as soon as four stations are collected, even if more positions are
                // configured.
                if (notificationItems.size >= 4) {
                    break
                }
            }
            // For example, [A, B] becomes [A, B, B, B]. If nothing was found, last() throws on the
            // empty list and the onFailure path runs.
            if (notificationItems.size < 4) {
                FirebaseCrashlytics.getInstance().recordException(RuntimeException("Not enough items for the notification (size=${notificationItems.size})"))
                while (notificationItems.size < 4) {
                    notificationItems.add(notificationItems.last())
                }
            }
        }.onFailure {
            FirebaseCrashlytics.getInstance().recordException(it)
            notificationItems.clear()
            // Fallback path: earlier picks are dropped for the regional top stations; a short list
            // is padded by repeating its last item.
            val fallback = runCatching {
                // A failed load or a non-RadioItem entry gives an empty fallback, which is logged.
                getRemoteTopStations.loadRegionalTopEntry(4).map { station -> station as RadioItem }
            }.onFailure { error -> FirebaseCrashlytics.getInstance().recordException(error) }
                .getOrDefault(emptyList())
            ensureActive()
            notificationItems.addAll(fallback)
            // An empty fallback stays empty instead of being padded.
            while (notificationItems.isNotEmpty() && notificationItems.size < 4) {
                notificationItems.add(notificationItems.last())
            }
        }

        // Loaders that were never awaited were never started. Cancelling them lets coroutineScope
        // finish without waiting on those children.
        remoteStationsAsyncLoader.cancel()
        recentStationsAsyncLoader.cancel()
        favoriteStationsLoader.cancel()
        recommendedStationsLoader.cancel()

        // Only the first four entries are used. If every path produced no station, reading index 0
        // throws out of loadItems.
        RecentContentItems(
            scheduleDelay = config.scheduleDelay,
            item0 = notificationItems[0],
            item1 = notificationItems[1],
            item2 = notificationItems[2],
            item3 = notificationItems[3],
        )
    }
}
