/*
 * Two states; internet is the only missing permission this enum can name.
 */
package p.haeg.adapter;

/**
 * Whether the app holds the permissions the engine needs.
 */
public enum PermissionStatus {
    HAVE_ALL_PERMISSIONS,
    MISSING_INTERNET_PERMISSION
}
