/*
 * Gson-mapped base for server responses carrying error_code and error_message. ApiClient treats
 * error code 0 as success.
 */
package com.garlano.mytuner.dataprovider.api;

public class ApiResponse {

    public final int getErrorCode() {
        return this.errorCode;
    }

    @com.google.gson.annotations.SerializedName("error_message")
    @SuppressWarnings("unused")
    private String errorMessage = "";
    @com.google.gson.annotations.SerializedName("error_code")
    private int errorCode;
}
