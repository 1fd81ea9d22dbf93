/*
 * Searches an object graph by reflection for a JSONObject that has at least minLength keys and
 * contains every required key. It remembers the field path to that object for each AdCidType in a
 * shared static cache. findJsonObject tries the cached path first. On a miss it runs the
 * depth-limited recursive findJsonObjectIn, which pushes a CachedField for each field it descends
 * into, and each failed recursive call pops its entry. The path is stored only when a match is
 * found. The walk looks through weak and atomic references, proxy invocation handlers, collection
 * elements, map values and object arrays. It skips enums, strings, skipped objects and objects
 * from two package prefixes. A failure on one field is logged and the scan moves on to the next
 * field.
 */
package p.haeg.adapter;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.appharbr.sdk.utils.CachedFieldType;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Proxy;
import java.util.Collection;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONObject;

public class AppLovinJsonLoader {

    /**
     * Shared by every call on every thread, so a path cached for one AdCidType is reused on later
     * lookups of that type.
     */
    public static final AdCacheRegistry defaultCache = new AdCacheRegistry(SessionInfo.INSTANCE.isNewVersion(), AdCidType.defaultValue());

    /**
     * Calling this forces class initialization, which creates defaultCache.
     */
    public static void initialize() {
    }

    /** Forgets every cached field path. */
    public static void clearCache() {
        defaultCache.cache.clear();
    }

    @Nullable
    public static JSONObject findJsonObject(@NonNull AdCidType adCidType, @Nullable Object adRef, Integer minLength, @Nullable String[] keysRequired, @Nullable Integer maxDepth) {
        if (adRef == null) return null;
        VisitedTracker<Object> visited = new VisitedTracker<>(2000);
        AdCacheRegistry cacheManager = defaultCache;
        // The cached path is tried only when one exists for this type. A failed lookup falls
        // through to a full search.
        if (cacheManager.hasCache(adCidType)) {
            CacheLookupResult cacheLookupResult = CacheLookup.find(adCidType, JSONObject.class, adRef, cacheManager, null, true);
            if (cacheLookupResult.isFound()) return (JSONObject) cacheLookupResult.getValue();
        }
        AdCacheList<CachedField> cacheData = new AdCacheList<>();
        try {
            // A null minLength means 0 and a null maxDepth means 3. With depth 3, descent happens
            // only while depth + 1 < 3, so objects at depths 0, 1 and 2 are scanned.
            int finalMinLength = minLength == null ? 0 : minLength;
            int finalMaxDepth = maxDepth == null ? 3 : maxDepth;
            TagResult<JSONObject> result = findJsonObjectIn(adRef, finalMinLength, keysRequired, visited, cacheData, "", finalMaxDepth, 0);

            if (result != null) {
                // The cache is updated only on success, so a failed search never overwrites a
                // stored path.
                cacheManager.updateCache(adCidType, cacheData);
                return result.getValue();
            }
            return null;
        } catch (IllegalAccessException e) {
            return null;
        } finally {
            // Runs on every exit, including the early returns, so the visited set never outlives
            // one search.
            visited.clear();
        }
    }

