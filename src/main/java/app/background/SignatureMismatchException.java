/*
 * Final LocationError subtype with no members, distinguished by its type only.
 */
package app.background;

public final class SignatureMismatchException extends LocationError {
}
