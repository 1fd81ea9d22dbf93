/*
 * Reuses CountryRadiosAdapter unchanged except for the order value.
 */
package com.tordato.countryradios.screens.podcasts

import android.content.Context

import com.tordato.countryradios.base.adapters.CountryRadiosAdapter

class PodcastsAdapter(context: Context,layoutRes: Int) : CountryRadiosAdapter(context, layoutRes){
    /**
     * Always returns 1, the same value StationsAdapter uses.
     */
    override val order: Int
        get() = 1
}
