/*
 * Shows the radio stations of one region, whose id and name arrive as navigation arguments, in an
 * adapter that can switch between list and grid. In onViewCreated it reads the arguments, builds a
 * media browser connection whose callbacks pass the playing flag and current media id to the
 * adapter, sets up the toolbar and adapter, and asks the view model to load stations. It then
 * renders the Loading, Success and Error states. Between onStart and onStop it keeps the media
 * connection, a broadcast receiver and a purchase listener active, and a completed purchase
 * triggers a reload of the region.
 */
package com.tordato.countryradios.screens.regions.detail

import app.hometab.MediaGridAdapter
import player.PlayerState
import analytics2.Analytics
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
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.navigation.Navigation
import app.application.BaseApplication
import billing.BillingClient
import billing.AppSkuPrice as SkuPrice
import util.ReceiverRegistry as BroadcastHelper
import com.garlano.ituner.media.service2.MediaService2
import com.tordato.countryradios.CountryRadiosApplication
import com.tordato.countryradios.databinding.CrFragmentRegionDetailBinding
import app.media.ContentRepository
import app.media.PodcastCache
import app.media.UserContent
import app.library.selection.FavoritesUseCase
import ui.grid.GridAdapterFactory
import listing.ListingType
import listing.ListingTypeChanger
import listing.ListingTypePreferences
import location.LocationProvider
import mediabrowser.MediaBrowserConnection
import metadata.MediaMetadataMapper
import metadata.PlaybackMapper
import menu.ListingTypeMenuController
import app.events.BaseMedia
import app.events.RadioItem
import app.media3.MediaId
import references.WeakReferences
import resources.R
import app.analytics.AnalyticsEvents
import uistate.UiState
import app.tracking.AppUsageTracker
import ui.fragment.observeViewLifecycle
import ui.fragment.viewBindingOf
import java.lang.ref.WeakReference

class RegionDetailFragment : Fragment() {

    /**
     * Resolved lazily from the active application on first use, so the application must already be
     * set up by then.
     */
    private val analyticsEvents: AnalyticsEvents by lazy {
        BaseApplication.getActiveInstance().analyticsManager
    }
    private val billingClient: BillingClient by lazy {
        BaseApplication.getActiveInstance().billingModule
    }
    /**
     * The view model factory builds its own FavoritesUseCase, so favorite toggles made here go
     * through a different instance from the one the view model holds.
     */
    private val favoritesUseCase: FavoritesUseCase by lazy {
        FavoritesUseCase(UserContent(), PodcastCache, analyticsEvents)
    }

    /**
     * The factory runs on the first access to viewModel, which happens in observeUiState.
     */
    private val viewModel: RegionDetailViewModel by viewModels {
        RegionDetailViewModel.ViewModelFactory(
            ContentRepository(LocationProvider),
            FavoritesUseCase(UserContent(), PodcastCache, analyticsEvents)
        )
    }

    private var binding: CrFragmentRegionDetailBinding by viewBindingOf()
    /**
     * Both stay null if the fragment has no arguments; loadRegion then does nothing.
     */
    private var regionId: Long? = null
    private var regionName: String? = null
    private var radioListAdapter: MediaGridAdapter? = null

    /**
     * Assigned in setupToolbar, so applyGridMode and applyListingType throw if they run before it.
     */
    private lateinit var listingTypeMenuController: ListingTypeMenuController
    private lateinit var mediaBrowserConnection: MediaBrowserConnection

