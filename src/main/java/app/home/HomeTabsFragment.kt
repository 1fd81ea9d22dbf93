/*
 * Hosts the home screen as a tab pager with a header for settings, search and list/grid mode. Tab
 * contents come from a fragment-scoped view model whose Loading, Success and Error states switch
 * the visible views. Tab and search requests arrive as events on the activity-shared view model
 * and are held in pending fields until the adapter has tabs. A user tab selection is saved as the
 * last tab and sets the source on the repository. `onViewCreated` must build the tabs before it
 * observes the view models, because the Success branch reads `pagerAdapter`.
 */
package app.home

import app.analytics.AnalyticsEvents
import analytics2.Analytics
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.fragment.app.viewModels
import androidx.navigation.findNavController
import app.application.BaseApplication
import com.tordato.countryradios.databinding.CrFragmentHomeBinding
import com.tordato.countryradios.screens.main.MainViewModel
import com.tordato.countryradios.screens.main.MainViewModel.Event
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import com.google.firebase.crashlytics.FirebaseCrashlytics
import favorites.FavoritesRepository
import ui.fragment.observeViewLifecycle
import ui.fragment.viewBindingOf
import listing.ListingType
import listing.ListingTypeChanger
import listing.ListingTypePreferences
import navigation.NavGraphDirections
import navigation.R
import helpers.NotificationHelper
import tabs.TabSource
import app.tooltip.TooltipHelper
import uistate.UiState
import hometab.HomeTab

/**
 * Base fragment for the tabbed home screen.
 *
 * Sets up the header (settings, search, list-grid toggle), the tab pager,
 * observes the tabs state and the shared [MainViewModel] events, and
 * persists and reports tab selections.
 */
abstract class HomeTabsFragment : Fragment() {

    /**
     * Created for each view in `setupTabs` and set to null by a view-lifecycle callback, so every
     * use is null-checked.
     */
    private var pagerAdapter: HomeTabsAdapter? = null
    private var tabMediator: TabLayoutMediator? = null
    /**
     * Kept until a Success state has tabs to match against; `applyPendingTabSelection` clears it
     * once it runs against a non-empty adapter.
     */
    private var pendingTabSelection: Event.TabSelection? = null
    /**
     * Never cleared, so each later Success state shows its tooltip again.
     */
    private var pendingSearchResult: Event.SearchResult? = null

    // Shared with the activity
    private val homeViewModel: MainViewModel by activityViewModels()

    /**
     * The factory runs on first access, and `usesRegionalTabs()` decides whether fixed tabs are
     * filtered.
     */
    private val tabsViewModel: HomeTabsViewModel by viewModels {
        HomeTabsViewModel.HomeTabsViewModelFactory(
            filterFixedTabs = usesRegionalTabs(),
            repository = BaseApplication.getInstance().homeTabsRepository
        )
    }

    /**
     * Assigned in `onCreateView`, so it may only be read while the view exists.
     */
    private var binding: CrFragmentHomeBinding by viewBindingOf()


    /** Forwarded to [HomeTabsViewModel.HomeTabsViewModelFactory]. */
    abstract fun usesRegionalTabs(): Boolean

    /** Screen key included in crash reports. */
    protected abstract fun getScreenKey(): String

    // While set, the next tab selection is ignored and the flag is cleared
    private var viewDestroyed = true

    /**
     * Resolved on first use, which is after the fragment is created, so the application instance
     * is available by then.
     */
    private val searchState: AnalyticsEvents by lazy {
        BaseApplication.getInstance().requireAnalyticsManager()
    }
    private val analytics: FavoritesRepository by lazy {
        BaseApplication.getInstance().requireGamesRepository()
    }

    // ──────────────────────────────────────────────
    // Header
    // ──────────────────────────────────────────────

    private fun setupHeader() {
        val header = binding.dynamicHeader
        // Calls `refreshFavorites` on the repository held in `analytics` before opening the
        // preferences screen.
        header.btnSettings.setOnClickListener {
            analytics.refreshFavorites()
            val action = NavGraphDirections.actionGlobalToPreferences()
            header.findNavController().navigate(action)
        }

        header.setOnSearchClickListener {
            homeViewModel.openSearch()
        }

        val listingTypeChanger = ListingTypeChanger(
            application = requireActivity().application,
            appUsageTracker = searchState
        )
        // Each toggle goes through `ListingTypeChanger`, which also gets `searchState` as its
        // usage tracker.
        header.listingType.setOnListTypeSelected { isGridMode ->
            listingTypeChanger.change(isGridMode)
        }
        // Any stored type other than LIST shows the grid selection, and the false flag passes the
        // state without a selection callback.
        val listingType = ListingTypePreferences.getListingType(requireActivity().application)
        header.listingType.setSelection(listingType != ListingType.LIST, false)
    }

    // ──────────────────────────────────────────────
    // Setup
    // ──────────────────────────────────────────────

