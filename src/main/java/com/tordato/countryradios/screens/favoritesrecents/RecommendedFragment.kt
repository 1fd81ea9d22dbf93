/*
 * Shows recommended items in a grid or list adapter fed by a PagesViewModel that is shared with
 * the parent fragment. onViewCreated binds the views, builds the adapter and then observes three
 * LiveData streams. The list state drives the loading and empty views and the adapter contents.
 * The action state records the playing flag and media id used to highlight an item. The clear
 * state re-applies the layout or refreshes items. Taps go through ItemListener, which may show a
 * retry snackbar; long presses are passed to the activity-scoped MainViewModel.
 */
package com.tordato.countryradios.screens.favoritesrecents

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.TextView
import app.pageactions.PostAction as ActionState
import app.pageactions.PageAction
import app.analytics.AnalyticsEvents
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.RecyclerView
import app.application.BaseApplication
import com.tordato.countryradios.screens.main.MainViewModel
import app.events.BrowsableItem
import app.events.MediaEntity
import ui.grid.GridAdapterFactory
import app.hometab.MediaGridAdapter
import kotlinx.coroutines.launch
import navigation.LayoutIds
import navigation.ResString
import navigation.ViewIds
import helpers.NotificationHelper
import app.pages.PagesViewModel
import app.media3.MediaId
import snackbar.SnackbarHelper as ActionSnackbar
import uistate.UiState
import analytics2.Analytics

class RecommendedFragment : Fragment() {

    private lateinit var listTitle: TextView
    private lateinit var resultsShortList: RecyclerView
    private lateinit var emptyMessage: TextView
    private lateinit var pbLoading: ProgressBar
    private var analytics: AnalyticsEvents? = null

    private val mainViewModel by activityViewModels<MainViewModel>()

    private lateinit var adapter: MediaGridAdapter
    /**
     * Kept with currentStation so renderState can re-apply the highlight each time the item list
     * is replaced.
     */
    private var compactMode = false
    private var currentStation: MediaId? = null

    /**
     * Needs resultsShortList already bound, so it runs in onViewCreated only after findViewById,
     * and before the observers that use the lateinit adapter.
     */
    private fun setupAdapter() {
        val context = requireContext()
        adapter = GridAdapterFactory.createStationAdapter(context, this.resultsShortList)
        adapter.setListener(
            ItemListener(
            this
        ))
        updateAdapter()
    }

    /**
     * Casts the adapter's untyped objects to BrowsableItem; an object of another type throws
     * ClassCastException.
     */
    private class ItemListener(private val fragment: RecommendedFragment) :
        MediaGridAdapter.SelectionListener {
        override fun onItemSelected(`object`: Any) {
            onItemSelected(`object` as BrowsableItem)
        }

        override fun onAction() {
            // Not used
        }

        override fun onItemAction(`object`: Any) {
            onItemLongPressed(`object` as BrowsableItem)
        }

        fun onItemSelected(item: BrowsableItem) {
            fragment.lifecycleScope.launch {
                // When the item is not cached, a snackbar shows for 10000 ms, and its action calls
                // onItemSelected again, which repeats the cache check.
                val shouldShow =
                    !fragment.recentsViewModel.isCached(item)
                // The coroutine can resume after the view is destroyed; with no view there is
                // nothing to attach the snackbar to, so it stops.
                val parentView = fragment.view
                if (parentView == null) {
                    return@launch
                }
                if (shouldShow) {
                    // The snackbar action retries the same item
                    ActionSnackbar.show(
                        parentView,
                        fragment.getString(ResString.itemSnackbarMessage),
                        10000, fragment.getString(ResString.itemSnackbarAction),
                        { onItemSelected(item) }
                    )
                }
            }
        }

        fun onItemLongPressed(item: BrowsableItem) {
            // The item must also be a MediaEntity, or the cast throws; null is passed as the
            // second argument.
            fragment.mainViewModel.onItemClicked(item as MediaEntity, null)
        }
    }

    private fun updateAdapter() {
        // An unset preference counts as grid mode.
        val grid = NotificationHelper.getBoolean(requireContext(), ResString.gridModeKey, true)
        adapter.setGrid(grid)
        adapter.reloadAds(requireContext())
    }

    private fun applyTextStyles() {
        Analytics.attachView(listTitle)
        Analytics.attachView(emptyMessage)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(
            LayoutIds.fragmentRecommended,
            container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        listTitle = view.findViewById<TextView>(ViewIds.listTitle)!!
        resultsShortList = view.findViewById<RecyclerView>(ViewIds.resultsShortList)!!
        emptyMessage = view.findViewById<TextView>(ViewIds.emptyMessage)!!
        pbLoading = view.findViewById<ProgressBar>(ViewIds.pbLoading)!!
        analytics =
            BaseApplication.getInstance()
                .analyticsManager

        listTitle.text = getString(ResString.recommendedTitle)
        setupAdapter()

        // Tied to viewLifecycleOwner so updates stop when the view is destroyed and resume on a
        // new view without duplicate observers.
        recentsViewModel.remoteStateLiveData.observe(
            viewLifecycleOwner
        ) { state -> renderState(state) }
        recentsViewModel.actionStateLiveData.observe(
            viewLifecycleOwner
        ) { actionState: ActionState ->
            compactMode = actionState.isPlaying
            currentStation = actionState.mediaId
            // For example, isPlaying true with media id X tells the adapter to mark X in compact
            // mode; an item list that arrives later gets the same marking through renderState.
            adapter.updateSelection(compactMode, currentStation)
        }
        recentsViewModel.clearStateLiveData.observe(
            viewLifecycleOwner
        ) { event: PageAction? ->
            if (event is PageAction.Reset) {
                updateAdapter()
            } else if (event is PageAction.Clear) {
                // Clear refreshes items only in list mode; in grid mode it does nothing.
                val gridMode: Boolean =
                    NotificationHelper.getBoolean(requireContext(), ResString.gridModeKey, true)
                if (!gridMode) {
                    adapter.refreshAllItems()
                }
            }
        }

        applyTextStyles()
    }

    /**
     * Scoped to the parent fragment so sibling screens share one instance; requireParentFragment
     * throws if this fragment is not nested.
     */
    private val recentsViewModel: PagesViewModel by viewModels(ownerProducer = { requireParentFragment() })

    private fun renderState(state: UiState) {
        val context = requireContext()
        if (state is UiState.Loading) {
            emptyMessage.visibility = View.GONE
            pbLoading.visibility = View.VISIBLE
        } else if (state is UiState.Success) {
            val successState =
                state
            @Suppress("UNCHECKED_CAST")
            val items = successState.data as List<BrowsableItem>
            val isEmpty = items.isEmpty()
            emptyMessage.visibility = if (isEmpty) View.VISIBLE else View.GONE
            pbLoading.visibility = View.GONE
            adapter.replaceItems(context, items)
            adapter.updateSelection(compactMode, currentStation)
        } else if (state is UiState.Error) {
            emptyMessage.visibility = View.VISIBLE
            pbLoading.visibility = View.GONE
            // An error empties the adapter and shows the empty message instead of keeping stale
            // items.
            adapter.replaceItems(context, emptyList())
            adapter.updateSelection(compactMode, currentStation)
        }
    }
}
