/*
 * Checks the static factories that turn MediationParams into ad adapters. A Mintegral interstitial
 * gets the adapter matching its handler's class, and the factory writes the format back into the
 * params. A Facebook banner without a listener and a rewarded interstitial under MAX both throw
 * AdIntegrationException with fixed messages.
 */
package p.haeg.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.adformat.AdFormat;
import com.mbridge.msdk.interstitialvideo.out.MBInterstitialVideoHandler;
import com.mbridge.msdk.out.MBInterstitialHandler;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MediationAdFactoryTest {

    /**
     * Only the mediation, the ad and the listener are set, and the other three arguments stay
     * null.
     */
    private static MediationParams params(AdSdk mediation, Object ad, Object listener) {
        return new MediationParams(mediation, ad, null, listener, null, null);
    }

    @Test
    public void mintegralInterstitialGetsTheAdapterOfItsHandlerType() throws AdIntegrationException {
        MediationParams video = params(AdSdk.MINTEGRAL, new MBInterstitialVideoHandler(), null);
        assertTrue(InterstitialAdFactory.createInterstitial(video) instanceof MintegralInterstitialVideoAd);
        // createInterstitial wrote INTERSTITIAL back into the params it was given.
        assertEquals(AdFormat.INTERSTITIAL, video.getAdFormat());
        assertTrue(InterstitialAdFactory.createInterstitial(params(AdSdk.MINTEGRAL, new MBInterstitialHandler(), null))
                instanceof MintegralInterstitialAdapter);
        // Arrow cases don't fall through: an ad of neither type gets no adapter.
        assertNull(InterstitialAdFactory.createInterstitial(params(AdSdk.MINTEGRAL, new Object(), null)));
    }

    @Test
    public void missingListenerOrUnlistedMediationIsAnIntegrationError() {
        try {
            // The listener is null here, which the message below names as the cause of the
            // failure.
            BannerAdFactory.createBanner(params(AdSdk.FACEBOOK, new Object(), null));
            fail();
        } catch (AdIntegrationException e) {
            assertEquals("Facebook Banner Ad Integration must have 'AdListener' listener", e.getMessage());
        }
        try {
            // A listener is supplied this time, so the only cause left for the failure is that MAX
            // is not a supported mediation for rewarded interstitials.
            RewardedInterstitialMediation.Companion.createRewardedInterstitial(params(AdSdk.MAX, new Object(), new Object()));
            fail();
        } catch (AdIntegrationException e) {
            assertEquals("Unsupported Mediation: MAX", e.getMessage());
        }
    }
}
