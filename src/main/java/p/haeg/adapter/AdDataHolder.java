/*
 * Contract for per-ad data: loadData fills it from the object behind a weak reference, getData
 * reads it and refresh updates it.
 */
package p.haeg.adapter;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.lang.ref.WeakReference;

/**
 * Holds the data read out of one ad (its JSON, markup or fields): loaded from the ad object,
 * read back, and refreshed when the ad changes.
 */
public interface AdDataHolder<T> {
    @Nullable
    T getData();

    void loadData(@NonNull WeakReference<Object> contextRef);

    void refresh();
}
