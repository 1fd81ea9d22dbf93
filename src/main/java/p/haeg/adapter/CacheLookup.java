/*
 * Re-reads a value whose place in an ad object was cached in an AdCacheRegistry as a path of
 * fields. find walks the path one level at a time. At each level, step either widens the level
 * into every object a field holds (collection elements, map values, array items) or unwraps a
 * reference or proxy. find then returns the first value of the wanted type. On a miss, dropOnMiss
 * removes the cid type's path from the registry.
 */
package p.haeg.adapter;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONObject;

/**
 * Follows the field path cached for a cid type through an ad object, so the value is found again
 * without walking the whole object.
 */
public final class CacheLookup {
    private CacheLookup() {
    }

    /**
     * The value at the end of the path must be of the wanted type (and, for a JSONObject, hold the
     * required keys). When the path no longer leads to one, dropOnMiss forgets the cached path.
     */
    @NonNull
    public static <T> CacheLookupResult find(@NonNull AdCidType adCidType, @NonNull Class<T> type, @NonNull Object adRef,
                                             @NonNull AdCacheRegistry registry, @Nullable String[] keysRequired,
                                             boolean dropOnMiss) {
        AdCacheList<CachedField> path = registry.getCache(adCidType);
        if (path != null && !path.isEmpty()) {
            // Each level is a list, because a collection field fans out into all of its elements
            // and every one of them is followed on the next step.
            List<Object> current = Collections.singletonList(adRef);
            // The path runs from the ad object's own field down to the value.
            for (int i = 0; i < path.size() && !current.isEmpty(); i++) {
                // The loop stops early once a step yields nothing, for example when the field is
                // null or its value no longer has the cached kind.
                current = step(current, path.get(i));
            }
            // The first match in list order wins; a JSONObject without the required keys is passed
            // over and the search goes on to the next value.
            for (Object value : current) {
                if (type.isInstance(value)
                        && (!(value instanceof JSONObject) || AppLovinJsonLoader.hasRequiredKeys((JSONObject) value, 0, keysRequired))) {
                    return new CacheLookupResult(true, value);
                }
            }
        }
        // Reached on a miss and also when no path is cached, so dropOnMiss removes an empty cached
        // list as well.
        if (dropOnMiss) {
            registry.cache.remove(adCidType);
        }
        return new CacheLookupResult(false, null);
    }

    @NonNull
    private static List<Object> step(@NonNull List<Object> holders, @NonNull CachedField cachedField) {
        List<Object> next = new ArrayList<>();
        for (Object holder : holders) {
            // Fields are looked up on each holder's runtime class by fieldName alone; the cached
            // className is not used here.
            Field field = holder == null ? null : ActivityHolder.findField(holder.getClass(), cachedField.fieldName);
            Object value = field == null ? null : ActivityHolder.getFieldValue(holder, field);
            // Null holders and null field values are dropped, so a null never reaches the next
            // level.
            if (value == null) continue;
            switch (cachedField.type) {
                case WEAKREFERENCE:
                    // A cleared reference adds null, and the next step or the final type check
                    // drops it.
                    if (value instanceof WeakReference) next.add(((WeakReference<?>) value).get());
                    break;
                case ATOMICREFERENCE:
                    if (value instanceof AtomicReference) next.add(((AtomicReference<?>) value).get());
                    break;
                case PROXY:
                    if (Proxy.isProxyClass(value.getClass())) next.add(Proxy.getInvocationHandler(value));
                    break;
                case COLLECTION:
                    if (value instanceof Collection) next.addAll((Collection<?>) value);
                    break;
                case MAP_VALUE:
                    if (value instanceof Map) next.addAll(((Map<?, ?>) value).values());
                    break;
                case OBJECT_ARRAY:
                    if (value instanceof Object[]) Collections.addAll(next, (Object[]) value);
                    break;
                default:
                    // Any other kind passes the field value on unchanged.
                    next.add(value);
            }
        }
        return next;
    }
}
