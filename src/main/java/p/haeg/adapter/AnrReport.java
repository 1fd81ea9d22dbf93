package p.haeg.adapter;

import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.Serializable;
import java.util.Map;
import java.util.TreeMap;

/**
 * Error reporting an application-not-responding state, with one chained cause per captured thread.
 */
public class AnrReport extends Error {

    /**
     * Snapshot of a thread's description and stack trace.
     */
    public static class ThreadSnapshot implements Serializable {

        public final String message;
        public final StackTraceElement[] stackTrace;

        public ThreadSnapshot(final String message, final StackTraceElement[] stackTrace) {
            this.message = message;
            this.stackTrace = stackTrace;
        }

        /**
         * A throwable whose stack trace is the snapshot's stack trace.
         *
         * Each throwable presents one thread; further threads are presented through the chain of causes.
         */
        public class SnapshotThrowable extends Throwable {
            /**
             * @param cause The cause of this throwable, which is another snapshot throwable
             */
            public SnapshotThrowable(final SnapshotThrowable cause) {
                super(ThreadSnapshot.this.message, cause);
            }

            @NonNull
            @Override
            public Throwable fillInStackTrace() {
                // Throwable's constructor calls this, so the snapshot's stack replaces the stack
                // of the thread creating the throwable.
                this.setStackTrace(ThreadSnapshot.this.stackTrace);

                return this;
            }
        }

    }

    private static final long serialVersionUID = 1L;

    public final long timeoutMs;

    /**
     * @param cause The chain of thread snapshots.
     * @param timeoutMs The time in milliseconds the application has not been responding.
     */
    public AnrReport(final AnrReport.ThreadSnapshot.SnapshotThrowable cause, final long timeoutMs) {
        // For example, timeoutMs 5000 gives "Application Not Responding for at least 5000 ms."
        super("Application Not Responding for at least " + timeoutMs + " ms.", cause);
        this.timeoutMs = timeoutMs;
    }

    /**
     * Creates a report that includes info about only the main thread.
     */
    @NonNull
    public static AnrReport captureMainThread(final long timeoutMs) {
        Thread mainThread = Looper.getMainLooper().getThread();
        StackTraceElement[] mainStackTrace = mainThread.getStackTrace();
        ThreadSnapshot.SnapshotThrowable cause = new ThreadSnapshot(describeThread(mainThread), mainStackTrace)
                .new SnapshotThrowable(null); // linking to just one snapshot
        return new AnrReport(cause, timeoutMs);
    }

    /**
     * Creates a report that includes the main thread and the threads passing the filters.
     *
     * @param includeThreadPrefix a prefix used to filter threads. Any thread which name does not start
     * with the given prefix will be ignored. The main thread is always included.
     * @param includeThreadPrefixEmpty whether matching threads with an empty stack are included.
     * The main thread is always included.
     */
    @NonNull
    public static AnrReport captureAllThreads(final long timeoutMs,
                                   @Nullable  final String includeThreadPrefix,
                                   final boolean includeThreadPrefixEmpty) {
        Thread mainThread = Looper.getMainLooper().getThread(); // getting main thread
        TreeMap<Thread, StackTraceElement[]> allStackTraces = new TreeMap<>((t1, t2) -> {
                    // the TreeMap filters out duplicates, so threads need to be compared
                    if (t1 == t2)
                        return 0;
                    // the main thread sorts last
                    if (t1 == mainThread)
                        return 1;
                    if (t2 == mainThread)
                        return -1;
                    // the rest is sorted backwards by thread name
                    return t2.getName().compareTo(t1.getName());
                });

        for (Map.Entry<Thread, StackTraceElement[]> threadEntry : Thread.getAllStackTraces().entrySet()) {
            // A thread whose name matches the prefix is kept only with a non-empty stack, unless
            // includeThreadPrefixEmpty is set.
            if (threadEntry.getKey() == mainThread
                    || (threadEntry.getKey().getName().startsWith(includeThreadPrefix) &&
                    (includeThreadPrefixEmpty || threadEntry.getValue().length > 0)))
                allStackTraces.put(threadEntry.getKey(), threadEntry.getValue());
        }
        // if, for any reason, we don't have the main thread, let's add it anyway
        if (!allStackTraces.containsKey(mainThread))
            allStackTraces.put(mainThread, mainThread.getStackTrace());

        // chain the snapshots of the collected threads

        ThreadSnapshot.SnapshotThrowable cause = null;
        // Entries iterate by name descending, then the main thread. Each entry wraps the previous
        // one, so the main thread becomes the outermost cause. For threads a, b and main, the
        // printed chain reads main, then a, then b.
        for (Map.Entry<Thread, StackTraceElement[]> trace : allStackTraces.entrySet())
            cause = new ThreadSnapshot(describeThread(trace.getKey()), trace.getValue())
                    .new SnapshotThrowable(cause); // linking to the previous threads, if any

        return new AnrReport(cause, timeoutMs);
    }

    @NonNull
    @Override
    public Throwable fillInStackTrace() {
        // The report's own stack is emptied, so only the thread snapshots in its causes are shown.
        this.setStackTrace(new StackTraceElement[0]); // faking that there is no local stack
        return this;
    }

    public static String describeThread(final Thread thread) {
        // For example "main (state = RUNNABLE)".
        return thread.getName() + " (state = " + thread.getState() + ")";
    }
}
