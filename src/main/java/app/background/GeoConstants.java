/*
 * An empty abstract class with no members.
 */
package app.background;

public abstract class GeoConstants {
}
