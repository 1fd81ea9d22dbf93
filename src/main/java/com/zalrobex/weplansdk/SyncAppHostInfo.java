/*
 * Describes the host app for a sync: its version, package, target SDK, granted permissions and
 * whether it is debuggable.
 */
package com.zalrobex.weplansdk;

import java.util.List;

/** The host app a sync is sent from. */
public interface SyncAppHostInfo {
    int getAppVersion();

    String getPackageName();

    int getTargetSdk();

    List<String> getGrantedPermissions();

    boolean isDebuggable();
}
