package p.haeg.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.os.Looper;

import com.appharbr.sdk.configuration.AHSdkConfiguration;
import com.appharbr.sdk.engine.AdResult;
import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.AdStateResult;
import com.appharbr.sdk.engine.AppHarbr;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppHarbrInitTest {

    @After
    public void stop() {
        ConfigSynchronizerKt.cancelSynchronization();
    }

    /**
     * Without the internet permission no config is fetched: the stores fall back to what they
     * hold, the first sync round still completes the init, and the adapters of the SDKs on the
     * class path are registered; an interstitial handed to the facade is then tracked.
     */
    @Test
    public void initCompletesOfflineAndRegistersAds() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).denyPermissions(Manifest.permission.INTERNET);

        AppHarbr.initialize(app, new AHSdkConfiguration.Builder("test-key").build(), null);

        long deadline = System.currentTimeMillis() + 10_000;
        while (!AdSdkManager.INSTANCE.getInitInProgress().get() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(AdSdkManager.INSTANCE.getInitInProgress().get());
        assertFalse(AdSdkManager.INSTANCE.getInitFailed().get());
        assertFalse(AppHarbr.isInitialized());
        assertTrue(AdapterVersionManager.INSTANCE.getAdapters().containsKey(AdSdk.APPLOVIN));

        Object ad = new Object();
        Object loadCallback = new Object();
        assertSame(loadCallback, AppHarbr.addInterstitial(AdSdk.ADMOB, ad, loadCallback, null));
        AdResult result = AppHarbr.getInterstitialResult(ad);
        assertEquals(AdStateResult.UNKNOWN, result.getAdStateResult());
        assertSame(result, AppHarbr.getInterstitialResult(ad));
    }
}
