/*
 * Runs a background thread that watches for main-thread stalls. Each cycle it posts tickTask to
 * the main looper and sleeps for one period. If the main thread has not run tickTask, which zeroes
 * elapsedTime, by the time the thread wakes, an AnrReport goes to the listener once for that
 * stall. elapsedTime and anrReported are written by both threads, hence volatile. The static start
 * keeps a single running instance.
 */
package p.haeg.adapter;

import android.os.Debug;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class AnrWatchDog extends Thread {

    /**
     * Rethrows the report from run(), which ends the watchdog thread with it as an uncaught
     * exception.
     */
    public static final AnrListener throwingListener = report -> {
        throw report;
    };
    /**
     * A zero delay means a stall is reported at the first missed tick.
     */
    public static final DelayCalculator zeroDelayProvider = elapsedTime -> 0L;
    public static final InterruptHandler noopInterruptHandler = ex -> {};

    public final int timeoutMillis;
    public AnrListener listener = throwingListener;
    public DelayCalculator delayCalculator = zeroDelayProvider;
    public InterruptHandler interruptHandler = noopInterruptHandler;

    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    public String threadName = "Worker_Thread";

    public boolean reportStackTrace = false;
    public boolean ignoreDebugger = false;
    public volatile long elapsedTime = 0L;
    public volatile boolean anrReported = false;

    public final Runnable tickTask = this::resetState;
    /**
     * Set by the first start call; later calls find it non-null and return, ignoring their
     * listener.
     */
    public static AnrWatchDog instance;

    public AnrWatchDog() {
        this(5000);
    }

    public AnrWatchDog(int timeoutMillis) {
        super();
        this.timeoutMillis = timeoutMillis;
    }

    public static void start(AnrListener listener) {
        if(instance == null) {
            instance = new AnrWatchDog();
            instance.setListener(listener);
            instance.start();
        }
    }


    @NonNull
    public AnrWatchDog setListener(@Nullable AnrListener listener) {
        // A null listener restores the rethrowing default.
        this.listener = listener == null ? throwingListener : listener;
        return this;
    }
    @Override
    public void run() {
                setName("|ANR-WatchDog|");

        // The period can grow through delayCalculator and is reset to timeoutMillis after a
        // report.
        long period = timeoutMillis;

        while (!isInterrupted()) {
            // A tick is posted only when the last one has run, so a stalled main thread gets no
            // backlog; with 5000 ms, elapsedTime reads 5000, then 10000, and so on, until the tick
            // runs.
            boolean needPost = elapsedTime == 0L;
            elapsedTime += period;
            if (needPost) {
                mainHandler.post(tickTask);
            }

            try {
                Thread.sleep(period);
            } catch (InterruptedException e) {
                // After an interrupt the handler is called and the thread ends.
                interruptHandler.onInterrupted(e);
                return;
            }

            // A reset counter means the main thread ran the tick in time.
            if (elapsedTime == 0L) continue;

            if (anrReported) continue;

            // When a debugger is attached, the stall is marked as reported so that paused
            // execution is not reported.
            if (!ignoreDebugger && (Debug.isDebuggerConnected() || Debug.waitingForDebugger())) {
                anrReported = true;
                continue;
            }

            // A positive extra delay postpones the report: the next sleep lasts that long, and
            // elapsedTime keeps growing by it.
            long extraDelay = delayCalculator.calculate(elapsedTime);
            if (extraDelay > 0L) {
                period = extraDelay;
                continue;
            }

            // A non-null threadName asks for all threads with that name passed on, plus the
            // optional stack trace; otherwise only the main thread is captured.
            AnrReport report = (threadName != null)
                    ? AnrReport.captureAllThreads(elapsedTime, threadName, reportStackTrace)
                    : AnrReport.captureMainThread(elapsedTime);

            listener.onAnrDetected(report);
            period = timeoutMillis;
            // Suppresses further reports until the main thread runs tickTask again.
            anrReported = true;
        }
    }

    /**
     * Runs on the main thread; clearing both flags lets the next stall be timed and reported.
     */
    private void resetState() {
        elapsedTime = 0L;
        anrReported = false;
    }

    public interface DelayCalculator {
        long calculate(long elapsedTime);
    }

    public interface AnrListener {
        void onAnrDetected(@NonNull AnrReport report);
    }

    public interface InterruptHandler {
        void onInterrupted(@NonNull InterruptedException exception);
    }

}
