/*
 * Describes one database statement as plain fields: either a table with a where clause, its
 * argument array, optional ContentValues, an order-by string and a limit, or a raw query with its
 * arguments. Every public constructor passes into the private one, setting only the fields its
 * form needs and leaving the rest null or zero. buildSelection turns column names into the where
 * clause. getLimit turns the int limit into the string form a query takes. Only values can change
 * after construction, through setValues.
 */
package p.haeg.adapter;

import android.content.ContentValues;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * One statement for {@link LocalStorage}: a table with a where clause of "?" placeholders and its
 * values, optional row values, order and limit; or a raw query with its arguments.
 */
public class DbRequest {

    public enum Operator {
        EQUAL,
        /** The first column is at least its value, the second at most its value. */
        RANGE
    }

    public enum Order {
        ASCENDING("ASC"),
        DESCENDING("DESC");

        /**
         * The SQL keyword placed after the order column, so ORDER BY ts with DESCENDING becomes
         * "ts DESC".
         */
        public final String sql;

        Order(String sql) {
            this.sql = sql;
        }
    }

    @Nullable
    public final String table;
    @Nullable
    public final String rawQuery;
    @Nullable
    public final String selection;
    @Nullable
    public final String[] selectionArgs;
    @Nullable
    public ContentValues values;
    @Nullable
    public final String orderBy;
    /**
     * Zero or less means no limit; getLimit then returns null.
     */
    public final int limit;

    public DbRequest(@NonNull String table, @NonNull String[] columns, @NonNull String[] args,
                     @NonNull ContentValues values) {
        // Equality form with no order and no limit. Columns {"id","name"} give "id =? AND name
        // =?". The args are not checked against the columns, and one value is needed for each
        // placeholder, in column order.
        this(table, null, buildSelection(columns, Operator.EQUAL), args, values, null, 0);
    }

    public DbRequest(@NonNull String table, @NonNull String[] columns, @NonNull String[] args,
                     @NonNull Operator operator, @NonNull Order order, @NonNull String orderColumn, int limit) {
        // Example: orderColumn "created" with DESCENDING gives "created DESC". A limit of 0 leaves
        // the query unlimited.
        this(table, null, buildSelection(columns, operator), args, null, orderColumn + " " + order.sql, limit);
    }

    public DbRequest(@NonNull CharSequence rawQuery, @NonNull String[] args) {
        // toString lets any CharSequence, such as a StringBuilder, be passed. Table and selection
        // stay null, so readers must check rawQuery first.
        this(null, rawQuery.toString(), null, args, null, null, 0);
    }

    /** The bounds form: rows whose first column is at least args[0] and second at most args[1]. */
    public DbRequest(@NonNull String table, @NonNull String[] columns, @NonNull String[] args) {
        // With more than two columns, every column after the first also gets "<=?". Columns
        // {"ts","ts"} give "ts >=? AND ts <=?".
        this(table, null, buildSelection(columns, Operator.RANGE), args, null, null, 0);
    }

    public DbRequest(@NonNull String table, @NonNull CharSequence selection, @NonNull String[] args,
                     @NonNull ContentValues values, @NonNull Order order, @NonNull String orderColumn, int limit) {
        // The selection is used exactly as given, so its "?" count must match args.
        this(table, null, selection.toString(), args, values, orderColumn + " " + order.sql, limit);
    }

    private DbRequest(@Nullable String table, @Nullable String rawQuery, @Nullable String selection,
                      @Nullable String[] selectionArgs, @Nullable ContentValues values,
                      @Nullable String orderBy, int limit) {
        this.table = table;
        this.rawQuery = rawQuery;
        this.selection = selection;
        this.selectionArgs = selectionArgs;
        this.values = values;
        this.orderBy = orderBy;
        this.limit = limit;
    }

    public void setValues(@NonNull ContentValues values) {
        this.values = values;
    }

    /** Null when the request has no limit. */
    @Nullable
    public String getLimit() {
        // A limit of 5 gives "5". A limit of 0 or -1 gives null.
        return limit > 0 ? String.valueOf(limit) : null;
    }

    @NonNull
    private static String buildSelection(@NonNull String[] columns, @NonNull Operator operator) {
        StringBuilder selection = new StringBuilder();
        // An empty columns array yields an empty selection string.
        for (int i = 0; i < columns.length; i++) {
            if (i > 0) {
                selection.append(" AND ");
            }
            selection.append(columns[i]);
            if (operator == Operator.RANGE) {
                // Only index 0 gets the lower bound; every later index gets the upper bound.
                selection.append(i == 0 ? " >=?" : " <=?");
            } else {
                selection.append(" =?");
            }
        }
        return selection.toString();
    }
}
