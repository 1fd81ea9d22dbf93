/*
 * Covers two ways the adapter finds creative data. AdObjectFactory.findObject searches an ad's
 * object graph for an instance of a class up to a depth, and when given an AdCidType it remembers
 * the path it found. CacheIdExtractor.findByRegex pulls the first match of a configured regex out
 * of markup. The nested classes build a two-level graph, LoadedAd to Renderer to Creative, with an
 * Integer field alongside that the search must pass over.
 */
package p.haeg.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import com.appharbr.sdk.configuration.model.adnetworks.RefStringConfigAdNetworksDetails;

import org.junit.Test;

import java.util.Collections;

public class CreativeExtractionTest {

    static class Creative {
        final String markup = "<div>ad</div>";
    }

    static class Renderer {
        final Creative creative;

        Renderer(Creative creative) {
            this.creative = creative;
        }
    }

    static class LoadedAd {
        final Renderer renderer;
        final Integer retries = 3;

        LoadedAd(Renderer renderer) {
            this.renderer = renderer;
        }
    }

    @Test
    public void findsTheCreativeWithinTheDepthAndRemembersItsPath() {
        Creative creative = new Creative();
        LoadedAd ad = new LoadedAd(new Renderer(creative));

        // Creative sits two fields below LoadedAd, so depth 1 finds nothing and depth 2 finds it.
        // The miss uses the overload without an AdCidType, so no path is remembered from it.
        assertNull(AdObjectFactory.findObject(Creative.class, ad, 1));
        assertSame(creative, AdObjectFactory.findObject(AdCidType.UNCACHEABLE, Creative.class, ad, 2));

        // A second ad of the same shape is read along the remembered path, even with depth 0.
        Creative other = new Creative();
        assertSame(other, AdObjectFactory.findObject(AdCidType.UNCACHEABLE, Creative.class, new LoadedAd(new Renderer(other)), 0));
        // clearCache drops the remembered path, so the same depth-0 lookup now finds nothing.
        AdObjectFactory.clearCache();
        assertNull(AdObjectFactory.findObject(AdCidType.UNCACHEABLE, Creative.class, new LoadedAd(new Renderer(other)), 0));
    }

    @Test
    public void readsTheCacheIdOutOfTheCreativeMarkupWithTheConfiguredRegex() {
        RefStringConfigAdNetworksDetails config = new RefStringConfigAdNetworksDetails();
        config.setReg("[0-9a-f]{8}-[0-9a-f]{4}");
        String markup = "<script>var t = {\"hb_cache_id\":\"1a2b3c4d-5e6f-7a8b\"};</script>";

        // The pattern is eight hex digits, a dash and four more, so from 1a2b3c4d-5e6f-7a8b only
        // 1a2b3c4d-5e6f comes back. Markup with no match gives null.
        assertEquals("1a2b3c4d-5e6f", CacheIdExtractor.INSTANCE.findByRegex(Collections.singletonList(config), markup));
        assertNull(CacheIdExtractor.INSTANCE.findByRegex(Collections.singletonList(config), "<div>no cache id</div>"));
    }
}
