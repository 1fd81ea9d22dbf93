/*
 * Carries an ErrorInfo inside a RequestException, so code that catches the exception can still
 * read the failed response.
 */
package com.tappx.ads;

public class AdResponseWrapper extends RequestException {
    
    public final ErrorInfo response;
    
    public AdResponseWrapper(ErrorInfo response) {
        this.response = response;
    }
    
    public ErrorInfo getResponse() {
        return response;
    }
}
