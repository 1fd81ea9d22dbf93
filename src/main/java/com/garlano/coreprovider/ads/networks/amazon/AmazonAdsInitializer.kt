/*
 * Sets up the Amazon ad SDK with AdMob as the mediating network, selects the Google CMP flavor
 * when consent is required, and registers 320x50 banner slot groups under the two fixed names. The
 * interstitial slot id is only stored for later readers. Legacy consent reaches the SDK only once
 * the SDK reports itself initialized.
 */
package com.garlano.coreprovider.ads.networks.amazon

import android.app.Application
import com.amazon.device.ads.AdRegistration
import com.amazon.device.ads.DTBAdNetwork
import com.amazon.device.ads.DTBAdNetworkInfo
import com.amazon.device.ads.DTBAdSize
import consent.AdsConsent

object AmazonAdsInitializer {
  const val SLOT_GROUP_BANNER = "Tordato_SlotGroup_Banners"
  const val SLOT_GROUP_BANNER_PREMIUM = "Tordato_SlotGroup_Banners_Premium"
  /**
   * Stays empty until init runs with a non-empty app key.
   */
  var SLOT_ID_INTERSTITIAL = ""
    private set

  /**
   * Initializes the Amazon ad SDK and registers the banner and interstitial slots.
   * Does nothing when [appKey] is empty.
   */
  fun init(
      application: Application,
      adsConsent: AdsConsent,
      appKey: String,
      bannerPremiumSlotId: String,
      bannerSlotId: String,
      interstitialSlotId: String) {
    // An empty key returns before any SDK call, so no slot group is registered and
    // SLOT_ID_INTERSTITIAL keeps its value.
    if (appKey.isEmpty()) {
      return
    }

    AdRegistration.enableLogging(false)
    AdRegistration.enableTesting(false)

    AdRegistration.getInstance(appKey, application)

    AdRegistration.useGeoLocation(true)

    // Declare AdMob as the mediating network
    AdRegistration.setAdNetworkInfo(DTBAdNetworkInfo(DTBAdNetwork.ADMOB))

    if (adsConsent.isConsentRequired()) {
      AdRegistration.setCMPFlavor(AdRegistration.CMPFlavor.GOOGLE_CMP)
    }

    initBannerSlotGroups(bannerPremiumSlotId, bannerSlotId)
    initInterstitialSlot(interstitialSlotId)
  }

  private fun initBannerSlotGroups(premiumSlotId: String, normalSlotId: String) {
    // Each group is registered only for a non-empty slot id, so either group may be missing.
    if (premiumSlotId.isNotEmpty()) {
      val slots = listOf(SlotInfo(320, 50, premiumSlotId))
      val slotGroup = createSlotGroup(SLOT_GROUP_BANNER_PREMIUM, slots)
      AdRegistration.addSlotGroup(slotGroup)
    }
    if (normalSlotId.isNotEmpty()) {
      val slots = listOf(SlotInfo(320, 50, normalSlotId))
      val slotGroup = createSlotGroup(SLOT_GROUP_BANNER, slots)
      AdRegistration.addSlotGroup(slotGroup)
    }
  }

  private fun createSlotGroup(name: String, slots: List<SlotInfo>): AdRegistration.SlotGroup {
    val slotGroup = AdRegistration.SlotGroup(name)
    // Each SlotInfo becomes one DTBAdSize in the group.
    slots.forEach { slotGroup.addSlot(DTBAdSize(it.width, it.height, it.slotId)) }
    return slotGroup
  }

  private fun initInterstitialSlot(interstitialSlotId: String) {
    SLOT_ID_INTERSTITIAL = interstitialSlotId
  }

  fun updateGdprConsent() {
  }

  fun updateLegacyConsent(insideGdpr: Boolean, allowPersonalized: Boolean) {
    // Consent is set only for users inside GDPR; outside it no status is sent.
    if (AdRegistration.isInitialized() && insideGdpr) {
      AdRegistration.setConsentStatus(
          if (allowPersonalized) AdRegistration.ConsentStatus.EXPLICIT_YES
          else AdRegistration.ConsentStatus.EXPLICIT_NO)
    }
  }

  data class SlotInfo(val width: Int, val height: Int, val slotId: String)
}
