/*
 * Captures a snapshot of the device's active network and of its SIM and serving operator as
 * immutable strings. ConnectionInfoProvider, shared through a lazily created singleton bound to
 * the application context, builds each snapshot in collect: the network type and subtype come from
 * ConnectivityManager only when ACCESS_NETWORK_STATE is granted, and the six operator fields come
 * from TelephonyManager through wrappers that turn exceptions into null. Any value that could not
 * be read, or was blank, ends up null, so consumers must treat every field as optional.
 */
package com.tappx.ads;

import android.Manifest;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

/**
 * Connection Information
 */
public final class ConnectionInfo {
    /**
     * Type and subtype names of the active network, e.g. WIFI or MOBILE with a subtype such as
     * LTE; null without the permission or without an active network.
     */
    public final String networkType;
    public final String networkSubtype;

    public final String simOperator;
    public final String simOperatorName;
    public final String simCountryIso;

    public final String networkOperator;
    public final String networkOperatorName;
    public final String networkCountryIso;

    /**
     * Connection Information
     */
    public ConnectionInfo(String networkType,
                          String networkSubtype,
                          String simOperator,
                          String simOperatorName,
                          String simCountryIso,
                          String networkOperator,
                          String networkOperatorName,
                          String networkCountryIso) {
        this.networkType = networkType;
        this.networkSubtype = networkSubtype;

        this.simOperator = simOperator;
        this.simOperatorName = simOperatorName;
        this.simCountryIso = simCountryIso;

        this.networkOperator = networkOperator;
        this.networkOperatorName = networkOperatorName;
        this.networkCountryIso = networkCountryIso;
    }
    /**
     * Collects network and telephony information.
     */
    public static class ConnectionInfoProvider {
        /**
         * volatile so the double-checked lock in getInstance publishes a fully constructed
         * provider to other threads.
         */
        private static volatile ConnectionInfoProvider instance;
        private final Context context;

        /**
         * Gets the shared provider instance.
         * @param context Context to take the application context from.
         * @return Shared provider instance.
         */
        public static final ConnectionInfoProvider getInstance(Context context) {
            if (instance == null) {
                synchronized (ConnectionInfoProvider.class) {
                    if (instance == null) {
                        // Only the first caller's context is used, and only its application
                        // context, so the singleton holds no Activity; later calls ignore their
                        // argument.
                        instance = new ConnectionInfoProvider(context.getApplicationContext());
                    }
                }
            }
            return instance;
        }

        /**
         * Creates a ConnectionInfoProvider.
         * @param context to get data from.
         */
        public ConnectionInfoProvider(Context context) {
            // The public constructor bypasses the singleton and keeps the given context as is.
            this.context = context;
        }

        /**
         * Gets the Device ConnectionInfo.
         * @return Device ConnectionInfo
         */
        public ConnectionInfo collect() {
            String networkType = null;
            String networkSubtype = null;

            if (DisplayUtils.hasPermission(context, Manifest.permission.ACCESS_NETWORK_STATE)) {
                ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                // getActiveNetworkInfo returns null when no network is connected, which leaves
                // both values null.
                NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();

                if (activeNetwork != null) {
                    networkType = activeNetwork.getTypeName();
                    networkSubtype = activeNetwork.getSubtypeName();
                }
            }

            String simOperator = null;
            String simOperatorName = null;
            String simCountryIso = null;
            String networkOperator = null;
            String networkOperatorName = null;
            String networkCountryIso = null;

            // Unlike the network values, telephony reads have no permission gate; each read relies
            // on its own wrapper to absorb failures.
            TelephonyManager telephonyManager = (TelephonyManager) context
                    .getSystemService(Context.TELEPHONY_SERVICE);

            if (telephonyManager != null) {
                simOperator = nullIfBlank(readSimOperator(telephonyManager));
                simOperatorName = nullIfBlank(readSimOperatorName(telephonyManager));
                simCountryIso = nullIfBlank(readSimCountryIso(telephonyManager));
                networkOperator = nullIfBlank(readNetworkOperator(telephonyManager));
                networkOperatorName = nullIfBlank(readNetworkOperatorName(telephonyManager));
                networkCountryIso = nullIfBlank(readNetworkCountryIso(telephonyManager));
            }

            ConnectionInfo info = new ConnectionInfo(networkType, networkSubtype,
                    simOperator, simOperatorName, simCountryIso,
                    networkOperator, networkOperatorName, networkCountryIso);

            return info;
        }

        private String readSimOperator(TelephonyManager telephonyManager) {
            // Wrapped so that any exception, such as a SecurityException, yields null instead of
            // aborting collect; the five readers below follow the same pattern.
            try {
                return telephonyManager.getSimOperator();
            } catch (Exception e) {
                return null;
            }
        }

        private String readSimOperatorName(TelephonyManager telephonyManager) {
            try {
                return telephonyManager.getSimOperatorName();
            } catch (Exception e) {
                return null;
            }
        }

        private String readSimCountryIso(TelephonyManager telephonyManager) {
            try {
                return telephonyManager.getSimCountryIso();
            } catch (Exception e) {
                return null;
            }
        }

        private String readNetworkOperator(TelephonyManager telephonyManager) {
            try {
                return telephonyManager.getNetworkOperator();
            } catch (Exception e) {
                return null;
            }
        }

        private String readNetworkOperatorName(TelephonyManager telephonyManager) {
            try {
                return telephonyManager.getNetworkOperatorName();
            } catch (Exception e) {
                return null;
            }
        }

        private String readNetworkCountryIso(TelephonyManager telephonyManager) {
            try {
                return telephonyManager.getNetworkCountryIso();
            } catch (Exception e) {
                return null;
            }
        }

        private String nullIfBlank(String value) {
            // Whitespace-only and empty strings become null, e.g. "  " gives null while "us" is
            // kept; null stays null, so callers see only null or a non-blank value.
            return (value != null && value.trim().isEmpty()) ? null : value;
        }
    }
}
