package p.haeg.adapter;

import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.appharbr.sdk.engine.AppHarbr;

import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * TaskExecutor is responsible for managing and executing tasks in various threading contexts.
 * It supports background and main thread task execution, scheduled tasks, repeating tasks,
 * and ensures safe execution with proper exception handling and logging.
 */
public class TaskExecutor {

    // Thread pool for handling asynchronous background tasks
    public final ThreadPoolExecutor executor;

    // Scheduled executor for periodic or delayed tasks
    public final ScheduledExecutorService scheduler;

    // Handler to post tasks to the main (UI) thread
    public final MainThreadPoster mainHandler;

    // Thread and handler used for operations requiring a looper (non-UI thread)
    public final Thread looperThread;
    /**
     * Set from the looper thread once its looper exists and read from other threads without
     * synchronization, so it can still be null briefly after construction; deliverResult falls
     * back to the main thread in that window.
     */
    public MainThreadPoster looperHandler;

    /**
     * Default constructor for TaskExecutor, initializes the thread pool and scheduler with default values.
     */
    public TaskExecutor() {
        // Defaults: 10 core threads, up to 20, idle threads kept for one second, and 10 scheduler
        // threads.
        this(10, 20, true, 10);
    }

    /**
     * Constructor for TaskExecutor with configurable thread pool and scheduler settings.
     *
     * @param corePoolSize         Initial number of threads for the thread pool.
     * @param maxPoolSize          Maximum threads the pool can scale up to.
     * @param allowCoreThreadTimeOut If true, idle threads are kept alive for one second, otherwise for zero seconds.
     * @param scheduledThreadPoolSize Number of threads for scheduled tasks.
     */
    public TaskExecutor(int corePoolSize, int maxPoolSize, boolean allowCoreThreadTimeOut, int scheduledThreadPoolSize) {
        this.mainHandler = new MainThreadPoster(Looper.getMainLooper()); // Initialize handler for main thread tasks
        this.looperThread = new Thread(new RunnableWrapper(this::runLooper)); // Thread for handling looper-based tasks
        // With an unbounded LinkedBlockingQueue the pool never grows past corePoolSize, because
        // extra tasks queue instead of creating threads, so maxPoolSize has no effect here.
        this.executor = new ThreadPoolExecutor(
                corePoolSize, maxPoolSize, allowCoreThreadTimeOut ? 1 : 0,
                TimeUnit.SECONDS, new LinkedBlockingQueue<>() // Thread pool configuration
        );
        this.scheduler = Executors.newScheduledThreadPool(scheduledThreadPoolSize); // Scheduler for delayed or periodic tasks
        // A freshly created thread is never alive, so this check always passes and the thread
        // starts from the constructor.
        if (!looperThread.isAlive()) {
            looperThread.start(); // Start the looper thread if not already running
        }
    }

    /**
     * Executes a task in the background and delivers the result to a callback.
     * Used for general task execution based on the specified thread mode.
     *
     * @param task         The task to execute.
     * @param callback     The callback to handle the result.
     * @param deliveryMode The mode for result delivery (main thread or background).
     */
    private void executeAndDeliver(ExecutableTask task, ResponseCallback callback, ThreadMode deliveryMode) {
        Object result = null;
        try {
            // callSync logs and rethrows Exceptions and turns OutOfMemoryError into a null result,
            // so the catch below only sees Exceptions.
            result = callSync(task, null); // Execute the task synchronously
        } catch (Exception | OutOfMemoryError throwable) {
            // Handle exceptions and report the error
            CrashReporter.INSTANCE.reportThrowable(throwable, "saved_exception", ErrorType.SDK_EXCEPTION,"exception", null);        }
        // Runs after a failure too, so the callback receives null when the task threw.
        deliverResult(callback, result, deliveryMode); // Deliver the result to the callback
    }

    /**
     * Executes a task and ensures it calls the result callback, regardless of success or failure.
     *
     * @param task         The task to execute.
     * @param callback     The callback to handle the result.
     * @param deliveryMode The mode for result delivery.
     */
    private void callAndDeliver(ExecutableTask task, ResponseCallback callback, ThreadMode deliveryMode) {
        Object result = null;
        try {
            // Unlike executeAndDeliver, this calls the task directly, so a failure is logged here
            // and then reported.
            result = task.call(); // Execute the task
        } catch (Exception | OutOfMemoryError th) {
            ErrorLogger.log(th); // Log the error
            CrashReporter.INSTANCE.reportThrowable(th, "saved_exception", ErrorType.SDK_EXCEPTION,"exception", null);
        } finally {
            // Resources are released before the callback runs, whether the task succeeded or
            // threw.
            task.releaseResources(); // Clean up resources
        }
        // Reached on both success and failure; on failure the result delivered is null.
        deliverResult(callback, result, deliveryMode); // Always call the callback
    }

