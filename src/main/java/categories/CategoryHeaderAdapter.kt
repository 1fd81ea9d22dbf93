/*
 * An adapter with exactly one row holding two text entries. Each entry is wired once, at creation,
 * to report its WorldCategory through onCategoryClick.
 */
package categories

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.ui.android.layoutInflater
import com.tordato.countryradios.R

/**
 * The one header row above the world stations: an entry for each [WorldCategory]; a tap hands the
 * category to [onCategoryClick].
 */
class CategoryHeaderAdapter(private val onCategoryClick: (WorldCategory) -> Unit) :
    RecyclerView.Adapter<CategoryHeaderAdapter.HeaderViewHolder>() {

    class HeaderViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    override fun getItemCount(): Int = 1

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): HeaderViewHolder {
        val view = parent.context.layoutInflater().inflate(R.layout.world_category_header, parent, false)
        // !! throws if world_category_header lacks byCountry or byGenre, so those ids must stay in
        // the layout.
        view.findViewById<TextView>(R.id.byCountry)!!.setOnClickListener { onCategoryClick(WorldCategory.TOP_BY_COUNTRY) }
        view.findViewById<TextView>(R.id.byGenre)!!.setOnClickListener { onCategoryClick(WorldCategory.TOP_BY_GENRE) }
        return HeaderViewHolder(view)
    }

    /**
     * Nothing to bind: the row is static and its listeners were set in onCreateViewHolder.
     */
    override fun onBindViewHolder(holder: HeaderViewHolder, position: Int) = Unit
}
