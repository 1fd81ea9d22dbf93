/*
 * Shows search results in a RecyclerView on top of BaseNativeAdsAdapter, which mixes native ad
 * slots with content; this class picks the layout mode, places the ads and binds content rows.
 * compactMode switches between a grid of image tiles using ImageViewHolder and a list using
 * FavoriteViewHolder, and it affects the view type, the span counts and how ad items are built.
 * View holders reach the adapter only through weak references and send clicks back through
 * dispatchItemClick and dispatchFavoriteClick to the listener. selectedPosition marks the playing
 * item; updateSelection changes it and every bind reapplies it. A payload rebind refreshes only
 * the favorite icon and the selection.
 */
package com.tordato.countryradios.screens.search

import analytics2.Analytics
import app.application.BaseApplication
import app.events.BrowsableItem
import app.media2.UserSelectionRepository
import android.content.Context
import android.content.res.Resources
import android.graphics.drawable.Drawable
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import references.WeakReferences
import com.garlano.ituner.ui.view.SquareRelativeLayout
import com.squareup.picasso.Picasso
import app.ui.android.layoutInflater
import adlist.AdListItem
import adlist.ItemListBuilder
import adviews.LayoutPreference
import app.ui.styles.DrawableIds
import navigation.LayoutIds
import navigation.ViewIds
import app.media3.MediaId
import location.LocationProvider
import java.lang.ref.WeakReference
import ui.grid.ColumnCountProvider
import ui.grid.OrientationColumnCountProvider
import ui.nativeads.BaseNativeAdsAdapter

