/*
 * Declares an abstract class with no fields, methods or constructors.
 */
package com.bradania.android.sdk.model.base;

public abstract class HttpRequestBase {

}
