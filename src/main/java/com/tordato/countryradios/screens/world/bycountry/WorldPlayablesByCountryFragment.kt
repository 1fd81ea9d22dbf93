/*
 * Shows the world stations grouped by country as a list and opens a filtered station list for the
 * tapped country. The list state comes from a view model scoped to the world navigation graph, but
 * observation starts only once both the view exists and the host activity has reached at least
 * CREATED. Those two conditions can be met in either order, so the fragment checks both from
 * onViewCreated and from a one-shot activity onStart observer. The header wires back, settings and
 * search actions to navigation or to the activity-scoped MainViewModel.
 */
package com.tordato.countryradios.screens.world.bycountry

import analytics2.Analytics
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.navigation.fragment.findNavController
import androidx.navigation.navGraphViewModels
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.launch
import app.analytics.AnalyticsEvents
import app.application.BaseApplication
import com.tordato.countryradios.databinding.CrFragmentListWithStationsCountBinding
import app.list.ItemListAdapter
import app.list.SimpleItemWithCount
import app.media.ContentRepository
import com.tordato.countryradios.base.customviews.MainActivityDynamicHeader
import com.tordato.countryradios.screens.main.MainViewModel
import favorites.FavoritesRepository
import androidx.navigation.Navigation
import androidx.navigation.NavDirections as Directions
import uistate.UiState
import navigation.NavGraphDirections
import navigation.ResString
import navigation.ViewIds
import location.LocationProvider
import ui.fragment.observeViewLifecycle
import ui.fragment.viewBindingOf

class WorldPlayablesByCountryFragment : Fragment() {

    /**
     * Holds the application's analytics manager, fetched only on first use.
     */
    private val playback by lazy {
        BaseApplication.getActiveInstance().analyticsManager
    }

    private val mainViewModel: MainViewModel by activityViewModels()

    /**
     * Scoped to the world graph, so every destination in that graph shares this instance and its
     * loaded state.
     */
    val worldViewModel by navGraphViewModels<WorldPlayablesByCountryViewModel>(
        navGraphId = ViewIds.worldGraph,
        factoryProducer = {
            WorldPlayablesByCountryViewModel.Factory(
                repository = ContentRepository(LocationProvider),
            )
        },
    )

    private var adapter: ItemListAdapter? = null
    var binding: CrFragmentListWithStationsCountBinding by viewBindingOf()
    private val favorites: FavoritesRepository by lazy {
        BaseApplication.getActiveInstance().favoritesRepository
    }

    /**
     * Guards against registering a second state observer for the same view.
     */
    private var hasStartedLoading = false

    // view lifecycle
    override fun onAttach(context: Context) {
        super.onAttach(context)
        val mainActivityLifecycle = requireActivity().lifecycle
        // Wait for the activity to start once, then try to begin observing
        mainActivityLifecycle.addObserver(object : DefaultLifecycleObserver {
            // Removed first so the callback runs for only the first activity start after attach.
            override fun onStart(owner: LifecycleOwner) {
                mainActivityLifecycle.removeObserver(this)
                loadIfReady()
            }
        })
    }

