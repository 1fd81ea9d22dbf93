/*
 * Request queue. add runs each Request on a four-thread pool, executes and parses it there, and
 * posts the outcome to the main thread, where canceled requests are dropped. start must come
 * before add, and stop shuts the pool down.
 */
package com.tappx.ads;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The request queue: runs requests on background threads through its executor and tells their
 * listeners on the main thread.
 */
public class GamBidConfig {
    private final DiskCache cache;
    private final RequestExecutor executor;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private ExecutorService workers;

    public GamBidConfig(DiskCache cache, RequestExecutor executor) {
        this.cache = cache;
        this.executor = executor;
    }

    public void start() {
        if (workers == null) {
            // Repeated start calls reuse the same pool.
            workers = Executors.newFixedThreadPool(4);
        }
    }

    public void stop() {
        if (workers != null) {
            // shutdown lets queued requests finish, and their results are still posted.
            workers.shutdown();
            workers = null;
        }
    }

    public void add(final Request request) {
        // Needs start first: without a pool, workers is null and this call throws.
        workers.execute(new Runnable() {
            @Override
            public void run() {
                AdOutcome outcome;
                try {
                    outcome = request.parseResponse(executor.execute(request));
                } catch (RequestException e) {
                    // Execution errors become failure outcomes, so the request's error path is
                    // told of them.
                    outcome = AdOutcome.failure(e);
                }
                deliver(request, outcome);
            }
        });
    }

    private void deliver(final Request request, final AdOutcome outcome) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // Cancellation is checked on the main thread at delivery time, so a request
                // canceled while its work ran gets no callback.
                if (request.isCanceled()) {
                    return;
                }
                if (outcome.isSuccess()) {
                    request.deliverResult(outcome.result);
                } else {
                    request.deliverError(outcome.error);
                }
            }
        });
    }
}
