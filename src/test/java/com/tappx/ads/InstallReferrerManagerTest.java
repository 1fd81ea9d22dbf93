package com.tappx.ads;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

@RunWith(RobolectricTestRunner.class)
public class InstallReferrerManagerTest {

    @Test
    public void referrerReceiverTakesNoBroadcastFromOtherApps() {
        Application app = RuntimeEnvironment.getApplication();
        SharedPreferences preferences = app.getSharedPreferences("referrer_test", Context.MODE_PRIVATE);
        new InstallReferrerManager(app, () -> false, callback -> { }, preferences, new ResponseParser(preferences),
                new ResultValidator(), () -> 0L, new TokenGenerator());

        int flags = 0;
        for (ShadowApplication.Wrapper wrapper : shadowOf(app).getRegisteredReceivers()) {
            if (wrapper.getIntentFilter().hasAction("com.tappx.INSTALL_REFERRER")) {
                flags = wrapper.flags;
            }
        }
        assertEquals(Context.RECEIVER_NOT_EXPORTED, flags & Context.RECEIVER_NOT_EXPORTED);
    }
}
