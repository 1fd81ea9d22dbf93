/*
 * Runs the app's main screen: a bottom bar with tabs that drives a Navigation host, plus the
 * startup work around it. onCreate inflates the layout, rebuilds the bottom menu, wires
 * navigation, creates the media browser connection and then routes the launching intent, in that
 * order because each step reads what the previous one set up. A link or push becomes a Screen,
 * which turns into a tab selection, a navigation, or a ViewModel request whose LiveData answer is
 * observed once and then dropped. Playback goes through the MediaController transport controls,
 * which exist only after the connection opened in onStart succeeds, so a station link that arrives
 * too early is played from the connection callback. The consent check, privacy prompt and location
 * permission results feed back into the startup tasks.
 */
package com.tordato.countryradios.screens.main

import adsize.bannerSizeFor
import ads.consent.ConsentManager
import android.Manifest
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.PackageManager
import android.os.Bundle
import android.support.v4.media.MediaMetadataCompat
import android.support.v4.media.session.MediaControllerCompat
import android.support.v4.media.session.PlaybackStateCompat
import android.view.MenuItem
import android.view.View
import androidx.activity.addCallback
import androidx.activity.viewModels
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.view.menu.MenuBuilder
import androidx.appcompat.view.menu.MenuItemImpl
import androidx.core.content.ContextCompat
import androidx.core.os.bundleOf
import androidx.core.view.iterator
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.Observer
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.withResumed
import androidx.navigation.NavController
import androidx.navigation.NavGraph.Companion.findStartDestination
import androidx.navigation.findNavController
import androidx.navigation.navOptions
import androidx.navigation.ui.onNavDestinationSelected
import androidx.navigation.ui.setupWithNavController
import app.analytics.AnalyticsEvents
import app.application.BaseApplication
import app.consent.AdsConsentManager
import app.databinding.BottomNavBinding
import applinks.UriLinkParser
import appstate.AppInfo
import banner.BannerManager
import app.billing.ui.BillingDialogHelper
import util.ReceiverRegistry
import com.garlano.ituner.data.APISyncService
import com.garlano.ituner.media.service2.MediaService2
import com.garlano.mytuner.dataprovider.db.objects.Podcast
import com.tordato.countryradios.CountryRadiosApplication
import com.tordato.countryradios.base.customviews.MainActivityDynamicHeader
import com.tordato.countryradios.notifications.recentcontent.RecentContentAlarmScheduler
import com.google.android.material.snackbar.Snackbar
import consentlisteners.ConsentCheckListener
import consentcallbacks.ConsentListener
import consentprefs.ConsentCheckPreferences
import consentmodel.ConsentRecord
import consentstate.ConsentState
import deeplink.PodcastDeeplinkInfo
import deeplink.RadioDeeplinkInfo
import insets.WindowInsetsHelper
import java.lang.ref.WeakReference
import java.time.Instant
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import app.navigation.Screen
import listing.ListingType
import listing.ListingTypePreferences
import location.LocationProvider
import location.LocationRequestTrigger
import location.shouldRequestLocation
import location.trackingLabel
import logging.Logger
import mediabrowser.MediaBrowserConnection
import app.media3.MediaId
import tips.TipState.TipStatusWithData
import navigation.BoolRes
import app.ui.styles.DrawableIds
import navigation.NavGraphDirections
import navigation.NavigationRes
import navigation.ResString
import navigation.ViewIds
import app.location2.LocationHelper
import player.PlayerState
import app.events.BaseMedia
import privacy.PrivacyPrompt
import privacy.PrivacyUtils
import privacy.PrivacyNavigator
import app.rater.RaterPrompt
import pushlinks.PushLinkParser
import io.reactivex.disposables.CompositeDisposable
import sections.HomeSection
import snackbar.SnackbarHelper
import startup.LaunchTracker
import survey.SurveyDialog
import app.tooltip.ActivityTips
import app.tooltip.TooltipHelper
import utils.showToast
import utils.weakReferenceOf

/**
 * Implements PrivacyPrompt.Listener so the prompt opened by showPermissionDialog can report
 * acceptance or a request for settings back to this activity.
 */
