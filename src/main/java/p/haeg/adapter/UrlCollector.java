package p.haeg.adapter;

import android.net.Uri;
import android.text.TextUtils;
import android.webkit.URLUtil;
import android.widget.ImageView;
import android.widget.VideoView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Proxy;
import java.net.URI;
import java.util.Collection;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

/**
 * Collects URLs from ad objects.
 * This utility class scans ad objects (including their nested structures) to identify and extract
 * URL strings.
 *
 * <p>The collection process:
 * <ul>
 *   <li>Skips objects that were already visited</li>
 *   <li>Limits recursion depth and collection sizes</li>
 *   <li>Supports nested object structures</li>
 *   <li>Processes various types of collections (lists, arrays, maps)</li>
 *   <li>Extracts URIs from ImageView and VideoView components</li>
 * </ul>
 * </p>
 */
public class UrlCollector {

    /**
     * Asynchronously collects all URL strings contained within a mediated ad object.
     * This method uses the default maximum recursion depth.
     *
     * @param adObject The object to scan for URLs
     * @param callback Callback to receive the collected URLs
     */
    public static void collectUrlsAsync(@Nullable Object adObject, @NonNull final ResponseCallback<Set<String>> callback) {
        // Runs the scan on the task queue instead of the calling thread; the result goes to the
        // callback.
        BackgroundTask command = new BackgroundTask(() -> collectUrls(adObject));
        AdTaskQueue.getInstance().submit(command, callback);
    }

    /**
     * Asynchronously collects all URL strings contained within a mediated ad object with a custom recursion depth.
     *
     * @param adObject The object to scan for URLs
     * @param maxRecursion Maximum recursion depth for nested object traversal
     * @param callback Callback to receive the collected URLs
     */
    public static void collectUrlsAsync(@Nullable Object adObject, final Integer maxRecursion, @NonNull final ResponseCallback<Set<String>> callback) {
        BackgroundTask command = new BackgroundTask(() -> collectUrls(adObject, maxRecursion));
        AdTaskQueue.getInstance().submit(command, callback);
    }

    /**
     * Collects all URL strings contained within a mediated ad object with a default recursion depth of 50.
     *
     * @param adObject The object to scan for URLs
     * @return A set of unique URLs found within the object
     */
    @NonNull
    public static Set<String> collectUrls(@Nullable Object adObject) {
        return collectUrls(adObject, 50);
    }

    /**
     * Collects all URL strings contained within a mediated ad object with a specified recursion depth.
     *
     * @param adObject The object to scan for URLs
     * @param maxRecursion Maximum recursion depth for nested object traversal
     * @return A set of unique URLs found within the object, or an empty set on failure
     */
    public static Set<String> collectUrls(@Nullable Object adObject, final Integer maxRecursion) {
        if (adObject == null) {
            return new HashSet<>();
        }

        // Tracks up to 2000 objects. Cleared after every run so no references are held between
        // scans.
        VisitedTracker<Object> visited = new VisitedTracker<>(2000);
        Set<String> result;

        try {
            // Any exception that escapes discards partial results and yields an empty set.
            result = collectUrlsRecursive(adObject, visited, new HashSet<>(), 0, maxRecursion);
        } catch (Exception e) {
            result = new HashSet<>();
        } finally {
            visited.clear();
        }

        return result;
    }

