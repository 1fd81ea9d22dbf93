package app.location

import android.Manifest
import android.os.Looper
import com.google.android.gms.common.api.ApiException
import kotlinx.coroutines.DelicateCoroutinesApi
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class LocationSourceTest {

    @OptIn(DelicateCoroutinesApi::class)
    @Test
    fun coarseOnlyGrantReadsTheFusedProvider() {
        val app = RuntimeEnvironment.getApplication()
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION)
        val read = GlobalScope.async(Dispatchers.IO) { runCatching { LocationSource.createSource(app).getLastLocation() } }
        // The fused provider answers on the main thread.
        for (i in 0 until 500) {
            if (read.isCompleted) break
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
        // No Play services run here, so the provider answers with its API error: the location was
        // asked for instead of being refused for want of the fine permission.
        assertTrue(runBlocking { read.await() }.exceptionOrNull() is ApiException)
    }
}
