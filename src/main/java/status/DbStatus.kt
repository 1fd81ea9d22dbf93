/*
 * Only NO_ERRORS is a pass; the other four name different reasons for the same recopy.
 */
package status

/**
 * Result of checking the local database file; anything but NO_ERRORS makes DatabaseManager copy
 * the bundled database again.
 */
enum class DbStatus {
    NO_ERRORS,
    DB_MISSING,
    WRONG_SCHEMA,
    SETTINGS_ERROR,
    OTHER
}
