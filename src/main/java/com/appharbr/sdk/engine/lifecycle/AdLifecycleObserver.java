/*
 * Links an ad to the Lifecycle of the screen showing it through weak references, and registers
 * itself as an observer of that Lifecycle. release unregisters it; destroy also drops the
 * references.
 */
package com.appharbr.sdk.engine.lifecycle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.Lifecycle;

import java.lang.ref.WeakReference;

/**
 * Ties an ad to the lifecycle of the screen that shows it, both held weakly, so the engine can
 * tell whether the ad is in front of the user.
 */
public class AdLifecycleObserver implements DefaultLifecycleObserver {
    @Nullable
    private WeakReference<Object> adReference;
    @Nullable
    private WeakReference<Lifecycle> ownerReference;

    /**
     * Registering here means the owner keeps this observer reachable until release runs.
     */
    public AdLifecycleObserver(@NonNull Object ad, @NonNull Lifecycle owner) {
        adReference = new WeakReference<>(ad);
        ownerReference = new WeakReference<>(owner);
        owner.addObserver(this);
    }

    @Nullable
    public WeakReference<Object> getAdReference() {
        return adReference;
    }

    @Nullable
    public WeakReference<Lifecycle> getOwnerReference() {
        return ownerReference;
    }

    /** Stops observing the owner; the references stay. */
    public void release() {
        // If the owner was already collected, or destroy already ran, there is nothing to
        // unregister, so release can be called any number of times.
        Lifecycle owner = ownerReference != null ? ownerReference.get() : null;
        if (owner != null) {
            owner.removeObserver(this);
        }
    }

    /** Stops observing and lets go of the ad and its owner. */
    public void destroy() {
        // After this both getters return null, so callers must check the reference itself as well
        // as the result of its get().
        release();
        adReference = null;
        ownerReference = null;
    }
}
