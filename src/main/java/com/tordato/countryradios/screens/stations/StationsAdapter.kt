/*
 * Reuses CountryRadiosAdapter with the given context and layout, overriding only order.
 */
package com.tordato.countryradios.screens.stations

import android.content.Context

import com.tordato.countryradios.base.adapters.CountryRadiosAdapter

class StationsAdapter (context: Context, layoutRes: Int) :
    CountryRadiosAdapter(context, layoutRes){
    /**
     * Computed getter that returns 1 on each read, matching PodcastsAdapter.
     */
    override val order: Int
        get() = 1
}
