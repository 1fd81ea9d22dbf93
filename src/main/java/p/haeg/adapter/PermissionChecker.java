/*
 * Singleton that checks only the INTERNET permission, and getPermissionStatus simply delegates to
 * that check.
 */
package p.haeg.adapter;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;

import androidx.annotation.NonNull;

public enum PermissionChecker {

    INSTANCE;

    public PermissionStatus getPermissionStatus(@NonNull Context context) {
        return checkInternetPermission(context);
    }

    public PermissionStatus checkInternetPermission(@NonNull Context context) {
        // Any result other than PERMISSION_GRANTED maps to MISSING_INTERNET_PERMISSION.
        return ContextCompat.checkSelfPermission(
                context, Manifest.permission.INTERNET) == PackageManager.PERMISSION_GRANTED
                ? PermissionStatus.HAVE_ALL_PERMISSIONS
                : PermissionStatus.MISSING_INTERNET_PERMISSION;
    }

}
