/*
 * Shows navigation entities in grid or list cells, with native ad cells placed among them, and
 * reports taps to a listener. addItems replaces the content and hands off to reorderItems.
 * reorderItems strips the ads, sorts by the subclass's getOrder, chains consecutive Playables
 * together, then re-inserts ads for free users. View types and span sizes are derived from each
 * item and from isGridModeEnabled. updateSelected keeps a single playing position. The view
 * holders reach back to the adapter through weak references to read items and call
 * onItemClickedListener.
 */
package com.tordato.countryradios.base.adapters

import android.content.Context
import android.graphics.drawable.Drawable
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.content.res.AppCompatResources
import androidx.recyclerview.widget.RecyclerView
import com.garlano.android.weak
import com.garlano.ituner.MyApplication
import com.garlano.ituner.ad.natives.AdvancedNativeAd
import com.garlano.ituner.application.AppSettingsManager
import com.garlano.ituner.navigation.entities.FavoriteEntityItem
import com.garlano.ituner.ui.view.SquareRelativeLayout
import com.garlano.mytuner.dataprovider.db.objects.NavigationEntityItem
import com.garlano.mytuner.dataprovider.db.objects.Playable
import com.garlano.mytuner.dataprovider.db.objects.PodcastEpisode
import com.garlano.mytuner.dataprovider.db.objects.UserSelectable
import com.garlano.mytuner.dataprovider.db.objects.UserSelectedEntity
import com.tordato.radios.at.R
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.squareup.picasso.Picasso
import java.lang.ref.WeakReference
import timber.log.Timber

/**
 * gridSpanCount is only used here as the first ad offset in grid mode. Subclasses choose the sort
 * order by implementing getOrder.
 */
