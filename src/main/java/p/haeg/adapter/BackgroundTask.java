/*
 * Adapts a Callable, or a Runnable wrapped as one, to ExecutableTask; call delegates to it until
 * releaseResources drops it.
 */
package p.haeg.adapter;

import androidx.annotation.NonNull;

import java.util.concurrent.Callable;

/**
 * A task made from a block of work; the block is dropped once the task is released.
 */
public class BackgroundTask<R> implements ExecutableTask<R> {
    private Callable<R> work;

    public BackgroundTask(@NonNull Callable<R> work) {
        this.work = work;
    }

    /** A task with no result: it answers null. */
    public BackgroundTask(@NonNull Runnable work) {
        this(() -> {
            work.run();
            return null;
        });
    }

    @Override
    public R call() throws Exception {
        // The field is read only once, so a release racing this call cannot null it between the
        // check and the use; after release, call returns null.
        Callable<R> current = work;
        return current != null ? current.call() : null;
    }

    @Override
    public void releaseResources() {
        work = null;
    }
}
