/*
 * Shows a list of recent items in a grid adapter, driven by a PagesViewModel shared with the
 * parent fragment. onViewCreated binds the views, builds the adapter, then observes three LiveData
 * streams. Cache state feeds renderState, action state records the current selection and pushes it
 * to the adapter, and clear state either refreshes adapter settings or asks the view model to
 * reload. Because the selection is kept in fields, renderState can reapply it after every list
 * replacement. Item taps go through an inner listener that checks caching in a coroutine, while
 * item actions go to the activity-scoped MainViewModel.
 */
package com.tordato.countryradios.screens.favoritesrecents

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.RecyclerView
import app.analytics.AnalyticsEvents
import app.application.BaseApplication
import app.events.BrowsableItem
import app.events.MediaEntity
import app.hometab.MediaGridAdapter
import app.pages.PagesViewModel
import analytics2.Analytics
import com.tordato.countryradios.screens.main.MainViewModel
import kotlinx.coroutines.launch
import helpers.NotificationHelper
import app.media3.MediaId
import snackbar.SnackbarHelper
import app.pageactions.PageAction
import navigation.LayoutIds
import navigation.ResString
import navigation.ViewIds
import ui.grid.GridAdapterFactory
import uistate.UiState

class RecentsFragment : Fragment() {
    private val mainViewModel: MainViewModel by activityViewModels()
    /**
     * Scoped to the parent fragment, so this fragment gets the same instance as its parent.
     * requireParentFragment throws if there is no parent.
     */
    private val recentsViewModel: PagesViewModel by viewModels({ requireParentFragment() })

    private lateinit var adapter: MediaGridAdapter
    private lateinit var settings: AnalyticsEvents
    /**
     * Set from the action's isPlaying value. It is kept alongside selection so that later list
     * replacements can restore the highlight.
     */
    private var isFavoriteFlag: Boolean = false
    private var selection: MediaId? = null
    private lateinit var listTitle: TextView
    private lateinit var resultsShortList: RecyclerView
    private lateinit var emptyMessage: TextView
    private lateinit var loadingBar: ProgressBar

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View? {
        return inflater.inflate(LayoutIds.recentsFragment, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The !! turns a view id missing from the inflated layout into an immediate exception.
        listTitle = view.findViewById<TextView>(ViewIds.listTitle)!!
        resultsShortList = view.findViewById<RecyclerView>(ViewIds.resultsShortList)!!
        emptyMessage = view.findViewById<TextView>(ViewIds.emptyMessage)!!
        loadingBar = view.findViewById<ProgressBar>(ViewIds.pbLoading)!!
        
        settings = BaseApplication.getInstance().analyticsManager
        listTitle.text = getString(ResString.recentsListTitle)
        // Must run before the observers below, because they use the lateinit adapter and LiveData
        // may deliver a stored value as soon as observation starts.
        setupAdapter()

        // Observing with viewLifecycleOwner stops delivery once the view is destroyed, so the view
        // fields are not touched after that.
        recentsViewModel.cacheStateLiveData.observe(viewLifecycleOwner) { renderState(it) }
        recentsViewModel.actionStateLiveData.observe(viewLifecycleOwner) { action ->
            isFavoriteFlag = action.isPlaying
            selection = action.mediaId
            adapter.updateSelection(isFavoriteFlag, selection)
        }
        recentsViewModel.clearStateLiveData.observe(viewLifecycleOwner) { action ->
            if (action is PageAction.Reset) refreshAdapter()
            else if (action is PageAction.Clear) recentsViewModel.reloadFromRepository()
        }
        styleTitles()
    }

    private fun setupAdapter() {
        adapter = GridAdapterFactory.createStationAdapter(requireContext(), resultsShortList)
        adapter.setListener(RecentsItemListener())
        refreshAdapter()
    }

    private fun refreshAdapter() {
        // Defaults to true, so the grid layout is used when nothing is stored under the key.
        val useGrid = NotificationHelper.getBoolean(requireContext(), ResString.gridPreferenceKey, true)
        adapter.setGrid(useGrid)
        adapter.reloadAds(requireContext())
    }

    private fun styleTitles() {
        Analytics.detachView(listTitle)
        Analytics.detachView(emptyMessage)
    }

    private fun renderState(state: UiState) {
        val ctx = requireContext()
        when (state) {
            is UiState.Loading -> {
                emptyMessage.visibility = View.GONE
                loadingBar.visibility = View.VISIBLE
            }
            is UiState.Success -> {
                // The cast throws if data is not a List. An empty list shows the empty message
                // rather than a blank screen.
                emptyMessage.visibility = if ((state.data as List<*>).isEmpty()) View.VISIBLE else View.GONE
                loadingBar.visibility = View.GONE
                adapter.replaceItems(ctx, state.data as List<*>)
                // Replacing the items would otherwise drop the highlight, so the last known
                // selection is reapplied.
                adapter.updateSelection(isFavoriteFlag, selection)
            }
            is UiState.Error -> {
                emptyMessage.visibility = View.VISIBLE
                loadingBar.visibility = View.GONE
                // Clears any earlier items so the error state does not leave stale entries beside
                // the empty message.
                adapter.replaceItems(ctx, emptyList())
                adapter.updateSelection(isFavoriteFlag, selection)
            }
        }
    }

    private inner class RecentsItemListener : MediaGridAdapter.SelectionListener {
        override fun onAction() = Unit
        override fun onItemSelected(item: Any) {
            val station = item as BrowsableItem
            lifecycleScope.launch {
                val ready = recentsViewModel.isCached(station)
                // isCached suspends and may finish after the view is gone. Returning here keeps
                // the snackbar from being shown without a view.
                val v = view ?: return@launch
                // When the item is already cached, nothing more happens in this method.
                if (!ready) {
                    // The snackbar action repeats the request for the same item.
                    SnackbarHelper.show(v, getString(ResString.snackbarMessage), 10000, getString(ResString.snackbarAction)) { onItemSelected(station) }
                }
            }
        }
        override fun onItemAction(item: Any) {
            // The cast throws if the adapter passes anything other than a MediaEntity. The item is
            // forwarded with the constant "RECENTS".
            mainViewModel.onItemClicked(item as MediaEntity, "RECENTS")
        }
    }
}
