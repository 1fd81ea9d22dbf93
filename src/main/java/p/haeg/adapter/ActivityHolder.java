/*
 * Reflection helpers for reading Android and ad-SDK internals. They find the foreground Activity
 * through ActivityThread, locate fields by name or by type name, and read, cast, or null field
 * values. They also collect the declared fields of an object's class chain. Field collection stops
 * at classes named in skippedTypeNames, can refuse Context and AppCompatActivity instances, and
 * then filters the result through ClassChecker. Most helpers swallow reflection failures and
 * return null or an empty array, so a null result means either absent or unreadable.
 */
package p.haeg.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.os.MessageQueue;
import android.os.Trace;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import androidx.appcompat.app.AppCompatActivity;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Logger;

public class ActivityHolder {

    /**
     * Exact class names at which collectFieldsUpTo stops climbing. The set is built once at class
     * initialization.
     */
    public static final Set<String> skippedTypeNames = createSkippedTypeNames();
    public static final Set<String> skippedRuntimeNames = createSkippedRuntimeNames();
    /**
     * Computed once at class initialization, so later classpath changes are not seen.
     */
    public static final boolean hasAppCompat;

    static {
        hasAppCompat = ClassChecker.isClassAvailable("androidx.appcompat.app.AppCompatActivity");
    }

    /**
     * Reads ActivityThread.mActivities by reflection and returns the activity of the first record
     * whose paused flag is false. When several records are unpaused, the pick depends on the map's
     * iteration order. Returns null when the map is null, when no record is unpaused, or when one
     * of the caught reflection errors occurs; other runtime exceptions are not caught.
     */
    @Nullable
    public static Activity getCurrentActivity() {
        Activity activity = null;
        try {
            Class<?> activityThreadClass = Class.forName("android.app.ActivityThread");
            Method currentActivityThreadMethod = activityThreadClass.getMethod("currentActivityThread");
            Object currentActivityThread = currentActivityThreadMethod.invoke(null);
            Field activitiesField = activityThreadClass.getDeclaredField("mActivities");
            activitiesField.setAccessible(true);
            Map<Object, Object> activities = (Map<Object, Object>) activitiesField.get(currentActivityThread);
            if (activities == null) return null;
            for (Object activityRecord : activities.values()) {
                Class<?> activityRecordClass = activityRecord.getClass();
                Field pausedField = activityRecordClass.getDeclaredField("paused");
                pausedField.setAccessible(true);
                if (!pausedField.getBoolean(activityRecord)) {
                    Field activityField = activityRecordClass.getDeclaredField("activity");
                    activityField.setAccessible(true);
                    activity = (Activity) activityField.get(activityRecord);
                    break;
                }
            }
        } catch (ClassNotFoundException | IllegalAccessException | InvocationTargetException | NoSuchMethodException |OutOfMemoryError| NoSuchFieldException ignored) {
        }
        return activity;
    }

    /**
     * Climbs from targetClass through its superclasses and returns the first declared field with
     * this name, so a subclass field hides a same-named one above it. Returns null once the search
     * passes Object. An OutOfMemoryError at one level is treated like a missing field, and the
     * search moves up.
     */
    public static Field findField(@NonNull Class<?> targetClass, @NonNull String name) {
        while (true) {
            try {
                return targetClass.getDeclaredField(name);
            } catch (NoSuchFieldException | OutOfMemoryError e) {
                targetClass = targetClass.getSuperclass();
                if (targetClass == null) {
                    return null;
                }
            }
        }
    }

    /**
     * Checks only fields declared on clazz itself, not inherited ones. It matches the type's
     * simple name, so "List" matches java.util.List and any other class named List. The first
     * match in getDeclaredFields order wins; null if none matches.
     */
    public static Field findFieldByTypeName(@NonNull Class<?> clazz, @NonNull String targetTypeName) {
        for (Field field : clazz.getDeclaredFields()) {
            if (TextUtils.equals(field.getType().getSimpleName(), targetTypeName)) {
                return field;
            }
        }
        return null;
    }

    @NonNull
    public static Field[] filterNonStringFields(@NonNull List<Field> list) {
        List<Field> filteredList = new ArrayList<>();
        for (Field field : list) {
            if (!ClassChecker.isAssignable(field.getType(), String.class) && !ClassChecker.isExcludedField(field)) {
                filteredList.add(field);
            }
        }
        return filteredList.toArray(new Field[filteredList.size()]);
    }

    public static boolean isPositive(int i) {
        return i > 0;
    }

    /**
     * Returns null both when the field holds null and when access fails, so callers cannot tell
     * the two apart.
     */
    @Nullable
    public static Object getFieldValue(@NonNull Object source, Field field) {
        try {
            field.setAccessible(true);
            return field.get(source);
        } catch (IllegalAccessException | TypeNotPresentException | OutOfMemoryError ignored) {
        }
        return null;
    }