    /**
     * Executes a task and ensures the result callback is invoked if the task fails with an exception.
     *
     * @param task         The task to execute.
     * @param callback     The callback to handle the result.
     * @param deliveryMode The mode for result delivery.
     */
    private void callAndDeliverSafely(ExecutableTask task, ResponseCallback callback, ThreadMode deliveryMode) {
        Object result = null;
        try {
            // This path never calls releaseResources on the task, unlike callAndDeliver and
            // callSync.
            result = task.call(); // Execute the task
        } catch (Exception e) {
            CrashReporter.INSTANCE.reportException(e, "saved_exception", ErrorType.SDK_EXCEPTION,"exception", null);
            ErrorLogger.log(e); // Log the error
        } catch (OutOfMemoryError oem) {
            // OutOfMemoryError is only logged here, not sent to the crash reporter.
            ErrorLogger.log(oem); // Log memory error
        }
        // The callback still receives null when the task failed.
        deliverResult(callback, result, deliveryMode); // Deliver the result
    }

    /**
     * Executes a task in the thread pool and delivers the result asynchronously.
     *
     * @param task         The task to execute.
     * @param callback     The callback to handle the result.
     * @param deliveryMode The mode for result delivery.
     */
    public <R> void execute(@NonNull ExecutableTask<R> task, @Nullable ResponseCallback<R> callback, ThreadMode deliveryMode) {
        // The callback passed to the pool runs through deliverResult only; callSync is given null
        // so the result is not delivered twice.
        executor.execute(() -> executeAndDeliver(task, callback, deliveryMode)); // Submit task to the executor
    }

    /**
     * Posts a task to run on the main thread.
     *
     * @param task         The task to execute.
     * @param callback     The callback to handle the result.
     * @param deliveryMode The mode for result delivery.
     */
    public <R> void executeOnMainThread(@NonNull ExecutableTask<R> task, @Nullable ResponseCallback<R> callback, ThreadMode deliveryMode) {
        // The task itself runs on the main thread; only delivery follows deliveryMode.
        mainHandler.post(() -> callAndDeliver(task, callback, deliveryMode)); // Post task to main thread
    }

    /**
     * Executes a task synchronously and invokes the callback if provided.
     *
     * @param task     The task to execute.
     * @param callback The callback to handle the result.
     * @return The result of the task.
     */
    public static <R> R callSync(@NonNull ExecutableTask<R> task,
                                 @Nullable ResponseCallback<R> callback)
            throws Exception {
        R result;
        try {
            // The callback here runs synchronously on the calling thread, before resources are
            // released.
            result = task.call();
            if (callback != null) {
                callback.onResponse(result);
            }
        } catch (Exception ex) {
            ErrorLogger.log(ex);
            // Rethrown after logging so the caller decides how to report; releaseResources still
            // runs in finally.
            throw ex;
        } catch (OutOfMemoryError oem) {
            ErrorLogger.log(oem);
            // OutOfMemoryError is swallowed and the method returns null instead of throwing.
            result = null;
        } finally {
            task.releaseResources();
        }
        return result;
    }

    /**
     * Schedules a task after a delay, optionally repeating it.
     *
     * @param task      The task to execute.
     * @param callback  The callback to handle the result.
     * @param delay     The delay between executions.
     * @param unit      The time unit for the delay.
     * @param fixedRate Whether to schedule the task again after it runs.
     * @param deliveryMode The mode for result delivery.
     */
    public <R> void scheduleAndRepeat(@NonNull ExecutableTask<R> task,
                                      @Nullable ResponseCallback<R> callback,
                                      long delay, @NonNull TimeUnit unit,
                                      boolean fixedRate, ThreadMode deliveryMode) {
        try {
            // Repetition is done by scheduling a fresh one-shot run after each completion, so the
            // gap is measured from the end of one run to the start of the next, not a true fixed
            // rate.
            scheduler.schedule(() -> runRepeating(task, callback, deliveryMode, fixedRate, delay, unit), delay, unit);
        } catch (Exception e) {
            ErrorLogger.log(e);
            CrashReporter.INSTANCE.reportException(e, "saved_exception", ErrorType.SDK_EXCEPTION,"exception", null);
        }
    }