    /**
     * Called from both onViewCreated and the activity onStart callback; whichever call finds both
     * the view and the activity ready starts observing, and later calls do nothing while the flag
     * is set.
     */
    private fun loadIfReady() {
        val isActivityReady =
            requireActivity().lifecycle.currentState.isAtLeast(Lifecycle.State.CREATED)
        val isViewCreated = view != null
        if (isActivityReady && isViewCreated && !hasStartedLoading) {
            observeState()
            hasStartedLoading = true
            // The block passed here clears the flag, so a later view of this fragment can observe
            // again once it runs.
            observeViewLifecycle {
                hasStartedLoading = false
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        this.binding = CrFragmentListWithStationsCountBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onResume() {
        super.onResume()
        playback.onViewedWorldRadiosByCountry()
    }

    override fun onPause() {
        super.onPause()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {

        binding.titleText.text = getString(ResString.byCountryTitle)

        Analytics.trackEvent("World by Country")

        setupHeader()
        setupList()

        loadIfReady()
        setupHeaderScroll()
    }

    private fun observeState() {
        // Bound to the view lifecycle owner, so updates stop reaching binding once the view is
        // destroyed.
        worldViewModel.state.observe(viewLifecycleOwner) { state ->
            when (state) {
                is UiState.Loading -> {
                    binding.loadingBar.visibility = View.VISIBLE
                    binding.list.visibility = View.GONE
                    // INVISIBLE rather than GONE keeps the empty text's layout space while
                    // loading.
                    binding.emptyText.visibility = View.INVISIBLE
                }

                is UiState.Success -> {
                    binding.loadingBar.visibility = View.INVISIBLE
                    binding.list.visibility = View.VISIBLE
                    binding.emptyText.visibility = View.INVISIBLE
                    // UiState data is not typed for this list, so it is cast to the item type the
                    // adapter expects.
                    @Suppress("UNCHECKED_CAST")
                    adapter?.setItems(state.data as List<SimpleItemWithCount>)
                }

                is UiState.Error -> {
                    binding.loadingBar.visibility = View.INVISIBLE
                    binding.list.visibility = View.GONE
                    binding.emptyText.visibility = View.VISIBLE
                }
            }
        }
    }

    private fun setupList() {
        val layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
        this.adapter = ItemListAdapter(
            listener = ::onStationClick,
        )
        // Drops the adapter reference with the view lifecycle, so the adapter does not outlive its
        // RecyclerView.
        observeViewLifecycle {
            this.adapter = null
        }
        binding.list.layoutManager = layoutManager
        binding.list.adapter = adapter
        // Lets the RecyclerView skip re-measuring itself when the adapter contents change.
        binding.list.setHasFixedSize(true)
    }

    private fun onStationClick(item: SimpleItemWithCount, index: Int) {
        val navController = this.findNavController()
        val application = BaseApplication.getActiveInstance()
        // A launch count of 0 or 1 is treated as the first session, so this click is reported as
        // that session's first click.
        if (application.appUsageTracker.getLaunchCount() <= 1) {
            application.analyticsManager.onFirstSessionFirstClick(
                    AnalyticsEvents.ClickPlace.WorldByCountry
            )
        }
        // Opens the filtered list by country alone: the genre is null and the numeric id is passed
        // as a string, for example id 42 becomes "42".
        val action = WorldPlayablesByCountryFragmentDirections
                .actionToFilterList(
                        argGenreId = null,
                        argCountryId = item.id.toString(),
                        argName = item.name,
                )
        navController.navigate(action)
    }

    private fun setupHeader(): MainActivityDynamicHeader {
        val header = binding.dynamicHeader
        val actionButton = binding.actionButton
        // The header action button only navigates up in the back stack.
        actionButton.setOnClickListener { onBackClick(header, it) }
        header.btnSettings.setOnClickListener { onSettingsClick(header, it) }
        header.setOnSearchClickListener { onSearchClick(it) }
        header.listingType.visibility = View.GONE
        return header
    }

    private fun onBackClick(header: MainActivityDynamicHeader, view: View) {
        val navController = Navigation.findNavController(header)
        navController.navigateUp()
    }

    private fun onSettingsClick(header: MainActivityDynamicHeader, view: View) {
        // The favorites refresh runs in the view lifecycle scope, is not awaited before
        // navigating, and is cancelled if the view is destroyed first.
        viewLifecycleOwner.lifecycleScope.launch { favorites.refresh() }
        val navController = Navigation.findNavController(header)
        val directions: Directions = NavGraphDirections.actionGlobalToPreferences()
        navController.navigate(directions)
    }

    private fun onSearchClick(view: View) {
        // Search is handed to the activity-scoped MainViewModel rather than navigated to from
        // here.
        mainViewModel.onSearchBarClicked()
    }

    private fun setupHeaderScroll() {
        // Detaches the dynamic header view through Analytics; nothing else here sets up scrolling.
        Analytics.detachView(binding.dynamicHeader)
    }


}
