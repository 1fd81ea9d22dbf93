/*
 * Checks the await extension on Play Services Tasks for a result, a failure and a cancellation,
 * and checks that awaitWithTimeoutHandler gives null when the task does not complete within 50 ms.
 */
package app.background

import com.google.android.gms.tasks.TaskCompletionSource
import com.google.android.gms.tasks.Tasks
import java.util.concurrent.CancellationException
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class TasksTest {

    @Test
    fun awaitGivesResultFailureOrCancellationOfTheTask() = runBlocking {
        assertEquals("fix", Tasks.forResult("fix").await())
        assertTrue(runCatching { Tasks.forException<String>(IllegalStateException()).await() }.exceptionOrNull() is IllegalStateException)
        // A cancelled task surfaces as java.util.concurrent.CancellationException, which the
        // coroutines cancellation type aliases on the JVM.
        assertTrue(runCatching { Tasks.forCanceled<String>().await() }.exceptionOrNull() is CancellationException)
        // A task that never completes times out as null.
        assertNull(TaskCompletionSource<String>().task.awaitWithTimeoutHandler(50L))
    }
}