abstract class CountryRadiosAdapter(context: Context, val gridSpanCount: Int) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * Held weakly. reorderItems silently does nothing, including no notify, once the context is
     * gone, and getSpanSize throws IllegalArgumentException.
     */
    private val weakContext: WeakReference<Context> = context.weak()
    /**
     * Loaded once and shared by every binding. The !! throws at construction if the drawable
     * cannot be resolved.
     */
    private val itemPlaceholder: Drawable = AppCompatResources.getDrawable(context, R.drawable.mytuner_vec_placeholder_stations)!!
    /**
     * Position in items, ads included, of the playing entry; -1 means nothing is highlighted.
     */
    private var mCurrentlyPlayingIndex = -1

    /**
     * Mixes NavigationEntityItem, FavoriteEntityItem wrappers and AdvancedNativeAd views. Callers
     * that change it directly must notify the adapter themselves.
     */
    val items = mutableListOf<Any>()

    /**
     * Changing this does not notify or move ads. Ad positions are computed from the mode in effect
     * at the last reorderItems call.
     */
    open var isGridModeEnabled = true


    /**
     * Expected to return one of the ORDER_TYPE_* constants; any other value keeps the collection's
     * own order.
     */
    abstract fun getOrder(): Int

    var onItemClickedListener: OnItemClickedListener? = null

    init {
        // Ids come from getItemId below.
        setHasStableIds(true)
    }

    /**
     * Removal is notified before clearing so RecyclerView still sees the old count. Old ads are
     * destroyed before being dropped. A null or empty collection leaves the list empty after only
     * the removal notice.
     */
    fun addItems(collection: Collection<NavigationEntityItem>?) {
        if (items.isNotEmpty()) {
            notifyItemRangeRemoved(0, items.size)
        }
        cancelNativeAdRequests()
        items.clear()
        if (collection.isNullOrEmpty()) return
        FirebaseCrashlytics.getInstance()
            .log("CountryRadiosAdapter: adding items=" + collection.size + " with ordering=" + getOrder())
        items.addAll(collection)
        reorderItems(true)
        // The previous index no longer points at the same entry after a reorder, so it is cleared.
        // updateSelected must be called again to restore the highlight.
        mCurrentlyPlayingIndex = -1
    }

    /**
     * Only calls onDestroy on each ad; the ads stay in items until the caller removes them.
     */
    fun cancelNativeAdRequests() {
        for (item in items) {
            if (item is AdvancedNativeAd) {
                (item as AdvancedNativeAd?)!!.onDestroy()
            }
        }
    }

    override fun getItemCount(): Int {
        return items.size
    }

    /**
     * Favorites use uniqueId. Any other item uses hashCode, so equal items share an id, and an
     * out-of-range position yields 0.
     */
    override fun getItemId(position: Int): Long {
        val item = items.getOrNull(position)
        return if (item is FavoriteEntityItem) {
            item.uniqueId
        } else (item?.hashCode() ?: 0).toLong()
    }

    /**
     * Ads keep TYPE_AD in both modes; every other item follows the current mode.
     */
    override fun getItemViewType(position: Int): Int {
        if (items.getOrNull(position) is AdvancedNativeAd) {
            return TYPE_AD
        }
        return if (isGridModeEnabled) {
            TYPE_GRID
        } else TYPE_LIST
    }

    /**
     * Span for the cell at a position, taken from one of four integer resources by item kind and
     * mode.
     */
    fun getSpanSize(position: Int): Int {
        val context = requireNotNull(weakContext.get())
        val res = context.resources
        val item = items.getOrNull(position)
        return if (item is AdvancedNativeAd) {
            if (isGridModeEnabled) {
                res.getInteger(R.integer.v_best_span_ad_grid)
            } else {
                res.getInteger(R.integer.v_best_span_ad_list)
            }
        } else if (isGridModeEnabled) {
            res.getInteger(R.integer.v_best_span_item_grid)
        } else {
            res.getInteger(R.integer.v_best_span_item_list)
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = items.getOrNull(position)
        // FavoriteEntityItem is unwrapped to its inner item. Anything that is not a
        // NavigationEntityItem is not bound, so the recycled view keeps its old content.
        if (holder is GridViewHolder) {
            val entity = item
                .let {
                    if (it is FavoriteEntityItem) it.item else it as? NavigationEntityItem
                }
            if (entity != null) {
                holder.bind(entity, itemPlaceholder)
            }
        } else if (holder is ListViewHolder) {
            val entity = item
                .let {
                    if (it is FavoriteEntityItem) it.item else it as? NavigationEntityItem
                }
            if (entity != null) {
                holder.bind(entity, itemPlaceholder)
            }
        } else if (holder is AdViewHolder) {
            val ad = item as AdvancedNativeAd
            // A view can have only one parent, and the same ad object may still sit in another
            // holder's container, so it is detached first.
            val vlg = ad.parent
            if (vlg is ViewGroup) {
                vlg.removeView(ad)
            }
            holder.container.removeAllViews()
            holder.container.addView(
                ad, ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT
                )
            )
            // Loading starts only when the ad reports it can reload, passing the personalized-ads
            // consent flag.
            if (ad.canReload()) {
                ad.startLoading(MyApplication.getInstance().adsConsentModule.arePersonalizedAdsDisabled())
            }
        }
        (holder.itemView as? SquareRelativeLayout)?.apply {
            // The ratio is the inverse of the span; for example, a span of 2 gives 0.5.
            ratio = 1f / getSpanSize(position)
        }
        holder.itemView.isSelected = position == mCurrentlyPlayingIndex
    }

    /**
     * Both list and grid holders get a weak reference to this adapter. An unknown viewType throws
     * IllegalArgumentException.
     */
    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            TYPE_GRID -> GridViewHolder(viewGroup, weak())
            TYPE_LIST -> ListViewHolder(viewGroup, R.layout.v_best_list_item, weak())
            TYPE_AD -> AdViewHolder(viewGroup)
            else -> throw IllegalArgumentException("Unrecognized viewType=$viewType")
        }
    }

    fun reorderItems(notify: Boolean) {
        val context = weakContext.get() ?: return

        //remove ads
        val it = items.iterator()
        // Ads are removed first so that sorting and Playable linking see only content items.
        while (it.hasNext()) {
            if (it.next() is AdvancedNativeAd) {
                it.remove()
            }
        }
        var prevPlayable: Playable? = null
        // Each ordering constant maps to its own comparator; sortWith is stable, so entries the
        // comparator treats as equal keep their relative order.
        when (getOrder()) {
            ORDER_TYPE_RANKING -> {
                Timber.d("Using ORDER_TYPE_RANKING")
                items.sortWith(AdapterComparator3())
            }
            ORDER_TYPE_ALPHABETIC -> {
                Timber.d("Using ORDER_TYPE_ALPHABETIC")
                items.sortWith(AdapterComparator1(context, true))
            }
            ORDER_TYPE_INSERTION -> {
                Timber.d("Using ORDER_TYPE_INSERTION")
                items.sortWith(AdapterComparator2(true))
            }
            else -> {
            }
        }

        //link playables
        val iter: Iterator<Any> = items.iterator()
        // Each Playable is linked to the nearest Playable before and after it, skipping
        // non-Playable entries. Links on the first and last Playable are not reset here.
        while (iter.hasNext()) {
            val item = iter.next()
            if (item is Playable) {
                if (prevPlayable != null) {
                    prevPlayable.nextPlayable = item
                    item.previousPlayable = prevPlayable
                }
                prevPlayable = item
            }
        }

        //add ads
        if (items.isNotEmpty() && AppSettingsManager.getInstance().isFree) {

            //get ad indexes distance in grid from Resources
            val adDistance = context.resources.getInteger(R.integer.v_best_span_ad_interval)
            val gridAdSpan = context.resources.getInteger(R.integer.v_best_span_ad_grid)
            val listAdSpan = 1
            val currentAdSpan = if (isGridModeEnabled) {
                gridSpanCount
            } else {
                listAdSpan
            }
            val fullItemsCount = items.size
            val adsCount = fullItemsCount / adDistance
            for (i in 0..adsCount) {
                val ad = AdvancedNativeAd(context)
                ad.setLayoutResource(R.layout.v_best_native_ad_small_v4)
                // In grid mode each earlier ad counts as gridAdSpan cells. usedSpan is the column
                // where this ad would end, and overflow past the last column pulls idx back. With
                // span 3, gridAdSpan 3 and adDistance 10, for i=1: idx=14, usedSpan=(2+14)%3+2=3,
                // diff=1, so idx becomes 13.
                var idx = adDistance * i + i + currentAdSpan
                if (isGridModeEnabled) {
                    val usedSpan = (i * (gridAdSpan - 1) + idx) % gridSpanCount + gridAdSpan - 1
                    if (usedSpan >= gridSpanCount) {
                        val diff = usedSpan - gridSpanCount + 1
                        idx -= diff
                    }
                }
                // idx equal to size appends at the end; anything past it ends the loop.
                if (idx > items.size) {
                    break
                }
                items.add(idx, ad)
            }
        }
        // true pairs with the full removal notified by addItems; false treats the whole current
        // range as changed.
        if (notify) {
            notifyItemRangeInserted(0, items.size)
        } else {
            notifyItemRangeChanged(0, items.size)
        }
    }

    fun updateAllViews() {
        // Posting lets this be called from any thread; the refresh runs later on the main thread.
        Handler(Looper.getMainLooper()).post { notifyDataSetChanged() }
    }

    fun updateSelected(playing: Boolean, playable: Playable?) {
        // notifyChange-s are executed only for just two Views which should be changed
        //save old
        val oldPlayingIndex = mCurrentlyPlayingIndex
        var newPlayingIndex = -1
        // The do/while(false) is a breakable block. When not playing, or when the list is empty,
        // the new index stays -1 and the highlight is cleared.
        do {
            if (!items.isNotEmpty() || !playing) {
                break
            }
            //compute new
            val it = items.iterator()
            var index = 0
            while (it.hasNext()) {
                val next = it.next()
                // An entry matches if it equals the playable or is a favorite wrapping it. The
                // first match wins.
                val isAdded = next == playable || (next as? FavoriteEntityItem)?.item == playable
                if (isAdded) {
                    newPlayingIndex = index
                    break
                }
                index++
            }
        } while (false)
        mCurrentlyPlayingIndex = newPlayingIndex

        // update changed
        if (oldPlayingIndex != -1) {
            notifyItemChanged(oldPlayingIndex)
        }
        if (mCurrentlyPlayingIndex != -1) {
            // The true payload sends this row through the payload bind below, which refreshes only
            // the favorite icon and the selection.
            notifyItemChanged(mCurrentlyPlayingIndex, true)
        }
    }

    internal class AdViewHolder(parent: ViewGroup) : RecyclerView.ViewHolder(
        LayoutInflater.from(parent.context).inflate(
            R.layout.v_best_ad_item,
            parent,
            false
        )
    ) {
        /**
         * Ad views are placed into this container at bind time.
         */
        val container: ViewGroup = itemView.findViewById(R.id.ad_container)

    }

    /**
     * With no payloads this falls back to the full two-argument bind. With a payload only list
     * rows refresh their favorite icon, podcast episodes excluded. The selected state is updated
     * in both cases.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int, payloads: List<Any?>) {
        val item = items.getOrNull(position)
            .let {
                if (it is FavoriteEntityItem) it.item else it
            }
        if (payloads.isEmpty()) {
            super.onBindViewHolder(holder, position, payloads)
        } else {
            if (holder is ListViewHolder) {
                val selectable = item as? UserSelectable
                if (selectable !is PodcastEpisode) {
                    val isFavorite = (UserSelectedEntity.isFavorite(
                        MyApplication.getInstance().daoSession,
                        selectable
                    )
                            )
                    // The !! requires list layouts used with payloads to contain ib_icon_fav.
                    holder.ibFav!!.apply {
                        setImageResource(if (isFavorite) R.drawable.cr_grid_action_favorite_filled else R.drawable.cr_grid_action_favorite)
                        setVisibility(View.VISIBLE)
                    }
                }
            }
        }
        holder.itemView.isSelected = position == mCurrentlyPlayingIndex
    }


    /**
     * Grid cells respond only to a tap on the whole cell; they have no favorite button.
     */
    internal class GridViewHolder(parent: ViewGroup, private val adapter: WeakReference<CountryRadiosAdapter>) :
        RecyclerView.ViewHolder(
            LayoutInflater.from(parent.context).inflate(
                R.layout.v_best_grid_item,
                parent,
                false
            )
        ), View.OnClickListener {
        private val ivIcon: ImageView = itemView.findViewById<ImageView>(R.id.iv_icon)
        private val tvTitle: TextView

        init {
            tvTitle = itemView.findViewById<TextView>(R.id.tv_title)
            itemView.setOnClickListener(this)
        }

        override fun onClick(v: View) {
            val currentAdapter = adapter.get() ?: return
            val position = adapterPosition
            // NO_POSITION occurs while the holder is being removed or is not yet laid out, so the
            // tap is ignored.
            if (position == RecyclerView.NO_POSITION) return
            val item = currentAdapter.items.getOrNull(position)
                .let {
                    if (it is FavoriteEntityItem) it.item else it as? NavigationEntityItem
                } ?: return
            currentAdapter.onItemClickedListener?.onItemClicked(item)
        }

        fun bind(item: NavigationEntityItem, placeholder: Drawable) {
            val picasso: Picasso = Picasso.get()
            // Cancelling first keeps an older load for a recycled view from overwriting this
            // item's image. An empty or null URL leaves the placeholder in place.
            picasso.cancelRequest(ivIcon)
            tvTitle.text = item.getTitle(itemView.context)
            ivIcon.setImageDrawable(placeholder)

            val imageUrl = (
                    item.getImageURL(true)
                            )
            if (imageUrl != null && imageUrl.isNotEmpty()) {
                picasso.load(imageUrl)
                    .placeholder(placeholder)
                    .error(placeholder)
                    .into(ivIcon)
            }
        }


    }

    /**
     * The layout is passed in. The icon and the favorite button may be absent from it, while the
     * title and subtitle are required.
     */
    internal class ListViewHolder(
        parent: ViewGroup,
        layoutId: Int, private val adapter: WeakReference<CountryRadiosAdapter>
    ) :
        RecyclerView.ViewHolder(
            LayoutInflater.from(parent.context).inflate(
                layoutId,
                parent,
                false
            )
        ), View.OnClickListener {
        private val ivIcon: ImageView?
        private val tvTitle: TextView
        private val tvSubtitle: TextView
        val ibFav: ImageButton?

        init {
            ivIcon = itemView.findViewById(R.id.iv_icon)
            tvTitle = itemView.findViewById(R.id.tv_title)
            tvSubtitle = itemView.findViewById(R.id.tv_subtitle)
            ibFav = itemView.findViewById(R.id.ib_icon_fav)
            ibFav?.setOnClickListener(this)
            itemView.setOnClickListener(this)
        }

        fun bind(item: NavigationEntityItem, placeholder: Drawable) {
            val title = item.getTitle(itemView.context)
            val subTitle = item.getSubTitle(itemView.context)
            tvTitle.text = title
            tvSubtitle.text = subTitle
            // For PodcastEpisode only the texts are set; the icon and the favorite button are left
            // as they were.
            if (item !is PodcastEpisode) {
                val imageUrl = (
                        item.getImageURL(true)
                                )
                if (ivIcon != null) {
                    val picasso: Picasso = Picasso.get().apply { cancelRequest(ivIcon) }
                    ivIcon.setImageDrawable(placeholder)
                    if (imageUrl != null && imageUrl.isNotEmpty()) {
                        picasso
                            .load(imageUrl)
                            .tag(itemView.context)
                            .placeholder(placeholder)
                            .error(placeholder)
                            .into(ivIcon)
                    }
                }
                // The favorite state is looked up on every bind. The !! requires ib_icon_fav
                // whenever the item is UserSelectable.
                if (item is UserSelectable) {
                    val isFavorite = UserSelectedEntity.isFavorite(
                        MyApplication.getInstance().daoSession,
                        item
                    )
                    ibFav!!.apply {
                        setImageResource(if (isFavorite) R.drawable.cr_grid_action_favorite_filled else R.drawable.cr_grid_action_favorite)
                        visibility = View.VISIBLE
                    }
                }
            }
        }

        override fun onClick(view: View?) {
            val currentAdapter = adapter.get() ?: return
            val position = adapterPosition
            if (position == RecyclerView.NO_POSITION) return
            // Taps are told apart by view id: the favorite button or the whole row.
            val viewId = view!!.id
            if (viewId == ibFav?.id) {
                val item = currentAdapter.items.getOrNull(position)
                    .let {
                        if (it is FavoriteEntityItem) it.item else it as? NavigationEntityItem
                    } ?: return
                currentAdapter.onItemClickedListener?.onFavoriteClicked(item)
                // The payload triggers the partial bind, which re-reads the favorite state after
                // the listener has handled it.
                currentAdapter.notifyItemChanged(position, true)
            } else if (viewId == itemView.id) {
                val item = currentAdapter.items.getOrNull(position)
                    .let {
                        if (it is FavoriteEntityItem) it.item else it as? NavigationEntityItem
                    } ?: return
                currentAdapter.onItemClickedListener?.onItemClicked(item)
            }
        }


    }

    /**
     * Both callbacks receive the unwrapped NavigationEntityItem, never the FavoriteEntityItem
     * wrapper.
     */
    interface OnItemClickedListener {
        fun onItemClicked(item: NavigationEntityItem)
        fun onFavoriteClicked(item: NavigationEntityItem)
    }

    /**
     * ORDER_TYPE_* values are what getOrder returns. TYPE_* values are view types and share
     * numbers with the ordering constants.
     */
    companion object {
        const val ORDER_TYPE_RANKING = 1
        const val ORDER_TYPE_ALPHABETIC = 2
        const val ORDER_TYPE_INSERTION = 3
        private const val TYPE_AD = 3
        const val TYPE_GRID = 1
        const val TYPE_LIST = 2
    }
}
