/*
 * The method, URL, headers and callback are fixed at construction. The body is set afterwards, and
 * completion is recorded by markCompleted.
 */
package p.haeg.adapter;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.Collections;
import java.util.Map;

/**
 * One HTTP request of the engine: method, URL, headers and the callback told of its end.
 */
public class HttpRequest<T> {
    private final HttpMethod method;
    private final String url;
    private final Map<String, String> headers;
    private final HttpCallback<T> eventListener;
    /**
     * Volatile, so completion marked on one thread is visible to reads on other threads.
     */
    private volatile boolean completed;
    @Nullable
    private String body;

    public HttpRequest(@NonNull HttpMethod method, @NonNull String url, @NonNull HttpCallback<T> eventListener) {
        // Passes null headers, which the full constructor turns into an empty map.
        this(method, url, null, eventListener);
    }

    public HttpRequest(@NonNull HttpMethod method, @NonNull String url, @Nullable Map<String, String> headers,
                       @NonNull HttpCallback<T> eventListener) {
        this.method = method;
        this.url = url;
        // Null headers become an immutable empty map, so getHeaders never returns null. A map that
        // is passed in is kept as given, without copying.
        this.headers = headers != null ? headers : Collections.emptyMap();
        this.eventListener = eventListener;
    }

    @NonNull
    public HttpMethod getMethod() {
        return method;
    }

    /** The JSON sent with a POST, or null for none. */
    @Nullable
    public String getBody() {
        return body;
    }

    public void setBody(@Nullable String body) {
        this.body = body;
    }

    @NonNull
    public String getUrl() {
        return url;
    }

    @NonNull
    public Map<String, String> getHeaders() {
        return headers;
    }

    @NonNull
    public HttpCallback<T> getEventListener() {
        return eventListener;
    }

    public void markCompleted() {
        completed = true;
    }
}
