/*
 * Shows podcast episodes in a RecyclerView grid that also holds native ad entries, with a title, a
 * location-based subtitle and Picasso-loaded artwork on each row. There is one content view type.
 * Its view holders keep a weak link back to the adapter to read the cached location and to forward
 * root clicks, which the adapter turns into an episode for the registered OnItemClickListener.
 * Selection is a single index: updateSelectedPosition computes it from a media id and bindContent
 * applies it through isSelected. releaseAd clears the selection and reads the location again.
 */
package com.tordato.countryradios.screens.podcasts

import android.content.Context
import android.content.res.Resources
import android.graphics.drawable.Drawable
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView
import analytics2.Analytics
import androidx.recyclerview.widget.RecyclerView
import app.location.Coordinates
import app.events.PodcastEpisode
import location.LocationProvider
import app.media3.MediaId
import references.WeakReferences
import com.garlano.ituner.ui.view.SquareRelativeLayout
import com.squareup.picasso.Picasso
import app.ui.styles.DrawableIds
import navigation.LayoutIds
import navigation.ResInteger
import navigation.ViewIds
import java.lang.ref.WeakReference
import adlist.AdListItem
import ui.nativeads.BaseNativeAdsAdapter
import adlist.ItemListBuilder
import adviews.LayoutPreference
import androidx.core.content.ContextCompat
import app.ui.android.layoutInflater

class PodcastAdapter(context: Context, private val getLocation: LocationProvider = LocationProvider.Default) : BaseNativeAdsAdapter() {

    companion object {
        private const val VIEW_TYPE_CONTENT = 1
    }

    interface OnItemClickListener {
        fun onItemClick(episode: PodcastEpisode)
    }

    /**
     * The holder reaches the adapter only through a WeakReference, so every use goes through get()
     * and does nothing once the adapter is gone.
     */
    private class ViewHolder(itemView: View, private val adapter: WeakReference<PodcastAdapter>) : RecyclerView.ViewHolder(itemView), View.OnClickListener {
        /**
         * The favorite button and artwork are optional in the layout, but title and subtitle are
         * required: a missing one throws when the holder is created.
         */
        private val favoriteButton: ImageButton? = itemView.findViewById(ViewIds.favoriteButton)
        private val artworkView : ImageView? = itemView.findViewById(ViewIds.artwork)
        private val titleView: TextView = itemView.findViewById<TextView>(ViewIds.title)!!
        private val subtitleView: TextView = itemView.findViewById<TextView>(ViewIds.subtitle)!!

        init {
            // The holder listens for clicks on both the favorite button and the root, and onClick
            // tells them apart by view id.
            favoriteButton?.setOnClickListener(this)
            itemView.setOnClickListener(this)
            Analytics.attachView(titleView)
            Analytics.attachView(subtitleView)
        }

        private fun loadImage(url: String, placeholder: Drawable) {
            // A layout without an artwork view skips image loading entirely.
            artworkView ?: return
            Picasso.get().apply {
                // Cancelling first stops a pending request from the row's previous item from
                // landing on this recycled view, and an empty url leaves only the placeholder
                // showing.
                cancelRequest(artworkView)
                artworkView.setImageDrawable(placeholder)
                if (url.isNotEmpty()) {
                    load(url)
                        .tag(itemView.context)
                        .placeholder(placeholder)
                        .error(placeholder)
                        .into(artworkView)
                }
            }
        }

        fun bind(item: PodcastEpisode, placeholder: Drawable) {
            val title = item.title
            // The subtitle uses the adapter's cached location, and null is passed once the adapter
            // has been collected.
            val subTitle = item.getSubTitle(adapter.get()?.currentLocation)
            titleView.text = title
            subtitleView.text = subTitle
            val imageURL = item.imageURL
            loadImage(imageURL, placeholder)
        }

        override fun onClick(v: View?) {
            val adapter = adapter.get() ?: return
            // The position is NO_POSITION while the item is being removed or a layout is pending,
            // so such clicks are dropped.
            val position = bindingAdapterPosition
            if (position == RecyclerView.NO_POSITION) {
                return
            }
            // Only clicks on the item root are forwarded to the listener
            if (v!!.id ==itemView.id) {
                adapter.onItemClick(position)
            }
        }
    }
    /**
     * While this is null, item clicks resolve to an episode but go nowhere.
     */
    private var listener: OnItemClickListener? = null
    /**
     * The placeholder is loaded once and shared by every row, and construction throws if the
     * drawable can't be resolved.
     */
    private val placeholder: Drawable = ContextCompat.getDrawable(context, DrawableIds.placeholder)!!
    /**
     * An index into items, where ad entries take slots too, and -1 means nothing is selected.
     */
    private var selectedPosition = -1
    /**
     * The location is captured at construction and read again only in releaseAd.
     */
    private var currentLocation: Coordinates? = getLocation.currentLocation

