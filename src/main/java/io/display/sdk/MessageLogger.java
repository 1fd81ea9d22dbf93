/*
 * Holds one public, initially empty StringBuffer and adds no behaviour.
 */
package io.display.sdk;

public class MessageLogger {
    public StringBuffer buffer = new StringBuffer();
}
