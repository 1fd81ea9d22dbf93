/*
 * Checks that the service's state receiver reacts to a WST_STARTED state broadcast: the service is
 * built but not created, registerStateReceiver is called by reflection, the broadcast goes out
 * through CommonUtils, and idling the main looper delivers it before the wstRunning flag is read.
 * The flag is static, so it is reset before and after.
 */
package com.bradania.android.sdk.Services;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;

import com.bradania.android.sdk.diagnostics.CommonUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class PassiveMeasurementsServiceTest {

    @Test
    public void stateBroadcastOfStartedTestReachesTheService() {
        PassiveMeasurementsService service = Robolectric.buildService(PassiveMeasurementsService.class).get();
        PassiveMeasurementsService.wstRunning = false;
        ReflectionHelpers.callInstanceMethod(service, "registerStateReceiver");

        Bundle b = new Bundle();
        b.putString("state", "WST_STARTED");
        CommonUtils.sendStateBroadcast(RuntimeEnvironment.getApplication(), b);
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(PassiveMeasurementsService.wstRunning);
        PassiveMeasurementsService.wstRunning = false;
    }
}