class MainActivity : AppCompatActivity(), PrivacyPrompt.Listener {
    /**
     * Inflated in onCreate before any other setup, so no helper that touches the bottom bar,
     * header or content frame may run earlier.
     */
    private lateinit var binding: BottomNavBinding
    /**
     * Limits the location permission request to one per activity instance. requestLocationIfNeeded
     * sets it just before asking, and nothing in this class resets it, so later onStart calls and
     * play events do not ask again.
     */
    private var locationRequested = false
    /**
     * Created in onCreate, connected in onStart and disconnected in onStop. Its controller is read
     * with safe calls because it is null until the connection succeeds.
     */
    private lateinit var connection: MediaBrowserConnection
    /**
     * Assigned in onCreate before applyListGridMode and any tab selection. Those paths report
     * through it and would fail on the uninitialized lateinit if they ran earlier.
     */
    private lateinit var analytics: AnalyticsEvents
    private val viewModel: MainViewModel by viewModels()
    /**
     * Disposed in onDestroy through releaseResources. A disposed CompositeDisposable disposes
     * anything added to it afterwards straight away.
     */
    private val disposables = CompositeDisposable()
    private val sectionTracker by lazy { BaseApplication.getInstance().sectionTracker() }
    /**
     * Remote UI settings that gate the database toast, the location popup rules and the consent
     * check timing.
     */
    private val appSettings by lazy { CountryRadiosApplication.getInstance().uiRemoteConfig }

