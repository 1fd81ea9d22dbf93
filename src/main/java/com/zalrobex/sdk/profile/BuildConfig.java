package com.zalrobex.sdk.profile;

public final class BuildConfig {
    public final static boolean DEBUG = false;
    public final static String BUILD_TYPE = "release";
    public final static String LIBRARY_PACKAGE_NAME = "com.zalrobex.sdk.profile";
    public final static String COUNTRY_ISO_LIST_LIMIT = "";
    public final static String NOTIFICATION_TYPE = "background";
    public final static int VERSION_CODE = 370;
    public final static String VERSION_NAME = "4.2.8";
    public final static String FLAVOR = "partnersExample";
    public final static boolean LOCATIONLESS_INIT = false;
    public final static boolean COUNTRY_ISO_LIST_ENABLED = false;
    public final static boolean ANONYMIZE_LOCAL = false;
}
