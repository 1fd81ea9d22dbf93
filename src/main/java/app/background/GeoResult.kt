package app.background

/**
 * The last geo lookup answer, kept as JSON by [SettingsStore].
 */
class GeoResult : StoredValue
