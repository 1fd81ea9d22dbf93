/*
 * Shows items with their station counts in a RecyclerView and reports row taps to an optional
 * listener. setItems swaps the adapter's list, onCreateViewHolder gives each holder a weak
 * reference back to the adapter, and onBindViewHolder fills a row from the item at its position. A
 * tap reads the adapter's current list at click time, not the item seen at bind time.
 */
package app.list

import analytics2.Analytics
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.databinding.ListItemBinding
import references.WeakReferences
import app.ui.android.layoutInflater
import java.lang.ref.WeakReference
import navigation.ResString

class ItemListAdapter(var listener: OnItemClickListener?) : RecyclerView.Adapter<ItemListAdapter.ItemViewHolder>() {

    fun interface OnItemClickListener {
        fun onItemClick(item: SimpleItemWithCount, position: Int)
    }

    class ItemViewHolder(val binding: ListItemBinding, val owner: WeakReference<ItemListAdapter>) : RecyclerView.ViewHolder(binding.root) {
        init {
            itemView.setOnClickListener { view ->
                if (bindingAdapterPosition == RecyclerView.NO_POSITION) {
                    return@setOnClickListener
                }

                // If the adapter has already been collected, get() returns null and the tap is
                // ignored.
                owner.get()?.run {
                    listener?.onItemClick(this.items[bindingAdapterPosition], bindingAdapterPosition)
                }
            }

            Analytics.detachView(itemView)
        }

        fun bind(item: SimpleItemWithCount) {
            binding.name.text = item.name
            binding.stationsCount.text = itemView.context.getString(ResString.stationsCount, item.stationsCount.toString())
        }
    }

    private var items: List<SimpleItemWithCount> = emptyList()

    override fun getItemCount() = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemViewHolder =
        ItemViewHolder(ListItemBinding.inflate(parent.context.layoutInflater(), parent, false), WeakReferences.create(this))

    fun setItems(items: List<SimpleItemWithCount>) {
        // The old range is reported removed before the swap and the new range inserted after it,
        // so the counts the RecyclerView sees match items at each step.
        this.notifyItemRangeRemoved(0, this.items.size)
        this.items = items
        this.notifyItemRangeInserted(0, items.size)
    }

    override fun onBindViewHolder(holder: ItemViewHolder, position: Int) {
        holder.bind(items[position])
    }
}
