/*
 * Stores a reflected field as plain strings plus a CachedFieldType, so the steps of a cached path
 * can be compared, hashed and kept without holding the Field itself.
 */
package p.haeg.adapter;

import androidx.annotation.NonNull;

import com.appharbr.sdk.utils.CachedFieldType;

import java.lang.reflect.Field;
import java.util.Objects;

/**
 * One step of a field path found in an ad object: the field, by its declaring class and name, and
 * how it holds the next object. Kept by name so the path can be stored.
 */
public class CachedField {
    @NonNull
    public final String className;
    @NonNull
    public final String fieldName;
    @NonNull
    public final CachedFieldType type;

    public CachedField(@NonNull Field field, @NonNull CachedFieldType type) {
        // The declaring class is recorded, not the holder's runtime class, so a field inherited
        // from a superclass records that superclass.
        this.className = field.getDeclaringClass().getName();
        this.fieldName = field.getName();
        this.type = type;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof CachedField)) return false;
        CachedField other = (CachedField) o;
        // Equality uses all three parts, so the same field reached as two different types counts
        // as two distinct steps.
        return className.equals(other.className) && fieldName.equals(other.fieldName) && type == other.type;
    }

    @Override
    public int hashCode() {
        return Objects.hash(className, fieldName, type);
    }
}
