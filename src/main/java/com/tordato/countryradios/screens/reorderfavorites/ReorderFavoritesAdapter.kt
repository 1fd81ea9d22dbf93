/*
 * Shows the favourites as an editable list whose rows can be dragged or removed. The adapter keeps
 * its own mutable copy: moveItem and removeItem edit it and notify the RecyclerView, and
 * snapshotItems hands back the edited order. Each row reports drag starts and remove clicks to the
 * listener, which decides what happens next. The location used for the subtitles is captured on
 * construction and on each submit.
 */
package com.tordato.countryradios.screens.reorderfavorites

import android.content.Context
import android.graphics.drawable.Drawable
import android.view.MotionEvent
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.events.BrowsableItem
import app.location.Coordinates
import com.squareup.picasso.Picasso
import app.databinding.ReorderFavoriteItemBinding
import app.media2.MediaType
import java.util.Collections
import location.LocationProvider
import app.ui.styles.DrawableIds
import androidx.core.content.ContextCompat
import app.ui.android.layoutInflater

internal class ReorderFavoritesAdapter(
    context: Context,
    private val listener: ReorderFavoritesListener,
    private val getLocation: LocationProvider = LocationProvider.NULL
) : RecyclerView.Adapter<ReorderFavoritesAdapter.FavoriteViewHolder>() {

    /**
     * Throws at construction if the drawable cannot be resolved.
     */
    private val placeholder = ContextCompat.getDrawable(context, DrawableIds.REGIONS)!!
    private var items = mutableListOf<MediaType>()
    /**
     * Read here and on each submitItems, not on every bind, so all rows share one location until
     * the next submit.
     */
    private var currentLocation = getLocation.currentLocation

    fun submitItems(value: List<MediaType>) {
        // Copied, so later moves and removals never change the caller's list.
        items = value.toMutableList()
        currentLocation = getLocation.currentLocation
        notifyDataSetChanged()
    }

    fun snapshotItems(): List<MediaType> {
        return items.toList()
    }

    /**
     * Swaps rather than shifts. A move from 0 to 2 on [A,B,C] gives [C,B,A], so it matches a drag
     * only when called one adjacent step at a time.
     */
    fun moveItem(from: Int, to: Int) {
        val moved = to
        Collections.swap(items, from, moved)
        notifyItemMoved(from, moved)
    }

    /**
     * An out-of-range position throws from removeAt.
     */
    fun removeItem(position: Int) {
        items.removeAt(position)
        notifyItemRemoved(position)
    }

    override fun getItemCount(): Int = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): FavoriteViewHolder {
        val layoutInflater = parent.context.layoutInflater()
        val binding = ReorderFavoriteItemBinding.inflate(layoutInflater, parent, /* attachToParent= */ false)
        return FavoriteViewHolder(binding, listener)
    }

    override fun onBindViewHolder(holder: FavoriteViewHolder, position: Int) {
        val favorite = items[position]
        holder.bind(favorite, placeholder, currentLocation)
    }

    internal interface ReorderFavoritesListener {
        fun onStartDrag(holder: FavoriteViewHolder)

        fun onRemoveClicked(id: Long, position: Int)
    }

    internal class FavoriteViewHolder(
        private val binding: ReorderFavoriteItemBinding,
        private val userActions: ReorderFavoritesListener,
    ) : RecyclerView.ViewHolder(binding.root) {

        /**
         * Listeners are set again on every bind, replacing those left by the item this recycled
         * holder showed before.
         */
        fun bind(favorite: MediaType, placeholder: Drawable, location: Coordinates?) {
            val item = favorite.item
            binding.title.text = item.title
            binding.subtitle.text = item.getSubTitle(location)
            loadImage(item, placeholder)

            binding.removeButton.setOnClickListener {
                // The position is read at click time, because moves and removals shift rows
                // without rebinding them. NO_POSITION means the row is being removed or not laid
                // out.
                if (bindingAdapterPosition != RecyclerView.NO_POSITION) {
                    userActions.onRemoveClicked(item.objectId, bindingAdapterPosition)
                }
            }
            binding.dragHandle.setOnTouchListener { _, event ->
                if (event.actionMasked == MotionEvent.ACTION_DOWN) {
                    // The drag starts as soon as the handle is pressed, with no long press needed.
                    userActions.onStartDrag(this)
                }
                false // if we return true, then the ACTION_UP event will be missed and dragging will not stop
            }
        }

        /**
         * Cancels any request still pending for this recycled view and shows the placeholder
         * first, so a slow load for an earlier item cannot land on this row. An empty URL keeps
         * the placeholder.
         */
        fun loadImage(item: BrowsableItem, placeholder: Drawable) {
            val picasso = Picasso.get()
            picasso.cancelRequest(binding.logo)
            binding.logo.setImageDrawable(placeholder)

            if (item.imageURL.isNotEmpty()) {
                picasso.load(item.imageURL)
                    .placeholder(placeholder)
                    .into(binding.logo)
            }
        }
    }
}
