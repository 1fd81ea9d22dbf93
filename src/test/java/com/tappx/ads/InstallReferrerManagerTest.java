/*
 * Robolectric tests for InstallReferrerManager. One checks that building the manager registers its
 * referrer broadcast receiver with the not-exported flag. The other checks that a stored referrer
 * refused by the validator is validated only once across two ad requests made under a fixed clock.
 * After each request, the tests wait for the manager's background work by posting a latch
 * countdown to BackgroundExecutor and waiting for it, so the assertions read state only after that
 * task has run.
 */
package com.tappx.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
public class InstallReferrerManagerTest {

    @Test
    public void referrerReceiverTakesNoBroadcastFromOtherApps() {
        Application app = RuntimeEnvironment.getApplication();
        SharedPreferences preferences = app.getSharedPreferences("referrer_test", Context.MODE_PRIVATE);
        // Construction alone is enough here: the receiver is looked up among the shadow
        // application's registered receivers right away, with no request made.
        new InstallReferrerManager(app, () -> false, callback -> { }, preferences, new ResponseParser(preferences),
                new ResultValidator(), () -> 0L, new TokenGenerator());

        int flags = 0;
        // If several receivers match the action, the last one's flags win. If none matches, flags
        // stays 0 and the assertion fails.
        for (ShadowApplication.Wrapper wrapper : shadowOf(app).getRegisteredReceivers()) {
            if (wrapper.getIntentFilter().hasAction("com.tappx.INSTALL_REFERRER")) {
                flags = wrapper.flags;
            }
        }
        // Masking keeps the check true when other flag bits are set as well.
        assertEquals(Context.RECEIVER_NOT_EXPORTED, flags & Context.RECEIVER_NOT_EXPORTED);
    }

    /** A stored referrer that fails validation is not validated again before its retry time. */
    @Test
    public void cachedReferrerWaitsForTheRetryTime() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        SharedPreferences preferences = app.getSharedPreferences("referrer_cached_test", Context.MODE_PRIVATE);
        // commit() writes synchronously, so the stored value is in place before the manager is
        // built.
        preferences.edit().putString("tappx_ircrs_M9WaBS95oJeIBEPuVXGo", "token").commit();
        AtomicInteger validations = new AtomicInteger();
        // Refuses every URL and counts the calls, so the count shows how many validations the two
        // requests caused.
        ResultValidator refusing = new ResultValidator() {
            @Override
            public boolean isValid(String url) {
                validations.incrementAndGet();
                return false;
            }
        };
        // The clock returns 1000 on every call, so no time passes between the two requests.
        InstallReferrerManager manager = new InstallReferrerManager(app, () -> true, callback -> { }, preferences,
                new ResponseParser(preferences), refusing, () -> 1000L, new TokenGenerator());

        // Each request is followed by a drain, so its background work has run before the next
        // request or the assertions.
        manager.requestAd();
        drainBackground();
        manager.requestAd();
        drainBackground();

        assertEquals(1, validations.get());
        // The stored counter must read 1 after the single refused validation.
        assertEquals(1, preferences.getInt("tappx_ircrs_R0fodKLq5fc9QRuoRQ2A", 0));
    }

    /**
     * A false await after ten seconds fails the test instead of letting it hang.
     */
    private static void drainBackground() throws InterruptedException {
        CountDownLatch drained = new CountDownLatch(1);
        BackgroundExecutor.execute(drained::countDown);
        assertTrue(drained.await(10, TimeUnit.SECONDS));
    }
}
