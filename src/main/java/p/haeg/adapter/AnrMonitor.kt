package p.haeg.adapter

import android.os.Build
import com.appharbr.sdk.engine.AppHarbr
import kotlinx.coroutines.CoroutineDispatcher

/**
 * Detects ANRs and reports them as SDK or app ANRs.
 */
object AnrMonitor {

    /*
     * Start ANR monitoring.
     */
    fun startMonitoring(taskDispatcher: CoroutineDispatcher) {
        // Any exception while choosing or starting a detector is logged and swallowed, so
        // monitoring failure never propagates to the caller.
        try {
            val context = AppHarbr.getContext()
            // A null context counts as not allowed, so monitoring stays off until the SDK holds a
            // context.
            val isSendAnr = context?.let {
                ClassChecker.isAnrMonitoringAllowed(
                    it,
                    SessionInfo.anrMonitoringSetting()
                )
            } ?: false

            if (!isSendAnr) return

            // From API 30 (R) on, ANRs are read from system logs; older versions fall back to a
            // watchdog.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                ANRLogExtractor.extractAnr(context, taskDispatcher) { logcatAnrCause, tag ->
                    reportAnr(logcatAnrCause, tag)
                }
            } else {
                AnrWatchDog.start { error ->
                    reportErrorCause(
                        error
                    )
                }
            }
        } catch (e: Exception) {
            ErrorLogger.log(e)
        }
    }

    private fun reportErrorCause(error: AnrReport) {
        // Reports without a cause, or whose trace cannot be turned into text, are dropped
        // silently.
        error.cause?.let {
            ClassChecker.stackTraceToString(it)?.let { stackTrace ->
                reportAnr(stackTrace)
            }
        }
    }

    private fun reportAnr(anrStackTrace: String, anrSubType: String = "ANR") {
        classifyAnr(anrStackTrace, anrSubType)
    }

    private fun classifyAnr(anrStackTrace: String, anrSubType: String) {

        // Part 0 is the text before the first ")", part 1 is the rest of the trace.
        val splitResult = anrStackTrace.split("\\)".toRegex(), 2)

        // A trace with no ")" gives a single part and is never reported.
        if (splitResult.size > 1) {
            // 1. If the first part contains state = RUNNABLE or tid=1 Runnable, it is ignored.
            val traceHead = splitResult[0]
            // Traces whose first part shows the main thread as runnable are skipped rather than
            // reported.
            if (traceHead.contains("state = RUNNABLE") || traceHead.contains(
                    "tid=1 Runnable"
                )
            ) {
                return
            }

            // 2. If the rest of the trace contains p.haeg.w or com.appharbr it is an SDK ANR, else an app ANR.
            val traceRest = splitResult[1]
            // Only the part after the first ")" is searched, so SDK package names in the header do
            // not mark an SDK ANR.
            if (traceRest.contains("p.haeg.w") || traceRest.contains("com.appharbr")) {
                DebugLog.log(
                    ErrorType.SDK_ANR,
                    anrSubType,
                    anrStackTrace
                )
            } else {
                DebugLog.log(
                    ErrorType.APP_ANR,
                    anrSubType,
                    anrStackTrace
                )
            }
        }
    }
}
