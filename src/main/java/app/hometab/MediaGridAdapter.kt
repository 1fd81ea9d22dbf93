/*
 * Shows browsable media items as list rows or grid cells, mixed with native ad placeholders placed
 * by ItemListBuilder. The isGrid flag picks the view type, the span counts and which builder lays
 * out the ads, so setGrid must run before items are built and bound. View holders reach the
 * adapter only through weak references and send taps and long presses back through the dispatch
 * methods to the SelectionListener. updateSelection tracks the position of the playing item and
 * refreshes rows with a payload, so bindContentWithPayloads updates only the highlight and the
 * favorite icon.
 */
package app.hometab

import navigation.R
import ui.nativeads.BaseNativeAdsAdapter
import ui.grid.ColumnCountProvider
import ui.grid.OrientationColumnCountProvider
import location.LocationProvider
import adlist.AdListItem
import adlist.ItemListBuilder
import app.events.BrowsableItem
import app.media2.UserSelectionRepository
import app.application.BaseApplication
import app.ui.android.layoutInflater
import references.WeakReferences
import analytics2.Analytics
import adviews.LayoutPreference
import app.media3.MediaId
import com.garlano.ituner.ui.view.SquareRelativeLayout
import com.squareup.picasso.Picasso
import androidx.recyclerview.widget.RecyclerView
import android.content.Context
import android.content.res.Resources
import android.graphics.drawable.Drawable
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView
import java.lang.ref.WeakReference

