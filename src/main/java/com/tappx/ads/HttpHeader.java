/*
 * An immutable name and value pair for one HTTP header. Two headers are equal when both parts
 * match, and the hash combines the name's hash and the value's hash with the usual factor of 31.
 * toString gives a readable form for logs.
 */
package com.tappx.ads;

import android.text.TextUtils;

public final class HttpHeader {

    private final String name;

    private final String value;

    public HttpHeader(String name, String value) {
        this.name = name;
        this.value = value;
    }

    public final String getName() {
        return name;
    }

    public final String getValue() {
        return value;
    }
    
    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || HttpHeader.class != obj.getClass()) {
            return false;
        }

        HttpHeader that = (HttpHeader) obj;

        // TextUtils.equals treats two nulls as equal, so headers whose parts are null still
        // compare by value.
        return TextUtils.equals(name, that.name) &&
                TextUtils.equals(value, that.value);
    }

    @Override
    public int hashCode() {
        int result = name.hashCode();
        result = 31 * result + value.hashCode();
        return result;
    }

    @Override
    public String toString() {
        return "Header[name=" + name + ",value=" + value + "]";
    }
}
