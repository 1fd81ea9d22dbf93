/*
 * A home tab entry is either a radio by id or a whole podcast item.
 */
package com.garlano.ituner.repositories.hometabs

import com.garlano.mytuner.dataprovider.api.PodcastItem

sealed interface HomeTabItem {
    data class RadioData(val radioId: Long) : HomeTabItem

    data class PodcastData(val podcast: PodcastItem) : HomeTabItem
}
