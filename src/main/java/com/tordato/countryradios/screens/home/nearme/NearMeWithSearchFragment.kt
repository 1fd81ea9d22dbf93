/*
 * Inflates a header layout and wires its controls, sharing MainViewModel with the host activity.
 * The settings button resets the favorites repository and then navigates to preferences. Search
 * clicks are forwarded to the shared view model. The listing selector passes choices to
 * ListingTypeChanger and is preset from the stored listing type. Once the header is bound, it is
 * passed to Analytics.detachView.
 */
package com.tordato.countryradios.screens.home.nearme

import analytics2.Analytics
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.navigation.findNavController
import app.application.BaseApplication
import com.tordato.countryradios.base.customviews.MainActivityDynamicHeader
import com.tordato.countryradios.screens.main.MainViewModel
import app.databinding.DynamicHeaderBinding
import listing.ListingType
import listing.ListingTypeChanger
import listing.ListingTypePreferences
import navigation.NavGraphDirections

class NearMeWithSearchFragment : Fragment() {

    private val viewModel: MainViewModel by activityViewModels()
    private val stationRepository by lazy { BaseApplication.getInstance().analyticsManager }
    private val favoritesRepository by lazy { BaseApplication.getInstance().favoritesRepository }

    /**
     * Set in onCreateView; bindHeader asserts it non-null, so it must only run after inflation.
     */
    private var binding: DynamicHeaderBinding? = null

    /**
     * Returns the header itself, as the last expression of the with block.
     */
    private fun bindHeader(): MainActivityDynamicHeader = with(binding!!.header) {
        btnSettings.setOnClickListener {
            favoritesRepository.reset()
            findNavController().navigate(NavGraphDirections.actionGlobalToPreferences())
        }
        setOnSearchClickListener { viewModel.onSearchBarClicked() }
        val listingSelector = ListingTypeChanger(requireActivity().application, stationRepository)
        listingType.setOnListTypeSelected(listingSelector::change)
        val type = ListingTypePreferences.getListingType(requireActivity().application)
        // Only a stored GRID type selects the first state; any other type maps to false.
        listingType.setSelection(type == ListingType.GRID, false)
        this
    }

    private fun trackScreen() {
        // Returns without tracking when no view has been inflated.
        val b = binding ?: return
        Analytics.detachView(b.header)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = DynamicHeaderBinding.inflate(inflater, container, false)
        return binding!!.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        bindHeader()
        trackScreen()
    }

}
