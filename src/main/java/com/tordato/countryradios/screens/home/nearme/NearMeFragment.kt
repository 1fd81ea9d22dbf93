/*
 * Shows radio stations near the user in a grid or list, driven by the LocationState that
 * NearMeViewModel publishes and that renderState turns into loading, permission, results or
 * failure views. A location-permission flow runs alongside: it asks on the first resume when
 * remote config selects this tab, from the action button and from a snackbar, then records the
 * outcome in analytics and may open the app settings. Between onStart and onStop, a media browser
 * connection, three broadcast actions and a billing listener are active. The player callbacks
 * cache the playing flag and the media id so the adapter can mark the current station again after
 * each reload.
 */
package com.tordato.countryradios.screens.home.nearme

import analytics2.Analytics
import android.Manifest
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.provider.Settings
import android.support.v4.media.MediaMetadataCompat
import android.support.v4.media.session.MediaControllerCompat
import android.support.v4.media.session.PlaybackStateCompat
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.fragment.app.viewModels
import app.application.BaseApplication
import billing.BillingClient
import com.garlano.ituner.media.service2.MediaService2
import com.tordato.countryradios.CountryRadiosApplication
import com.tordato.countryradios.screens.main.MainViewModel
import com.google.android.material.snackbar.Snackbar
import app.databinding.SearchResultsBinding
import ui.grid.GridAdapterFactory
import ui.fragment.observeViewLifecycle
import app.hometab.MediaGridAdapter
import java.lang.ref.WeakReference
import app.location2.LocationHelper
import app.media3.MediaId
import mediabrowser.MediaBrowserConnection
import app.events.RadioItem
import metadata.MediaMetadataMapper
import metadata.PlaybackMapper
import billing.AppSkuPrice as SkuPrice
import references.WeakReferences
import location.trackingLabel
import snackbar.SnackbarHelper
import navigation.ResString
import helpers.NotificationHelper
import util.ReceiverRegistry

/**
 * Lists radio stations near the user's location.
 */
class NearMeFragment : Fragment() {

    /**
     * Assigned in onCreateView, and every later access assumes the view exists.
     */
    private lateinit var binding: SearchResultsBinding

    /**
     * Scoped to this fragment; its loadNearby takes whether coarse location permission is
     * currently granted.
     */
    private val viewModel: NearMeViewModel by viewModels { NearMeViewModel.Factory() }

    /**
     * Shared with the hosting activity, and it receives station clicks from the grid.
     */
    private val mainViewModel: MainViewModel by activityViewModels()

    /**
     * Lazy, so the application singleton is first read in onStart when the listener is added.
     */
    private val billingModule by lazy { BaseApplication.instance.billingModule }

    private val remoteConfig by lazy { CountryRadiosApplication.instance.uiRemoteConfig }

    /**
     * Nullable because it is cleared when the view is destroyed, so late callbacks reach it
     * through ?. and do nothing.
     */
    private var adapter: MediaGridAdapter? = null
    /**
     * At most one permission snackbar is kept, and showing a new one dismisses the old one.
     */
    private var locationSnackbar: Snackbar? = null
    private var mediaBrowserConnection: MediaBrowserConnection? = null

    /**
     * Last playback flag and media id seen from the media controller, reapplied whenever Success
     * replaces the items, and reset on disconnect.
     */
    private var lastIsPlaying: Boolean = false
    private var lastMediaId: MediaId? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // attachToRoot is false because the fragment manager attaches the returned root.
        binding = SearchResultsBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        Analytics.trackEvent("Near Me")

        // The same button serves the permission and the location-unavailable states, and
        // onLocationButtonClick picks the action.
        binding.actionButton.setOnClickListener { onLocationButtonClick(it) }

        // Order matters: the adapter must exist before refreshAdapter and before the observer
        // delivers state, or renderState's adapter?. calls would drop the first results.
        setupRecyclerView()
        refreshAdapter()
        setupObservers()