    /**
     * Recursively traverses an object to collect URL strings.
     *
     * <p>This method handles various types of objects including:</p>
     * <ul>
     *   <li>URI and String objects</li>
     *   <li>Collections, Maps, and Arrays</li>
     *   <li>Dynamic proxy objects</li>
     *   <li>JSONObject instances</li>
     *   <li>ImageView and VideoView components</li>
     *   <li>WeakReference objects</li>
     * </ul>
     *
     * <p>The method includes safeguards against excessive recursion and circular references:</p>
     * <ul>
     *   <li>Tracks visited objects to avoid processing the same object twice</li>
     *   <li>Limits processing of very large collections</li>
     *   <li>Checks validity of URL formats</li>
     *   <li>Ignores exceptions thrown while reading a field</li>
     * </ul>
     *
     * @param mediatedAdObj The object to scan for URLs
     * @param visitedObjectTracker Container to track visited objects and prevent infinite recursion
     * @param urlsCollector Collection to store discovered URL strings
     * @param currentRecursion Current recursion depth
     * @param maxRecursion Maximum allowed recursion depth
     * @return The collection of discovered URLs
     */
    @NonNull
    public static Set<String> collectUrlsRecursive(
            @NonNull Object mediatedAdObj,
            @NonNull VisitedTracker<Object> visitedObjectTracker,
            @NonNull HashSet<String> urlsCollector,
            int currentRecursion,
            final int maxRecursion) {
        // Uses > rather than >=, so with the default 50, depths 0 to 50 are scanned (51 levels).
        if (currentRecursion > maxRecursion) {
            return urlsCollector;
        }

        // The field filter depends on the current depth.
        Field[] fields = ActivityHolder.collectFields(mediatedAdObj, ActivityHolder.isPositive(currentRecursion), false);
        if (fields.length < 1) {
            return urlsCollector;
        }
        for (Field thisField : fields) {
            try {
                Object fieldContent = ActivityHolder.getFieldValue(mediatedAdObj, thisField);
                if (fieldContent == null) {
                    continue;
                }
                //check if it is instance of URI
                if (fieldContent instanceof URI) {
                    // URI values are added without a URL validity or visited check.
                    urlsCollector.add(((URI) fieldContent).toString());
                } else if (ClassChecker.isExcludedType(fieldContent.getClass(), String.class)) {
                    //excluded type, not scanned
                } else if (ActivityHolder.isSkippedObject(fieldContent)) {
                    //skipped object, not scanned
                } else if (visitedObjectTracker.contains(fieldContent)) {
                    //already visited
                } else {
                    // A valid URL string is added and the field is done; other strings only
                    // contribute URLs found inside them.
                    if (fieldContent instanceof String) {
                        if (URLUtil.isValidUrl((String) fieldContent)) {
                            urlsCollector.add((String) fieldContent);
                            continue;
                        } else {
                            urlsCollector.addAll(ClassChecker.extractUrls((String) fieldContent));
                        }
                    }
                    //check if it is dynamic proxy
                    if (fieldContent instanceof Proxy) {
                        InvocationHandler ih = Proxy.getInvocationHandler(fieldContent);
                        collectUrlsRecursive(ih, visitedObjectTracker, urlsCollector, currentRecursion + 1, maxRecursion);
                    } else {
                        if (fieldContent instanceof Collection) {
                            // Collections over 30 elements are marked visited and never scanned:
                            // size 30 is scanned, size 31 is not.
                            if (((Collection<?>) fieldContent).size() > 30) {
                                visitedObjectTracker.add(fieldContent);
                            } else {
                                for (Object o : ((Collection<?>) fieldContent)) {
                                    if (o == null) {
                                        continue;
                                    }
                                    // Marked inside the loop, so an empty or all-null collection
                                    // is never marked visited.
                                    visitedObjectTracker.add(fieldContent);
                                    collectElementUrls(o, visitedObjectTracker, urlsCollector, currentRecursion + 1, maxRecursion);
                                }
                            }

                        } else if (fieldContent instanceof Map) {
                            if (((Map<?, ?>) fieldContent).size() > 30) {
                                visitedObjectTracker.add(fieldContent);
                            } else {
                                for (Map.Entry item : ((Map<?, ?>) fieldContent).entrySet()) {
                                    // Entries with a null key or a null value are skipped
                                    // entirely.
                                    if (item.getKey() != null && item.getValue() != null) {
                                        visitedObjectTracker.add(fieldContent);
                                        collectElementUrls(item.getKey(), visitedObjectTracker, urlsCollector, currentRecursion + 1, maxRecursion);
                                        collectElementUrls(item.getValue(), visitedObjectTracker, urlsCollector, currentRecursion + 1, maxRecursion);
                                    }
                                }
                            }
                        } else if (fieldContent instanceof String[]) {
                            // Null or empty elements are skipped because they are neither valid
                            // URLs nor non-empty.
                            if (((String[]) fieldContent).length > 30) {
                                visitedObjectTracker.add(fieldContent);
                            } else {
                                for (String str : (String[]) fieldContent) {
                                    if (URLUtil.isValidUrl(str)) {
                                        urlsCollector.add(str);
                                    } else if (!TextUtils.isEmpty(str)) {
                                        urlsCollector.addAll(ClassChecker.extractUrls(str));
                                    }
                                }
                            }
                        } else if (fieldContent instanceof JSONObject) {
                            // JSON strings are taken directly; the object is neither marked
                            // visited nor counted toward depth.
                            for (String key : BlockRuleParser.extractStrings((JSONObject) fieldContent)) {
                                if (URLUtil.isValidUrl(key)) {
                                    urlsCollector.add(key);
                                } else {
                                    urlsCollector.addAll(ClassChecker.extractUrls(key));
                                }
                            }
                        } else if (fieldContent instanceof ImageView) {
                            Uri uri = getImageUri((ImageView) fieldContent);
                            if (uri != null) {
                                urlsCollector.add(uri.toString());
                            }
                        } else if (fieldContent instanceof VideoView) {
                            Uri uri = getVideoUri((VideoView) fieldContent);
                            if (uri != null) {
                                urlsCollector.add(uri.toString());
                            }
                        } else if (fieldContent instanceof WeakReference && ((WeakReference<?>) fieldContent).get() instanceof String) {
                            String contentString = (String) ((WeakReference<?>) fieldContent).get();
                            if (URLUtil.isValidUrl(contentString)) {
                                urlsCollector.add(contentString);
                            } else {
                                urlsCollector.addAll(ClassChecker.extractUrls(contentString));
                            }
                        } else {
                            // Marked before recursing so reference cycles stop at the second
                            // visit.
                            visitedObjectTracker.add(fieldContent);
                            collectUrlsRecursive(fieldContent, visitedObjectTracker, urlsCollector, currentRecursion + 1, maxRecursion);
                        }
                    }
                }
            } catch (Exception ignore) {

            }
        }

        return urlsCollector;
    }

