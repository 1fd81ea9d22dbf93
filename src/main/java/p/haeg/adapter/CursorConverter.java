/*
 * Maps the row the cursor is on to one non-null model object.
 */
package p.haeg.adapter;

import android.database.Cursor;

import androidx.annotation.NonNull;

/**
 * Reads one database row into its model.
 */
public interface CursorConverter<T> {
    @NonNull
    T fromCursor(@NonNull Cursor cursor);
}