class MediaGridAdapter(private val itemPlaceholder: Drawable, private val columnCount: Int,
                       private val getAdSpanSize: OrientationColumnCountProvider,
                       private val getContentSpanSize: OrientationColumnCountProvider,
                       private val getAdapterAdInterval: ColumnCountProvider,
                       private val getLocation: LocationProvider = LocationProvider) : BaseNativeAdsAdapter() {

    private var isGrid: Boolean = false
    /**
     * -1 means nothing is selected, which is also the value findSelection returns when it finds no
     * match.
     */
    private var selectedPosition: Int = -1
    private var listener: SelectionListener? = null

    /**
     * Location taken when the adapter is built and read again only in releaseAd;
     * ContentViewHolder.bind uses it to format subtitles.
     */
    private var currentLocation = getLocation.currentLocation

    override fun getAdSpanCount(resources: Resources) = getAdSpanSize.getColumnCount(resources, isGrid)

    override fun getSpanCount(resources: Resources) = getContentSpanSize.getColumnCount(resources, isGrid)

    /**
     * Only the two content view types are accepted; any other value throws.
     */
    override fun onCreateContentViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            CONTENT_LIST -> {
                val view = parent.context.layoutInflater().inflate(R.layout.view_media_list_item, parent, false)
                // The holder keeps the adapter through a WeakReference; its click handlers do
                // nothing once that reference is cleared.
                return ContentViewHolder(view, WeakReferences.create(this))
            }

            CONTENT_GRID -> {
                val view = parent.context.layoutInflater().inflate(R.layout.view_media_grid_item, parent, false)
                return MediaViewHolder(view, WeakReferences.create(this))
            }

            else -> throw IllegalArgumentException("Unrecognized viewType=$viewType")
        }
    }

    /**
     * The type depends only on isGrid, so every content position gets the same type.
     */
    override fun getContentViewType(position: Int) = if (isGrid) CONTENT_GRID else CONTENT_LIST

    /**
     * The placeholder factory is passed as a lambda, so the builder can create a LayoutPreference
     * for each ad slot it makes.
     */
    override fun createAdItems(context: Context, items: List<Any?>): List<AdListItem> {
        val createPlaceholder = {
            LayoutPreference(context).apply {
                layoutResource = R.layout.ad_preference_layout
            }
        }

        val interval = getAdapterAdInterval.getColumnCount(context.resources)
        return if (isGrid) {
            // The grid path needs the content column count as well as the grid ad span; the list
            // path uses the list ad span and has no column count.
            ItemListBuilder.buildGridItems(createPlaceholder, items, columnCount, getAdSpanSize.getColumnCount(context.resources, true), interval)
        } else {
            ItemListBuilder.buildListItems(createPlaceholder, items, getAdSpanSize.getColumnCount(context.resources, false), interval)
        }
    }

    override fun bindContent(holder: RecyclerView.ViewHolder, position: Int) {
        (getContentAt(position) as BrowsableItem?)?.apply {
            when (holder) {
                is MediaViewHolder -> holder.bind(this, itemPlaceholder)
                is ContentViewHolder -> holder.bind(this, itemPlaceholder)
            }
        }
        holder.itemView.run {
            (this as? SquareRelativeLayout)?.also {
                // Square cells get the inverse of the current span count; with 3 spans the ratio
                // is 1f / 3 ≈ 0.333.
                it.setRatio(1f / getSpanCount(holder.itemView.resources).toFloat())
            }
            isSelected = position == selectedPosition
        }
    }

    /**
     * Returns true only when payloads are present, meaning a partial update was done here; false
     * leaves the payload-free case to the caller.
     */
    override fun bindContentWithPayloads(holder: RecyclerView.ViewHolder, position: Int,
                                         payloads: List<Any>): Boolean {
        var handled = false
        if (payloads.isNotEmpty()) {
            handled = true
            (holder as? ContentViewHolder)?.apply {
                // The favorite state is read again from the database on each payload update, so a
                // toggle from elsewhere shows up without a full rebind.
                val item = getContentAt(position) as BrowsableItem?
                val isFavorite = UserSelectionRepository.isFavorite(BaseApplication.getInstance().database, item)
                updateActionIcon(isFavorite)
            }
            holder.itemView.isSelected = position == selectedPosition
        }
        return handled
    }

    /**
     * Clears the selection without notifying any row, and reads the location again so that later
     * subtitle binds use the new value.
     */
    override fun releaseAd() {
        selectedPosition = -1
        currentLocation = getLocation.currentLocation
    }

    private fun dispatchAction() {
        listener?.onAction()
    }

    private fun dispatchItemSelect(position: Int) {
        (getContentAt(position) as BrowsableItem?)?.also {
            listener?.onItemSelected(it)
            // The true payload routes this row through bindContentWithPayloads, so its favorite
            // icon is read again.
            notifyItemChanged(position, true)
        }
    }

    private fun dispatchItemAction(position: Int) {
        (getContentAt(position) as BrowsableItem?)?.also {
            listener?.onItemAction(it)
        }
    }

    fun setGrid(isGrid: Boolean) {
        this.isGrid = isGrid
    }

    fun setListener(listener: SelectionListener?) {
        this.listener = listener
    }

    fun refreshAllItems() {
        // Because a payload is passed, list rows refresh only their favorite icon and selection,
        // not their text or images.
        notifyItemRangeChanged(0, itemCount, true)
    }

    /**
     * For example, with the old selection at 4 and the match at 7, row 4 gets a full rebind to
     * drop its highlight and row 7 gets a payload update. A null mediaId or playing=false clears
     * the selection.
     */
    fun updateSelection(playing: Boolean, mediaId: MediaId?) {
        val oldSelection = selectedPosition
        selectedPosition = findSelection(mediaId, playing)
        if (oldSelection != -1) {
            notifyItemChanged(oldSelection)
        }
        if (selectedPosition != -1) {
            notifyItemChanged(selectedPosition, true)
        }
    }

    private fun findSelection(mediaId: MediaId?, playing: Boolean): Int {
        var index = -1
        // Indices come from items, which includes ad entries, so they line up with adapter
        // positions. Only ContentItem entries are checked, and the first match is returned.
        if (mediaId != null && items.isNotEmpty() && playing) {
            for (i in items.indices) {
                items[i].run {
                    if (this is AdListItem.ContentItem) {
                        if (mediaId.matches((content as BrowsableItem).mediaID)) {
                            return i
                        }
                    }
                }
            }
        }
        return index
    }

    companion object {
        /**
         * These values are returned by getContentViewType and compared in
         * onCreateContentViewHolder.
         */
        private const val CONTENT_LIST = 2
        private const val CONTENT_GRID = 1
    }

    class ContentViewHolder(itemView: View, adapter: WeakReference<MediaGridAdapter>) : RecyclerView.ViewHolder(itemView), View.OnClickListener {

        private val adapterRef = adapter
        /**
         * Nullable because the row layout may not contain these views; loadImage returns early
         * when imageView is absent.
         */
        private val actionButton: ImageButton?
        private val imageView: ImageView?
        private val titleView: TextView
        private val subtitleView: TextView

        init {
            imageView = itemView.findViewById(R.id.image_view)
            titleView = itemView.findViewById<TextView>(R.id.title_view)!!
            subtitleView = itemView.findViewById<TextView>(R.id.subtitle_view)!!
            actionButton = itemView.findViewById(R.id.action_button)
            actionButton?.setOnClickListener(this)
            itemView.setOnClickListener(this)
            itemView.setOnLongClickListener { handleLongClick(it) }
            Analytics.detachView(itemView)
        }

        /**
         * Always returns true, so the long press is consumed even when the holder has no position.
         */
        private fun handleLongClick(view: View): Boolean {
            if (bindingAdapterPosition != RecyclerView.NO_POSITION) {
                adapterRef.get()?.dispatchAction()
            }
            return true
        }

        fun bind(item: BrowsableItem, drawable: Drawable) {
            val title = item.title
            // Uses the adapter's location snapshot, or null if the adapter has already been
            // collected.
            val subTitle = item.getSubTitle(adapterRef.get()?.currentLocation)

            titleView.setText(title)
            subtitleView.text = subTitle

            val url = item.imageURL
            loadImage(url, drawable)

            val favorite = UserSelectionRepository.isFavorite(BaseApplication.getInstance().database, item)
            updateActionIcon(favorite)
        }

        fun updateActionIcon(favorite: Boolean) {
            // A favorite shows the full star and any other item shows the half star; the button is
            // made visible on every call.
            val iconRes = if (favorite) R.drawable.abc_ic_star_black_16dp else R.drawable.abc_ic_star_half_black_16dp
            actionButton!!.run {
                setImageResource(iconRes)
                visibility = View.VISIBLE
            }
        }

        /**
         * Cancelling first keeps a request from an earlier bind of this recycled view from landing
         * on the new item. Setting the placeholder directly covers an empty URL, where no request
         * is made. The context tag groups requests for Picasso.
         */
        fun loadImage(url: String, drawable: Drawable) {
            imageView ?: return
            Picasso.get().run {
                cancelRequest(imageView)
                imageView.setImageDrawable(drawable)
                if (url.isNotEmpty()) {
                    load(url)
                            .tag(itemView.context)
                            .placeholder(drawable)
                            .error(drawable)
                            .into(imageView)
                }
            }
        }

        override fun onClick(v: View?) {
            val adapter = adapterRef.get() ?: return
            val adapterPosition = bindingAdapterPosition
            if (adapterPosition != RecyclerView.NO_POSITION) {
                // The action button selects the item, which also triggers a payload refresh; a tap
                // on the row itself dispatches the item action.
                when (v!!.id) {
                    actionButton?.id -> adapter.dispatchItemSelect(adapterPosition)
                    itemView.id -> adapter.dispatchItemAction(adapterPosition)
                }
            }
        }
    }

    class MediaViewHolder(itemView: View, adapter: WeakReference<MediaGridAdapter>) : RecyclerView.ViewHolder(itemView), View.OnClickListener {

        private val adapterRef = adapter
        private val imageView: ImageView
        private val titleView: TextView

        init {
            imageView = itemView.findViewById<ImageView>(R.id.image_view)!!
            titleView = itemView.findViewById<TextView>(R.id.title_view)!!
            itemView.setOnClickListener(this)
            itemView.setOnLongClickListener { handleLongClick(it) }
            Analytics.detachView(itemView)
        }

        /**
         * Same behaviour as the list holder: a long press on a bound cell dispatches the general
         * action.
         */
        private fun handleLongClick(view: View): Boolean {
            if (bindingAdapterPosition != RecyclerView.NO_POSITION) {
                adapterRef.get()?.dispatchAction()
            }
            return true
        }

        /**
         * Uses the same cancel-then-placeholder order as ContentViewHolder.loadImage, but without
         * a request tag.
         */
        fun bind(item: BrowsableItem, itemPlaceholder: Drawable) {
            Picasso.get().run {
                cancelRequest(imageView)
                titleView.text = item.title
                imageView.setImageDrawable(itemPlaceholder)

                val url = item.imageURL
                if (url.isNotEmpty()) {
                    load(url)
                            .placeholder(itemPlaceholder)
                            .error(itemPlaceholder)
                            .into(imageView)
                }
            }
        }

        /**
         * Grid cells have a single tap target, which always maps to the item action.
         */
        override fun onClick(v: View) {
            val adapter = adapterRef.get()
            if (adapter != null) {
                val adapterPosition = bindingAdapterPosition
                if (adapterPosition != RecyclerView.NO_POSITION) {
                    adapter.dispatchItemAction(adapterPosition)
                }
            }
        }
    }

    /**
     * onAction comes from long presses, onItemSelected from the list row's action button, and
     * onItemAction from a tap on a row or cell.
     */
    interface SelectionListener {

        fun onAction()

        fun onItemSelected(item: Any)

        fun onItemAction(item: Any)
    }
}
