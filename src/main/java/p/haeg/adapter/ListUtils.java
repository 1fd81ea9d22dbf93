package p.haeg.adapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * List helpers for the engine's Java classes.
 */
public final class ListUtils {

    public static <T> List<T> newList() {
        return new ArrayList<>();
    }

    public static <T> List<T> toSingletonList(T item) {
        return Collections.singletonList(item);
    }
}
