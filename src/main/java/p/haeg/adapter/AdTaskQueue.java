/*
 * Lazily created singleton that forwards every submitted task to its own TaskExecutor in
 * background mode, with or without a result callback.
 */
package p.haeg.adapter;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * The engine's one task queue: tasks run on the shared TaskExecutor's pool and results come back
 * on its background looper.
 */
public class AdTaskQueue {
    private static volatile AdTaskQueue instance;
    private final TaskExecutor taskExecutor = new TaskExecutor();

    @NonNull
    public static AdTaskQueue getInstance() {
        // Double-checked locking on a volatile field, so concurrent first calls create only one
        // instance.
        if (instance == null) {
            synchronized (AdTaskQueue.class) {
                if (instance == null) {
                    instance = new AdTaskQueue();
                }
            }
        }
        return instance;
    }

    @NonNull
    public TaskExecutor getTaskExecutor() {
        return taskExecutor;
    }

    public <R> void submit(@NonNull ExecutableTask<R> task) {
        // With no callback, the task runs and its result is not delivered.
        submit(task, null);
    }

    public <R> void submit(@NonNull ExecutableTask<R> task, @Nullable ResponseCallback<R> callback) {
        taskExecutor.execute(task, callback, ThreadMode.BACKGROUND);
    }
}