    @Nullable
    public static TagResult<JSONObject> findJsonObjectIn(
            @NonNull Object ad,
            int minLength,
            @Nullable String[] keysRequired,
            @NonNull VisitedTracker<Object> visited,
            @NonNull AdCacheList<CachedField> path,
            @NonNull String name,
            int maxDepth,
            int depth) throws IllegalAccessException {

        Field[] fields =
                ActivityHolder.collectFields(ad, true, ActivityHolder.isPositive(depth));
        // An object with no readable fields ends this branch and removes the path entry pushed for
        // it.
        if (fields.length < 1) {
            path.pop();
            return null;
        }

        // Objects whose class is in the com.appharbr or p.haeg.w packages are not searched, and
        // their path entry is removed.
        if (ad.getClass().getPackage() != null && (
                ad.getClass().getPackage().getName().startsWith("com.appharbr")
                        || ad.getClass().getPackage().getName().startsWith("p.haeg.w"))) {
            path.pop();
            return null;
        }

        for (Field field : fields) {
            Object fieldAd = ActivityHolder.getFieldValue(ad, field);
            if (fieldAd == null || fieldAd.getClass().isEnum()) continue;
            try {
                // Already visited objects and String values are skipped, so the walk never loops
                // on a cycle it has recorded.
                if (!visited.contains(fieldAd) && !ClassChecker.isAssignable(fieldAd.getClass(), String.class)) {
                    if (fieldAd instanceof JSONObject) {
                        JSONObject json = (JSONObject) fieldAd;
                        // The first matching object wins. The returned name joins field names with
                        // dots: starting from "", field a and then b give ".a.b".
                        if (hasRequiredKeys(json, minLength, keysRequired)) {
                            path.push(new CachedField(field, CachedFieldType.REGULAR));
                            return new TagResult<>(json, name + "." + field.getName(), fieldAd, depth);
                        }
                    } else {
                        if (ActivityHolder.isSkippedObject(fieldAd)) {
                            continue;
                        }
                        // The referent of a weak reference is checked directly when it is a
                        // JSONObject. Otherwise the search descends into it, one level deeper.
                        if (fieldAd instanceof WeakReference) {
                            if (((WeakReference<?>) fieldAd).get() instanceof JSONObject) {
                                JSONObject json = (JSONObject) ((WeakReference<?>) fieldAd).get();
                                if (hasRequiredKeys(json, minLength, keysRequired)) {
                                    path.push(new CachedField(field, CachedFieldType.WEAKREFERENCE));
                                    return new TagResult<>(json, name + "." + field.getName(), fieldAd, depth);
                                }
                            } else {
                                if (depth + 1 < maxDepth) {
                                    path.push(new CachedField(field, CachedFieldType.WEAKREFERENCE));
                                    TagResult<JSONObject> result = findJsonObjectIn(((WeakReference<?>) fieldAd).get(), minLength, keysRequired, visited, path, name + "." + field.getName(), maxDepth, depth + 1);
                                    if (result != null) return result;
                                }
                            }
                        } else if (fieldAd instanceof AtomicReference) {
                            if (((AtomicReference<?>) fieldAd).get() instanceof JSONObject) {
                                JSONObject json = (JSONObject) ((AtomicReference<?>) fieldAd).get();
                                if (hasRequiredKeys(json, minLength, keysRequired)) {
                                    path.push(new CachedField(field, CachedFieldType.ATOMICREFERENCE));
                                    return new TagResult<>(json, name + "." + field.getName(), fieldAd, depth);
                                }
                            } else {
                                if (depth + 1 < maxDepth) {
                                    path.push(new CachedField(field, CachedFieldType.ATOMICREFERENCE));
                                    TagResult<JSONObject> result = findJsonObjectIn(((AtomicReference<?>) fieldAd).get(), minLength, keysRequired, visited, path, name + "." + field.getName(), maxDepth, depth + 1);
                                    if (result != null) return result;
                                }
                            }
                        } else if (fieldAd instanceof Proxy) {
                            // For a proxy, the search descends into its invocation handler rather
                            // than the proxy object itself.
                            InvocationHandler handler = Proxy.getInvocationHandler(fieldAd);
                            if (depth + 1 < maxDepth) {
                                path.push(new CachedField(field, CachedFieldType.PROXY));
                                TagResult<JSONObject> result = findJsonObjectIn(handler, minLength, keysRequired, visited, path, name + "." + field.getName(), maxDepth, depth + 1);
                                if (result != null) return result;
                            }
                        } else if (fieldAd instanceof Collection<?>) {
                            // The first matching JSON element is returned. Each other non-null
                            // element gets its own path entry, which the recursive call pops if it
                            // finds nothing.
                            if (!((Collection<?>) fieldAd).isEmpty()) {
                                for (Object object : (Collection<?>) fieldAd) {
                                    if (object instanceof JSONObject) {
                                        JSONObject localJson = (JSONObject) object;
                                        if (hasRequiredKeys(localJson, minLength, keysRequired)) {
                                            path.push(new CachedField(field, CachedFieldType.COLLECTION));
                                            return new TagResult<>(localJson, name + "." + field.getName(), fieldAd, depth);
                                        }
                                    } else if (object != null) {
                                        if (depth + 1 < maxDepth) {
                                            path.push(new CachedField(field, CachedFieldType.COLLECTION));
                                            visited.add(fieldAd);
                                            TagResult<JSONObject> result = findJsonObjectIn(object, minLength, keysRequired, visited, path, name + "." + field.getName(), maxDepth, depth + 1);
                                            if (result != null) return result;
                                        }
                                    }
                                }
                            }
                        } else if (fieldAd instanceof Map<?, ?>) {
                            // Only map values are searched; keys are never inspected.
                            for (Map.Entry<?, ?> entry : ((Map<?, ?>) fieldAd).entrySet()) {
                                if (entry.getValue() instanceof JSONObject) {
                                    JSONObject json = (JSONObject) entry.getValue();
                                    if (hasRequiredKeys(json, minLength, keysRequired)) {
                                        path.push(new CachedField(field, CachedFieldType.MAP_VALUE));
                                        return new TagResult<>((JSONObject) entry.getValue(), name + "." + field.getName(), fieldAd, depth);
                                    }
                                } else if (entry.getValue() != null) {
                                    if (depth + 1 < maxDepth) {
                                        visited.add(fieldAd);
                                        path.push(new CachedField(field, CachedFieldType.MAP_VALUE));
                                        TagResult<JSONObject> result = findJsonObjectIn(entry.getValue(), minLength, keysRequired, visited, path, name + "." + field.getName(), maxDepth, depth + 1);
                                        if (result != null) return result;
                                    }
                                }
                            }
                        } else if (fieldAd instanceof Object[]) {
                            if (((Object[]) fieldAd).length < 1) continue;
                            for (Object object : (Object[]) fieldAd) {
                                if (object instanceof JSONObject) {
                                    JSONObject localJson = (JSONObject) object;
                                    if (hasRequiredKeys(localJson, minLength, keysRequired)) {
                                        path.push(new CachedField(field, CachedFieldType.OBJECT_ARRAY));
                                        return new TagResult<>(localJson, name + "." + field.getName(), fieldAd, depth);
                                    }
                                } else if (object != null) {
                                    if (depth + 1 < maxDepth) {
                                        path.push(new CachedField(field, CachedFieldType.OBJECT_ARRAY));
                                        visited.add(fieldAd);
                                        TagResult<JSONObject> result = findJsonObjectIn(object, minLength, keysRequired, visited, path, name + "." + field.getName(), maxDepth, depth + 1);
                                        if (result != null) return result;
                                    }
                                }
                            }
                        } else {

                            // Any other object is searched field by field as a REGULAR step, after
                            // being marked visited.
                            if (depth + 1 < maxDepth) {
                                visited.add(fieldAd);
                                path.push(new CachedField(field, CachedFieldType.REGULAR));
                                TagResult<JSONObject> result = findJsonObjectIn(fieldAd, minLength, keysRequired, visited, path, name + "." + field.getName(), maxDepth, depth + 1);
                                if (result != null) return result;
                            }
                        }
                    }
                }
            } catch (Exception e) {
                ErrorLogger.log(e);
            } catch (OutOfMemoryError ex) {
                ErrorLogger.log(ex);
            }
        }

        // Nothing matched under this object, so the entry the caller pushed for it is removed.
        path.pop();
        return null;
    }

    /**
     * A null object fails. With minLength 2, a one-key object fails. A null keysRequired checks
     * only the length, and an empty array passes any object that is long enough.
     */
    public static boolean hasRequiredKeys(@Nullable JSONObject json, int minLength, @Nullable String[] keysRequired) {
        if (json == null) return false;
        if (json.length() < minLength) return false;
        if (keysRequired == null) return true;
        for (String key : keysRequired) {
            if (!json.has(key)) return false;
        }
        return true;
    }

}
