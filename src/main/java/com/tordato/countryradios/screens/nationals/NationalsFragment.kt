/*
 * Runs the nationals home screen: a tab strip and view pager filled from HomeTabsViewModel, a
 * list/grid toggle pair, and a search bar that forwards clicks to the activity's MainViewModel.
 * When the view model posts a successful tab list, the adapter is refilled with tab selection
 * handling muted, and then any tab key asked for by a home link is selected. A tab the user picks
 * is saved as the preferred home tab key and reported to analytics. The grid setting is read on
 * every onStart and written by the toggle buttons.
 */
package com.tordato.countryradios.screens.nationals

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.fragment.app.viewModels
import ui.fragment.observeViewLifecycle as observeOnDestroyView
import ui.fragment.viewBindingOf as viewBinding
import app.application.BaseApplication
import app.analytics.AnalyticsEvents
import com.garlano.ituner.preference.Preferences
import helpers.NotificationHelper
import com.tordato.countryradios.databinding.CrFragmentHomeBinding
import app.home.HomeTabsAdapter as HomeTabsPagerAdapter
import app.home.HomeTabsViewModel
import hometab.HomeTab
import listing.ListingTypeChanger
import uistate.UiState
import com.tordato.countryradios.screens.main.MainViewModel
import com.tordato.radios.at.R
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator

class NationalsFragment : Fragment() {

    /**
     * Set in onViewCreated; the click and tab listeners that use it only exist after that point.
     */
    private lateinit var analyticsManager: AnalyticsEvents

    /**
     * Nulled when the view is destroyed, so every later use goes through a null check.
     */
    private var tabsPagerAdapter: HomeTabsPagerAdapter? = null

    private val activityViewModel by activityViewModels<MainViewModel>()

    private val viewModel by viewModels<HomeTabsViewModel>(
        factoryProducer = { HomeTabsViewModel.HomeTabsViewModelFactory(true, BaseApplication.getInstance().homeTabsRepository) }
    )

    private var binding: CrFragmentHomeBinding by viewBinding()

    // Suppresses tab selection handling until the remote tabs are applied
    private var ignoreTabsListener = true

    // The tab key a home link asks for, selected once the tabs are listed
    private var linkedTabKey: String? = null

    /**
     * The binding is stored before the root view is returned, so onViewCreated can read it.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?) =
        CrFragmentHomeBinding.inflate(inflater, container, false).also {
            binding = it
        }.rootView

    override fun onStart() {
        super.onStart()

        // Grid mode is the default when the setting has never been written.
        val gridMode = NotificationHelper.getBoolean(
            requireContext(),
            R.string.pref_key_best_list_is_grid,
            true
        )
        updateListingTypeButtons(gridMode)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        analyticsManager = BaseApplication.getInstance().analyticsManager

        binding.searchBar.rootView.setOnClickListener { activityViewModel.onSearchBarClicked() }
        // The setting is written (and the open lists told) before the buttons are updated, so the
        // next onStart shows the same mode.
        val listingTypeChanger = ListingTypeChanger(requireActivity().application, analyticsManager)
        binding.ibListingTypeList.setOnClickListener {
            listingTypeChanger.change(false)
            updateListingTypeButtons(false)
        }
        binding.ibListingTypeGrid.setOnClickListener {
            listingTypeChanger.change(true)
            updateListingTypeButtons(true)
        }

        tabsPagerAdapter = HomeTabsPagerAdapter(childFragmentManager, lifecycle)

        observeOnDestroyView { tabsPagerAdapter = null }

        binding.crHomeViewPager.adapter = tabsPagerAdapter
        // Tab titles come from the adapter; with autoRefresh set, the mediator rebuilds the tabs
        // when the adapter's data changes, so setTabs also updates the strip.
        TabLayoutMediator(
            binding.crHomeTabs,
            binding.crHomeViewPager,
            /* autoRefresh = */ true
        ) { tab, position ->
            tab.text = tabsPagerAdapter?.getTabTitle(position)
        }.attach()

        binding.crHomeTabs.addOnTabSelectedListener(
            object : TabLayout.OnTabSelectedListener {
                override fun onTabSelected(tab: TabLayout.Tab?) {
                    if (tab == null) return
                    // Rebuilding tabs during setTabs can select a tab, which would otherwise be
                    // saved as the user's choice.
                    if (ignoreTabsListener) return
                    val tabType = tabsPagerAdapter?.getTabType(tab.position) ?: return
                    val tabTypeName = tab.text
                    Preferences.setStringSetting(R.string.pref_key_other_home_tab_key, tabType)
                    if (tabTypeName != null) {
                        analyticsManager.onClickedNationalsTab(tabTypeName)
                    }
                }

                override fun onTabUnselected(tab: TabLayout.Tab?) = Unit

                override fun onTabReselected(tab: TabLayout.Tab?) = Unit
            }
        )

        // States other than Success, or data that is not a tab list, leave the current tabs in
        // place.
        viewModel.state.observe(viewLifecycleOwner) { state ->
            val tabs = (state as? UiState.Success)?.data as? List<HomeTab> ?: return@observe
            ignoreTabsListener = true
            tabsPagerAdapter?.setTabs(tabs)
            ignoreTabsListener = false
            // Selecting the link here covers one that arrived before the tabs were listed.
            selectLinkedTab()
        }
        activityViewModel.actionsLiveData.observe(viewLifecycleOwner) { action ->
            if (action is MainViewModel.MainAction.DeeplinkSelectHomeTab) {
                // If the tabs are not listed yet, the key stays stored until the state observer
                // calls selectLinkedTab.
                linkedTabKey = action.tabKey
                selectLinkedTab()
            }
        }
    }

    /**
     * Selects the linked tab once tabs are listed; a key no tab has is dropped. The link is then
     * cleared, so a later view does not select it again.
     */
    private fun selectLinkedTab() {
        val key = linkedTabKey ?: return
        val adapter = tabsPagerAdapter ?: return
        // No tabs yet, so the key is kept for the next tab list.
        if (adapter.itemCount == 0) return
        val index = adapter.indexOfType(key)
        // A key with no tab gives -1, so nothing is selected; false jumps to the page without
        // smooth scrolling.
        if (index >= 0) binding.crHomeViewPager.setCurrentItem(index, false)
        linkedTabKey = null
        activityViewModel.clearHomeTabLink()
    }

    /**
     * The button for the active mode is dimmed and disabled. For example, grid mode true leaves
     * the list button at alpha 1 and enabled, and sets the grid button to 0.25 and disabled.
     */
    private fun updateListingTypeButtons(gridModeEnabled: Boolean) {
        binding.ibListingTypeList.run {
            alpha = if (gridModeEnabled) 1f else 0.25f
            isEnabled = gridModeEnabled
        }
        binding.ibListingTypeGrid.run {
            alpha = if (gridModeEnabled) 0.25f else 1f
            isEnabled = !gridModeEnabled
        }
    }

}
