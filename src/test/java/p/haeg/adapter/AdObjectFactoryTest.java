package p.haeg.adapter;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import org.junit.Test;

public class AdObjectFactoryTest {

    static class Creative {
        final String markup = "<div>ad</div>";
    }

    static class Renderer {
        final Creative creative;

        Renderer(Creative creative) {
            this.creative = creative;
        }
    }

    static class NetworkAd {
        final Renderer renderer;
        final Integer retries = 3;

        NetworkAd(Renderer renderer) {
            this.renderer = renderer;
        }
    }

    @Test
    public void findsTheCreativeWithinTheDepthAndRemembersItsPath() {
        Creative creative = new Creative();
        NetworkAd ad = new NetworkAd(new Renderer(creative));

        assertNull(AdObjectFactory.findObject(Creative.class, ad, 1));
        assertSame(creative, AdObjectFactory.findObject(AdCidType.UNCACHEABLE, Creative.class, ad, 2));

        // A second ad of the same shape is read along the remembered path, even with depth 0.
        Creative other = new Creative();
        assertSame(other, AdObjectFactory.findObject(AdCidType.UNCACHEABLE, Creative.class, new NetworkAd(new Renderer(other)), 0));
        AdObjectFactory.clearCache();
        assertNull(AdObjectFactory.findObject(AdCidType.UNCACHEABLE, Creative.class, new NetworkAd(new Renderer(other)), 0));
    }
}
