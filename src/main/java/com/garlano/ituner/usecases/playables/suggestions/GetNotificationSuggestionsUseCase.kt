/*
 * Picks four radio stations for a notification by filling four positions from per-position source
 * lists read as JSON from Firebase Remote Config. Recents, favorites, top stations and
 * recommendations are each fetched lazily, only when some position first asks for them, and then
 * read through shared iterators, so later positions get later items. A position takes its first
 * candidate not already chosen, or else the next unused top station. Short results are padded by
 * repeating the last entry, and on any error the result is rebuilt from remote top stations alone.
 */
package com.garlano.ituner.usecases.playables.suggestions

import com.garlano.ituner.repositories.UserContentRepository
import com.garlano.ituner.usecases.playables.GetRecommendedItemsUseCase
import com.garlano.ituner.usecases.playables.GetRemoteTopStationsUseCase
import com.garlano.ituner.usecases.playables.suggestions.SuggestionsRemoteData.ItemType
import com.garlano.ituner.usecases.playables.suggestions.SuggestionsRemoteData.ItemType.Favorite
import com.garlano.ituner.usecases.playables.suggestions.SuggestionsRemoteData.ItemType.Recent
import com.garlano.ituner.usecases.playables.suggestions.SuggestionsRemoteData.ItemType.Recommended
import com.garlano.ituner.usecases.playables.suggestions.SuggestionsRemoteData.ItemType.Tops
import com.garlano.mytuner.dataprovider.db.objects.Radio
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.ensureActive
import org.json.JSONObject

