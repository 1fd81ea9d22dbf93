/*
 * Plain two-value enum that picks a task's delivery thread.
 */
package p.haeg.adapter;

/**
 * Where a task's result is delivered: the main thread or the executor's background looper.
 */
public enum ThreadMode {
    MAIN,
    BACKGROUND
}
