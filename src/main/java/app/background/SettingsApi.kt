package app.background

/**
 * The remote settings source handed to [GeoLookup]; it calls nothing on it.
 */
interface SettingsApi
