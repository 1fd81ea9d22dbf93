/*
 * Shows a filtered station grid. The navigation args give the title and the genre or country id,
 * and the view model loads the matching items into a UiState; each state switches the loading bar,
 * the list and the empty text. The grid adapter's listener sends onItemSelected to this view
 * model's toggleFavorite and onItemAction to the activity-wide MainViewModel, together with a
 * source label. The search bar and the action button go through MainViewModel or navigation, not
 * through this view model.
 */
package com.tordato.countryradios.screens.world.filterlist

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.fragment.app.viewModels
import androidx.navigation.fragment.findNavController
import app.application.BaseApplication
import app.events.BrowsableItem
import app.events.MediaEntity
import app.hometab.MediaGridAdapter
import app.library.selection.FavoritesUseCase
import app.media.ContentRepository
import app.media.PodcastCache
import app.media.UserContent
import com.tordato.countryradios.databinding.CrFragmentListWithStationsCountBinding
import com.tordato.countryradios.screens.main.MainViewModel
import location.LocationProvider
import ui.fragment.observeViewLifecycle
import ui.fragment.viewBindingOf
import ui.grid.GridAdapterFactory
import uistate.UiState

/**
 * The stations of one genre or one country, opened from the world lists; tapping a station asks
 * the player to play it, its star toggles it as a favourite.
 */
class WorldPlayablesFilterListFragment : Fragment() {
    /**
     * Lazy, so the arguments are read only on first use; requireArguments throws if the fragment
     * was created without any.
     */
    private val args by lazy { WorldPlayablesFilterListFragmentArgs.fromBundle(requireArguments()) }
    private val mainViewModel by activityViewModels<MainViewModel>()
    /**
     * The factory lambda builds the repository and the favorites use case that the view model is
     * created with.
     */
    private val viewModel by viewModels<WorldPlayablesFilterListViewModel> {
        WorldPlayablesFilterListViewModel.Factory(
            ContentRepository(LocationProvider),
            FavoritesUseCase(UserContent(), PodcastCache, BaseApplication.getInstance().analyticsManager)
        )
    }
    private var binding: CrFragmentListWithStationsCountBinding by viewBindingOf()
    private var adapter: MediaGridAdapter? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = CrFragmentListWithStationsCountBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        binding.titleText.text = args.name
        binding.actionButton.setOnClickListener { findNavController().navigateUp() }
        binding.dynamicHeader.setOnSearchClickListener { mainViewModel.onSearchBarClicked() }

        val stationsAdapter = GridAdapterFactory.createStationAdapter(requireContext(), binding.list)
        stationsAdapter.setListener(object : MediaGridAdapter.SelectionListener {
            override fun onAction() = Unit

            override fun onItemSelected(item: Any) {
                viewModel.toggleFavorite(item as BrowsableItem)
            }

            override fun onItemAction(item: Any) {
                // The source label joins the list name to a fixed prefix; for example, a name of
                // Jazz gives WORLD:Jazz.
                mainViewModel.onItemClicked(item as MediaEntity, "WORLD:%s".format(args.name))
            }
        })
        adapter = stationsAdapter
        observeViewLifecycle { adapter = null }

        viewModel.results.observe(viewLifecycleOwner) { state ->
            when (state) {
                UiState.Loading -> {
                    binding.loadingBar.visibility = View.VISIBLE
                    binding.list.visibility = View.GONE
                    // The list is GONE, so it takes no space, while the empty text is only
                    // INVISIBLE and keeps its place in the layout.
                    binding.emptyText.visibility = View.INVISIBLE
                }
                is UiState.Success -> {
                    val items = state.data as List<*>
                    binding.loadingBar.visibility = View.INVISIBLE
                    binding.list.visibility = View.VISIBLE
                    // An empty result shows the empty text while the list stays visible, filled
                    // with nothing.
                    binding.emptyText.visibility = if (items.isEmpty()) View.VISIBLE else View.INVISIBLE
                    stationsAdapter.replaceItems(requireContext(), items)
                }
                is UiState.Error -> {
                    binding.loadingBar.visibility = View.INVISIBLE
                    binding.list.visibility = View.GONE
                    // An error shows the same empty text as an empty result, with no separate
                    // error message.
                    binding.emptyText.visibility = View.VISIBLE
                }
            }
        }
        // The ids arrive as strings; toLongOrNull turns a missing or non-numeric one into null, so
        // "12" becomes 12 and "abc" becomes null.
        viewModel.loadFilteredItems(args.genreId?.toLongOrNull(), args.countryId?.toLongOrNull())
    }
}
