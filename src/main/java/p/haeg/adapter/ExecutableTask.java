/*
 * A task whose call returns an R or throws, paired with a step that releases what it held.
 */
package p.haeg.adapter;

/**
 * A unit of work for the TaskExecutor; releaseResources runs after every call.
 */
public interface ExecutableTask<R> {
    R call() throws Exception;

    void releaseResources();
}
