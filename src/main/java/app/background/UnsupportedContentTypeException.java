/*
 * Final LocationError subtype without members; its type is the whole signal.
 */
package app.background;

public final class UnsupportedContentTypeException extends LocationError {
}