    // Reloads the region on the main thread once a purchase completes
    private val observerRegistry: BillingClient.PurchaseListener =
        object : BillingClient.PurchaseListener {
            // Neither info nor success is checked, so a failed purchase triggers a reload as well.
            override fun onPurchased(info: SkuPrice?, success: Boolean) {
                Handler(Looper.getMainLooper()).post { loadRegion() }
            }
        }
    /**
     * Last known playback state; each controller callback changes one of these two and reuses the
     * other for updateSelection.
     */
    private var isPlaying = false
    private var mediaMetadata: MediaId? = null
    private val eventReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent?) {
            // A selection update refreshes items only in list mode. A listing-type change reads
            // the preference again, applies it and reloads ads. A null intent or any other action
            // is ignored.
            when (intent?.action) {
                "com.garlano.mytuner.events.USER_SELECTED_UPDATE" ->
                    if (!isGridMode) radioListAdapter?.refreshAllItems()
                "com.garlano.mytuner.events.LIST_PRESENTATION_TYPE_CHANGED" ->
                    applyListingType(isGrid = isGridMode)
            }
        }
    }

    /**
     * Holds the fragment weakly so the connection, which is built on the application context, does
     * not keep it reachable; once the fragment is collected, each callback does nothing.
     */
    class MediaControllerCallback(private val owner: WeakReference<RegionDetailFragment>) :
        MediaBrowserConnection.ConnectionCallback {
        /**
         * Seeds both values from the controller's current state so the highlighted item is right
         * before any change callback arrives.
         */
        override fun onConnected(controller: MediaControllerCompat) {
            owner.get()?.run {
                isPlaying = PlaybackMapper.isPlaying(controller.playbackState)
                mediaMetadata = MediaMetadataMapper.getMediaId(controller.metadata)
                radioListAdapter?.updateSelection(isPlaying, mediaMetadata)
            }
        }

        /**
         * Clears both values so no item stays highlighted after onStop disconnects.
         */
        override fun onDisconnected() {
            owner.get()?.run {
                isPlaying = false
                mediaMetadata = null
                radioListAdapter?.updateSelection(isPlaying, mediaMetadata)
            }
        }
    }

    class MediaMetadataCallback(private val owner: WeakReference<RegionDetailFragment>) :
        MediaBrowserConnection.ControllerCallback {
        /**
         * Only the media id changes here; the stored isPlaying value is reused.
         */
        override fun onMetadataChanged(compat: MediaMetadataCompat?) {
            owner.get()?.run {
                mediaMetadata = MediaMetadataMapper.getMediaId(compat)
                radioListAdapter?.updateSelection(isPlaying, mediaMetadata)
            }
        }

        /**
         * Only the playing flag changes here; the stored media id is reused.
         */
        override fun onPlaybackStateChanged(compat: PlaybackStateCompat?) {
            owner.get()?.run {
                isPlaying = PlaybackMapper.isPlaying(compat)
                radioListAdapter?.updateSelection(isPlaying, mediaMetadata)
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = CrFragmentRegionDetailBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onPause() {
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
    }

    /**
     * mediaBrowserConnection is lateinit, so this relies on onViewCreated having run first, which
     * the fragment lifecycle guarantees.
     */
    override fun onStart() {
        super.onStart()
        mediaBrowserConnection.connect()
        val context: Context = requireContext()
        BroadcastHelper.register(
            context,
            eventReceiver,
            "com.garlano.mytuner.events.USER_SELECTED_UPDATE",
            "com.garlano.mytuner.events.LIST_PRESENTATION_TYPE_CHANGED"
        )
        billingClient.addListener(observerRegistry)
    }

    /**
     * Undoes the work of onStart in reverse order.
     */
    override fun onStop() {
        super.onStop()
        billingClient.removeListener(observerRegistry)
        val context: Context = requireContext()
        BroadcastHelper.unregister(context, eventReceiver)
        mediaBrowserConnection.disconnect()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        arguments?.let {
            RegionDetailFragmentArgs.fromBundle(it).let {
                this.regionId = it.argRegionId
                this.regionName = it.argRegionName
            }
        }
        // Both keys are added only when id and name are both non-null, for example {regionId=42,
        // regionName=North}; otherwise an empty map is sent.
        Analytics.trackEvent("Local Region", buildMap {
            regionId?.let { id ->
                regionName?.let { name ->
                    put("regionId", id)
                    put("regionName", name)
                }
            }
        })
        val mediaService = MediaService2::class.java
        // Uses the application context so the connection does not hold the activity.
        this.mediaBrowserConnection = MediaBrowserConnection(view.context.applicationContext, mediaService).apply {
            addConnectionCallback(MediaControllerCallback(WeakReferences.create(this@RegionDetailFragment)))
        }
        mediaBrowserConnection.addControllerCallback(MediaMetadataCallback(WeakReferences.create(this)))
        // setupToolbar must run before applyGridMode because it creates listingTypeMenuController,
        // and setupAdapter must run first so setGrid reaches an adapter.
        setupToolbar(view)
        setupAdapter()
        applyGridMode(isGrid = isGridMode)
        observeUiState()
        loadRegion()
        analyticsEvents.onViewedRegionDetail()
        detachAnalytics()
    }

    /**
     * Reads the stored listing type again on every access instead of caching it.
     */
    private val isGridMode: Boolean
        get() = when (ListingTypePreferences.getListingType(requireActivity().application)) {
            ListingType.GRID -> true
            ListingType.LIST -> false
        }

    /**
     * Differs from applyGridMode only by reloading ads; it is used when the listing type changes
     * while the view is shown.
     */
    private fun applyListingType(isGrid: Boolean) {
        listingTypeMenuController.update(isGrid)
        radioListAdapter?.setGrid(isGrid)
        radioListAdapter?.reloadAds(requireContext())
    }

    private fun updateGridPreferences(isGrid: Boolean) {
        ListingTypeChanger(requireActivity().application, analyticsEvents).change(isGrid)
    }

    private fun applyGridMode(isGrid: Boolean) {
        listingTypeMenuController.update(isGrid)
        radioListAdapter?.setGrid(isGrid)
    }

    /**
     * Taps on both the navigation icon and the toolbar body navigate up.
     */
    private fun setupToolbar(view: View) {
        binding.toolbar.apply {
            val navigateBack: () -> Unit = { Navigation.findNavController(view).navigateUp() }
            setNavigationIcon(R.drawable.cr_ic_ab_back)
            setNavigationOnClickListener { navigateBack() }
            setOnClickListener { navigateBack() }
            inflateMenu(R.menu.menu_toolbar_actions)
            title = regionName
            menu.findItem(R.id.badge).setOnMenuItemClickListener { item: MenuItem ->
                onMenuItemClick(view, item)
            }
            val gridItem = menu.findItem(R.id.gridTile)
            val listItem = menu.findItem(R.id.listTile)
            // A toggle from the menu updates the adapter at once and then saves the new choice
            // through updateGridPreferences.
            listingTypeMenuController = ListingTypeMenuController(gridItem, listItem).also { controller ->
                controller.onChange = { isGrid ->
                    radioListAdapter?.setGrid(isGrid)
                    updateGridPreferences(isGrid)
                }
            }
            visibility = View.VISIBLE
        }
    }

    private fun setupAdapter() {
        val context = requireContext()
        val adapter = GridAdapterFactory.createStationAdapter(context, binding.rvRadiosList)
        // The block detaches the adapter and drops the fragment's reference to it.
        observeViewLifecycle {
            radioListAdapter?.onDetach()
            radioListAdapter = null
        }
        adapter.setListener(object : MediaGridAdapter.SelectionListener {
            override fun onAction() {
            }

            override fun onItemSelected(item: Any) {
                // The cast throws if the adapter passes anything other than a RadioItem; the ad
                // config is notified only when toggleSelected returns true.
                if (favoritesUseCase.toggleSelected(item as RadioItem)) {
                    CountryRadiosApplication.getInstance().adConfig.notifyFavoritesChanged()
                }
            }

            override fun onItemAction(item: Any) {
                item as RadioItem
                // First-click analytics are sent before the controller check, so a click still
                // counts even when nothing can be played.
                this@RegionDetailFragment.onItemSelected(item)
                val controller = mediaBrowserConnection.mediaController
                // The controller is null until the browser connects, so a tap before that does
                // nothing and does not set the play-requested flag.
                if (controller != null) {
                    val extras = Bundle(1)
                    // The tag embeds the region id, for example "RADIOLIST:42", or
                    // "RADIOLIST:null" when no id was passed.
                    extras.putString(
                        "tordato.STATISTICS",
                        String.format("RADIOLIST:%s", this@RegionDetailFragment.regionId)
                    )
                    controller.transportControls?.playFromMediaId(item.getMediaID(), extras)
                    PlayerState.setPlayRequested(true)
                }
            }
        })
        radioListAdapter = adapter

        binding.rvRadiosList.setHasFixedSize(false)
    }

    private fun observeUiState() {
        val context = requireContext()
        // Bound to viewLifecycleOwner, so the observer is removed with the view and never touches
        // a stale binding.
        viewModel.getState().observe(viewLifecycleOwner) { state ->
            when (state) {
                is UiState.Loading -> {
                    binding.progress.visibility = View.VISIBLE
                    binding.rvRadiosList.visibility = View.GONE
                    // The message text is made INVISIBLE, not GONE, so it keeps its layout space,
                    // while the list is removed entirely.
                    binding.text.visibility = View.INVISIBLE
                }
                is UiState.Success -> {
                    binding.text.visibility = View.INVISIBLE
                    binding.progress.visibility = View.INVISIBLE
                    binding.rvRadiosList.visibility = View.VISIBLE
                    // The data is cast to List<*> without checking its element type; the adapter
                    // receives it as is.
                    radioListAdapter?.replaceItems(context, state.data as List<*>)
                }
                is UiState.Error -> {
                    binding.progress.visibility = View.INVISIBLE
                    binding.rvRadiosList.visibility = View.GONE
                    binding.text.visibility = View.VISIBLE
                }
            }
        }
    }

    private fun loadRegion() {
        // Called at view creation and after each purchase; with a null regionId nothing is
        // requested and the state stays unchanged.
        regionId?.let { id -> viewModel.loadStations(id) }
    }

    private fun onItemSelected(item: BaseMedia) {
        // The tracker comes from the active application, like the other lazily resolved services.
        val tracker: AppUsageTracker = BaseApplication.getActiveInstance().appUsageTracker

        // The first-click event is sent only while the launch count is 0 or 1.
        if (tracker.getLaunchCount() <= 1) {
            analyticsEvents.onFirstSessionFirstClick(AnalyticsEvents.ClickPlace.RegionListDetail)
        }
    }

    private fun detachAnalytics() {
        Analytics.detachView(binding.toolbar)
    }

    private fun onMenuItemClick(view: View, item: MenuItem): Boolean {
        // Every tap on the badge opens the pro destination, and returning true marks the click as
        // handled.
        Navigation.findNavController(view).navigate(R.id.pro)
        return true
    }
}
