/*
 * Keeps the ApiClient given at construction in a private final field.
 */
package com.tappx.ads;

public class ConfigHolder {

    private final ApiClient source;


    public ConfigHolder(ApiClient source) {
        this.source = source;
    }


}
