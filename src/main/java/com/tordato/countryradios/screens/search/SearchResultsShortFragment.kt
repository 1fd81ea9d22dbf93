/*
 * Shows up to ten search results of a single content type in a grid, chosen by the argument set in
 * newInstance, and hands focus back to the view model when its close button is pressed. The view
 * model is shared through the search navigation graph, and its results, favorites updates and UI
 * events feed the adapter. Observers are attached from two places, the activity's first onStart
 * after attach and onViewCreated, and a flag makes sure only one of those calls attaches them for
 * each view. The adapter is rebuilt with each view and released through a view-lifecycle hook.
 */
package com.tordato.countryradios.screens.search

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.navigation.navGraphViewModels
import app.application.BaseApplication
import com.tordato.countryradios.databinding.CrFragmentSearchResultsShortBinding
import app.library.selection.FavoritesUseCase
import ui.fragment.observeViewLifecycle
import ui.fragment.viewBindingOf
import ui.grid.GridAdapterFactory
import insets.WindowInsetsHelper as InsetsHelper
import app.events.BrowsableItem
import location.LocationProvider
import app.media.ContentRepository
import app.media.PodcastCache
import app.media.UserContent
import navigation.ResString
import navigation.ViewIds
import app.media3.MediaId
import helpers.NotificationHelper
import com.tordato.countryradios.repositories.search.SearchRepositoryImpl
import uistate.UiState
import viewmodels.SearchViewModelFactory as ViewModelFactory