    /**
     * Registered in onStart and unregistered in onStop, so play-success events only arrive while
     * the activity is started.
     */
    private val playableReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            when (intent?.action) {
                "com.garlano.mytuner.events.PLAYABLE_START_SUCCESS" -> {
                    // The broadcast can arrive while the activity is started but not resumed. In
                    // that case the launched work returns, so no prompt is shown over another
                    // screen.
                    lifecycleScope.launch {
                        if (!lifecycle.currentState.isAtLeast(Lifecycle.State.RESUMED)) return@launch
                        // The rater prompt takes priority. The after-play location request runs
                        // only when no rater was shown, so the two prompts never stack on the same
                        // play event.
                        val shown = RaterPrompt.showRater(this@MainActivity)
                        if (!shown) {
                            requestLocationIfNeeded(LocationRequestTrigger.AFTER_PLAY)
                        }
                    }
                }
            }
        }
    }

    /**
     * Maps a bottom bar item to its home section, a click event, and a first-session screen event
     * when the usage tracker counts at most one session. Item ids with no branch here are not
     * tracked at all.
     */
    private fun onTabSelected(itemId: Int) {
        when (itemId) {
            ViewIds.navNationals -> {
                sectionTracker.setCurrentSection(HomeSection.NATIONALS)
                analytics.onClickedNationals()
                if (BaseApplication.getInstance().appUsageTracker.sessionCount <= 1)
                    analytics.trackFirstSessionScreen(AnalyticsEvents.Screen.Nationals)
            }
            ViewIds.navRegionals -> {
                sectionTracker.setCurrentSection(HomeSection.REGIONALS)
                analytics.onClickedRegionals()
                if (BaseApplication.getInstance().appUsageTracker.sessionCount <= 1)
                    analytics.trackFirstSessionScreen(AnalyticsEvents.Screen.Regionals)
            }
            ViewIds.navPodcasts -> {
                sectionTracker.setCurrentSection(HomeSection.PODCASTS)
                analytics.onClickedPodcasts()
                if (BaseApplication.getInstance().appUsageTracker.sessionCount <= 1)
                    analytics.trackFirstSessionScreen(AnalyticsEvents.Screen.Podcasts)
            }
            ViewIds.navFavorites -> {
                sectionTracker.setCurrentSection(HomeSection.FAVORITES)
                analytics.onClickedFavorites()
                if (BaseApplication.getInstance().appUsageTracker.sessionCount <= 1)
                    analytics.trackFirstSessionScreen(AnalyticsEvents.Screen.Favorites)
            }
            ViewIds.navWorld -> {
                sectionTracker.setCurrentSection(HomeSection.WORLD)
                analytics.onClickedWorld()
                if (BaseApplication.getInstance().appUsageTracker.sessionCount <= 1)
                    analytics.trackFirstSessionScreen(AnalyticsEvents.Screen.World)
            }
        }
    }

    private fun showNoConnectionToast() {
        // Returns without showing anything when the remote setting is off.
        if (!appSettings.shouldShowDbUpdateToast()) return
        val message = getString(ResString.noConnectionMessage)
        showToast(this, message)
    }

    /**
     * Suspends until the activity is resumed and the consent form has been requested. Callers that
     * continue after it, such as attachConsentListener, therefore run only after that point.
     * Returns at once when AppInfo reports consent as skipped.
     */
    private suspend fun waitForResume() {
        if (AppInfo.isConsentSkipped()) return
        // Shows the consent form once the activity is resumed.
        lifecycle.withResumed {
            (BaseApplication.getInstance().adsConsent as AdsConsentManager).showConsentForm(this@MainActivity, false)
        }
    }

    /**
     * Asks the ViewModel to load the podcast, then waits for one value on stationInfoLiveData. The
     * observer removes itself on the first delivery, including a null one. A null value, or one
     * without a podcast, ends the wait without navigating.
     */
    private fun openPodcastById(id: Long) {
        viewModel.loadPodcastById(id)

        viewModel.stationInfoLiveData.observe(this, object : Observer<PodcastDeeplinkInfo?> {
            override fun onChanged(value: PodcastDeeplinkInfo?) {
                viewModel.stationInfoLiveData.removeObserver(this)

                if (value != null) {
                    val podcast = value.podcast
                    if (podcast != null) {
                        viewModel.clearInfoEvents()
                        // The tab is selected before the detail navigation because selecting an
                        // item runs the listener set in setupNavigation, which navigates to the
                        // tab's own destination. Done the other way round, the detail would be
                        // replaced by that tab.
                        binding.bottomNavigation.selectedItemId = ViewIds.navPodcasts
                        findNavController(ViewIds.navHostFragment)
                            .navigate(NavGraphDirections.toPodcastDetail(podcast))
                        // The add-to-favorites offer stays until acted on. Its action asks the
                        // ViewModel to load the podcast info, and the dismiss callback does
                        // nothing.
                        if (!value.isFavorite) {
                            val message = getString(ResString.addToFavoritesPrompt, podcast.name)
                            SnackbarHelper.show(
                                binding.root,
                                message,
                                Snackbar.LENGTH_INDEFINITE,
                                getString(ResString.snackbarAction),
                                getString(ResString.snackbarDismiss),
                                { viewModel.loadPodcastInfo(value) },
                                {}
                            )
                        }
                    }
                }
            }
        })
    }

    /**
     * Makes the nationals tab current before passing the tooltip data to the ViewModel. The
     * selection is only written when a different tab is showing.
     */
    fun showHomeMessage(
        message: String,
        type: TipStatusWithData,
        preferenceName: String
    ) {
        if (binding.bottomNavigation.selectedItemId != ViewIds.navNationals) {
            binding.bottomNavigation.selectedItemId = ViewIds.navNationals
        }
        viewModel.showTooltip(message, type, preferenceName)
    }

    fun showFavoritesSnackbar(message: String, preferenceName: String) {
        // The tip is anchored to the favorites item view in the bottom bar. If that view cannot be
        // found, no tip is shown.
        val view = binding.bottomNavigation.findViewById<View>(ViewIds.navFavorites) ?: return

        TooltipHelper.showTipFromActivity(
            this,
            message,
            DrawableIds.favoritesTooltipIcon,
            view,
            preferenceName
        ) {
            // Tapping the tip switches to the favorites tab through the normal item listener.
            binding.bottomNavigation.selectedItemId = ViewIds.navFavorites
        }
    }

    fun showPodcastsSnackbar(message: String, preferenceName: String) {
        // On phones setupBottomBar removes the podcasts item, so this lookup returns null there
        // and the method does nothing.
        val view = binding.bottomNavigation.findViewById<View>(ViewIds.navPodcasts) ?: return

        TooltipHelper.showTipFromActivity(
            this,
            message,
            DrawableIds.podcastsTooltipIcon,
            view,
            preferenceName
        ) {
            binding.bottomNavigation.selectedItemId = ViewIds.navPodcasts
        }
    }

    fun showSettingsSnackbar(message: String, preferenceName: String) {
        // The header is looked up by id and cast with as?. A missing view or one of another type
        // means no tip.
        val header = binding.root.findViewById<View>(ViewIds.dynamicHeader) as? MainActivityDynamicHeader
            ?: return

        TooltipHelper.showTipFromActivity(
            this,
            message,
            DrawableIds.settingsTooltipIcon,
            header.btnSettings,
            preferenceName
        ) {
            binding.bottomNavigation.selectedItemId = ViewIds.navSettings
        }
    }

    /**
     * The prompt answers through onPrivacyAccepted or onPrivacySettingsRequested.
     */
    private fun showPermissionDialog() {
        PrivacyUtils.showPrivacyPrompt(this)
    }

    private fun startSyncService() {
        // Runs in lifecycleScope so the one-second delay is cancelled if the activity is destroyed
        // first. In that case the service is not started and no toast is shown.
        lifecycleScope.launch {
            delay(1_000L)

            ensureActive()

            val intent = Intent(this@MainActivity, APISyncService::class.java)
            // Started with the application context as a foreground service, so it does not hold a
            // reference to this activity.
            ContextCompat.startForegroundService(application, intent)

            showNoConnectionToast()
        }
    }

    /**
     * Plays the station held in podcastInfoLiveData, a pair of a statistics source label and a
     * RadioDeeplinkInfo. It is called from the station link observer only when the controller
     * already exists, and from onConnected. A link resolved before the media browser connects is
     * therefore played once the connection is made. Returns early when no value is held or no
     * transport controls exist.
     */
    private fun handlePendingStatistics() {
        val pair = viewModel.podcastInfoLiveData.value ?: return
        viewModel.clearInfoEvents()

        val (statistics, radio) = pair
        val controllers = connection.mediaController?.transportControls ?: return

        val currentIntent = intent
        // Clears the data URI on the activity's own intent, so later reads of getIntent no longer
        // carry the link that was just played.
        currentIntent.data = null
        setIntent(currentIntent)

        // The pair's first element, which may be null, travels to the media service under the
        // statistics extra key with the play request.
        val bundle = bundleOf("tordato.STATISTICS" to statistics)

        controllers.playFromMediaId(MediaId.RadioId(radio.id).asString(), bundle)

        // Marks that playback was requested only after the request has been sent.
        PlayerState.setPlayRequested(true)
    }

    /**
     * A data URI takes precedence over extras. The source is APP_LINKS when the scheme starts with
     * "http" in any case, so "HTTPS" counts too. Any other scheme is DEEP_LINKS. Without data, the
     * extras are given to PushLinkParser and tagged PUSH_NOTIFICATION. A null parse result leaves
     * the screen as it is.
     */
    private fun handleIncomingIntent(intent: Intent?) {
        if (intent == null) {
            return
        }

        val data = intent.data
        val extras = intent.extras
        var type: Screen? = null
        var source = ""

        when {
            data != null -> {
                type = UriLinkParser.parse(data)
                source = if (data.scheme?.startsWith("http", true) == true) "APP_LINKS"
                else "DEEP_LINKS"
            }
            extras != null -> {
                type = PushLinkParser.parse(extras)
                source = "PUSH_NOTIFICATION"
            }
        }

        if (type != null) {
            when (type) {
                Screen.MenuPodcasts ->
                    binding.bottomNavigation.selectedItemId = ViewIds.navPodcasts
                Screen.MenuStationsOrLocals -> {
                    binding.bottomNavigation.selectedItemId = ViewIds.navRegionals
                }
                is Screen.OpenHomeTab -> {
                    // The nationals tab is shown first, then the tab key from the link is handed
                    // to the ViewModel.
                    binding.bottomNavigation.selectedItemId = ViewIds.navNationals
                    val message = type.tabKey
                    viewModel.selectHomeTab(message)
                }
                is Screen.PlayRadio ->
                    openStationLink(type, source)
                is Screen.ShowPodcastEpisodes ->
                    openPodcastLink(type)
                // Starts the in-app purchase flow through the application's billing module, with
                // this activity as host.
                Screen.PresentBuyPro ->
                    BillingDialogHelper.purchaseInApp(
                        BaseApplication.getInstance().billingModule,
                        this,
                        "pro_upgrade"
                    )
            }
        }
    }

    private fun isTabletLayout(): Boolean {
        // Resource-backed flag. It decides whether the podcasts tab stays in the bottom bar.
        return resources.getBoolean(BoolRes.isTablet)
    }

    private fun adjustBottomBarHeight() {
        // Sets the content frame's minimum height to the banner size chosen for this activity. The
        // frame keeps that height even before an ad is attached.
        val banner = bannerSizeFor(this)
        binding.contentFrame.minimumHeight = banner.heightInPixels(this)
    }

    private fun releaseResources() {
        disposables.dispose()
    }

    /**
     * Runs on GlobalScope, so the work outlives this activity. With remoteConfig true the privacy
     * settings are refreshed before the application's startup tasks run, one after the other.
     */
    private fun launchStartupTask(remoteConfig: Boolean): Job {
        return GlobalScope.launch {
            if (remoteConfig) {
                PrivacyUtils.refresh(application)
            }
            CountryRadiosApplication.getInstance().runStartupTasks()
        }
    }

    /**
     * Runs startup without the privacy refresh, records acceptance, and updates the ad consent
     * from the checker on the IO dispatcher.
     */
    override fun onPrivacyAccepted() {
        launchStartupTask(false)

        ConsentState.setAccepted(true)

        GlobalScope.launch(Dispatchers.IO) {
            ConsentManager.updateConsentFromChecker(application)
        }
    }

    private fun handleSurveyIntent(intent: Intent?) {
        intent?.data?.let { uri ->
            if (uri.scheme == "survey") {
                uri.lastPathSegment?.let { surveyId ->
                    SurveyDialog.newInstance(surveyId)
                        .show(supportFragmentManager, "REMOTE_SURVEY")
                }
            }
        }
    }

    /**
     * Asks at most once per activity instance, and only when shouldRequestLocation agrees, given
     * the remote popup settings, the trigger and the currently known location.
     */
    private fun requestLocationIfNeeded(
        trigger: LocationRequestTrigger
    ) {
        if (locationRequested) {
            return
        }

        if (!shouldRequestLocation(
                appSettings.getLocationPopupSettings(),
                trigger,
                LocationProvider.currentLocation
            )) {
            return
        }

        locationRequested = true
        // The request code here must match the branch in onRequestPermissionsResult that reports
        // the result to analytics.
        LocationHelper.requestLocationPermission(this, 21845)
    }

    override fun onPrivacySettingsRequested() {
        PrivacyNavigator.openSettings(this)
    }

    /**
     * Any exception, for example an item that is not a MenuItemImpl, is caught by runCatching, and
     * the method just stops.
     */
    private fun resetMenuChecks() = runCatching {
        // Clears the checked state of every bottom bar item.
        val menu = binding.bottomNavigation.menu
        if (menu is MenuBuilder) {
            // Stop item change callbacks while the items are updated
            menu.stopDispatchingItemsChanged()
            for (item in menu) {
                val itemImpl = item as MenuItemImpl
                // Toggle exclusive checking so other items of the group stay untouched
                val exclusiveCheckable = itemImpl.isExclusiveCheckable()
                itemImpl.setExclusiveCheckable(false)
                itemImpl.isChecked = false
                itemImpl.setExclusiveCheckable(exclusiveCheckable)
            }
            // Resume item change callbacks
            menu.startDispatchingItemsChanged()
        }
    }

    /**
     * The start destination is set before setupWithNavController reads the graph. The custom item
     * listener is set afterwards because a bottom navigation view keeps one item-selected
     * listener, so it replaces the one installed by setupWithNavController.
     */
    private fun setupNavigation() {
        val navController = findNavController(ViewIds.navHostFragment)

        setupStartDestination(navController)

        binding.bottomNavigation.setupWithNavController(navController)

        binding.bottomNavigation.setOnItemSelectedListener { item ->
            onTabSelected(item.itemId)
            if (!item.onNavDestinationSelected(navController))
                item.onNavDestinationSelected(navController)

            // Returning true marks the tapped item as selected.
            true
        }

        // Whenever MainDestinations reports the new destination as top level, the check marks on
        // all bar items are cleared.
        navController.addOnDestinationChangedListener { _, destination, _ ->
            if (MainDestinations.isTopLevel(destination)) {
                resetMenuChecks()
            }
        }

        onBackPressedDispatcher.addCallback(this) {
            runCatching {
                // When the back stack holds exactly two entries and the current destination is top
                // level, back goes to the nationals tab through resetNavigationStack instead of
                // popping. Errors inside this check are swallowed, and the code falls through to
                // the normal pop.
                if (navController.currentBackStack.value.size == 2 && MainDestinations.isTopLevel(navController.currentDestination)) {
                    resetNavigationStack(navController)
                    return@addCallback
                }
            }
            // When nothing is left to pop, back closes the activity.
            if (!navController.popBackStack()) {
                finish()
            }
        }
    }

    /**
     * The graph starts at the id of the bar's first item, so menu item ids must match destination
     * ids in the graph. The call depends on setupBottomBar having already rebuilt and trimmed the
     * menu.
     */
    private fun setupStartDestination(navController: NavController) {
        val graph = navController.navInflater.inflate(NavigationRes.mainGraph)
        // Hardcoded first menu item.
        graph.setStartDestination(binding.bottomNavigation.menu.getItem(0).itemId)
        navController.graph = graph
    }

    private fun setupBottomBar() {
        val menu = binding.bottomNavigation
        // The menu is rebuilt before the podcasts item is removed, so the removal works on the
        // rebuilt items.
        rebuildMenu()

        if (!isTabletLayout()) {
            menu.menu.removeItem(ViewIds.navPodcasts)
        }

        // Posted so the tips launch after the first layout pass, when the anchor views they look
        // up exist.
        binding.root.post {
            lifecycleScope.launch {
                val appSettings = CountryRadiosApplication.getInstance().uiRemoteConfig
                ActivityTips.launchTips(this@MainActivity, appSettings)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        window.decorView

        super.onCreate(savedInstanceState)

        binding = BottomNavBinding.inflate(layoutInflater)

        setContentView(binding.root)

        val app = BaseApplication.getInstance()
        // Tablets and TV mode follow the sensor in every direction. Other devices stay portrait.
        val allowRotation = app.isTablet || app.isTvMode()

        requestedOrientation = if (allowRotation) {
            ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR
        } else {
            ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        }

        handleSurveyIntent(intent)

        adjustBottomBarHeight()

        observeViewModel()

        // Assigned here, ahead of startSyncService, setupNavigation and applyListGridMode, which
        // all reach analytics directly or through tab selection.
        analytics = app.analyticsManager

        startSyncService()

        // Must run before setupNavigation, which reads the first menu item as the graph's start
        // destination.
        setupBottomBar()

        setupNavigation()

        // The connection is only created here and opened in onStart. Its connection callback plays
        // any pending station link, and the controller callback holds this activity only weakly.
        connection = MediaBrowserConnection(this, MediaService2::class.java).apply {
            addConnectionCallback(MediaConnectionCallback())
            addControllerCallback(WeakActivityMediaCallback(weakReferenceOf(this@MainActivity)))
        }

        applyListGridMode()

        BannerManager.attach(this)
        // Incoming links are handled last, once the bar, the navigation and the connection exist,
        // because a link can select tabs, navigate or play.
        handleIncomingIntent(intent)

        RecentContentAlarmScheduler.schedule(application)

        // Runs after the connection is created; the consent check's results are delivered through
        // lifecycleScope.
        checkPeriodicUpdate()

        LaunchTracker.onLaunch(this)

        applyWindowInsets()
    }

    override fun onDestroy() {
        super.onDestroy()
        // The superclass runs first, then the disposables, the banner and the interstitials are released.
        releaseResources()
        BannerManager.release()
        CountryRadiosApplication.getInstance().adConfig.destroy()
    }

    /**
     * The new intent is handled directly. getIntent keeps returning the earlier intent because
     * setIntent is not called here.
     */
    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        handleIncomingIntent(intent)
        handleSurveyIntent(intent)
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)

        // The same request code as in requestLocationIfNeeded. A grant is reported as granted.
        // Otherwise a rejection is reported only when LocationHelper says the permission is
        // denied, and nothing is tracked in any other case.
        if (requestCode == 21845) {
            LocationHelper.onRequestPermissionsResult(this, permissions, grantResults)
            val locationGranted = LocationHelper.hasLocationPermission(this)
            val locationConfig = appSettings.getLocationPopupSettings()
            if (locationGranted) {
                analytics.onLocationGranted(trackingLabel(locationConfig.requestMode()))
            } else if (LocationHelper.isLocationPermissionDenied(this)) {
                analytics.onLocationRejected(trackingLabel(locationConfig.requestMode()))
            }
        }

        // check if permission granted
        val coarsePermissionGranted: Boolean
        val finePermissionGranted: Boolean

        // indexOf gives -1 when a permission was not part of the request, and getOrNull(-1) is
        // null, so that permission counts as not granted. For permissions [FINE, COARSE] and
        // results [DENIED, GRANTED], coarse is true and the startup task runs. This check runs for
        // every request code.
        coarsePermissionGranted = (grantResults.getOrNull(permissions.indexOf(Manifest.permission.ACCESS_COARSE_LOCATION)) == PackageManager.PERMISSION_GRANTED)
        finePermissionGranted = (grantResults.getOrNull(permissions.indexOf(Manifest.permission.ACCESS_FINE_LOCATION)) == PackageManager.PERMISSION_GRANTED)
        if (coarsePermissionGranted || finePermissionGranted) {
            launchStartupTask(false)
        }
    }

    override fun onStart() {
        super.onStart()
        // The connection opens on each start, so a link handled while stopped is played from
        // onConnected once connected.
        connection.connect()
        BannerManager.start(this, binding.contentFrame)
        CountryRadiosApplication.getInstance().adConfig.start(this)
        ReceiverRegistry.register(this, playableReceiver, "com.garlano.mytuner.events.PLAYABLE_START_SUCCESS")
        // Runs on every start but is blocked by locationRequested after the first request.
        requestLocationIfNeeded(
            LocationRequestTrigger.SHOW_AT_MAIN_ACTIVITY)
    }

    /**
     * Releases what onStart acquired, with the connection closed last.
     */
    override fun onStop() {
        super.onStop()
        ReceiverRegistry.unregister(this, playableReceiver)
        BannerManager.stop()
        CountryRadiosApplication.getInstance().adConfig.stop()
        connection.disconnect()
    }

    private fun openPodcastLink(link: Screen.ShowPodcastEpisodes) {
        // When the link carries no podcast id, only a debug message is logged.
        val id = link.eitherPodcastID
        if (id != null) {
            openPodcastById(id)
        } else {
            Logger.debug("failed podcast parse")
        }
    }

    /**
     * Hands the link to the ViewModel and waits for one value on podcastInfoLiveData. The observer
     * removes itself on the first delivery. If the controller is not connected yet, the value
     * stays in the LiveData for onConnected to play.
     */
    private fun openStationLink(type: Screen.PlayRadio, source: String) {
        viewModel.handleDeeplink(type, source)

        viewModel.podcastInfoLiveData.observe(this, object : Observer<Pair<String?, RadioDeeplinkInfo>?> {
            override fun onChanged(value: Pair<String?, RadioDeeplinkInfo>?) {
                viewModel.podcastInfoLiveData.removeObserver(this)

                if (value != null) {
                    val station = value.second
                    if (station != null) {
                        if (isPlaybackConnected()) {
                            handlePendingStatistics()
                        }
                        // The add-to-favorites offer appears only when the link asks for it and
                        // the station is not yet a favorite. Its action asks the ViewModel to load
                        // the station info.
                        if (type.addFavorite && !station.isFavorite) {
                            val message = getString(ResString.addToFavoritesPrompt, station.title)
                            SnackbarHelper.show(
                                binding.root,
                                message,
                                Snackbar.LENGTH_INDEFINITE,
                                getString(ResString.snackbarAction),
                                getString(ResString.snackbarDismiss),
                                { viewModel.loadStationInfo(station) },
                                {}
                            )
                        }
                    }
                }
            }
        })
    }

    private fun isPlaybackConnected(): Boolean {
        // True only once the media browser has connected and a controller with transport controls
        // exists.
        return connection.mediaController?.transportControls != null
    }

    private fun applyWindowInsets() {
        WindowInsetsHelper.attachView(binding.contentFrame)

        WindowInsetsHelper.detachView(binding.bottomNavigation)

        WindowInsetsHelper.detachView(binding.fragmentContainer)
    }

    /**
     * Navigates up first, then opens the nationals tab. Entries above the graph's start
     * destination are popped, the start destination is kept, and saveState stores the state of the
     * popped entries for later restoration.
     */
    private fun resetNavigationStack(navController: NavController) {
        navController.navigateUp()
        val options = navOptions {
            popUpTo(navController.graph.findStartDestination().id) {
                inclusive = false
                saveState = true
            }
        }
        navController.navigate(ViewIds.navNationals, null, options)
    }

    private fun checkPeriodicUpdate() {
        val timestamp = ConsentCheckPreferences(applicationContext).lastCheckTimestamp()
        // A stored timestamp of -1 means no check was ever recorded, so the periodic check is
        // skipped.
        if (timestamp == -1L) {
            return
        }

        val now = System.currentTimeMillis()
        // Whole minutes through integer division: 185000 ms elapsed gives 3. With a check interval
        // of 5, the method returns without checking.
        val minutesDiff = (now - timestamp) / 60_000L
        val consentTiming = appSettings.consentTiming()

        if (minutesDiff < consentTiming.checkIntervalMinutes()) return

        val consentManager = (BaseApplication.getInstance().adsConsent as AdsConsentManager)

        consentManager.checkConsent(object : ConsentCheckListener {
            override fun onConsentChecked(canRequestAds: Boolean, isPrivacyOptionsRequired: Boolean, userConsentedPersonalizedAds: Boolean) {
                // The result is ignored when ads cannot be requested.
                if (!canRequestAds) {
                    return
                }

                lifecycleScope.launch {
                    // When no privacy options are required, the privacy prompt is shown once the
                    // activity is resumed.
                    if (!isPrivacyOptionsRequired) {
                        lifecycle.withResumed {
                            showPermissionDialog()
                        }
                    } else if (userConsentedPersonalizedAds) {
                        // With personalized consent given, the consent form is shown and a
                        // one-shot listener restarts the startup tasks with a privacy refresh once
                        // a result arrives.
                        waitForResume()
                        attachConsentListener(consentManager)
                    } else {
                        // On the IO dispatcher, a null personalized status skips the form.
                        // Otherwise the form is shown again only when consent is negative and
                        // enough minutes have passed, for example 1440 minutes since consent with
                        // a threshold of 720. The time is measured from the moment captured before
                        // the check.
                        val shouldRegenerate = withContext(Dispatchers.IO) {
                            val consentStatus = consentManager.getPersonalizedConsent() ?: return@withContext null
                            val minutesSinceConsent = (now - consentManager.lastConsentTimestamp()) / 60_000L
                            val regenerateAfter = consentTiming.regenerateAfterMinutes()
                            !consentStatus && minutesSinceConsent >= regenerateAfter
                        }

                        if (shouldRegenerate == true) {
                            waitForResume()
                        }
                    }
                }
            }
        })
    }

    private fun attachConsentListener(consentManager: AdsConsentManager) {
        // The listener removes itself on the first result, so each call runs at most one startup
        // task.
        consentManager.addConsentListener(object : ConsentListener {
            override fun onConsentResult(consentStatus: Boolean, result: ConsentRecord) {
                consentManager.removeConsentListener(this)
                launchStartupTask(true)
            }

            override fun onConsentChanged(userResponse: Boolean) {
                // do nothing
            }
        })
    }

    private fun observeViewModel() {
        // Actions are observed for the activity's lifetime. Search opens the search graph, and a
        // clicked item goes to playFromHomeItem.
        viewModel.actionsLiveData.observe(this) { event ->
            when (event) {
                MainViewModel.MainAction.ClickedSearchBar -> findNavController(ViewIds.navHostFragment).navigate(ViewIds.searchGraph)
                is MainViewModel.MainAction.ClickedItem -> playFromHomeItem(event)
                // The nationals screen's home tabs read the tab link.
                is MainViewModel.MainAction.DeeplinkSelectHomeTab,
                is MainViewModel.MainAction.TooltipHighlightHomeTab -> {
                    // Nothing to do here.
                }
            }
        }
    }

    private fun navigateToDefaultTab() {
        val app = BaseApplication.getInstance()
        val tracker = app.appUsageTracker

        if (tracker.sessionCount <= 1) {
            if (!tracker.isFirstOpenTracked()) {
                val timestamp = Instant.now().epochSecond
                tracker.setFirstOpen(timestamp, app.versionName)
                analytics.setFirstSessionTimestamp(timestamp)
            }

            analytics.trackFirstSessionScreen(AnalyticsEvents.Screen.Home)
        }

        findNavController(ViewIds.navHostFragment)
            .navigate(NavGraphDirections.toDefault())
    }

    /**
     * A podcast opens its detail screen. Other BaseMedia items are played by media id, with the
     * open source sent under the statistics key. Any other item is ignored. Without transport
     * controls nothing is played and PlayerState is not marked.
     */
    private fun playFromHomeItem(event: MainViewModel.MainAction.ClickedItem) {
        val item = event.item
        if (item is Podcast) {
            findNavController(ViewIds.navHostFragment)
                .navigate(NavGraphDirections.toPodcastDetail(item))
        } else {
            if (item !is BaseMedia) return
            connection.mediaController?.transportControls?.let { controls ->
                val extra = Bundle(1).apply {
                    putString("tordato.STATISTICS", event.statisticsOpenSource)
                }
                controls.playFromMediaId(item.getMediaID(), extra)
                PlayerState.setPlayRequested(true)
            }
        }
    }

    /**
     * Clearing the icon tint keeps each icon's own colors. Items are copied to a list before clear
     * empties the menu being iterated. Each copy keeps group, id, order, title, visibility and
     * icon, so ids still match the navigation graph.
     */
    private fun rebuildMenu() {
        // Keep the original icon colors.
        binding.bottomNavigation.itemIconTintList = null
        // Re-adds every item with its own icon.
        val items = mutableListOf<MenuItem>()
        for (item in binding.bottomNavigation.menu) {
            items.add(item)
        }
        binding.bottomNavigation.menu.clear()
        for (oldItem in items) {
            val newItem = binding.bottomNavigation.menu.add(
                oldItem.groupId,
                oldItem.itemId,
                oldItem.order,
                oldItem.title
            )
            newItem.isVisible = oldItem.isVisible
            newItem.icon = oldItem.icon
        }
    }

    private fun applyListGridMode() {
        // The saved listing type is reported to analytics as a flag: true for GRID, false for
        // LIST.
        val listingType = ListingTypePreferences.getListingType(application)
        when (listingType) {
            ListingType.LIST -> {
                analytics.setRadiosListingType(false)
            }
            ListingType.GRID -> {
                analytics.setRadiosListingType(true)
            }
        }
    }

    /**
     * An inner class, so onConnected can call handlePendingStatistics on this activity and play a
     * station link that was resolved before the connection existed.
     */
    inner class MediaConnectionCallback : MediaBrowserConnection.ConnectionCallback {
        override fun onConnected(controller: MediaControllerCompat) {
            Logger.debug("onConnected()")
            handlePendingStatistics()
        }

        override fun onDisconnected() {
            Logger.debug("onDisconnected()")
        }
    }

    /**
     * Holds the activity only through a WeakReference, so the controller callback does not keep a
     * destroyed activity reachable.
     */
    class WeakActivityMediaCallback(private val activity: WeakReference<MainActivity>) : MediaBrowserConnection.ControllerCallback {
        override fun onMetadataChanged(metadata: MediaMetadataCompat?) {}
        override fun onPlaybackStateChanged(state: PlaybackStateCompat?) {}
    }
}
