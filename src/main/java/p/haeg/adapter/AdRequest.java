/*
 * Base of the engine's HTTP requests. A subclass builds the HttpRequest, while this class holds
 * the owner, the response type and the status callback, and counts attempts for retry decisions.
 * clear stops delivery by marking the request completed and dropping the callback. detach lets the
 * owner drop its unit and SDK.
 */
package p.haeg.adapter;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.UUID;

/**
 * Abstract base class for resource-related requests. This class
 * provides foundational methods and properties for managing HTTP requests that fetch data,
 * such as configurations or scripts. Subclasses must implement the `createRequest` method
 * to define specific request behavior.
 *
 * <p>The class also handles the request's UUID, owner, and a status callback for handling results.</p>
 */
public abstract class AdRequest<T> {

    /**
     * Counts attempts made; canRetry allows attempts 0, 1 and 2, so a request can run at most
     * three times.
     */
    public int attempts = 0;
    /**
     * A unique identifier for the resource request, generated when the class is instantiated.
     */
    public volatile UUID uuid = UUID.randomUUID();

    /**
     * The owner or context of this resource request. This might represent the class, service,
     * or component responsible for initiating the request.
     */
    @NonNull
    public final AdContext owner;

    /**
     * Kept as given; subclasses report their own type through getResponseType.
     */
    @Nullable
    public Class<T> responseType;

    @Nullable
    public StatusCallback<T> callback;
    /**
     * Not assigned in this class; clear marks it completed when it is set.
     */
    public HttpRequest<T> request;

    /**
     * Abstract method to be implemented by subclasses. Defines how the HTTP request
     * should be created and configured.
     *
     * @return An instance of {@link HttpRequest} configured for the resource being fetched.
     */
    @NonNull
    public abstract HttpRequest<T> createRequest();

    public abstract boolean isReusable();

    @Nullable
    public abstract Class<T> getResponseType();

    /**
     * Constructor for the AdRequest class. Accepts the owner/context, callback for status updates,
     * and response type for the request.
     *
     * @param owner   The context/class responsible for initiating the request.
     * @param callback The callback to handle the status of the request (success/failure).
     * @param responseType The response class type for the request.
     */
    public AdRequest(@NonNull AdContext owner, @Nullable Class<T> responseType, @Nullable StatusCallback<T> callback) {
        // The owner is final, while the callback and response type stay assignable, and clear sets
        // the callback to null.
        this.owner = owner;
        this.callback = callback;
        this.responseType = responseType;
    }

    /**
     * Retrieves the unique identifier (UUID) for this resource request, which can be used for
     * tracking and logging.
     *
     * @return The UUID associated with this resource request.
     */
    @NonNull
    public UUID getUuid() {
        // Returns the current id; the field is public and volatile, so outside code can replace
        // it.
        return uuid;
    }

    public void incrementAttempts() {
        attempts++;
    }
    
    public boolean canRetry() {
        // For example, after three increments attempts is 3 and no more retries are allowed.
        return attempts < 3;
    }

    public void detach() {
        // owner is annotated NonNull, but the check still guards against a null passed in.
        if (owner != null) {
            owner.detach();
        }
    }

    /**
     * Releases the HTTP request, if any, and drops the callback.
     */
    public void clear() {
        if (request != null) {
            request.markCompleted();
        }
        // Dropping the callback means any late response after clear is not delivered.
        callback = null;
    }

    public boolean isEarlyAttempt() {
        // True for the first attempt and for the state before any attempt.
        return attempts <= 1;
    }

    /**
     * Traced: at 0 attempts hasAttempted is false and isEarlyAttempt is true. After one increment
     * both are true. After two, isEarlyAttempt turns false while canRetry stays true until the
     * third.
     */
    public boolean hasAttempted() {
        return attempts > 0;
    }
}
