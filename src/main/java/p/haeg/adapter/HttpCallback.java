/*
 * T is the type of the parsed answer, and HttpRequest holds one of these as its event listener.
 */
package p.haeg.adapter;

import androidx.annotation.Nullable;

/**
 * Told how an engine HTTP request ended: the body and the parsed answer, or the failure.
 */
public interface HttpCallback<T> {
    void onSuccess(String rawResponse, String url, @Nullable T parsedResponse);

    void onFailure(String url, int code, @Nullable String message);
}
