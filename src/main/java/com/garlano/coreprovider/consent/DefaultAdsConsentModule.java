/*
 * Wraps the Google consent SDK's ConsentInformation behind the app's ads consent module. The
 * constructor gets the SDK instance, stores it in the shared information field and starts an
 * asynchronous consent-info update for the given publisher ID. The EEA check reads the SDK's
 * location flag, and the accept and reject callbacks store a personalized or non-personalized
 * status in the same instance.
 */
package com.garlano.coreprovider.consent;

import android.content.Context;
import android.util.Log;

import com.garlano.coreprovider.test.AdMobTestDevices;
import com.google.ads.consent.ConsentInfoUpdateListener;
import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;
import com.google.ads.consent.DebugGeography;

public class DefaultAdsConsentModule extends AdsConsentModule {
    /**
     * The tag is taken from the parent class, so log lines from this subclass appear under
     * AdsConsentModule's simple name.
     */
    private static final String TAG = AdsConsentModule.class.getSimpleName();
    private ConsentInformation information;

    public DefaultAdsConsentModule(Context context, String admobPublisherId) {
        super(context);
        information = ConsentInformation.getInstance(context);
        // Both listener callbacks only log; no field here changes when the update succeeds or
        // fails.
        information.requestConsentInfoUpdate(new String[]{admobPublisherId}, new ConsentInfoUpdateListener() {
            @Override
            public void onConsentInfoUpdated(ConsentStatus consentStatus) {
                Log.d(TAG, "Updated ConsentInfo");
            }

            @Override
            public void onFailedToUpdateConsentInfo(String errorDescription) {
                Log.e(TAG, "Failed to update ConsentInfo: "+errorDescription);
            }
        });
    }

    @SuppressWarnings("unused")
    private void testConsentGeography(Context context) {
        for (String deviceId : AdMobTestDevices.INSTANCE.getTestDevices()) {
            information.addTestDevice(deviceId);
        }

        information.setDebugGeography(DebugGeography.DEBUG_GEOGRAPHY_NOT_EEA); //<-- doesn't trigger consent
    }

    @Override
    public boolean isUserInsideEea() {
        try {
            // Any Throwable, Errors included, falls back to true, so a failed lookup treats the
            // user as inside the EEA or of unknown location.
            return information.isRequestLocationInEeaOrUnknown();
        } catch (Throwable e) {
            return true;
        }
    }

    @Override
    public void onConsentAccepted() {
        information.setConsentStatus(ConsentStatus.PERSONALIZED);
    }

    @Override
    public void onConsentRejected() {
        information.setConsentStatus(ConsentStatus.NON_PERSONALIZED);
    }
}
