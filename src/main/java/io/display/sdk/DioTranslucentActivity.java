package io.display.sdk;

/**
 * The ad activity of ads whose activity type is "translucent".
 */
public class DioTranslucentActivity extends DioGenericActivity {
}
