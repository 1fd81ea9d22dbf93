/*
 * Sends ad requests either at once or on a background executor, and keeps requests that cannot run
 * yet or that fail in a shared static map keyed by UUID. execute and executeAsync first pass
 * through rejectIfInvalid, which stores the request instead of sending it. Otherwise
 * createRequestPair builds a task plus a callback that routes the response to handleResponse. A
 * repeating scheduler task runs pollPendingRequests, which copies the stored map under lock and
 * resends each retryable, valid entry through executeDelayed, whose responses go to
 * handleDelayedResponse. Both handlers either finish and clear a request, or count an attempt and
 * store it again.
 */
package p.haeg.adapter;

import android.content.Context;
import android.content.Intent;
import android.util.Pair;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.appharbr.sdk.engine.AppHarbr;
import com.google.android.gms.security.ProviderInstaller;

import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.net.ssl.SSLContext;

// Runs ad requests; requests that can't run yet or fail are stored and retried by a periodic poll.
public class AdRequestManager {

    /**
     * Checked by rejectIfInvalid. The constructor and a successful provider install both set it to
     * true, and nothing here resets it.
     */
    public final AtomicBoolean initialized = new AtomicBoolean(false);
    public final BackgroundTask<Object> adScheduler; // polls the stored requests when scheduled.
    public static AdRequestManager instance;
    /**
     * Shared across instances and guarded by lock. Keys are request UUIDs, so storing the same
     * request twice keeps one entry.
     */
    public static final Map<UUID, AdRequest<?>> requests = new HashMap<>();
    public static final Object lock = new Object();

    public <T> void execute(@NonNull AdRequest<T> request) throws Exception {
        // If the SDK is not initialized or the request is not valid, store the request.
        if (rejectIfInvalid(request)) return;
        // Create the request task and the response listener.
        Pair<RequestTask<T>, ResponseCallback<HttpResponse<T>>> requestPair = createRequestPair(request);
        // Execute the requests
        TaskExecutor.callSync(requestPair.first, requestPair.second);
    }

    public <T> void executeAsync(@NonNull AdRequest<T> request) {
        // If the SDK is not initialized or the request is not valid, store the request.
        if (rejectIfInvalid(request)) return;
        // Exceptions while building or queueing the task are logged and reported here, whereas
        // execute lets them propagate to its caller.
        try {

            // Create the request task and the response listener.
            Pair<RequestTask<T>, ResponseCallback<HttpResponse<T>>> requestPair = createRequestPair(request);

            // Execute the requests
            AdTaskQueue.getInstance().getTaskExecutor().execute(requestPair.first, requestPair.second, ThreadMode.BACKGROUND);
        } catch (Exception e) {
            ErrorLogger.log(e);
            // Report the exception to the crash reporter
            CrashReporter.INSTANCE.reportException(e, "saved_exception", ErrorType.SDK_EXCEPTION, "exception", null);
        }
    }

    public AdRequestManager() {
        // The poll task is built before scheduling so schedulePeriodicPoll has a task to repeat;
        // that call runs it every minute at a fixed rate.
        adScheduler = new BackgroundTask<>(this::pollPendingRequests);
        initialized.set(true);
        schedulePeriodicPoll();
    }

    // Requests a TLS v1.2 context, installs the security provider and then starts the scheduler.
    public final void initTlsProvider(Context ctx) {
        try {
            // The returned context is discarded, and a missing TLSv1.2 algorithm is ignored so
            // provider installation still proceeds.
            SSLContext.getInstance("TLSv1.2");
        } catch (NoSuchAlgorithmException e) {
            // ignored
        }
        ProviderInstaller.installIfNeededAsync(ctx.getApplicationContext(), new ProviderInstaller.ProviderInstallListener() {
            @Override
            public void onProviderInstalled() {
                initialized.set(true);
                // Runs the poll task once after 1 ms, so stored requests are retried without
                // waiting for the next one-minute tick.
                AdTaskQueue.getInstance().getTaskExecutor().scheduleAndRepeat(adScheduler, null, 1L, TimeUnit.MILLISECONDS, false, ThreadMode.BACKGROUND);
            }

            @Override
            public void onProviderInstallFailed(int i, Intent intent) {
            }
        });
    }