class GetNotificationSuggestionsUseCase(
    private val userContentRepository: UserContentRepository,
    private val getRemoteTopStations: GetRemoteTopStationsUseCase,
    private val getRecommendedItems: GetRecommendedItemsUseCase,
) {

    /**
     * Walks the configured positions in order and stops once four distinct stations are collected;
     * the schedule delay from the config is passed through unchanged.
     */
    suspend operator fun invoke(): NotificationSuggestionsData = coroutineScope {
        val suggestionsParameters = getSuggestionsParameters()

        val orderedList = ArrayList<Radio>()

        // LAZY means a source is only loaded if some position names it; the iterator is shared, so
        // a second "recent" slot gets the second recent radio.
        val topIterator = async(start = CoroutineStart.LAZY) {
            getRemoteTopStations(4).iterator()
        }
        val recentIterator = async(start = CoroutineStart.LAZY) {
            userContentRepository.getRecents()
                .filter { it.selectable is Radio }
                .take(4)
                .iterator()
        }
        val favoriteIterator = async(start = CoroutineStart.LAZY) {
            userContentRepository.getFavorites()
                .filter { it.selectable is Radio }
                .take(4)
                .iterator()
        }
        val recommendedIterator = async(start = CoroutineStart.LAZY) {
            getRecommendedItems(4).orEmpty().iterator()
        }
        val getStationById: (Long) -> Radio? = { id -> Radio.get(id) }
        // Returns null once the top list is exhausted, which ends the fallback loop below.
        val takeTop = suspend {
            topIterator.await().takeIf { it.hasNext() }?.let { it.next() as Radio }
        }

        try {
            for (positionItems in suggestionsParameters.positions) {
                var positionElement: Radio? = null
                for (positionItem in positionItems) {
                    val potentialElement = when (positionItem) {
                        ItemType.Tops -> takeTop()
                        // runCatching turns an exhausted iterator or a failed load into null, so
                        // the position moves on to its next item type.
                        ItemType.Recent -> runCatching {
                            recentIterator.await().next().selectable as Radio
                        }.getOrNull()
                        ItemType.Favorite -> runCatching {
                            favoriteIterator.await().next().selectable as Radio
                        }.getOrNull()
                        ItemType.Recommended -> runCatching {
                            recommendedIterator.await().next() as Radio
                        }.getOrNull()
                        is ItemType.CustomPlayable -> getStationById(positionItem.id)
                    }
                    // Stops the work promptly if the caller's scope was cancelled while a source
                    // was loading.
                    ensureActive()
                    // Duplicates are found with equals, so a station already placed by an earlier
                    // position is skipped and the next item type is tried.
                    if (potentialElement != null && orderedList.none { it == potentialElement }) {
                        positionElement = potentialElement
                        break
                    }
                }

                // No configured item fitted this position, so fall back to the next unused top station
                if (positionElement == null) {
                    positionElement = takeTop()
                    // Keeps drawing top stations until one is not yet in the list; it ends with
                    // null when the tops run out, leaving the position empty.
                    while (positionElement != null && orderedList.any { it == positionElement }) {
                        positionElement = takeTop()
                    }
                }

                positionElement?.let { orderedList.add(it) }
                ensureActive()
                if (orderedList.size >= 4) {
                    break
                }
            }

            // Padding repeats the last entry, so [A, B] becomes [A, B, B, B]; if nothing was
            // found, last() throws and the catch below takes over.
            if (orderedList.size < 4) {
                FirebaseCrashlytics.getInstance().recordException(
                    RuntimeException("Not enough items for the notification (size=${orderedList.size})")
                )
                while (orderedList.size < 4) {
                    orderedList.add(orderedList.last())
                }
            }
        } catch (ex: Throwable) {
            // Any failure, including a failed source load rethrown by await, discards the partial
            // result and uses the remote top four instead.
            FirebaseCrashlytics.getInstance().recordException(ex)
            orderedList.clear()
            orderedList.addAll(getRemoteTopStations(4).map { it as Radio })
            // The isNotEmpty guard avoids last() on an empty list; an empty list here still makes
            // the indexing below throw out of invoke.
            while (orderedList.isNotEmpty() && orderedList.size < 4) {
                orderedList.add(orderedList.last())
            }
        }

        // coroutineScope waits for its children before returning, so the deferreds are cancelled
        // whether or not they were ever started.
        topIterator.cancel()
        recentIterator.cancel()
        favoriteIterator.cancel()
        recommendedIterator.cancel()

        NotificationSuggestionsData(
            suggestionsParameters.scheduleDelaySeconds,
            orderedList[0],
            orderedList[1],
            orderedList[2],
            orderedList[3],
        )
    }

    companion object {

        fun getSuggestionsParameters(): SuggestionsRemoteData {
            val remoteConfig = FirebaseRemoteConfig.getInstance()
            val defaultJson = """
                {
                    "schedule_delay": -1,
                    "pos_1": "recent",
                    "pos_2": "recent",
                    "pos_3": "recent",
                    "pos_4": "recent"
                }
            """.trimIndent()
            // Only a value whose source is remote or in-app default is read; a static value,
            // meaning the key is unset, uses the built-in JSON.
            val jsonString = remoteConfig.getValue("NOTIF_WIDGET_ITEMS").let {
                if (it.source == FirebaseRemoteConfig.VALUE_SOURCE_REMOTE
                    || it.source == FirebaseRemoteConfig.VALUE_SOURCE_DEFAULT
                ) {
                    runCatching { it.asString() }.getOrDefault(defaultJson)
                } else {
                    defaultJson
                }
            }

            return parseRemoteJson(jsonString)
        }

        private fun parseRemoteJson(value: String): SuggestionsRemoteData {
            // Each field starts at a fallback, delay -1 and top stations for every position, and
            // keeps it if its own parse fails.
            var scheduleDelay = -1
            var pos1 = listOf<ItemType>(Tops)
            var pos2 = listOf<ItemType>(Tops)
            var pos3 = listOf<ItemType>(Tops)
            var pos4 = listOf<ItemType>(Tops)
            return try {
                val json = JSONObject(value)
                // Each field is wrapped on its own, so a missing or malformed key loses only that
                // field; unparseable JSON skips them all and returns the fallbacks from the catch.
                protectCrash { scheduleDelay = json.getInt("schedule_delay") }
                protectCrash { pos1 = json.getString("pos_1").parseItems() }
                protectCrash { pos2 = json.getString("pos_2").parseItems() }
                protectCrash { pos3 = json.getString("pos_3").parseItems() }
                protectCrash { pos4 = json.getString("pos_4").parseItems() }
                SuggestionsRemoteData(scheduleDelay, listOf(pos1, pos2, pos3, pos4))
            } catch (ex: Throwable) {
                FirebaseCrashlytics.getInstance().recordException(ex)
                SuggestionsRemoteData(scheduleDelay, listOf(pos1, pos2, pos3, pos4))
            }
        }

        /**
         * Records the failure to Crashlytics and swallows it, so parsing carries on with the next
         * field.
         */
        private fun protectCrash(action: () -> Unit) {
            try {
                action()
            } catch (ex: Throwable) {
                FirebaseCrashlytics.getInstance().recordException(ex)
            }
        }

        private fun String.parseItems(): List<ItemType> {
            val split = this.split(",")
            if (split.isEmpty()) {
                return listOf(Tops)
            }

            // Entries are trimmed and lowercased, so "Recent, 42, foo" becomes [Recent,
            // CustomPlayable(42), Tops]; any unrecognised entry that is not a number becomes Tops.
            return split.map {
                when (val item = it.trim().lowercase()) {
                    "recent" -> Recent
                    "top" -> Tops
                    "favorite" -> Favorite
                    "recommended" -> Recommended
                    else -> {
                        item.toLongOrNull()
                            ?.let { id -> ItemType.CustomPlayable(id) }
                            ?: Tops
                    }
                }
            }
        }

    }

}
