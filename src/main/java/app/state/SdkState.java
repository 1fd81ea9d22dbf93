/*
 * Holds one static flag, false at first, that enable() sets to true.
 */
package app.state;

public final class SdkState {

    public static final String CLASS_NAME = SdkState.class.getCanonicalName();

    public static boolean initialized = false;

    public static final SdkState INSTANCE = new SdkState();

    public static final void enable() {
        initialized = true;
    }
}
