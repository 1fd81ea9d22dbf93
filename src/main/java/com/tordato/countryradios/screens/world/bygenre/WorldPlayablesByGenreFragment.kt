/*
 * Shows a list of genres with counts; a click opens the filter list for that genre, and a header
 * offers back, settings and search. Genre state comes from a view model scoped to the world
 * navigation graph, so the same instance is kept while that graph stays on the back stack, even
 * after this fragment's view is recreated. State is observed only once both the activity has
 * started and the view exists: onAttach registers a one-shot activity observer, onViewCreated also
 * calls loadWhenReady, and the listLoaded flag keeps this to one observer per view.
 */
package com.tordato.countryradios.screens.world.bygenre

import location.LocationProvider
import uistate.UiState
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
import androidx.navigation.NavDirections
import androidx.navigation.Navigation
import androidx.navigation.fragment.findNavController
import androidx.navigation.navGraphViewModels
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.launch
import analytics2.Analytics
import app.analytics.AnalyticsEvents
import app.application.BaseApplication
import favorites.FavoritesRepository
import app.list.ItemListAdapter
import app.list.SimpleItemWithCount
import app.media.ContentRepository
import com.tordato.countryradios.base.customviews.MainActivityDynamicHeader
import com.tordato.countryradios.databinding.CrFragmentListWithStationsCountBinding
import com.tordato.countryradios.screens.main.MainViewModel
import navigation.NavGraphDirections
import navigation.ResString
import navigation.ViewIds
import ui.fragment.observeViewLifecycle
import ui.fragment.viewBindingOf

/**
 * Displays a list of genres; clicking one opens the filtered list of playables for that genre.
 */
class WorldPlayablesByGenreFragment : Fragment() {
    /**
     * Lazy, so the application singleton is read on first use rather than when the fragment is
     * constructed.
     */
    private val analyticsManagerLazy: AnalyticsEvents by lazy { BaseApplication.getInstance().analyticsManager }
    private val favoritesRepositoryLazy: FavoritesRepository by lazy { BaseApplication.getInstance().favoritesRepository }
    private var adapter: ItemListAdapter? = null
    private val bindingDelegate = viewBindingOf<CrFragmentListWithStationsCountBinding>()
    private var binding by bindingDelegate
    private var listLoaded = false
    private val mainViewModelLazy by activityViewModels<MainViewModel>()
    /**
     * The lambda is the factory used only when the graph-scoped instance does not exist yet.
     */
    private val genreViewModelLazy by navGraphViewModels<WorldPlayablesByGenreViewModel>(ViewIds.worldGraph) {
        WorldPlayablesByGenreViewModel.Factory(ContentRepository(LocationProvider))
    }

    //region Refs
    private val analyticsManager get() = this.analyticsManagerLazy
    private val favoritesRepository get() = this.favoritesRepositoryLazy
    private val mainViewModel get() = this.mainViewModelLazy
    internal val genreViewModel get() = this.genreViewModelLazy
    //endregion

    private fun observeState() {
        genreViewModel.results.observe(viewLifecycleOwner, { resource ->
            if (resource is UiState.Loading) {
                binding.loadingBar.setVisibility(View.VISIBLE)
                binding.list.setVisibility(View.GONE)
                binding.emptyText.setVisibility(View.INVISIBLE)
            } else if (resource is UiState.Success) {
                binding.loadingBar.setVisibility(View.INVISIBLE)
                binding.list.setVisibility(View.VISIBLE)
                binding.emptyText.setVisibility(View.INVISIBLE)
                // The cast is not checked at runtime, so the Success data must hold
                // SimpleItemWithCount items. If the adapter is null, the items are dropped.
                @Suppress("UNCHECKED_CAST")
                adapter?.setItems(resource.data as List<SimpleItemWithCount>)
            } else if (resource is UiState.Error) {
                binding.loadingBar.setVisibility(View.INVISIBLE)
                binding.list.setVisibility(View.GONE)
                binding.emptyText.setVisibility(View.VISIBLE)
            }
        })
    }

