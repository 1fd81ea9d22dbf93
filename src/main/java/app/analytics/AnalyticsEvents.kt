/*
 * Declares the app's whole event vocabulary as one interface. It has one method per event or user
 * property, plus the enums and the sealed class used as their parameters. It holds no logic. Every
 * method is abstract, so adding an event forces each implementation to handle it before it
 * compiles.
 */
package app.analytics

/**
 * The app's analytics events and user properties; [AnalyticsEventLogger] sends them to the trackers.
 */
interface AnalyticsEvents {
    fun dispatchStateChanged(marketingAllowed: Boolean, emailAllowed: Boolean, shareAllowed: Boolean, allowed: Boolean)

    fun setCurrentLocation(value: String)

    /**
     * The lifetime value is sent two ways: as a Long user property here, and as a Double amount
     * through sendLtv.
     */
    fun setUserLtv(ltv: Long)

    fun sendLtv(ltv: Double)

    fun onClickedNationalsTab(tabName: CharSequence)

    fun setRadiosListingType(grid: Boolean)

    fun setGdprPopupResult(userState: AnalyticsEvents.GdprUserState)

    fun setFirstSessionTimestamp(timestamp: Long)

    fun setFirstSessionVersion(versionName: String)

    /**
     * minutesAfterMidnight counts from 00:00, so 07:30 is 450 and 23:59 is 1439.
     */
    fun setAlarmTime(enabled: Boolean, minutesAfterMidnight: Int)

    fun sendSessionRates(playsRatePerSessions: Float, interstitialsCount: Long, interstitialsRate: Float, interstitialsRateLast5: Float)

    fun onStationPlayed(stationId: Long)

    fun onFirstSessionFirstClickInTopStations()

    fun onFirstSessionFirstClickInLegacyStations()

    fun onFirstSessionFirstClickInPodcasts()

    fun onFirstSessionFirstClickInWorldRadios()

    fun onFirstSessionFirstClickInCustomTab()

    /**
     * The general form of the first-click events above; the ClickPlace case carries any tab name
     * or item position.
     */
    fun onFirstSessionFirstClick(where: AnalyticsEvents.ClickPlace)

    fun trackFirstSessionScreen(screen: AnalyticsEvents.Screen)

    fun onRadioPlayStartSuccess()

    /**
     * playId and hasInternet come only with failures; the matching success call takes no
     * arguments.
     */
    fun onRadioPlayStartFailed(playId: Long, hasInternet: Boolean)

    fun onPodcastPlayStartSuccess()

    fun onPodcastPlayStartFailed(playId: Long, hasInternet: Boolean)

    fun onAddedToFavorites()

    fun onUsedAlarm()

    fun onListenedOver5Hours()

    fun onListenedOver10Hours()

    /**
     * The grant and the reject event take the same PopupBranch, so both outcomes can be split by
     * where the prompt came from.
     */
    fun onLocationGranted(branch: AnalyticsEvents.PopupBranch)

    fun onLocationRejected(branch: AnalyticsEvents.PopupBranch)

    fun onFirstSessionFirstClickSearch()

    fun onClockModeChanged(enabled: Boolean)

    fun onSubscriptionActivated()

    fun setTrackingEnabled(enabled: Boolean)

    fun onClickedNationals()

    fun onClickedRegionals()

    fun onClickedPodcasts()

    fun onClickedFavorites()

    fun onClickedWorld()

    fun onClickedListingList()

    fun onClickedListingGrid()

    fun onClickedBatteryPreference()

    fun onUsedSearch()

    fun onOpenedPlayerDetail()

    fun onFetchedRemoteConfig()

    fun onCmpPopupDisplayed()

    fun onCmpPopupRepeatedDisplayed()

    fun onCmpPopupRepeatedAccepted()

    fun onCmpPopupRepeatedRejected()

    fun onCmpChoseUnknown()

    fun onCmpChosePersonalizedAds()

    fun onCmpChoseNonPersonalizedAds()

    fun onCmpChoseLimitedAds()

    fun onViewedRegionDetail()

    fun onViewedRegionList()

    fun onViewedWorldRadiosMainTop()

    fun onViewedWorldRadiosByCountry()

    fun onViewedWorldRadiosByGenre()

    fun onViewedWorldRadiosByAnyList()

    fun onShowSuggestionsNotification()

    fun onClickedSuggestionsNotificationListen()

    fun onClickedSuggestionsNotificationPlayable(position: Int)

    fun onAdsSawInterstitial()

    fun onAdsShowInterstitialFailed()

    fun onAutoCloseInterstitialShown()

    fun onUserClosedInterstitialManually()

    fun onInterstitialAutoClosed()
    fun onConsentNotAsked()

    /**
     * Takes the permission state as free text, unlike the enum parameters used elsewhere here.
     */
    fun setLocationPermission(state: String)

    fun onAdsEnabled()

    fun onAdsDisabled()

    enum class GdprUserState { UNKNOWN, OUTSIDE_GDPR, CONSENTED, REJECTED }

    enum class PopupBranch { NO_POPUP, AFTER_PLAY, POPUP_AT_MAIN_ACTIVITY, POPUP_INSIDE_NEAR_ME }

    /**
     * Sealed, so a when expression over ClickPlace must cover every case to compile. HomeTab,
     * PodcastPlayItem and RadioPlayItem are plain classes without equals, so two instances with
     * the same value are not equal. The other cases are singletons.
     */
    sealed class ClickPlace {
        object HomeOrNationals : ClickPlace()
        class HomeTab(private val name: CharSequence) : ClickPlace() { fun tabName() = name }
        object RegionList : ClickPlace()
        object RegionListDetail : ClickPlace()
        object Podcasts : ClickPlace()
        object Favorites : ClickPlace()
        object Preferences : ClickPlace()
        object WorldTab : ClickPlace()
        object WorldByGenre : ClickPlace()
        object WorldByCountry : ClickPlace()
        object Search : ClickPlace()
        class PodcastPlayItem(private val pos: Int) : ClickPlace() { fun position() = pos }
        class RadioPlayItem(private val pos: Int) : ClickPlace() { fun position() = pos }
    }

    /**
     * The constants use class-style casing, so name() yields "Home", "Nationals" and so on.
     */
    enum class Screen { Home, Nationals, Regionals, Podcasts, Favorites, World }
}
