/*
 * Shows the favorites list in a grid adapter, driven by a PagesViewModel shared with the parent
 * fragment. onViewCreated binds the views and builds the adapter, then observes three streams.
 * Refresh states render the loading, success and error layouts. Action states update the
 * selection, and clear events either reconfigure the adapter or ask the view model to refresh
 * everything. Item taps go through the inner listener: actions play through the activity-scoped
 * MainViewModel, and selections check isCached and offer a retry snackbar.
 */
package com.tordato.countryradios.screens.favoritesrecents

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ProgressBar
import android.widget.TextView
import analytics2.Analytics
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.RecyclerView
import app.analytics.AnalyticsEvents
import app.application.BaseApplication
import app.events.BrowsableItem
import app.events.MediaEntity
import uistate.UiState
import app.hometab.MediaGridAdapter
import app.pages.PagesViewModel
import app.pageactions.PageAction
import com.tordato.countryradios.screens.main.MainViewModel
import snackbar.SnackbarHelper
import kotlinx.coroutines.launch
import helpers.NotificationHelper
import navigation.LayoutIds
import navigation.ResString
import navigation.ViewIds
import app.media3.MediaId
import ui.grid.GridAdapterFactory

class FavoritesFragment : Fragment() {
	private lateinit var resultsShortList: RecyclerView

	private lateinit var listTitle: TextView
	private lateinit var editFavorites: Button
	private lateinit var emptyMessage: TextView
	private lateinit var pbLoading: ProgressBar

	// Data
	private lateinit var adapter: MediaGridAdapter

	// State
	private var showFlags = false
	/**
	 * Holds the last values from actionStateLiveData so renderState can reapply them after each
	 * item replacement; it stays null until the first action state arrives.
	 */
	private var sortMode: MediaId? = null

	// Manager
	private lateinit var prefs: AnalyticsEvents

	// ViewModels
	private val mainViewModel: MainViewModel by activityViewModels()

	// Shared with the parent fragment
	private val favoritesViewModel: PagesViewModel by viewModels(
		ownerProducer = { requireParentFragment() }
	)


	override fun onCreateView(
		inflater: LayoutInflater, container: ViewGroup?,
		savedInstanceState: Bundle?
	): View? {
		val rootView = inflater.inflate(LayoutIds.favoritesFragment, container, false)
		return rootView
	}

	override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
		// Managers
		prefs = BaseApplication.instance.analyticsManager

		// Label
		listTitle = view.findViewById<TextView>(ViewIds.listTitle)!!
		// Every lookup uses !!, so the inflated layout must contain each of these ids or the
		// fragment crashes here.
		editFavorites = view.findViewById<Button>(ViewIds.editFavorites)!!
		emptyMessage = view.findViewById<TextView>(ViewIds.emptyMessage)!!
		pbLoading = view.findViewById<ProgressBar>(ViewIds.progressLoading)!!

		listTitle.text = getString(ResString.favoritesTitle)
		// Must run before the observers below are registered, because they use the lateinit
		// adapter that this call assigns.
		initResultsList()

		editFavorites.setOnClickListener {
			findNavController().navigate(ScreenFactory.editFavorites())
		}

		// ----------------------------
		favoritesViewModel.refreshStateLiveData.observe(viewLifecycleOwner) { state ->
			renderState(state)
		}

		// ----------------------------
		// Display settings
		favoritesViewModel.actionStateLiveData.observe(viewLifecycleOwner) { actionState ->
			showFlags = actionState.isPlaying
			sortMode = actionState.mediaId
			// Applying the selection here covers action states that arrive after the data;
			// renderState covers the reverse order.
			adapter.updateSelection(showFlags, sortMode)
		}

		// ----------------------------
		// Clear event
		// Handle one-time clear events (refresh or fetch)
		favoritesViewModel.clearStateLiveData.observe(viewLifecycleOwner) { event: PageAction ->
			when (event) {
				is PageAction.Reset -> refreshAdapter()
				is PageAction.Clear -> favoritesViewModel.refreshAll()
			}
		}

