/*
 * Final LocationError subtype with no members; only its type identifies the failure.
 */
package app.background;

public final class MissingContentTypeException extends LocationError {
}
