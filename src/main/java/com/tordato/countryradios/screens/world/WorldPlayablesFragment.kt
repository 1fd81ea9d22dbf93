/*
 * Shows world radio playables under a row of category headers, loads them through WorldViewModel
 * and keeps their highlighting in step with the media service's playback. onViewCreated builds the
 * header, a ConcatAdapter of CategoryHeaderAdapter plus MediaGridAdapter, the
 * MediaBrowserConnection and the state observer. onStart and onStop then connect and release the
 * browser connection, the broadcast receiver and the purchase listener in matching pairs. Playback
 * events reach the fragment through two nested callback classes that hold weak references; they
 * write isPlaying and currentMetadata and push that pair to the adapter, and the Success branch
 * pushes it again after each item replacement so the highlight survives reloads.
 */
package com.tordato.countryradios.screens.world

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.support.v4.media.MediaMetadataCompat
import android.support.v4.media.session.MediaControllerCompat
import android.support.v4.media.session.PlaybackStateCompat
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.appcompat.content.res.AppCompatResources
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.fragment.app.viewModels
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.ConcatAdapter
import androidx.recyclerview.widget.GridLayoutManager

import com.garlano.ituner.media.service2.MediaService2
import com.tordato.countryradios.CountryRadiosApplication
import com.tordato.countryradios.base.customviews.MainActivityDynamicHeader
import com.tordato.countryradios.base.ui.WrapContentGridLayoutManager
import com.tordato.countryradios.databinding.CrFragmentWorldPlayablesBinding
import com.tordato.countryradios.screens.main.MainViewModel

import java.lang.ref.WeakReference

import app.ui.styles.DrawableIds
import navigation.ResString

import app.media.ContentRepository
import app.media.PodcastCache
import app.media.UserContent

import location.LocationProvider

import app.library.selection.FavoritesUseCase

import references.WeakReferences

import ui.fragment.observeViewLifecycle
import ui.fragment.viewBindingOf

import analytics2.Analytics

import app.application.BaseApplication

import listing.ListingType
import listing.ListingTypeChanger
import listing.ListingTypePreferences

import app.events.BrowsableItem
import app.events.MediaEntity

import uistate.UiState

import billing.BillingClient

import billing.AppSkuPrice as SkuPrice

import util.ReceiverRegistry
import helpers.NotificationHelper

import metadata.MediaMetadataMapper
import metadata.PlaybackMapper

import app.hometab.MediaGridAdapter

import app.media3.MediaId

import mediabrowser.MediaBrowserConnection

import categories.CategoryHeaderAdapter
import categories.WorldCategory

class WorldPlayablesFragment : Fragment() {

    /**
     * Nullable so it can be cleared in the observeViewLifecycle block; every use goes through ?.,
     * so callbacks or broadcasts arriving after that do nothing.
     */
    private var playablesAdapter: MediaGridAdapter? = null
    /**
     * Assigned in setupMediaBrowser, called from onViewCreated; onStart and onStop read it, so
     * that setup must have run first.
     */
    private lateinit var mediaBrowserConnection: MediaBrowserConnection

    /**
     * Last playback flag and media id reported by the controller, kept so a freshly loaded list
     * can be highlighted again; until a connection reports, nothing shows as playing.
     */
    private var isPlaying = false
    private var currentMetadata: MediaId? = null

    private val preferences = BaseApplication.instance.analyticsManager
    private val networkMonitor = BaseApplication.instance.billingModule

    private var binding by viewBindingOf<CrFragmentWorldPlayablesBinding>()

    private val mainViewModel: MainViewModel by activityViewModels()

    /**
     * Scoped to this fragment; the factory builds its repository and favorites use case only on
     * first access.
     */
    private val worldViewModel: WorldViewModel by viewModels {
        WorldViewModel.WorldViewModelFactory(
            repository = ContentRepository(LocationProvider),
            favoritesUseCase = FavoritesUseCase(UserContent(), PodcastCache, preferences)
        )
    }

    private val connectionListener = object : BillingClient.PurchaseListener {
        override fun onPurchased(price: SkuPrice?, success: Boolean) {
            // Stations reload on every purchase callback, whatever the success flag; posting to
            // the main looper runs the reload on the main thread whichever thread calls the
            // listener.
            Handler(Looper.getMainLooper()).post { worldViewModel.loadStations() }
        }
    }

