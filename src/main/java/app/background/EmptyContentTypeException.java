/*
 * Has no fields or message; code that catches it tells it apart by type alone.
 */
package app.background;

public final class EmptyContentTypeException extends LocationError {
}
