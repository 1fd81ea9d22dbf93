/*
 * Gathers layout ids in one object. @JvmField makes each one a static field, so Java code reads
 * LayoutIds fields without a getter. Some names point to the same layout, and a change to that
 * layout's XML reaches every screen that uses any of its names.
 */
package navigation

import com.tordato.countryradios.R

/**
 * Layout ids, read from R.
 */
object LayoutIds {
    @JvmField val activitySettingsDialog = R.layout.activity_settings_dialog
    @JvmField val alarmPreference = R.layout.alarm_preference
    @JvmField val bottomNav = R.layout.bottom_nav
    @JvmField val buttonList = R.layout.button_list
    @JvmField val frameContainer = R.layout.frame_container
    @JvmField val imageButtonList = R.layout.image_button_list
    @JvmField val imageButtons = R.layout.image_buttons
    @JvmField val imageText = R.layout.image_text
    @JvmField val notificationSuggestionsCollapsed = R.layout.notification_suggestions_collapsed
    @JvmField val notificationSuggestionsExpanded = R.layout.notification_suggestions_expanded
    @JvmField val numberPicker = R.layout.number_picker
    @JvmField val playerCard = R.layout.player_card
    @JvmField val playerControls = R.layout.player_controls
    @JvmField val toolbarList = R.layout.toolbar_list
    @JvmField val toolbarProgress = R.layout.toolbar_progress
    @JvmField val toolbarProgressList = R.layout.toolbar_progress_list
    // browse: the lists' native-ad rows
    @JvmField val native_ad = R.layout.native_ad
    @JvmField val adItem = R.layout.ad_item
    @JvmField val podcastItem = R.layout.podcast_item
    @JvmField val searchResultItem = R.layout.search_result_item
    @JvmField val searchResultImageItem = R.layout.search_result_image_item
    /**
     * This is the same id as adItem, so search result ads and list ad rows inflate one layout, and
     * edits to ad_item change both.
     */
    @JvmField val searchResultNativeAd = R.layout.ad_item
    @JvmField val mainScreen = R.layout.main_screen
    @JvmField val favoritesFragment = R.layout.favorites_fragment
    @JvmField val recentsFragment = R.layout.recents_fragment
    @JvmField val fragmentRecommended = R.layout.fragment_recommended
    @JvmField val recyclerList = R.layout.recycler_list
    @JvmField val searchResults = R.layout.search_results
    @JvmField val dynamicHeader = R.layout.dynamic_header
    @JvmField val headerList = R.layout.header_list
    @JvmField val headerProgressList = R.layout.header_progress_list
    @JvmField val headerRecycler = R.layout.header_recycler
    @JvmField val headerStatusList = R.layout.header_status_list
    @JvmField val tabbedPager = R.layout.tabbed_pager
    // data: search
    @JvmField val searchScreen = R.layout.search_screen
}