    private val actionReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            // Intents without an action are ignored.
            val action = intent.action ?: return
            when (action) {
                "com.garlano.mytuner.events.USER_SELECTED_UPDATE" -> {
                    // The selection update refreshes all items only when the grid preference is
                    // false, i.e. list mode; an unset preference counts as grid, so nothing is
                    // refreshed.
                    if (!NotificationHelper.getBoolean(requireContext(), ResString.pref_key_listing_grid, true)) {
                        playablesAdapter?.refreshAllItems()
                    }
                }
                "com.garlano.mytuner.events.LIST_PRESENTATION_TYPE_CHANGED" -> refreshListingType()
            }
        }
    }

    // MARK: - Lifecycle

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = CrFragmentWorldPlayablesBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onPause() {
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
        // Sends the analytics view event on every resume, not only the first.
        preferences.onViewedWorldRadiosMainTop()
    }

    override fun onStart() {
        super.onStart()
        // The connection, receiver and purchase listener are set up here and undone in onStop in
        // the same set, so no playback, broadcast or purchase events arrive while the fragment is
        // stopped.
        mediaBrowserConnection.connect()
        ReceiverRegistry.register(
            requireContext(), actionReceiver,
            "com.garlano.mytuner.events.USER_SELECTED_UPDATE",
            "com.garlano.mytuner.events.LIST_PRESENTATION_TYPE_CHANGED"
        )
        networkMonitor.addListener(connectionListener)
    }

    override fun onStop() {
        super.onStop()
        mediaBrowserConnection.disconnect()
        ReceiverRegistry.unregister(requireContext(), actionReceiver)
        networkMonitor.removeListener(connectionListener)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        Analytics.trackEvent("World")

        setupHeader()
        // Must run before observeListState so a Success state finds playablesAdapter set;
        // otherwise its items would be skipped.
        setupRecyclerView()
        setupMediaBrowser()
        observeListState()

        Analytics.attachView(binding.header)
    }

    // MARK: - Setup

    private fun setupHeader(): MainActivityDynamicHeader {
        val header = binding.header
        header.setOnSearchClickListener { mainViewModel.onSearchBarClicked() }

        val listingTypeChanger = ListingTypeChanger(requireActivity().application, preferences)
        // A choice made in the header goes to ListingTypeChanger.
        header.getListingType().setOnListTypeSelected {
            listingTypeChanger.change(it)
        }
        // Maps the stored listing type to the header's boolean; the when has no else, so a new
        // ListingType value must be mapped here before it compiles.
        val isGrid = when (ListingTypePreferences.getListingType(requireActivity().application)) {
            ListingType.LIST -> false
            ListingType.GRID -> true
        }
        header.getListingType().setSelection(isGrid, false)

        return header
    }

    private fun setupRecyclerView() {
        val ctx = requireContext()
        val config = CountryRadiosApplication.instance.uiRemoteConfig
        // Throws if the placeholder drawable can't be loaded.
        val placeholder = AppCompatResources.getDrawable(ctx, DrawableIds.playable_placeholder)!!

        val adapter = MediaGridAdapter(
            placeholder,
            config.getGridSpan(),
            config.getColumnProvider(),
            config.getGridSpanProvider(),
            config.getSizeProvider()
        )
        playablesAdapter = adapter
        adapter.setListener(object : MediaGridAdapter.SelectionListener {
            override fun onItemSelected(item: Any) {
                // Selecting an item toggles its favorite state; acting on it sends the first-click
                // analytics event if eligible, then hands the item to the shared MainViewModel.
                worldViewModel.toggleFavorite(item as BrowsableItem)
            }

            override fun onItemAction(item: Any) {
                showRatingIfEligible(item as BrowsableItem)
                mainViewModel.onItemClicked(item as MediaEntity, null)
            }

            override fun onAction() {
                // Nothing to do on this screen
            }
        })

        // Only the country and genre categories navigate; any other category is ignored.
        val categoryAdapter = CategoryHeaderAdapter { category ->
            val navController = findNavController()
            when (category) {
                WorldCategory.TOP_BY_COUNTRY ->
                    navController.navigate(WorldNavigation.toNearbyCountries())
                WorldCategory.TOP_BY_GENRE ->
                    navController.navigate(WorldNavigation.toTopByGenres())
                else -> {}
            }
        }

        val concatAdapter = ConcatAdapter()
        val layoutManager = WrapContentGridLayoutManager(ctx, config.getGridSpan()).apply {
            spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
                override fun getSpanSize(position: Int): Int {
                    // Translates the global position into the wrapped adapter and its local
                    // position; if the header adapter holds one item, global position 5 becomes
                    // position 4 of the grid adapter.
                    val wrapper = concatAdapter.getWrappedAdapterAndPosition(position)
                    val adapterPosition = wrapper.second

                    // Header rows take a full row (spanCount); playable rows ask the grid adapter,
                    // which may give a list or a grid width.
                    return when (wrapper.first) {
                        is CategoryHeaderAdapter -> spanCount
                        else -> adapter.getSpanSize(
                            ctx.resources, adapterPosition!!
                        )
                    }
                }
            }
        }

        binding.recycler.apply {
            setHasFixedSize(true)
            // Keeps up to 30 off-screen item views without rebinding.
            setItemViewCacheSize(30)
        }

        // Applies the stored grid preference and reloads ads before the adapters are attached.
        refreshListingType()

        observeViewLifecycle {
            playablesAdapter?.onDetach()
            playablesAdapter = null
        }

        // Order matters: the category headers come first, so they sit above the playables.
        concatAdapter.addAdapter(categoryAdapter)
        concatAdapter.addAdapter(adapter)

        binding.recycler.adapter = concatAdapter
        binding.recycler.layoutManager = layoutManager
    }

    private fun observeListState() {
        val ctx = requireContext()
        worldViewModel.state.observe(viewLifecycleOwner) { state ->
            when (state) {
                // While loading, the message and list are hidden behind the progress indicator.
                UiState.Loading -> {
                    binding.progress.isVisible = true
                    binding.text.isVisible = false
                    binding.recycler.isVisible = false
                }
                is UiState.Success -> {
                    binding.progress.isVisible = false
                    playablesAdapter?.let {
                        // Items are replaced first and the saved playback pair is then reapplied,
                        // since the new items carry no highlight of their own.
                        it.replaceItems(ctx, state.data as List<*>)
                        it.updateSelection(isPlaying, currentMetadata)
                    }
                    // For an empty list only the message is shown; the recycler keeps its earlier
                    // visibility, which is hidden after Loading.
                    if ((state.data as List<*>).isEmpty()) {
                        binding.text.text = getString(ResString.empty_list)
                        binding.text.isVisible = true
                    } else {
                        binding.text.isVisible = false
                        binding.recycler.isVisible = true
                    }
                }
                is UiState.Error -> {
                    binding.progress.isVisible = false
                    // The error message replaces the progress indicator.
                    binding.text.text = getString(ResString.loading_error)
                    binding.text.isVisible = true
                }
            }
        }
    }

    private fun setupMediaBrowser() {
        // The callbacks get only a weak reference, so the connection holding them does not keep
        // the fragment alive; once it is collected their events are dropped.
        val weakSelf = WeakReferences.create(this)
        val ctx = requireContext()
        mediaBrowserConnection = MediaBrowserConnection(ctx, MediaService2::class.java).apply {
            addConnectionCallback(MediaConnectionCallback(weakSelf))
            addControllerCallback(MediaMetadataCallback(weakSelf))
        }
    }

    // MARK: - Helpers

    private fun showRatingIfEligible(
        @Suppress("UNUSED_PARAMETER") item: BrowsableItem
    ) {
        val tracker = BaseApplication.instance.appUsageTracker
        // The first-click event is sent only while the launch count is still 0 or 1.
        if (tracker.getLaunchCount() <= 1) {
            preferences.onFirstSessionFirstClickInWorldRadios()
        }
    }

    private fun refreshListingType() {
        playablesAdapter?.let {
            // The grid flag defaults to true when the preference is unset; ads are reloaded after
            // each change. Does nothing when the adapter has been cleared.
            it.setGrid(NotificationHelper.getBoolean(requireContext(), ResString.pref_key_listing_grid, true))
            it.reloadAds(requireContext())
        }
    }

    // MARK: - Media browser callbacks

    class MediaConnectionCallback(private val ownerRef: WeakReference<WorldPlayablesFragment>) : MediaBrowserConnection.ConnectionCallback {
        /**
         * Seeds both fields from the controller's present playback state and metadata so the
         * highlight is right before any change callback arrives.
         */
        override fun onConnected(controller: MediaControllerCompat) {
            ownerRef.get()?.let {
                it.isPlaying = PlaybackMapper.isPlaying(controller.playbackState)
                it.currentMetadata = MediaMetadataMapper.getMediaId(controller.metadata)
                it.playablesAdapter?.updateSelection(it.isPlaying, it.currentMetadata)
            }
        }

        /**
         * Losing the connection clears both fields, so no item stays highlighted.
         */
        override fun onDisconnected() {
            ownerRef.get()?.let {
                it.isPlaying = false
                it.currentMetadata = null
                it.playablesAdapter?.updateSelection(it.isPlaying, it.currentMetadata)
            }
        }
    }

    class MediaMetadataCallback(private val ownerRef: WeakReference<WorldPlayablesFragment>) : MediaBrowserConnection.ControllerCallback {
        /**
         * Only the media id changes here; the last known isPlaying is kept and sent with it.
         */
        override fun onMetadataChanged(metadata: MediaMetadataCompat?) {
            ownerRef.get()?.let {
                it.currentMetadata = MediaMetadataMapper.getMediaId(metadata)
                it.playablesAdapter?.updateSelection(it.isPlaying, it.currentMetadata)
            }
        }

        /**
         * Only the playing flag changes here; the last known media id is kept and sent with it.
         */
        override fun onPlaybackStateChanged(state: PlaybackStateCompat?) {
            ownerRef.get()?.let {
                it.isPlaying = PlaybackMapper.isPlaying(state)
                it.playablesAdapter?.updateSelection(it.isPlaying, it.currentMetadata)
            }
        }
    }
}
