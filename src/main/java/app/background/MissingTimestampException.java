/*
 * A final LocationError subclass that adds no members of its own.
 */
package app.background;

public final class MissingTimestampException extends LocationError {
}
