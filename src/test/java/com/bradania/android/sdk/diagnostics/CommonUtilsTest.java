/*
 * Registers with Robolectric's package manager a service from another package that carries version
 * meta-data and answers the passive START_SERVICE action, then sends the active-test broadcast and
 * checks that no recorded broadcast names that package. Only the package set on each intent is
 * checked, so intents with no package, or no broadcasts at all, pass.
 */
package com.bradania.android.sdk.diagnostics;

import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ServiceInfo;
import android.os.Bundle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CommonUtilsTest {

    @Test
    public void activeTestStateIsNotSentToAnotherAppsPassiveService() {
        Application app = RuntimeEnvironment.getApplication();
        ServiceInfo service = new ServiceInfo();
        service.packageName = "org.example.other";
        service.name = "org.example.other.PassiveService";
        service.metaData = new Bundle();
        service.metaData.putInt("version", 5);
        shadowOf(app.getPackageManager()).addOrUpdateService(service);
        shadowOf(app.getPackageManager()).addIntentFilterForService(
                new ComponentName(service.packageName, service.name),
                new IntentFilter("com.bradania.android.sdk.passive.START_SERVICE"));

        CommonUtils.sendActiveTestBroadcast(app, true);

        for (Intent sent : shadowOf(app).getBroadcastIntents()) {
            assertNotEquals("org.example.other", sent.getPackage());
        }
    }
}
