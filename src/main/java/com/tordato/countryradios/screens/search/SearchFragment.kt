/*
 * Search screen that sends typed queries to a SearchViewModel scoped to the navigation graph,
 * shows or hides a progress indicator from the search state, and navigates or starts playback when
 * the view model emits item events. A MediaBrowserConnection built in onViewCreated and connected
 * in onStart feeds two weakly held callbacks, which update the shared fields playing and
 * currentMedia and push both to the view model through applyFilters. Observer registration runs
 * once per view: maybeInitialize is called both from onViewCreated and from a one-shot activity
 * onStart observer, and the initialized flag keeps the second call from registering again.
 */
package com.tordato.countryradios.screens.search

import app.analytics.AnalyticsEvents
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.support.v4.media.MediaMetadataCompat
import android.support.v4.media.session.MediaControllerCompat
import android.support.v4.media.session.PlaybackStateCompat
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.findNavController
import androidx.navigation.navGraphViewModels
import app.application.BaseApplication
import billing.BillingClient
import util.ReceiverRegistry as BroadcastUtils
import com.garlano.ituner.media.service2.MediaService2
import com.garlano.mytuner.dataprovider.db.objects.Podcast
import app.media.ContentRepository
import app.media.PodcastCache
import app.media.UserContent
import app.databinding.SearchScreenBinding
import ui.fragment.observeViewLifecycle as doOnDestroyView
import ui.fragment.viewBindingOf
import events.textChanges
import references.WeakReferences
import extensions.awaitEditText
import extensions.hideKeyboard
import favorites.FavoritesRepository
import java.lang.ref.WeakReference
import kotlinx.coroutines.flow.debounce
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.launch
import listing.ListingType
import listing.ListingTypeChanger
import listing.ListingTypePreferences
import location.LocationProvider
import metadata.MediaMetadataMapper
import metadata.PlaybackMapper
import mediabrowser.MediaBrowserConnection
import app.media3.MediaId
import app.events.BaseMedia
import billing.AppSkuPrice as SkuPrice
import navigation.NavGraphDirections
import navigation.ViewIds
import com.tordato.countryradios.repositories.search.SearchRepositoryImpl
import uistate.UiState
import player.PlayerState
import analytics2.Analytics
import app.library.selection.FavoritesUseCase
import viewmodels.SearchViewModelFactory

class SearchFragment : Fragment() {

    /**
     * Analytics events object taken lazily from the application; it is used for onUsedSearch and
     * is also handed to FavoritesUseCase and ListingTypeChanger.
     */
    private val repository: AnalyticsEvents by lazy { BaseApplication.instance.analyticsManager }
    private val settings: FavoritesRepository by lazy { BaseApplication.instance.favoritesRepository }

    var binding: SearchScreenBinding by viewBindingOf()

    /**
     * The SKU and success flag are ignored, so any purchase callback repeats the current search;
     * posting to the main looper runs submitSearch, which reads the EditText, on the UI thread
     * whatever thread the billing client calls back on.
     */
    private val playerListener = object : BillingClient.PurchaseListener {
        override fun onPurchased(sku: SkuPrice?, success: Boolean) {
            Handler(Looper.getMainLooper()).post { submitSearch() }
        }
    }

    private val controller: BillingClient by lazy { BaseApplication.instance.billingModule }