    /**
     * Executes a repeating task and reschedules it if needed.
     *
     * @param task      The task to execute.
     * @param callback  The callback to handle the result.
     * @param deliveryMode The mode for result delivery.
     * @param fixedRate Whether to schedule the task again after it runs.
     * @param delay     The delay between executions.
     * @param unit      The time unit for the delay.
     */
    private void runRepeating(ExecutableTask task,
                              ResponseCallback callback,
                              ThreadMode deliveryMode,
                              boolean fixedRate,
                              long delay,
                              TimeUnit unit) {
        Object result = null;
        try {
            result = task.call(); // Execute the task
        } catch (Exception | OutOfMemoryError th) {
            CrashReporter.INSTANCE.reportThrowable(th, "saved_exception", ErrorType.SDK_EXCEPTION,"exception", null);
            ErrorLogger.log(th); // Log the error
        }
        deliverResult(callback, result, deliveryMode); // Deliver the result
        if (fixedRate) {
            // Every repeat delivers in the same deliveryMode the first call used.
            scheduleAndRepeat(task, callback, delay, unit, true, deliveryMode); // Reschedule the task
        }
    }

    /**
     * Schedules a one-time task with a delay.
     *
     * @param task      The task to execute.
     * @param callback  The callback to handle the result.
     * @param delay     The delay before execution.
     * @param unit      The time unit for the delay.
     * @param sendToUi  The mode for result delivery.
     * @return          A ScheduledFuture representing the scheduled task.
     */
    public <R> ScheduledFuture<?> schedule(@NonNull ExecutableTask<R> task,
                                           @Nullable ResponseCallback<R> callback,
                                           long delay,
                                           @NonNull TimeUnit unit,
                                           ThreadMode sendToUi) {
        // The returned future cancels only this single run.
        return scheduler.schedule(() -> callAndDeliverSafely(task, callback, sendToUi), delay, unit);
    }

    /**
     * Safely delivers the result to the callback based on the specified delivery mode.
     */
    private <R> void deliverResult(@Nullable ResponseCallback<R> callback, R result, ThreadMode deliveryMode) {
        // A null callback means the result is discarded, but any task side effects have already
        // happened.
        if (callback == null) return; // Skip delivery if no callback is provided

        // Any mode other than MAIN or BACKGROUND drops the result silently.
        switch (deliveryMode) {
            case MAIN:
                mainHandler.post(() -> callback.onResponse(result)); // Deliver on the main thread
                break;
            case BACKGROUND:
                if (looperHandler != null) {
                    looperHandler.post(() -> callback.onResponse(result)); // Deliver on the looper thread
                } else {
                    // Taken while the looper thread has not yet set looperHandler, for example
                    // just after construction.
                    mainHandler.post(() -> callback.onResponse(result)); // Fallback to main thread
                    DebugLog.log(ErrorType.MAIN_THREAD,"Running on Main Thread. Is Init Done? "
                            + AppHarbr.isInitialized()+ " Session duration in seconds: " + SessionInfo.INSTANCE.getSessionDurationSeconds());
                }
                break;
            default:
                break;
        }
    }

    /**
     * Posts a runnable to be executed on the main thread.
     *
     * @param runnable The task to execute.
     */
    public void postToMainThread(@NonNull Runnable runnable) {
        mainHandler.post(runnable);
    }

    /**
     * Posts a runnable to be executed on the main thread after a delay.
     *
     * @param runnable    The task to execute.
     * @param delayMillis The delay.
     */
    public void postToMainThreadDelayed(@NonNull Runnable runnable, long delayMillis) {
        mainHandler.postDelayed(runnable, delayMillis);
    }

    /**
     * Starts a looper thread for processing tasks that require a looper.
     */
    private void runLooper() {
        // Must come before myLooper and loop on this thread; the check afterwards is defensive.
        Looper.prepare(); // Prepare looper for this thread
        if (Looper.myLooper() != null) {
            looperHandler = new MainThreadPoster(Looper.myLooper()); // Create handler for the looper
            // Blocks for the life of the thread; nothing here ever quits the loop.
            Looper.loop(); // Start looping
        }
    }
}