    @NonNull
    public final <T> Pair<RequestTask<T>, ResponseCallback<HttpResponse<T>>> createRequestPair(@NonNull AdRequest<T> request) {
        // Create the http request
        HttpRequest<T> httpRequest = request.createRequest();
        // Create a request task to execute the request
        RequestTask<T> requestTask = new RequestTask<>(httpRequest, request.getResponseType());
        // Create a response listener to handle the response.
        ResponseCallback<HttpResponse<T>> responseListener = httpResponse -> handleResponse(request, httpRequest, httpResponse);
        return new Pair<>(requestTask, responseListener);
    }

    public void cancelAll() {
        synchronized (lock) {
            // Stored requests are detached but stay in the map; the poll task is then scheduled
            // once with no delay.
            for (Map.Entry<UUID, AdRequest<?>> entry : requests.entrySet()) {
                entry.getValue().detach();
            }
        }
        AdTaskQueue.getInstance().getTaskExecutor().scheduleAndRepeat(adScheduler, response -> {
        }, 0L, TimeUnit.MILLISECONDS, false, ThreadMode.BACKGROUND);
    }

    public static AdRequestManager getInstance() {
        // Lazily creates the single instance; the second null check inside the class lock stops
        // two racing callers from both constructing one.
        if (instance == null) {
            synchronized (AdRequestManager.class) {
                if (instance == null) {
                    instance = new AdRequestManager();
                }
            }
        }
        return instance;
    }

    private void pollPendingRequests() {
        // The map is copied under lock and iterated outside it, so handlers that store or remove
        // entries while retries run never change the map being walked; an empty map ends the poll
        // early.
        Map<UUID, AdRequest<?>> requestsMap = new HashMap<>();
        synchronized (lock) {
            if (requests.isEmpty()) {
                return;
            }
            requestsMap = new HashMap<>(requests);
        }

        // Retries happen only when ClassChecker.isLoggingEnabled returns true for the app context
        // and session log level; otherwise stored requests wait for a later poll.
        if (ClassChecker.isLoggingEnabled(AppHarbr.getContext(), SessionInfo.INSTANCE.getLogLevel())) {
            // Retry starts are staggered by 250 ms after a 500 ms base: the first eligible request
            // runs at 500 ms, the second at 750 and the third at 1000. Skipped entries do not
            // advance the delay.
            int delay = 0;
            for (Map.Entry<UUID, AdRequest<?>> entry : requestsMap.entrySet()) {
                if (entry.getValue().canRetry() && isValid(entry.getValue())) {
                    // Passing false runs each retry once instead of repeating it.
                    executeDelayed(entry.getValue(), delay + 500, TimeUnit.MILLISECONDS, false);
                    delay += 250;
                }
            }
        }
    }

    public final void schedulePeriodicPoll() {
        AdTaskQueue.getInstance().getTaskExecutor().scheduleAndRepeat(adScheduler, response -> {
        }, 1L, TimeUnit.MINUTES, true, ThreadMode.BACKGROUND);
    }

    private void handleResponse(AdRequest request, HttpRequest httpRequest, HttpResponse httpResponse) {
        // A missing response counts as a failed attempt: the request is stored for the poll and
        // its listener gets code 10000.
        if (httpResponse == null) {
            request.incrementAttempts();
            storeRequest(request);
            httpRequest.getEventListener().onFailure(httpRequest.getUrl(), 10000, "From some reason no Http Response");
            return;
        }

        if (httpResponse.isSuccess()) {
            // The listener is notified before the request is marked completed and cleared.
            httpRequest.getEventListener().onSuccess(httpResponse.getBody(), httpRequest.getUrl(), httpResponse.getParsed());
            httpRequest.markCompleted();
            request.clear();
        } else {
            httpRequest.getEventListener().onFailure(httpRequest.getUrl(), httpResponse.getCode(), httpResponse.getBody());
            if (!httpResponse.isRetryableError() && request.canRetry()) {
                request.incrementAttempts();
                storeRequest(request);
            } else {
                httpRequest.markCompleted();
                request.clear();
            }
        }
    }