    /**
     * The selection is cleared unless selected is true, mediaId is non-null and items is
     * non-empty. Otherwise it becomes the first content item whose episode media id matches, or -1
     * when none does. For example, moving from 3 to a match at 5 redraws rows 3 and 5, while no
     * match redraws only row 3.
     */
    fun updateSelectedPosition(selected: Boolean, mediaId: MediaId?) {
        val oldPos = selectedPosition
        selectedPosition = if (mediaId != null && items.isNotEmpty() && selected) {
            items.indexOfFirst { it is AdListItem.ContentItem && mediaId.matches((it.content as PodcastEpisode).mediaID) }
        } else {
            -1
        }
        // The old row is redrawn so its highlight is removed.
        if (oldPos != -1) {
            notifyItemChanged(oldPos)
        }
        if (selectedPosition != -1) {
            // Payload marks a selection-only change
            notifyItemChanged(selectedPosition, true)
        }
    }

    override fun getAdSpanCount(resources: Resources): Int {
        return resources.getInteger(ResInteger.adSpanCount)
    }

    /**
     * bindContent also uses this to size square rows.
     */
    override fun getSpanCount(resources: Resources): Int {
        return resources.getInteger(ResInteger.spanCount)
    }

    override fun onCreateContentViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): RecyclerView.ViewHolder {
        // getContentViewType always returns VIEW_TYPE_CONTENT, so any other value reaching here
        // throws.
        when (viewType) {
            VIEW_TYPE_CONTENT -> {
                val view = parent.context.layoutInflater().inflate(LayoutIds.podcastItem, parent, false)
                return ViewHolder(
                    view,
                    WeakReferences.create(this)
                )
            }
            else ->
                throw IllegalArgumentException("Unrecognized viewType=$viewType")
        }
    }

    override fun getContentViewType(position: Int): Int {
        return VIEW_TYPE_CONTENT
    }

    /**
     * ItemListBuilder gets a factory that makes LayoutPreference objects with the ad layout, along
     * with the raw items, the ad span count and the ad interval read from resources.
     */
    override fun createAdItems(context: Context, items: List<Any?>): List<AdListItem> {
        val resources = context.resources
        return ItemListBuilder.buildListItems(
            {
                LayoutPreference(context).apply {
                    layoutResource = LayoutIds.adItem
                }
            },
            items,
            getAdSpanCount(resources), context.resources.getInteger(ResInteger.adInterval)
        )
    }

    /**
     * A row whose content isn't a PodcastEpisode, or whose holder isn't a ViewHolder, gets no text
     * or image, but it still gets its ratio and selected state.
     */
    override fun bindContent(holder: RecyclerView.ViewHolder, position: Int) {
        val item = getContentAt(position) as? PodcastEpisode
        if (item != null && holder is ViewHolder) {
            holder.bind(item, placeholder)
        }
        val root = holder.itemView
        if (root is SquareRelativeLayout) {
            // With a span count of 3 the ratio passed is 1/3, about 0.333.
            root.setRatio(1f / getSpanCount(root.resources))
        }
        root.isSelected = position == selectedPosition
    }

    override fun bindContentWithPayloads(holder: RecyclerView.ViewHolder, position: Int, payloads: List<Any>): Boolean {
        return false
    }

    /**
     * Visible rows aren't notified here, so they keep their old highlight and subtitle until they
     * are bound again.
     */
    override fun releaseAd() {
        selectedPosition = -1
        currentLocation = getLocation.currentLocation
    }

    /**
     * A click on a position whose content isn't a PodcastEpisode is ignored.
     */
    private fun onItemClick(position: Int) {
        val content = getContentAt(position) as? PodcastEpisode ?: return
        listener?.onItemClick(content)
    }

    fun setOnItemClickListener(listener: OnItemClickListener?) {
        this.listener = listener
    }
}