    protected fun setupTabs() {
        pagerAdapter = HomeTabsAdapter(childFragmentManager, viewLifecycleOwner.lifecycle)
        observeViewLifecycle { pagerAdapter = null }
        binding.pager.adapter = pagerAdapter
        // The third argument turns on auto-refresh, so tab buttons are rebuilt whenever `setTabs`
        // changes the adapter; a missing title becomes an empty label.
        tabMediator = TabLayoutMediator(
            binding.tabLayout,
            binding.pager,
            true
        ) { tab, position ->
            tab.text = pagerAdapter?.getTabTitle(position) ?: ""
        }.apply { attach() }
        // Detached and released with the view lifecycle, so it keeps no destroyed tab or pager view.
        observeViewLifecycle { tabMediator?.detach(); tabMediator = null }
    }

    protected fun observeViewModels() {
        // Observed with the view lifecycle owner, so updates stop when the view is destroyed and
        // resume with the latest state on a new view.
        tabsViewModel.state.observe(viewLifecycleOwner) { state ->
            when (state) {
                UiState.Loading -> {
                    binding.titleText.visibility = View.GONE
                    binding.divider.visibility = View.VISIBLE
                    binding.loadingBar.visibility = View.VISIBLE
                    binding.contentLayout.visibility = View.INVISIBLE
                }

                is UiState.Success -> {
                    // The cast is unchecked; the state only says `data` is present, not its
                    // element type.
                    @Suppress("UNCHECKED_CAST")
                    pagerAdapter?.setTabs(state.data as List<HomeTab>)

                    // Restore the saved tab only if no tab selection is pending;
                    // otherwise the pending selection is applied instead
                    if (pendingTabSelection == null) {
                        // Runs only when no event asks for a tab, so an explicit request always
                        // wins over the stored last tab.
                        restoreSavedTab()

                        // Re-apply a pending search result, if any
                        applyPendingSearchResult()
                    } else {
                        applyPendingTabSelection()
                    }

                    binding.titleText.visibility = View.GONE
                    binding.divider.visibility = View.GONE
                    binding.loadingBar.visibility = View.GONE
                    binding.contentLayout.visibility = View.VISIBLE
                }

                is UiState.Error -> {
                    binding.loadingBar.visibility = View.GONE
                    binding.divider.visibility = View.VISIBLE
                    binding.titleText.text = getString(R.string.error_generic_retry)
                    binding.titleText.visibility = View.VISIBLE

                    // The screen key is put in the message so crash reports can tell subclasses
                    // apart; a cause that is not a Throwable is dropped as null.
                    val error = RuntimeException(
                        "Unexpected error loading tabs (${getScreenKey()})",
                        state.error as? Throwable
                    )
                    FirebaseCrashlytics.getInstance().recordException(error)
                }
            }
        }

        homeViewModel.events.observe(viewLifecycleOwner) { event ->
            if (event == Event.Idle || event is Event.Cleared) return@observe

            // The event is stored first, so if tabs are not loaded yet the next Success state
            // applies it.
            if (event is Event.TabSelection) {
                pendingTabSelection = event
                applyPendingTabSelection()
            } else if (event is Event.SearchResult) {
                pendingSearchResult = event
                applyPendingSearchResult()
            }
        }
    }

