/*
 * Shows one podcast, passed in through navigation arguments, and lists its episodes. The argument
 * podcast keys a fragment-scoped view model, whose result LiveData moves from loading to success
 * or error. On success the description fills the text view and the episodes fill the adapter.
 * Episode taps are forwarded to the activity-scoped MainViewModel, tagged with the
 * "PODCAST_DETAIL" source string.
 */
package com.tordato.countryradios.screens.podcasts

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.fragment.app.viewModels
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.LinearLayoutManager
import app.databinding.ToolbarProgressListBinding
import app.events.PodcastEpisode
import app.podcast.PodcastDetailData
import com.tordato.countryradios.R
import com.tordato.countryradios.screens.main.MainViewModel
import ui.fragment.observeViewLifecycle
import ui.fragment.viewBindingOf
import uistate.UiState

/**
 * A podcast's description and episodes; tapping an episode asks the player to play it.
 */
class PodcastDetailFragment : Fragment() {
    /**
     * Lazy, because the arguments can only be read once the fragment has them, which is after
     * construction.
     */
    private val args by lazy { PodcastDetailFragmentArgs.fromBundle(requireArguments()) }
    /**
     * The factory passes the argument podcast to the view model, which lives as long as this
     * fragment.
     */
    private val viewModel by viewModels<PodcastDetailViewModel> { PodcastDetailViewModel.Factory(args.argPodcast) }
    /**
     * Scoped to the activity, so the tap reaches the same MainViewModel that the other screens
     * use.
     */
    private val mainViewModel by activityViewModels<MainViewModel>()
    private var binding: ToolbarProgressListBinding by viewBindingOf()
    private var adapter: PodcastAdapter? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = ToolbarProgressListBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        binding.toolbar.title = args.argPodcast.getTitle()
        binding.toolbar.setNavigationIcon(R.drawable.browse_ic_back)
        binding.toolbar.setNavigationOnClickListener { findNavController().navigateUp() }

        val episodesAdapter = PodcastAdapter(requireContext())
        episodesAdapter.setOnItemClickListener(object : PodcastAdapter.OnItemClickListener {
            override fun onItemClick(episode: PodcastEpisode) {
                // The episode and a fixed source tag go to the activity's view model; this
                // fragment does not play anything itself.
                mainViewModel.onItemClicked(episode, "PODCAST_DETAIL")
            }
        })
        adapter = episodesAdapter
        // The stored adapter reference is cleared through the view-lifecycle hook; the list itself
        // keeps episodesAdapter directly.
        observeViewLifecycle { adapter = null }
        binding.recycler.layoutManager = LinearLayoutManager(requireContext())
        binding.recycler.adapter = episodesAdapter

        // Observes with the view's lifecycle, so each new view gets the latest state replayed and
        // observation ends with the view.
        viewModel.result.observe(viewLifecycleOwner) { state ->
            when (state) {
                UiState.Loading -> {
                    binding.progress.visibility = View.VISIBLE
                    binding.text.visibility = View.GONE
                }
                is UiState.Success -> {
                    // Success data is cast to PodcastDetailData; any other type throws
                    // ClassCastException.
                    val data = state.data as PodcastDetailData
                    binding.progress.visibility = View.GONE
                    binding.text.text = data.description
                    binding.text.visibility = View.VISIBLE
                    // Null episodes become an empty list, which clears the adapter.
                    episodesAdapter.replaceItems(requireContext(), data.episodes.orEmpty())
                }
                is UiState.Error -> {
                    binding.progress.visibility = View.GONE
                    // Errors reuse the description's text view; episodes from an earlier success
                    // stay in the list.
                    binding.text.setText(R.string.browse_podcast_error)
                    binding.text.visibility = View.VISIBLE
                }
            }
        }
    }
}
