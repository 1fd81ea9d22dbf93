/*
 * Returns value, or fallback when value is null; a null fallback then throws NullPointerException.
 */
package request;

import java.util.Objects;

public abstract class Fallbacks {

    public static Object firstNonNull(Object value, Object fallback) {
        if(value != null) {
            return value;
        } else {
            return Objects.requireNonNull(fallback, "defaultObj");
        }
    }
}