    protected fun registerTabListener() {
        binding.tabLayout.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabReselected(tab: TabLayout.Tab?) {
                // no-op
            }

            override fun onTabUnselected(tab: TabLayout.Tab?) {
                // no-op
            }

            override fun onTabSelected(tab: TabLayout.Tab?) {
                // Because `viewDestroyed` starts true and is set again in `onDestroyView`, the
                // first selection after each new view is skipped without saving or reporting it.
                if (tab == null || viewDestroyed) {
                    // Clear the flag if needed
                    viewDestroyed = false
                    return
                }
                // Tabs the adapter cannot type are ignored.
                val type = pagerAdapter?.getTabType(tab.position) ?: return
                applyTabSelection(type, tab.text)
            }
        })
    }

    /**
     * Selects the last persisted tab, or the adapter's default tab when none was saved.
     */
    private fun restoreSavedTab() {
        val adapter = pagerAdapter ?: return
        val savedType: String? =
            NotificationHelper.getPreference(
                requireActivity().application,
                R.string.lastTabKey,
                null
            )
        // Without a saved type, the first non-fixed tab is chosen.
        var position = if (savedType != null) {
            adapter.indexOfType(savedType)
        } else {
            adapter.indexOfFirstNonFixedTab()
        }

        // A saved type that no longer exists gives -1 and falls back to the first tab; for
        // example, a saved "NEAR_ME" with no such tab selects position 0.
        if (position < 0 || position >= adapter.itemCount) {
            position = 0
        }
        // The jump is made without animation, and only when the position differs, so reloading the
        // same tab list triggers no selection.
        if (binding.pager.currentItem != position) {
            binding.pager.setCurrentItem(position, false)
        }
    }

    // ──────────────────────────────────────────────
    // Search result handling
    // ──────────────────────────────────────────────

    private fun handleSearchResult(event: Event.SearchResult) {
        val adapter = pagerAdapter ?: return
        val result = event.result

        // Match by key, title, or position
        val index = when {
            // Key matching takes priority: an exact key ignoring case, then a title substring
            // ignoring case, then a raw position. A result with none of these does nothing.
            result.key != null -> adapter.indexOfFirst { it.key.equals(result.key, ignoreCase = true) }
            result.title != null -> adapter.indexOfFirst { it.title.contains(result.title, ignoreCase = true) }
            result.position != null -> result.position
            else -> return
        }

        if (index != -1) {
            // Find the tab view to anchor the bubble
            val tabLayout = binding.tabLayout
            val targetTab = tabLayout.getTabAt(index)

            // The tooltip appears only for an existing tab other than the current one, and the
            // pager moves to that tab only when the tooltip is dismissed.
            if (targetTab != null && binding.pager.currentItem != index) {
                TooltipHelper.showTipFromFragment(
                    this,
                    tipId = event.tipId,
                    icon = R.drawable.tab_tip_icon,
                    anchorView = targetTab.view,
                    message = event.message,
                    onDismiss = {
                        binding.pager.setCurrentItem(index)
                    }
                )
            }
        }
    }

    // ──────────────────────────────────────────────
    // Shared selection logic & Analytics
    // ──────────────────────────────────────────────
    /**
     * Persists the selected tab type and reports the selection to analytics.
     */
    private fun applyTabSelection(type: String, title: CharSequence?) {
        // 1. Persistence
        NotificationHelper.setPreference(
            requireContext(),
            R.string.lastTabKey,
            type
        )

        // 2. Analytics
        title?.let {
            searchState.setScreenTitle(it)
            // The search click event is logged only while the launch count is at most 1, that is,
            // on the first launch; the screen title is set on every selection.
            if (BaseApplication.getInstance().requireAppUsageTracker().launchCount <= 1) {
                searchState.logEvent(AnalyticsEvents.ClickPlace.Search(it.toString()))
            }
        }

        // 3. Source Mapping
        val source = when (type) {
            "COUNTRY_TOP" -> TabSource.TOP_STATIONS
            "REGIONAL_APP_COUNTRY_TOP" -> TabSource.TOP_STATIONS
            "NEAR_ME" -> TabSource.NEAR_ME
            "FAVORITES" -> TabSource.FAVORITES
            "RECENTS" -> TabSource.RECENTS
            else -> TabSource.CUSTOM
        }
        // Known type strings map to their fixed sources and both top-list types map to
        // TOP_STATIONS; for example, a type "ROCK" becomes CUSTOM.
        analytics.source = source
    }

    private fun applyPendingTabSelection() {
        val event = pendingTabSelection ?: return

        val adapter = pagerAdapter ?: return
        // Returning here keeps the event pending, so the next Success state retries it.
        if (adapter.itemCount <= 0) return

        // Match by type (region target) or finding the local default country tab
        val currentIndex = event.tabType?.let { type -> adapter.indexOfType(type) }
            ?: adapter.indexOfType("REGIONAL_APP_COUNTRY_TOP")

        // An explicit tab type takes only its own index, and -1 means no match. Without a type,
        // the regional country tab is tried, then "COUNTRY_TOP". For example, with no regional tab
        // and "COUNTRY_TOP" at index 2, index 2 is selected.
        var targetIndex = currentIndex

        if (event.tabType == null && targetIndex == -1) {
            targetIndex = adapter.indexOfType("COUNTRY_TOP")
        }

        if (targetIndex != -1) {
            // ONLY selecting. Analytics and Persistence will fire
            // automatically via the onTabSelected listener.
            binding.pager.setCurrentItem(targetIndex)
        }

        // The event is cleared even when nothing matched, so an unknown tab type is dropped
        // instead of being retried.
        pendingTabSelection = null
    }

    private fun applyPendingSearchResult() {
        val event = pendingSearchResult ?: return
        handleSearchResult(event)
        // Not cleared, so it is applied again after the next successful tab load
    }

    // ──────────────────────────────────────────────
    // Edge-to-edge
    // ──────────────────────────────────────────────

    private fun applyEdgeToEdge() {
        // Passes the header and tab layout views to `Analytics.detachView` each time a view is
        // created.
        Analytics.detachView(binding.dynamicHeader)
        Analytics.detachView(binding.tabLayout)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // The binding is rebuilt for every view, which is why the pager, mediator and listener are
        // set up again in `onViewCreated`.
        binding = CrFragmentHomeBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // The order matters: tabs and the listener exist before observing starts, so a Success
        // state delivered right away already finds an adapter.
        setupHeader()
        setupTabs()
        registerTabListener()
        observeViewModels()
        applyEdgeToEdge()
    }

    override fun onDestroyView() {
        // Set before the view is torn down, so the first tab selection reported on the next view
        // is ignored.
        viewDestroyed = true
        super.onDestroyView()
    }
}
