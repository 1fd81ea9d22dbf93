/*
 * Tests of BaseAdController's event dispatcher. They use an empty anonymous subclass built from
 * MediationParams with only the SDK and an ad object set. One test subscribes to clicks, releases
 * resources, then posts a click with a completion callback; it expects the callback to run but the
 * subscriber not to. The other registers a banner and expects a displayed event and no click
 * event. Latches give each wait up to five seconds for delivery.
 */
package p.haeg.adapter;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.adformat.AdFormat;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

@RunWith(RobolectricTestRunner.class)
public class BaseAdControllerTest {

    @Test
    public void releaseCancelsTheScopeOfTheControllersEventBus() throws InterruptedException {
        BaseAdController<Object> controller = new BaseAdController<Object>(
                new MediationParams(AdSdk.ADMOB, new Object(), null, null, null, null)) {
        };
        AtomicBoolean delivered = new AtomicBoolean(false);
        // The subscriber is a Kotlin function type, so the Java lambda has to return
        // Unit.INSTANCE.
        controller.eventDispatcher.subscribe(AdEventType.ON_AD_CLICKED, data -> {
            delivered.set(true);
            return kotlin.Unit.INSTANCE;
        });

        // Released before posting, so the click below is sent after the bus's scope is cancelled.
        controller.releaseResources();
        CountDownLatch done = new CountDownLatch(1);
        // The completion callback tells the test the post has finished, so the following check of
        // the subscriber flag is not a race.
        controller.eventDispatcher.postAndNotify(AdEventType.ON_AD_CLICKED, null, () -> {
            done.countDown();
            return kotlin.Unit.INSTANCE;
        });

        assertTrue(done.await(5, TimeUnit.SECONDS));
        // Together with the latch, this shows the post completed without reaching the click
        // subscriber.
        assertFalse(delivered.get());
    }

    @Test
    public void registeringAnAdReportsItDisplayedNotClicked() throws InterruptedException {
        BaseAdController<Object> controller = new BaseAdController<Object>(
                new MediationParams(AdSdk.ADMOB, new Object(), null, null, null, null)) {
        };
        AtomicBoolean clicked = new AtomicBoolean(false);
        CountDownLatch displayed = new CountDownLatch(1);
        controller.eventDispatcher.subscribe(AdEventType.ON_AD_CLICKED, data -> {
            clicked.set(true);
            return kotlin.Unit.INSTANCE;
        });
        controller.eventDispatcher.subscribe(AdEventType.ON_AD_DISPLAYED, data -> {
            displayed.countDown();
            return kotlin.Unit.INSTANCE;
        });

        controller.registerAd(new Object(), AdFormat.BANNER);

        assertTrue(displayed.await(5, TimeUnit.SECONDS));
        // Checked after the display event arrives: registering the ad alone must not count as a
        // click.
        assertFalse(clicked.get());
        controller.releaseResources();
    }
}
