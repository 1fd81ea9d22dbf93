/*
 * Generic in the result type, so one interface serves the result of any task.
 */
package p.haeg.adapter;

/**
 * Receives the result of a task or request.
 */
public interface ResponseCallback<R> {
    void onResponse(R result);
}
