/*
 * Runs tasks immediately while active and buffers them while paused; resume clears the flag and
 * runs the buffered tasks in the order they were queued.
 */
package com.tappx.ads;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Runnable Queue
 */
public class RunnableQueue {
    private final List pending = new ArrayList();
    private boolean paused;

    public void enqueue(Runnable runnable) {
        if (paused) {
            pending.add(runnable);
        } else {
            runnable.run();
        }
    }

    private void drain() {
        ArrayList tasks;

        synchronized (pending) {
            // Copying and clearing under the lock, then running outside it, lets a task enqueue
            // more work without altering the list being iterated.
            tasks = new ArrayList(pending);
            pending.clear();
        }

        Iterator iter = tasks.iterator();
        while (iter.hasNext()) {
            Runnable task = (Runnable) iter.next();
            task.run();
        }
    }

    public void resume() {
        paused = false;

        drain();
    }

    public void pause() {
        if (paused) {
            return;
        }

        paused = true;
    }
}
