package com.tordato.bradania.wrapper

import android.content.ComponentName
import android.content.pm.PackageManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class BradaNiaWrapperTest {

    @Test
    fun unsetFlagLeavesTheSdkComponentsOff() {
        val app = RuntimeEnvironment.getApplication()
        val pm = app.packageManager
        val states = { BradaNiaWrapper.sdkComponents.map { pm.getComponentEnabledSetting(ComponentName(app, it)) }.toSet() }

        BradaNiaWrapper.turnOffBradaniaReceivers(app)
        assertEquals(setOf(PackageManager.COMPONENT_ENABLED_STATE_DISABLED), states())

        // No remote or default value for the flag: init neither enables nor starts anything.
        assertNull(BradaNiaWrapper.remoteShouldInitSdk())
        BradaNiaWrapper.init(app)
        assertEquals(setOf(PackageManager.COMPONENT_ENABLED_STATE_DISABLED), states())
    }
}