class SearchResultsAdapter(
    private val itemPlaceholder: Drawable,
    private val spanCount: Int,
    private val getAdSpanSize: OrientationColumnCountProvider,
    private val getContentSpanSize: OrientationColumnCountProvider,
    private val getAdapterAdInterval: ColumnCountProvider,
    private val getLocation: LocationProvider = LocationProvider.Default
) : BaseNativeAdsAdapter() {

    /**
     * Read on every view-type lookup, every span-count query and every ad-item build, so one flag
     * decides both the holder type and how createAdItems lays out ads.
     */
    var compactMode = false
    var listener: ItemClickListener? = null

    /**
     * -1 means nothing is highlighted; any other value is an index into items, which also holds ad
     * entries, so it is a RecyclerView position.
     */
    private var selectedPosition = -1
    /**
     * Read when the adapter is built and read again only in releaseAd; FavoriteViewHolder passes
     * it to getSubTitle.
     */
    private var currentLocation = getLocation.currentLocation

    interface ItemClickListener {
        fun onItemClicked(position: Int, adPosition: Int, content: BrowsableItem)
        fun onFavoriteClicked(content: BrowsableItem)
    }

    /**
     * Both span queries pass compactMode, so one provider can return different column counts for
     * grid and list.
     */
    override fun getAdSpanCount(resources: Resources): Int {
        return getAdSpanSize.getColumnCount(resources, compactMode)
    }

    override fun getSpanCount(resources: Resources): Int {
        return getContentSpanSize.getColumnCount(resources, compactMode)
    }

    override fun onCreateContentViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val layoutInflater = parent.context.layoutInflater()
        return when(viewType) {
            VIEW_TYPE_IMAGE -> {
                val itemView = layoutInflater.inflate(LayoutIds.searchResultImageItem, parent, false)
                ImageViewHolder(itemView, WeakReferences.create(this))
            }
            VIEW_TYPE_FAVORITE -> {
                val itemView = layoutInflater.inflate(LayoutIds.searchResultItem, parent, false)
                FavoriteViewHolder(itemView, WeakReferences.create(this))
            }
            else -> {
                throw IllegalArgumentException("Unrecognized viewType=$viewType")
            }
        }
    }

    override fun getContentViewType(position: Int): Int {
        // The type depends only on the mode and not on the position, so every content row in one
        // mode uses the same holder class.
        return if(compactMode) VIEW_TYPE_IMAGE else VIEW_TYPE_FAVORITE
    }

    override fun createAdItems(context: Context, items: List<Any?>): List<AdListItem> {
        // A lambda rather than a single instance, so the builder can create a new LayoutPreference
        // for each ad slot it places.
        val adsFactory = { LayoutPreference(context).apply { layoutResource = LayoutIds.searchResultNativeAd } }
        val adPositionDelay = getAdapterAdInterval.getColumnCount(context.resources)

        // Only the grid builder also gets the total spanCount, which it needs to fit ads into grid
        // rows; the list builder gets no total.
        if(compactMode) {
            return ItemListBuilder.buildGridItems(
                adsFactory,
                items,
                spanCount,
                getAdSpanSize.getColumnCount(context.resources, true),
                adPositionDelay
            )
        } else {
            return ItemListBuilder.buildListItems(
                adsFactory,
                items,
                getAdSpanSize.getColumnCount(context.resources, false),
                adPositionDelay
            )
        }
    }

    override fun bindContent(holder: RecyclerView.ViewHolder, position: Int) {
        val browsable = getContentAt(position) as BrowsableItem?

        when {
            // A null item skips the holder bind, but the ratio and selection steps below still
            // run.
            browsable == null -> {}
            holder is ImageViewHolder -> holder.bind(browsable, itemPlaceholder)
            holder is FavoriteViewHolder -> holder.bind(browsable, itemPlaceholder)
        }

        holder.itemView.run {
            // Square tiles get the inverse of the column count; with getSpanCount returning 4, the
            // ratio set is 0.25.
            if(this is SquareRelativeLayout) setRatio(1f / getSpanCount(resources))
            isSelected = position == selectedPosition
        }
    }

    override fun bindContentWithPayloads(holder: RecyclerView.ViewHolder, position: Int, payloads: List<Any>): Boolean {
        if(payloads.isEmpty()) {
            return false
        } else {
            // A payload only refreshes the favorite icon and the selection state
            if(holder is FavoriteViewHolder) {
                // The favorite state is read again from the app database on each payload rebind,
                // because a favorite click changes it through the listener and not through the
                // adapter.
                val context = BaseApplication.getActiveInstance()
                val db = context.getDatabase()
                val browsable = getContentAt(position) as BrowsableItem?
                holder.setFavorite(UserSelectionRepository.isFavorite(db, browsable))
            }

            holder.itemView.isSelected = position == selectedPosition
            return true
        }
    }

    fun updateSelection(isPlaying: Boolean, currentMediaId: MediaId?) {
        val oldSelectedPosition = selectedPosition

        // There is no selection when nothing plays, there is no media id or the list is empty.
        // Otherwise the first content item with a matching media id is chosen, and the type check
        // skips ads. If nothing matches, indexOfFirst gives -1, the same as no selection.
        selectedPosition = if(currentMediaId == null || items.isEmpty() || !isPlaying) {
            -1
        } else {
            items.indexOfFirst { item ->
                item is AdListItem.ContentItem && currentMediaId.matches((item.content as BrowsableItem).mediaID)
            }
        }

        // The old row gets a full rebind with no payload, which clears its highlight. The new row
        // gets the true payload and takes the partial path in bindContentWithPayloads. If the two
        // positions are the same, both notifications fire.
        if(oldSelectedPosition != -1) notifyItemChanged(oldSelectedPosition)
        if(selectedPosition != -1) notifyItemChanged(selectedPosition, true)
    }

    /**
     * Sending the true payload to every row refreshes favorite icons and selection without full
     * rebinds.
     */
    fun refreshAllItems() = notifyItemRangeChanged(0, itemCount, true)

    private fun dispatchItemClick(position: Int) {
        val browsable = getContentAt(position) as BrowsableItem? ?: return
        val adPosition = indexOfAd(browsable)
        listener?.onItemClicked(position, adPosition, browsable)
    }

    private fun dispatchFavoriteClick(position: Int) {
        val browsable = getContentAt(position) as BrowsableItem? ?: return
        listener?.onFavoriteClicked(browsable)
        // After the listener handles the favorite, a payload rebind makes the icon read the new
        // state from the database.
        notifyItemChanged(position, true)
    }

    /**
     * Clears the highlight and reads the location again, so later subtitle binds use the current
     * location.
     */
    override fun releaseAd() {
        selectedPosition = -1
        currentLocation = getLocation.currentLocation
    }

    /**
     * List-mode row with a title, a subtitle, an optional image and a favorite button. Clicks are
     * ignored once the weakly held adapter is gone.
     */
    class FavoriteViewHolder(
        itemView: View,
        private val adapter: WeakReference<SearchResultsAdapter>
    ) : RecyclerView.ViewHolder(itemView), View.OnClickListener {

        /**
         * The button and the image are looked up as nullable, while the title and subtitle use !!
         * and throw if the layout lacks them.
         */
        private val favoriteButton: ImageButton? = itemView.findViewById<ImageButton>(ViewIds.favoriteButton)
        private val imageView: ImageView? = itemView.findViewById<ImageView>(ViewIds.image)
        private val titleView: TextView = itemView.findViewById<TextView>(ViewIds.title)!!
        private val subtitleView: TextView = itemView.findViewById<TextView>(ViewIds.subtitle)!!

        init {
            favoriteButton?.setOnClickListener(this)
            itemView.setOnClickListener(this)
            Analytics.detachView(itemView)
        }

        fun bind(item: BrowsableItem, placeholder: Drawable) {
            val title: String = item.title
            // The subtitle can depend on the adapter's current location, and null is passed once
            // the adapter is gone.
            val subtitle: String = item.getSubTitle(adapter.get()?.currentLocation)
            this.titleView.text = title
            this.subtitleView.text = subtitle
            val url: String = item.imageURL
            this.loadImage(url, placeholder)
            this.setFavorite(UserSelectionRepository.isFavorite(
                BaseApplication
                    .getActiveInstance()
                    .getDatabase(), item)
            )
        }

        fun setFavorite(isFavorite: Boolean) {
            val drawableRes = if(isFavorite) DrawableIds.favoriteOn else DrawableIds.favoriteOff
            favoriteButton!!.run {
                setImageResource(drawableRes)
                visibility = View.VISIBLE
            }
        }

        override fun onClick(view: View?) {
            val adapter = this.adapter.get() ?: return
            val adapterPosition = bindingAdapterPosition
            // RecyclerView reports NO_POSITION while a holder is being removed or waits for
            // layout, and such clicks are dropped.
            if(adapterPosition != RecyclerView.NO_POSITION) {
                // The button and the whole row share this one listener, so the clicked view's id
                // decides which dispatch runs.
                when(view!!.id) {
                    favoriteButton?.id -> adapter.dispatchFavoriteClick(adapterPosition)
                    itemView.id -> adapter.dispatchItemClick(adapterPosition)
                }
            }
        }

        private fun loadImage(url: String, placeholder: Drawable) {
            val imageView = imageView ?: return
            val picasso = Picasso.get()
            // Cancelling first stops a recycled view from receiving an earlier item's image. The
            // placeholder is shown at once, and an empty URL leaves only the placeholder.
            picasso.cancelRequest(imageView)
            imageView.setImageDrawable(placeholder)
            if(url.isNotEmpty()) {
                picasso.load(url)
                    .tag(itemView.context)
                    .placeholder(placeholder)
                    .error(placeholder)
                    .into(imageView)
            }
        }
    }

    /**
     * Compact grid tile with no favorite button, so payload rebinds change only its selection
     * state, and any tap on the tile dispatches an item click.
     */
    class ImageViewHolder(
        itemView: View,
        private val adapter: WeakReference<SearchResultsAdapter>
    ) : RecyclerView.ViewHolder(itemView), View.OnClickListener {
        private val imageView: ImageView = itemView.findViewById<ImageView>(ViewIds.image)!!
        private val imageTitle: TextView = itemView.findViewById<TextView>(ViewIds.title)!!

        init {
            itemView.setOnClickListener(this)
            Analytics.detachView(itemView)
        }

        fun bind(item: BrowsableItem, placeholder: Drawable) {
            val picasso = Picasso.get()
            picasso.cancelRequest(imageView)
            imageTitle.text = item.title
            imageView.setImageDrawable(placeholder)
            val url: String = item.imageURL
            if(url.isNotEmpty()) {
                picasso.load(url)
                    .placeholder(placeholder)
                    .error(placeholder)
                    .into(imageView)
            }
        }

        override fun onClick(view: View) {
            val adapter = this.adapter.get() ?: return
            val adapterPosition = bindingAdapterPosition
            if(adapterPosition != RecyclerView.NO_POSITION) {
                adapter.dispatchItemClick(adapterPosition)
            }
        }
    }

    companion object {
        /**
         * Only these two values are accepted; onCreateContentViewHolder throws for any other view
         * type.
         */
        private const val VIEW_TYPE_IMAGE = 1
        private const val VIEW_TYPE_FAVORITE = 2
    }
}
