/*
 * Empty abstract base type with no members, so it carries no state or behavior.
 */
package com.bradania.android.sdk.cell;

public abstract class BaseConfig {
}
