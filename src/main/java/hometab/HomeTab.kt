package hometab

import com.garlano.ituner.repositories.hometabs.HomeTabItem

/**
 * A tab of the home screen: its shown name, the key that says what it lists, and its entries.
 */
data class HomeTab(val name: String, val key: String, val items: List<HomeTabItem>)
