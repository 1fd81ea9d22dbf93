/*
 * Hosts the region list screen. It builds the header and the list, then observes region state from
 * a view model shared across the main navigation graph, switching between progress, list and
 * footer text. Loading goes through loadIfVisible, which is called both when the host activity
 * starts and when the view is created. It only acts once the view exists and state is not already
 * being observed for that view. A tap on a region records a first-session click when the app has
 * launched at most once, then navigates to the region detail with the region's id and name.
 */
package com.tordato.countryradios.screens.regions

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
import androidx.navigation.Navigation
import androidx.navigation.fragment.findNavController
import androidx.navigation.navGraphViewModels
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.launch
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.application.BaseApplication
import navigation.NavGraphDirections
import com.tordato.countryradios.R
import com.tordato.countryradios.base.customviews.MainActivityDynamicHeader
import com.tordato.countryradios.databinding.CrFragmentRegionsListBinding
import com.tordato.countryradios.screens.main.MainViewModel
import ui.fragment.observeViewLifecycle
import ui.fragment.viewBindingOf
import location.LocationProvider
import model.StationRegion
import app.media.ContentRepository
import app.analytics.AnalyticsEvents
import uistate.UiState

class RegionsListFragment : Fragment() {

    var binding: CrFragmentRegionsListBinding by viewBindingOf()

    /**
     * Kept so the state observer can push new lists. It is set to null through the lambda given to
     * observeViewLifecycle, and submitItems is called with ?. so a null adapter just drops the
     * list.
     */
    private var adapter: RegionsListAdapter? = null

    /**
     * True while the current view already observes stateLiveData, which keeps a second
     * loadIfVisible call from adding another observer.
     */
    private var dataRequested = false

    private val screenTracker by lazy { BaseApplication.instance.analyticsManager }
    private val settingsController by lazy { BaseApplication.instance.favoritesRepository }
    private val mainViewModel: MainViewModel by activityViewModels()
    /**
     * Every destination in R.id.mainGraph shares this instance, and it lives as long as that
     * graph stays on the back stack.
     */
    val regionsViewModel: RegionsViewModel by navGraphViewModels(
        navGraphId = R.id.mainGraph,
        factoryProducer = { RegionsViewModel.RegionsViewModelFactory(ContentRepository(LocationProvider)) }
    )

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // If the activity has already started, the observer receives onStart as soon as it is
        // added. The view is still null at that point, so loadIfVisible does nothing and
        // onViewCreated does the load instead.
        val lifecycle = requireActivity().lifecycle
        // Loads once the host activity has started, then stops listening.
        lifecycle.addObserver(object : DefaultLifecycleObserver {
            override fun onStart(owner: LifecycleOwner) {
                lifecycle.removeObserver(this)
                loadIfVisible()
            }
        })
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = CrFragmentRegionsListBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        Analytics.trackEvent("Local")
        setupHeader()
        setupRecycler()
        loadIfVisible()
        applyHeaderInsets()
    }

    private fun setupHeader(): MainActivityDynamicHeader {
        binding.header.apply {
            btnSettings.setOnClickListener {
                // The refresh runs in the view's coroutine scope, and navigation proceeds at once
                // without waiting for it.
                viewLifecycleOwner.lifecycleScope.launch { settingsController.refresh() }
                Navigation.findNavController(this).navigate(NavGraphDirections.actionGlobalToPreferences())
            }
            setOnSearchClickListener { mainViewModel.onSearchBarClicked() }
            listingType.visibility = View.GONE
        }
        return binding.header
    }

    private fun applyHeaderInsets() {
        Analytics.detachView(binding.header)
    }

    private fun setupRecycler() {
        val layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
        val adapterValue = RegionsListAdapter()
        observeViewLifecycle { adapter = null }
        adapterValue.listener = object : RegionsListAdapter.OnRegionClickListener {
            override fun onRegionClick(region: StationRegion, position: Int) {
                val controller = findNavController()
                // After the first tap navigates away, the destination is no longer navRegionals,
                // so a second quick tap returns here instead of navigating again.
                if (controller.currentDestination?.id != R.id.navRegionals) {
                    return
                }
                val baseApplication = BaseApplication.instance
                // A count of 0 or 1 counts as the first session; 2 or more skips the event.
                if (baseApplication.appUsageTracker.getLaunchCount() <= 1) {
                    baseApplication.analyticsManager.onFirstSessionFirstClick(
                        AnalyticsEvents.ClickPlace.RegionList
                    )
                }
                controller.navigate(
                    RegionsListFragmentDirections.actionToRegionDetail(
                        region.id,
                        region.name
                    )
                )
            }
        }
        adapter = adapterValue
        val regionsRecycler = binding.recycler
        regionsRecycler.setLayoutManager(layoutManager)
        regionsRecycler.setAdapter(adapterValue)
        regionsRecycler.setHasFixedSize(true)
    }

    private fun observeState() {
        regionsViewModel.stateLiveData.observe(getViewLifecycleOwner()) { uiState: UiState? ->
            if (uiState is UiState.Loading) {
                // While loading only the progress shows, and the footer uses INVISIBLE so it still
                // takes its layout space.
                binding.progress.setVisibility(View.VISIBLE)
                binding.recycler.setVisibility(View.GONE)
                binding.footerText.setVisibility(View.INVISIBLE)
                return@observe
            } else if (uiState is UiState.Success) {
                // No regions: the footer's empty-list text shows in the list's place.
                val empty = (uiState.data as List<*>).isEmpty()
                binding.progress.setVisibility(View.INVISIBLE)
                binding.recycler.setVisibility(if (empty) View.GONE else View.VISIBLE)
                binding.footerText.setVisibility(if (empty) View.VISIBLE else View.INVISIBLE)
                adapter?.submitItems(uiState.data as List<StationRegion>)
                return@observe
            } else if (uiState is UiState.Error) {
                // On error the footer text shows alone, and the adapter keeps whatever list it
                // last had.
                binding.progress.setVisibility(View.INVISIBLE)
                binding.recycler.setVisibility(View.GONE)
                binding.footerText.setVisibility(View.VISIBLE)
                return@observe
            }
        }
    }

    private fun loadIfVisible() {
        // All three must hold: the activity is at least CREATED, there is a view to observe with,
        // and no observer has been added yet for this view.
        if (requireActivity().lifecycle.currentState.isAtLeast(Lifecycle.State.CREATED) && view != null && !this.dataRequested) {
            observeState()
            this.dataRequested = true
            // A new view has to observe the state again.
            observeViewLifecycle { this.dataRequested = false }
        }
    }

    override fun onResume() {
        super.onResume()
        // Reported on every resume, so returning to this screen from another one counts as a new
        // view.
        screenTracker.onViewedRegionList()
    }

    override fun onPause() {
        super.onPause()
    }

}