    /**
     * Collects URLs from a collection or map element: strings are checked as URLs, other objects
     * are scanned recursively.
     */
    private static void collectElementUrls(@NonNull Object element,
                                           @NonNull VisitedTracker<Object> visitedObjectTracker,
                                           @NonNull HashSet<String> urlsCollector,
                                           int nextRecursion,
                                           final int maxRecursion) {
        if (element instanceof String) {
            String text = (String) element;
            if (URLUtil.isValidUrl(text)) {
                urlsCollector.add(text);
            } else if (!TextUtils.isEmpty(text)) {
                urlsCollector.addAll(ClassChecker.extractUrls(text));
            }
        } else {
            collectUrlsRecursive(element, visitedObjectTracker, urlsCollector, nextRecursion, maxRecursion);
        }
    }

    /**
     * Reads the URI of an ImageView through its mUri field.
     *
     * @param imageView The ImageView component to extract URI from
     * @return The extracted URI, or null if it cannot be read
     */
    @Nullable
    public static Uri getImageUri(@Nullable ImageView imageView) {
        // mUri is a hidden platform field; the lookup result is used without a null check, and
        // only IllegalAccessException maps to null.
        Field uriField = ActivityHolder.findField(ImageView.class, "mUri");
        uriField.setAccessible(true);
        try {
            return (Uri) uriField.get(imageView);
        } catch (IllegalAccessException ignore) {
            return null;
        }
    }

    /**
     * Reads the URI of a VideoView through its mUri field.
     *
     * @param videoView The VideoView component to extract URI from
     * @return The extracted URI, or null if it cannot be read
     */
    @Nullable
    public static Uri getVideoUri(@Nullable VideoView videoView) {
        // Same hidden-field read as getImageUri, applied to VideoView.
        Field uriField = ActivityHolder.findField(VideoView.class, "mUri");
        uriField.setAccessible(true);
        try {
            return (Uri) uriField.get(videoView);
        } catch (IllegalAccessException ignore) {
            return null;
        }
    }
}
