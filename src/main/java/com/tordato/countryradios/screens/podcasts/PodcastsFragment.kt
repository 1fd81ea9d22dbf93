/*
 * Shows podcasts as a grid or list driven by PodcastsViewModel's state, and wires the header
 * controls, item clicks and refresh triggers around that list. onViewCreated sets up the header,
 * then the adapter, then calls loadContent, which subscribes observeState to the view model once
 * per view. onAttach also schedules loadContent for the activity's next onStart. Between onStart
 * and onStop a broadcast receiver and a billing listener are registered. The adapter and the
 * isRefreshing flag follow the view and are cleared through observeViewLifecycle callbacks.
 */
package com.tordato.countryradios.screens.podcasts

import analytics2.Analytics
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.navigation.Navigation
import androidx.navigation.navGraphViewModels
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.launch
import app.application.BaseApplication
import billing.BillingClient
import com.garlano.mytuner.dataprovider.db.objects.Podcast
import com.tordato.countryradios.databinding.CrFragmentPodcastsBinding
import com.tordato.countryradios.screens.main.MainViewModel
import com.tordato.countryradios.screens.podcasts.PodcastsViewModel.ViewState
import com.tordato.countryradios.screens.podcasts.PodcastsViewModel.ViewState.ErrorType
import app.events.BrowsableItem
import ui.fragment.observeViewLifecycle
import ui.fragment.viewBindingOf
import ui.grid.GridAdapterFactory
import helpers.NotificationHelper
import util.ReceiverRegistry
import app.hometab.MediaGridAdapter
import listing.ListingType
import listing.ListingTypeChanger
import listing.ListingTypePreferences
import app.media.PodcastCache
import app.media.UserContent
import navigation.NavGraphDirections
import navigation.ResString
import navigation.ViewIds
import billing.AppSkuPrice as SkuPrice
import app.library.selection.FavoritesUseCase

class PodcastsFragment : Fragment() {
    /**
     * Set true after observeState subscribes and reset by the view-lifecycle callback, so the same
     * view never gets a second state observer.
     */
    private var isRefreshing = false
    /**
     * Exists only while a view does: created in setupAdapter and nulled by the view-lifecycle
     * callback, so the receiver and updateAdapter use ?. and do nothing without a view.
     */
    private var adapter: MediaGridAdapter? = null
    private val mainViewModel by activityViewModels<MainViewModel>()
    /**
     * Scoped to the ViewIds.PODCASTS navigation graph, so the loaded state outlives a recreated
     * fragment while that graph stays on the back stack.
     */
    val viewModel by navGraphViewModels<PodcastsViewModel>(ViewIds.PODCASTS) { PodcastsViewModel.Factory(PodcastCache) }

    /**
     * Assigned in onCreateView, so any member that reads binding must run after it.
     */
    var binding: CrFragmentPodcastsBinding by viewBindingOf()

    /**
     * These lazy values call BaseApplication.getActiveInstance() only on first use; contentLoader
     * builds on repository.
     */
    private val repository by lazy { BaseApplication.getActiveInstance().analyticsManager }
    private val playback by lazy { BaseApplication.getActiveInstance().favoritesRepository }
    private val downloads by lazy { BaseApplication.getActiveInstance().billingModule }
    private val contentLoader by lazy { FavoritesUseCase(UserContent(), PodcastCache, repository) }

    private val downloadListener = object : BillingClient.PurchaseListener {
        override fun onPurchased(skuChanged: SkuPrice?, adFree: Boolean) {
            // Both arguments are ignored, and refresh is posted to the main looper so it runs on
            // the main thread whatever thread calls onPurchased.
            Handler(Looper.getMainLooper()).post { viewModel.refresh() }
        }
    }

