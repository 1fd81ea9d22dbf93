/*
 * Checks that FyberRewardedFactory picks its adapter from what the loaded ad holds. An
 * InneractiveFullscreenUnitController in a field leads to FyberRewardedVastAdapter, and anything
 * else leads to FyberRewardedAdapter2. LocalStorage is opened from the Robolectric application
 * before each test, ahead of any adapter creation.
 */
package p.haeg.adapter;

import static org.junit.Assert.assertTrue;

import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.adformat.AdFormat;
import com.fyber.inneractive.sdk.external.InneractiveFullscreenUnitController;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FyberRewardedFactoryTest {

    /**
     * The field is declared as Object, so the factory's choice can only rest on the runtime type
     * of the value it holds.
     */
    static class LoadedAd {
        final Object unit;

        LoadedAd(Object unit) {
            this.unit = unit;
        }
    }

    @Before
    public void openStorage() {
        LocalStorage.getInstance(RuntimeEnvironment.getApplication());
    }

    /**
     * Wraps the ad as a Fyber rewarded ad on unit-1 with a fresh reporter and an event bus on a
     * new scope. The ad is passed both inside MediatorExtraData and on its own, and the three
     * trailing arguments are null.
     */
    private MediatedAd createAdapter(Object ad) {
        AdNetworkParams params = new AdNetworkParams(new AdVerificationReporter(),
                new MediatorExtraData(AdSdk.FYBER, ad, AdFormat.REWARDED, "unit-1"), ad,
                new EventBus(DispatcherHolder.INSTANCE.createScope()), null, null, null);
        return new FyberRewardedFactory().createAdapter(params);
    }

    @Test
    public void adHoldingAFullscreenControllerGetsTheVastAdapterOtherAdsTheMraidOne() {
        LoadedAd vastAd = new LoadedAd(new InneractiveFullscreenUnitController());
        LoadedAd mraidAd = new LoadedAd("html");

        assertTrue(createAdapter(vastAd) instanceof FyberRewardedVastAdapter);
        assertTrue(createAdapter(mraidAd) instanceof FyberRewardedAdapter2);
    }
}
