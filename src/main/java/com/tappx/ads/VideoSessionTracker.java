/*
 * Reports video ad playback to an Open Measurement (OMID) session tied to a VideoView. The
 * inherited session lifecycle calls createSession, which builds a native, video-type session from
 * the partner, the OMID script from the context provider and the ad's verification scripts. It
 * also creates the MediaEvents object that every later report uses. onStarted creates the session
 * if it does not exist yet and moves to the STARTED_VIDEO state. startAd and trackEvent do nothing
 * until the inherited ready flag is set, and trackEvent maps VAST events onto media events.
 */
package com.tappx.ads;

import android.text.TextUtils;
import android.widget.VideoView;

import com.iab.omid.library.tappx.adsession.AdSession;
import com.iab.omid.library.tappx.adsession.AdSessionConfiguration;
import com.iab.omid.library.tappx.adsession.AdSessionContext;
import com.iab.omid.library.tappx.adsession.CreativeType;
import com.iab.omid.library.tappx.adsession.ImpressionType;
import com.iab.omid.library.tappx.adsession.Owner;
import com.iab.omid.library.tappx.adsession.Partner;
import com.iab.omid.library.tappx.adsession.VerificationScriptResource;
import com.iab.omid.library.tappx.adsession.media.InteractionType;
import com.iab.omid.library.tappx.adsession.media.MediaEvents;

import java.util.ArrayList;
import java.util.List;

public class VideoSessionTracker extends AdSessionTracker implements VideoSessionContract {

    private final OmidContextProvider contextProvider;
    private MediaEvents mediaEvents;
    /**
     * Raw list expected to hold VerificationResource items; it is cast when the session is built.
     */
    private final ArrayList verificationResources;

    /**
     * Uses a new OmidContextProvider; the four-argument constructor lets a caller supply one
     * instead.
     */
    public VideoSessionTracker(AdContext adContext, VideoView view, ArrayList list) {
        this(adContext, view, new OmidContextProvider(), list);
    }

    public VideoSessionTracker(AdContext adContext, VideoView view, OmidContextProvider provider, ArrayList list) {
        super(adContext, view);
        contextProvider = provider;
        verificationResources = list;
    }

    @Override
    public void startAd(float duration) {
        if(!ready)
            return;

        // Reports the duration with the player volume fixed at 1, the full level.
        mediaEvents.start(duration, 1f);
    }

    @Override
    public void trackEvent(VastEvent event) {
        if(!ready)
            return;

        // Exceptions from the media-event calls are swallowed, so a tracking failure here does not
        // reach the caller.
        try {
            switch (event) {
                case AD_CLICK:
                    mediaEvents.adUserInteraction(InteractionType.CLICK);
                    break;
                case SKIPPED:
                    mediaEvents.skipped();
                    break;
                case COMPLETE:
                    mediaEvents.complete();
                    break;
                case FIRST_QUARTILE:
                    mediaEvents.firstQuartile();
                    break;
                case MIDPOINT:
                    mediaEvents.midpoint();
                    break;
                case THIRD_QUARTILE:
                    mediaEvents.thirdQuartile();
                    break;
                case ERROR:
                    mediaEvents.skipped();
                    break;
                // Any other event produces no media event.
                default:
                    break;
            }
        } catch(Exception ignored) {
        }
    }

    /**
     * Each entry becomes one script resource: when both a vendor key and parameters are non-empty
     * they are included, otherwise only the URL is used. Example: an entry with an ID but empty
     * parameters yields a URL-only resource.
     */
    private List buildVerificationResources() {
        List result = new ArrayList();

        for( VerificationResource verificationResource : (ArrayList<VerificationResource>) verificationResources) {

            VerificationScriptResource resource;

            String vendorKey = verificationResource.getId();
            String params = verificationResource.getParameters();
            if( !TextUtils.isEmpty(vendorKey) && !TextUtils.isEmpty(params) ) {
                resource = VerificationScriptResource.createVerificationScriptResourceWithParameters(vendorKey,
                        verificationResource.getUrl(), params);
            }
            else {
                resource = VerificationScriptResource.createVerificationScriptResourceWithoutParameters(verificationResource.getUrl());
            }

            result.add( resource );
        }

        return result;
    }

    @Override
    public void onStarted() {
        // Prevents a repeated start notification from creating a second session.
        if(!sessionCreated)
            startSession();
        transitionTo(SessionState.STARTED_VIDEO);
    }

    @Override
    public AdSession createSession() {
        Partner partner = PartnerFactory.create();

        List list = buildVerificationResources();

        // The two empty strings are the content URL and the custom reference data.
        AdSessionContext context = AdSessionContext.createNativeAdSessionContext(partner, contextProvider.getOmidJs(), list, "", "");

        // The native layer owns both impression and media events; false leaves verification
        // scripts unisolated.
        AdSessionConfiguration cfg = AdSessionConfiguration.createAdSessionConfiguration(
                CreativeType.VIDEO,
                ImpressionType.BEGIN_TO_RENDER,
                Owner.NATIVE,
                Owner.NATIVE,
                false
        );

        AdSession session = AdSession.createAdSession(cfg, context);
        // OMID requires media events to be created before the session starts, which is why they
        // are created here, before startAd and trackEvent can use them.
        mediaEvents = MediaEvents.createMediaEvents(session);
        return session;
    }
}
