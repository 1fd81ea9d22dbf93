/*
 * Checks XmlParser and VideoCreativeSelector together on one VAST document holding a wrapper ad
 * and an inline ad. The parser yields both ads; the selector returns null for the wrapper and, for
 * the inline ad, builds an Ad with title, chosen media file, companion image and trackers, while
 * adding the inline ad's Error URL to the list it is given.
 */
package com.tappx.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class VideoCreativeSelectorTest {
    /**
     * Four media files test the choice for a 1920 × 1080 screen: a 1280 × 720 webm, a 320 × 240
     * mp4, a 1280 × 720 mp4 and an mp4 with no size.
     */
    private static final String VAST = "<VAST version=\"3.0\">"
            + "<Ad id=\"w\"><Wrapper><VASTAdTagURI>http://127.0.0.1/next</VASTAdTagURI></Wrapper></Ad>"
            + "<Ad id=\"a\"><InLine><AdTitle>Title</AdTitle>"
            + "<Error>http://127.0.0.1/err?c=[ERRORCODE]</Error>"
            + "<Creatives><Creative><Linear><Duration>00:00:15</Duration><MediaFiles>"
            + "<MediaFile type=\"video/webm\" width=\"1280\" height=\"720\">http://127.0.0.1/a.webm</MediaFile>"
            + "<MediaFile type=\"video/mp4\" width=\"320\" height=\"240\">http://127.0.0.1/small.mp4</MediaFile>"
            + "<MediaFile type=\"video/mp4\" width=\"1280\" height=\"720\">http://127.0.0.1/hd.mp4</MediaFile>"
            + "<MediaFile type=\"video/mp4\">http://127.0.0.1/nosize.mp4</MediaFile>"
            + "</MediaFiles></Linear></Creative>"
            + "<Creative><CompanionAds><Companion id=\"c1\" width=\"480\" height=\"320\">"
            + "<StaticResource creativeType=\"image/png\">http://127.0.0.1/l.png</StaticResource>"
            + "</Companion></CompanionAds></Creative></Creatives></InLine></Ad></VAST>";

    @Test
    public void picksSupportedMediaClosestToScreenAndCollectsErrorUrls() throws Exception {
        XmlParser parser = new XmlParser();
        parser.parse(VAST);
        List<AdEntry> ads = parser.getAds();
        assertEquals(2, ads.size());
        // The wrapper ad has no inline part; its tag URI is exposed as the redirect URL.
        assertNull(ads.get(0).getInLine());
        assertEquals("http://127.0.0.1/next", ads.get(0).getDefinition().getRedirectUrl());

        VideoCreativeSelector selector = new VideoCreativeSelector(
                RuntimeEnvironment.getApplication(), new AdSettings(1920, 1080));
        List extras = new ArrayList();
        // A wrapper gives no Ad and adds no Error URL, as the final size of 1 shows.
        assertNull(selector.createCreativeFromResponse(extras, ads.get(0)));
        Ad ad = selector.createCreativeFromResponse(extras, ads.get(1));

        assertNotNull(ad);
        assertEquals("Title", ad.getTitle());
        // The 1280 × 720 mp4 wins over the same-size webm and over the smaller mp4.
        assertEquals("http://127.0.0.1/hd.mp4", ad.getMediaUrl());
        assertEquals(1, extras.size());
        // The URL is kept with its [ERRORCODE] macro still in place.
        assertEquals("http://127.0.0.1/err?c=[ERRORCODE]", ((TrackingEntry) extras.get(0)).getUrl());
        assertEquals(1, ad.getEndCardTrackers().size());
        assertEquals(0, ad.getDisplayTrackers().size());
        // The companion's static resource URL becomes the Ad's image.
        assertEquals("http://127.0.0.1/l.png", ad.getImage().getImage().getUrl());
    }
}
