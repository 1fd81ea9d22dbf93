package app.background

/**
 * A stored setting as decoded by [SettingCodec].
 */
class SettingRecord