    public <T> void executeDelayed(@NonNull AdRequest<T> request, long delay, @NonNull TimeUnit timeUnit, boolean repeatAtFixedRate) {
        HttpRequest<T> httpRequest = request.createRequest();
        RequestTask<T> requestTask = new RequestTask<>(httpRequest, request.getResponseType());
        // Carries repeatAtFixedRate into the handler, which skips completing and clearing the
        // request while the task keeps repeating.
        ResponseCallback<HttpResponse<T>> responseListener = httpResponse -> handleDelayedResponse(request, httpRequest, repeatAtFixedRate, httpResponse);
        AdTaskQueue.getInstance().getTaskExecutor().scheduleAndRepeat(requestTask, responseListener, delay, timeUnit, repeatAtFixedRate, ThreadMode.BACKGROUND);
    }

    private void handleDelayedResponse(AdRequest request, HttpRequest httpRequest, boolean repeatAtFixedRate, HttpResponse httpResponse) {
        if (httpResponse == null) {
            // Once attempts are used up the entry leaves the stored map; until then it stays for
            // the next poll.
            request.incrementAttempts();
            if (!request.canRetry()) {
                removeRequest(request.getUuid());
            }
            httpRequest.getEventListener().onFailure(httpRequest.getUrl(), 10000, "From some reason no Http Response");
            if (!repeatAtFixedRate) {
                httpRequest.markCompleted();
                request.clear();
            }
        } else if (httpResponse.isSuccess()) {
            // Removal comes before the listener call, so a poll copy taken afterwards no longer
            // includes this request.
            removeRequest(request.getUuid());
            httpRequest.getEventListener().onSuccess(httpResponse.getBody(), httpRequest.getUrl(), httpResponse.getParsed());
            if (!repeatAtFixedRate) {
                httpRequest.markCompleted();
                request.clear();
            }
        } else {
            httpRequest.getEventListener().onFailure(httpRequest.getUrl(), httpResponse.getCode(), httpResponse.getBody());
            if (!httpResponse.isRetryableError() && request.canRetry()) {
                request.incrementAttempts();
                storeRequest(request);
            } else {
                if (!repeatAtFixedRate) {
                    httpRequest.markCompleted();
                    request.clear();
                }
                // Requests that end in this branch are dropped from the stored map whether or not
                // they were completed.
                removeRequest(request.getUuid());
            }
        }
    }

    public final void removeRequest(@Nullable UUID uuid) {
        if (uuid != null) {
            synchronized (lock) {
                // Null or unknown ids are ignored; a found request is cleared before its entry is
                // removed.
                if (requests.containsKey(uuid)) {
                    AdRequest<?> request = requests.get(uuid);
                    request.clear();
                    requests.remove(uuid);
                }
            }
        }
    }

    public final <T> void storeRequest(@NonNull AdRequest<T> request) {
        // Save the request for re-execution if needed.
        synchronized (lock) {
            // Only requests whose isEarlyAttempt returns true are stored; others are dropped
            // without notice.
            if (request.isEarlyAttempt()) {
                requests.put(request.getUuid(), request);
            }
        }
    }

    public final <T> boolean rejectIfInvalid(@NonNull AdRequest<T> request) {
        // If the SDK is not initialized store the request.
        if (!initialized.get()) {
            storeRequest(request);
            return true;
        }
        // If the request is not valid now store the request.
        if (!isValid(request)) {
            storeRequest(request);
            return true;
        }
        return false;
    }

    public final <T> boolean isValid(@NonNull AdRequest<T> request) {
        // A request passes while SDK initialization is in progress, or at any time if it reports
        // itself reusable.
        return AdSdkManager.INSTANCE.getInitInProgress().get() || request.isReusable();
    }
}
