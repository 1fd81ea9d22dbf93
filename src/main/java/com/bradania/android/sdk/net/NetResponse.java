/*
 * Carries the outcome of one HTTP call. A completed call sets a body and status code; a failed
 * call sets only an error message, leaving code 0 and body null.
 */
package com.bradania.android.sdk.net;

public class NetResponse {

    private int code;
    private String body;
    private String error;

    public NetResponse(String body, int code){
        this.body = body;
        this.code = code;
    }

    /**
     * The error text has no getter and appears only in toString.
     */
    public NetResponse(String error){
        this.error = error;
    }

    public String getBody(){
        return this.body;
    }

    public int getCode(){
        return this.code;
    }

    @Override
    public String toString() {
        return "NetResponse{" +
                "code=" + code +
                ",error='" + error + '\'' +
                ",body='" + body + '\'' +
                '}';
    }
}