    /**
     * Registered only between onStart and onStop, so broadcasts sent while the fragment is stopped
     * are never seen; any other action falls through the when and is ignored.
     */
    private val eventReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            when (intent.action) {
                "com.garlano.mytuner.events.USER_SELECTED_UPDATE" -> viewModel.clearSearch()
                "com.garlano.mytuner.events.LIST_PRESENTATION_TYPE_CHANGED" -> viewModel.dismiss()
            }
        }
    }

    /**
     * The view model lives in the searchGraph back stack entry's store, so the factory lambda runs
     * only when no instance exists there yet, and the same instance outlives this fragment's view.
     */
    private val viewModel: SearchViewModel by navGraphViewModels(ViewIds.searchGraph) {
        SearchViewModelFactory(
            SearchRepositoryImpl,
            ContentRepository(LocationProvider),
            FavoritesUseCase(UserContent(), PodcastCache, repository),
            BaseApplication.instance.favoritesRepository
        )
    }

    /**
     * Assigned in onViewCreated, which runs before onStart calls connect; touching it before a
     * view has been created throws UninitializedPropertyAccessException.
     */
    private lateinit var mediaBrowserConnection: MediaBrowserConnection

    /**
     * Mirrors the media controller; written only by the two callback classes and read by
     * applyFilters.
     */
    private var playing: Boolean = false
    private var currentMedia: MediaId? = null

    private fun setupToolbar() {
        Analytics.attachView(binding.searchHeader)
    }

    private fun observeViewModel() {
        // Bound to viewLifecycleOwner, so both observers are removed when the view is destroyed
        // and must be added again for the next view.
        viewModel.getSearchResults().observe(viewLifecycleOwner) { handleState(it) }
        viewModel.getItemEvents().observe(viewLifecycleOwner) { handleDisplay(it) }
    }

    private fun openPodcast(podcast: Podcast) {
        findNavController().navigate(SearchFragmentDirections.actionToPodcastDetail(podcast))
    }

    /**
     * Guards against registering the observers twice when both onViewCreated and the activity
     * onStart observer reach maybeInitialize for the same view.
     */
    private var initialized: Boolean = false
    private fun applyFilters() {
        // Both values are sent on every change, e.g. after a metadata change only currentMedia is
        // new but playing is sent with its last known value.
        viewModel.setFavorite(playing, currentMedia)
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        val activityLifecycle = requireActivity().lifecycle
        // If the activity is already started when the fragment attaches, the lifecycle registry
        // delivers onStart at once; removing the observer inside it makes it fire only once per
        // attach.
        activityLifecycle.addObserver(object : DefaultLifecycleObserver {
            override fun onStart(owner: LifecycleOwner) {
                activityLifecycle.removeObserver(this)
                maybeInitialize()
            }
        })
    }

    private fun maybeInitialize() {
        if (!requireActivity().lifecycle.currentState.isAtLeast(Lifecycle.State.CREATED)) return
        // The view check matters because the activity may start before onCreateView has run; in
        // that case onViewCreated makes the later call.
        if (view != null && !initialized) {
            observeViewModel()
            initialized = true

            // Observers are registered again once a new view has been created.
            doOnDestroyView { initialized = false }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val binding = SearchScreenBinding.inflate(inflater, container, false)
        this.binding = binding
        return this.binding.root
    }

    override fun onPause() {
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
    }

    override fun onStart() {
        super.onStart()
        // Connect and disconnect are paired with onStart and onStop, so the callbacks only receive
        // updates while the fragment is started.
        mediaBrowserConnection.connect()

        BroadcastUtils.register(
            requireContext(),
            eventReceiver,
            "com.garlano.mytuner.events.USER_SELECTED_UPDATE",
            "com.garlano.mytuner.events.LIST_PRESENTATION_TYPE_CHANGED"
        )
        controller.addListener(playerListener)
    }

    /**
     * Teardown runs in the reverse order of onStart.
     */
    override fun onStop() {
        super.onStop()
        controller.removeListener(playerListener)
        BroadcastUtils.unregister(requireContext(), eventReceiver)
        mediaBrowserConnection.disconnect()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        Analytics.trackEvent("Search")
        // A new connection is built for each view; the callbacks hold weak references so the
        // connection does not keep the fragment reachable.
        mediaBrowserConnection = MediaBrowserConnection(requireContext(), MediaService2::class.java)

        mediaBrowserConnection.addConnectionCallback(ConnectionCallback(WeakReferences.create(this)))
        mediaBrowserConnection.addControllerCallback(ControllerCallback(WeakReferences.create(this)))

        setupSearchInput()
        setupControls()
        setupChildFragments()
        // Called after setupSearchInput and setupControls, at a point where view is already
        // non-null, so observers are registered unless the activity is not yet created.
        maybeInitialize()
        setupToolbar()
    }

    class ConnectionCallback(
        private val weak: WeakReference<SearchFragment>
    ) : MediaBrowserConnection.ConnectionCallback {
        override fun onConnected(controller: MediaControllerCompat) {
            weak.get()?.apply {
                // Example: connecting while a station with id X is playing sets playing to true
                // and currentMedia to X, then calls setFavorite(true, X).
                playing = PlaybackMapper.isPlaying(controller.playbackState)
                currentMedia = MediaMetadataMapper.fromMetadata(controller.metadata)?.mediaId
                applyFilters()
            }
        }

        override fun onDisconnected() {
            weak.get()?.apply {
                // Resetting both fields on disconnect keeps the view model from holding stale
                // playback state.
                playing = false
                currentMedia = null
                applyFilters()
            }
        }
    }

    class ControllerCallback(
        private val weak: WeakReference<SearchFragment>
    ) : MediaBrowserConnection.ControllerCallback {
        override fun onMetadataChanged(metadata: MediaMetadataCompat?) {
            weak.get()?.apply {
                // Null or unmappable metadata clears currentMedia, leaving playing unchanged.
                currentMedia = MediaMetadataMapper.fromMetadata(metadata)?.mediaId
                applyFilters()
            }
        }

        override fun onPlaybackStateChanged(state: PlaybackStateCompat?) {
            weak.get()?.apply {
                playing = PlaybackMapper.isPlaying(state)
                applyFilters()
            }
        }
    }

    fun setupChildFragments() {
        // Two separate transactions place one instance each, created with 1 and 2, into the list
        // and grid containers; replace discards any fragment already in the container.
        childFragmentManager.beginTransaction()
            .replace(ViewIds.listContainer, SearchResultsShortFragment.newInstance(1))
            .commit()
        childFragmentManager.beginTransaction()
            .replace(ViewIds.gridContainer, SearchResultsShortFragment.newInstance(2))
            .commit()
    }

    fun setupSearchInput() {
        val etSearch = binding.searchHeader.editText
        // Keystrokes within 400 ms of each other collapse into one search of the final text, e.g.
        // typing "rock" quickly searches once; blank or null text is dropped, so clearing the
        // field triggers nothing, and the value is non-null after the filter.
        etSearch.textChanges().debounce(400)
            .filter { !it.isNullOrBlank() }
            .onEach { text ->
                viewModel.search(text!!.toString(), fromHistory = false)
            }
            .launchIn(viewLifecycleOwner.lifecycleScope)
        etSearch.setOnEditorActionListener { v, actionId, event ->
            handleEditorAction(etSearch, v, actionId, event)
        }
        viewLifecycleOwner.lifecycleScope.launch { awaitEditText(etSearch) }
    }

    /**
     * The event parameter may be null when an action arrives without a key event; returning false
     * lets the default handling run.
     */
    private fun handleEditorAction(etSearch: EditText, v: TextView, actionId: Int, event: KeyEvent?): Boolean {
        // Neither branch starts a search; the debounced text flow does that, and these branches
        // only hide the keyboard and consume the action by returning true.
        return when {
            actionId == EditorInfo.IME_ACTION_SEARCH -> {
                etSearch.hideKeyboard()
                true
            }
            // Covers an Enter key press delivered with no IME action.
            actionId == EditorInfo.IME_ACTION_UNSPECIFIED && event?.keyCode == KeyEvent.KEYCODE_ENTER -> {
                etSearch.hideKeyboard()
                true
            }
            else -> false
        }
    }

    fun setupControls() {
        binding.searchHeader.btnSettings.setOnClickListener(::onSettingsClick)
        binding.searchHeader.backButton.setOnClickListener(::onBackClick)
        // One changer is created per setupControls call and captured by the selection lambda.
        val listingTypeChanger = ListingTypeChanger(requireActivity().application, repository)
        binding.searchHeader.listingType.setOnListTypeSelected { isGrid ->
            onListingTypeSelected(
                listingTypeChanger,
                isGrid
            )
        }
        // The when lists both ListingType values, so the initial toggle state follows the stored
        // preference: LIST gives false and GRID gives true.
        val isGrid = when (ListingTypePreferences.getListingType(requireActivity().application)) {
            ListingType.LIST -> false
            ListingType.GRID -> true
        }
        binding.searchHeader.listingType.setSelection(isGrid, false)
    }

    private fun onSettingsClick(v: View) {
        // Settings are reset before navigating to the global preferences destination.
        settings.reset()
        val action = NavGraphDirections.actionGlobalToPreferences()
        findNavController().navigate(action)
    }

    private fun onBackClick(v: View) {
        findNavController().navigateUp()
    }

    private fun onListingTypeSelected(listingTypeChanger: ListingTypeChanger, selectedValue: Boolean) {
        listingTypeChanger.change(selectedValue)
    }

    /**
     * Used after a purchase; the query is searched again without being recorded again. An empty
     * or blank field is ignored.
     */
    fun submitSearch() {
        val query = binding.searchHeader.editText.text?.toString()
        if (!query.isNullOrBlank()) {
            viewModel.search(query, fromHistory = true)
        }
    }

    private fun handleState(state: UiState) {
        when (state) {
            is UiState.Success -> {
                // Success and Error both record search use and hide the progress; only Loading
                // shows it.
                repository.onUsedSearch()
                binding.progress.visibility = View.GONE
                // Success data is expected to be a SearchResultResolved; any other type throws
                // ClassCastException here.
                trackSearch(state.data as SearchViewModel.SearchResultResolved)
            }
            is UiState.Error -> {
                repository.onUsedSearch()
                binding.progress.visibility = View.GONE
            }
            is UiState.Loading -> binding.progress.visibility = View.VISIBLE
        }
    }

    internal fun trackSearch(value: SearchViewModel.SearchResultResolved) {
        // The parameters are built but not reported anywhere.
        buildMap<String, Any> {
            put("searchTerm", value.query)
            put("stationsCount", value.stations.size)
            put("podcastsCount", value.podcasts.size)
        }
    }

    /**
     * Position opens the results screen; Open hides the keyboard, then acts only on Podcast and
     * BaseMedia items, and any other item type is ignored.
     */
    private fun handleDisplay(display: ItemEvent) {
        when (display) {
            is ItemEvent.Position -> openListingById(display.position)
            is ItemEvent.Open -> {
                binding.root.hideKeyboard()
                when (val item = display.item) {
                    is Podcast -> openPodcast(item)
                    is BaseMedia -> mediaBrowserConnection.mediaController?.apply {
                        // The bundle tags playback as started from search under the
                        // "tordato.STATISTICS" key.
                        val bundle = Bundle(1).apply {
                            putString("tordato.STATISTICS", "SEARCH")
                        }
                        transportControls?.playFromMediaId(item.mediaID, bundle)
                        // The flag is set even when transportControls is null and playFromMediaId
                        // was therefore never called.
                        PlayerState.setPlayRequested(true)
                    }
                }
            }
        }
    }

    /**
     * The id from the Position event is passed unchanged as the navigation argument.
     */
    fun openListingById(id: Int) {
        val action = SearchFragmentDirections.actionToSearchResults(id)
        findNavController().navigate(action)
    }

    companion object
}
