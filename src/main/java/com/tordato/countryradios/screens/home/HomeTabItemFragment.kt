/*
 * Shows one home tab's station list (recents, favorites, near me or another type) and marks the
 * station that is currently playing. The tab type comes from the arguments in onCreate and also
 * keys the view model, whose items feed the adapter built in onViewCreated. A media browser
 * connection reports the playing state, which is cached in isPlaying and currentPlayable and
 * pushed to the adapter as a selection. The broadcast receiver and billing listener are registered
 * in onStart and removed in onStop; their callbacks reload the list or refresh its layout.
 */
package com.tordato.countryradios.screens.home

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.support.v4.media.MediaMetadataCompat
import android.support.v4.media.session.MediaControllerCompat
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
import androidx.recyclerview.widget.RecyclerView

import references.WeakReferences
import ui.fragment.observeViewLifecycle as observeOnDestroyView
import billing.BillingClient
import billing.AppSkuPrice as SkuPrice
import app.application.BaseApplication
import app.analytics.AnalyticsEvents
import app.events.BrowsableItem
import app.events.MediaEntity
import app.hometab.MediaGridAdapter
import app.media3.MediaId
import com.garlano.ituner.media.service2.MediaService2
import mediabrowser.MediaBrowserConnection
import metadata.MediaMetadataMapper
import metadata.PlaybackMapper
import helpers.NotificationHelper
import util.ReceiverRegistry
import navigation.ResString
import ui.grid.GridAdapterFactory
import uistate.UiState
import com.tordato.countryradios.databinding.CrFragmentHomeTabItemBinding
import com.tordato.countryradios.screens.main.MainViewModel
import com.tordato.radios.at.R
import com.google.firebase.crashlytics.FirebaseCrashlytics

import java.lang.ref.WeakReference

class HomeTabItemFragment : Fragment() {

    private val analyticsManager: AnalyticsEvents by lazy { BaseApplication.getActiveInstance().analyticsManager }
    private val billingModule: BillingClient by lazy{ BaseApplication.getActiveInstance().billingModule }

    lateinit var binding: CrFragmentHomeTabItemBinding

    /**
     * The factory reads homeTabType with !!, so the view model must not be touched before onCreate
     * has stored the tab type, or it throws.
     */
    private val viewModel: HomeTabItemViewModel by viewModels { HomeTabItemViewModel.Factory(
        homeTabType!!) }

    private val activityViewModel: MainViewModel by activityViewModels()

    /* Data */
    private var homeTabType: String? = null
    /**
     * True only for the NEAR_ME tab. Location broadcasts reload the list only when it is set.
     */
    private var usesLocationPermission: Boolean = false

    /* Player */
    private var mediaBrowserConnection: MediaBrowserConnection? = null
    /**
     * The playing state and current media are cached here by the two callback classes. They are
     * reapplied each time new items reach the adapter, so a reloaded list still marks the playing
     * station.
     */
    private var isPlaying: Boolean = false
    private var currentPlayable: MediaId? = null

    private var itemsAdapter: MediaGridAdapter? = null

    private val purchaseListener = object : BillingClient.PurchaseListener {
        override fun onPurchased(skuPrice: SkuPrice?, alreadyOwned: Boolean) {
            // The update is posted to the main looper so the adapter is touched on the UI thread,
            // whatever thread the billing client calls from.
            Handler(Looper.getMainLooper()).post { updateAdapterLayout() }
        }
    }

