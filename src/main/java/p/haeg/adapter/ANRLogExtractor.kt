/*
 * Finds the calling app's most recent ANR exit record and passes the main thread's stack trace to
 * a callback. extractAnr gets the ActivityManager, and getANR then runs a coroutine on the given
 * dispatcher inside the shared scope. There the lookup is wrapped in a 60-second timeout whose
 * result is ignored, and readTraceAnr slices the trace text. The anrCaptured flag is shared by
 * both steps and stops any further work once a main trace has been delivered.
 */
package p.haeg.adapter

import android.app.ActivityManager
import android.app.ApplicationExitInfo
import android.content.Context
import java.io.BufferedReader
import java.io.IOException
import java.io.InputStreamReader
import java.util.NoSuchElementException
import java.util.concurrent.atomic.AtomicBoolean
import java.util.stream.Collectors
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.launch
import kotlinx.coroutines.withTimeoutOrNull

object ANRLogExtractor {
    /**
     * Set to true only after the "ANR" callback returns, so a fallback or a failed read leaves
     * later calls free to try again.
     */
    private val anrCaptured = AtomicBoolean(false)
    fun extractAnr(
        context: Context,
        taskDispatcher: CoroutineDispatcher,
        anrLogExtractorCallback: ((String, String) -> Unit)
    ) {
        val activityManager = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        getANR(activityManager,taskDispatcher,anrLogExtractorCallback)
    }

    private fun getANR(activityManager: ActivityManager, taskDispatcher: CoroutineDispatcher, anrLogExtractorCallback: ((String, String) -> Unit)){
        if (anrCaptured.get()) return
        DispatcherHolder.getSharedScope().launch(taskDispatcher){
            withTimeoutOrNull(60_000L) {
                try {
                    val historicalExitReasons =
                        activityManager.getHistoricalProcessExitReasons(null, 0, 0)
                    // first throws when no ANR record exists, which the catch below ignores; the
                    // platform lists records newest first.
                    historicalExitReasons.first { it.reason == ApplicationExitInfo.REASON_ANR }
                        .also {
                            readTraceAnr(it, anrLogExtractorCallback)
                        }
                } catch (e: NoSuchElementException) {
                    // No ANR exit has been recorded.
                }
            }
        }
    }

    private fun readTraceAnr(exitInfo: ApplicationExitInfo, anrLogExtractorCallback: ((String, String) -> Unit)) {
        try {
            if (anrCaptured.get()) return
            // When no trace was recorded, the stream is null and no callback runs.
            exitInfo.traceInputStream?.use { inputStream ->
                InputStreamReader(inputStream).use { streamReader ->
                    BufferedReader(streamReader).use { reader ->
                        val traceString =
                            reader.lines().collect(Collectors.joining("\n"))
                        try {
                            val traces = traceString.split("\n")
                            // Throws when no line starts with "main" in quotes, which sends the
                            // code to the fallback below.
                            val mainTrace = traces.first { it.startsWith("\"main\"") }
                            val mainTraceIndex = traceString.indexOf(mainTrace)
                            val mainTraceString = traceString.substring(mainTraceIndex)
                            val mainTraceStringList = mainTraceString.split("\n")
                            // With no blank line this is -1, so index -2 below throws and again
                            // leads to the fallback.
                            val emptyLineIndex = mainTraceStringList.indexOfFirst { it.isEmpty() }
                            val previousLine = mainTraceStringList[emptyLineIndex - 1]
                            // For a block made of the "main" header, "at A", "at B" and then a
                            // blank line, previousLine is "at B", so the trace runs from the
                            // header up to where "at B" starts.
                            val endIndex = mainTraceString.indexOf(previousLine)
                            val trace = mainTraceString.substring(0, endIndex)
                            anrLogExtractorCallback.invoke(
                                trace + "ProcessId = " + exitInfo.pid + "\n",
                                "ANR"
                            )
                            anrCaptured.set(true)
                        } catch (e: Exception) {
                            // The fallback sends the whole trace under a different tag and leaves
                            // anrCaptured false.
                            anrLogExtractorCallback.invoke(traceString, "ANR_TRACE_TOTAL")
                            ErrorLogger.log(e)
                        }
                    }
                }
            }
        } catch (e: IOException) {
            ErrorLogger.log(e)
        }
    }
}
