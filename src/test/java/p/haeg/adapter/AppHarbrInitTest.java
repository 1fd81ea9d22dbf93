/*
 * Drives a full AppHarbr initialisation under Robolectric, then an AdMob interstitial load through
 * the SDK's facade. Work from the init and from the load only runs when the main looper is idled,
 * so both waits poll while idling it. The After hook cancels the config synchronisation, so it
 * does not keep running into later tests. PlaceholderAds' fill flag decides whether
 * InterstitialAd.load delivers an ad, and getLastAd returns that ad.
 */
package p.haeg.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.os.Looper;

import com.appharbr.sdk.configuration.AHSdkConfiguration;
import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.AdStateResult;
import com.appharbr.sdk.engine.AppHarbr;
import com.appharbr.sdk.engine.mediators.admob.interstitial.AHAdMobInterstitialAd;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.ads.PlaceholderAds;

@RunWith(RobolectricTestRunner.class)
public class AppHarbrInitTest {

    @After
    public void stop() {
        // Without this, the sync loop started by the init would carry on into the next test.
        ConfigSynchronizerKt.cancelSynchronization();
    }

    /**
     * Without the internet permission no config is fetched: the stores fall back to what they
     * hold, the first sync round still completes the init, and the adapters of the SDKs on the
     * class path are registered; an interstitial handed to the facade then loads through the
     * engine's AdMob adapter, which passes the ad on to the app's callback and to its handle.
     */
    @Test
    public void initCompletesOfflineAndRegistersAds() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).denyPermissions(Manifest.permission.INTERNET);

        // The third argument is null. Completion is observed through AdSdkManager's flags, not
        // through a callback.
        AppHarbr.initialize(app, new AHSdkConfiguration.Builder("test-key").build(), null);

        // Polls for up to 10 s, idling the main looper every 20 ms, until initInProgress is set.
        // The extra idle after the loop runs anything posted during the last sleep.
        long deadline = System.currentTimeMillis() + 10_000;
        while (!AdSdkManager.INSTANCE.getInitInProgress().get() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();

        // After the first sync round the expected state is initInProgress set and initFailed
        // clear, while isInitialized is still false even though the adapters are already
        // registered.
        assertTrue(AdSdkManager.INSTANCE.getInitInProgress().get());
        assertFalse(AdSdkManager.INSTANCE.getInitFailed().get());
        assertFalse(AppHarbr.isInitialized());
        // An adapter keyed by AdSdk.APPLOVIN shows that the adapters of the SDKs on the test class
        // path were registered.
        assertTrue(AdapterVersionManager.INSTANCE.getAdapters().containsKey(AdSdk.APPLOVIN));

        AHAdMobInterstitialAd ad = new AHAdMobInterstitialAd();
        List<InterstitialAd> loaded = new ArrayList<>();
        InterstitialAdLoadCallback appCallback = new InterstitialAdLoadCallback() {
            @Override
            public void onAdLoaded(InterstitialAd interstitialAd) {
                loaded.add(interstitialAd);
            }
        };
        // addInterstitial returns a new callback rather than the app's own, and that returned
        // callback, not appCallback, is the one that must be passed to InterstitialAd.load.
        InterstitialAdLoadCallback callback = AppHarbr.addInterstitial(AdSdk.ADMOB, ad, appCallback, null);
        assertNotSame(appCallback, callback);
        // Fill is switched on only around the load call and reset in finally, so the flag cannot
        // leak into other tests. The ad still arrives asynchronously, hence the following poll.
        PlaceholderAds.setFill(true);
        try {
            InterstitialAd.load(app, "unit", new AdRequest.Builder().build(), callback);
        } finally {
            PlaceholderAds.setFill(false);
        }
        deadline = System.currentTimeMillis() + 10_000;
        while (loaded.isEmpty() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // The very same ad instance reaches both the app's callback and the handle.
        assertSame(PlaceholderAds.getLastAd(), loaded.get(0));
        assertSame(loaded.get(0), ad.getAdMobInterstitialAd());
        // The verdict is that of the engine's handler of the ad's network, under the handle the ad
        // was registered with: unknown, as nothing of the ad has been checked.
        assertEquals(AdStateResult.UNKNOWN, AppHarbr.getInterstitialResult(ad).getAdStateResult());
    }
}
