/*
 * Turns app-level analytics callbacks into named events and user properties, and sends each one to
 * every tracker in the services list. Most methods write a line through Logger, then pass the
 * tracker list to AnalyticsSender with either an event name (sometimes with a Bundle of
 * parameters) or a property name and value. Consent changes and the interstitial monitoring calls
 * skip AnalyticsSender and go straight to each tracker. Before sending, values are turned into
 * strings: booleans become fixed words, enums become mapped or constant names, rates become
 * quarter ranges and alarm times become ten-minute windows. The class holds no mutable state, so
 * no call order is needed between methods.
 */
package app.analytics

import analytics.AnalyticsTracker
import android.os.Bundle
import androidx.core.os.bundleOf
import logging.Logger
import java.util.Locale
import kotlin.math.absoluteValue

/**
 * Keeps only the tracker list given at construction. Each override that reaches a send writes to
 * all of services, in list order, either through AnalyticsSender or by calling each tracker
 * itself.
 */
internal class AnalyticsEventLogger(
  private val services: List<AnalyticsTracker>
) : AnalyticsEvents {

  override fun dispatchStateChanged(
    marketingAllowed: Boolean,
    emailAllowed: Boolean,
    shareAllowed: Boolean,
    allowed: Boolean
  ) {
    // Forwards the four consent flags unchanged to each tracker's setConsent, with no logging and
    // no AnalyticsSender step.
    services.forEach { service ->
      service.setConsent(marketingAllowed, emailAllowed, shareAllowed, allowed)
    }
  }

  override fun setCurrentLocation(value: String) {
    // An empty location sends no property update at all, instead of an empty value.
    if (value.isEmpty()) return
    AnalyticsSender.setProperty(services, "CURRENT_LOCATION", value)
  }

  /**
   * Sends the Long as its decimal string, so 1500 becomes "1500".
   */
  override fun setUserLtv(ltv: Long) {
    AnalyticsSender.setProperty(services, "USER_LTV", ltv.toString())
  }

  override fun sendLtv(ltv: Double) {
    // Writes the same USER_LTV property as setUserLtv but from a Double, so the text always has a
    // decimal part: 12.5 becomes "12.5" and 3.0 becomes "3.0".
    AnalyticsSender.setProperty(services, "USER_LTV", ltv.toString())
  }

  override fun onClickedNationalsTab(tabName: CharSequence) {
    // The name is truncated once and used for both the log line and the event parameter, so both
    // carry the same text.
    val truncated = tabName.truncateTabName()
    Logger.log("clickedNationalsTab() => $truncated")
    val bundle = Bundle()
    bundle.putCharSequence("TAB_NAME", truncated)
    AnalyticsSender.sendEventWithParams(services, "V2_CLICKED_HOME_TAB", bundle)
  }

  override fun setRadiosListingType(grid: Boolean) {
    // The boolean is sent as one of two fixed words rather than "true" or "false".
    val type = if (grid) "GRID" else "LIST"
    AnalyticsSender.setProperty(services, "RADIOS_LISTING_TYPE", type)
  }

  override fun setGdprPopupResult(userState: AnalyticsEvents.GdprUserState) {
    Logger.log("setGdprAllowPersonalizedAds => $userState")
    // Each GdprUserState maps to an explicit string instead of the constant's name, so renaming a
    // constant leaves the reported value unchanged. Because this when is an expression, every
    // state needs an arm.
    val valueString = when (userState) {
      AnalyticsEvents.GdprUserState.UNKNOWN -> "UNKNOWN"
      AnalyticsEvents.GdprUserState.OUTSIDE_GDPR -> "OUTSIDE_GDPR"
      AnalyticsEvents.GdprUserState.CONSENTED -> "CONSENTED"
      AnalyticsEvents.GdprUserState.REJECTED -> "REJECTED"
    }
    AnalyticsSender.setProperty(services, "GDPR_POPUP_RESULT", valueString)
  }

  override fun setFirstSessionTimestamp(timestamp: Long) {
    // The timestamp is sent as the raw decimal number, with no formatting or unit conversion here.
    AnalyticsSender.setProperty(services, "FIRST_SESSION_TIMESTAMP", timestamp.toString())
  }

  override fun setFirstSessionVersion(versionName: String) {
    AnalyticsSender.setProperty(services, "FIRST_SESSION_VERSION", versionName)
  }

  override fun setAlarmTime(enabled: Boolean, minutesAfterMidnight: Int) {
    // Only minutes inside one day, 0 through 1439, are reported; negative values or values of 1440
    // and above send nothing.
    if (minutesAfterMidnight !in 0..<1440) return
    // The status string is also the property name, so enabled and disabled alarms are stored under
    // two different properties.
    val status = if (enabled) "ALARM_TIME_ENABLED" else "ALARM_TIME_DISABLED"
    val hour = minutesAfterMidnight / 60
    val minute = minutesAfterMidnight % 60
    // Integer division floors the minute to its ten-minute block. For example, 605 minutes gives
    // hour 10, minute 5, rounded minute 0, and the value "10:00-10:09".
    val roundedMinute = minute / 10 * 10
    // Locale.ROOT keeps plain ASCII digits and zero padding whatever the device locale is.
    val startTime = String.format(Locale.ROOT, "%02d:%02d", hour, roundedMinute)
    // The end of the window is the block start plus 9, so 1439 minutes gives "23:50-23:59" and the
    // minute never goes past 59.
    val endTime = String.format(Locale.ROOT, "%02d:%02d", hour, roundedMinute + 9)
    val value = "${startTime}-${endTime}"
    AnalyticsSender.setProperty(services, status, value)
  }

  override fun sendSessionRates(
    playsRatePerSessions: Float,
    interstitialsCount: Long,
    interstitialsRate: Float,
    interstitialsRateLast5: Float
  ) {
    // The interstitial count is sent exactly, but the three rates go through formatRate and reach
    // trackers only as quarter-width ranges.
    AnalyticsSender.setProperty(services, "plays_sessions_rate", formatRate(playsRatePerSessions))
    AnalyticsSender.setProperty(services, "interstitials_count", interstitialsCount.toString())
    AnalyticsSender.setProperty(services, "interstitials_rate", formatRate(interstitialsRate))
    AnalyticsSender.setProperty(services, "interstitial_rate_last_5", formatRate(interstitialsRateLast5))
  }

  // Buckets the fractional part of the rate into quarter ranges.
  fun formatRate(rate: Float): String {
    // Splits the rate into its absolute fractional part and the whole part left after removing it.
    // For example, 2.6 gives a fraction of about 0.6 and a whole of 2, which falls in "2.50 to
    // 2.74".
    val fraction = (rate % 1).absoluteValue
    val whole = (rate - fraction).toInt()
    if (fraction in 0f..<0.25f) return "$whole.00 to $whole.24"
    if (fraction in 0.25f..<0.50f) return "$whole.25 to $whole.49"
    if (fraction in 0.50f..<0.75f) return "$whole.50 to $whole.74"
    if (fraction >= 0.75f) return "$whole.75 to $whole.99"
    // Reached only when the fraction is NaN, which happens for NaN or infinite rates, because
    // every real fraction in 0 up to 1 matches one of the ranges above. The raw value is then sent
    // as text.
    return rate.toString()
  }

  override fun onStationPlayed(stationId: Long) {
    Logger.log("stationPlayed()")
    val bundle = Bundle()
    // The station id goes out as a string parameter, not a number.
    bundle.putString("STATION_ID", stationId.toString())
    AnalyticsSender.sendEventWithParams(services, "PLAYED_STATION", bundle)
  }

  /**
   * The first-click methods that follow differ only in their event name and log text, and none of
   * them carries parameters.
   */
  override fun onFirstSessionFirstClickInTopStations() {
    Logger.log("firstSessionFirstClickInTopStations()")
    AnalyticsSender.sendEvent(services, "FIRST_CLICK_PLAY_ITEM")
  }

  override fun onFirstSessionFirstClickInLegacyStations() {
    Logger.log("firstSessionFirstClickInLegacyStations()")
    AnalyticsSender.sendEvent(services, "FIRST_CLICK_PLAY_ITEM_LOCALS")
  }

  override fun onFirstSessionFirstClickInPodcasts() {
    Logger.log("firstSessionFirstClickInPodcasts()")
    AnalyticsSender.sendEvent(services, "FIRST_CLICK_PLAY_ITEM_PODCASTS")
  }

  override fun onFirstSessionFirstClickInWorldRadios() {
    Logger.log("firstSessionFirstClickInLegacyStations()")
    AnalyticsSender.sendEvent(services, "FIRST_CLICK_PLAY_ITEM_WORLD_RADIOS")
  }

  override fun onFirstSessionFirstClickInCustomTab() {
    Logger.log("firstSessionFirstClickInCustomTab()")
    AnalyticsSender.sendEvent(services, "FIRST_CLICK_PLAY_ITEM_CUSTOM_TAB")
  }

  override fun trackFirstSessionScreen(screen: AnalyticsEvents.Screen) {
    Logger.log("firstSessionScreen: $screen")
    val bundle = Bundle()
    // Uses the enum constant's name as the SCREEN value, so renaming a Screen constant changes
    // what trackers receive.
    bundle.putString("SCREEN", screen.name)
    AnalyticsSender.sendEventWithParams(services, "FIRST_SESSION_SCREEN", bundle)
  }

  override fun onFirstSessionFirstClick(where: AnalyticsEvents.ClickPlace) {
    Logger.log("firstSessionAnyClick: $where")
    // The HomeTab arm includes the tab name taken from the click place. This when is an
    // expression, so every ClickPlace kind needs an arm.
    val whereString = when (where) {
      AnalyticsEvents.ClickPlace.HomeOrNationals -> "Home or Nationals"
      is AnalyticsEvents.ClickPlace.HomeTab -> "Home tab: ${where.tabName()}"
      AnalyticsEvents.ClickPlace.RegionList -> "Region List"
      AnalyticsEvents.ClickPlace.RegionListDetail -> "Region List Detail"
      AnalyticsEvents.ClickPlace.Podcasts -> "Podcasts"
      AnalyticsEvents.ClickPlace.Favorites -> "Favorites"
      AnalyticsEvents.ClickPlace.Preferences -> "Preferences"
      AnalyticsEvents.ClickPlace.WorldTab -> "World tab"
      AnalyticsEvents.ClickPlace.WorldByGenre -> "World by Genre"
      AnalyticsEvents.ClickPlace.WorldByCountry -> "World by Country"
      AnalyticsEvents.ClickPlace.Search -> "Search"
      is AnalyticsEvents.ClickPlace.PodcastPlayItem -> "Podcast play item"
      is AnalyticsEvents.ClickPlace.RadioPlayItem -> "Radio play item"
    }
    // Only the two play-item kinds carry a position; every other click place yields null and skips
    // the play event.
    val position = when (where) {
      is AnalyticsEvents.ClickPlace.PodcastPlayItem -> where.position()
      is AnalyticsEvents.ClickPlace.RadioPlayItem -> where.position()
      else -> null
    }
    // A play-item click sends two events, FIRST_SESSION_PLAY before FIRST_SESSION_CLICK; every
    // other place sends only the click event.
    if (position != null) {
      Logger.log("firstSession play position: $position")
      AnalyticsSender.sendEventWithParams(services, "FIRST_SESSION_PLAY", bundleOf("FIRST_SESSION_PLAY_POSITION" to position))
    }
    AnalyticsSender.sendEventWithParams(services, "FIRST_SESSION_CLICK", bundleOf("FIRST_SESSION_CLICK_WHERE" to whereString))
  }

  /**
   * Success events carry no parameters, while the matching failure methods add HAS_INTERNET.
   */
  override fun onRadioPlayStartSuccess() {
    Logger.log("radioPlayStartSuccess()")
    AnalyticsSender.sendEvent(services, "V3_RADIO_PLAY_SUCCESS")
  }

  override fun onRadioPlayStartFailed(playId: Long, hasInternet: Boolean) {
    Logger.log("radioPlayStartFailed()")
    // The connectivity flag is sent as the text "true" or "false", not as a boolean.
    val bundle = bundleOf("HAS_INTERNET" to hasInternet.toString())
    AnalyticsSender.sendEventWithParams(services, "V3_RADIO_PLAY_FAILED", bundle)
  }

  override fun onPodcastPlayStartSuccess() {
    Logger.log("podcastPlayStartSuccess()")
    AnalyticsSender.sendEvent(services, "V3_PODCAST_PLAY_SUCCESS")
  }

  override fun onPodcastPlayStartFailed(playId: Long, hasInternet: Boolean) {
    Logger.log("podcastPlayStartFailed()")
    val bundle = bundleOf("HAS_INTERNET" to hasInternet.toString())
    AnalyticsSender.sendEventWithParams(services, "V3_PODCAST_PLAY_FAILED", bundle)
  }

  override fun onAddedToFavorites() {
    Logger.log("addedToFavorites()")
    AnalyticsSender.sendEvent(services, "V2_ADDED_TO_FAVORITES")
  }

  override fun onUsedAlarm() {
    Logger.log("usedAlarm()")
    AnalyticsSender.sendEvent(services, "V2_USED_ALARM")
  }

  override fun onListenedOver5Hours() {
    Logger.log("listenedOver5Hours()")
    AnalyticsSender.sendEvent(services, "V2_LISTENED_OVER_5_HOURS")
  }

  override fun onListenedOver10Hours() {
    Logger.log("listenedOver10Hours()")
    AnalyticsSender.sendEvent(services, "V2_LISTENED_OVER_10_HOURS")
  }

  override fun onLocationGranted(branch: AnalyticsEvents.PopupBranch) {
    // The event name is the prefix plus one suffix per branch, which gives four granted events.
    // Some suffixes differ from the constant names, for example POPUP_AT_MAIN_ACTIVITY becomes
    // POPUP_MAIN_ACTIVITY.
    val eventSuffix = when (branch) {
      AnalyticsEvents.PopupBranch.NO_POPUP -> "NO_POPUP"
      AnalyticsEvents.PopupBranch.POPUP_AT_MAIN_ACTIVITY -> "POPUP_MAIN_ACTIVITY"
      AnalyticsEvents.PopupBranch.POPUP_INSIDE_NEAR_ME -> "POPUP_NEAR_ME"
      AnalyticsEvents.PopupBranch.AFTER_PLAY -> "AFTER_PLAY"
    }
    AnalyticsSender.sendEvent(services, "LOCATION_GRANTED_$eventSuffix")
  }

  override fun onLocationRejected(branch: AnalyticsEvents.PopupBranch) {
    // Repeats the suffix mapping from onLocationGranted, so a new PopupBranch needs an arm in both
    // places to keep the event names matched.
    val eventSuffix = when (branch) {
      AnalyticsEvents.PopupBranch.NO_POPUP -> "NO_POPUP"
      AnalyticsEvents.PopupBranch.POPUP_AT_MAIN_ACTIVITY -> "POPUP_MAIN_ACTIVITY"
      AnalyticsEvents.PopupBranch.POPUP_INSIDE_NEAR_ME -> "POPUP_NEAR_ME"
      AnalyticsEvents.PopupBranch.AFTER_PLAY -> "AFTER_PLAY"
    }
    AnalyticsSender.sendEvent(services, "LOCATION_REJECTED_$eventSuffix")
  }

  override fun onFirstSessionFirstClickSearch() {
    Logger.log("firstSessionFirstClickSearch()")
    AnalyticsSender.sendEvent(services, "FIRST_CLICK_SEARCH")
  }

  override fun onClockModeChanged(enabled: Boolean) {
    Logger.log("changedClockModeSetting($enabled)")
    // Each setting value becomes its own event name instead of a parameter on one shared event.
    val clockModeStatus = if (enabled) "CLOCK_MODE_ENABLED" else "CLOCK_MODE_DISABLED"
    AnalyticsSender.sendEvent(services, clockModeStatus)
  }

  override fun onSubscriptionActivated() {
    Logger.log("subscriptionActivated()")
    AnalyticsSender.sendEvent(services, "V2_SUBSCRIPTION_ACTIVATED")
  }

  override fun setTrackingEnabled(enabled: Boolean) {
    Logger.log("changedTrackingSetting($enabled)")
    // As with clock mode, the new tracking setting becomes the event name itself.
    val trackingStatus = if (enabled) "TRACKING_ENABLED" else "TRACKING_DISABLED"
    AnalyticsSender.sendEvent(services, trackingStatus)
  }

  override fun onClickedNationals() {
    Logger.log("clickedNationals()")
    AnalyticsSender.sendEvent(services, "V2_CLICKED_NATIONALS")
  }

  override fun onClickedRegionals() {
    Logger.log("clickedRegionals()")
    AnalyticsSender.sendEvent(services, "V2_CLICKED_REGIONALS")
  }

  override fun onClickedPodcasts() {
    Logger.log("clickedPodcasts()")
    AnalyticsSender.sendEvent(services, "V2_CLICKED_PODCASTS")
  }

  override fun onClickedFavorites() {
    Logger.log("clickedFavorites()")
    AnalyticsSender.sendEvent(services, "V2_CLICKED_FAVORITES")
  }

  override fun onClickedWorld() {
    Logger.log("clickedWorld()")
    AnalyticsSender.sendEvent(services, "V2_CLICKED_WORLD")
  }

  override fun onClickedListingList() {
    Logger.log("clickedListingList()")
    AnalyticsSender.sendEvent(services, "V2_CLICKED_LISTING_LIST")
  }

  override fun onClickedListingGrid() {
    Logger.log("clickedListingGrid()")
    AnalyticsSender.sendEvent(services, "V2_CLICKED_LISTING_GRID")
  }

  override fun onClickedBatteryPreference() {
    Logger.log("clickedBatteryPreference()")
    AnalyticsSender.sendEvent(services, "V2_BATTERY_PREFERENCE_CLICKED")
  }

  override fun onUsedSearch() {
    Logger.log("usedSearch()")
    AnalyticsSender.sendEvent(services, "V2_USED_SEARCH")
  }

  override fun onOpenedPlayerDetail() {
    Logger.log("openedPlayerDetail()")
    AnalyticsSender.sendEvent(services, "OPENED_PLAYER_DETAIL")
  }

  override fun onFetchedRemoteConfig() {
    Logger.log("fetchedRemoteConfigParams()")
    AnalyticsSender.sendEvent(services, "FETCHED_REMOTE_CONFIG_DATA")
  }

  override fun onCmpPopupDisplayed() {
    Logger.log("cmpPopupDisplayed()")
    AnalyticsSender.sendEvent(services, "CMP_CONSENT_SHOW_POPUP")
  }

  override fun onCmpPopupRepeatedDisplayed() {
    Logger.log("cmpPopupRepeatedDisplayed()")
    AnalyticsSender.sendEvent(services, "CMP_CONSENT_SHOW_REPOPUP")
  }

  override fun onCmpPopupRepeatedAccepted() {
    Logger.log("cmpPopupRepeatedAccepted()")
    AnalyticsSender.sendEvent(services, "CMP_CONSENT_ACCEPTED_REPOPUP")
  }

  override fun onCmpPopupRepeatedRejected() {
    Logger.log("cmpPopupRepeatedRejected()")
    AnalyticsSender.sendEvent(services, "CMP_CONSENT_REJECTED_REPOPUP")
  }

  override fun onCmpChoseUnknown() {
    Logger.log("cmpChoseUnknown")
    AnalyticsSender.sendEvent(services, "CMP_UNKNOWN")
  }

  override fun onCmpChosePersonalizedAds() {
    Logger.log("cmpChosePersonalizedAds")
    AnalyticsSender.sendEvent(services, "CMP_ALLOW_PERSONALIZED_ADS")
  }

  override fun onCmpChoseNonPersonalizedAds() {
    Logger.log("cmpChoseNonPersonalizedAds")
    AnalyticsSender.sendEvent(services, "CMP_NON_PERSONALIZED_ADS")
  }

  override fun onCmpChoseLimitedAds() {
    Logger.log("cmpChoseLimitedAds")
    AnalyticsSender.sendEvent(services, "CMP_LIMITED_ADS")
  }

  override fun onViewedRegionDetail() {
    Logger.log("viewedRegionDetail()")
    AnalyticsSender.sendEvent(services, "V2_VIEWED_REGION_DETAIL")
  }

  override fun onViewedRegionList() {
    Logger.log("viewedRegionList()")
    AnalyticsSender.sendEvent(services, "V2_VIEWED_REGION_LIST")
  }

  override fun onViewedWorldRadiosMainTop() {
    Logger.log("viewedWorldRadiosMainTop()")
    AnalyticsSender.sendEvent(services, "V2_VIEWED_WORLD_MAIN_TOP")
  }

  override fun onViewedWorldRadiosByCountry() {
    Logger.log("viewedWorldRadiosByCountry()")
    AnalyticsSender.sendEvent(services, "V2_VIEWED_WORLD_BY_COUNTRY")
  }

  override fun onViewedWorldRadiosByGenre() {
    Logger.log("viewedWorldRadiosByGenre()")
    AnalyticsSender.sendEvent(services, "V2_VIEWED_WORLD_BY_GENRE")
  }

  override fun onViewedWorldRadiosByAnyList() {
    Logger.log("viewedWorldRadiosByAnyList()")
    AnalyticsSender.sendEvent(services, "V2_VIEWED_WORLD_RADIOS_BY_X_LIST")
  }

  override fun onShowSuggestionsNotification() {
    Logger.log("showSuggestionsNotification()")
    AnalyticsSender.sendEvent(services, "NOTIF_SUGGESTED_SHOW_NOTIFICATION")
  }

  override fun onClickedSuggestionsNotificationListen() {
    Logger.log("clickedSuggestionsNotificationListen()")
    AnalyticsSender.sendEvent(services, "NOTIF_SUGGESTED_LISTEN")
  }

  override fun onClickedSuggestionsNotificationPlayable(position: Int) {
    Logger.log("clickedSuggestionsNotificationPlayable()")
    // Positions 1 to 4 keep their own event, and any other value, including 0 or a negative, goes
    // to NOTIF_SUGGESTED_PLAY_0. So only five event names can come from this method.
    val safePosition = if (position !in 1..4) 0 else position
    AnalyticsSender.sendEvent(services, "NOTIF_SUGGESTED_PLAY_$safePosition")
  }

  override fun onAdsSawInterstitial() {
    Logger.log("adsSawInterstitial()")
    AnalyticsSender.sendEvent(services, "ADS_SAW_INTERSTITIAL")
  }

  override fun onAdsShowInterstitialFailed() {
    Logger.log("adsShowInterstitialFailed()")
    AnalyticsSender.sendEvent(services, "ADS_SHOW_INTERSTITIAL_FAILED")
  }

  override fun onAutoCloseInterstitialShown() {
    Logger.log("beganShowingAutoCloseInterstitial()")
    // Unlike most methods here, the three interstitial monitor calls pass the event name to each
    // tracker's trackEvent directly instead of going through AnalyticsSender.
    services.forEach { service ->
      service.trackEvent("MONITOR_INTERSTITIAL_SHOWN")
    }
  }

  override fun onUserClosedInterstitialManually() {
    Logger.log("userClosedInterstitialManually()")
    services.forEach { service ->
      service.trackEvent("MONITOR_INTERSTITIAL_CLOSED_BY_USER")
    }
  }

  override fun onInterstitialAutoClosed() {
    Logger.log("autoClosedInterstitial()")
    services.forEach { service ->
      service.trackEvent("MONITOR_INTERSTITIAL_AUTO_CLOSED")
    }
  }

  override fun onConsentNotAsked() {
    Logger.log("consentNotAsked()")
    AnalyticsSender.sendEvent(services, "CMP_CONSENT_NOT_ASKED")
  }

  override fun setLocationPermission(state: String) {
    // The state string is sent exactly as given, with no empty check, unlike setCurrentLocation.
    AnalyticsSender.setProperty(services, "LOCATION_PERMISSION", state)
  }

  override fun onAdsEnabled() {
    Logger.log("adsEnabled()")
    AnalyticsSender.sendEvent(services, "ADS_ENABLED")
  }

  override fun onAdsDisabled() {
    Logger.log("adsDisabled()")
    AnalyticsSender.sendEvent(services, "ADS_DISABLED")
  }

  /**
   * Returns the sequence unchanged when its length is at most maxLength; a longer name is sliced
   * from index 0 through maxLength inclusive.
   */
  fun CharSequence.truncateTabName(): CharSequence {
    val maxLength = 100
    return if (length > maxLength) slice(0..maxLength) else this
  }
}
