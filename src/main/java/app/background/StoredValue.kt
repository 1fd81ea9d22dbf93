package app.background

/**
 * A value the SDK keeps as JSON in its preferences ([SyncSettings], [GeoFix]).
 */
interface StoredValue