    /**
     * Looks the field up only on the runtime class of source, not its superclasses, and sets it to
     * null. Any failure, such as a missing field or a primitive field, is logged and ignored.
     */
    public static void clear(@NonNull Object source, @NonNull String fieldName) {
        try {
            Field field = source.getClass().getDeclaredField(fieldName);
            field.setAccessible(true);
            field.set(source, null);
        } catch (Exception e) {
            ErrorLogger.log(e);
        }
    }

    @Nullable
    public static <T> T copy(@NonNull Object source, @NonNull String fieldName, @NonNull Class<T> targetClass) {
        T value = null;
        try {
            Field field = source.getClass().getDeclaredField(fieldName);
            field.setAccessible(true);
            Object fieldValue = field.get(source);
            if (targetClass.isInstance(fieldValue)) {
                value = targetClass.cast(fieldValue);
            }
        } catch (IllegalAccessException | TypeNotPresentException | NoSuchFieldException e) {
            ErrorLogger.log(e);
        }
        return value;
    }

    @Nullable
    public static <T> T findFieldValue(@NonNull Object source, @NonNull String name, int inheritanceDepth, @NonNull Class<T> targetClass) {
        Class<?> clazz = source.getClass();
        for (int i = 0; i < inheritanceDepth; i++) {
            clazz = clazz.getSuperclass();
        }
        T targetField = readDeclaredField(source, clazz, name, targetClass);
        if (targetField != null) {
            return targetField;
        }
        clazz = source.getClass();
        int level = 0;
        while (clazz != null && level <= 5) {
            T fallbackField = readDeclaredField(source, clazz, name, targetClass);
            if (fallbackField != null) {
                return fallbackField;
            }
            clazz = clazz.getSuperclass();
            level++;
        }
        return null;
    }

    @Nullable
    public static <T> T readDeclaredField(@NonNull Object source, @Nullable Class<?> clazz, @NonNull String name, @NonNull Class<T> type) {
        try {
            Field field = clazz.getDeclaredField(name);
            field.setAccessible(true);
            Object target = field.get(source);
            if (type.isInstance(target)) {
                return type.cast(target);
            }
        } catch (Exception ignored) {
        }
        return null;
    }

    @NonNull
    public static Field[] collectFields(@Nullable Object source, boolean plain, boolean skipExcludedObjects) {
        return collectFieldsUpTo(source, plain, skipExcludedObjects, 5);
    }

    @NonNull
    public static Field[] collectFieldsUpTo(@Nullable Object source, boolean plain, boolean skipExcludedObjects, int depth) {
        if (source == null || skipExcludedObjects && isSkippedObject(source)) {
            return new Field[0];
        }
        List<Field> allFields = new ArrayList<>();
        Class<?> current = source.getClass();
        int currentDepth = 0;

        // The walk stops at the first class whose exact name is in skippedTypeNames, so that class
        // and all its ancestors are left out. For a subclass of View, only the fields below View
        // are kept.
        while (current != null && currentDepth <= depth && !isSkippedClass(current)) {
            try {
                // A class whose fields cannot be resolved contributes nothing, but the walk still
                // continues upward.
                allFields.addAll(Arrays.asList(current.getDeclaredFields()));
            } catch (NoClassDefFoundError | OutOfMemoryError ignored) {
            }

            current = current.getSuperclass();
            currentDepth++;
        }
        // The plain path drops excluded types via filterFields; the other path drops String-typed
        // fields instead.
        if (plain) {
            return filterFields(allFields);
        } else {
            return filterNonStringFields(allFields);
        }
    }

    @NonNull
    public static Field[] filterFields(@NonNull List<Field> list) {
        List<Field> filteredList = new ArrayList<>();
        for (Field field : list) {
            if (!ClassChecker.isExcludedType(field.getType()) && !ClassChecker.isExcludedField(field)) {
                filteredList.add(field);
            }
        }
        return filteredList.toArray(new Field[filteredList.size()]);
    }

    public static boolean isSkippedObject(@NonNull Object obj) {
        // hasAppCompat is checked first, so the AppCompatActivity test runs only when AppCompat is
        // present.
        return obj instanceof Context ||
                (hasAppCompat && obj instanceof AppCompatActivity);
    }

    /**
     * Exact-name test, so subclasses of listed types are not skipped themselves. A null class
     * counts as skipped, which also ends the walk in collectFieldsUpTo.
     */
    public static boolean isSkippedClass(Class<?> clazz) {
        return clazz == null || skippedTypeNames.contains(clazz.getName());
    }

    public static Set<String> createSkippedTypeNames() {
        Set<String> set = new HashSet<>();
        set.add(View.class.getName());
        set.add(TelephonyManager.class.getName());
        set.add(Intent.class.getName());
        set.add(Method.class.getName());
        set.add(Logger.class.getName());
        set.add(Trace.class.getName());
        set.add(Sensor.class.getName());
        return set;
    }

    public static Set<String> createSkippedRuntimeNames() {
        Set<String> set = new HashSet<>();
        set.add(MessageQueue.class.getName());
        return set;
    }

}