    /**
     * Either caller may come first. The flag turns the later call into a no-op for the same view,
     * so observeState never adds a second observer to one view.
     */
    private fun loadWhenReady() {
        if (requireActivity().lifecycle.currentState.isAtLeast(Lifecycle.State.CREATED) && view != null) {
            if (listLoaded == false) {
                observeState()
                listLoaded = true
                // Cleared through observeViewLifecycle so that a recreated view registers its
                // observer again.
                observeViewLifecycle {
                    listLoaded = false
                }
            }
        }
    }

    private fun setupRecyclerView() {
        val layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)

        // The adapter is tied to the current view and is nulled through observeViewLifecycle along
        // with it.
        adapter = ItemListAdapter { item, position -> onStationClick(item, position) }.also {
            observeViewLifecycle {
                adapter = null
            }
        }
        binding.list.setLayoutManager(layoutManager)
        binding.list.setAdapter(adapter)
        binding.list.setHasFixedSize(true)
    }

    private fun onStationClick(item: SimpleItemWithCount, position: Int) {
        val navController = findNavController()

        val app = BaseApplication.getInstance()
        // The launch-count check runs on every click, so each click made while the count is 0 or 1
        // is reported.
        if (app.appUsageTracker.getLaunchCount() <= 1) app.analyticsManager.onFirstSessionFirstClick(AnalyticsEvents.ClickPlace.WorldByGenre)

        // The genre id is passed as a string, and the country id is null, which leaves the country
        // filter unset.
        navController.navigate(
            WorldPlayablesByGenreFragmentDirections.actionToWorldPlayablesFilterListFragment(
                genreId = item.id.toString(),
                countryId = null,
                name = item.name
            )
        )
    }

    private fun setupHeader(): MainActivityDynamicHeader {
        val header = binding.dynamicHeader
        binding.actionButton.setOnClickListener{ v -> onBackClick(header, v) }
        header.getBtnSettings().setOnClickListener{ v -> onSettingsClick(header, v) }
        header.setOnSearchClickListener{ v -> onSearchClick(v) }
        header.getListingType().setVisibility(View.GONE)
        return header
    }

    private fun onBackClick(header: MainActivityDynamicHeader, v: View?) {
        Navigation.findNavController(header).navigateUp()
    }

    private fun onSettingsClick(header: MainActivityDynamicHeader, v: View?) {
        // The refresh is launched in the view's lifecycle scope, and navigation proceeds at once
        // without waiting for it.
        viewLifecycleOwner.lifecycleScope.launch { favoritesRepository.refresh() }
        val directions: NavDirections = NavGraphDirections.actionGlobalToPreferences()
        Navigation.findNavController(header).navigate(directions)
    }

    private fun onSearchClick(v: View?) {
        mainViewModel.onSearchBarClicked()
    }

    private fun attachHeaderTracking() {
        Analytics.detachView(binding.dynamicHeader)
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        val lifecycle = requireActivity().lifecycle
        // The observer removes itself on its first onStart, so later activity restarts do not call
        // loadWhenReady. If the activity has already started when it is added, the lifecycle
        // delivers onStart right away.
        lifecycle.addObserver(object : DefaultLifecycleObserver {
            override fun onStart(owner: LifecycleOwner) {
                lifecycle.removeObserver(this)
                loadWhenReady()
            }
        })
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // The binding is assigned here, before any binding access in onViewCreated.
        binding = CrFragmentListWithStationsCountBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onPause() {
        super.onPause()
    }

    override fun onResume() {
        super.onResume()

        // Runs on every resume, including a return to this screen from the back stack.
        analyticsManager.onViewedWorldRadiosByGenre()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        binding.titleText.setText(getString(ResString.title_genres))

        Analytics.trackEvent("World by Genre")

        // The header and the adapter are set up before loadWhenReady. Otherwise a Success
        // delivered on registration would find a null adapter and its items would be lost.
        setupHeader()
        setupRecyclerView()
        loadWhenReady()
        attachHeaderTracking()
    }

}
