/*
 * Each kind needs a distinct value, since that value keys its stored send time.
 */
package app.background

/**
 * A kind of upload whose last send time is kept under its own [value].
 */
interface DelayKind {
    val value: String
}
