/*
 * Runs a repeating sync loop over a set of services and reports each round to a callback. Each
 * round starts one async task per enabled service and waits for all of them. It then prepares
 * every service, posts the result on the callback dispatcher, and sleeps for the shortest positive
 * service delay. The file keeps one loop in job, and starting a new loop cancels the old one.
 */
package p.haeg.adapter

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.joinAll
import kotlinx.coroutines.launch

private var job: Job? = null

private suspend fun createTasks(scope: CoroutineScope, vararg services: AhService, ahCallback: AhCallback): List<Deferred<Unit>> {
    val serviceTasks = ArrayList<Deferred<Unit>>()
    for (service in services) {
        if (service.isEnabled()) {
            val task = scope.async {
                if (service.sync(ahCallback) == SyncResult.FAILURE_AND_STOP) {
                    // The throw fails this task, which cancels the whole loop and sends the error
                    // to the handler from createExceptionHandler.
                    throw Exception("Was not able to download ${service.javaClass.simpleName} correctly")
                }
            }
            if (serviceTasks.add(task)) {
                service.markStarted()
            }
        }
    }
    return serviceTasks
}

private fun findMinDelay(vararg services: AhService): Long {
    // Ignores delays of zero or less. For example, delays 0, 300 and 60 give 60, and if none is
    // positive the result is 0, so the next round starts without waiting.
    return services.filter { it.getDelay() > 0 }.map { it.getDelay() }.minOrNull() ?: 0
}

fun synchronizeConfigCoroutines(
    serviceCoroutineDispatcher: CoroutineDispatcher,
    callbackCoroutineDispatcher: CoroutineDispatcher,
    ahCallback: AhCallback,
    vararg ahServices: AhService
) {
    cancelSynchronization()
    job = DispatcherHolder.getSharedScope().launch(serviceCoroutineDispatcher + createExceptionHandler(callbackCoroutineDispatcher, ahCallback)) {
        // The first round reports SUCCESS and later rounds report SUCCESS_PERIODIC.
        var previousDownloadResult: SyncResult = SyncResult.SUCCESS
        while (isActive) {
            createTasks(this, *ahServices, ahCallback = ahCallback).joinAll()
            invokeCallback(callbackCoroutineDispatcher, ahCallback, previousDownloadResult, *ahServices)
            delay(findMinDelay(*ahServices))
            previousDownloadResult = SyncResult.SUCCESS_PERIODIC
        }
    }
}

private fun createExceptionHandler(callbackCoroutineDispatcher: CoroutineDispatcher, ahCallback: AhCallback): CoroutineExceptionHandler {
    return CoroutineExceptionHandler { _, ex ->
        ErrorLogger.log(ex)
        // No services are passed here, so none is prepared on failure.
        invokeCallback(callbackCoroutineDispatcher, ahCallback, SyncResult.FAILURE_AND_STOP)
    }
}

fun invokeCallback(callbackCoroutineDispatcher: CoroutineDispatcher, ahCallback: AhCallback, result: SyncResult, vararg ahServices: AhService) {
    ahServices.forEach {
        it.prepare()
    }
    // This is launched on the shared scope rather than inside job, so cancelling the loop does not
    // stop callbacks that are already posted.
    DispatcherHolder.getSharedScope().launch(callbackCoroutineDispatcher) {
        ahCallback.onSyncResult(result)
    }
}

fun cancelSynchronization() {
    job?.cancel()
}
