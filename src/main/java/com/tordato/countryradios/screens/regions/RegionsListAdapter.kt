/*
 * Shows a list of regions, each row with the region's name and a formatted station count, and
 * reports row taps to an optional listener. The adapter owns the current list. Each view holder
 * keeps only a weak reference to its adapter and reads the tapped region from that list by the
 * holder's current binding position. submitItems swaps the whole list at once.
 */
package com.tordato.countryradios.screens.regions

import analytics2.Analytics
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.tordato.countryradios.R
import com.tordato.countryradios.databinding.RegionItemBinding
import app.ui.android.layoutInflater
import model.StationRegion
import references.WeakReferences
import java.lang.ref.WeakReference

class RegionsListAdapter : RecyclerView.Adapter<RegionsListAdapter.RegionViewHolder>() {

    var listener: OnRegionClickListener? = null

    private var items: List<StationRegion> = emptyList()

    interface OnRegionClickListener {
        fun onRegionClick(region: StationRegion, position: Int)
    }

    class RegionViewHolder(
        private val binding: RegionItemBinding,
        private val owner: WeakReference<RegionsListAdapter>
    ) : RecyclerView.ViewHolder(binding.root) {

        init {
            itemView.setOnClickListener { onItemClick(it) }
            Analytics.detachView(itemView)
        }

        private fun onItemClick(view: View) {
            // NO_POSITION comes back when the holder's row has been removed or the adapter is
            // mid-update, so there is no item to index.
            if (bindingAdapterPosition == RecyclerView.NO_POSITION) {
                return
            }
            val adapter = owner.get() ?: return
            val position = bindingAdapterPosition
            adapter.listener?.onRegionClick(adapter.items[position], position)
        }

        fun bind(regionData: StationRegion) {
            binding.title.text = regionData.name

            // The count goes in as a string argument to the region_station_count format, so 12
            // radios become "12".
            val radioCountText = itemView.context.getString(
                R.string.region_station_count,
                regionData.radiosCount.toString()
            )
            binding.subtitle.text = radioCountText
        }
    }


    fun submitItems(items: List<StationRegion>) {
        // Reports every old row as removed and every new row as inserted, so all visible rows
        // rebind even when their data is unchanged.
        notifyItemRangeRemoved(0, this.items.size)
        this.items = items
        notifyItemRangeInserted(0, items.size)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RegionViewHolder {
        val binding = RegionItemBinding.inflate(parent.context.layoutInflater(), parent, false)
        return RegionViewHolder(binding, WeakReferences.create(this))
    }

    override fun onBindViewHolder(holder: RegionViewHolder, position: Int) {
        holder.bind(items[position])
    }

    override fun getItemCount(): Int = items.size
}
