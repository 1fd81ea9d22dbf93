package p.haeg.adapter;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * StatusCallback
 *
 * <p>This interface defines a callback to notify when the status of a resource request is updated.
 * It provides a single method for communicating the result or failure reason of a resource request,
 * which can be implemented by classes that need to handle request responses.</p>
 */
public interface StatusCallback<T> {

    /**
     * Called to deliver the result of a resource request.
     *
     * @param adResult A status code indicating the result of the request.
     * @param info Additional information or message regarding the status (e.g., error message or success info).
     */
    void onResult(@NonNull AdResult2 adResult, @Nullable String info, @Nullable T data);
}
