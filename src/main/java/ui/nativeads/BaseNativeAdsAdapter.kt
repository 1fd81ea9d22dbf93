package ui.nativeads

import adlist.AdListItem
import android.content.Context
import android.content.res.Resources
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import appstate.AppInfo
import com.garlano.ituner.ui.view.SquareRelativeLayout
import app.ui.android.layoutInflater
import adviews.LayoutPreference
import navigation.LayoutIds
import navigation.ViewIds

/**
 * Base adapter for RecyclerViews that may include native ad items.
 *
 * ```
 * items: MutableList<AdListItem>
 *   AdListItem.ContentItem(obj)      ← one per content item
 *   AdListItem.NativeAdItem(ad)      ← one per native ad
 * ```
 *
 * Subclasses build the mixed list in [createAdItems]; [populateItems]
 * removes the old ads, builds the new items and assigns them.
 */
abstract class BaseNativeAdsAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Holds content and native ads mixed in display order; every adapter position indexes this
     * list directly, so ad items shift content positions.
     */
    val items = mutableListOf<AdListItem>()

    // =========================================================================
    // Content access
    // =========================================================================

    /** Returns the raw content items (strips ad wrappers). */
    fun getContentItems(): List<Any?> =
        items.filterIsInstance<AdListItem.ContentItem>().map { it.content }

    /**
     * Returns null when the position holds a native ad rather than content.
     */
    fun getContentAt(position: Int): Any? =
        (items[position] as? AdListItem.ContentItem)?.content

    /** Returns the index of [ad] among the content items only, or -1. */
    fun indexOfAd(ad: Any?): Int {
        if (items.isEmpty()) return INVALID_POSITION
        // Counts only content items, so the result matches positions in getContentItems(), not
        // adapter positions.
        var idx = 0
        items.forEach { item ->
            if (item is AdListItem.ContentItem) {
                // Uses equals, so the first equal content item wins when duplicates exist.
                if (item.content == ad) return idx
                idx++
            }
        }
        return INVALID_POSITION
    }

    // =========================================================================
    // Subclass hooks
    // =========================================================================

    /**
     * Builds the list of [AdListItem], content mixed with native ads,
     * from the given content items. Used only while ads are shown.
     */
    abstract fun createAdItems(context: Context, contentItems: List<Any?>): List<AdListItem>

    /** Creates a ViewHolder for content items. */
    abstract fun onCreateContentViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder

    /** Binds the content item at the given position. */
    abstract fun bindContent(holder: RecyclerView.ViewHolder, position: Int)

    /**
     * Binds a partial update of the content item at the given position.
     * @return `true` if the binder handled the partial update.
     */
    abstract fun bindContentWithPayloads(holder: RecyclerView.ViewHolder, position: Int, payloads: List<Any>): Boolean

    /** Returns the view type for content items. */
    abstract fun getContentViewType(position: Int): Int

    /**
     * Number of grid spans a native ad occupies; also used as the divisor for the ad view's ratio,
     * so it must not be zero.
     */
    abstract fun getAdSpanCount(resources: Resources): Int
    abstract fun getSpanCount(resources: Resources): Int

    // =========================================================================
    // RecyclerView.Adapter
    // =========================================================================

    override fun getItemCount(): Int = items.size

    // View type 0 is reserved for native ads.
    override fun getItemViewType(position: Int): Int =
        if (items[position] is AdListItem.NativeAdItem) 0
        else getContentViewType(position)

    /**
     * Only type 0 gets the ad layout, so getContentViewType must never return 0 or content would
     * be inflated as ads.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
        if (viewType == 0) {
            val itemView = parent.context.layoutInflater().inflate(LayoutIds.native_ad, parent, false)
            val resources = parent.context.resources
            // With an ad span count of 2, the square layout gets ratio 0.5.
            NativeAdViewHolder(itemView, 1f / getAdSpanCount(resources))
        } else {
            onCreateContentViewHolder(parent, viewType)
        }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is NativeAdViewHolder) {
            // The cast assumes the view type at this position still matches the item; binding
            // after items change without notifying would throw here.
            val adItem = items[position] as AdListItem.NativeAdItem
            holder.bindAd(adItem.nativeAd)
        } else {
            bindContent(holder, position)
        }
    }

    /**
     * Falls back to a full bind whenever the subclass does not handle the payloads, including an
     * empty payload list.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int, payloads: MutableList<Any>) {
        if (!bindContentWithPayloads(holder, position, payloads)) {
            onBindViewHolder(holder, position)
        }
    }

    /**
     * Meant for a grid span size lookup: ads take their own span width, content the regular one.
     */
    fun getSpanSize(resources: Resources, position: Int): Int =
        if (items[position] is AdListItem.NativeAdItem) getAdSpanCount(resources)
        else getSpanCount(resources)

    /**
     * Destroys the ads but leaves them in items, so a later bind would reuse destroyed ads until
     * populateItems runs again.
     */
    fun releaseNativeAds() {
        items.forEach { item ->
            if (item is AdListItem.NativeAdItem) item.nativeAd.destroy()
        }
    }

    // =========================================================================
    // Core: populateItems
    // =========================================================================

    /**
     * 1. Removes old ads.
     * 2. Builds the new items with [createAdItems] while ads are shown,
     *    otherwise wraps every content item in [AdListItem.ContentItem].
     * 3. Assigns the result to [items].
     */
    fun populateItems(context: Context, contentItems: List<Any?>) {
        // Destroys and drops the current ads before rebuilding, so no ad from the previous layout
        // survives a repopulate.
        removeAds()
        val adItems = if (AppInfo.isLocked()) {
            createAdItems(context, contentItems)
        } else {
            // Without ads, the list is a one-to-one wrap of content, so adapter and content
            // positions coincide.
            contentItems.map { AdListItem.ContentItem(it) }
        }
        items.clear()
        items.addAll(adItems)
    }

    // =========================================================================
    // Public mutation methods
    // =========================================================================

    fun replaceItems(context: Context, contentItems: List<Any?>) {
        // Removal must be notified with the old size, before populateItems changes items.
        if (items.isNotEmpty()) {
            notifyItemRangeRemoved(0, items.size)
        }
        populateItems(context, contentItems)
        // Runs after the new items are in place and before the insertion notice, as releaseAd's
        // contract requires.
        releaseAd()
        notifyItemRangeInserted(0, items.size)
    }

    fun reloadAds(context: Context) {
        populateItems(context, getContentItems())
        // Ads added or removed change the item count, so the whole list is notified.
        notifyDataSetChanged()
    }

    fun removeAds() {
        items.forEach { if (it is AdListItem.NativeAdItem) it.nativeAd.destroy() }
        // Destroy runs first because the ad references are lost once removed.
        items.removeAll { it is AdListItem.NativeAdItem }
    }

    /** Called after the items have been replaced, before the insertion is notified. */
    abstract fun releaseAd()

    fun onDetach() {
        releaseNativeAds()
    }

    // =========================================================================
    // NativeAdViewHolder
    // =========================================================================

    class NativeAdViewHolder(itemView: View, ratio: Float) :
        RecyclerView.ViewHolder(itemView) {

        /**
         * The ad layout must contain this id or construction fails.
         */
        private val adContainer: ViewGroup = itemView.findViewById<ViewGroup>(ViewIds.adContainer)!!

        init {
            if (itemView is SquareRelativeLayout) {
                itemView.setRatio(ratio)
            }
        }

        fun bindAd(nativeAd: LayoutPreference) {
            (nativeAd.parent as? ViewGroup)?.removeView(nativeAd)
            adContainer.removeAllViews()
            // -1 is MATCH_PARENT for both width and height.
            adContainer.addView(nativeAd, ViewGroup.LayoutParams(-1, -1))
            if (nativeAd.isRefreshNeeded) nativeAd.refresh()
        }
    }

    companion object {
        private const val INVALID_POSITION = -1
    }
}
