/*
 * Lets the user reorder and prune the favorites. The view model loads the favorites into a
 * ReorderFavoritesAdapter, and an ItemTouchHelper moves rows as they are dragged. The row
 * callbacks record each removed id in deletedIds before dropping the row. On save, the removed ids
 * and the adapter's current order go to the view model, and the view model's CloseScreen event is
 * what actually navigates up. The observers are attached before loadFavorites runs, so they see
 * the first result.
 */
package com.tordato.countryradios.screens.reorderfavorites

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.addCallback
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.databinding.ToolbarListBinding
import app.media2.MediaType
import com.tordato.countryradios.R
import logging.Logger
import ui.fragment.observeViewLifecycle
import ui.fragment.viewBindingOf
import uistate.UiState

/**
 * Lists the favorites to drag into a new order or remove. The toolbar's back button saves the
 * changes and closes; the system back closes without saving.
 */
class ReorderFavoritesFragment : Fragment() {
    private val viewModel by viewModels<ReorderFavoritesViewModel>()
    private var binding: ToolbarListBinding by viewBindingOf()
    private var adapter: ReorderFavoritesAdapter? = null
    private var touchHelper: ItemTouchHelper? = null
    /**
     * Lives on the fragment, not the binding, so the view cleanup below leaves it intact;
     * saveChanges gets a copy via toList, so later removals do not change what was sent.
     */
    private val deletedIds = mutableListOf<Long>()

    private val rowActions = object : ReorderFavoritesAdapter.ReorderFavoritesListener {
        override fun onStartDrag(holder: ReorderFavoritesAdapter.FavoriteViewHolder) {
            // After the view cleanup sets touchHelper to null, a drag request from a stale row
            // does nothing.
            touchHelper?.startDrag(holder)
        }

        override fun onRemoveClicked(id: Long, position: Int) {
            // The id is recorded before the row is removed, so a removed favorite is still
            // reported even though it is no longer in the adapter's snapshot.
            deletedIds.add(id)
            adapter?.removeItem(position)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = ToolbarListBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val listAdapter = ReorderFavoritesAdapter(requireContext(), rowActions)
        adapter = listAdapter
        // Only vertical drag directions and zero swipe flags are set, so swiping never triggers
        // and onSwiped is left empty.
        val helper = ItemTouchHelper(object : ItemTouchHelper.SimpleCallback(ItemTouchHelper.UP or ItemTouchHelper.DOWN, 0) {
            override fun onMove(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder, target: RecyclerView.ViewHolder): Boolean {
                listAdapter.moveItem(viewHolder.bindingAdapterPosition, target.bindingAdapterPosition)
                // Returning true tells ItemTouchHelper the move was applied, so it keeps tracking
                // the drag from the new position.
                return true
            }

            override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) = Unit

            // Dragging starts only from the row's handle.
            override fun isLongPressDragEnabled(): Boolean = false
        })
        touchHelper = helper
        observeViewLifecycle {
            adapter = null
            touchHelper = null
        }
        binding.recycler.layoutManager = LinearLayoutManager(requireContext())
        binding.recycler.adapter = listAdapter
        helper.attachToRecyclerView(binding.recycler)

        binding.toolbar.setTitle(R.string.browse_edit_favorites)
        binding.toolbar.setNavigationIcon(R.drawable.browse_ic_back)
        binding.toolbar.setNavigationOnClickListener {
            viewModel.saveChanges(deletedIds.toList(), listAdapter.snapshotItems())
        }
        // Tied to viewLifecycleOwner, so the callback is removed when the view is destroyed and
        // does not stack across view recreations.
        requireActivity().onBackPressedDispatcher.addCallback(viewLifecycleOwner) {
            viewModel.closeScreen()
        }

        viewModel.getState().observe(viewLifecycleOwner) { state ->
            when (state) {
                is UiState.Success -> {
                    // The state data is untyped, so it is cast to List<MediaType> unchecked; an
                    // Error only logs and leaves the list as it was.
                    @Suppress("UNCHECKED_CAST")
                    listAdapter.submitItems(state.data as List<MediaType>)
                }
                is UiState.Error -> Logger.error("Favorites could not be loaded: ${state.error}")
                else -> Unit
            }
        }
        viewModel.getEvents().observe(viewLifecycleOwner) { event ->
            when (event) {
                ReorderFavoritesViewModel.ReorderFavoritesEvent.CloseScreen -> findNavController().navigateUp()
                is ReorderFavoritesViewModel.ReorderFavoritesEvent.SaveError ->
                    Logger.error("Favorites could not be saved", event.throwable)
            }
        }
        viewModel.loadFavorites()
    }
}