    private val eventsReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            // A null intent or null action returns at once, with no effect.
            when(intent?.action ?: return) {
                ACTION_LIST_PRESENTATION_TYPE_CHANGED -> updateAdapterLayout()
                ACTION_LOCATION_UPDATED -> {
                    if (usesLocationPermission) {
                        viewModel.loadItems()
                    }
                }
                // After the catalog update, the tab reloads if the server timestamp moved on.
                ACTION_FINISH_UPDATE_DB -> viewModel.pollUpdates()
                // The favorites tab reloads its whole list. Other tabs only redraw their rows when
                // the preference selects list mode (false); in grid mode nothing happens.
                ACTION_USER_SELECTED_UPDATE -> {
                    if (homeTabType == FAVORITES) {
                        viewModel.loadItems()
                    } else if (!NotificationHelper.getBoolean(this@HomeTabItemFragment.requireContext(), R.string.pref_key_best_list_is_grid, true)) {
                        itemsAdapter?.refreshAllItems()
                    }
                }
            }
        }
    }


    //region ----- Lifecycle
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The !! throws if the argument is missing, so instances should come from create().
        this.homeTabType = requireArguments().getString(ARGS_HOME_TAB_TYPE)!!
        this.usesLocationPermission = (this.homeTabType == NEAR_ME)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.cr_fragment_home_tab_item, container, false)

        // i holds the ID being looked up at each step, so the exception names the first missing
        // view. For example, if rv_list is absent, i is still R.id.rv_list when the throw is
        // reached.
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

        throw NullPointerException("Missing required view with ID: ${view.resources.getResourceName(i)}")
    }

    override fun onStart() {
        super.onStart()
        // The connect here pairs with the disconnect in onStop. The receiver and the billing
        // listener are paired the same way, so callbacks arrive only while the fragment is
        // started.
        mediaBrowserConnection?.connect()
        ReceiverRegistry.register(requireContext(), eventsReceiver,
            ACTION_USER_SELECTED_UPDATE,
            ACTION_LIST_PRESENTATION_TYPE_CHANGED,
            ACTION_LOCATION_UPDATED,
            ACTION_FINISH_UPDATE_DB
        )
        billingModule.addListener(purchaseListener)
    }

    override fun onStop() {
        super.onStop()
        mediaBrowserConnection?.disconnect()
        ReceiverRegistry.unregister(requireContext(), eventsReceiver)
        billingModule.removeListener(purchaseListener)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        binding.tvEmpty.text = when (homeTabType) {
            RECENTS -> getString(R.string.TRANS_HOME_EMPTY_RECENTS)
            FAVORITES -> getString(R.string.TRANS_HOME_EMPTY_FAVORITES)
            NEAR_ME -> getString(R.string.TRANS_HOME_EMPTY_NEAR_ME)
            else -> getString(ResString.empty_list_message)
        }

        val rvList = binding.rvList

        rvList.apply {
            setHasFixedSize(true)
            // Up to 30 off-screen item views are kept for reuse, on top of the recycled pool.
            setItemViewCacheSize(30)
        }

        // The factory sets the adapter and its grid layout manager on the list, with one span count.
        itemsAdapter = GridAdapterFactory.createStationAdapter(requireContext(), rvList).apply {
            // When the view is destroyed, the listener is cleared, the adapter detached and the
            // reference dropped. Later receiver or playback callbacks then find itemsAdapter null
            // and skip adapter work.
            this@HomeTabItemFragment.observeOnDestroyView {
                val adapter = this@HomeTabItemFragment.itemsAdapter
                adapter?.setListener(null)
                adapter?.onDetach()
                this@HomeTabItemFragment.itemsAdapter = null
            }
            setListener(object : MediaGridAdapter.SelectionListener {
                override fun onAction() {}

                // The favorite toggle records its analytics itself.
                override fun onItemSelected(item: Any) {
                    viewModel.toggleFavorite(item as BrowsableItem)
                }

                override fun onItemAction(item: Any) {
                    item as BrowsableItem
                    FirebaseCrashlytics.getInstance().log(
                        "HomeTabItem onItemClicked() =>   tabType=$homeTabType  item=${item.title}")

                    // A tab type of "FAVORITES" gives "HOMETAB:FAVORITES", and an empty type gives
                    // null.
                    val analyticsPlayerMode: String? =
                        if (homeTabType!!.isEmpty()) null
                        else String.format("HOMETAB:%s", homeTabType)
                    activityViewModel.onItemClicked(item as MediaEntity, analyticsPlayerMode)
                }
            })
        }

        // Applies the grid or list preference before the first items are observed.
        updateAdapterLayout()
        viewModel.items.observe(viewLifecycleOwner) { state ->
            if (state is UiState.Loading) return@observe
            binding.pbLoading.visibility = View.GONE
            // A failed load counts as empty and shows the empty text; the spinner is hidden on the
            // first result either way.
            val items = (state as? UiState.Success)?.data as? List<*>
            // A Success with an empty list, or any non-Success state, shows the empty text. A
            // non-empty list hides it.
            binding.tvEmpty.visibility = if (items.isNullOrEmpty()) View.VISIBLE else View.GONE
            itemsAdapter?.let {
                it.replaceItems(requireContext(), items.orEmpty())
                // Replacing the items does not carry over the highlight, so the cached playback
                // state is reapplied to the new rows.
                it.updateSelection(isPlaying, currentPlayable)
            }
        }

        // The callbacks hold the fragment only weakly, so the connection does not keep it alive.
        // Once it has been collected, get() returns null and each callback does nothing.
        val weakFragment = WeakReferences.create(this)
        // A new connection is built on each view creation, and onStart connects it afterwards.
        mediaBrowserConnection = MediaBrowserConnection(requireContext(), MediaService2::class.java).apply {
            this.addConnectionCallback(ConnectionListener(weakFragment))
            this.addControllerCallback(DataListener(weakFragment))
        }
    }

    private fun updateAdapterLayout() {
        itemsAdapter?.let { adapter ->
            adapter.setGrid(NotificationHelper.getBoolean(requireContext(), R.string.pref_key_best_list_is_grid, true))
            adapter.reloadAds(requireContext())
        }
    }
    //endregion


    //region ----- Helper classes
    class ConnectionListener(val owner: WeakReference<HomeTabItemFragment>) : MediaBrowserConnection.ConnectionCallback {
        /**
         * On connect, the current state is read straight from the controller, so a station that is
         * already playing is marked without waiting for a change callback.
         */
        override fun onConnected(mediaController: MediaControllerCompat) {
            owner.get()?.let { me ->
                me.isPlaying = PlaybackMapper.isPlaying(mediaController.playbackState)
                me.currentPlayable = MediaMetadataMapper.getMediaId(mediaController.metadata)

                me.itemsAdapter?.updateSelection(me.isPlaying, me.currentPlayable)
            }
        }

        /**
         * Losing the connection clears the cached state and removes any highlight.
         */
        override fun onDisconnected() {
            owner.get()?.let { me ->
                me.isPlaying = false
                me.currentPlayable = null

                me.itemsAdapter?.updateSelection(false, null)
            }
        }
    }

    /**
     * Each callback updates only its own half of the cached state: metadata changes keep
     * isPlaying, and playback state changes keep currentPlayable.
     */
    class DataListener(val owner: WeakReference<HomeTabItemFragment>) : MediaBrowserConnection.ControllerCallback {
        override fun onMetadataChanged(metadata: MediaMetadataCompat?) {
            owner.get()?.let { me ->
                me.currentPlayable = MediaMetadataMapper.getMediaId(metadata)
                me.itemsAdapter?.updateSelection(me.isPlaying, me.currentPlayable)
            }
        }

        override fun onPlaybackStateChanged(state: PlaybackStateCompat?) {
            owner.get()?.let { me ->
                val isLoadingOrPlaying = PlaybackMapper.isPlaying(state)

                me.isPlaying = isLoadingOrPlaying
                me.itemsAdapter?.updateSelection(isLoadingOrPlaying, me.currentPlayable)
            }
        }
    }
    //endregion

    companion object {
        /**
         * Key shared by create(), which writes the tab type, and onCreate, which reads it.
         */
        const val ARGS_HOME_TAB_TYPE = "HomeTabItemFragment.ARGS_HOME_TAB_TYPE"

        /**
         * Tab types with their own empty-list texts. FAVORITES also changes how user-selection
         * updates are handled, and NEAR_ME turns on location reloads.
         */
        const val RECENTS = "RECENTS"
        const val FAVORITES = "FAVORITES"
        const val NEAR_ME = "NEAR_ME"

        /**
         * These four actions are the only ones the receiver is registered for in onStart.
         */
        private const val ACTION_USER_SELECTED_UPDATE = "com.garlano.mytuner.events.USER_SELECTED_UPDATE"
        private const val ACTION_LIST_PRESENTATION_TYPE_CHANGED = "com.garlano.mytuner.events.LIST_PRESENTATION_TYPE_CHANGED"
        private const val ACTION_LOCATION_UPDATED = "com.garlano.mytuner.location.LOCATION_UPDATED"
        private const val ACTION_FINISH_UPDATE_DB = "com.garlano.mytuner.events.FINISH_UPDATE_DB"

        /**
         * Builds a fragment with the tab type in its arguments, which onCreate requires.
         */
        fun create(type: String): HomeTabItemFragment = HomeTabItemFragment().apply {
            arguments = Bundle().apply { putString(ARGS_HOME_TAB_TYPE, type) }
        }
    }
}
