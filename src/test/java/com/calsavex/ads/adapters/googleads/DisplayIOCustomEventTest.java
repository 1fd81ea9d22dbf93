/*
 * Calls the banner custom event's loadBannerAd twice with the same configuration, first with the
 * controller marked uninitialized and then marked initialized. Both loads must fail with code 1.
 * The callback records each failure code, and records a success as -1, in one list.
 */
package com.calsavex.ads.adapters.googleads;

import static org.junit.Assert.assertEquals;

import android.os.Bundle;

import com.calsavex.ads.Controller;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.mediation.MediationAdLoadCallback;
import com.google.android.gms.ads.mediation.MediationBannerAd;
import com.google.android.gms.ads.mediation.MediationBannerAdCallback;
import com.google.android.gms.ads.mediation.MediationBannerAdConfiguration;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DisplayIOCustomEventTest {

    @Test
    public void loadBannerAdFailsWithCode1BeforeInitAndForAnUnknownPlacement() {
        final List<Integer> codes = new ArrayList<>();
        MediationAdLoadCallback<MediationBannerAd, MediationBannerAdCallback> callback =
                new MediationAdLoadCallback<MediationBannerAd, MediationBannerAdCallback>() {
                    @Override public MediationBannerAdCallback onSuccess(MediationBannerAd ad) {
                        codes.add(-1);
                        return null;
                    }

                    @Override public void onFailure(AdError adError) {
                        codes.add(adError.getCode());
                    }
                };
        Bundle server = new Bundle();
        // The server parameter is JSON text naming placement 9. Nothing in this test registers
        // that placement, so even the initialized load fails.
        server.putString("parameter", "{\"placementID\":\"9\"}");
        MediationBannerAdConfiguration configuration =
                new MediationBannerAdConfiguration(RuntimeEnvironment.getApplication(), server, new Bundle());

        // initialized is a field of the shared controller instance, and it is left true after this
        // test.
        Controller.getInstance().initialized = false;
        new DisplayIOCustomEvent().loadBannerAd(configuration, callback);
        Controller.getInstance().initialized = true;
        new DisplayIOCustomEvent().loadBannerAd(configuration, callback);

        // Comparing the list's text checks both codes and their order in one assert; any success
        // would show up as -1.
        assertEquals("[1, 1]", codes.toString());
    }
}
