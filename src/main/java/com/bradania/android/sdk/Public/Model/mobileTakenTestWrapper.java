/*
 * Wraps one mobileTakenTest under the JSON key "mobileTakenTest".
 */
package com.bradania.android.sdk.Public.Model;

import com.google.gson.annotations.SerializedName;

public class mobileTakenTestWrapper {
    @SerializedName("mobileTakenTest")
    public mobileTakenTest mobileTakenTest;

    public mobileTakenTestWrapper(mobileTakenTest test) {
        mobileTakenTest = test;
    }
}