        // A weak reference, so the callbacks held by the connection do not keep a destroyed
        // fragment alive.
        val fragmentRef = WeakReferences.create<NearMeFragment?>(this@NearMeFragment)
        // One connection is created per view; it connects only between onStart and onStop.
        mediaBrowserConnection = MediaBrowserConnection(
            requireContext(),
            MediaService2::class.java,
        ).apply {
            addConnectionCallback(ControllerCallback(fragmentRef))
            addControllerCallback(PlaybackCallback(fragmentRef))
        }

        // Initial load. Without permission the view model is told so and chooses the state to
        // show.
        viewModel.loadNearby(hasLocationPermission())
        // Rearmed once per view, so a return to the foreground (such as back from the app settings
        // a denial opened) does not ask again.
        firstResume = true
    }

    override fun onStart() {
        super.onStart()
        // Everything registered here is undone in onStop, so events only arrive while the fragment
        // is started.
        mediaBrowserConnection?.connect()
        ReceiverRegistry.register(
            requireContext(), eventReceiver,
            "com.garlano.mytuner.events.USER_SELECTED_UPDATE",
            "com.garlano.mytuner.events.LIST_PRESENTATION_TYPE_CHANGED",
            "com.garlano.mytuner.location.LOCATION_UPDATED",
        )
        billingModule.addListener(billingListener)
    }

    override fun onStop() {
        super.onStop()
        mediaBrowserConnection?.disconnect()
        ReceiverRegistry.unregister(requireContext(), eventReceiver)
        billingModule.removeListener(billingListener)
    }

    override fun onResume() {
        super.onResume()
        // The permission request runs at most once per view, on its first resume, and only when
        // the remote location popup settings enable it for this tab.
        if (shouldShowAtTab() && firstResume) {
            requestLocationPermission()
            firstResume = false
        }
    }

    override fun onPause() {
        super.onPause()
    }

    // -------------------------------------------------------------------------
    // Adapter / RecyclerView setup
    // -------------------------------------------------------------------------

    private fun setupRecyclerView() {
        binding.list.apply {
            setHasFixedSize(true)
            // Keeps up to 30 off-screen item views before they are recycled.
            setItemViewCacheSize(30)
        }

        adapter = GridAdapterFactory.createStationAdapter(requireContext(), binding.list).also {
            // When the view is destroyed, the listener is cleared and the adapter detached and
            // dropped, so no later code touches a stale adapter.
            observeViewLifecycle {
                adapter?.setListener(null)
                adapter?.onDetach()
                adapter = null
            }
            it.setListener(object : MediaGridAdapter.SelectionListener {
                override fun onItemAction(item: Any) {
                    // Items are assumed to be RadioItem; the source label becomes
                    // "HOMETAB:NEAR_ME".
                    mainViewModel.onItemClicked(item as RadioItem, "HOMETAB:%s".format("NEAR_ME"))
                }

                override fun onItemSelected(item: Any) {
                    // A selection toggles the favorite instead of playing the station.
                    viewModel.toggleFavorite(item as RadioItem)
                }

                override fun onAction() {}
            })
        }
    }

    private fun refreshAdapter() {
        adapter?.apply {
            // An unset preference defaults to true, meaning grid layout; ads are then reloaded for
            // the new layout.
            setGrid(NotificationHelper.getBoolean(this@NearMeFragment.requireContext(), ResString.listPresentationPref, true))
            reloadAds(requireContext())
        }
    }

    // -------------------------------------------------------------------------
    // Observers
    // -------------------------------------------------------------------------

    private fun setupObservers() {
        // Observed with viewLifecycleOwner, so updates stop when the view is destroyed and a new
        // view subscribes afresh.
        viewModel.state.observe(viewLifecycleOwner) { state ->
            renderState(state)
        }
    }

    private fun renderState(state: LocationState) {
        val context = requireContext()
        when (state) {
            // Clears the old items and the playback highlight so stale results never show under
            // the loading bar.
            LocationState.Loading -> {
                binding.loadingBar.visibility = View.VISIBLE
                binding.group.visibility = View.GONE
                binding.emptyText.text = ""
                binding.list.visibility = View.GONE
                adapter?.apply {
                    replaceItems(context, emptyList())
                    updateSelection(false, null)
                }
            }
            // group holds the action button and the message, shown in place of the list.
            LocationState.RequestPermissionFirstTime -> {
                binding.loadingBar.visibility = View.GONE
                binding.group.visibility = View.VISIBLE
                binding.actionButton.setText(ResString.locationPermissionButton)
                binding.emptyText.setText(ResString.locationPermissionMessage)
                binding.list.visibility = View.GONE
            }
            is LocationState.Success -> {
                binding.loadingBar.visibility = View.GONE
                binding.group.visibility = View.GONE
                binding.emptyText.text = ""
                adapter?.apply {
                    replaceItems(context, state.data)
                    // Reapplies the cached playback state, since new items carry no highlight.
                    updateSelection(lastIsPlaying, lastMediaId)
                }
                binding.list.visibility = View.VISIBLE
                // Results can arrive without permission; in that case a snackbar prompt is shown,
                // and otherwise any leftover prompt is removed.
                if (!hasLocationPermission()) showPermissionSnackbar()
                else { locationSnackbar?.dismiss() ; locationSnackbar = null }
            }
            LocationState.FailedLocation -> {
                binding.loadingBar.visibility = View.GONE
                binding.group.visibility = View.VISIBLE
                binding.actionButton.setText(ResString.locationUnavailableButton)
                binding.emptyText.setText(ResString.locationUnavailableMessage)
                binding.list.visibility = View.GONE
            }
            is LocationState.FailedUnknown -> {
                // Shows only the message, with a blank button, so this state offers no retry
                // action.
                binding.loadingBar.visibility = View.GONE
                binding.group.visibility = View.GONE
                binding.actionButton.text = ""
                binding.emptyText.setText(ResString.locationFailedMessage)
                binding.emptyText.visibility = View.VISIBLE
                binding.list.visibility = View.GONE
            }
        }
    }

    // -------------------------------------------------------------------------
    // Location permission
    // -------------------------------------------------------------------------

    fun onLocationButtonClick(view: View) {
        when {
            // With permission, a click reloads using location; without it, the click asks again.
            hasLocationPermission() -> viewModel.loadNearby(true)
            else -> requestLocationPermission()
        }
    }

    private fun requestLocationPermission() {
        // The request code lets onRequestPermissionsResult pick out this request.
        LocationHelper.requestLocationPermission(this, MY_PERMISSIONS_REQUEST_LOCATION)
    }

    /**
     * Only coarse location is checked; fine location is never required here.
     */
    private fun hasLocationPermission(): Boolean =
        ContextCompat.checkSelfPermission(requireContext(), Manifest.permission.ACCESS_COARSE_LOCATION) ==
                PackageManager.PERMISSION_GRANTED

    @Suppress("DEPRECATION")
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        // Results for other request codes are ignored.
        if (requestCode == MY_PERMISSIONS_REQUEST_LOCATION) {
            LocationHelper.onRequestPermissionsResult(requireActivity(), permissions, grantResults)
            val analytics = CountryRadiosApplication.instance.analyticsManager
            val popupSettings = remoteConfig.getLocationPopupSettings()
            // A grant is tracked with the request mode as label. A denial is tracked only when a
            // rationale would be shown, so a denial without one sends no event.
            if (LocationHelper.hasLocationPermission(requireActivity())) {
                analytics.onLocationGranted(trackingLabel(popupSettings.requestMode()))
            } else if (LocationHelper.shouldShowPermissionRationale(requireActivity())) {
                analytics.onLocationRejected(trackingLabel(popupSettings.requestMode()))
            }
            if (hasLocationPermission()) dismissSnackbar()
            // A denial while the mode is anything but "never" reloads without location and opens
            // the app details screen; for example, mode "near_me" with a denial does both steps.
            if (!hasLocationPermission() && isLocationSettingEnabled()) {
                viewModel.loadNearby(false)
                openAppSettings()
            }
        }
    }

    fun isLocationSettingEnabled(): Boolean =
        remoteConfig.getLocationPopupSettings().requestMode() != "never"

    fun openAppSettings() {
        startActivity(Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS).apply {
            data = Uri.fromParts("package", requireContext().packageName, null)
        })
    }

    fun showPermissionSnackbar() {
        // The replacement ignores case, so any capitalisation of the brand word becomes the app
        // name.
        val prompt = getString(ResString.locationSettingsPrompt)
            .replace("myTuner", getString(ResString.appName), ignoreCase = true)
        locationSnackbar?.dismiss()
        locationSnackbar = SnackbarHelper.show(
            binding.coordinator,
            prompt,
            Snackbar.LENGTH_INDEFINITE,
            getString(ResString.snackbarAction),
            { requestLocationPermission() },
        )
        // Each call adds one more view-lifecycle hook that dismisses the snackbar when the view is
        // destroyed.
        observeViewLifecycle { dismissSnackbar() }
    }

    private fun dismissSnackbar() {
        locationSnackbar?.dismiss()
        locationSnackbar = null
    }

    fun shouldShowAtTab(): Boolean =
        remoteConfig.getLocationPopupSettings().requestMode() == "near_me"

    // -------------------------------------------------------------------------
    // Receivers
    // -------------------------------------------------------------------------

    private val billingListener = object : BillingClient.PurchaseListener {
        override fun onPurchased(sku: SkuPrice?, value: Boolean) {
            // Posted to the main looper so the reload runs on the main thread, whatever thread
            // delivers the purchase callback.
            Handler(Looper.getMainLooper()).post {
                viewModel.loadNearby(hasLocationPermission())
            }
        }
    }

    private val eventReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            // A null intent or an unknown action matches no branch and is ignored.
            when (intent?.action) {
                "com.garlano.mytuner.events.LIST_PRESENTATION_TYPE_CHANGED" -> refreshAdapter()
                "com.garlano.mytuner.events.USER_SELECTED_UPDATE" -> {
                    // Items are refreshed only when the preference is false, that is, in list
                    // layout.
                    if (!NotificationHelper.getBoolean(this@NearMeFragment.requireContext(), ResString.listPresentationPref, true)) {
                        adapter?.refreshAllItems()
                    }
                }
                "com.garlano.mytuner.location.LOCATION_UPDATED" ->
                    viewModel.loadNearby(hasLocationPermission())
            }
        }
    }

    // -------------------------------------------------------------------------
    // Player callbacks
    // -------------------------------------------------------------------------

    internal class ControllerCallback(
        private val fragmentRef: WeakReference<NearMeFragment?>,
    ) : MediaBrowserConnection.ConnectionCallback {
        override fun onConnected(controller: MediaControllerCompat) {
            // Takes the controller's current state at connect time, because change callbacks
            // report only later changes.
            fragmentRef.get()?.apply {
                lastIsPlaying = PlaybackMapper.isPlaying(controller.playbackState)
                lastMediaId = MediaMetadataMapper.getMediaId(controller.metadata)
                adapter?.updateSelection(lastIsPlaying, lastMediaId)
            }
        }

        override fun onDisconnected() {
            fragmentRef.get()?.apply {
                // Clears the highlight because a disconnected controller can no longer report what
                // is playing.
                lastIsPlaying = false
                lastMediaId = null
                adapter?.updateSelection(lastIsPlaying, lastMediaId)
            }
        }
    }

    internal class PlaybackCallback(
        private val fragmentRef: WeakReference<NearMeFragment?>,
    ) : MediaBrowserConnection.ControllerCallback {
        override fun onPlaybackStateChanged(state: PlaybackStateCompat?) {
            fragmentRef.get()?.apply {
                // Changes only the playing flag and keeps the last media id.
                lastIsPlaying = PlaybackMapper.isPlaying(state)
                adapter?.updateSelection(lastIsPlaying, lastMediaId)
            }
        }

        override fun onMetadataChanged(metadata: MediaMetadataCompat?) {
            fragmentRef.get()?.apply {
                // Changes only the media id and keeps the last playing flag.
                lastMediaId = MediaMetadataMapper.getMediaId(metadata)
                adapter?.updateSelection(lastIsPlaying, lastMediaId)
            }
        }
    }

    /**
     * Set to true in onViewCreated and cleared after the first qualifying resume.
     */
    private var firstResume = true

    private companion object {
        /**
         * Must match in requestLocationPermission and onRequestPermissionsResult.
         */
        const val MY_PERMISSIONS_REQUEST_LOCATION = 30583
    }
}
