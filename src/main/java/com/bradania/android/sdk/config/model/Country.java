/*
 * Gson model of the country code; getCode returns it as parsed, and null when the JSON leaves it
 * out.
 */
package com.bradania.android.sdk.config.model;

import android.content.Context;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * The country the configuration was made for.
 */
public class Country {
    @SerializedName("code")
    @Expose
    private String code;

    public String getCode(Context c) {
        return code;
    }
}
