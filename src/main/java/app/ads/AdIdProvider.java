/*
 * Exposes one accessor that returns a load timeout as a long.
 */
package app.ads;

public interface AdIdProvider {
    long getLoadTimeout();
}