    private val userEventReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            // A null action returns early; the update event rebinds all items only in list mode
            // (PREF_GRID_LISTING false, defaulting to true), and grid mode ignores it.
            when (intent.action ?: return) {
                "com.garlano.mytuner.events.USER_SELECTED_UPDATE" -> {
                    if (!NotificationHelper.getBoolean(context, ResString.PREF_GRID_LISTING, true)) {
                        adapter?.refreshAllItems()
                    }
                }
                "com.garlano.mytuner.events.LIST_PRESENTATION_TYPE_CHANGED" -> updateAdapter()
            }
        }
    }

    private fun setupHeader() = binding.header.apply {
        btnSettings.setOnClickListener {
            // The stored favourites are refreshed before leaving for the preferences screen.
            viewLifecycleOwner.lifecycleScope.launch { playback.refresh() }
            val action = NavGraphDirections.actionGlobalToPreferences()
            Navigation.findNavController(this).navigate(action)
        }
        setOnSearchClickListener { mainViewModel.onSearchBarClicked() }
        val listingTypeChange = ListingTypeChanger(requireActivity().application, repository)

        listingType.setOnListTypeSelected(listingTypeChange::change)
        // An exhaustive when over ListingType, so adding a value breaks compilation until it is
        // mapped; GRID selects true.
        val isGrid = when (ListingTypePreferences.getListingType(requireActivity().application)) {
            ListingType.LIST -> false
            ListingType.GRID -> true
        }
        listingType.setSelection(isGrid, false)
    }

    private fun setupAdapter() {
        val context = requireContext()

        adapter = GridAdapterFactory.createStationAdapter(context, binding.rvPodcasts).apply {
            setListener(object : MediaGridAdapter.SelectionListener {

                override fun onItemSelected(item: Any) {
                    // Selecting a podcast only toggles its favourite; opening its screen happens
                    // in onItemAction.
                    contentLoader.toggleSelected(item as Podcast)
                }

                // Both callbacks cast to Podcast, so the adapter must hold only Podcast items or a
                // ClassCastException is thrown.
                override fun onItemAction(item: Any) {
                    trackFirstLaunch(item as Podcast)
                    mainViewModel.onItemClicked(item, null)
                }

                override fun onAction() = Unit

            })
        }
        binding.rvPodcasts.apply {
            // Fixed size lets RecyclerView skip relayout of itself on content changes; up to 30
            // off-screen item views are kept for reuse.
            setHasFixedSize(true)
            setItemViewCacheSize(30)
        }
        // Applies the stored grid/list mode now that an adapter exists; before this, updateAdapter
        // has nothing to act on.
        updateAdapter()
        observeViewLifecycle {
            adapter?.onDetach()
            adapter = null
        }
    }

    fun trackFirstLaunch(item: BrowsableItem) = with(BaseApplication.getActiveInstance().appUsageTracker) {
        // The first-click event is sent only while the launch count is 0 or 1.
        if (getLaunchCount() <= 1) {
            repository.onFirstSessionFirstClickInPodcasts()
        }
    }

    /**
     * Bound to viewLifecycleOwner, so updates stop with the view; each state sets the visibility
     * of the progress and text views.
     */
    private fun observeState() = viewModel.state.observe(viewLifecycleOwner) { state ->
        val context = requireContext()
        when (state) {
            ViewState.Loading -> {
                binding.progress.visibility = View.VISIBLE
                // INVISIBLE rather than GONE keeps the text's layout space while loading.
                binding.text.visibility = View.INVISIBLE
                adapter?.replaceItems(context, emptyList())
            }
            is ViewState.Success -> {
                binding.progress.visibility = View.GONE
                binding.text.apply {
                    // The !! requires setupAdapter to have run before any Success arrives, which
                    // onViewCreated's order ensures for its own call.
                    adapter!!.apply {
                        if (state.podcasts.isEmpty()) {
                            replaceItems(context, emptyList())
                            setText(getString(ResString.EMPTY_PODCASTS))
                            visibility = View.VISIBLE
                        } else {
                            replaceItems(context, state.podcasts)
                            visibility = View.GONE
                        }
                    }
                }
            }

            is ViewState.Error -> {
                // On error the previously shown items stay in the adapter; only the message
                // changes.
                binding.progress.visibility = View.GONE
                val errorRes = when (state.errorType) {
                    ErrorType.DATABASE_CRASH -> ResString.ERROR_DATABASE
                    ErrorType.REQUEST_FAILED -> ResString.ERROR_REQUEST_FAILED
                    ErrorType.UNKNOWN -> ResString.ERROR_UNKNOWN
                }
                binding.text.apply {
                    setText(getString(errorRes))
                    visibility = View.VISIBLE
                }

            }
        }

    }

    // Starts observing the state at most once per view, once the activity is created
    fun loadContent() {
        // Example: onViewCreated subscribes and sets the flag, then the activity's onStart calls
        // again and returns; if that onStart comes before a view exists, view == null returns and
        // onViewCreated subscribes later.
        if (!requireActivity().lifecycle.currentState.isAtLeast(Lifecycle.State.CREATED) || view == null || isRefreshing) return
        observeState()
        isRefreshing = true
        observeViewLifecycle { isRefreshing = false }
    }

    fun updateAdapter() {
        adapter?.apply {
            // Re-reads PREF_GRID_LISTING each time, defaulting to grid when unset.
            setGrid(NotificationHelper.getBoolean(requireContext(), ResString.PREF_GRID_LISTING, true))
            reloadAds(requireContext())
        }
    }

    private fun detachHeader() = Analytics.detachView(binding.header)

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The observer removes itself on the first onStart, so each attach triggers loadContent
        // from the activity once.
        requireActivity().lifecycle.run { addObserver(object : DefaultLifecycleObserver {
            override fun onStart(owner: LifecycleOwner) {
                removeObserver(this)
                loadContent()
            }
        })
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = CrFragmentPodcastsBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // setupAdapter must precede loadContent because the state handler uses the adapter.
        Analytics.trackEvent("Podcasts")
        setupHeader()
        setupAdapter()
        loadContent()
        detachHeader()
    }

    override fun onStart() {
        super.onStart()
        val context = requireContext()
        // Receiver and listener are held only between onStart and onStop, so events sent while
        // stopped are not handled here.
        ReceiverRegistry.register(context, userEventReceiver, "com.garlano.mytuner.events.USER_SELECTED_UPDATE", "com.garlano.mytuner.events.LIST_PRESENTATION_TYPE_CHANGED")
        downloads.addListener(downloadListener)
    }

    override fun onResume() {
        super.onResume()
    }

    override fun onPause() {
        super.onPause()
    }

    override fun onStop() {
        super.onStop()
        val context = requireContext()
        // Unregistering mirrors onStart, so each start/stop pair adds and removes exactly one
        // registration.
        ReceiverRegistry.unregister(context, userEventReceiver)
        downloads.removeListener(downloadListener)
    }

    companion object
}
