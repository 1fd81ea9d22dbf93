/*
 * Shows the full list of search results for one content type, stations or podcasts, picked by the
 * navigation argument contentType. It shares SearchViewModel with the rest of the search graph and
 * observes four streams from it: results, playback and favorite state, screen events and item
 * events. Item clicks go from the adapter listener to the view model and return as ItemEvent;
 * podcasts open a detail screen, other media play through a MediaBrowserConnection. The connection
 * and a broadcast receiver are started in onStart and stopped in onStop, and both rely on
 * onViewCreated having run first. Grid or list mode is read from ListingTypePreferences and
 * reapplied when a broadcast or a Dismiss event arrives.
 */
package com.tordato.countryradios.fragments

import ui.grid.GridAdapterFactory
import app.analytics.AnalyticsEvents as AnalyticsManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.withCreated
import androidx.navigation.findNavController
import androidx.navigation.fragment.findNavController
import androidx.navigation.navGraphViewModels
import com.tordato.countryradios.repositories.search.SearchRepositoryImpl
import app.application.BaseApplication
import helpers.NotificationHelper
import util.ReceiverRegistry
import com.garlano.ituner.media.service2.MediaService2
import com.garlano.mytuner.dataprovider.db.objects.Podcast
import com.tordato.countryradios.databinding.CrFragmentSearchResultsFullBinding
import com.tordato.countryradios.screens.search.SearchResultsAdapter
import com.tordato.countryradios.screens.search.ItemEvent
import com.tordato.countryradios.screens.search.SearchViewModel
import app.media.ContentRepository
import app.media.PodcastCache
import app.media.UserContent
import app.library.selection.FavoritesUseCase
import ui.fragment.observeViewLifecycle
import ui.fragment.viewBindingOf
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import listing.ListingType
import listing.ListingTypeChanger
import listing.ListingTypePreferences
import location.LocationProvider
import mediabrowser.MediaBrowserConnection
import app.events.BaseMedia
import app.events.BrowsableItem
import app.media3.MediaId
import resources.R
import com.tordato.countryradios.screens.search.UiEvent as ScreenEvent
import player.PlayerState
import navigation.ResString
import navigation.ViewIds
import menu.ListingTypeMenuController
import analytics2.Analytics
import uistate.UiState
import viewmodels.SearchViewModelFactory

class SearchResultsFullFragment : Fragment() {
    private var binding: CrFragmentSearchResultsFullBinding by viewBindingOf()
    /**
     * Created in setupRecyclerView and set back to null by the callback registered there through
     * observeViewLifecycle, so every use goes through a null check.
     */
    private var adapter: SearchResultsAdapter? = null
    private lateinit var listingTypeMenuController: ListingTypeMenuController
    private lateinit var analyticsManager: AnalyticsManager

    private lateinit var mediaBrowserConnection: MediaBrowserConnection

    /**
     * Holds -1 until onViewCreated reads the arguments, and stays -1 if there are none; -1 gives
     * an empty title, and the results observer throws on it.
     */
    private var searchType = -1

    /**
     * Mirrors isPlaying from the latest favorites update, so the results observer can reapply the
     * selection after replacing items.
     */
    private var isRefreshing = false
    private var searchFilter: MediaId? = null

    // Scoped to the nav graph's back stack entry
    private val viewModel: SearchViewModel by navGraphViewModels(ViewIds.searchGraph) {
        // The factory reads analyticsManager, so the first access to viewModel must come after
        // that lateinit is assigned in onViewCreated, or it throws
        // UninitializedPropertyAccessException.
        SearchViewModelFactory(
            repositoryProvider = SearchRepositoryImpl,
            contentRepository = ContentRepository(LocationProvider),
            favoritesUseCase = FavoritesUseCase(
                userContentRepository = UserContent(),
                podcastsRepository = PodcastCache,
                analyticsManager = analyticsManager
            ),
            favoritesRepository = BaseApplication.getActiveInstance().favoritesRepository
        )
    }

    /**
     * Maps searchType to a toolbar and analytics label; for example, 2 gives the search_stations
     * string and 1 gives search_podcasts.
     */
    private val title: String
        get() {
            return when (searchType) {
                TYPE_STATIONS -> return getString(R.string.search_stations)
                TYPE_PODCASTS -> return getString(R.string.search_podcasts)
                else -> ""
            }
        }

