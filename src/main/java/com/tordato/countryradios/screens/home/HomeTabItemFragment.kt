package com.tordato.countryradios.screens.home

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.support.v4.media.MediaMetadataCompat
import android.support.v4.media.session.PlaybackStateCompat
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.fragment.app.viewModels
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import references.WeakReferences
import com.garlano.android.fragment.observeOnDestroyView
import com.garlano.coreprovider.billing.BillingModule
import com.garlano.ituner.MyApplication
import com.garlano.ituner.analytics2.AnalyticsManager2
import com.garlano.ituner.media.service2.MediaService2
import com.garlano.ituner.media.service2.connection.MyMediaBrowserConnection
import com.garlano.ituner.media.service2.session.PlaybackStateUtils
import com.garlano.mytuner.dataprovider.db.objects.NavigationEntityItem
import com.garlano.mytuner.dataprovider.db.objects.Playable
import com.garlano.mytuner.dataprovider.db.objects.UserSelectable
import com.garlano.mytuner.dataprovider.db.objects.UserSelectedEntity
import com.garlano.mytuner.dataprovider.helpers.EventsHelper
import com.garlano.mytuner.dataprovider.helpers.PreferencesHelpers
import com.tordato.countryradios.base.adapters.CountryRadiosAdapter
import com.tordato.countryradios.base.ui.WrapContentGridLayoutManager
import com.tordato.countryradios.databinding.CrFragmentHomeTabItemBinding
import com.tordato.countryradios.screens.main.MainViewModel
import com.tordato.radios.at.R
import com.google.firebase.crashlytics.FirebaseCrashlytics

import java.lang.ref.WeakReference

class HomeTabItemFragment : Fragment() {

    private val analyticsManager: AnalyticsManager2 by lazy { MyApplication.getInstance().getAnalyticsManager() }
    private val billingModule: BillingModule by lazy{ MyApplication.getInstance().getBillingModule() }

    lateinit var binding: CrFragmentHomeTabItemBinding

    /**
     * The factory dereferences homeTabType, so this must not be touched before onCreate has set
     * it.
     */
    private val viewModel: HomeTabItemViewModel by viewModels { HomeTabItemViewModel.Factory(
        homeTabType!!, requireContext().getString(R.string.cr_default_country)) }

    private val activityViewModel: MainViewModel by activityViewModels()

    /* Data */
    private var homeTabType: String? = null
    private var usesLocationPermission: Boolean = false

    /* Player */
    private var mediaBrowserConnection: MyMediaBrowserConnection? = null
    private var isPlaying: Boolean = false
    private var currentPlayable: Playable? = null

    private var itemsAdapter: HomeTabItemAdapter? = null

    private val purchaseListener = object : BillingModule.PurchaseListener {
        override fun onAppPurchased() {
            // Purchase callbacks may arrive off the main thread; posting to the main looper keeps
            // the adapter change on the UI thread.
            Handler(Looper.getMainLooper()).post { updateAdapterLayout() }
        }
    }

    private val lookup = object : GridLayoutManager.SpanSizeLookup() {
        override fun getSpanSize(position: Int): Int {
            // Returns 0 when the adapter is gone, which can happen after the view is destroyed
            // while the layout manager still asks for spans.
            return if (itemsAdapter == null) 0 else itemsAdapter!!.getSpanSize(position)
        }
    }