		styleViews()
	}

	private fun initResultsList() {
		// requireView only succeeds once onCreateView has returned a view, so this method is valid
		// from onViewCreated onward.
		resultsShortList = requireView().findViewById<RecyclerView>(ViewIds.resultsList)!!

		adapter = GridAdapterFactory.createStationAdapter(requireContext(), resultsShortList)
		adapter.setListener(ItemActionListener())

		refreshAdapter()
	}

	private fun refreshAdapter() {
		// Grid mode defaults to true when the key was never stored. Because Reset events rerun
		// this method, a changed setting is picked up without recreating the fragment.
		val gridModeDef = NotificationHelper.getBoolean(requireContext(), ResString.gridModeKey, true)
		adapter.setGrid(gridModeDef)
		adapter.reloadAds(requireContext())
	}

	private inner class ItemActionListener : MediaGridAdapter.SelectionListener {
		override fun onItemAction(item: Any) {
			// The adapter is expected to pass BrowsableItem instances; any other type throws
			// ClassCastException at this cast.
			val brwItem = item as BrowsableItem
			playItem(brwItem)
		}

		override fun onItemSelected(item: Any) {
			val brwItem = item as BrowsableItem
			restoreItem(brwItem)
		}

		override fun onAction() {
			findNavController().navigate(ScreenFactory.editFavorites())
		}

		fun restoreItem(item: BrowsableItem) {
			// Runs in lifecycleScope, so the coroutine is cancelled when the fragment is
			// destroyed. The view check after isCached skips the snackbar if the view was torn
			// down while waiting.
			lifecycleScope.launch {
				val isCached = favoritesViewModel.isCached(item)
				val v = view ?: return@launch
				// Offer a retry
				if (!isCached) {
					// The snackbar stays for 10000 ms, and its action calls restoreItem again with
					// the same item, so a failed check can be retried repeatedly.
					SnackbarHelper.show(
						v,
						getString(ResString.snackbarMessage),
						10000,
						getString(ResString.snackbarAction),
						{ restoreItem(item) }
					)
				}
			}
		}

		fun playItem(item: BrowsableItem) {
			// Every BrowsableItem reaching this path must also be a MediaEntity; "FAVORITES" is
			// passed as the source label.
			mainViewModel.onItemClicked(item as MediaEntity, "FAVORITES")
		}
	}

	// ---------------------------------------------
	private fun styleViews() {
		Analytics.detachView(listTitle)
		Analytics.detachView(editFavorites)
		Analytics.detachView(emptyMessage)
	}

	private fun renderState(state: UiState) {
		val ctx = requireContext()
		if (state is UiState.Loading) {
			editFavorites.visibility = View.GONE
			emptyMessage.visibility = View.GONE
			pbLoading.visibility = View.VISIBLE
		} else if (state is UiState.Success) {
			// For example, an empty list hides the edit button and shows the empty message, while
			// three items show the button and hide the message.
			editFavorites.visibility = if ((state.data as List<*>).isNotEmpty()) View.VISIBLE else View.GONE
			emptyMessage.visibility = if ((state.data as List<*>).isEmpty()) View.VISIBLE else View.GONE
			pbLoading.visibility = View.GONE
			adapter.replaceItems(ctx, state.data as List<*>)
			// Reapplies the cached selection after swapping items, so the new list reflects the
			// last action state even when that state arrived before the data.
			adapter.updateSelection(showFlags, sortMode)
		} else if (state is UiState.Error) {
			editFavorites.visibility = View.GONE
			// An error reuses the empty message and clears the list, so items from an earlier
			// success are not left on screen.
			emptyMessage.visibility = View.VISIBLE
			pbLoading.visibility = View.GONE
			adapter.replaceItems(ctx, emptyList())
			adapter.updateSelection(showFlags, sortMode)
		}
	}

}