    companion object {
        /**
         * These values must match the contentType values passed in the navigation arguments.
         */
        private const val TYPE_STATIONS = 2
        private const val TYPE_PODCASTS = 1
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        this.binding = CrFragmentSearchResultsFullBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onPause() {
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
    }

    override fun onStart() {
        super.onStart()
        // onStart always follows onViewCreated, so mediaBrowserConnection is already built here.
        mediaBrowserConnection.connect()
        ReceiverRegistry.register(requireContext(), broadcastReceiver,
            "com.garlano.mytuner.events.USER_SELECTED_UPDATE",
            "com.garlano.mytuner.events.LIST_PRESENTATION_TYPE_CHANGED")
    }

    override fun onStop() {
        super.onStop()
        // Undoes onStart in reverse order, so no broadcast reaches the fragment while it is
        // stopped.
        ReceiverRegistry.unregister(requireContext(), broadcastReceiver)
        mediaBrowserConnection.disconnect()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Must run before the first viewModel access below, because the view model factory reads
        // this field.
        this.analyticsManager = BaseApplication.getActiveInstance().analyticsManager

        arguments?.let { args ->
            searchType = SearchResultsFullFragmentArgs.fromBundle(args).contentType
        }

        // Track search
        (viewModel.getSearchResults().value as? UiState.Success)
            ?.data
            ?.let { data -> data as SearchViewModel.SearchResultResolved }
            ?.query
            ?.takeIf { it.isNotBlank() }
            ?.let { query ->
                Analytics.trackEventWith("Search detail") {
                    this["searchTerm"] = query
                    // Uses title, so searchType must already be read from the arguments above.
                    this["contentType"] = title
                }
            }

        mediaBrowserConnection = MediaBrowserConnection(
            requireContext(),
            MediaService2::class.java
        )

        // After 100 ms, and once the lifecycle is at least CREATED, a fragment restored from saved
        // state navigates up and never observes results; a fresh one starts observing.
        lifecycleScope.launch {
            delay(100)
            lifecycle.withCreated<Unit> {
                if (savedInstanceState != null) {
                    findNavController().navigateUp()
                } else {
                    observeViewModel()
                }
            }
        }

        // Order matters: setupToolbar creates listingTypeMenuController and setupRecyclerView
        // creates the adapter, and updateListingTypeMenu then uses both.
        setupToolbar()
        setupRecyclerView()
        updateListingTypeMenu(isGridMode())
        trackScreenView()
    }

    private fun setupToolbar() {
        binding.toolbar.apply {
            inflateMenu(R.menu.search_menu)
            title = this@SearchResultsFullFragment.title
            visibility = View.VISIBLE

            // Shared by the back icon and by a tap anywhere on the toolbar, so both leave the
            // screen the same way.
            val closeMe: () -> Unit = {
                findNavController().navigateUp()
            }
            setNavigationIcon(R.drawable.cr_ic_ab_back)
            setNavigationOnClickListener { closeMe.invoke() }
            setOnClickListener { closeMe.invoke() }

            val toggleItem: MenuItem = menu.findItem(R.id.menu_item_one)
            val presentationItem: MenuItem = menu.findItem(R.id.menu_item_two)
            listingTypeMenuController =
                ListingTypeMenuController(toggleItem, presentationItem)
            // Runs when the user toggles the menu item; it updates the adapter and persists the
            // choice through trackGridToggle.
            listingTypeMenuController.onChange = { isGrid ->
                adapter?.compactMode = isGrid
                trackGridToggle(isGrid)
            }
        }
    }

    private fun isGridMode(): Boolean {
        // The when covers both ListingType values without an else, so a new enum value would stop
        // this from compiling.
        return when (ListingTypePreferences.getListingType(requireActivity().application)) {
            ListingType.LIST -> false
            ListingType.GRID -> true
        }
    }

    /**
     * Unlike updateListingTypeMenu, this also reloads ads, and it is used only for changes made
     * outside this screen.
     */
    private fun applyListingType(isGrid: Boolean) {
        listingTypeMenuController.update(isGrid)
        adapter?.compactMode = isGrid
        adapter?.reloadAds(requireContext())
    }

    private fun trackScreenView() {
        Analytics.detachView(binding.toolbar)
    }

    private fun observeViewModel() {
        // Observers are bound to viewLifecycleOwner so they stop after onDestroyView.
        val context = requireContext()
        viewModel.getSearchResults().observe(viewLifecycleOwner) { result ->
            when (result) {
                is UiState.Loading -> { /* no-op */ }
                is UiState.Success -> {
                    val data = (result.data as SearchViewModel.SearchResultResolved)
                    // One shared result holds both lists; for example, searchType 1 shows
                    // data.podcasts.
                    val items = when (searchType) {
                        TYPE_PODCASTS -> data.podcasts
                        TYPE_STATIONS -> data.stations
                        else -> throw IllegalArgumentException("Unrecognized search results")
                    }
                    adapter?.let {
                        it.replaceItems(context, items)
                        // Items are replaced first and the cached playing and selection state
                        // applied after, so the highlight survives each refresh.
                        it.updateSelection(isRefreshing, searchFilter)
                    }
                }
                is UiState.Error -> {
                    adapter?.let {
                        // An error clears the list instead of keeping stale results.
                        it.replaceItems(context, emptyList<BrowsableItem>())
                        it.updateSelection(isRefreshing, searchFilter)
                    }
                }
            }
        }

        viewModel.getFavoritesUpdates().observe(viewLifecycleOwner) { state ->
            isRefreshing = state.isPlaying
            searchFilter = state.mediaId
            adapter?.updateSelection(isRefreshing, searchFilter)
        }

        viewModel.getUiEvents().observe(viewLifecycleOwner) { event ->
            when (event) {
                ScreenEvent.ClearSearch -> adapter?.refreshAllItems()
                ScreenEvent.Dismiss -> applyListingType(isGridMode())
            }
        }

        viewModel.getItemEvents().observe(viewLifecycleOwner) { event ->
            handleSearchAction(event)
        }
    }

    private fun handleSearchAction(event: ItemEvent) {
        when (event) {
            is ItemEvent.Open -> {
                val item = event.item
                if (item is Podcast) {
                    openPodcast(item)
                } else if (item is BaseMedia) {
                    // Until the media browser has connected there is no controller, and the click
                    // is ignored.
                    val controller = mediaBrowserConnection.mediaController ?: return
                    val extras = Bundle(1).apply {
                        // Marks the playback request as coming from search.
                        putString("tordato.STATISTICS", "SEARCH")
                    }
                    // If transportControls is null, nothing plays, yet the play-requested flag
                    // below is still set.
                    controller.transportControls?.playFromMediaId(item.mediaID, extras)
                    PlayerState.setPlayRequested(true)
                }
            }
            is ItemEvent.Position -> {}
        }
    }

    private fun trackGridToggle(isGrid: Boolean) {
        val app = requireActivity().application
        // Persists the new mode through ListingTypeChanger; it is also given analyticsManager.
        ListingTypeChanger(app, analyticsManager).change(isGrid)
    }

    private fun openPodcast(item: Podcast) {
        val args = SearchResultsFullFragmentDirections.toPodcastDetailFragment(item)
        findNavController().navigate(args)
    }

    /**
     * Same as applyListingType but without reloading ads; used once during setup.
     */
    private fun updateListingTypeMenu(isGrid: Boolean) {
        listingTypeMenuController.update(isGrid)
        adapter?.compactMode = isGrid
    }

    private val broadcastReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent?) {
            // Broadcasts with no intent or no action are dropped.
            if (intent == null) return
            val action = intent.action ?: return
            when (action) {
                "com.garlano.mytuner.events.USER_SELECTED_UPDATE" -> if (!NotificationHelper.getBoolean(
                        context,
                        ResString.pref_compact_mode, true
                    )
                ) {
                    adapter?.refreshAllItems()
                }

                "com.garlano.mytuner.events.LIST_PRESENTATION_TYPE_CHANGED" -> applyListingType(isGridMode())
            }
        }
    }

    private fun setupRecyclerView() {
        val context = requireContext()
        // The cleanup registered in also runs when the view lifecycle ends, detaching the adapter
        // and clearing the field so it does not outlive the view.
        adapter = GridAdapterFactory.createSearchAdapter(context, binding.resultsFullList)
            .also {
                observeViewLifecycle {
                    adapter?.onDetach()
                    adapter = null
                }
            }
            .apply {
                // Starts in list mode; updateListingTypeMenu in onViewCreated then applies the
                // stored preference.
                compactMode = false
                // Clicks only reach the view model; what happens next comes back through
                // getItemEvents into handleSearchAction.
                listener = (object : SearchResultsAdapter.ItemClickListener {
                    override fun onItemClicked(adapterPosition: Int, contextPosition: Int, item: BrowsableItem) {
                        viewModel.openItem(contextPosition, item)
                    }

                    override fun onFavoriteClicked(item: BrowsableItem) {
                        viewModel.toggleFavorite(item)
                    }
                })
            }
    }
}
