/*
 * Final LocationError subtype that adds no state; callers tell it apart by type alone.
 */
package app.background;

public final class MissingSignatureException extends LocationError {
}