class SearchResultsShortFragment : Fragment() {
    var binding: CrFragmentSearchResultsShortBinding by viewBindingOf()
    private var adapter: SearchResultsAdapter? = null
    private var hasLocationPermission: Boolean = false
    private var currentLocation: MediaId? = null
    /**
     * Set once observers are attached for the current view, and cleared by the view-lifecycle hook
     * so that a later view can attach its own.
     */
    private var observersAttached = false
    /**
     * Because it is scoped to searchGraph, other fragments in that graph get the same instance,
     * and the factory lambda only runs when that instance is first created.
     */
    private val viewModel: SearchViewModel by navGraphViewModels(
        navGraphId = ViewIds.searchGraph,
        factoryProducer = {
            ViewModelFactory(
                repositoryProvider = SearchRepositoryImpl,
                contentRepository = ContentRepository(LocationProvider),
                favoritesUseCase = FavoritesUseCase(
                userContentRepository = UserContent(),
                podcastsRepository = PodcastCache,
                analyticsManager = BaseApplication.getInstance().analyticsManager
            ),
                favoritesRepository = BaseApplication.getInstance().favoritesRepository
            )
        }
    )
    override fun onAttach(context: Context) {
        super.onAttach(context)
        val lifecycle = requireActivity().lifecycle
        // The observer removes itself in onStart, so it fires once for each attach. If the view
        // does not exist yet, initializeIfReady does nothing here, and the later call from
        // onViewCreated attaches the observers instead.
        lifecycle.addObserver(object : DefaultLifecycleObserver {
            override fun onStart(owner: LifecycleOwner) {
                lifecycle.removeObserver(this)
                initializeIfReady()
            }
        })
    }
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = CrFragmentSearchResultsShortBinding.inflate(inflater, container, false)
        binding = view
        return binding.root
    }
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        setupHeader()
        setupAdapter()
        // This call covers the case where the activity had already started before the view was
        // created.
        initializeIfReady()
        setupInsets()
    }
    private fun setupInsets() {
        InsetsHelper.attachView(binding.titleText)
        InsetsHelper.attachView(binding.emptyText)
    }
    private fun setupHeader() {
        // Content type 1 lists podcasts, 2 lists stations
        binding.titleText.text = when (contentType) {
            // With arguments missing, contentType is -1 and the title is left empty.
            1 -> getString(ResString.podcasts_title)
            2 -> getString(ResString.stations_title)
            else -> ""
        }
        binding.closeButton.setOnClickListener {
            // Passes this fragment's content type to the view model when the close button is
            // pressed.
            viewModel.setCurrentFocus(contentType)
        }
    }
    private fun initializeIfReady() {
        val isCreated = (activity?.lifecycle
            ?.currentState
            ?.isAtLeast(Lifecycle.State.CREATED) == true)
        // Both callers can reach this point for the same view, and the flag stops the observers
        // from being registered twice.
        if (isCreated && view != null && !observersAttached) {
            observeViewModel()
            observersAttached = true
            observeViewLifecycle {
                observersAttached = false
            }
        }
    }
    private fun setupAdapter() {
        val context = requireContext()
        val adapter = GridAdapterFactory.createSearchAdapter(
            context,
            binding.resultsShortList
        )
        // When this hook runs, the adapter is detached and the field nulled, which is why every
        // later use goes through the adapter?. safe call.
        observeViewLifecycle {
            this@SearchResultsShortFragment.adapter?.onDetach()
            this@SearchResultsShortFragment.adapter = null
        }
        adapter.listener = (
            object : SearchResultsAdapter.ItemClickListener {
                override fun onItemClicked(section: Int, position: Int, item: BrowsableItem) {
                    viewModel.openItem(position, item)
                }
                override fun onFavoriteClicked(item: BrowsableItem) {
                    viewModel.toggleFavorite(item)
                }
            }
        )
        this.adapter = adapter
        // Applies the current compact-mode preference and loads ads right after the adapter is
        // created.
        configureAdapter()
    }
    private fun observeViewModel() {
        val context = requireContext()
        viewModel.getSearchResults().observe(viewLifecycleOwner) { state ->
            when (state) {
                is UiState.Loading -> {
                    binding.root.visibility = View.GONE
                    binding.emptyText.visibility = View.INVISIBLE
                }
                is UiState.Success -> {
                    // The Success payload is read as SearchResultResolved, and its podcasts or
                    // stations list is picked by content type. Any other type gets an empty list.
                    val results = when (contentType) {
                        1 -> (state.data as SearchViewModel.SearchResultResolved).podcasts
                        2 -> (state.data as SearchViewModel.SearchResultResolved).stations
                        else -> emptyList()
                    }
                    showResults(results)
                    // Replacing the items does not keep the selection, so the latest isPlaying
                    // flag and mediaId are applied again.
                    adapter?.updateSelection(hasLocationPermission, currentLocation)
                }
                is UiState.Error -> {
                    binding.closeButton.visibility = View.INVISIBLE
                    binding.emptyText.text = getString(ResString.search_error)
                    binding.emptyText.visibility = View.VISIBLE
                    // Clears the grid so no stale results stay visible beneath the error text.
                    adapter?.apply {
                        replaceItems(context, emptyList())
                        updateSelection(hasLocationPermission, currentLocation)
                    }
                    binding.root.visibility = View.VISIBLE
                }
            }
        }
        viewModel.getFavoritesUpdates().observe(viewLifecycleOwner) { payload ->
            hasLocationPermission = payload.isPlaying
            currentLocation = payload.mediaId
            adapter?.updateSelection(hasLocationPermission, currentLocation)
        }
        viewModel.getUiEvents().observe(viewLifecycleOwner) { event ->
            when (event) {
                is UiEvent.ClearSearch -> {
                    // A full refresh happens only when the pref_compact_mode value is false. The
                    // value defaults to true when it is unset.
                    if (
                        !NotificationHelper.getBoolean(
                            context,
                            ResString.pref_compact_mode,
                            default = true
                        )
                    ) {
                        adapter?.refreshAllItems()
                    }
                }
                is UiEvent.Dismiss -> configureAdapter()
            }
        }
    }
    /**
     * Falls back to -1 when no arguments or no value was stored.
     */
    val contentType: Int get() = arguments?.getInt(ARG_CONTENT_TYPE, -1) ?: -1
    private fun configureAdapter() {
        adapter?.let {
            it.compactMode = (
            NotificationHelper.getBoolean(
                requireContext(),
                ResString.pref_compact_mode,
                default = true
            )
            )
            it.reloadAds(requireContext())
        }
    }
    fun showResults(results: List<BrowsableItem>) {
        // For example, with 15 results the first 10 are shown and the close button becomes
        // visible. With exactly 10 results all of them are shown and the button stays hidden.
        val limited = results.take(10)
        binding.closeButton.visibility = if (results.size > 10) View.VISIBLE else View.INVISIBLE
        adapter?.replaceItems(requireContext(), limited)
        binding.emptyText.text = getString(ResString.no_results)
        // The no_results text is set every time, but it is visible only for an empty list.
        binding.emptyText.visibility = if (results.isEmpty()) View.VISIBLE else View.GONE
        binding.root.visibility = View.VISIBLE
    }
    companion object {
        private const val ARG_CONTENT_TYPE = "ARG_CONTENT_TYPE"
        fun newInstance(contentType: Int): SearchResultsShortFragment {
            return SearchResultsShortFragment().apply {
                arguments = Bundle().apply {
                    // Stores the type in the fragment arguments, which the framework restores when
                    // it recreates the fragment, so contentType stays readable afterward.
                    putInt(ARG_CONTENT_TYPE, contentType)
                }
            }
        }
    }
}
