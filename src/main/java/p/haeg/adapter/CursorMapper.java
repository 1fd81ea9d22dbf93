package p.haeg.adapter;

import android.database.Cursor;

import androidx.annotation.Nullable;

/**
 * Maps database cursor rows to objects.
 */
public abstract class CursorMapper<E> {

    /**
     * Maps a single row in a Cursor to an object.
     *
     * @param cursor The cursor pointing to a specific row in the database.
     * @return The mapped object, or null if the mapping fails.
     */
    @Nullable
    public abstract E mapRow(Cursor cursor);
}
