package com.garlano.coreprovider.ads.networks.ironsource

import android.app.Activity
import com.garlano.coreprovider.consent.tcfextensions.googleac.TcfGoogleAdditionalConsent
import com.ironsource.mediationsdk.IronSource
import com.ironsource.sdk.controller.ControllerActivity

object IronSourceInitializer {
  // Google Additional Consent provider id checked for IronSource
  private const val GOOGLE_AC_PROVIDER_ID = "2878"
  /**
   * init must run before any other method, because isConfigured reads this lateinit property.
   */
  private lateinit var appKey: String

  /**
   * A blank key disables every forwarding call below.
   */
  private val isConfigured: Boolean get() = appKey.isNotBlank()

  @JvmStatic
  fun init(appKey: String) {
    this.appKey = appKey
  }

  /**
   * Forwards the activity resume to IronSource, skipping IronSource's own activity.
   */
  @JvmStatic
  fun resume(activity: Activity) {
    if (!isConfigured) return
    // IronSource's own ControllerActivity is skipped, so its lifecycle is not reported back to the
    // SDK.
    if (!isActivityFromIronSource(activity)) IronSource.onResume(activity)
  }

  /**
   * Forwards the activity pause to IronSource, skipping IronSource's own activity.
   */
  @JvmStatic
  fun pause(activity: Activity) {
    if (!isConfigured) return
    if (!isActivityFromIronSource(activity)) IronSource.onPause(activity)
  }

  /**
   * Lets the Ad Network know about the user's consent from the Google Additional Consent data.
   *
   * @param additionalConsent Object containing consent attributes
   */
  @JvmStatic
  fun updateGdprConsent(additionalConsent: TcfGoogleAdditionalConsent) {
    if (!isConfigured) return
    // Consent is true only when the user agreed to the provider id above in the Additional Consent
    // data.
    IronSource.setConsent(additionalConsent.hasUserConsented(GOOGLE_AC_PROVIDER_ID))
  }

  /**
   * Lets the Ad Network know whether personalized ads are allowed.
   */
  fun updateLegacyConsent(allowPersonalized: Boolean) {
    if (!isConfigured) return
    IronSource.setConsent(allowPersonalized)
  }

  private fun isActivityFromIronSource(activity: Activity): Boolean {
    // IronSource's own activity
    return activity is ControllerActivity
  }
}
