/*
 * AbNormalAdManager must keep its per-creative aggregates in LocalStorage, so a manager created
 * later builds on sightings recorded by an earlier one. The test installs a fresh LocalStorage
 * singleton, records two sightings with one manager, and records a third with a new manager.
 */
package p.haeg.adapter;

import static org.junit.Assert.assertEquals;

import com.appharbr.sdk.engine.features.abnormalads.AbNormalAd;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AbNormalAdManagerTest {

    /**
     * Only the impression id and display time vary, so every sighting shares creative "creative-1"
     * and unit "unit-1" and lands in one aggregate.
     */
    private static AbNormalAd sighting(String impId, long displayTime) {
        AbNormalAd ad = new AbNormalAd();
        ad.setImp_id(impId);
        ad.setCreative_id("creative-1");
        ad.setUnit_id("unit-1");
        ad.setDisplay_time(displayTime);
        return ad;
    }

    /**
     * Sightings of one creative are counted in its stored aggregate: after two, a fresh manager
     * reads the aggregate back and copies its count and the first sighting's time onto the third.
     */
    @Test
    public void sightingsAreCountedInTheirStoredAggregate() {
        // A new storage on the application context is installed as the singleton, which both
        // managers then share.
        LocalStorage.instance = new LocalStorage(RuntimeEnvironment.getApplication());
        AbNormalAdManager first = new AbNormalAdManager();
        first.recordAd(sighting("imp-1", 1000L));
        first.recordAd(sighting("imp-2", 2000L));

        AbNormalAd third = sighting("imp-3", 3000L);
        new AbNormalAdManager().recordAd(third);

        // The third sighting, at time 3000, gets a seen count of 1 and a last-seen time of 1000
        // (the first sighting's time, not the second's 2000) read from the stored aggregate.
        assertEquals(1, third.getNumber_of_seen());
        assertEquals(1000L, third.getLast_seen());
    }
}