    private val eventsReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            // Intents with no action are ignored.
            when(intent?.action ?: return) {
                ACTION_LIST_PRESENTATION_TYPE_CHANGED -> updateAdapterLayout()
                ACTION_LOCATION_UPDATED -> {
                    // Only the near-me tab reloads on location change, because only its content
                    // depends on location.
                    if (usesLocationPermission) {
                        viewModel.loadItems()
                    }
                }
                ACTION_USER_SELECTED_UPDATE -> {
                    // Favorites must reload because their membership changed; other tabs in list
                    // mode only redraw rows, since list rows show per-item state.
                    if (homeTabType == FAVORITES) {
                        viewModel.loadItems()
                    } else if (!PreferencesHelpers.getBooleanSetting(this@HomeTabItemFragment.context, R.string.pref_key_best_list_is_grid, true)) {
                        itemsAdapter?.updateAllViews()
                    }
                }
            }
        }
    }


    //region ----- Lifecycle
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The tab type argument is required; a missing value throws here rather than later in the
        // view model factory.
        this.homeTabType = requireArguments().getString(ARGS_HOME_TAB_TYPE)!!
        this.usesLocationPermission = (this.homeTabType == NEAR_ME)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.cr_fragment_home_tab_item, container, false)

        // Tracks which ID is being looked up so the exception names the first view that is
        // missing.
        var i = R.id.pb_loading
        view.findViewById<ProgressBar>(i)?.let { pbLoading ->
            i = R.id.rv_list
            view.findViewById<RecyclerView>(i)?.let { rvList ->
                i = R.id.tv_empty
                view.findViewById<TextView>(i)?.let { tvEmpty ->
                    val root: RelativeLayout = view as RelativeLayout
                    binding = CrFragmentHomeTabItemBinding(root, pbLoading, rvList, tvEmpty)
                    return root
                }
            }
        }

        // Reached only when one of the three required views is absent from the layout.
        throw NullPointerException("Missing required view with ID: ${view.resources.getResourceName(i)}")
    }

    /**
     * The connection only exists once onViewCreated has run, so the first onStart after creation
     * connects; the null-safe call skips it before that.
     */
    override fun onStart() {
        super.onStart()
        mediaBrowserConnection?.connect()
        EventsHelper.registerReceiver(context, eventsReceiver,
            ACTION_USER_SELECTED_UPDATE,
            ACTION_LIST_PRESENTATION_TYPE_CHANGED,
            ACTION_LOCATION_UPDATED
        )
        billingModule.addPurchaseListener(purchaseListener)
    }

    /**
     * Mirrors onStart so the receiver and purchase listener are registered only while started.
     */
    override fun onStop() {
        super.onStop()
        mediaBrowserConnection?.disconnect()
        EventsHelper.unregisterReceiver(context, eventsReceiver)
        billingModule.removePurchaseListener(purchaseListener)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        binding.tvEmpty.text = when (homeTabType) {
            RECENTS -> getString(R.string.TRANS_HOME_EMPTY_RECENTS)
            FAVORITES -> getString(R.string.TRANS_HOME_EMPTY_FAVORITES)
            NEAR_ME -> getString(R.string.TRANS_HOME_EMPTY_NEAR_ME)
            else -> getString(R.string.TRANS_GENERAL_LIST_EMPTY)
        }

        val rvList = binding.rvList

        val spanTotal = resources.getInteger(R.integer.v_best_span_total)
        val lm = WrapContentGridLayoutManager(context, spanTotal).also { it.spanSizeLookup = lookup }

        rvList.apply {
            setHasFixedSize(true)
            setItemViewCacheSize(30)
        }

        // The adapter is built with the layout manager's span count so its span sizes stay in the
        // same units as the grid.
        itemsAdapter = HomeTabItemAdapter(requireContext(), lm.spanCount).apply {
            // On view destruction the listener is cleared, pending native ad requests are
            // cancelled and the field is nulled, so the adapter does not outlive the view.
            this@HomeTabItemFragment.observeOnDestroyView {
                val adapter = this@HomeTabItemFragment.itemsAdapter
                adapter?.onItemClickedListener = null
                adapter?.cancelNativeAdRequests()
                this@HomeTabItemFragment.itemsAdapter = null
            }
            contentType = homeTabType
            onItemClickedListener = object : CountryRadiosAdapter.OnItemClickedListener {
                override fun onFavoriteClicked(item: NavigationEntityItem) {
                    // Analytics is recorded only when the toggle reports true.
                    if (UserSelectedEntity.toggleAsFavoriteAndSync(
                            this@HomeTabItemFragment.context, MyApplication.getInstance().daoSession,
                            (item as UserSelectable)
                        )) {
                        this@HomeTabItemFragment.analyticsManager.addedToFavorites()
                    }
                }

                override fun onItemClicked(item: NavigationEntityItem) {
                    FirebaseCrashlytics.getInstance().log(
                        "HomeTabItem onItemClicked() =>   tabType=$homeTabType  item=${item.getTitle(this@HomeTabItemFragment.context)}")

                    // An empty tab type sends no player mode; otherwise "FAVORITES" becomes
                    // "HOMETAB:FAVORITES".
                    val analyticsPlayerMode: String? =
                        if (homeTabType!!.isEmpty()) null
                        else String.format("HOMETAB:%s", homeTabType)
                    activityViewModel.onItemClicked(item, analyticsPlayerMode)
                }
            }
        }.also { adapter ->
            rvList.apply {
                layoutManager = lm
                this.adapter = adapter
            }
        }

        // Applies the stored grid or list preference before the first items arrive.
        updateAdapterLayout()
        viewModel.items.observe(viewLifecycleOwner) { items ->
            binding.pbLoading.visibility = View.GONE
            // A null list counts as empty and shows the empty text; the spinner is hidden on the
            // first result either way.
            binding.tvEmpty.visibility = if (items.isNullOrEmpty()) View.VISIBLE else View.GONE
            itemsAdapter?.setItems(items)
        }

        // Listeners hold only weak references, so the connection does not keep a destroyed
        // fragment alive; each callback does nothing once the fragment is collected.
        val weakFragment = WeakReferences.create(this)
        mediaBrowserConnection = MyMediaBrowserConnection(context, MediaService2::class.java).apply {
            this.setConnectionListener(ConnectionListener(weakFragment))
            this.addMediaControllerListener(DataListener(weakFragment))
        }
    }

    /**
     * Grid mode defaults to true when the preference is unset; reorderItems is called with false
     * after every change.
     */
    private fun updateAdapterLayout() {
        itemsAdapter?.let { adapter ->
            adapter.isGridModeEnabled = PreferencesHelpers.getBooleanSetting(context, R.string.pref_key_best_list_is_grid, true)
            adapter.reorderItems(false)
        }
    }
    //endregion


    //region ----- Helper classes
    class ConnectionListener(val owner: WeakReference<HomeTabItemFragment>) : MyMediaBrowserConnection.ConnectionListener {
        override fun onConnected() {
            owner.get()?.let { me ->
                me.mediaBrowserConnection?.let { mbc ->
                    mbc.getMediaController()?.let { mediaController ->
                        me.isPlaying = PlaybackStateUtils.isLoadingOrPlaying(mediaController.playbackState)
                        me.currentPlayable = mediaController.metadata?.toPlayable()
                    }
                }

                // Runs even without a controller, then using the last stored playing state and
                // playable.
                me.itemsAdapter?.updateSelected(me.isPlaying, me.currentPlayable)
            }
        }

        override fun onDisconnected() {
            owner.get()?.let { me ->
                me.isPlaying = false
                me.currentPlayable = null

                // Clears the selection so no row stays marked as playing after the connection
                // drops.
                me.itemsAdapter?.updateSelected(false, null)
            }
        }
    }

    class DataListener(val owner: WeakReference<HomeTabItemFragment>) : MyMediaBrowserConnection.DataListener {
        override fun onMetadataChanged(metadata: MediaMetadataCompat?) {
            owner.get()?.let { me ->
                me.currentPlayable = me.mediaBrowserConnection?.getMediaController()!!.metadata?.toPlayable()
                me.itemsAdapter?.updateSelected(me.isPlaying, me.currentPlayable)
            }
        }

        override fun onPlaybackStateChanged(state: PlaybackStateCompat?) {
            owner.get()?.let { me ->
                val isLoadingOrPlaying = PlaybackStateUtils.isLoadingOrPlaying(me.mediaBrowserConnection?.getMediaController()!!.playbackState)

                me.isPlaying = isLoadingOrPlaying
                me.itemsAdapter?.updateSelected(isLoadingOrPlaying, me.currentPlayable)
            }
        }
    }
    //endregion

    companion object {
        const val ARGS_HOME_TAB_TYPE = "HomeTabItemFragment.ARGS_HOME_TAB_TYPE"

        const val RECENTS = "RECENTS"
        const val FAVORITES = "FAVORITES"
        const val NEAR_ME = "NEAR_ME"

        private const val ACTION_USER_SELECTED_UPDATE = "com.garlano.mytuner.events.USER_SELECTED_UPDATE"
        private const val ACTION_LIST_PRESENTATION_TYPE_CHANGED = "com.garlano.mytuner.events.LIST_PRESENTATION_TYPE_CHANGED"
        private const val ACTION_LOCATION_UPDATED = "com.garlano.mytuner.location.LOCATION_UPDATED"

        fun create(type: String): HomeTabItemFragment = HomeTabItemFragment().apply {
            arguments = Bundle().apply { putString(ARGS_HOME_TAB_TYPE, type) }
        }
    }
}
