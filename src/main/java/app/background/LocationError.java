package app.background;

/**
 * Base of the errors raised while checking a signed response; each subclass is told apart by its
 * type alone.
 */
public abstract class LocationError extends Exception {
}
