package io.display.sdk;

/**
 * The ad activity of ads whose activity type is "normal".
 */
public class DioActivity extends DioGenericActivity {
}
