/*
 * Builds and attaches grid adapters for station lists and search results. Each method reads the
 * remote UI config from the application instance, loads the placeholder drawable, and creates an
 * adapter with the grid span and the config's providers. It then builds a grid layout manager with
 * the same span, whose span lookup asks the adapter for each position. Both are set on the given
 * RecyclerView, and the adapter is returned.
 */
package ui.grid

import common.R
import android.content.Context
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.hometab.MediaGridAdapter
import com.tordato.countryradios.CountryRadiosApplication
import com.tordato.countryradios.base.ui.WrapContentGridLayoutManager
import androidx.core.content.ContextCompat
import com.tordato.countryradios.screens.search.SearchResultsAdapter

object GridAdapterFactory {

    fun createStationAdapter(
        context: Context,
        recyclerView: RecyclerView
    ): MediaGridAdapter {
        val application = CountryRadiosApplication.getInstance()
        val config = application.uiRemoteConfig

        // The !! throws NullPointerException if the drawable can't be loaded, so a missing
        // placeholder fails here rather than inside the adapter.
        val placeholder = ContextCompat.getDrawable(context, R.drawable.placeholder)!!

        val adapter = MediaGridAdapter(
            itemPlaceholder = placeholder,
            columnCount = config.getGridSpan(),
            getAdSpanSize = config.getColumnProvider(),
            getContentSpanSize = config.getGridSpanProvider(),
            getAdapterAdInterval = config.getSizeProvider()
        )

        // The total span is read from getGridSpan, as for the adapter's columnCount, so item span
        // sizes are measured against the same total.
        val layoutManager = WrapContentGridLayoutManager(
            context,
            config.getGridSpan()
        )

        // Each item's width in spans comes from the adapter, using the resources of the context
        // passed in.
        layoutManager.setSpanSizeLookup(object : GridLayoutManager.SpanSizeLookup() {
            override fun getSpanSize(position: Int): Int {
                return adapter.getSpanSize(context.resources, position)
            }
        })

        // Replaces any adapter and layout manager already on the view.
        recyclerView.adapter = adapter
        recyclerView.layoutManager = layoutManager

        return adapter
    }

    /**
     * Same wiring as createStationAdapter, but with a SearchResultsAdapter whose span goes in as
     * spanCount.
     */
    fun createSearchAdapter(
        context: Context,
        recyclerView: RecyclerView
    ): SearchResultsAdapter {

        val config = CountryRadiosApplication
            .getInstance()
            .uiRemoteConfig

        val placeholder = ContextCompat.getDrawable(context, R.drawable.placeholder)!!

        val adapter = SearchResultsAdapter(
            itemPlaceholder = placeholder,
            spanCount = config.getGridSpan(),
            getAdSpanSize = config.getColumnProvider(),
            getContentSpanSize = config.getGridSpanProvider(),
            getAdapterAdInterval = config.getSizeProvider()
        )

        val layoutManager = WrapContentGridLayoutManager(
            context,
            config.getGridSpan()
        )

        layoutManager.setSpanSizeLookup(object : GridLayoutManager.SpanSizeLookup() {
            override fun getSpanSize(position: Int): Int {
                return adapter.getSpanSize(context.resources, position)
            }
        })

        recyclerView.adapter = adapter
        recyclerView.layoutManager = layoutManager

        return adapter
    }
}
